/*
 * Shows one form node of the node sequence kept by NodeManager and lets the user fill it in, skip
 * it or jump to another node. onCreate reads "node_id" and "survey_type", looks up the Node and
 * wires the buttons, or finishes at once when no node id is given. Each onResume fetches the
 * survey fields for the current meeting and renders them into layoutMain through a
 * SurveyGenerator. Complete saves the result JSON through CheckInManager, shows a thanks dialog
 * for the survey type Const.API_SURVEY_SURVEY, and then calls done, which marks the node visited
 * and starts the next node. Nodes with status DONE are shown read-only.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldevio.sahahizmetleri.Node;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.NodeManager;
import com.peldevio.sahahizmetleri.singleton.Utils;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.peldevio.sahahizmetleri.survey.SurveyGenerator;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormActivity extends Activity
{
    private static final String TAG = "FormActivity";
    /**
     * From the "survey_type" extra, -1 when absent. It selects which survey getSurvey fetches and
     * whether the thanks dialog appears.
     */
    int surveyType;

    ProgressDialog progressDialog;

    SurveyGenerator surveyGenerator;
    LinearLayout layoutRoot;
    LinearLayout layoutMain;
    Button buttonComplete;
    Button buttonSkip;
    Node mNode;
    /**
     * Read only when "node_id" is present, so the Const.INT_NULL default is never used. It also
     * picks the menu built in onPrepareOptionsMenu.
     */
    int nodeID;

    /**
     * Kept as a field so code inside response handlers can reach the activity as a Context.
     */
    private final Context mContext = this;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);

        if (getIntent().hasExtra("node_id"))
        {
            // gelen node id 
            nodeID = getIntent().getIntExtra("node_id", Const.INT_NULL);
            // node dictionary den çekti bu node u
            mNode = NodeManager.findNodeById(nodeID);

            layoutRoot = (LinearLayout) findViewById(R.id.layoutRoot);

            surveyType = getIntent().getIntExtra("survey_type", -1);
            if (getIntent().hasExtra("activity_title"))
            {
                // The "activity_title" extra holds a string resource id, resolved here with
                // getString.
                getActionBar().setTitle(getString(getIntent().getIntExtra("activity_title", -1)));
            }

            layoutMain = (LinearLayout) findViewById(R.id.layoutMain);

            buttonComplete = (Button) findViewById(R.id.buttonComplete);
            buttonSkip = (Button) findViewById(R.id.buttonSkip);

            // Only nodes that are not required show Skip at this point; onResume may show it for
            // other statuses.
            if (!mNode.isRequired())
                buttonSkip.setVisibility(View.VISIBLE);

            buttonComplete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // surveyGenerator is created only when the survey response arrives in
                    // onResume; until then the survey counts as not completed.
                    if (surveyGenerator != null && surveyGenerator.isSurveyCompleted())
                    {
                        // gonder
                        try 
                        {
                            // A JSONException here only prints a trace; the flow still continues
                            // to the dialog or done below.
                            CheckInManager.saveForm(surveyType, surveyGenerator.getResultJSON().toString());
                        } 
                        catch (JSONException e) 
                        {
                            e.printStackTrace();
                        }

                        if (surveyType == Const.API_SURVEY_SURVEY)
                        {
                            AlertDialog.Builder adb = new AlertDialog.Builder(FormActivity.this);
                            // The dialog is built with a placeholder view and given the
                            // reminder_anket layout after show. Its window attributes, copied and
                            // set to WRAP_CONTENT, are applied after show, and the text and OK
                            // button are looked up in that layout.
                            final Dialog dialog = adb.setView(new View(FormActivity.this)).create();

                            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
                            lp.copyFrom(dialog.getWindow().getAttributes());

                            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                            dialog.show();
                            dialog.getWindow().setAttributes(lp);
                            dialog.setContentView(R.layout.reminder_anket);
                            dialog.setTitle(R.string.thanks);

                            TextView textView = (TextView) dialog.findViewById(R.id.text);
                            textView.setText(R.string.thanks_for_participation);

                            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
                            dialogButton.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v) 
                                {
                                    dialog.dismiss();
                                    // For this survey type the next node opens only once the user
                                    // closes the thanks dialog.
                                    done();
                                }
                            });
                        }
                        else
                            done();
                    } 
                    else
                    {
                        Toast.makeText(FormActivity.this, R.string.survey_not_completed, Toast.LENGTH_SHORT).show();
                    }

                }
            });

            buttonSkip.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Skipping moves to the next node without saving anything.
                    done();
                }
            });

            progressDialog = new ProgressDialog(this);
            progressDialog.setCanceledOnTouchOutside(false);
        } 
        else
        {
            Log.wtf(TAG, "No nodeID is specified.");
            finish();
        }
    }

    /**
     * Marks the node visited before asking NodeManager for the next node. Finishing keeps Back
     * from returning to this form.
     */
    private void done()
    {
        NodeManager.visitNode(mNode);
        startActivity(NodeManager.getNextNode(mNode).getIntent());
        finish();
    }

    @Override
    protected void onResume() 
    {
        super.onResume();
        // A DONE node becomes read-only: all children of layoutRoot are disabled, Complete is
        // hidden, and Skip is enabled again after the blanket disable so the user can still move
        // on.
        if (mNode.getVisitStatus() == Node.DONE)
        {
            Toast.makeText(mContext, R.string.you_cannot_modify_this_form_now, Toast.LENGTH_LONG).show();
            Utils.disableAllChildViews(layoutRoot);
            buttonSkip.setEnabled(true);
            buttonSkip.setVisibility(View.VISIBLE);
            buttonComplete.setVisibility(View.GONE);
        }
        if (mNode.getVisitStatus() == Node.CAN_CHANGE)
            buttonSkip.setVisibility(View.VISIBLE);

        progressDialog.setTitle(R.string.please_wait);
        progressDialog.setMessage(getString(R.string.fetching_form));
        progressDialog.show();

        // Runs on every resume, so the form is fetched again each time the user comes back to this
        // screen.
        WebServiceManager.getSurvey(surveyType, CheckInManager.getCurrentMeeting().getId(), new JsonHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response)
            {
                // api dan cekilen form
                Log.e(TAG, "Success!");
                progressDialog.setMessage(getString(R.string.rendering_form));

                try 
                {
                    JSONArray surveyArray = response.getJSONArray("fields");
                    surveyGenerator = new SurveyGenerator(FormActivity.this);
                    // surveyGenerator is assigned before generate. If "fields" is missing it keeps
                    // its previous value, which is null on the first load, and Complete keeps
                    // refusing.
                    surveyGenerator.generate(layoutMain, surveyArray);
                }
                catch (JSONException e1) 
                {
                    e1.printStackTrace();
                    Log.e(TAG, "JSON error!");
                    Toast.makeText(FormActivity.this, R.string.error_occured_in_server, Toast.LENGTH_SHORT).show();
                }
                progressDialog.hide();

                // Disabling again here covers the fields generate has just added, which did not
                // exist when onResume disabled layoutRoot.
                if (mNode.getVisitStatus() == Node.DONE)
                {
                    Utils.disableAllChildViews(layoutRoot);
                    buttonSkip.setEnabled(true);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse)
            {
                // Status 0 is treated as a connection problem and gets a toast; every failure
                // hides the dialog.
                if (statusCode == 0)
                {
                    Toast.makeText(FormActivity.this, R.string.please_check_connection, Toast.LENGTH_SHORT).show();
                }
                Log.e(TAG, "Failure! statusCode: " + statusCode);
                progressDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                // Failures with an array body or a plain text body are handled the same way as the
                // JSON object case.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
            {
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // progressDialog is null when onCreate finished early because no node id was given, hence
        // the check.
        super.onDestroy();
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    @Override
    public void onBackPressed()
    {
        // For a DONE node the press is ignored, because the superclass is never called. Otherwise
        // the screen closes only when the user confirms losing the form data.
        if (mNode.getVisitStatus() != Node.DONE)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.caution)
                    .setMessage(R.string.you_will_lose_form_data)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
                    {   
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i)
                        {
                        }
                    })
                    .show();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt by NodeManager every time it is prepared, using this form's node id.
        NodeManager.inflateMenu(menu, nodeID);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // An item id is first tried as a node id; a node with an intent replaces this form. Ids
        // with no such node fall through to the fixed NodeManager actions below.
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
                // The document list opens without finishing this form, so Back returns here.
                startActivity(new Intent(this, DocumentationListActivity.class));
                break;
        }
        // Returns true for every item, including ids none of the cases handle.
        return true;
    }
}
