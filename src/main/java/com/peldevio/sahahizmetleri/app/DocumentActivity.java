/*
 * Displays one Document received as the parcelable "document" extra, with the title as plain text
 * and the content rendered from HTML, so tags become styling and are not shown literally.
 */
package com.peldevio.sahahizmetleri.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Document;
import com.peldevio.sahahizmetleri.R;

public class DocumentActivity extends FragmentActivity
{
    Document document;
    TextView title;
    TextView content;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);

        // The document is read once in onCreate; the lifecycle overrides below only call the
        // superclass.
        document = getIntent().getParcelableExtra("document");

        title = (TextView) findViewById(R.id.textTitle);
        content = (TextView) findViewById(R.id.textContent);
        title.setText(document.getTitle());
        content.setText(Html.fromHtml(document.getContent()));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
}
