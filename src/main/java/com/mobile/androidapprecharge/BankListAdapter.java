/*
 * Shows a list of bank accounts whose rows carry edit and delete buttons that send requests to the
 * server and report the outcome in dialogs. Update in the edit form, and Yes in the delete
 * confirmation, each show the shared progress dialog and start a thread. That thread builds a
 * URL-encoded request carrying the saved username and password and passes it to HttpTask. The
 * response callback stores the raw reply in the response field and posts a code to the handler: 0
 * for delete, 1 for update. The handler parses the XML reply, and on success it opens a dialog
 * whose OK reloads the list through the BankList activity.
 */
package com.mobile.androidapprecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class BankListAdapter extends ArrayAdapter<BankAccount> {
	SharedPreferences prefs;
	ProgressDialogManager progressDialog;
	private ArrayList<BankAccount> items = new ArrayList<BankAccount>();
	private int layoutRes;
	private Context context;
	static int deleteIndex = -1;
	static int updateIndex=-1;
	EditText nameInput;
	TextView details;
	/**
	 * Area text that handler case 2 tries to select after filling the spinner. When it matches no
	 * entry, the spinner falls back to position 0, the placeholder.
	 */
	static String selectedArea = "";
	Spinner spnArea;
	/**
	 * The edit dialog opened most recently. Handler case 1 dismisses it after a successful update.
	 */
	AlertDialog dialog;
	ArrayList<String> areas;
	ArrayList<AreaModel> areaItems;
	/**
	 * Holds the last raw reply, or an exception message, written by the request callbacks and read
	 * by the handler. One field serves every request kind, so the handler always parses whichever
	 * reply was stored last.
	 */
	String response = "";
	Activity activity;

	public BankListAdapter(Context context, int layoutRes,
			ArrayList<BankAccount> items, Activity activity) {
		super(context, layoutRes, items);
		this.layoutRes = layoutRes;
		this.context = context;
		this.items = items;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that creates the
	 * adapter. Building the adapter on the UI thread is what lets handleMessage dismiss dialogs
	 * and touch views.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				// The reply must be XML containing a data element with status and message
				// children. Only the exact string "Success" counts as success. With no data
				// element, the progress dialog closes and nothing else is shown.
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("data");
					if (nodeList.getLength() > 0) {
						Element e = (Element) nodeList.item(0);
						String status = getXmlValue("status", e);
						String message = getXmlValue("message", e);
						if (status.equals("Success")) {
							showSuccessDialog(message);
						} else {
							showMessageDialog(message);
						}
					}
				} catch (Exception e) {
					showMessageDialog(e.getMessage());
				}
				break;

			case 1:
				progressDialog.dismiss();
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
					doc.getDocumentElement().normalize();
					NodeList nodeList = doc.getElementsByTagName("data");
					if (nodeList.getLength() > 0) {
						Element e = (Element) nodeList.item(0);
						String status = getXmlValue("status", e);
						String message = getXmlValue("message", e);
						if (status.equals("Success")) {
							// On success the form input is cleared and the edit dialog closed
							// before the success dialog appears. On failure the form stays open so
							// the user can try again.
							nameInput.getText().clear();
							dialog.dismiss();
							showSuccessDialog(message);
						} else {
							showMessageDialog(message);
						}
					}
				} catch (Exception e) {
					showMessageDialog(e.getMessage());
				}
				break;
			case 2:
				progressDialog.dismiss();
				try{
					System.out.println(response);
					// Builds two parallel lists whose entry 0 is a placeholder with id "0". This
					// keeps spinner position i matched to areaItems.get(i), for example position 1
					// is the first Recharge element.
					areaItems = new ArrayList<AreaModel>();
					areas = new ArrayList<String>();
					AreaModel m = new AreaModel();
					m.setArea(" - Select Area - ");
					m.setId("0");
					areaItems.add(m);
					areas.add(" - Select Area - ");
					try {
						Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(new InputSource(new ByteArrayInputStream(response.getBytes())));
						doc.getDocumentElement().normalize();
						NodeList nodeList = doc.getElementsByTagName("Recharge");
						if (nodeList.getLength() > 0) {
							for (int i = 0; i < nodeList.getLength(); i++) {
								Node nNode = nodeList.item(i);
								if (nNode.getNodeType() == Node.ELEMENT_NODE) {
									Element e = (Element) nNode;
									AreaModel item = new AreaModel();
									String id = getXmlValue("Id", e);
									String area = getXmlValue("Area", e);
									item.setArea(area);
									item.setId(id);
									areaItems.add(item);
									areas.add(area);
								}
							}
							ArrayAdapter<String> adapter =
									new ArrayAdapter<String>(context,
											android.R.layout.simple_spinner_dropdown_item, areas);
							spnArea.setAdapter(adapter);
							spnArea.setSelection(findSpinnerPosition(spnArea,selectedArea));
						} else {
							Toast.makeText(context, "No record(s) found",
									Toast.LENGTH_LONG).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}catch (Exception e) {
					e.printStackTrace();
				}

				break;
			}
		}
	};
	/**
	 * Scans the spinner items in order, comparing each item's toString with text, and returns the
	 * first matching index, or 0 when none match. Example: for items " - Select Area - ", "North",
	 * "South", text "South" gives 2 and text "" gives 0.
	 */
	private int findSpinnerPosition(Spinner spinner,String text){
		int val = 0;
		for (int i=0; i < spinner.getCount(); i++) {
			if(spinner.getItemAtPosition(i).toString().equals(text)){
				val = i;
				break;
			}
		}
		return val;
	}
	/**
	 * Returns the text of the first child node of the first element named pattern under element,
	 * or "" when that element is empty (for example an empty message tag). If no such element
	 * exists, item(0) yields null and the chained call throws, which the handler's catch turns
	 * into an error dialog.
	 */
	private static String getXmlValue(String pattern, Element element){
		String text ="";
		NodeList nodes = element.getElementsByTagName(pattern).item(0).getChildNodes();
		if (nodes.item(0)!=null) {
			text = nodes.item(0).getNodeValue();				
		}
		return text;
	}

	private void deleteBank(String url) {
		HttpTask task;
		try {
			// The callback routes a reply to handler code 0. On an error it closes the progress
			// dialog and shows a fixed failure message without going through the handler.
			task = new HttpTask(context, url, new ResponseCallback() {

				@Override
				public void onResponse(String result) {
					response = result;
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {
					progressDialog.dismiss();
					showMessageDialog("Failed to fetch data!");
				}
			});
			task.execute();
		} catch (Exception e) {
			// If creating or starting the task throws, the exception message is stored as if it
			// were the reply, and the handler then tries to parse it like any other reply.
			response = e.getMessage();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Same flow as deleteBank, but replies go to handler code 1, the update branch.
	 */
	private void updateBank(String url) {
		HttpTask task;
		try {
			task = new HttpTask(context, url, new ResponseCallback() {

				@Override
				public void onResponse(String result) {
					response = result;
					handler.sendEmptyMessage(1);
				}

				@Override
				public void onError() {
					progressDialog.dismiss();
					showMessageDialog("Failed to fetch data!");
				}
			});
			task.execute();
		} catch (Exception e) {
			response = e.getMessage();
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Inflates my_dialog using the activity's content view only for layout parameters; with
	 * attachToRoot false the view is not added to it. OK only closes the dialog.
	 */
	private void showMessageDialog(String message) {

		final ViewGroup parent = activity.findViewById(android.R.id.content);
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.my_dialog, parent, false);
		TextView messageTextView = dialogLayout.findViewById(R.id.tvDialogText);
		messageTextView.setText(message);
		Button okButton = dialogLayout.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogLayout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
	}
	/**
	 * Like showMessageDialog, except OK also calls loadBanks("null") on the context. This cast
	 * requires the adapter to be built with a BankList activity as its context.
	 */
	private void showSuccessDialog(String message) {

		final ViewGroup parent = activity.findViewById(android.R.id.content);
		View dialogLayout = LayoutInflater.from(context).inflate(R.layout.my_dialog, parent, false);
		TextView messageTextView = dialogLayout.findViewById(R.id.tvDialogText);
		messageTextView.setText(message);
		Button okButton = dialogLayout.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(dialogLayout);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();

				// reload the bank list after a successful change
				((BankList) context).loadBanks("null");

			}
		});
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view holder stored in the row's tag means the three child views are looked up once per
		// inflated row, not on every bind.
		BankViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			convertView = inflater.inflate(layoutRes, parent, false);

			holder = new BankViewHolder();
			holder.nameText = convertView.findViewById(R.id.tvName);
			holder.editButton = convertView.findViewById(R.id.bttnEdit);
			holder.deleteButton = convertView.findViewById(R.id.bttnDelete);

			convertView.setTag(holder);
		} else {
			holder = (BankViewHolder) convertView.getTag();
		}
		final BankAccount item = items.get(position);
		holder.nameText.setText(Html.fromHtml(item.getName()));

		// A final copy is needed because holder is assigned in two branches and so cannot be
		// captured by the anonymous listeners below.
		final BankViewHolder holder2 = holder;
		holder2.editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				View alertView = inflater.inflate(R.layout.bank_edit, null);
				details = alertView.findViewById(R.id.tvDetails);
				nameInput = alertView.findViewById(R.id.etName);
				builder.setCancelable(false);

				// The form is prefilled from the row's displayed text, which is the HTML-rendered
				// name with its markup removed, not item.getName() itself.
				details.setText(holder2.nameText.getText().toString());
				nameInput.setText(holder2.nameText.getText().toString());

				prefs = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);

				builder.setView(alertView);

				Button buttonUpdate =alertView.findViewById(R.id.bttnUpdate);
				Button buttnCancel = alertView.findViewById(R.id.bttnCancel);
				// Kept in the field so handler case 1 can close it. Opening another edit dialog
				// replaces the reference.
				dialog = builder.create();

				buttonUpdate.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						prefs = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);
						progressDialog = ProgressDialogManager.getInstance();
						// Shown as non-cancellable, so it stays up until the handler or the error
						// callback dismisses it.
						progressDialog.show(context, context.getString(R.string.title_pleasewait),false);
						// The request is started from a new thread so the UI thread is not blocked
						// while it is set up.
						new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									updateIndex = position;
									// Calls updatebank.aspx with UserName, Password and the edited
									// BankName, each encoded as UTF-8, plus the item id appended
									// as it is.
									updateBank(
											ApiConfig.baseUrl+"updatebank.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password",null),"UTF-8")+"&BankName="+URLEncoder.encode(nameInput.getText().toString(),"UTF-8")+"&Id="+item.getId());
								} catch (Exception e){
									e.printStackTrace();
								}	
							}
						}).start();
					}
				});
				buttnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});
		holder2.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Asks for confirmation first; only Yes sends a delete request, and No just
				// cancels the dialog.
				new AlertDialog.Builder(context)
				.setTitle("Are you sure?")
				.setMessage("Want to delete bank: "+item.getName())
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						prefs = context.getSharedPreferences("MyPrefs", context.MODE_PRIVATE);
						progressDialog = ProgressDialogManager.getInstance();
						progressDialog.show(context, context.getString(R.string.title_pleasewait),false);
						new Thread(new Runnable(){
							@Override
							public void run() {
								try {
									deleteIndex = position;
									// Calls deletebank.aspx with the UTF-8 encoded UserName and
									// Password and the row's item id.
									deleteBank(
											ApiConfig.baseUrl+"deletebank.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username",null),"UTF-8")+"&Password="+URLEncoder.encode(prefs.getString("Password",null),"UTF-8")+"&Id="+item.getId());
								} catch (Exception e){
									e.printStackTrace();
								}	
							}
						}).start();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				}).show();
			}
		});
		return convertView;
	}
	/**
	 * Replaces the list that getCount and getView read, then redraws. The list originally passed
	 * to the ArrayAdapter superclass is left unchanged.
	 */
	public void updateItems(ArrayList<BankAccount> list) {
		items = list;
		notifyDataSetChanged();
	}
	static class BankViewHolder {
		TextView nameText;
		ImageView editButton;
		ImageView deleteButton;
	}
}
