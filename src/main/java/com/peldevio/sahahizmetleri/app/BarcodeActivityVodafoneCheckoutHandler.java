/*
 * Handles a web call's response through the given activity's context and barcode field. Success
 * shows a toast, and failure with status 0 shows another toast. Any other failure turns the
 * barcode text red and shows a barcode-not-found dialog.
 */
package com.peldevio.sahahizmetleri.app;

import android.graphics.Color;
import android.util.Log;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

class BarcodeActivityVodafoneCheckoutHandler
  extends JsonHttpResponseHandler
{
  /**
   * The callbacks run after the request ends, so they use the context and text field that the
   * activity set up earlier.
   */
  final BarcodeActivityVodafone activity;

  BarcodeActivityVodafoneCheckoutHandler(BarcodeActivityVodafone activity) {
    this.activity = activity;
  }
  
  @Override
  public void onSuccess(int statusCode, Header[] headers, JSONObject response)
  {
    Toast.makeText(activity.mContext, R.string.tasks_not_checked, Toast.LENGTH_LONG).show();
  }
  
  @Override
  public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
  {
    Log.e("MeetingActivity", "Failed with status code: " + statusCode);
    // Status 0 means no HTTP status came back, so the field is not coloured.
    if (statusCode == 0) {
      Toast.makeText(activity.mContext, R.string.no_messages, Toast.LENGTH_LONG).show();
    } else {
      activity.textBarcode.setTextColor(Color.RED);
      Utils.showDialogMessageBarcodeNotFound(activity.mContext);
    }
  }
}
