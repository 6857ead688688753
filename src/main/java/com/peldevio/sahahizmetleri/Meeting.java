/*
 * Builds a task from its server JSON and exposes each field through a getter, with Location built
 * from the stored coordinates. fromJSONString parses once and fills every field. Missing or null
 * string keys become "", missing numbers become 0. The untouched JSON text is kept beside the
 * fields. It is the only thing written to a Parcel, so CREATOR rebuilds the meeting by parsing
 * that text again.
 */
package com.peldevio.sahahizmetleri;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One task (meeting) as sent by the server in "meetings". The raw JSON is kept, so
 * fromJSONString(getJsonString()) rebuilds the same meeting; the parcel carries only that string.
 */
public class Meeting implements Parcelable {

    /**
     * The exact text the fields were read from; the Parcel and getJsonString both hand it out
     * unchanged.
     */
    private String jsonString;

    private long id;
    private String caseID;
    private String customerName;
    private String recordType;
    private String serviceType;
    private String serviceName;
    private String district;
    private String city;
    private String address;
    private String subject;
    private String notes;
    private String time;
    private double latitude;
    private double longitude;
    private String workpartnerorder;
    private int truefalse;
    private String gerekliEvraklar;

    private Meeting() {
    }

    /**
     * Returns null when json is null or is not a JSON object.
     */
    public static Meeting fromJSONString(String json) {
        if (json == null) {
            return null;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        Meeting meeting = new Meeting();
        meeting.jsonString = json;
        // optLong gives 0 when "id" is missing or not numeric.
        meeting.id = obj.optLong("id");
        meeting.caseID = getString(obj, "case_number");
        meeting.customerName = getString(obj, "customer_name");
        meeting.recordType = getString(obj, "record_type");
        meeting.serviceType = getString(obj, "service_type");
        meeting.serviceName = getString(obj, "service_name");
        meeting.district = getString(obj, "district");
        meeting.city = getString(obj, "city");
        meeting.address = getString(obj, "address");
        meeting.subject = getString(obj, "subject");
        meeting.notes = getString(obj, "notes");
        meeting.time = getString(obj, "meeting_time");
        // Missing coordinates default to 0, so getLocation then reports latitude 0, longitude 0
        // and not an error.
        meeting.latitude = obj.optDouble("latitude", 0);
        meeting.longitude = obj.optDouble("longitude", 0);
        meeting.workpartnerorder = getString(obj, "workpartnerorder");
        // Missing or non-numeric "truefalse" reads as 0.
        meeting.truefalse = obj.optInt("truefalse", 0);
        meeting.gerekliEvraklar = getString(obj, "gerekli_evraklar");
        return meeting;
    }

    // A missing key or a JSON null gives "".
    private static String getString(JSONObject obj, String key) {
        // isNull is true for both a missing key and JSON null, so neither can turn into the text
        // "null"; every string field built here is non-null.
        return obj.isNull(key) ? "" : obj.optString(key, "");
    }

    public String getJsonString() {
        return jsonString;
    }

    public long getId() {
        return id;
    }

    public String getCaseID() {
        return caseID;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getRecordType() {
        return recordType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getDistrict() {
        return district;
    }

    public String getCity() {
        return city;
    }

    public String getAddress() {
        return address;
    }

    public String getSubject() {
        return subject;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * Safe to call on any meeting from fromJSONString, since getString never leaves notes null;
     * notes of "" count as none.
     */
    public boolean hasNotes() {
        return notes.length() > 0;
    }

    public String getTime() {
        return time;
    }

    /**
     * Builds a new Location on every call with provider name "meeting". A caller that changes it
     * does not change the stored coordinates.
     */
    public Location getLocation() {
        Location location = new Location("meeting");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    public String getWorkpartnerorder() {
        return workpartnerorder;
    }

    public int getTruefalse() {
        return truefalse;
    }

    public String getGerekliEvraklar() {
        return gerekliEvraklar;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the raw JSON is written; the parsed fields are rebuilt from it in createFromParcel.
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<Meeting> CREATOR = new Parcelable.Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel source) {
            return fromJSONString(source.readString());
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };
}
