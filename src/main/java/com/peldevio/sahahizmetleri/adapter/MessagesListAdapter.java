/*
 * Adapts a list of meetings to message rows, one per meeting, each showing the meeting's notes as
 * the message text. A "caseID - customerName" header is shown above the message only when both
 * values are present. Rows are built fresh on every getView call.
 */
package com.peldevio.sahahizmetleri.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;

import java.util.ArrayList;

public class MessagesListAdapter extends BaseAdapter {

    private Context context;
    ArrayList<Meeting> meetingList;
    private long currentMeeting = -1;

    public MessagesListAdapter(Context context, ArrayList<Meeting> meetingList) {
        this.context = context;
        this.meetingList = meetingList;
    }

    @Override
    public int getCount() {
        // Unlike the meetings adapter there is no placeholder row, so positions map directly to
        // list indexes.
        return meetingList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Meeting meeting = meetingList.get(position);
        View row = inflater.inflate(R.layout.item_message, parent, false);

        TextView textTop = (TextView) row.findViewById(R.id.textTop);
        TextView textMessage = (TextView) row.findViewById(R.id.textMessage);

        String message = meeting.getNotes();
        String caseID = meeting.getCaseID();
        String customerName = meeting.getCustomerName();
        
        // If either the case ID or the customer name is empty or null, textTop is left with the
        // text the item_message layout defines; the message is still set.
        if(!TextUtils.isEmpty(caseID) && !TextUtils.isEmpty(customerName)) {
        	textTop.setText(caseID + " - " + customerName);
        }
        textMessage.setText(message);

        return row;
    }
}
