/*
 * Runs the fiber barcode step: the user scans or types a main barcode and an ONT barcode, and each
 * is checked through WebServiceManager.validateModem under its own tag. A barcode that passes is
 * stored in CheckInManager (first slot for the main barcode, second slot for the ONT) and its text
 * turns green; a rejected one turns red. The two scan buttons start SimpleScannerActivity with
 * different request codes, and onActivityResult uses that code to pick the field that gets the
 * result. The next button moves on only when CheckInManager holds a non-empty first barcode, and
 * the options menu is built by NodeManager for this nodeID.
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

public class BarcodeActivityFiber extends FragmentActivity {
	
	private static final String TAG = "BarcodeActivityFiber";
	
	// Reference to this context for convenience
	private final Context mContext = this;
	
	// Things shared by the page
	int nodeID;
	/**
	 * Node found from the node_id extra; it supplies the action bar title, the modifiability check
	 * and the next node to open.
	 */
	Node mNode;
	/**
	 * One dialog helper shared by every listener to show warnings.
	 */
	ViewDialog alert;
	
	// Views on the page
	TextView textBarcode;
	/**
	 * Opens the scanner for the main barcode.
	 */
	Button buttonBarcode;
	Button buttonNext;	// to the next Node
	Button buttonOK;	// Validates the barcode
	
        // Views on the page
        TextView textBarcodeONT;
        /**
         * Opens the scanner for the ONT barcode; buttonOKONT sends that barcode for validation.
         */
        Button buttonBarcodeONT;
        Button buttonOKONT;
        
	/**
	 * Fields and listeners are set only when the intent carries node_id. Without it the activity
	 * logs and finishes, so none of the views are looked up or given listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_fiber);
		Log.e(TAG,"GELDI");
		
		// Checks if the intent has extra.
		if(getIntent().hasExtra("node_id")) {
			// Initializes the variables
			nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
			// The node returned here is used right away with no null check, so node_id must match
			// a node known to NodeManager.
			mNode = NodeManager.findNodeById(nodeID);
			getActionBar().setTitle(mNode.getMenuString());

			// Finds the Views
			textBarcode = (TextView) findViewById(R.id.textBarcode);
			buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
			buttonOK = (Button) findViewById(R.id.buttonOK);
			
			// Created before any listener is attached, so every click handler can rely on it.
			alert = new ViewDialog();
			
			textBarcodeONT = (TextView) findViewById(R.id.textBarcodeONT);
			buttonBarcodeONT = (Button) findViewById(R.id.buttonBarcodeONT);
			buttonOKONT = (Button) findViewById(R.id.buttonOKONT);
			
			buttonNext = (Button) findViewById(R.id.buttonNext);
			
			// Sets the scan button action listener
			buttonBarcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BarcodeActivityFiber.this,
							SimpleScannerActivity.class);
					// Const.REQUEST_BARCODE tells onActivityResult to put the scanned text into
					// textBarcode.
					startActivityForResult(intent, Const.REQUEST_BARCODE);
				}
			});
			
			// Sets ONT barcode scan button action listener
                        buttonBarcodeONT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        Intent intent = new Intent(BarcodeActivityFiber.this,
                                                        SimpleScannerActivity.class);
                                        // Const.REQUEST_BARCODE_ONT sends the scanned text to
                                        // textBarcodeONT instead.
                                        startActivityForResult(intent, Const.REQUEST_BARCODE_ONT);
                                }
                        });
			
			// Sets the next button action listener
			buttonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If barcode is not entered by CheckInManager, warns the user
					if (!isBarcodeEntered())
						alert.showDialog(mContext, getString(R.string.barcode_not_sent));
					else {
						// If everything is fine, goes to the next page
						NodeManager.visitNode(mNode);
						// Marks this node visited in NodeManager, then opens the intent of the
						// node NodeManager reports as next. Only the main barcode is required
						// here; the ONT slot is not checked.
						startActivity(NodeManager.getNextNode(mNode).getIntent());
						// Finishing removes this page from the back stack, so Back does not return
						// to it.
						finish();
					}
				}
			});
			
			// Sets the barcode submit button
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the node cannot be modified and a main barcode is already saved, re-entry
					// is refused. For example, isModifiable false with a saved barcode shows the
					// dialog, while isModifiable true goes on to validate again and can overwrite
					// the saved value.
					if (!mNode.isModifiable() && isBarcodeEntered()) {
						alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
					}
					else if(TextUtils.isEmpty(textBarcode.getText())) {
						// An empty field is stopped here, before any network request is made.
						alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else {
						// Pings web service to see if the modem barcode is valid
						WebServiceManager.validateModem(
								textBarcode.getText().toString(),
								new JsonHttpResponseHandler() {
							// The saved value is read from the field again when the response
							// arrives, not taken from the text that was sent.
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								// Saves the validated barcode
								CheckInManager.saveEnteredBarcode(textBarcode.getText().toString());

								// Marks the barcode green to show it is valid
								textBarcode.setTextColor(Color.GREEN);
								Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								Log.e(TAG, "Failed with status code: " + statusCode);

								// A status code of 0 is treated as a connection problem and leaves
								// the text color as it was. Any other code marks the entry red as
								// an invalid barcode.
								if(statusCode == 0)
									alert.showDialog(mContext, getString(R.string.please_check_connection));
								else {
									textBarcode.setTextColor(Color.RED);
									alert.showDialog(mContext, getString(R.string.barcode_error));
								}
							}
						}, "kurulan_1");
					}
				}
			});
			
	                
                        // Sets the ONT barcode submit button
                        buttonOKONT.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                	// Hides the soft keyboard left open by manual entry before the
                                	// dialog or toast appears.
                                	final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        							
                                        // The ONT barcode is tracked in CheckInManager's second
                                        // slot, so this guard reads that slot.
                                        if (!mNode.isModifiable() && isSecondBarcodeEntered()) {
                                                alert.showDialog(mContext, getString(R.string.you_already_entered_barcode_ONT));
                                        }
                                        else if(TextUtils.isEmpty(textBarcodeONT.getText())) {
                                                alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
                                        }
                                        else {
                                                // Pings web service to see if the modem barcode is valid
                                                WebServiceManager.validateModem(
                                                                textBarcodeONT.getText().toString(),
                                                                new JsonHttpResponseHandler() {
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                                                // Saves the validated ONT barcode
                                                                CheckInManager.saveEnteredBarcode2(textBarcodeONT.getText().toString());

                                                                // Marks the barcode green to show it is valid
                                                                textBarcodeONT.setTextColor(Color.GREEN);
                                                                Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
                                                        }
                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                                                                Log.e(TAG, "Failed with status code: " + statusCode);

                                                                if(statusCode == 0)
                                                                        alert.showDialog(mContext, getString(R.string.please_check_connection));
                                                                else {
                                                                        textBarcodeONT.setTextColor(Color.RED);
                                                                        alert.showDialog(mContext, getString(R.string.barcode_error));
                                                                }
                                                        }
                                                }, "ont");
                                        }
                                }
                        });
		} else {
			// Log.wtf marks this as a state that should not happen; finishing avoids using fields
			// that were never set.
			Log.wtf(TAG, "No nodeID is specified.");
			finish();
		}
	}
	
	// Whether the barcode has been saved as a non-empty String
	private boolean isBarcodeEntered() {
		// TextUtils.isEmpty treats both null and "" as not entered.
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
	}
	private boolean isSecondBarcodeEntered() {
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode2());
	}
	private boolean isThirdBarcodeEntered() {
		// Same check applied to CheckInManager's third barcode slot.
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode3());
	}
	// If user scanned the barcode sets the TextView accordingly
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
       if (requestCode == Const.REQUEST_BARCODE) {
           // A cancelled scan returns a different result code and leaves the field unchanged; the
           // scanner's text is read from the "barcode" extra.
           if (resultCode == RESULT_OK) {
               textBarcode.setText(data.getStringExtra("barcode"));
           }
       }

        // This check runs separately from the one above, and each request code matches only its
        // own field.
        if (requestCode == Const.REQUEST_BARCODE_ONT) {
                if (resultCode == RESULT_OK) {
                        textBarcodeONT.setText(data.getStringExtra("barcode"));
                }
        }
    }
	//////////////////////////////////////////////////////////////////////////////////
	// MENU STUFF ////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// NodeManager fills the menu for the current nodeID each time the menu is prepared.
		NodeManager.inflateMenu(menu, nodeID);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Gets the Node at given id
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		// Menu item ids double as node ids. A matching node that has an intent is opened, and this
		// page finishes; otherwise the id falls through to the fixed actions below.
		if(nodeToGo!=null) {
			Intent intent = nodeToGo.getIntent();
			if(intent!=null) {
				startActivity(intent);
				finish();
				return true;
			}
		}
		
		switch(item.getItemId()) {
		case NodeManager.MAIN_MENU:
			// The main menu leads to ProfileActivity and finishes this page.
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
			// Documentation opens without finishing, so Back returns to this barcode page.
			startActivity(new Intent(this, DocumentationListActivity.class));
			break;
		}
		// Returns true for every item, including ids that match neither a node nor a case.
		return true;
	}
}
