/*
 * Shows and edits the signed-in user's basic profile, plus a local PIN-security switch. On
 * creation it binds the form, restores the switch from the MyPrefs preferences and calls
 * loadProfile. loadProfile's HttpTask response goes to parseProfile, which fills the static
 * fetched fields, and those are then copied into the inputs. The save menu item builds a
 * setprofile request on a worker thread and hands it to sendUpdate, which stores the reply in
 * responseBody for handler; handler shows the server message and, on Success, stores the new
 * username. Each request authenticates with the Username and Password preferences.
 */
package com.mobile.androidapprecharge;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.mobile.cdmsayurveda.R;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class EditProfile extends AppCompatActivity {
	EditText usernameInput, nameInput,emailInput,mobileInput;
	SharedPreferences prefs;
	RadioGroup pinGroup;
	RadioButton onRadio,offRadio;
	ProgressDialogManager progressDialog;
	/**
	 * Raw XML from the last save request, or an exception message, written by sendUpdate and read
	 * by handler on message 0, so it is always set before that message is sent.
	 */
	String responseBody = "";

	/**
	 * These are static, so the values outlive the activity instance and keep what the last
	 * successful parse stored; parseProfile writes them and loadProfile's callback reads them
	 * right after.
	 */
	static String fetchedUsername="";
	static String fetchedCustName="";
	static String fetchedEmail="";
	static String fetchedMobile="";
	static String fetchedStatus="";
	private ProgressBar progressBar;

	/**
	 * Created without an explicit looper, so it binds to the thread that constructs the activity
	 * and runs handleMessage there. It handles only what 0, and progressDialog must already be
	 * set, which the save menu path does before starting any request.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				try {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource(new ByteArrayInputStream(responseBody.getBytes()));
					Document xmlDoc = db.parse(is);
					// Merges adjacent text nodes so that getXmlValue, which reads only the first
					// child, sees each value whole.
					xmlDoc.getDocumentElement().normalize();
					NodeList dataList = xmlDoc.getElementsByTagName("data");
					// With no data element the dialog is dismissed and nothing else is shown.
					if (dataList.getLength() > 0) {
						Node dataNode = dataList.item(0);
						Element dataElement = (Element) dataNode;
						String status = getXmlValue("status", dataElement);
						String message = getXmlValue("message", dataElement);
						if(status.equals("Success"))
						{
							// Saving the new username makes later requests built from the Username
							// preference authenticate under the changed name; the Password
							// preference is left as is.
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("Username", usernameInput.getText().toString());
							editor.commit();
							showDialog(message);
						}
						else
						{
							showDialog(message);
						}

					}

				} catch (Exception e) {
					showDialog(e.getMessage());

				}
			}
		}

	};
	/**
	 * Returns the text of the first child of the first descendant named tagName, so
	 * <status>Success</status> gives Success and an empty element gives an empty string. The tag
	 * itself must exist, because item(0) is dereferenced directly.
	 */
	private static String getXmlValue(String tagName, Element element) {
		NodeList list = element.getElementsByTagName(tagName).item(0).getChildNodes();
		Node firstChild = list.item(0);
		return firstChild != null ? firstChild.getNodeValue() : "";
	}

	private void loadProfile() {
		String myurl = ApiConfig.baseUrl+"getprofile.aspx?UserName="+Uri.encode(prefs.getString("Username", null))+"&Password="+Uri.encode(prefs.getString("Password", null));
		progressBar = findViewById(R.id.progressBar);
		new HttpTask(this, myurl, new ResponseCallback() {
			@Override
			public void onResponse(String response) {
				parseProfile(response);
				// The inputs are filled only on Success; otherwise the raw response is toasted,
				// and parseProfile may already have shown the message in a dialog.
				if(fetchedStatus.equals("Success"))
				{
					emailInput.setText(fetchedEmail);
					usernameInput.setText(fetchedUsername);
					mobileInput.setText(fetchedMobile);
					nameInput.setText(fetchedCustName);
				}else{
					Toast.makeText(EditProfile.this, response, Toast.LENGTH_SHORT).show();

				}
				progressBar.setVisibility(View.GONE);


			}

			@Override
			public void onError() {
				progressBar.setVisibility(View.GONE);
			}
		}).execute();
		// Made visible after the task is started; both callbacks hide it again.
		progressBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Runs the save request built in onOptionsItemSelected. A reply and an exception while
	 * creating the task both end in message 0, so handler dismisses the progress dialog and shows
	 * a dialog either way; onError does the same directly with fixed text.
	 */
	private void sendUpdate(String myurl) {
		HttpTask httpTask = null;
		try {
			httpTask = new HttpTask(this, myurl, new ResponseCallback() {
				@Override
				public void onResponse(String response) {
					responseBody = response;
					handler.sendEmptyMessage(0);
				}

				@Override
				public void onError() {
					progressDialog.dismiss();
					showDialog("Failed to fetch data!");
				}
			});
			httpTask.execute();
		}
		catch(Exception e)
		{
			responseBody = e.getMessage();
			handler.sendEmptyMessage(0);
		}
	}
	/**
	 * Parses the getprofile reply and sets fetchedStatus, plus the four profile fields only on
	 * Success; any other status shows the server message. Exceptions are only printed.
	 */
	private void parseProfile(String response) {
		try{
			System.out.println("OUTPUT:.........."+response);


			try
			{
				DocumentBuilderFactory	dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db = dbf.newDocumentBuilder();
				InputSource is = new InputSource(new ByteArrayInputStream(response.getBytes()));
				Document xmlDoc = db.parse(is);
				xmlDoc.getDocumentElement().normalize();
				NodeList dataList =  xmlDoc.getElementsByTagName("data");
				if (dataList.getLength() > 0) {
					Node dataNode = dataList.item(0);
					Element dataElement = (Element) dataNode;
					fetchedStatus = getXmlValue("status", dataElement);
					String message = getXmlValue("message", dataElement);
					if(fetchedStatus.equals("Success"))
					{
						fetchedUsername = getXmlValue("Username", dataElement);
						fetchedCustName = getXmlValue("CustName", dataElement);
						getXmlValue("Id", dataElement);
						fetchedEmail = getXmlValue("Email", dataElement);
						fetchedMobile = getXmlValue("Mobile", dataElement);
					}else{
						showDialog(message);
					}

				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shows the message in a one-button dialog inflated from my_dialog; the OK button dismisses
	 * it.
	 */
	private void showDialog(String message)
	{
		ViewGroup viewGroup = findViewById(android.R.id.content);
		View dialogView = LayoutInflater.from(this).inflate(R.layout.my_dialog, viewGroup, false);
		TextView dialogText = dialogView.findViewById(R.id.tvDialogText);
		dialogText.setText(message);
		Button btn = dialogView.findViewById(R.id.buttonOk);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialogView);
		final AlertDialog alertDialog = builder.create();
		alertDialog.show();
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);
		overridePendingTransition(R.anim.right_move,R.anim.move_left);
		setTitle("Edit Profile");
		usernameInput= findViewById(R.id.etUsername);
		nameInput= findViewById(R.id.etName);
		mobileInput = findViewById(R.id.etNumber);
		emailInput = findViewById(R.id.etEmail);
		onRadio = findViewById(R.id.rbOn);
		offRadio = findViewById(R.id.rbOff);
		pinGroup = findViewById(R.id.rgType);
		prefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
loadProfile();
		// A missing preference defaults to on, so the ON radio starts checked on first run.
		String value = prefs.getString("pinsecurity","on");

		if (value.equals("on"))
		{
			onRadio.setChecked(true);
		}
		else
		{
			offRadio.setChecked(true);
		}

		pinGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton selectedRadioButton = findViewById(checkedId);
				// Matches on the radio label text, so the labels must read exactly OFF and ON; any
				// other label leaves the preference untouched.
				if(selectedRadioButton.getText().equals("OFF"))
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("pinsecurity","off");
					editor.commit();
					Toast.makeText(getApplicationContext(),"PIN Security is now OFF",Toast.LENGTH_SHORT).show();
				}
				else if(selectedRadioButton.getText().equals("ON"))
				{
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("pinsecurity","on");
					editor.commit();
					Toast.makeText(getApplicationContext(),"PIN Security is now ON",Toast.LENGTH_SHORT).show();
				}

			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.editprofilemenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {

			finish();
			return true;
		}
		else if(id == R.id.mybutton)
		{
			// Assigned here, before the request thread starts, so that handler and sendUpdate's
			// onError have a dialog to dismiss.
			progressDialog = ProgressDialogManager.getInstance();
			progressDialog.show(this, getString(R.string.title_pleasewait), false);
			new Thread(new Runnable(){
				public void run(){
					try
					{
						// URLEncoder form-encodes each value as UTF-8. The stored credentials
						// authenticate the call, while Username1, CustName and Email carry the
						// edited values; any exception while building the URL is only printed.
						String myurl = ApiConfig.baseUrl+"setprofile.aspx?UserName="+ URLEncoder.encode(prefs.getString("Username", null), "UTF-8")+"&Password="+ URLEncoder.encode(prefs.getString("Password", null), "UTF-8")+"&circlecode=12&Username1="+URLEncoder.encode(usernameInput.getText().toString(), "UTF-8")+"&CustName="+URLEncoder.encode(nameInput.getText().toString(), "UTF-8")+"&Email="+URLEncoder.encode(emailInput.getText().toString(), "UTF-8");
						sendUpdate(myurl);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}	}
			}).start();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}



}
