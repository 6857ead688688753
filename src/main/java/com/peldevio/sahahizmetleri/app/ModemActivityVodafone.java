/*
 * A yes/no step in a node-driven flow that serves node id 20008 only. It reads the "node_id"
 * extra, looks the node up in NodeManager and titles the action bar with it; any other id starts
 * the first node instead and finishes this screen. Yes restarts from the first node, while No
 * records this node as visited and opens the node NodeManager places after it.
 */
package com.peldevio.sahahizmetleri.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;

public class ModemActivityVodafone extends FragmentActivity {

	Button buttonYes, buttonNo;
	int nodeID;
	Node mNode;
	private static final String TAG = "ModemActVodafone";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modem_vodafone);

		if (getIntent().hasExtra("node_id")) {
			// Const.INT_NULL is only the fallback for a missing extra, which the hasExtra check
			// above already rules out.
			nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
			mNode = NodeManager.findNodeById(nodeID);
			getActionBar().setTitle(mNode.getMenuString());
			Log.e("Node id: ", nodeID + "");
			if (nodeID != 20008) {
				startActivity(NodeManager.getFirstNode().getIntent());
				finish();
			}

		// No nodeID was specified
		} else {
			Log.wtf(TAG, "No nodeID is specified.");
			finish();
			// Returning here skips the button setup, since the screen is already finishing.
			return;
		}

		buttonYes = (Button) findViewById(R.id.buttonYES);
		buttonNo = (Button) findViewById(R.id.buttonNO);

		buttonYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled at once so a second tap cannot start the first node twice before finish
				// takes effect.
				buttonYes.setEnabled(false);
				startActivity(NodeManager.getFirstNode().getIntent());
				finish();
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The node is recorded as visited before NodeManager is asked for the node that
				// follows it.
				NodeManager.visitNode(mNode);
				startActivity(NodeManager.getNextNode(mNode).getIntent());
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
