/*
 * Lists ReportItem rows with name, username and join date rendered as HTML, a status icon chosen
 * from status and gender, and call and chat icons that act on the item's mobile number. The full
 * list lives in items and the shown list in filteredItems. Both start as the same list, and every
 * count, item lookup and view bind reads filteredItems. The filter from getFilter keeps items
 * whose status starts with the lowercase constraint, then swaps the shown list and hides the
 * activity's progress bar.
 */
package com.mobile.androidapprecharge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mobile.cdmsayurveda.R;

import java.util.ArrayList;

public class UserListAdapter extends BaseAdapter implements Filterable{
	private Context context;	
	private ArrayList<ReportItem> items;
	private ArrayList<ReportItem> filteredItems = new ArrayList<ReportItem>();
	UserFilter userFilter;
	ProgressBar progressBar;
	private int layoutRes;

	public UserListAdapter(Context context, int layoutRes, ArrayList<ReportItem> arrayList) {
		this.layoutRes = layoutRes;
		items= arrayList;
		this.context = context;
		filteredItems = items;
		// The progress bar is looked up in the hosting activity, so the context must be an
		// Activity whose layout has a progressBar view.
		progressBar=((Activity) context).findViewById(R.id.progressBar);
	}

	@Override
	public int getCount() {
		return filteredItems.size();
	}

	@Override
	public Filter getFilter() {
		if(userFilter == null){
			userFilter = new UserFilter();
		}
		return userFilter;
	}

	@Override
	public Object getItem(int index) {
		return filteredItems.get(index);
	}

	@Override
	public long getItemId(int position) {
		// Returns the first index in the shown list whose entry equals the item at position, which
		// is position itself when no entry repeats.
		return filteredItems.indexOf(getItem(position));
	}

	

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// There is no view holder here: the child views are found by id on every call. The click
		// listeners are replaced on each bind, so they always act on the item currently bound to
		// the row.
		if(null == convertView){			
			convertView = inflater.inflate(layoutRes, parent, false);
		}
		TextView nameText = convertView.findViewById(R.id.etName);
		TextView usernameText = convertView.findViewById(R.id.etUsername);
		TextView joinDateText = convertView.findViewById(R.id.dateOfJoin);
		ImageView statusImage =convertView.findViewById(R.id.grid_item_image_status);
		ImageView callIcon = convertView.findViewById(R.id.imgCall);
		ImageView whatsappIcon = convertView.findViewById(R.id.imgWhatsapp);
		final ReportItem item = filteredItems.get(index);
		nameText.setText(Html.fromHtml(""+item.getName()));
		usernameText.setText(Html.fromHtml(item.getUsername()));
		joinDateText.setText(Html.fromHtml(item.getJoinDate()));
		// Any status other than "no" (case ignored) gets a green icon, and any gender other than
		// "male" gets the female icon. For example, status "No" with gender "Male" shows redmale.
		if(item.getStatus().equalsIgnoreCase("no")) {
				if(item.getGender().equalsIgnoreCase("male")) {
					statusImage.setImageResource(R.drawable.redmale);
				}else {
					statusImage.setImageResource(R.drawable.redfemale);
				}


		}else{

				if(item.getGender().equalsIgnoreCase("male")) {
					statusImage.setImageResource(R.drawable.greenmale);
				}else {
					statusImage.setImageResource(R.drawable.greenfemale);
				}

		}

		whatsappIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {

					String toNumber = item.getMobile();
					// A plus sign is prefixed to the stored number, so the number must be stored
					// in international form without it; for example 12345 becomes +12345.
					toNumber ="+" + toNumber;

					String url = "http://api.whatsapp.com/send?phone="
							+ toNumber;
					// Create Intent to open WhatsApp
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(i);
				} catch(Exception e) {
					Toast.makeText(context, "WhatsApp cannot be opened",Toast.LENGTH_SHORT).show();
				}

			}
		});
		callIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Direct calling needs the CALL_PHONE runtime permission. Without it the adapter
				// only shows a toast and does not ask for the permission.
				int check = ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
				if (check == PackageManager.PERMISSION_GRANTED) {
					Intent i = new Intent(Intent.ACTION_CALL);
					i.setData(Uri.parse("tel:"+item.getMobile()));
					context.startActivity(i);
				} else {
					Toast.makeText(context, "You don't assign permission.",Toast.LENGTH_SHORT).show();
				}
			}});
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	} 
	class UserFilter extends Filter{
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults result =  new FilterResults();
			// A null or empty constraint restores the full list itself, not a copy of it.
			if(constraint != null && constraint.length() != 0){				
				ArrayList<ReportItem> list = new ArrayList<ReportItem>();
				String filterString = constraint.toString().toLowerCase();
				for (int i = 0; i < items.size(); i++) {
					// Matching is a case-insensitive prefix test on status only; for example,
					// constraint "Y" keeps statuses "yes" and "Yes" but not "no". Each match is
					// copied into a new ReportItem built from the same seven fields.
					if(items.get(i).getStatus().toLowerCase().startsWith(filterString)){
						list.add(new ReportItem(items.get(i).getId(), items.get(i).getName(), items.get(i).getUsername(), items.get(i).getMobile(), items.get(i).getStatus(), items.get(i).getJoinDate(), items.get(i).getGender()));
					}
				}
				result.count = list.size();
				result.values = list;
			}else{
				result.count = items.size();
				result.values = items;
			}			
			return result;
		}
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			progressBar.setVisibility(View.GONE);
			// Filter delivers results on the UI thread, so the shown list can be swapped and the
			// progress bar hidden here safely.
			filteredItems = (ArrayList<ReportItem>)results.values;
			notifyDataSetChanged();
		}
	}
}
