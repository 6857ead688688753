/*
 * Runs one photo step of a node-based check-in flow, set up from the launching intent's photo tag,
 * photo label and node id. Document nodes the meeting does not require are marked visited and
 * skipped at once. Otherwise the photo area opens PhotoGalleryActivity. The URIs it returns are
 * saved per tag through CheckInManager in onActivityResult, then read back in onResume to show a
 * count and a preview. Next marks the node visited through NodeManager and starts the next node's
 * intent, and the "before" tag also requires a seven-item checklist.
 */
package com.peldevio.sahahizmetleri.app;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.util.ViewDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TakePhotoActivity extends FragmentActivity{

	private static final String TAG = "TakePhotoActivity";
    /**
     * Keeps a reference to the activity so the anonymous click listeners can show dialogs against
     * it.
     */
    private final Context mContext = this;
	Meeting currentMeeting;

	ImageView imagePhoto;
	
	Node mNode;
	int nodeID;
	String photoTag;
	String photoLabel;
	/**
	 * When true, the gallery intent carries an "adjust" extra taken from
	 * SettingsActivity.isMonochrome().
	 */
	boolean adjust = false;

	TextView textPhotoNumber;
	TextView textPhotoTitle;
	Button buttonNext;
	RelativeLayout layoutPhoto;

	/**
	 * Assigned only for the "before" layout; Next reads them only after checking that photoTag is
	 * "before", so other tags never touch them.
	 */
	CheckBox checkBox1, checkBox2, checkBox3, checkBox4, checkBox5, checkBox6, checkBox7;
	ViewDialog alert;
	ArrayList<String> taskList;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Photo URIs are stored per tag and navigation needs the node, so without a tag or a
		// node_id the activity logs and finishes.
		if( getIntent().hasExtra("photo_tag") ){
			photoTag = getIntent().getStringExtra("photo_tag");

            if(getIntent().hasExtra("photo_label")){
                photoLabel = getIntent().getStringExtra("photo_label");
            } else {
                // A missing label only logs; photoLabel stays null, so no document line can equal
                // it and a document node is then skipped when getTruefalse() is 1.
                Log.wtf(TAG, "No photoLabel is specified.");
            }

            currentMeeting = Meeting.fromJSONString(CheckInManager.getCheckedMeetingJson());

            if (currentMeeting == null) {
                // finish() does not return from onCreate; the else branch is what keeps the rest
                // from running.
                finish();
            }
            else {

                alert = new ViewDialog();

                if (photoTag.equals("before")) {
                    setContentView(R.layout.activity_take_photo_before_instal);
					checkBox1 = (CheckBox) findViewById(R.id.checkbox1);
					checkBox2 = (CheckBox) findViewById(R.id.checkbox2);
					checkBox3 = (CheckBox) findViewById(R.id.checkbox3);
					checkBox4 = (CheckBox) findViewById(R.id.checkbox4);
					checkBox5 = (CheckBox) findViewById(R.id.checkbox5);
					checkBox6 = (CheckBox) findViewById(R.id.checkbox6);
					checkBox7 = (CheckBox) findViewById(R.id.checkbox7);
                }
                else
                    setContentView(R.layout.activity_take_photo);


                textPhotoTitle = (TextView) findViewById(R.id.textPhotoTitle);
                textPhotoNumber = (TextView) findViewById(R.id.textPhotoNumber);
                buttonNext = (Button) findViewById(R.id.buttonNext);
                layoutPhoto = (RelativeLayout) findViewById(R.id.layoutPhoto);

                imagePhoto = (ImageView) findViewById(R.id.imagePhoto);

                if (getIntent().hasExtra("node_id")) {
                    nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
                    mNode = NodeManager.findNodeById(nodeID);


                    Log.e("true false", currentMeeting.getTruefalse() + "  true false photo");

                    // Document photo nodes are skipped unless the meeting requires that document
                    if (currentMeeting.getTruefalse() == 0) {


                        // finish() does not end onCreate, so the title and listeners below are
                        // still set up on the closing activity.
                        if (nodeID >= 10007 && nodeID <= 10015) {
                            NodeManager.visitNode(mNode);
                            startActivity(NodeManager.getNextNode(mNode).getIntent());
                            finish();

                        }
                    } else if (currentMeeting.getTruefalse() == 1) {


                        // Required documents arrive as one newline-separated string, and a
                        // document node stays only if its label equals one line exactly: with
                        // "A\nB" and label "B", control becomes 1, but a line "B " would not
                        // match.
                        String[] documentList = currentMeeting.getGerekliEvraklar().split("\n");
                        int control = 0;

                        if (nodeID >= 10007 && nodeID <= 10015) {

                            // The loop has no break; control only records whether any line
                            // matched.
                            for (int i = 0; i < documentList.length; i++) {

                                if (documentList[i].equals(photoLabel)) {
                                    Log.e("aarray içi ", documentList[i] + " aramaaaaa");
                                    Log.e("phototag içi ", photoLabel + " aramaaaaaaa2");
                                    Log.e("eşit", documentList[i] + " ve " + photoTag + " aramaaaa3");
                                    control = 1;

                                }

                            }

                            if (control == 0) {
                                NodeManager.visitNode(mNode);
                                startActivity(NodeManager.getNextNode(mNode).getIntent());
                                finish();
                            }


                        }


                    }


                    if (getIntent().hasExtra("activity_title")) {

                        // The extra is a string resource id, and the resolved text goes to both
                        // the action bar and textPhotoTitle.
                        getActionBar().setTitle(getString(getIntent().getIntExtra("activity_title", -1)));
                        textPhotoTitle.setText(getString(getIntent().getIntExtra("activity_title", -1)));
                    }
                    else
                        setTitle(R.string.take_photo);

                    if (getIntent().hasExtra("adjust")) {
                        adjust = getIntent().getBooleanExtra("adjust", false);
                    }

                    layoutPhoto.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent(TakePhotoActivity.this,
                                    PhotoGalleryActivity.class);
                            // The gallery starts with the URIs already saved for this tag, and
                            // opens read-only when the node is already DONE.
                            final Set<String> photoUriSet = CheckInManager.getCustomPhotoUris(photoTag);
                            if (photoUriSet != null && photoUriSet.size() > 0) {
                                intent.putExtra("photo_uris", photoUriSet.toArray(new String[photoUriSet.size()]));
                            }
                            if (mNode.getVisitStatus() == Node.DONE) {
                                intent.putExtra("view_only", true);
                            }
                            if (adjust) {
                                intent.putExtra("adjust", SettingsActivity.isMonochrome());
                            }
                            TakePhotoActivity.this.startActivityForResult(intent, Const.REQUEST_PHOTO_GALLERY);
                        }
                    });

                    buttonNext.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View view) {
                            // A required node needs a preview drawable, which onResume sets only
                            // when at least one URI is stored for the tag.
                            if (mNode.isRequired() && imagePhoto.getDrawable() == null) {
                                alert.showDialog(mContext, getString(R.string.photo_not_taken));
                            }
                            else {
								if(photoTag.equals("before")){
									// All seven checklist items must be checked before the node
									// counts as visited.
									if (checkBox1.isChecked() && checkBox2.isChecked() && checkBox3.isChecked()
											&& checkBox4.isChecked() && checkBox5.isChecked() && checkBox6.isChecked()
											&& checkBox7.isChecked() )
									{
										NodeManager.visitNode(mNode);
										startActivity(NodeManager.getNextNode(mNode).getIntent());
										finish();
									}
									else
										alert.showDialog(mContext, getString(R.string.tasks_not_checked));
								}
								else {
									NodeManager.visitNode(mNode);
									startActivity(NodeManager.getNextNode(mNode).getIntent());
									finish();
								}
							}
                        }
                    });

                } else {
                    Log.wtf(TAG, "No nodeID is specified.");
                    finish();
                }

            }
		} else {
			Log.wtf(TAG, "No photoTag is specified.");
			finish();
		}
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        // Only gallery results are handled; any other request code is ignored.
        switch (requestCode) {
            case Const.REQUEST_PHOTO_GALLERY:
                if (resultCode == RESULT_OK) {
                	Log.e(TAG, "result OK from gallery");
                	// The returned array becomes a HashSet, so duplicate URIs are stored once; a
                	// failed save is only printed, and onResume then shows whatever
                	// getCustomPhotoUris returns.
                	String[] photoUris = data.getStringArrayExtra("photo_uris");
                    if( photoUris != null ){
                    	Set<String> photoUriSet = new HashSet<String>(Arrays.asList(photoUris));
                    	try {
                        	CheckInManager.saveCustomPhotoUris(photoUriSet, photoTag);
                        } catch (IOException e) {
                        	e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }
	
	
	@Override
	protected void onResume(){
		super.onResume();
		// Android calls onActivityResult before onResume, so when returning from the gallery the
		// count and preview already reflect the set just saved.
		Set<String> photoUriSet = CheckInManager.getCustomPhotoUris(photoTag);
		if( photoUriSet  != null ){
			int number = photoUriSet.size();
			textPhotoNumber.setText(""+number);
			if( number > 0 ){
				// The preview is whichever URI the set's iterator yields first, not necessarily
				// the first photo taken.
				imagePhoto.setImageURI(Uri.parse(photoUriSet.iterator().next()));
			} else {
				// All photos were deleted: the old preview goes, so Next sees no photo.
				imagePhoto.setImageDrawable(null);
			}
			
		}else{
			Log.d(TAG,"onResume, photoUriSet returned null from getBeforePhotos");
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from the current nodeID each time it is prepared.
		NodeManager.inflateMenu(menu, nodeID);
		return super.onPrepareOptionsMenu(menu);
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu item ids double as node ids: an id matching a node with an intent opens that node
		// and finishes; otherwise the switch handles the fixed NodeManager actions.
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
			case NodeManager.CANCEL_CHECK_IN:
				NodeManager.actionCancelCheckin(this);
				break;
			case NodeManager.UPDATE_LOCATION:
				NodeManager.actionUpdateLocation(this);
				break;
				case NodeManager.DOCUMENTATION:
					startActivity(new Intent(this, DocumentationListActivity.class));
					break;
		}
		// Returns true even for ids no branch matched, so none reach the superclass.
		return true;
	}

}
