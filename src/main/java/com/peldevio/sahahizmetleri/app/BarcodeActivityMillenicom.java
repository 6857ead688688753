/*
 * Runs a check-in step for a single device barcode while showing a serial number that the web
 * service returns for the current meeting. On creation it starts that lookup, and the reply either
 * fills arizaliModemBarkodu or shows a toast. The barcode is scanned through SimpleScannerActivity
 * or typed, sent by the OK button to WebServiceManager.validateModem, and stored in
 * CheckInManager's first barcode slot on success. Next requires that stored barcode only when the
 * node is marked required, then marks the node visited and opens the following node; the options
 * menu, built from nodeID, routes to other nodes or fixed actions.
 */
package com.peldevio.sahahizmetleri.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeActivityMillenicom extends FragmentActivity {

    private static final String TAG = "BarcodeActMillenicom";
    private final Context mContext = this;
    /**
     * Kept for onPrepareOptionsMenu, which builds this step's menu from it.
     */
    int nodeID;
    ViewDialog alert;

    @SuppressWarnings("FieldCanBeLocal")
    TextView textBarcode;
    TextView arizaliModemBarkodu;
    Button buttonBarcode;
    Button buttonOK;
    Button buttonNext;

    Node mNode;
    boolean noValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_millenicom);

        Log.e("BarcodeActMillenicom", "GELDI");

        if (getIntent().hasExtra("node_id")) {
            nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
            mNode = NodeManager.findNodeById(nodeID);
            getActionBar().setTitle(mNode.getMenuString());

            alert = new ViewDialog();
            // The reply handler writes to arizaliModemBarkodu, which is only assigned a few lines
            // below, so this order depends on the response arriving after onCreate has returned.
            getVodafoneArizaliModem();
            noValidation = getIntent().getBooleanExtra("no_validation", false);

            textBarcode = (TextView) findViewById(R.id.textBarcode);
            arizaliModemBarkodu=(TextView)findViewById(R.id.arizaliModemBarkoduSerieNo);
            buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonOK = (Button) findViewById(R.id.buttonOK);

            buttonBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BarcodeActivityMillenicom.this, SimpleScannerActivity.class);
                    startActivityForResult(intent, Const.REQUEST_BARCODE);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Barkod cihaz barkodu girilmiş mi?

                    if (mNode.isRequired() && !isBarcodeEntered()) {
                        // Only a required node blocks here; on an optional node Next proceeds even
                        // when no barcode has been stored.
                        alert.showDialog(mContext, getString(R.string.barcode_not_sent));
                    } else {
                        // The node is marked visited before its successor is looked up, and
                        // finish() drops this step from the back stack.
                        NodeManager.visitNode(mNode);
                        startActivity(NodeManager.getNextNode(mNode).getIntent());
                        finish();
                    }
                }
            });

            buttonOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide soft keyboard, if activated
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // İşçi zaten bir barkod girmiş mi?
                    if (!mNode.isModifiable() && isBarcodeEntered()) {
                        // When the node is not modifiable, a stored barcode can't be replaced; a
                        // modifiable node lets OK validate again and overwrite it.
                        alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
                    }

                    // Girilen barkod boş mu?
                    else if (TextUtils.isEmpty(textBarcode.getText())) {
                        alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
                    }

                    else {
                        // Sent untrimmed, so whitespace-only text passes the emptiness check
                        // above.
                        final String sentBarcode = textBarcode.getText().toString();
                        WebServiceManager.validateModem(sentBarcode, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // The text that was sent is saved, not the field as it reads when
                                // the response arrives.
                                CheckInManager.saveEnteredBarcode(sentBarcode);
                                textBarcode.setTextColor(Color.GREEN);
                                Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "Failed with status code: " + statusCode);
                                // Status 0 means no server reply and only shows the connection
                                // dialog, leaving the text color unchanged.
                                if (statusCode == 0) {
                                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                                } else {
                                    textBarcode.setTextColor(Color.RED);
                                    // Any non-zero failure status shows this fixed message and
                                    // marks the field red; the saved barcode from an earlier
                                    // success is kept.
                                    alert.showDialog(mContext, "Girdiğiniz MODEM / ONT seri numarası stok kayıtlarında bulunmamaktadır. Öncelikle girdiğiniz seri numarasını kontrol ediniz. Eğer seri no doğru ise Örnek Firma çağrı merkezini arayınız.");
                                }
                            }
                        }, "kurulan_1");
                    }
                }
            });
        }
        else {
            Log.wtf(TAG, "No nodeID is specified.");
            finish(); // No node is specified! This is critical! Abort everything.
        }
    }

    private void getVodafoneArizaliModem() {
        // Needs a current meeting in CheckInManager, whose id is sent with the request.
        WebServiceManager.getVodafoneArizaliModem(
                CheckInManager.getCurrentMeeting().getId(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d(TAG, "It worked like a boss!");
                        // Starts empty, so a missing or null "vfmodem" key ends in the "not found"
                        // toast below.
                        String vodafoneArizaliModemSerieNo="";

                        // org.json's getString also turns a numeric value into text; a
                        // JSONException is only logged and the empty default is kept.
                        try {
                            if (!response.isNull("vfmodem"))
                                vodafoneArizaliModemSerieNo = response.getString("vfmodem");
                        } catch (JSONException e) {
                            Log.wtf(TAG, "Cannot create error from JSON");
                            e.printStackTrace();
                        }

                        // An empty string from the service is handled like a missing key: the
                        // field keeps whatever it showed and the not-found toast appears.
                        if(!TextUtils.isEmpty(vodafoneArizaliModemSerieNo)){
                            arizaliModemBarkodu.setText(vodafoneArizaliModemSerieNo);
                        }
                        else
                            Toast.makeText(mContext, "Arızalı Modem Seri No Bulunamadı", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Only a status of 0 reaches the user; HTTP errors are just logged, so the
                        // serial field stays unset with no message.
                        if (statusCode == 0) {
                            alert.showDialog(mContext, getString(R.string.please_check_connection));
                        }
                        Log.e(TAG, "Failure! statusCode: " + statusCode);
                    }
                }
        );
    }

    private boolean isBarcodeEntered() {
        // Checks the value stored after validation, not the text field; null or empty counts as
        // not entered.
        return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_BARCODE is handled; a cancelled scan leaves textBarcode as it was.
        if (requestCode == Const.REQUEST_BARCODE && resultCode == RESULT_OK) {
            textBarcode.setText(data.getStringExtra("barcode"));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fills the menu from NodeManager for nodeID; item ids are node ids or the fixed constants
        // handled below.
        NodeManager.inflateMenu(menu, nodeID);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids are tried as node ids first, so a node with an intent takes priority over the fixed
        // actions.
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());

        if (nodeToGo != null){
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }
        }

        // Reached when no node with an intent matched. Only the profile case finishes this
        // activity; unknown ids still return true.
        switch (item.getItemId()){
            case NodeManager.MAIN_MENU: // profile
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                break;
            case NodeManager.UPDATE_LOCATION: // update location
                NodeManager.actionUpdateLocation(this);
                break;
            case NodeManager.CANCEL_CHECK_IN: // cancel check-in
                NodeManager.actionCancelCheckin(this);
                break;
            case NodeManager.DOCUMENTATION: // documentation
                startActivity(new Intent(this, DocumentationListActivity.class));
                break;
        }
        return true;
    }
}
