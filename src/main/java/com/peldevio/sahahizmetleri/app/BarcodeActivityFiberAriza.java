/*
 * Screen for one workflow step where a technician fills four barcode slots: the installed modem,
 * the ONT, the Arizali modem and the Arizali ONT. Each slot has its own scan button and OK button.
 * The scan button opens SimpleScannerActivity, and onActivityResult puts the returned "barcode"
 * extra into that slot's text field. The OK button sends the field's text to
 * WebServiceManager.validateModem with a per-slot tag, and on success stores it in the matching
 * CheckInManager slot. The Next button moves to NodeManager's next node only after the first slot
 * is stored, and the options menu jumps to other nodes or fixed actions.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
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

public class BarcodeActivityFiberAriza extends FragmentActivity
{
	/**
	 * Holds the activity itself so the anonymous listeners and response handlers can pass it to
	 * dialogs and toasts, where `this` would mean the inner class.
	 */
	final private Context mContext = this;
	private static final String TAG = "BarcodeActFiberAriza";
	/**
	 * The workflow node this screen shows, looked up through NodeManager from the "node_id" extra;
	 * nodeID is kept as well because the options menu is built from it.
	 */
	Node mNode;
	int nodeID;
	/**
	 * Fields are grouped by slot in the same order everywhere: first modem, ONT, Arizali, Arizali
	 * ONT.
	 */
	TextView textBarcode, textBarcodeONT, textBarcodeArizali, textBarcodeArizaliONT;
	Button buttonBarcode, buttonBarcodeONT, buttonBarcodeArizali, buttonBarcodeArizaliONT;
	Button buttonOK, buttonOKONT, buttonOKArizali, buttonOKArizaliONT, buttonNext;
	/**
	 * One dialog helper shared by every validation and navigation message on this screen.
	 */
	ViewDialog alert;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode_fiber_ariza);

		Log.e(TAG, "GELDI");

		// Without a "node_id" extra, none of the views or listeners are set up and the activity
		// finishes in the else branch.
		if (getIntent().hasExtra("node_id"))
		{
			nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
			mNode = NodeManager.findNodeById(nodeID);

			getActionBar().setTitle(mNode.getMenuString());

			textBarcode = (TextView) findViewById(R.id.textBarcode);
			buttonBarcode = (Button) findViewById(R.id.buttonBarcode);
			buttonOK = (Button) findViewById(R.id.buttonOK);

			alert = new ViewDialog();

			textBarcodeONT = (TextView) findViewById(R.id.textBarcodeONT);
			buttonBarcodeONT = (Button) findViewById(R.id.buttonBarcodeONT);
			buttonOKONT = (Button) findViewById(R.id.buttonOKONT);

			textBarcodeArizali = (TextView) findViewById(R.id.textBarcodeArizali);
			buttonBarcodeArizali = (Button) findViewById(R.id.buttonBarcodeArizali);
			buttonOKArizali = (Button) findViewById(R.id.buttonOKArizali);

			textBarcodeArizaliONT = (TextView) findViewById(R.id.textBarcodeArizaliONT);
			buttonBarcodeArizaliONT = (Button) findViewById(R.id.buttonBarcodeArizaliONT);
			buttonOKArizaliONT = (Button) findViewById(R.id.buttonOKArizaliONT);

			buttonNext = (Button) findViewById(R.id.buttonNext);

			// Each scan button starts the same scanner but with its own request code, which is the
			// only thing that tells onActivityResult which field receives the result.
			buttonBarcode.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(BarcodeActivityFiberAriza.this,
							SimpleScannerActivity.class);
					startActivityForResult(intent, Const.REQUEST_BARCODE);
				}
			});

			buttonBarcodeONT.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(BarcodeActivityFiberAriza.this,
							SimpleScannerActivity.class);
					startActivityForResult(intent, Const.REQUEST_BARCODE_ONT);
				}
			});

			buttonBarcodeArizali.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(BarcodeActivityFiberAriza.this,
						SimpleScannerActivity.class);
					startActivityForResult(intent, Const.REQUEST_BARCODE_ARIZALI_MODEM);
				}
			});

			buttonBarcodeArizaliONT.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(BarcodeActivityFiberAriza.this,
						SimpleScannerActivity.class);
					startActivityForResult(intent, Const.REQUEST_BARCODE_ARIZALI_ONT);
				}
			});

			// Sonraki butonuna tıklandı
			buttonNext.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Next checks only the first slot stored in CheckInManager. ONT and Arizali
					// slots are not required, and text that was typed but never validated does not
					// count.
					if (isBarcodeEntered() == false)
					{
						alert.showDialog(mContext,getString(R.string.barcode_not_sent));
					}
					else
					{
						// Marks the current node visited first, then opens the next node's intent
						// and finishes, so Back does not return to this screen.
						NodeManager.visitNode(mNode);
						startActivity(NodeManager.getNextNode(mNode).getIntent());
						finish();
					}
				}
			});

			buttonOK.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Hides the keyboard before any dialog appears, since the barcode may have
					// been typed by hand.
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// A barcode already stored is refused again only when the node is not
					// modifiable. On a modifiable node the user can validate again and overwrite
					// the stored value. The empty-field check comes second, so on a locked node
					// the "already entered" message takes priority.
					if (!mNode.isModifiable() && isBarcodeEntered())
					{
						alert.showDialog(mContext,getString(R.string.you_already_entered_barcode));
					}
					else if (TextUtils.isEmpty(textBarcode.getText()))
					{
						alert.showDialog(mContext,getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else
					{
						// Captured as a final copy so the success callback saves exactly the
						// string that was sent, even if the field is edited before the response
						// arrives.
						final String sentBarcode = textBarcode.getText().toString();
						// The trailing tag differs per slot: "kurulan_1" here, then "ont",
						// "arizali" and "arizali_ont" for the other three OK buttons.
						WebServiceManager.validateModem(sentBarcode,
								new JsonHttpResponseHandler()
								{
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response)
									{
										// Storing into CheckInManager's first slot is what makes
										// isBarcodeEntered true and unlocks Next. The text turns
										// green to show the value passed.
										CheckInManager.saveEnteredBarcode(sentBarcode);
										textBarcode.setTextColor(Color.GREEN);
										Toast.makeText(mContext,R.string.valid_modem, Toast.LENGTH_LONG).show();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, JSONObject errorResponse)
									{
										Log.e(TAG, "Failed with status code: " + statusCode);
										
										// Sebebini net olarak öğrenemiyoruz!
										
										if( statusCode == 0 )
										{
											alert.showDialog(mContext,getString(R.string.please_check_connection));
										}
										else
										{
											textBarcode.setTextColor(Color.RED);
											
											alert.showDialog(mContext,getString(R.string.barcode_error));
										}
									}
								}, "kurulan_1");
					}
				}
			});

			buttonOKONT.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// ONT slot: checks isSecondBarcodeEntered and on success stores via
					// saveEnteredBarcode2, and has its own "already entered" message.
					if (!mNode.isModifiable() && isSecondBarcodeEntered())
					{
						alert.showDialog(mContext,getString(R.string.you_already_entered_barcode_ONT));
					}
					else if (TextUtils.isEmpty(textBarcodeONT.getText()))
					{
						alert.showDialog(mContext,getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else
					{
						final String sentBarcode = textBarcodeONT.getText().toString();
						WebServiceManager.validateModem(sentBarcode,
								new JsonHttpResponseHandler()
								{
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response)
									{
										// Writes CheckInManager's second slot, which
										// isSecondBarcodeEntered reads; Next never checks it.
										CheckInManager.saveEnteredBarcode2(sentBarcode);
										textBarcodeONT.setTextColor(Color.GREEN);
										Toast.makeText(mContext,R.string.valid_modem, Toast.LENGTH_LONG).show();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, JSONObject errorResponse)
									{
										Log.e(TAG, "Failed with status code: " + statusCode);

										// Sebebini net olarak öğrenemiyoruz!

										if( statusCode == 0 )
										{
											alert.showDialog(mContext,getString(R.string.please_check_connection));
										}
										else
										{
											textBarcodeONT.setTextColor(Color.RED);

											alert.showDialog(mContext,getString(R.string.barcode_error));
										}
									}
								}, "ont");
					}
				}
			});

			buttonOKArizali.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Arizali slot: pairs isFourthBarcodeEntered with saveEnteredBarcode4, and
					// reuses the first slot's "already entered" message.
					if (!mNode.isModifiable() && isFourthBarcodeEntered())
					{
						alert.showDialog(mContext,getString(R.string.you_already_entered_barcode));
					}
					else if (TextUtils.isEmpty(textBarcodeArizali.getText()))
					{
						alert.showDialog(mContext,getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else
					{
						final String sentBarcode = textBarcodeArizali.getText().toString();
						WebServiceManager.validateModem(sentBarcode,
								new JsonHttpResponseHandler()
								{
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response)
									{
										// Writes CheckInManager's fourth slot, which
										// isFourthBarcodeEntered reads.
										CheckInManager.saveEnteredBarcode4(sentBarcode);
										textBarcodeArizali.setTextColor(Color.GREEN);
										Toast.makeText(mContext,R.string.valid_modem, Toast.LENGTH_LONG).show();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, JSONObject errorResponse)
									{
										Log.e(TAG, "Failed with status code: " + statusCode);

										// Sebebini net olarak öğrenemiyoruz!

										if( statusCode == 0 )
										{
											alert.showDialog(mContext,getString(R.string.please_check_connection));
										}
										else
										{
											textBarcodeArizali.setTextColor(Color.RED);

											alert.showDialog(mContext,getString(R.string.barcode_error));
										}
									}
								}, "arizali");
					}
				}
			});

			buttonOKArizaliONT.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(
							Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Arizali ONT slot: pairs isFifthBarcodeEntered with saveEnteredBarcode5, and
					// follows the same guard and response handling as the other slots.
					if (!mNode.isModifiable() && isFifthBarcodeEntered())
					{
						alert.showDialog(mContext,getString(R.string.you_already_entered_barcode));
					}
					else if (TextUtils.isEmpty(textBarcodeArizaliONT.getText()))
					{
						alert.showDialog(mContext,getString(R.string.please_scan_barcode_or_enter_it_manually));
					}
					else
					{
						final String sentBarcode = textBarcodeArizaliONT.getText().toString();
						WebServiceManager.validateModem(sentBarcode,
								new JsonHttpResponseHandler()
								{
									@Override
									public void onSuccess(int statusCode, Header[] headers,
											JSONObject response)
									{
										// Writes CheckInManager's fifth slot, which
										// isFifthBarcodeEntered reads.
										CheckInManager.saveEnteredBarcode5(sentBarcode);
										textBarcodeArizaliONT.setTextColor(Color.GREEN);
										Toast.makeText(mContext,R.string.valid_modem, Toast.LENGTH_LONG).show();
									}

									@Override
									public void onFailure(int statusCode, Header[] headers,
											Throwable throwable, JSONObject errorResponse)
									{
										Log.e(TAG, "Failed with status code: " + statusCode);

										// Sebebini net olarak öğrenemiyoruz!

										if( statusCode == 0 )
										{
											alert.showDialog(mContext,getString(R.string.please_check_connection));
										}
										else
										{
											textBarcodeArizaliONT.setTextColor(Color.RED);

											alert.showDialog(mContext,getString(R.string.barcode_error));
										}
									}
								}, "arizali_ont");
					}
				}
			});
		}
		else
		{
			Log.wtf(TAG, "No nodeID is specified.");
			finish();
		}
	}

	/**
	 * True when CheckInManager holds a non-empty first barcode. TextUtils.isEmpty treats both null
	 * and "" as empty, so neither counts as entered. These checks read stored values, not the text
	 * fields.
	 */
	private boolean isBarcodeEntered()
	{
		return TextUtils.isEmpty(CheckInManager.getEnteredBarcode()) == false;
	}

	private boolean isSecondBarcodeEntered()
	{
		return TextUtils.isEmpty(CheckInManager.getEnteredBarcode2()) == false;
	}

	private boolean isFourthBarcodeEntered()
	{
		return TextUtils.isEmpty(CheckInManager.getEnteredBarcode4()) == false;
	}

	private boolean isFifthBarcodeEntered()
	{
		return TextUtils.isEmpty(CheckInManager.getEnteredBarcode5()) == false;
	}

	/**
	 * Routes the scanner's "barcode" extra to the field for the matching request code. A non-OK
	 * result, such as a cancelled scan, leaves the field unchanged. The scanned text is only
	 * displayed here; it is not validated or stored until that slot's OK button is pressed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == Const.REQUEST_BARCODE)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				textBarcode.setText(data.getStringExtra("barcode"));
			}
		}
		else if (requestCode == Const.REQUEST_BARCODE_ONT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				textBarcodeONT.setText(data.getStringExtra("barcode"));
			}
		}
		else if (requestCode == Const.REQUEST_BARCODE_ARIZALI_MODEM)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				textBarcodeArizali.setText(data.getStringExtra("barcode"));
			}
		}
		else if (requestCode == Const.REQUEST_BARCODE_ARIZALI_ONT)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				textBarcodeArizaliONT.setText(data.getStringExtra("barcode"));
			}
		}
	}

	/**
	 * The menu is rebuilt from nodeID each time it is prepared, so its entries follow the current
	 * node.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		NodeManager.inflateMenu(menu, nodeID);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Menu item IDs are first tried as node IDs. A matching node with an intent is opened and
		// this screen finishes. Otherwise the ID falls through to the fixed actions below.
		Node nodeToGo = NodeManager.findNodeById(item.getItemId());
		if (nodeToGo != null)
		{
			Intent intent = nodeToGo.getIntent();

			if (intent != null)
			{
				startActivity(intent);

				finish();

				return true;
			}
		}

		switch (item.getItemId())
		{
			// Returning to the main menu finishes this screen, but opening documentation does not,
			// so Back comes back here from the documentation list.
			case NodeManager.MAIN_MENU:
				startActivity(new Intent(BarcodeActivityFiberAriza.this, ProfileActivity.class));
				finish();
				break;
			case NodeManager.UPDATE_LOCATION:
				// Location update and check-in cancel are delegated to NodeManager with this
				// activity, and the screen stays open.
				NodeManager.actionUpdateLocation(this);
				break;
			case NodeManager.CANCEL_CHECK_IN:
				NodeManager.actionCancelCheckin(this);
				break;
			case NodeManager.DOCUMENTATION:
				startActivity(
						new Intent(BarcodeActivityFiberAriza.this, DocumentationListActivity.class));
				break;
			default:
				break;
		}

		// True is returned even for IDs matched by no case, so every selection is reported as
		// handled.
		return true;
	}
}
