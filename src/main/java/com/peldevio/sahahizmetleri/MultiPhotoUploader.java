/*
 * Sends a list of local photo URIs to the server one at a time and collects the returned URLs.
 * startUpload begins at index 0. Each successful response stores its URL in the shared urls array
 * and then starts the next upload, so requests never overlap and the array order matches the input
 * order. The first failure of any kind ends the chain with exactly one callback, and the URLs
 * gathered so far are dropped.
 */
package com.peldevio.sahahizmetleri;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.peldevio.sahahizmetleri.singleton.WebServiceManager;

import android.net.Uri;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Uploads the photos of one tag one after another with WebServiceManager.uploadPhoto and hands
 * the returned "url"s, in input order, to the callback once all are done.
 */
public class MultiPhotoUploader {

    public interface MultiPhotoUploadCallback {
        void onSuccess(String tag, String[] urls);

        void onFailure(int statusCode);

        void onError();
    }

    /**
     * Passed back unchanged in onSuccess, so the caller can tell which batch finished.
     */
    private final String photoTag;
    private final String[] localUris;

    /**
     * localUris may be null, meaning no photos.
     */
    public MultiPhotoUploader(String photoTag, String[] localUris) {
        this.photoTag = photoTag;
        // Stored as given, not copied; an empty array makes startUpload report success at once.
        this.localUris = localUris == null ? new String[0] : localUris;
    }

    public void startUpload(String caseNumber, float latitude, float longitude, MultiPhotoUploadCallback callback) {
        // One slot per photo. With zero photos uploadNext(0) sees index >= 0 and calls onSuccess
        // with an empty array.
        uploadNext(0, new String[localUris.length], caseNumber, latitude, longitude, callback);
    }

    private void uploadNext(final int index, final String[] urls, final String caseNumber, final float latitude,
            final float longitude, final MultiPhotoUploadCallback callback) {
        // Reached only after every earlier index has stored its URL, so urls is full here.
        if (index >= localUris.length) {
            callback.onSuccess(photoTag, urls);
            return;
        }

        // A URI that cannot be opened is caught here and reported as onError; uploadPhoto would
        // report it as a failure with status 0.
        try {
            // The stream is opened only to prove the URI can be read and is closed at once; the
            // upload itself reads the URI again.
            InputStream in = TetApp.context.getContentResolver().openInputStream(Uri.parse(localUris[index]));
            in.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            callback.onError();
            return;
        } catch (IOException e) {
            e.printStackTrace();
        }

        WebServiceManager.uploadPhoto(caseNumber, latitude, longitude, photoTag, localUris[index],
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // A fallback of null marks a missing key, and isNull also catches an
                        // explicit JSON null; either one ends the chain with onError.
                        String url = response.optString("url", null);
                        if (url == null || response.isNull("url")) {
                            callback.onError();
                            return;
                        }
                        urls[index] = url;
                        // The next upload starts only from this handler, which is what makes the
                        // uploads sequential.
                        uploadNext(index + 1, urls, caseNumber, latitude, longitude, callback);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                        // An array body has no "url", so it counts as an error.
                        callback.onError();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                        // Every failure form passes on the HTTP status and stops here, so the
                        // remaining photos are never sent.
                        callback.onFailure(statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        callback.onFailure(statusCode);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        callback.onFailure(statusCode);
                    }
                });
    }
}
