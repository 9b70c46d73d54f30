/*
 * Volley StringRequest that routes both outcomes to one two-argument listener: the body with a
 * null error on success, or a null body with the VolleyError on failure. A null listener drops
 * both outcomes, and successful bodies are logged before delivery.
 */
package com.elvelin.framework.http;

import com.elvelin.framework.util.LogUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class JsonStringRequest extends StringRequest {
    private static String TAG = JsonStringRequest.class.getSimpleName();

    public JsonStringRequest(int method, String url, final onResponseListener listener) {
        super(method, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                // The raw Listener hands back an Object, which for a StringRequest is the body
                // string, hence the cast.
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                if (listener != null) {
                    LogUtil.d(TAG, response);
                    listener.onResponse(response, null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResponse(null, error);
                }
            }
        });
    }

    public interface onResponseListener {
        void onResponse(String response, VolleyError error);
    }
}
