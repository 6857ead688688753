/*
 * Lists the documents fetched from the web service. The first onResume calls getDocuments, which
 * shows a progress dialog, turns each entry of the "documents" array into a Document and hands the
 * list to a DocumentListAdapter. mDocuments doubles as a "fetch already started" flag, so later
 * resumes, such as returning from a document, do not fetch again. An empty or malformed answer
 * shows textNoDocument, and cancelling the progress dialog closes the screen.
 */
package com.peldevio.sahahizmetleri.app;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Document;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.adapter.DocumentListAdapter;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentationListActivity extends FragmentActivity
{
    ListView listDocuments;
    ProgressDialog progressDialog;
    TextView textNoDocument;

    /**
     * Null until the first fetch starts, then non-null for the rest of the activity's life, even
     * if that fetch fails.
     */
    ArrayList<Document> mDocuments = null;
    DocumentListAdapter documentListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documents);

        listDocuments = (ListView) findViewById(R.id.listDocuments);
        textNoDocument = (TextView) findViewById(R.id.textNoDocument);

        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(R.string.please_wait);
        // Touches outside the dialog do not dismiss it; Back cancels it, and the cancel listener
        // then finishes the activity.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getString(R.string.fetching_documents));
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialogInterface)
            {
                finish();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mDocuments == null)
            getDocuments();
    }

    public void getDocuments()
    {
        progressDialog.show();
        // Assigned before the request is sent, so a resume while it is pending does not start a
        // second fetch.
        mDocuments = new ArrayList<>();

        WebServiceManager.getDocument(new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                // The dialog is hidden here and is dismissed only in onDestroy.
                progressDialog.hide();

                try {
                    JSONArray documentsArray = response.getJSONArray("documents");
                    Log.e("Document Client", "There are " + documentsArray.length() + " documents");

                    // With zero documents the message is shown, and the loop below still sets an
                    // empty adapter.
                    if (documentsArray.length() == 0)
                        textNoDocument.setVisibility(View.VISIBLE);

                    for (int i = 0; i < documentsArray.length(); i++) {
                        System.out.println(documentsArray.get(i));

                        JSONObject documentJSON =(JSONObject) documentsArray.get(i);
                        // Each entry is turned back into a JSON string and parsed by
                        // Document.fromJSONString.
                        Document document = Document.fromJSONString(documentJSON.toString());
                        mDocuments.add(document);
                    }

                    documentListAdapter = new DocumentListAdapter(DocumentationListActivity.this, mDocuments);

                    listDocuments.setAdapter(documentListAdapter);

                } catch (JSONException e) {
                    // If parsing fails part way, the entries already added stay in mDocuments, but
                    // no adapter is set, so the list stays empty behind the no-document text.
                    e.printStackTrace();
                    textNoDocument.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                progressDialog.hide();
                Log.e("", "Failed with status code: " + statusCode);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // An error answer whose body is not JSON is handled as the one above.
                onFailure(statusCode, headers, throwable, (JSONObject) null);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dismissing here removes the dialog window together with the activity.
        progressDialog.dismiss();
    }
}
