/*
 * Models a yes/no question shown as a toggle button. inflateView draws the question and sets the
 * toggle to defaultValue, and getResult reports the toggle's current state as a boolean under the
 * item id.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peldevio.sahahizmetleri.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ToggledItem extends SurveyItem {
    String questionString;
    boolean defaultValue;
    ToggleButton toggleButton;

    public static ToggledItem fromJSON(JSONObject object) throws JSONException {
        long id = object.getLong(ID);
        String question = object.getString(QUESTION);

        // Parsed items always start switched off.
        return new ToggledItem(id, question, false);
    }

    public ToggledItem(long id, String questionString, boolean defaultValue) {
        super(id);
        this.questionString = questionString;
        this.defaultValue = defaultValue;
    }

    @Override
    public JSONObject getResult() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, getId());
        // Gives true or false, never null, once inflateView has set toggleButton.
        object.put(RESULT, toggleButton.isChecked());

        return object;
    }

    @Override
    public boolean isReady() {
        // Either state is a valid answer, so this item never blocks completion.
        return true;
    }

    @Override
    public void inflateView(Activity activity, LinearLayout mainLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.survey_item_toggle, null);
        view.setPadding(0, 8, 0, 8);
        TextView tv = view.findViewById(R.id.textMain);
        toggleButton = view.findViewById(R.id.toggleButton);

        tv.setText(questionString);
        // Applied at each inflate, so a redrawn item starts from the default rather than from the
        // state of the previous view.
        toggleButton.setChecked(defaultValue);

        view.setLayoutParams(params);
        mainLayout.addView(view);
    }
}
