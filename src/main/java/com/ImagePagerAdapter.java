/*
 * Builds one ImageView per path when the pager asks for a page and removes it when the pager drops
 * that page. The page view itself serves as the page's key object, which is why isViewFromObject
 * compares by identity.
 */
package com;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/** Pages of the image viewer dialog, one saved image each. */
public class ImagePagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<String> paths;

    public ImagePagerAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view as its key, so a view matches only the object it
        // was returned as.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FIT_CENTER scales the whole image into the page, leaving bars when its shape differs.
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(context).load(paths.get(position)).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so the cast gives back the view added in
        // instantiateItem.
        container.removeView((View) object);
    }
}
