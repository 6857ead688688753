/*
 * Models a free-text question. inflateView shows the question above an edit field, and getResult
 * returns the typed text under the item id. Whether an empty field counts as answered depends on
 * canBeEmpty.
 */
package com.peldevio.sahahizmetleri.survey;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TextItem extends SurveyItem {
    boolean canBeEmpty;
    String questionString;
    EditText editText;

    public static TextItem fromJSON(JSONObject object) throws JSONException {
        long id = object.getLong(ID);
        String question = object.getString(QUESTION);

        // Parsed items always allow an empty answer, so isReady is true for them whatever is
        // typed.
        return new TextItem(id, question, true);
    }

    public TextItem(long id, String questionString, boolean canBeEmpty) {
        super(id);
        this.canBeEmpty = canBeEmpty;
        this.questionString = questionString;
    }

    @Override
    public JSONObject getResult() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(ID, getId());
        // An empty field gives an empty string, not a missing key.
        object.put(RESULT, editText.getText().toString());

        return object;
    }

    @Override
    public boolean isReady() {
        // Only an item built with canBeEmpty set to false and left with an empty field reports not
        // ready.
        if ((canBeEmpty) || (!TextUtils.isEmpty(editText.getText())))
            return true;
        else
            return false;
    }

    @Override
    public void inflateView(Activity activity, LinearLayout mainLayout) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        View view = activity.getLayoutInflater().inflate(R.layout.survey_item_text, null);
        view.setPadding(0, 8, 0, 8);
        TextView tv = view.findViewById(R.id.textMain);
        // Kept so that getResult and isReady can read the text later; both need this call to have
        // run.
        editText = view.findViewById(R.id.editText);

        tv.setText(questionString);

        view.setLayoutParams(params);
        mainLayout.addView(view);
    }

}
