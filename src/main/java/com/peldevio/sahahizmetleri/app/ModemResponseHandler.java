/*
 * Reports the result of a modem request on a BarcodeActivityVodafoneAriza, using the activity's
 * context and barcode field. Success shows a toast. A failure with status 0 shows a toast. Any
 * other failure turns the barcode red and shows the barcode-not-found dialog.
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

    class ModemResponseHandler extends JsonHttpResponseHandler {
        /**
         * Reads the activity's package-private mContext and textBarcode directly, so those fields
         * must stay visible within the package.
         */
        final BarcodeActivityVodafoneAriza activity;

        ModemResponseHandler(final BarcodeActivityVodafoneAriza activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            Toast.makeText(activity.mContext, R.string.tasks_not_checked, Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            Log.e("MeetingActivity", "Failed with status code: " + statusCode);
            // Status 0 means no response was received, so the barcode is left as it is and only a
            // toast is shown.
            if (statusCode == 0) {
                Toast.makeText(activity.mContext, R.string.no_messages, Toast.LENGTH_LONG).show();
            }
            else
            {
                activity.textBarcode.setTextColor(Color.RED);
                Utils.showDialogMessageBarcodeNotFound(activity.mContext);
            }
        }
    }
