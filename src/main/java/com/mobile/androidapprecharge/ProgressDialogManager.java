/*
 * Keeps one shared, lazily created manager that holds a reference to a single progress dialog.
 * show builds a fresh untitled dialog with an indeterminate spinner and the given text. dismiss
 * closes that dialog and clears the reference, so a repeated dismiss does nothing. Each show
 * should be paired with a dismiss, because show overwrites the stored reference.
 */
package com.mobile.androidapprecharge;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mobile.cdmsayurveda.R;

public class ProgressDialogManager {
 
    public static ProgressDialogManager instance;
    private Dialog dialog;
 
    public static ProgressDialogManager getInstance() {
        if (instance == null) {
            instance = new ProgressDialogManager();
        }
        return instance;
    }
 
    public void dismiss() {
        if (dialog != null) {
        	dialog.dismiss();
        	dialog = null;
		}
    }
 
    public void show(Context context, String message, boolean canBackButton) {

    	dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.prograss_bar_dialog);
		ProgressBar progressBar =dialog.findViewById(R.id.progress_bar);
		TextView progressText =dialog.findViewById(R.id.progress_text);
		
		progressText.setText(""+message);		
		progressText.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		
		progressBar.setIndeterminate(true);
		
		// One flag controls both back-button and outside-touch cancelling. Passing false keeps the
		// dialog up until dismiss is called.
		dialog.setCancelable(canBackButton);	
		dialog.setCanceledOnTouchOutside(canBackButton);
		dialog.show();
    }
}
