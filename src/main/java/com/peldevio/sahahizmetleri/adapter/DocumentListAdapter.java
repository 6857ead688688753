/*
 * Lists documents by title and opens the tapped one in DocumentActivity. Each row's click listener
 * captures its own Document, and the Document is passed as a Parcelable extra. DocumentActivity
 * therefore receives a copy rebuilt from the document's raw JSON, not the same object.
 */
package com.peldevio.sahahizmetleri.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peldevio.sahahizmetleri.Document;
import com.peldevio.sahahizmetleri.R;
import com.peldevio.sahahizmetleri.app.DocumentActivity;

import java.util.ArrayList;

/**
 * One row per document, showing its title. A tap opens the document in DocumentActivity.
 */
public class DocumentListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Used as given; getCount and getView read it live, so changes appear on the next redraw.
     */
    ArrayList<Document> documentList;

    public DocumentListAdapter(Context context, ArrayList<Document> documentList) {
        this.context = context;
        this.documentList = documentList;
    }

    @Override
    public int getCount() {
        return documentList.size();
    }

    @Override
    public Object getItem(int position) {
        return documentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id, so ids are not tied to Document ids.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final Document document = documentList.get(position);
        // A new row is inflated on every call.
        View row = inflater.inflate(R.layout.row_document, parent, false);

        TextView textTitle = (TextView) row.findViewById(R.id.textTitle);
        textTitle.setText(document.getTitle());

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DocumentActivity.class);
                // Only the raw JSON travels in the extra; under the key "document" it is parsed
                // again on the other side.
                intent.putExtra("document", document);
                context.startActivity(intent);
            }
        });

        return row;
    }
}
