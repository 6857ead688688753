/*
 * Builds a scrollable meeting summary capped at half the screen height and fills its text views
 * from whichever meeting source is available.
 */
package com.peldevio.sahahizmetleri.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Meeting;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.singleton.CheckInManager;
import com.peldevio.sahahizmetleri.ui.ScrollViewWithMaxHeight;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a summary of the current meeting. It takes the meeting from the host activity when that
 * activity implements InfoHolder, and otherwise from the stored checked-in meeting JSON. Without a
 * meeting the texts stay empty.
 */
public class InfoFragment extends Fragment {
	
	/**
	 * Host activities implement this to hand over their meeting directly; it takes priority over
	 * the stored check-in JSON.
	 */
	public interface InfoHolder{
		public Meeting getCurrentMeeting();
	}
	
	Activity mActivity = null;
	
	
	TextView textTop;
	TextView textAddress;
	TextView textServiceType;
	TextView textServiceName;
	TextView textCampaignInfo;
	TextView textNotes;
	TextView textWorkPartnerOrder;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		ScrollViewWithMaxHeight layout = (ScrollViewWithMaxHeight) inflater.inflate(R.layout.fragment_info, container, false);
		
		mActivity = getActivity();
		
		// The cap is half the display height in pixels: on a 1920-pixel-tall display the scroll
		// view stops growing at 960.
		layout.setMaxHeight(mActivity.getWindowManager().getDefaultDisplay().getHeight()/2);
		
		Meeting meeting = null;
		
		if( mActivity instanceof InfoHolder ){
			meeting = ((InfoHolder) mActivity).getCurrentMeeting();
		}else if( CheckInManager.getCheckedMeetingJson() != null ){
			String jsonString = CheckInManager.getCheckedMeetingJson();
			JSONObject obj;
			try {
				// The stored string is parsed and re-serialized before Meeting.fromJSONString;
				// malformed JSON throws here, is printed, and leaves meeting null, so the empty
				// layout is returned.
				obj = new JSONObject(jsonString);
				meeting = Meeting.fromJSONString(obj.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		textTop = (TextView) layout.findViewById(R.id.textTop);
		textAddress = (TextView) layout.findViewById(R.id.textAddress);
		textServiceType = (TextView) layout.findViewById(R.id.textServiceType);
		textServiceName = (TextView) layout.findViewById(R.id.textServiceName);
		textCampaignInfo = (TextView) layout.findViewById(R.id.textCampaignInfo);
		textNotes = (TextView) layout.findViewById(R.id.textNotes);
		textWorkPartnerOrder = (TextView) layout.findViewById(R.id.textWorkPartnerOrder);

		// The views are looked up before this check, so the fields are set even when no meeting is
		// shown.
		if( meeting == null ){
			return layout;
		}
		
		// The top line joins the customer name and record type, e.g. "Name - Type".
		textTop.setText(meeting.getCustomerName()+" - "+meeting.getRecordType());
		textAddress.setText(meeting.getAddress());
		textServiceType.setText(meeting.getServiceType());
		textServiceName.setText(meeting.getServiceName());
		textCampaignInfo.setText(meeting.getSubject());
		textWorkPartnerOrder.setText(meeting.getWorkpartnerorder());
		// Notes are set only when present; otherwise the layout's own text stays.
		if( meeting.hasNotes() ){
			textNotes.setText(meeting.getNotes());
		}
		
		return layout;
	}
}
