/*
 * Shows AppConfig.imagePaths as square cells of 100 dp, each image loaded through Glide. A cell
 * the grid hands back is reused when it is an ImageView.
 */
package com;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/** Cells of the image tab: a thumbnail of each saved image in AppConfig.imagePaths. */
public class ImageGridAdapter extends ArrayAdapter<String> {
    private final int cellSize;

    public ImageGridAdapter(Context context) {
        super(context, 0, AppConfig.imagePaths);
        // 100 dp in pixels: at density 3.0 each cell is 300 px square.
        cellSize = (int) (100 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This adapter only ever makes ImageViews, so anything else handed back is replaced with a
        // fresh one.
        ImageView cell = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(getContext());
        // Size and scale type are set on reused cells as well.
        cell.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
        cell.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Glide.with(getContext()).load(getItem(position)).into(cell);
        return cell;
    }
}
