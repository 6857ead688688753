/*
 * Posts form requests and adds the signed-in user's access token to them. The three-argument post
 * always goes through the four-argument one with sendAccessToken set to true. The token is added
 * only when a user is signed in, so calls made before login go out without it.
 */
package com.peldevio.sahahizmetleri;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.peldevio.sahahizmetleri.singleton.Const;
import com.peldevio.sahahizmetleri.singleton.LoginManager;

/**
 * AsyncHttpClient that adds the signed-in user's access token as the form field "access_token".
 */
public class PeldevioHttpClient extends AsyncHttpClient {

    /**
     * Posts with the access token of the signed-in user.
     */
    @Override
    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        // This override sends every plain post through the token logic below.
        return post(url, params, responseHandler, true);
    }

    /**
     * Posts with the access token only when sendAccessToken is true and a user is signed in
     * (login passes false).
     */
    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler,
            boolean sendAccessToken) {
        if (sendAccessToken && LoginManager.isLoggedIn()) {
            if (params == null) {
                // A null params object gets an empty one, so the token can still be sent.
                params = new RequestParams();
            }
            // This changes the caller's params object, so the token field is still there if the
            // object is used again.
            params.put(Const.API_ACCESS_TOKEN, LoginManager.getAccessToken());
        }
        return super.post(url, params, responseHandler);
    }
}
