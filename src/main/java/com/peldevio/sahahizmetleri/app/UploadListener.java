/*
 * Upload callbacks that reach the summary activity through a CheckedChangeListener's activity
 * field. After the photo upload completes, it sends the checkout request with the activity's
 * current status, description and cause strings, with CheckOutHandler handling the reply. On an
 * upload error it shows a lost-connection toast and hides the progress dialog.
 */
package com.peldevio.sahahizmetleri.app;

import android.util.Log;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;

import org.json.JSONException;

class UploadListener implements CheckInManager.DataUploadListener{

    final CheckedChangeListener checkedListener;

    UploadListener(CheckedChangeListener checkedListener){
        this.checkedListener = checkedListener;
    }


    @Override
    public void onCompleted() {

        Log.d("SummaryActivity", "Multi upload completed successfully.");
        try {
            // The values are read when the upload completes, not when it started, so changes made
            // to the form in between are sent.
            WebServiceManager.checkOut(new CheckOutHandler(this), checkedListener.activity.status,
                    checkedListener.activity.editDescription.getText().toString(), checkedListener.activity.reason,
                    checkedListener.activity.root_cause, checkedListener.activity.root_sub_cause);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgressChanged(String message, int completed, int total) {

    }

    @Override
    public void onError() {

        Log.e("SummaryActivity", "Multi upload error :F");
        Toast.makeText(checkedListener.activity.mContext, R.string.connection_lost_try_again, Toast.LENGTH_LONG).show();
        // The dialog is hidden here because no checkout request, and so no
        // CheckOutHandler.onFinish, follows an upload error.
        checkedListener.activity.progressDialog.hide();

    }
}
