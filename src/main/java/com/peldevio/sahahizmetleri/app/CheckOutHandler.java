package com.peldevio.sahahizmetleri.app;

import android.util.Log;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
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
            // The server's text comes from the "global" field. When no message is obtained (no
            // body, or no such field), a toast is shown instead of the dialog.
            if (errorResponse != null)
                errorMessage = errorResponse.getString("global");
        } catch (JSONException e1) {
            Log.wtf("SummaryActivity", "Cannot create error from JSON");
            e1.printStackTrace();
        }
        // The screen was left while the request ran; a dialog can no longer be shown on it.
        if (uploadListener.checkedListener.activity.isFinishing())
            return;
        if (!errorMessage.equals(""))
            Utils.showDialogMessage(uploadListener.checkedListener.activity.mContext, "Hata", errorMessage);
        else
            Toast.makeText(uploadListener.checkedListener.activity, R.string.photo_denied_try_again, Toast.LENGTH_LONG).show();
    }

    // A failure body that is a JSON array or plain text (an error page) is reported like a
    // failure without a message.
    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable e, JSONArray errorResponse) {
        onFailure(statusCode, headers, e, (JSONObject) null);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable e) {
        onFailure(statusCode, headers, e, (JSONObject) null);
    }

    @Override
    public void onFinish() {
        // Runs after both success and failure, so the progress dialog is always hidden.
        uploadListener.checkedListener.activity.progressDialog.hide();
    }
}
