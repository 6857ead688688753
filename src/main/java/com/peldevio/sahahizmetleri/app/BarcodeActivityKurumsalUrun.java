/*
 * Runs a check-in step that collects two device barcodes and has the web service validate each
 * before it counts. Each barcode is scanned through SimpleScannerActivity or typed in. Each scan
 * starts with its own request code, so onActivityResult writes the result into the matching field.
 * The matching OK button sends that field's text to WebServiceManager.validateModem and, on
 * success, stores it in CheckInManager's first or second barcode slot. The Next button checks only
 * the stored first slot before marking the node visited and opening the following node, while the
 * options menu, built from nodeID, jumps to other nodes or fixed actions.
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
import org.json.JSONObject;

public class BarcodeActivityKurumsalUrun extends FragmentActivity {

    final private static String TAG = "BarcodeActKurumsalUrun";
    private final Context mContext = this;
    /**
     * Read from the node_id extra in onCreate and reused by onPrepareOptionsMenu to build the menu
     * for this step.
     */
    int nodeID;
    Node mNode;
    /**
     * Shared by the click and response handlers for modal messages; it is only created on the path
     * where a node id was passed in.
     */
    ViewDialog alert;

    @SuppressWarnings("FieldCanBeLocal")
    TextView textBarcode;
    Button buttonBarcode;
    TextView textBarcodeDigerCihaz;
    Button buttonBarcodeDigerCihaz;
    Button buttonOK;
    Button buttonOKDigerCihaz;
    Button buttonNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_kurumsal_urun);

        Log.e(TAG, "GELDI");

        // All view lookups and listeners are set up inside this branch, so without the extra the
        // activity finishes with every view field still unassigned.
        if (getIntent().hasExtra("node_id")) {
            nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
            // mNode is dereferenced on the next line, so node_id has to name a node that
            // NodeManager can find.
            mNode = NodeManager.findNodeById(nodeID);
            getActionBar().setTitle(mNode.getMenuString());
            
            textBarcode = (TextView) findViewById(R.id.textBarcode);
            buttonBarcode = (Button) findViewById(R.id.buttonBarcode);

            textBarcodeDigerCihaz = (TextView) findViewById(R.id.textBarcodeDigerCihaz);
            buttonBarcodeDigerCihaz = (Button) findViewById(R.id.buttonBarcodeDigerCihaz);

            alert = new ViewDialog();



            buttonOKDigerCihaz = (Button)findViewById(R.id.buttonOKDigerCihaz);

            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonOK = (Button) findViewById(R.id.buttonOK);

            buttonBarcode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BarcodeActivityKurumsalUrun.this, SimpleScannerActivity.class);
                    // The request code tells onActivityResult to put this scan into textBarcode;
                    // the second scan button uses REQUEST_BARCODE_DIGER_CIHAZ so its result lands
                    // in the other field.
                    startActivityForResult(intent, Const.REQUEST_BARCODE);
                }
            });

            buttonBarcodeDigerCihaz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BarcodeActivityKurumsalUrun.this, SimpleScannerActivity.class);
                    startActivityForResult(intent, Const.REQUEST_BARCODE_DIGER_CIHAZ);
                }
            });


            buttonNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Barkod cihaz barkodu girilmiş mi?
                    if (!isBarcodeEntered()){
                        alert.showDialog(mContext, getString(R.string.barcode_not_sent));
                    }
                    else {
                        // Only the validated first barcode gates moving on; the second slot is
                        // never checked here. The node is marked visited before its successor is
                        // looked up, and finish() keeps the user from returning to this step with
                        // Back.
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
                        // A node that is not modifiable refuses a new barcode once one is stored;
                        // on a modifiable node, OK validates again and the new value overwrites
                        // the stored one.
                        alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
                    }

                    // Girilen barkod boş mu?
                    else if (TextUtils.isEmpty(textBarcode.getText())) {
                        alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
                    }

                    else {

                        // The text is sent as it stands, without trimming, so a whitespace-only
                        // entry passes the emptiness check above and goes to the service.
                        final String sentBarcode = textBarcode.getText().toString();
                        WebServiceManager.validateModem(sentBarcode, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Saves the text that was sent, even if the field was changed
                                // while the request was pending.
                                CheckInManager.saveEnteredBarcode(sentBarcode);
                                // Green marks the text that was stored; nothing in this class
                                // resets the color or the stored value if the field is edited
                                // afterwards.
                                textBarcode.setTextColor(Color.GREEN);
                                Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "Failed with status code: " + statusCode);
                                // A status of 0 is handled as no reply from the server: only the
                                // connection dialog appears and the text color stays as it was,
                                // while any other failure status turns the field red.
                                if (statusCode == 0) {
                                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                                }
                                else {
                                    textBarcode.setTextColor(Color.RED);
                                    alert.showDialog(mContext, getString(R.string.barcode_error));
                                }
                            }
                        },"kurulan_1");
                    }
                }
            });


            buttonOKDigerCihaz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide soft keyboard, if activated
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // İşçi zaten bir barkod girmiş mi?
                    if (!mNode.isModifiable() && isSecondBarcodeEntered()) {
                        // Same locking rule as the first field, but tested against the second
                        // stored slot, so each slot locks independently of the other.
                        alert.showDialog(mContext, getString(R.string.you_already_entered_barcode_2));
                    }

                    // Girilen barkod boş mu?
                    else if (TextUtils.isEmpty(textBarcodeDigerCihaz.getText())) {
                        alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
                    }

                    else {

                        final String sentBarcode = textBarcodeDigerCihaz.getText().toString();
                        WebServiceManager.validateModem(sentBarcode, new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Stores into the second slot, which the Next button never reads,
                                // so moving on does not depend on this validation.
                                CheckInManager.saveEnteredBarcode2(sentBarcode);
                                textBarcodeDigerCihaz.setTextColor(Color.GREEN);
                                Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "Failed with status code: " + statusCode);
                                if (statusCode == 0) {
                                    alert.showDialog(mContext, getString(R.string.please_check_connection));
                                }
                                else {
                                    textBarcodeDigerCihaz.setTextColor(Color.RED);
                                    alert.showDialog(mContext, getString(R.string.barcode_error));
                                }
                            }
                        },"kurulan_2");
                    }
                }
            });
        }
        else {
            Log.wtf(TAG, "No nodeID is specified.");
            finish(); // No node is specified! This is critical! Abort everything.
        }
    }

    private boolean isBarcodeEntered() {
        // Reads the value stored after a successful validation, not the text field, so a typed but
        // unvalidated barcode counts as missing; null and empty both count as not entered.
        return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
    }

    private boolean isSecondBarcodeEntered() {
        return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode2());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Data is read only on RESULT_OK, so a cancelled scan leaves the field unchanged; the two
        // independent checks let the request code pick which field receives the barcode.
        if (requestCode == Const.REQUEST_BARCODE && resultCode == RESULT_OK) {
            textBarcode.setText(data.getStringExtra("barcode"));
        }
        if (requestCode == Const.REQUEST_BARCODE_DIGER_CIHAZ && resultCode == RESULT_OK) {
            textBarcodeDigerCihaz.setText(data.getStringExtra("barcode"));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Fills the menu from NodeManager for nodeID; its item ids are either node ids or the
        // fixed action constants handled in onOptionsItemSelected.
        NodeManager.inflateMenu(menu, nodeID);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Item ids are first tried as node ids, so a node with an intent takes priority over the
        // fixed actions below, even if its id equals one of those constants.
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());

        if (nodeToGo != null){
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }
        }

        // Reached when the id matches no node or the node has no intent. Only the profile case
        // finishes this activity; the others keep it on the back stack, and unknown ids fall
        // through while the item is still reported as handled.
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
