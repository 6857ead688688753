/*
 * Models a multiple-choice question whose answers can be picked in any combination. fromJSON reads
 * the question text and parallel arrays of answer ids and labels. inflateView builds one check box
 * per label under the question, and getResult reports the ids of the ticked boxes. The answer
 * arrays and the check box list share indexes, so inflateView must run before getResult.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckItem extends SurveyItem {
    String questionString;
    String[] answers;
    long[] answerIds;

    /**
     * Filled by inflateView in answer order, so box i stands for answerIds[i]; it stays null until
     * then.
     */
    ArrayList<CheckBox> checkBoxes;

    public static CheckItem fromJSON(JSONObject object) throws JSONException {
        long id = object.getLong(ID);
        String question = object.getString(QUESTION);
        JSONArray answerArray = object.getJSONArray(ANSWERS);

        /* Parse answers */
        long[] answerIds = new long[answerArray.length()];
        String[] answers = new String[answerArray.length()];
        // Each answer object needs both an id and a value key; a missing key throws JSONException
        // and the whole item fails to parse.
        for (int i = 0; i < answerArray.length(); i++) {
            JSONObject obj = answerArray.getJSONObject(i);
            answerIds[i] = obj.getLong(ID);
            answers[i] = obj.getString(VALUE);
        }
        return new CheckItem(id, question, answers, answerIds);
    }

    public CheckItem(long id, String questionString, String[] answers, long[] answerIds) {
        super(id);
        this.answers = answers;
        this.answerIds = answerIds;
        this.questionString = questionString;
    }

    @Override
    public JSONObject getResult() throws JSONException {
        JSONObject object = new JSONObject();
        JSONArray result = new JSONArray();

        // Walks by answer index. For example, ids [5, 6, 8] with the first and third boxes ticked
        // give [5, 8], and no ticked boxes give an empty array.
        for (int i = 0; i < answerIds.length; i++) {
            if (checkBoxes.get(i).isChecked())
                result.put(answerIds[i]);
        }

        object.put(ID, getId());
        object.put(RESULT, result);

        return object;
    }

    @Override
    public boolean isReady() {
        // Any combination of boxes, including none, is accepted as an answer.
        return true;
    }

    @Override
    public void inflateView(Activity activity, LinearLayout mainLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.survey_item_check, null);
        view.setPadding(0, 8, 0, 8);
        TextView tv = view.findViewById(R.id.textMain);
        LinearLayout ll = view.findViewById(R.id.linearLayout);

        tv.setText(questionString);

        // Rebuilt on each inflate so the list refers only to the boxes of the latest view.
        checkBoxes = new ArrayList<>();

        for (String answer : answers) {
            RadioGroup.LayoutParams paramsRG = new RadioGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRG.setMargins(0, 4, 0, 4);

            CheckBox checkBox = new CheckBox(activity);
            checkBox.setButtonDrawable(R.drawable.tet_checkbox);
            checkBox.setPadding(8, 0, 6, 0);

            checkBox.setText(answer);
            checkBox.setLayoutParams(paramsRG);
            ll.addView(checkBox);
            checkBoxes.add(checkBox);

        }

        view.setLayoutParams(params);
        mainLayout.addView(view);
    }
}
