/*
 * Base for every survey question type. It holds the item id and the JSON key names, and declares
 * the three steps each type provides: drawing its view, reporting readiness and producing its
 * result object.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.widget.LinearLayout;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class SurveyItem {

    public static final String TYPE = "type";
    protected static final String ID = "id";
    protected static final String QUESTION = "name";
    protected static final String VALUE = "value";
    protected static final String ANSWERS = "answers";
    protected static final String RESULT = "result";

    private long id;

    public SurveyItem(long id) {
        this.id = id;
    }

    protected long getId() {
        return id;
    }

    public abstract JSONObject getResult() throws JSONException;

    /**
     * SurveyGenerator checks this on every item before a survey counts as completed.
     */
    public abstract boolean isReady();

    public abstract void inflateView(Activity activity, LinearLayout mainLayout);

}
