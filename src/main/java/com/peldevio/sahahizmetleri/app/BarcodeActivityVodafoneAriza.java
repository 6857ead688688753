/*
 * Runs one barcode step of a node-based field workflow. On creation it loads the faulty modem
 * serial for the current meeting and shows it. The user can scan a new serial (the result returns
 * through onActivityResult) or type one, and OK sends it to WebServiceManager.validateModem. A
 * valid serial is stored through CheckInManager and turns green. Next only advances when
 * CheckInManager reports a non-empty entered barcode. The options menu either jumps to another
 * node or runs a fixed NodeManager action.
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

public class BarcodeActivityVodafoneAriza extends FragmentActivity {
    private static final String TAG = "BarcodeActVodafoneAriza";
    /**
     * Holds the activity itself in a final field so the anonymous click and HTTP handlers can pass
     * it to dialogs and toasts.
     */
    final Context mContext = this;
    TextView textBarcode, arizaliModemBarkodu;
    Button buttonBarcode, buttonNext, buttonOK;
    ViewDialog alert;
    Node mNode;
    /**
     * Read from the "node_id" extra; onPrepareOptionsMenu rebuilds the menu from it.
     */
    int nodeID;
    boolean noValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_vodafone_ariza);
        Log.e(TAG, "GELDI");
        // Without a node_id extra nothing is bound and the activity logs and finishes, so every
        // later callback assumes the views and mNode exist.
        if (getIntent().hasExtra("node_id")) {
            nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
            mNode = NodeManager.findNodeById(nodeID);
            getActionBar().setTitle(mNode.getMenuString());
            // alert is created before the faulty-modem request starts because that request's
            // failure callback shows its dialog through it.
            alert = new ViewDialog();
            getVodafoneArizaliModem();
            noValidation = getIntent().getBooleanExtra("no_validation", false);

            textBarcode = (TextView) findViewById(R.id.textBarcode);
            arizaliModemBarkodu = (TextView) findViewById(R.id.arizaliModemBarkoduSerieNo);
            buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonOK = (Button) findViewById(R.id.buttonOK);

            buttonBarcode.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(BarcodeActivityVodafoneAriza.this, SimpleScannerActivity.class);
                    // The scanned value comes back in onActivityResult under the same
                    // REQUEST_BARCODE code.
                    startActivityForResult(intent, Const.REQUEST_BARCODE);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Checks the barcode stored in CheckInManager, not the text field, so text
                    // that was typed but never validated does not let the user continue.
                    if (!isBarcodeEntered()) {
                        alert.showDialog(mContext, getString(R.string.barcode_not_sent));
                    } else {
                        // The node is marked visited before NodeManager is asked for the next one,
                        // and finish() removes this screen from the back stack.
                        NodeManager.visitNode(mNode);
                        startActivity(NodeManager.getNextNode(mNode).getIntent());
                        finish();
                    }
                }
            });

            buttonOK.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard first, since the serial may have been typed by hand.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // A non-modifiable node that already has a stored barcode refuses re-entry;
                    // otherwise an empty field is rejected before any request is sent.
                    if (!mNode.isModifiable() && isBarcodeEntered()) {
                        alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
                    } else if (TextUtils.isEmpty(textBarcode.getText())) {
                        alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
                    } else {
                        // Captured as a final copy so the success callback stores exactly the
                        // value that was sent, even if the field is edited meanwhile.
                        final String sentBarcode = textBarcode.getText().toString();
                        WebServiceManager.validateModem(sentBarcode,
                                new JsonHttpResponseHandler() {
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                        CheckInManager.saveEnteredBarcode(sentBarcode);
                                        textBarcode.setTextColor(Color.GREEN);
                                        Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                                    }

                                    @Override
                                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                        Log.e(TAG, "Failed with status code: " + statusCode);
                                        // Status 0 means no HTTP response arrived and is reported
                                        // as a connection problem; any other error status marks
                                        // the serial red as not found in stock.
                                        if (statusCode == 0) {
                                            alert.showDialog(mContext, getString(R.string.please_check_connection));
                                        } else {
                                            textBarcode.setTextColor(Color.RED);
                                            alert.showDialog(mContext, "Girdiğiniz MODEM / ONT seri numarası stok kayıtlarında bulunmamaktadır. Öncelikle girdiğiniz seri numarasını kontrol ediniz. Eğer seri no doğru ise Acme çağrı merkezini arayınız.");
                                        }
                                    }
                                }, "kurulan_1");
                    }

                }
            });
        } else {
            Log.wtf(TAG, "No nodeID is specified.");
            // Leaves the screen when no node was given.
            finish();
        }
    }

    /**
     * Needs CheckInManager to have a current meeting, since its id keys the request; the result
     * only fills the faulty modem serial view.
     */
    private void getVodafoneArizaliModem() {
        WebServiceManager.getVodafoneArizaliModem(CheckInManager.getCurrentMeeting().getId(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        Log.d(TAG, "It worked like a boss!");
                        String vodafoneArizaliModemSerieNo = "";
                        try {
                            // A missing or null vfmodem key leaves the serial empty, so the
                            // not-found toast is shown.
                            if (!response.isNull("vfmodem"))
                                vodafoneArizaliModemSerieNo = response.getString("vfmodem");
                        } catch (JSONException e) {
                            Log.wtf(TAG, "Cannot create error from JSON");
                            e.printStackTrace();
                        }
                        // An empty serial, whether from a missing key, a null value or a JSON
                        // error, ends in the same not-found toast.
                        if (!TextUtils.isEmpty(vodafoneArizaliModemSerieNo)) {
                            arizaliModemBarkodu.setText(vodafoneArizaliModemSerieNo);
                        } else {
                            Toast.makeText(mContext, "Arızalı Modem Seri No Bulunamadı", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Only a no-response failure (status 0) is shown to the user; other
                        // failures are just logged.
                        if (statusCode == 0) {
                            alert.showDialog(mContext, getString(R.string.please_check_connection));
                        }
                        Log.e(TAG, "Failure! statusCode: " + statusCode);
                    }
                }
        );
    }

    private boolean isBarcodeEntered() {
        // True whenever CheckInManager holds any non-empty barcode, including one saved before
        // this screen opened.
        return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful scan fills the field, and a cancelled scan leaves it unchanged. The
        // text is not validated here, so the user still has to press OK.
        if (requestCode == Const.REQUEST_BARCODE && resultCode == RESULT_OK) {
            textBarcode.setText(data.getStringExtra("barcode"));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so the items always follow nodeID.
        NodeManager.inflateMenu(menu, nodeID);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids double as node ids. An item that matches a node with an intent navigates
        // there and finishes; all other items fall through to the fixed actions below.
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());
        if (nodeToGo != null) {
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }
        }

        switch (item.getItemId()) {
            case NodeManager.MAIN_MENU:
                startActivity(new Intent(this, ProfileActivity.class));
                finish();
                break;

            case NodeManager.UPDATE_LOCATION:
                NodeManager.actionUpdateLocation(this);
                break;

            case NodeManager.CANCEL_CHECK_IN:
                NodeManager.actionCancelCheckin(this);
                break;

            case NodeManager.DOCUMENTATION:
                startActivity(new Intent(this, DocumentationListActivity.class));
                // Unlike the main menu, documentation opens without finishing, so Back returns to
                // this screen.
                break;
        }
        // Reports every item as handled, including ids that match no case.
        return true;
    }
}
