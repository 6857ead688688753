/*
 * Fetches meetings for a fixed 09.00 to 20.00 window from the backend and lists only those that
 * carry notes. A progress dialog covers the request, and cancelling it with Back closes the
 * screen. The mMeetings field also acts as a fetched flag: onResume starts a request only while it
 * is null, and getMeetings replaces it with a list before sending.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.PeldevioHttpClient;
import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.adapter.MessagesListAdapter;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesActivity extends FragmentActivity {
    ListView listMessages;
    TextView textNoMessage;
    ProgressDialog progressDialog;
    ArrayList<Meeting> mMeetings = null;
    MessagesListAdapter messagesListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);

        listMessages = (ListView) findViewById(R.id.listMessages);
        textNoMessage = (TextView) findViewById(R.id.textNoMessage);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        // Outside touches do not close the dialog, but it stays cancelable with Back, which fires
        // the listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.fetching_meetings));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume only; later resumes, e.g. after returning from another screen,
        // keep the current list without a new request.
        if (mMeetings == null)
            getMeetings();
    }

    // Gets the meetings between time_start and time_end from the backend
    public void getMeetings() {

        // Set before the request, so even when this request fails later resumes will not fetch
        // again while this activity lives.
        mMeetings = new ArrayList<Meeting>();

        // Both bounds are sent as "HH.mm" strings and are the same on every call.
        String time_start = "09.00";
        String time_end = "20.00";

        RequestParams params = new RequestParams();
        params.add("start", time_start);
        params.add("end", time_end);

        PeldevioHttpClient meetingsClient = new PeldevioHttpClient();
        // Shown before the post so every handler below can hide it.
        progressDialog.show();
        meetingsClient.post(Const.URL_GET_MEETINGS, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                Log.e("MeetingClient", "Success!");
                Log.e("MeetingClient", "Trying to parse meeting array.");

                try {
                    JSONArray meetingArray = response.getJSONArray("meetings");
                    Log.e("MeetingClient", "There are " + meetingArray.length()  + " meetings");
                    // An empty array shows this alert, unless Back already closed the screen, and
                    // then also the no-message view below.
                    if(meetingArray.length() == 0 && !isFinishing()) {
                        new AlertDialog.Builder(MessagesActivity.this)
                                .setTitle("Hiç mesajınız yok!")
                                .setMessage("Görüntülenecek hiç mesaj yok.")
                                .show();
                    }

                    // Each element is turned back into JSON text and parsed by
                    // Meeting.fromJSONString; meetings without notes are dropped, so 3 meetings
                    // with no notes still end in the no-message view.
                    for (int i = 0; i < meetingArray.length(); i++) {
                        JSONObject meetingJSON = (JSONObject) meetingArray.get(i);
                        Meeting meeting = Meeting.fromJSONString(meetingJSON.toString());
                        if(meeting.hasNotes()) {
                            mMeetings.add(meeting);
                        }
                    }
                    // Reached both for an empty array and for one where every meeting was filtered
                    // out.
                    if(mMeetings.size() == 0) {
                        textNoMessage.setVisibility(View.VISIBLE);
                        listMessages.setVisibility(View.GONE);
                    } else {
                        textNoMessage.setVisibility(View.GONE);
                        messagesListAdapter = new MessagesListAdapter(MessagesActivity.this, mMeetings);
                        listMessages.setAdapter(messagesListAdapter);
                        listMessages.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A parse error leaves both views as they were; the dialog is still hidden on
                    // the next line.
                    e.printStackTrace();
                }
                // hide() leaves the dialog object in place for reuse; onDestroy dismisses it when
                // the screen closes.
                progressDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                Log.e("MeetingClient", "Failure");
                // The list and no-message views keep their layout state and mMeetings stays empty.
                progressDialog.hide();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error answer whose body is not JSON is handled as the one above.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the dialog whether it is showing or hidden, so it is not left attached to the
        // destroyed activity.
        progressDialog.dismiss();
    }
}
