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

/**
 * User needs to enter the barcode to finish the <code>Node</code>. 
 */
public class BarcodeActivityAdslAriza extends FragmentActivity {
	
	/**
	 * Tag for every log line from this page.
	 */
	private static final String TAG = "BarcodeActAdslAriza";
	
	// Reference to this context for convenience
	private final Context mContext = this;
	
	// Things shared by the page
	int nodeID;
	Node mNode;
	ViewDialog alert;
	
	// Views on the page
	TextView textBarcode;
	Button buttonBarcode;
	Button buttonNext;	// to the next Node
	Button buttonOK;	// Validates the barcode
	
	// Views on the page
	TextView textBarcodeArizali;
	Button buttonBarcodeArizali;	// scan button for second barcode
	Button buttonOKArizali;			// Validates second barcode
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_adsl_ariza);
		Log.e(TAG,"GELDI");
		
		// Checks if the intent has extra.
		if(getIntent().hasExtra("node_id")) {
			// Initializes the variables
			nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
			// The title and every later check use this node, so the page needs the id to match a
			// known node.
			mNode = NodeManager.findNodeById(nodeID);
			getActionBar().setTitle(mNode.getMenuString());
			alert = new ViewDialog();
			
			// Finds the Views
			textBarcode = (TextView) findViewById(R.id.textBarcode);
			buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
			
			textBarcodeArizali = (TextView) findViewById(R.id.textBarcodeArizali);
			buttonBarcodeArizali = (Button) findViewById(R.id.buttonBarcodeArizali);
			buttonOKArizali = (Button) findViewById(R.id.buttonOKArizali);
			
			buttonNext = (Button) findViewById(R.id.buttonNext);
			buttonOK = (Button) findViewById(R.id.buttonOK);
			
			// Sets the scan button action listener
			buttonBarcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BarcodeActivityAdslAriza.this,
							SimpleScannerActivity.class);
					// Each scan button has its own request code so onActivityResult can tell which
					// field the scanned text goes to.
					startActivityForResult(intent, Const.REQUEST_BARCODE);
				}
			});
			
			// Sets the scan button action listener
						buttonBarcodeArizali.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(BarcodeActivityAdslAriza.this,
										SimpleScannerActivity.class);
								// The second request code makes the result fill textBarcodeArizali
								// instead of the first field.
								startActivityForResult(intent, Const.REQUEST_BARCODE_ARIZALI_MODEM);
							}
						});
			
			// Sets the next button action listener
			buttonNext.setOnClickListener(new View.OnClickListener() {
				// Only the first saved barcode gates moving on. The second barcode is never
				// checked here, so the page can be left with it unsaved.
				@Override
				public void onClick(View v) {
					// If barcode is not entered by CheckInManager, warns the user
					if (!isBarcodeEntered())
						alert.showDialog(mContext, getString(R.string.barcode_not_sent));
					else {
						// If everything is fine, goes to the next page
						NodeManager.visitNode(mNode);
						// The node is marked visited just before this, and the next node's own
						// intent decides which page opens. finish() drops this page from the back
						// stack.
						startActivity(NodeManager.getNextNode(mNode).getIntent());
						finish();
					}
				}
			});
			
			// Sets the barcode submit button
			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hides the keyboard used for manual entry before any dialog or toast is
					// shown.
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// A non-modifiable node refuses a new check once a barcode is saved. A
					// modifiable one lets a saved barcode be replaced by validating again.
					if (!mNode.isModifiable() && isBarcodeEntered()) {
						alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
					}
					else if(TextUtils.isEmpty(textBarcode.getText())) {
						alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else {
						// Pings web service to see if the modem barcode is valid
						WebServiceManager.validateModem(
								textBarcode.getText().toString(),
								new JsonHttpResponseHandler() {
							// A successful request alone counts as a valid barcode; the response
							// body is not read. Both fields use the same validateModem call: this
							// one passes "kurulan_1" as the last argument, the second field passes
							// "arizali".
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
								// Status 0 means no HTTP response arrived, so only a connection
								// warning is shown and the field colour is kept. Any other failure
								// status marks the barcode red as rejected.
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
			
			// Sets the barcode submit button
			buttonOKArizali.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Same rule as the first field, checked against the second saved barcode.
					if (!mNode.isModifiable() && isSecondBarcodeEntered()) {
						alert.showDialog(mContext, getString(R.string.you_already_entered_barcode_2));
					}
					else if(TextUtils.isEmpty(textBarcodeArizali.getText())) {
						alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else {
						// Pings web service to see if the modem barcode is valid
						WebServiceManager.validateModem(
								textBarcodeArizali.getText().toString(),
								new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
								// Saves the validated second barcode
								CheckInManager.saveEnteredBarcode2(textBarcodeArizali.getText().toString());

								// Marks the barcode green to show it is valid
								textBarcodeArizali.setTextColor(Color.GREEN);
								Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
								Log.e(TAG, "Failed with status code: " + statusCode);
								if(statusCode == 0)
									alert.showDialog(mContext, getString(R.string.please_check_connection));
								else {
									textBarcodeArizali.setTextColor(Color.RED);
									alert.showDialog(mContext, getString(R.string.barcode_error));
								}
							}
						}, "arizali");
					}
				}
			});
		} else {
			// Without a node id nothing is set up, so the page closes at once.
			Log.wtf(TAG, "No nodeID is specified.");
			finish();
		}
	}
	
	// Whether the barcode has been saved as a non-empty String
	private boolean isBarcodeEntered() {
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
	}
	// Whether the second barcode has been saved as a non-empty String
	private boolean isSecondBarcodeEntered() {
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode2());
	}
	
	// If user scanned the barcode sets the TextView accordingly
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // See which child activity is calling us back.
       if (requestCode == Const.REQUEST_BARCODE) {
           if (resultCode == RESULT_OK) {
               // Only a successful scan fills the field, and a cancelled scan leaves typed text as
               // it is. The key "barcode" must match the extra SimpleScannerActivity puts in its
               // result.
               textBarcode.setText(data.getStringExtra("barcode"));
           }
       }
       if (requestCode == Const.REQUEST_BARCODE_ARIZALI_MODEM) {
           if (resultCode == RESULT_OK) {
               // Scanning only fills the field. The barcode is saved only after its OK button
               // validates it.
               textBarcodeArizali.setText(data.getStringExtra("barcode"));
           }
       }
    }
	//////////////////////////////////////////////////////////////////////////////////
	// MENU STUFF ////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt from the current nodeID each time the menu is about to be shown.
		NodeManager.inflateMenu(menu, nodeID);
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Gets the Node at given id
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		// Menu item ids are first looked up as node ids. A node without an intent falls through to
		// the fixed ids below.
		if(nodeToGo!=null) {
			Intent intent = nodeToGo.getIntent();
			if(intent!=null) {
				startActivity(intent);
				finish();
				return true;
			}
		}
		
		// These fixed ids are reached only when no node with an intent matched. Profile replaces
		// this page, while the documentation list opens on top of it.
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
		}
		// Returns true for every item, even an id that nothing above matched.
		return true;
	}
}
