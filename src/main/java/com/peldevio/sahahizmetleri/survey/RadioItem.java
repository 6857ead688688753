/*
 * Models a single-choice question. fromJSON reads the question and parallel arrays of answer ids
 * and labels, and inflateView adds one radio button per label to a RadioGroup. getResult maps the
 * chosen button back to its answer id. The group's child order is the answer order, which is what
 * ties each button to its id.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RadioItem extends SurveyItem {
    String questionString;
    String[] answers;
    long[] answerIds;
    /**
     * Set by inflateView and read by isReady and getResult, so both of those need the view to be
     * built first.
     */
    RadioGroup radioGroup;

    public static RadioItem fromJSON(JSONObject object) throws JSONException {
        long id = object.getLong(ID);
        String question = object.getString(QUESTION);
        JSONArray answerArray = object.getJSONArray(ANSWERS);

        /* Parse answers */
        long[] answerIds = new long[answerArray.length()];
        String[] answers = new String[answerArray.length()];
        for (int i = 0; i < answerArray.length(); i++) {
            JSONObject obj = answerArray.getJSONObject(i);
            answerIds[i] = obj.getLong(ID);
            answers[i] = obj.getString(VALUE);
        }
        return new RadioItem(id, question, answers, answerIds);
    }

    public RadioItem(long id, String questionString, String[] answers, long[] answerIds) {
        super(id);
        this.answers = answers;
        this.answerIds = answerIds;
        this.questionString = questionString;

    }

    @Override
    public JSONObject getResult() throws JSONException {
        JSONObject object = new JSONObject();
        // Needs a selection, which isReady checks. The chosen button's position among the group's
        // children is its answer index: for ids [7, 9] with the second button chosen,
        // selectedIndex is 1 and the result is 9.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        View radioButton = radioGroup.findViewById(selectedId);
        int selectedIndex = radioGroup.indexOfChild(radioButton);
        object.put(ID, getId());
        object.put(RESULT, answerIds[selectedIndex]);

        return object;
    }

    @Override
    public boolean isReady() {
        // RadioGroup returns -1 when no button is checked, so a question with no choice made
        // blocks completion.
        if (radioGroup.getCheckedRadioButtonId() == -1)
            return false;
        else
            return true;
    }

    @Override
    public void inflateView(Activity activity, LinearLayout mainLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.survey_item_radio, null);
        view.setPadding(0, 8, 0, 8);
        TextView tv = view.findViewById(R.id.textMain);
        radioGroup = view.findViewById(R.id.radioGroup);

        tv.setText(questionString);

        for (String answer : answers) {
            RadioGroup.LayoutParams paramsRG = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRG.setMargins(0, 4, 0, 4);

            RadioButton radioButton = new RadioButton(activity);
            radioButton.setButtonDrawable(R.drawable.radio_selector);
            radioButton.setPadding(8, 0, 0, 0);

            radioButton.setText(answer);
            radioButton.setLayoutParams(paramsRG);
            // Buttons are appended in the same order as answers and answerIds, which getResult
            // relies on when it turns a child index into an id.
            radioGroup.addView(radioButton);

        }

        view.setLayoutParams(params);
        mainLayout.addView(view);
    }
}
