/*
 * Wraps one document object from JSON, a title and HTML content, and keeps the raw text so the
 * object can cross a Parcel as a single string. fromJSONString is the only way to build one, so
 * the fields are always set together with jsonString, and the Parcel creator calls it again on the
 * way back.
 */
package com.peldevio.sahahizmetleri;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of "documents" from get_documents: a title and HTML content. Parcelled as its raw
 * JSON.
 */
public class Document implements Parcelable {

    /**
     * Written to the Parcel on its own and parsed again by CREATOR, so the other fields never need
     * their own parcel code.
     */
    private String jsonString;

    private long id;
    private String title;
    private String content;

    private Document() {
    }

    /**
     * Returns null when json is null or is not a JSON object.
     */
    public static Document fromJSONString(String json) {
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

        Document document = new Document();
        document.jsonString = json;
        // optLong gives 0 when "id" is missing or not a number.
        document.id = obj.optLong("id");
        // The isNull test comes first, so a JSON null becomes "" and not the text of the null;
        // title and content are therefore never null.
        document.title = obj.isNull("title") ? "" : obj.optString("title", "");
        document.content = obj.isNull("content") ? "" : obj.optString("content", "");
        return document;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(jsonString);
    }

    public static final Parcelable.Creator<Document> CREATOR = new Parcelable.Creator<Document>() {
        @Override
        public Document createFromParcel(Parcel source) {
            // Returns null if the parcelled string is null or no longer parses as an object.
            return fromJSONString(source.readString());
        }

        @Override
        public Document[] newArray(int size) {
            return new Document[size];
        }
    };
}
