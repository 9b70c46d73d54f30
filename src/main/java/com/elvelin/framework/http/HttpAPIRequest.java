/*
 * Posts form parameters as a multipart request with Apache HttpClient and parses a 200 response
 * body into the given class with Gson. requestAsync runs requestSync on a shared thread pool and
 * hands the ResponseBody back through a Handler. There it shows a toast for failures and then
 * calls the listener. requestSync can also be called directly; it blocks and returns the status
 * code and body text.
 */
package com.elvelin.framework.http;

import android.os.Handler;
import android.os.Message;

import com.elvelin.framework.util.JsonUtil;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.ToastUtils;
import com.elvelin.push.http.response.base.ResponseBody;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.u3c4u.b2bapp.R;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.Charsets;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpAPIRequest<T> {
    private String TAG = this.getClass().getSimpleName();

    private static BlockingQueue<Runnable> queue = new LinkedBlockingQueue<Runnable>();
    /**
     * Shared by all instances. With an unbounded queue the pool stays at its 3 core threads, and
     * extra tasks wait in the queue instead of starting threads up to 5.
     */
    private static ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 5, 20, TimeUnit.SECONDS, queue);

    /**
     * 异步请求接口
     */
    public void requestAsync(final String url, final Map<String, ?> params, final Class<T> clazz, final onResponseListener<T> listener) {
        // Created on the calling thread, so requestAsync has to be called from a thread with a
        // Looper, and handleMessage and the listener run on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ResponseBody responseBody = (ResponseBody) msg.obj;
                T t = null;
                if (responseBody.statusCode == 0) {//请求异常
                    ToastUtils.showToast(responseBody.response);
                } else if (responseBody.statusCode == 200) {//请求成功
                    try {
                        t = new Gson().fromJson(responseBody.response, clazz);
                    } catch (JsonSyntaxException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                } else if (responseBody.statusCode == 500) {//服务器错误
                    ToastUtils.showToastResId(R.string.common_server_error);
                } else {//请求错误
                    ToastUtils.showToastResId(R.string.common_request_error);
                }
                // The listener is always called and must not be null; t stays null unless the
                // status was 200 and the JSON matched clazz.
                listener.onResponse(t);
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ResponseBody responseBody = requestSync(url, params);
                // The what value 0 is not read; only msg.obj carries the result.
                handler.obtainMessage(0, responseBody).sendToTarget();
            }
        });
    }

    /**
     * 同步请求接口
     */
    public ResponseBody requestSync(String url, Map<String, ?> params) {
        ResponseBody responseBody = new ResponseBody();
        // Last path segment, used only to tag log lines; for example, a URL ending in /user/login
        // gives login.
        String subPath = url.substring(url.lastIndexOf("/") + 1);
        LogUtil.d(TAG, subPath + ">>params: " + JsonUtil.toJson2(params));
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost request = new HttpPost(url);
            MultipartEntity entity = new MultipartEntity();
            // params must be non-null. Null values are left out, File values become file parts,
            // and every other value is sent as its toString text in UTF-8.
            Iterator<String> it = params.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                if (params.get(key) != null) {
                    if (params.get(key) instanceof File) {
                        entity.addPart(key, new FileBody((File) params.get(key)));
                    } else {
                        entity.addPart(key, new StringBody(params.get(key).toString(), Charsets.UTF_8));
                    }
                }
            }
            request.setEntity(entity);
            request.addHeader("authkey", "error");
            HttpResponse httpResponse = httpClient.execute(request);
            responseBody.statusCode = httpResponse.getStatusLine().getStatusCode();
            if (responseBody.statusCode == 200) {
                // Only a 200 body is read as text; for other codes the body is consumed and
                // discarded so the connection can be released.
                responseBody.response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                LogUtil.d(TAG, subPath + ">>response: " + responseBody.response);
            } else {
                LogUtil.e(TAG, subPath + ">>statusCode: " + responseBody.statusCode);
                if (httpResponse.getEntity() != null) {
                    httpResponse.getEntity().consumeContent();
                }
            }
            httpClient.getConnectionManager().closeIdleConnections(1, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // On an exception, response holds the exception text, and requestAsync shows that text
            // as a toast when statusCode is 0.
            responseBody.response = e.toString();
            LogUtil.e(TAG, subPath + ">>exception: " + e.toString());
        } finally {
            // Each call builds its own client, so its connection manager is shut down here whether
            // or not the request succeeded.
            httpClient.getConnectionManager().shutdown();
        }
        return responseBody;
    }

    public interface onResponseListener<T> {
        void onResponse(T response);
    }
}
