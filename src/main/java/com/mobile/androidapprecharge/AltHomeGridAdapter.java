/*
 * Fills a grid with one cell per entry in the labels array, pairing each label with the drawable
 * resource at the same index in the parallel icon array. It inflates gridview_layout2 only when no
 * recycled cell is passed in. The cell count comes from the labels array alone, so the icon array
 * must be at least as long as the labels.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

public class AltHomeGridAdapter extends BaseAdapter {
    private Context context;
    private final String[] labels;
    private final int[] iconIds;
    public AltHomeGridAdapter(Context c, String[] labels, int[] imageIds) {
        context = c;
        this.iconIds = imageIds;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        return labels.length;
    }
    @Override
    public Object getItem(int arg0) {
        return null;
    }
    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    @Override
    public View getView(int pos, View child, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        // A recycled cell is reused as it is. Its text and image views are looked up by id again
        // on every call, so recycled cells must come from the same layout.
        if(child == null){
            grid = inflater.inflate(R.layout.gridview_layout2, null);
        }else{
            grid = child;
        }
        TextView textView = grid.findViewById(R.id.android_gridview_text);
        ImageView imageView = grid.findViewById(R.id.android_gridview_image);
        textView.setText(labels[pos]);
        imageView.setImageResource(iconIds[pos]);
        return grid;}
}
