/*
 * Home screen after login. onCreate finds the buttons and connects each one to its screen.
 * onResume refreshes the displayed name and the current-step button on each return, since check-in
 * state and the stored name can change while the user is on another screen. The options menu
 * offers logout, which clears the session and starts a fresh LoginActivity task.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Prefs;

/**
 * Home screen: the user's name, the entries to the other screens and, while checked in, a way
 * back to the current step.
 */
public class ProfileActivity extends Activity {

    TextView textName;
    Button buttonTasks;
    Button buttonCompletedTasks;
    Button buttonMessages;
    Button buttonDocuments;
    Button buttonSettings;
    /**
     * Shown only while CheckInManager reports a check-in, as set in onResume.
     */
    Button buttonCurrentStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        textName = (TextView) findViewById(R.id.textName);
        buttonTasks = (Button) findViewById(R.id.buttonTasks);
        buttonCompletedTasks = (Button) findViewById(R.id.buttonCompletedTasks);
        buttonMessages = (Button) findViewById(R.id.buttonMessages);
        buttonDocuments = (Button) findViewById(R.id.buttonDocuments);
        buttonSettings = (Button) findViewById(R.id.buttonSettings);
        buttonCurrentStep = (Button) findViewById(R.id.buttonCurrentStep);

        buttonTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ShowMeetingsActivity.class));
            }
        });

        buttonCompletedTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ShowCompletedMeetingsActivity.class));
            }
        });

        buttonMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MessagesActivity.class));
            }
        });

        buttonDocuments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, DocumentationListActivity.class));
            }
        });

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, SettingsActivity.class));
            }
        });

        buttonCurrentStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node is loaded from NodeManager's saved state when it is not yet in memory.
                if (NodeManager.getCurrentNode() == null)
                    NodeManager.loadCurrentNode();
                // Opens the node's own Intent, which carries its "node_id" extra.
                startActivity(NodeManager.getCurrentNode().getIntent());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so a name changed on another screen shows up when the user comes
        // back.
        textName.setText(Prefs.getUserPrefs().getString(Const.PREF_FULLNAME, ""));
        // Recomputed on each resume, so after a check-in or check-out elsewhere the button appears
        // or hides without a restart.
        buttonCurrentStep.setVisibility(CheckInManager.isCheckedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The same menu as before check-in is used; only action_logout is handled below.
        getMenuInflater().inflate(R.menu.menu_before_check_in, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_logout) {
            // The session ends before the login screen starts.
            LoginManager.logOut();

            Intent intent = new Intent(this, LoginActivity.class);
            // CLEAR_TASK with NEW_TASK removes every screen under the login screen, so Back cannot
            // return to a signed-in screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
        // Returns true for every item, including ones not handled.
        return true;
    }
}
