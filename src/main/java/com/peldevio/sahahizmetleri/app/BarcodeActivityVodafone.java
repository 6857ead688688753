/*
 * Drives one step of a check-in flow from a three-tab screen. The first tab validates a modem
 * barcode with the web service and then moves on to the next node; the other two tabs finish the
 * check-out with an amendment reason or a cancellation text. The node comes from the "node_id"
 * extra through NodeManager, and without that extra the screen closes at once. The selected tab
 * sets customerReturn, which both check-out calls send. A barcode counts as entered only after
 * validation succeeds and CheckInManager stores it, and only then does the Next button proceed.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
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

/**
 * Every listener and dialog is set up inside onCreate, and only when the node id extra is present.
 */
public class BarcodeActivityVodafone extends FragmentActivity {
	int nodeID;
	private static final String TAG = "BarcodeActVodafone";
	boolean noValidation;
	final Context mContext = this;

	TabHost tabs;
	TextView textBarcode;
	TextView textCancellation;
	Button buttonBarcode;
	Button buttonNext;
	Button buttonOK;
	Button buttonCompleteCancellation;
	Button buttonCompleteAmendment;
	ViewDialog alert;
	Node mNode;
	ProgressDialog progressDialog;
	ScrollView mainScrollView;
	RadioGroup radioGroupAmentment;

	/**
	 * Tab tags, which the tab change listener compares with the current tag to choose what the
	 * screen does.
	 */
	String barcode = "barcode";
	String amendment = "amendment";
	String cancellation = "cancellation";
	/**
	 * Starts empty to match the barcode tab shown first, and becomes a fixed text on the other two
	 * tabs; it is the last argument of both check-out calls.
	 */
	String customerReturn = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_barcode_vodafone);
        Log.e(TAG, "GELDI");
        if (getIntent().hasExtra("node_id")) {
			// hasExtra was checked first, so the INT_NULL default is used only if the extra is not
			// an int.
			nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
			mNode = NodeManager.findNodeById(nodeID);
			getActionBar().setTitle(mNode.getMenuString());
			alert = new ViewDialog();
			noValidation = getIntent().getBooleanExtra("no_validation", false);
			mainScrollView = (ScrollView) findViewById(R.id.mainScroll);

			tabs = (TabHost) findViewById(R.id.tabhost);
			tabs.setup();

			TabHost.TabSpec spec = tabs.newTabSpec(barcode);
			spec.setContent(R.id.read_barcode);
			spec.setIndicator("Barkod Okut");
			tabs.addTab(spec);

			spec = tabs.newTabSpec(amendment);
			spec.setContent(R.id.amendment_request);
			spec.setIndicator("Degisiklik Talebi");
			tabs.addTab(spec);

			spec = tabs.newTabSpec(cancellation);
			spec.setContent(R.id.request_for_cancellation);
			spec.setIndicator("iptal Talebi");
			tabs.addTab(spec);

			// The change listener recolours tabs only when the tab changes, so the first tab is
			// marked orange here by hand.
			tabs.getTabWidget().getChildAt(0).setBackgroundResource(R.drawable.orange_button);

			for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
				TextView tv = (TextView) tabs.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(Color.parseColor("#ffffff"));
            }
			textBarcode = (TextView) findViewById(R.id.textBarcode);
			textCancellation = (TextView) findViewById(R.id.edit_text_request_for_cancellation);
            buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
			buttonNext = (Button) findViewById(R.id.buttonNext);
			buttonOK = (Button) findViewById(R.id.buttonOK);
			buttonCompleteCancellation = (Button) findViewById(R.id.buttonCompleteCancellation);
			buttonCompleteAmendment = (Button) findViewById(R.id.buttonCompleteAmendment);
			radioGroupAmentment = (RadioGroup) findViewById(R.id.radioGroupAmendmentRequest);

			buttonCompleteAmendment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// get selected radio button from radioGroup
					int selectedId = radioGroupAmentment.getCheckedRadioButtonId();

					// find the radiobutton by returned id
					RadioButton radioButtonAmendment = (RadioButton) radioGroupAmentment.findViewById(selectedId);
					// -1 means no radio button is checked; in that case the button looked up above
					// is never read.
					if (radioGroupAmentment.getCheckedRadioButtonId() == -1) {
						alert.showDialog(mContext, getString(R.string.select_amendment_reason));
					}
					else {
						try {
							// The dialog is shown before the request and hidden in onFinish, which
							// runs after success and after failure.
							progressDialog.show();
							// Unlike the cancellation call, this one leaves the second argument
							// empty and sends the label of the checked radio button as the fifth
							// argument.
							WebServiceManager.checkOutVodafone(new JsonHttpResponseHandler() {
																   @Override
																   public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
																	   Log.d(TAG, "It worked like a boss!");
																	   Toast.makeText(
																			   BarcodeActivityVodafone.this,
																			   R.string.successfully_checked_out,
																			   Toast.LENGTH_LONG).show();
																	   // The check-in is ended locally before the screen
																	   // closes, after the server has accepted the
																	   // check-out.
																	   CheckInManager.checkOut();
																	   finish();
																   }

																   @Override
																   public void onFailure(int statusCode, Header[] headers, Throwable throwable,
																						 JSONObject errorResponse) {
																	   Log.d(TAG, "Yep,  failure :(\nStatus code:" + statusCode);
																	   String errorMessage = "";
																	   try {
																		   if (errorResponse != null) {
																			   // A missing "global" key throws JSONException, which
																			   // leaves the message empty, so the connection dialog
																			   // is shown instead.
																			   errorMessage = errorResponse.getString("global");
																		   }
																	   } catch (JSONException e) {
																		   Log.wtf(TAG, "Cannot create error from JSON");
																		   e.printStackTrace();
																	   }
																	   // A back press has already closed this screen, so there
																	   // is no window left to show a dialog on.
																	   if (isFinishing()) {
																		   return;
																	   }
																	   if (!TextUtils.isEmpty(errorMessage)) {
																		   alert.showDialog(mContext, errorMessage);
																	   }
																	   else {
																		   alert.showDialog(mContext, getString(R.string.please_check_connection));
																	   }
																   }

																	@Override
																   public void onFinish() {
																	   progressDialog.hide();
																   }
															   }, 0, "", "", "", radioButtonAmendment.getText().toString(),
									customerReturn);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			buttonCompleteCancellation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The text must reach five characters only when the node is required, so
					// "abcd" is refused on a required node, while a node that is not required
					// accepts even empty text.
					if (mNode.isRequired() && textCancellation.getText().length() < 5) {
						alert.showDialog(mContext, getString(R.string.enter_cancelation_text));
					}
					else {
						try {
							progressDialog.show();
							WebServiceManager.checkOutVodafone(new JsonHttpResponseHandler() {
								@Override
								public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
									Log.d(TAG, "It worked like a boss!");
									Toast.makeText(
											BarcodeActivityVodafone.this,
											R.string.successfully_checked_out,
											Toast.LENGTH_LONG).show();
									CheckInManager.checkOut();
									finish();
								}

								@Override
								public void onFailure(int statusCode, Header[] headers, Throwable throwable,
													  JSONObject errorResponse) {
									Log.e(TAG, "Failed with status code: " + statusCode);
									String errorMessage = "";
									try {
										if (errorResponse != null) {
											// Only the first entry of the "errors" array is shown;
											// an absent or empty array throws and leaves the
											// message empty.
											errorMessage = errorResponse.getJSONArray("errors").getString(0);
										}
									} catch (JSONException e) {
										Log.wtf(TAG, "Cannot create meeting from JSON");
										e.printStackTrace();
									}
									// A back press has already closed this screen, so there is no
									// window left to show a dialog on.
									if (isFinishing()) {
										return;
									}
									// A status of 0 is treated as no connection. Any other failure
									// shows the server's first error, or an invalid modem without one.
									if (statusCode == 0) {
										alert.showDialog(mContext, getString(R.string.please_check_connection));
									}
									else if (!TextUtils.isEmpty(errorMessage)) {
										alert.showDialog(mContext, errorMessage);
									}
									else {
										alert.showDialog(mContext, getString(R.string.invalid_modem));
									}
								}

								@Override
								public void onFinish() {
									progressDialog.hide();
								}
							}, 0, textCancellation.getText().toString(), "", "", "", customerReturn);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});

			buttonBarcode.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The scanned value comes back in onActivityResult under REQUEST_BARCODE.
					Intent intent = new Intent(BarcodeActivityVodafone.this, SimpleScannerActivity.class);
					startActivityForResult(intent, Const.REQUEST_BARCODE);
				}
			});

			buttonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// This checks the barcode that CheckInManager stored after validation, not the
					// text in the field.
					if (isBarcodeEntered() == false) {
						alert.showDialog(mContext, getString(R.string.barcode_not_sent));
					} else {
						// The current node is marked visited before NodeManager is asked for the
						// node that follows it.
						NodeManager.visitNode(mNode);
						startActivity(NodeManager.getNextNode(mNode).getIntent());
						finish();
					}
				}
			});

			buttonOK.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					InputMethodManager imm =
							(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					// Closes the soft keyboard left open by manual entry before any dialog or
					// toast appears.
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

					// On a node that is not modifiable, a stored barcode blocks a second entry. A
					// modifiable node lets the user validate again and replace the stored value.
					if ((mNode.isModifiable() == false) && isBarcodeEntered()) {
						alert.showDialog(mContext, getString(R.string.you_already_entered_barcode));
					}
					else if (TextUtils.isEmpty(textBarcode.getText())) {
						alert.showDialog(mContext, getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else {
						final String sentBarcode = textBarcode.getText().toString();
						// No progress dialog is shown for this call, and the fixed tag "kurulan_1"
						// is sent along with the barcode.
						WebServiceManager.validateModem(sentBarcode,new JsonHttpResponseHandler() {
															@Override
															public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
																// This saves the text that was sent, not what
																// the field holds when the response arrives.
																CheckInManager.saveEnteredBarcode(sentBarcode);
																// The colour marks the result in the field: green
																// once the barcode is accepted, red when the server
																// rejects it.
																textBarcode.setTextColor(Color.GREEN);
																Toast.makeText(mContext, R.string.valid_modem, Toast.LENGTH_LONG).show();
															}

															@Override
															public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
																Log.e(TAG, "Failed with status code: " + statusCode);
																// Status 0 gets the connection message and leaves
																// the text colour unchanged; any other status marks
																// the field red and shows the fixed stock message.
																if(statusCode==0) {
																	alert.showDialog(mContext, getString(R.string.please_check_connection));
																}
																else {
																	textBarcode.setTextColor(Color.RED);
																	alert.showDialog(mContext, "Girdiğiniz MODEM / ONT seri numarası stok kayıtlarında bulunmamaktadır. Öncelikle girdiğiniz seri numarasını kontrol ediniz. Eğer seri no doğru ise Altek çağrı merkezini arayınız.");
																}
														  }
														  }, "kurulan_1");
					}
				}
			});

			tabs.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String s) {
					// The Next button is visible only on the barcode tab, since the other tabs
					// finish the flow with their own buttons.
					if (tabs.getCurrentTabTag().equals(barcode)) {
                        buttonNext.setVisibility(View.VISIBLE);
						customerReturn = "";
                    } else if (tabs.getCurrentTabTag().equals(amendment)) {
                        buttonNext.setVisibility(View.INVISIBLE);
						customerReturn = "Değişiklik İsteniyor";
					} else if (tabs.getCurrentTabTag().equals(cancellation)) {
						buttonNext.setVisibility(View.INVISIBLE);
						customerReturn = "İptal İsteniyor";
					}

					// All tabs are reset to green first, so only the current tab ends up orange.
					for (int i = 0; i < tabs.getTabWidget().getChildCount(); i++) {
						tabs.getTabWidget().getChildAt(i).setBackgroundResource(R.drawable.green_button);
					}
					tabs.getTabWidget().getChildAt(tabs.getCurrentTab()).setBackgroundResource(R.drawable.orange_button);
				}
			});
            progressDialog = new ProgressDialog(this);
            progressDialog.setTitle(R.string.please_wait);
            // Touching outside does not cancel this progress dialog
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.checkout_being_completed));
            // Cancelling the dialog, for example with the back key, closes the whole screen.
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
        } else {
			// Without a node id there is nothing to show, so the screen closes right away.
			Log.wtf(TAG, "No nodeID is specified.");
			finish();
		}
	}

	/**
	 * Typed text that has not been validated does not count, because the value is read from
	 * CheckInManager.
	 */
	private boolean isBarcodeEntered() {
		return !TextUtils.isEmpty(CheckInManager.getEnteredBarcode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled scan leaves the field as it was.
		if (requestCode == Const.REQUEST_BARCODE && resultCode == RESULT_OK) {
            textBarcode.setText(data.getStringExtra("barcode"));
        }
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here stops it from outliving its window if the screen is destroyed
		// while a request is running.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is built from the current nodeID each time it is prepared.
		NodeManager.inflateMenu(menu, nodeID);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		
		// Item ids are first matched against node ids; a node with an intent opens its screen and
		// closes this one, and otherwise the fixed actions below are tried.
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
				break;
			default:
				break;
		}
		// True is returned for every item, including unknown ones.
		return true;
    }
}
