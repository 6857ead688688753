/*
 * Lets a user scan or type a modem barcode for the current step of a node-driven check-in flow.
 * The step comes from the "node_id" extra. If "no_validation" is set, OK submits the barcode
 * through WebServiceManager.giveModem; otherwise it checks the barcode through validateModem. Only
 * a successful response stores the barcode in CheckInManager, and the Next button reads that
 * stored value to decide whether the user may move on to the following node. The options menu is
 * built by NodeManager, and a selected item either opens the node whose id matches the item id or
 * runs one of NodeManager's fixed actions.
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

public class BarcodeActivity extends FragmentActivity {

    private static final String TAG = "BarcodeActivity";

    private final Context mContext = this;
    TextView textBarcode;
    Button buttonBarcode;
    Button buttonOK;
    Button buttonNext;
    ViewDialog alert;
    Node mNode;
    int nodeID;
    /**
     * Set once from the intent in onCreate; chooses between the giveModem and validateModem calls
     * when OK is pressed.
     */
    boolean noValidation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode);

        Log.e(TAG, "GELDI");

        // If a nodeID has not been provided through intent, stop the execution.
        if (!getIntent().hasExtra("node_id")) {
            Log.wtf(TAG, "No nodeID is specified.");
            // finish() does not stop onCreate, so all setup lives in the else branch; without the
            // extra no views or listeners are wired.
            finish();
        } else {
            // Const.INT_NULL is only the fallback; hasExtra has already been checked, so the sent
            // id is used.
            nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
            mNode = NodeManager.findNodeById(nodeID);
            getActionBar().setTitle(mNode.getMenuString());

            alert = new ViewDialog();
            noValidation = getIntent().getBooleanExtra("no_validation", false);

            textBarcode = (TextView) findViewById(R.id.textBarcode);
            buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
            buttonNext = (Button) findViewById(R.id.buttonNext);
            buttonOK = (Button) findViewById(R.id.buttonOK);

            buttonBarcode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(BarcodeActivity.this, SimpleScannerActivity.class);
                    // The scanner's answer arrives in onActivityResult under
                    // Const.REQUEST_BARCODE.
                    startActivityForResult(i, Const.REQUEST_BARCODE);
                }
            });

            buttonNext.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Checks the barcode saved in CheckInManager, not the text field, so a typed
                    // or scanned value that was never accepted by the server still blocks Next.
                    if (!isBarcodeEntered()) {
                        alert.showDialog(
                                mContext,
                                getString(R.string.barcode_not_sent));
                    } else {
                        // The current node goes to NodeManager.visitNode before
                        // NodeManager.getNextNode resolves the following node, whose intent is
                        // started before this activity finishes.
                        NodeManager.visitNode(mNode);
                        startActivity(NodeManager.getNextNode(mNode).getIntent());
                        finish();
                    }
                }
            });

            buttonOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard first so any dialog shown below is not covered by
                    // it.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // A non-modifiable node with an already saved barcode rejects any new entry;
                    // on a modifiable node a saved barcode can be replaced by submitting again.
                    if (!mNode.isModifiable() && isBarcodeEntered()) {
                        alert.showDialog(
                                mContext,
                                getString(R.string.you_already_entered_barcode));
                    } else if (TextUtils.isEmpty(textBarcode.getText())) {
                        alert.showDialog(
                                mContext,
                                getString(R.string.please_scan_barcode_or_enter_it_manually));
                    } else if (noValidation) {
                        // Both web calls read the field at click time, and the success handlers
                        // read it again when the response arrives, so an edit made while the
                        // request is pending is what gets saved.
                        WebServiceManager.giveModem(textBarcode.getText().toString(), new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                // Saving here is what later lets isBarcodeEntered pass and Next
                                // advance.
                                CheckInManager.saveEnteredBarcode(textBarcode.getText().toString());
                                Toast.makeText(mContext, R.string.success, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "Failed with status code: " + statusCode);

                                // Check whether or not there is internet problem
                                if (statusCode == 0) {
                                    alert.showDialog(
                                            mContext,
                                            getString(R.string.please_check_connection));
                                } else {
                                    alert.showDialog(
                                            mContext,
                                            getString(R.string.error_occured_in_server));
                                }
                            }
                        }, "kurulan_1");
                    } else {

                        // On a non-zero failure status the barcode is not saved, so Next stays
                        // blocked until a validation succeeds.
                        WebServiceManager.validateModem(textBarcode.getText().toString(), new JsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                CheckInManager.saveEnteredBarcode(textBarcode.getText().toString());

                                // Green marks a server-accepted barcode; red is set only in the
                                // non-zero failure branch, and nothing resets the colour when the
                                // field is edited.
                                textBarcode.setTextColor(Color.GREEN);
                                Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                Log.e(TAG, "Failed with status code: " + statusCode);

                                // Check whether or not there is internet problem
                                if (statusCode == 0) {
                                    alert.showDialog(
                                            mContext,
                                            getString(R.string.please_check_connection));
                                } else {
                                    textBarcode.setTextColor(Color.RED);

                                    alert.showDialog(
                                            mContext,
                                            getString(R.string.barcode_error));
                                }
                            }
                        }, "kurulan_1");
                    }
                }
            });
        }
    }

    private boolean isBarcodeEntered() {
        // True only when CheckInManager holds a non-empty barcode; null counts as not entered.
        return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Const.REQUEST_BARCODE && resultCode == RESULT_OK) {
            // The scanned value only fills the field; it still has to be submitted with OK before
            // it counts as entered.
            textBarcode.setText(data.getStringExtra("barcode"));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Called each time the menu is about to be shown, so NodeManager can rebuild it for the
        // current nodeID.
        NodeManager.inflateMenu(menu, nodeID);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu item ids double as node ids, so a match opens that node and ends this screen; items
        // whose id matches no node, or a node without an intent, fall through to the fixed actions
        // below.
        Node nodeToGo = NodeManager.findNodeById(item.getItemId());
        if (nodeToGo != null) {
            Intent intent = nodeToGo.getIntent();
            if (intent != null) {
                startActivity(intent);
                finish();
                return true;
            }
        }

        // Only the main-menu choice finishes this activity; the location and cancel actions are
        // run by NodeManager with this activity as argument, and documentation opens on top of it.
        switch(item.getItemId()) {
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
                break;
            default:
                break;
        }

        return true;
    }
}
