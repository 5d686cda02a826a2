package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Cells of the image tab: a thumbnail of each saved image in AppConfig.imagePaths. */
public class ImageGridAdapter extends BaseAdapter {
    private final Context context;
    private final int cellSize;

    public ImageGridAdapter(Context context) {
        this.context = context;
        cellSize = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return AppConfig.imagePaths.size();
    }

    @Override
    public String getItem(int position) {
        return AppConfig.imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(context).load(getItem(position)).into(cell);
        return cell;
    }
}
