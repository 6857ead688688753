/*
 * Adapts a list of meetings for a ListView whose first row is a map placeholder, with one meeting
 * row after it for each meeting. Each meeting row shows the record and service type, the location,
 * the case and customer, and any notes, plus two buttons. The canStartMeeting flag set in the
 * constructor controls two things. It decides whether the start button is shown, and it decides
 * which host activity type the show button casts the context to when it recentres that activity's
 * map on the meeting's location.
 */
package com.peldevio.sahahizmetleri.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.app.CheckInActivity;
import com.peldevio.sahahizmetleri.app.ShowCompletedMeetingsActivity;
import com.peldevio.sahahizmetleri.app.ShowMeetingsActivity;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MeetingsListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<Meeting> meetingList;
    /**
     * Read with auto-unboxing in getView, so it must not be null; false hides the start button and
     * makes the context be treated as a ShowCompletedMeetingsActivity, true as a
     * ShowMeetingsActivity.
     */
    private Boolean canStartMeeting;
    private long currentMeeting = -1;

    public MeetingsListAdapter(Context context, ArrayList<Meeting> meetingList, Boolean canStartMeeting) {
        this.context = context;
        this.meetingList = meetingList;
        this.canStartMeeting = canStartMeeting;
    }

    @Override
    public int getCount() {
        // One extra row for the map placeholder at position 0, so an empty list still yields a
        // single row and three meetings yield four.
        return meetingList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed; callers must go through meetingList and the position
        // offset rather than getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View row;
        LayoutInflater inflater;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // convertView is never reused, so every call inflates a fresh row.
        if (position == 0) {
            row = inflater.inflate(R.layout.item_map_placeholder, parent, false);
        } else {
            // Positions are shifted by the placeholder row: position 1 maps to meetingList index
            // 0, position 4 to index 3.
            final Meeting meeting = meetingList.get(position - 1);
            row = inflater.inflate(R.layout.item_meeting, parent, false);

            TextView textTopLeft = (TextView) row.findViewById(R.id.textTopLeft);
            TextView textTopRight = (TextView) row.findViewById(R.id.textTopRight);
            TextView textBottomLeft = (TextView) row.findViewById(R.id.textBottomLeft);
            TextView textNotes = (TextView) row.findViewById(R.id.textNotes);

            textTopLeft.setText(meeting.getRecordType() + " - " + meeting.getServiceType());
            textTopRight.setText(meeting.getDistrict() + ", " + meeting.getCity());
            textBottomLeft.setText(meeting.getCaseID() + " - " + meeting.getCustomerName());

            String notes = meeting.getNotes();
            // Empty or null notes leave whatever text the item_meeting layout defines in
            // textNotes.
            if (!TextUtils.isEmpty(notes)) {
                textNotes.setText(notes);
            }

            Button buttonStart = (Button) row.findViewById(R.id.buttonStart);
            if (!canStartMeeting) {
                buttonStart.setVisibility(View.GONE);
            }

            Button buttonShow = (Button) row.findViewById(R.id.buttonShow);

            buttonStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hands the selected meeting to CheckInActivity and then finishes the host,
                    // which requires the context passed to the constructor to be an Activity.
                    Intent i = new Intent(context, CheckInActivity.class);
                    i.putExtra("meeting", meeting);
                    context.startActivity(i);
                    ((Activity) context).finish();
                }
            });

            buttonShow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast must match the flag: a context of the other activity type makes
                    // this click throw ClassCastException.
                    if (!canStartMeeting) {
                        ((ShowCompletedMeetingsActivity) context).centerMapToLocation(
                                new LatLng(meeting.getLocation().getLatitude(), meeting.getLocation().getLongitude()));
                    } else {
                        ((ShowMeetingsActivity) context).centerMapToLocation(
                                new LatLng(meeting.getLocation().getLatitude(), meeting.getLocation().getLongitude()));
                    }
                }
            });
        }

        return row;
    }
}
