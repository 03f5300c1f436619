/*
 * Feeds image URLs to an auto image slider: each page is a plain ImageView created in code, and
 * onBindViewHolder loads the item's URL into it with Picasso. setItems replaces the list and
 * refreshes the slider.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smarteist.autoimageslider.SliderViewAdapter;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderHolder> {
    private Context context;
    /**
     * Starts empty so getCount returns 0 before setItems is called.
     */
    private List<SliderItem> items = new ArrayList<>();

    public SliderAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<SliderItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SliderHolder onCreateViewHolder(ViewGroup parent) {
        ImageView image = new ImageView(context);
        // CENTER_CROP fills the page and trims whatever overflows, keeping the aspect ratio.
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderHolder(image);
    }

    @Override
    public void onBindViewHolder(SliderHolder holder, int position) {
        // holder.itemView is the ImageView made in onCreateViewHolder, so the cast holds.
        Picasso.get().load(items.get(position).getImageUrl()).into((ImageView) holder.itemView);
    }

    static class SliderHolder extends SliderViewAdapter.ViewHolder {
        SliderHolder(ImageView image) {
            super(image);
        }
    }
}
