/*
 * Shows UpiApp entries in a RecyclerView, each upi_row displaying the app's name and its image
 * loaded by Picasso. Row taps are forwarded to the ItemClickListener given at construction with
 * the tapped view and position, leaving the action to the caller.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mobile.cdmsayurveda.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class UpiAdapter extends RecyclerView.Adapter<UpiAdapter.ViewHolder> {
    private Context context;
    private ArrayList<UpiApp> apps;
    private ItemClickListener listener;

    public UpiAdapter(Context context, ArrayList<UpiApp> apps, ItemClickListener listener) {
        this.context = context;
        this.apps = apps;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.upi_row, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        UpiApp app = apps.get(position);
        holder.nameText.setText(app.getName());
        Picasso.get().load(app.getImage()).into(holder.logoImage);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time rather than captured at bind time, so it
                // stays correct after items move; it can be NO_POSITION, -1, while a layout update
                // is pending.
                listener.onClick(v, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Looks up both views once per inflated row so binding does not repeat findViewById.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView logoImage;

        ViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.tvName);
            logoImage = view.findViewById(R.id.imgLogo);
        }
    }
}
