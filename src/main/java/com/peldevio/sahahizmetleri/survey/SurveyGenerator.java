/*
 * Builds a survey screen from a JSON array of item descriptions and later collects its answers.
 * generate parses each description into the matching SurveyItem subclass, adds that item's view to
 * the layout and keeps the item. getResultJSON and isSurveyCompleted then work over that kept
 * list, so generate must be called first.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyGenerator {
    private static final String TAG = SurveyGenerator.class.getSimpleName();
    Activity activity;
    /**
     * Holds only the items that were recognised and shown, in the order they appear in the input.
     */
    ArrayList<SurveyItem> surveyItems;


    /* Generates every time from scratch! */
    public SurveyGenerator(Activity activity) {
        this.activity = activity;
    }

    public void generate(LinearLayout mainLayout, JSONArray surveyJSON) throws JSONException {
        surveyItems = new ArrayList<>();
        // Old views and old items are cleared together so results never mix two surveys.
        mainLayout.removeAllViews();

        for (int i = 0; i < surveyJSON.length(); i++) {
            JSONObject surveyItemObject = surveyJSON.getJSONObject(i);

            int surveyType = surveyItemObject.getInt(SurveyItem.TYPE);
            SurveyItem surveyItem = null;

            switch (surveyType) {
                case 1: //TEXT
                    surveyItem = TextItem.fromJSON(surveyItemObject);
                    break;
                case 2: //SWITCH
                    surveyItem = ToggledItem.fromJSON(surveyItemObject);
                    break;
                case 3: //RADIO
                    surveyItem = RadioItem.fromJSON(surveyItemObject);
                    break;
                case 4: //CHECK
                    surveyItem = CheckItem.fromJSON(surveyItemObject);
                    break;
                default: // a kind not listed above is left out of the survey
                    continue;
            }

            // If a later description throws JSONException, the items before it stay shown and
            // kept.
            surveyItem.inflateView(activity, mainLayout);
            surveyItems.add(surveyItem);
        }
    }

    public JSONArray getResultJSON() throws JSONException {
        JSONArray result = new JSONArray();

        for (SurveyItem item : surveyItems) {
            // One result object per kept item, in display order.
            result.put(item.getResult());
        }

        return result;
    }

    public boolean isSurveyCompleted() {
        // An empty survey never counts as completed
        if (surveyItems.size() == 0)
            return false;

        for (SurveyItem item : surveyItems) {
            if (!item.isReady())
                return false;
        }
        return true;
    }
}
