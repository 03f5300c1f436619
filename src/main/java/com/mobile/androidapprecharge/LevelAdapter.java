/*
 * Shows a list of AreaModel rows, each displaying the item's level and total-users values rendered
 * as HTML. A view holder kept in each row's tag means the two text views are found once per
 * inflated row. setItems swaps the list that getCount and getView read and triggers a redraw.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;

public class LevelAdapter extends ArrayAdapter<AreaModel>{
	private ArrayList<AreaModel> items = new ArrayList<AreaModel>();
	private int layoutRes;
	private Context context;

	public LevelAdapter( Context context,  int layoutRes,  ArrayList<AreaModel> items) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LevelViewHolder holder;
		if(null == convertView){
			// Casting the context to Activity means the adapter must be built with an Activity as
			// its context.
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);

			holder = new LevelViewHolder();
			holder.levelText = convertView.findViewById(R.id.level);			
			holder.totalUserText=convertView.findViewById(R.id.totalUser);

			convertView.setTag(holder);
		}else{
			holder = (LevelViewHolder)convertView.getTag();
		}
		final AreaModel item = items.get(position);
		holder.levelText.setText(Html.fromHtml(item.getLevel()));
		holder.totalUserText.setText(Html.fromHtml(item.getTotalUsers()));

		return convertView;
	}
	
	
	static class LevelViewHolder{
		TextView levelText;
		TextView totalUserText;
	}
	
	/**
	 * Only this adapter's own field is replaced; the list given to the ArrayAdapter superclass
	 * stays the one from the constructor.
	 */
	public void setItems(ArrayList<AreaModel> list){
		items = list;
		notifyDataSetChanged();
	}
}
