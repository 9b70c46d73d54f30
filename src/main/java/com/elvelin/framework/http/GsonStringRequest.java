/*
 * Volley string request that turns the response body into an object of the given class with Gson
 * before passing it on. It wraps the caller's typed listener in a JsonStringRequest listener. The
 * parent handles success and error delivery, and this class only converts the body.
 */
package com.elvelin.framework.http;

import android.text.TextUtils;

import com.elvelin.framework.util.LogUtil;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class GsonStringRequest<T> extends JsonStringRequest {
    private static String TAG = GsonStringRequest.class.getSimpleName();

    public GsonStringRequest(int method, String url, final Class<T> clazz, final onResponseListener<T> listener) {
        super(method, url, new JsonStringRequest.onResponseListener() {
            @Override
            public void onResponse(String response, VolleyError error) {
                // A null listener means the result is dropped. Otherwise the listener gets a null
                // object whenever the body is empty or malformed or the request failed.
                if (listener != null) {
                    T t = null;
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            // A fresh Gson per response. JSON that does not match clazz is logged
                            // and leaves t null, and the error (null on success) is passed through
                            // unchanged.
                            t = new Gson().fromJson(response, clazz);
                        } catch (JsonSyntaxException e) {
                            LogUtil.e(TAG, e.getMessage());
                        }
                    }
                    listener.onResponse(t, error);
                }
            }
        });
    }

    public interface onResponseListener<T> {
        void onResponse(T response, VolleyError error);
    }
}
