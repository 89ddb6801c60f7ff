package com.welsafen.zambia.customer;

import android.os.AsyncTask;

import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.JSONUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server call that BaseActivity and BaseActionBarActivity share: a GET of
 * base + method + "?" + key=value& pairs, whose reply is the envelope {success, result, message|error}.
 */
class APIRequest extends AsyncTask<String, Object, JSONObject> {

    static final String BASE_URL = "https://service.example/api/v2/";

    private AsyncResponse delegate;

    APIRequest(AsyncResponse delegate) {
        this.delegate = delegate;
    }

    /**
     * Adds the signed-in user's token to params (so the caller's map is changed) and builds the
     * URL; values are URL-encoded, keys are not, and every pair ends with "&".
     */
    static String url(String method, Map<String, String> params) {
        // This changes the caller's map. A map reused for another call keeps the token, which is
        // then overwritten.
        params.put("token", MyApplication.CurrentUser.Token);
        String url = BASE_URL + method + "?";
        for (Map.Entry<String, String> param : params.entrySet()) {
            try {
                // For example, method "faq" with {q: "a b"} gives BASE_URL +
                // "faq?q=a+b&token=...&". Pair order follows the map's iteration order.
                url += param.getKey() + "=" + URLEncoder.encode(param.getValue(), "UTF-8") + "&";
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is always supported
            }
        }
        return url;
    }

    /** Runs the call on the shared thread pool; the delegate hears back on the UI thread. */
    static void send(String method, Map<String, String> params, AsyncResponse response) {
        // THREAD_POOL_EXECUTOR lets calls run side by side instead of queuing on AsyncTask's
        // serial executor.
        new APIRequest(response).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url(method, params));
    }

    /** Blocking call: the whole envelope, or null when the request fails. */
    static JSONObject get(String method, Map<String, String> params) {
        return JSONUtils.GetJSON(url(method, params));
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        return JSONUtils.GetJSON(args[0]);
    }

    /**
     * An object result is handed on as it is, an array as {"items": [...]}, a null result as null;
     * a failed call gives its message (or error), and no reply gives the connection message.
     */
    @Override
    protected void onPostExecute(JSONObject response) {
        // Once the task is cancelled, or has no delegate, nothing is reported.
        if (isCancelled() || delegate == null) return;
        try {
            // A null response from a failed request throws here and ends in the connection message
            // below.
            if (response.optBoolean("success")) {
                if (response.isNull("result")) {
                    delegate.taskSuccess(null);
                } else {
                    JSONObject result = response.optJSONObject("result");
                    if (result == null) {
                        JSONArray items = response.optJSONArray("result");
                        try {
                            // Wraps the array so the delegate always gets an object. For example,
                            // [1,2] becomes {"items": [1,2]}.
                            delegate.taskSuccess(new JSONObject("{ \"items\": " + items.toString() + "}"));
                        } catch (JSONException e) {
                            delegate.taskError("Invalid response");
                        }
                    } else {
                        delegate.taskSuccess(result);
                    }
                }
            } else {
                // optString gives "" when the key is missing.
                delegate.taskError(response.isNull("message") ? response.optString("error") : response.optString("message"));
            }
        } catch (Exception e) {
            delegate.taskError("Please check your internet connection");
        }
    }
}
