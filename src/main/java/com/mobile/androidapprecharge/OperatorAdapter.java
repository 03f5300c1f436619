/*
 * Draws AreaModel rows into a list using the given layout, filling tvName with the name and
 * loading the logo URL into imgLogo with Picasso. It keeps its own items reference, which
 * getCount, getItem and getView read, and updateItems swaps that reference before asking the list
 * to redraw.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class OperatorAdapter extends ArrayAdapter<AreaModel> {
    /**
     * Every override reads this field, so replacing it through updateItems changes what the list
     * shows.
     */
    private ArrayList<AreaModel> items;
    private int layoutRes;

    public OperatorAdapter(Context context, int layoutRes, ArrayList<AreaModel> items) {
        super(context, layoutRes, items);
        this.layoutRes = layoutRes;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AreaModel getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when given one and only otherwise inflates, with attachToRoot
        // false since the list attaches the row itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
        }
        AreaModel item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tvName)).setText(item.getName());
        // Loaded asynchronously; on a recycled row the same ImageView is targeted with the new
        // URL.
        Picasso.get().load(item.getLogo()).into((ImageView) convertView.findViewById(R.id.imgLogo));
        return convertView;
    }

    public void updateItems(ArrayList<AreaModel> list) {
        items = list;
        notifyDataSetChanged();
    }
}
