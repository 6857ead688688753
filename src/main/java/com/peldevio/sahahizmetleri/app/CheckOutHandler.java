package com.peldevio.sahahizmetleri.app;

import android.util.Log;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response handler for the check-out request. It reaches the activity through UploadListener and
 * then CheckedChangeListener.
 */
class CheckOutHandler extends JsonHttpResponseHandler {

    final UploadListener uploadListener;

    CheckOutHandler(UploadListener uploadListener){
        this.uploadListener = uploadListener;
    }


    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        Log.d("SummaryActivity", "It worked like a boss!");
        Toast.makeText(uploadListener.checkedListener.activity, R.string.sozlesme_photos, Toast.LENGTH_LONG).show();
        // Local check-in state is cleared only after the server has accepted the check-out.
        CheckInManager.checkOut();
        uploadListener.checkedListener.activity.finish();

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
        Log.d("SummaryActivity", "Yep,  failure :(\nStatus code:" + statusCode);
        String errorMessage = "";
        try {
            // The server's text comes from the "global" field. When no message is obtained, a
            // toast is shown instead of the dialog.
            errorMessage = errorResponse.getString("global");
        } catch (JSONException e1) {
            Log.wtf("SummaryActivity", "Cannot create error from JSON");
            e1.printStackTrace();
        }
        if (errorMessage != "")
            Utils.showDialogMessage(uploadListener.checkedListener.activity.mContext, "Hata", errorMessage);
        else
            Toast.makeText(uploadListener.checkedListener.activity, R.string.photo_denied_try_again, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onFinish() {
        // Runs after both success and failure, so the progress dialog is always hidden.
        uploadListener.checkedListener.activity.progressDialog.hide();
    }
}
