/*
 * Keeps the backend informed of this device's Firebase push token. When Firebase reports a
 * refreshed token, registerDevice builds a parameter map with the device token, a fixed platform
 * code and the user's session token, and sends it through API only when both tokens are non-empty.
 * API turns the map into a query string on a fixed endpoint and hands it to APIRequest. APIRequest
 * fetches JSON on the thread pool and sorts the standard response envelope into success or error
 * callbacks on the main thread. Registration uses fetchDeviceRegResponse, whose callbacks do
 * nothing, so the outcome of a subscription is not acted on.
 */
package com.welsafen.zambia.customer.pushnotifications;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.welsafen.zambia.c2.android.AsyncResponse;
import com.welsafen.zambia.c2.android.JSONUtils;
import com.welsafen.zambia.customer.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    private static final String TAG = "MyFirebaseIIDService";

    AsyncResponse fetchDeviceRegResponse = new AsyncResponse() {
        @Override
        public void taskProgress(int percentage) {

        }

        @Override
        public void taskSuccess(JSONObject response) {

        }

        @Override
        public void taskError(String error) {

        }

    };

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        registerDevice();
    }

    //  send updated instance ID token to your app
    public void registerDevice() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("devicetoken", FirebaseInstanceId.getInstance().getToken());
        params.put("platform", "2");
        params.put("token", MyApplication.CurrentUser.Token);

        // Both checks must pass, so the request is skipped while Firebase has no token yet or the
        // user's session token is empty; nothing retries until the next onTokenRefresh or another
        // registerDevice call.
        if (!TextUtils.isEmpty(FirebaseInstanceId.getInstance().getToken())
                && !TextUtils.isEmpty(MyApplication.CurrentUser.Token)) {

            API("subscribedevice", params, fetchDeviceRegResponse);
        }
    }

    public void API(String method, HashMap<String, String> params, AsyncResponse mAsyncResponse) {

        // The token is written again here, so every request through API carries the current
        // session token even when the caller's map lacks it; note that the caller's map is changed
        // in place.
        params.put("token", MyApplication.CurrentUser.Token);

        String requestURL = "https://service.example/api/v2/" + method + "?";

        //parse parameters
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            try {
                requestURL += key + "=" + URLEncoder.encode(value, "UTF-8") + "&";
            } catch (UnsupportedEncodingException ex) {
            }
        }
        // Only the method is logged; the query string carries the user's tokens
        Log.d("API", method);
        // THREAD_POOL_EXECUTOR lets this request run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new APIRequest(mAsyncResponse).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, requestURL);
    }

    /**
     * Runs one GET of a prepared URL off the main thread, then in onPostExecute unpacks the
     * server's {success, result, message/error} envelope and calls the matching method on
     * delegate.
     */
    private class APIRequest extends AsyncTask<String, Object, JSONObject> {

        public AsyncResponse delegate = null;

        public APIRequest(AsyncResponse asyncResponse) {
            delegate = asyncResponse;//Assigning call back interface through constructor
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            String requestURL = params[0];
            return JSONUtils.GetJSON(requestURL);
        }

        @Override
        protected void onPostExecute(JSONObject response) {

            // A cancelled task delivers no callback at all.
            if (isCancelled()) return;
            if (delegate != null) {
                try {
                    // If GetJSON yields null, this call throws NullPointerException, which the
                    // outer catch turns into the connection error message.
                    boolean success = response.optBoolean("success");
                    if (success) {
                        //Success
                        if (!response.isNull("result")) {
                            JSONObject result = response.optJSONObject("result");
                            if (result == null) {
                                //Array
                                JSONArray resultArray = response.optJSONArray("result");
                                try {
                                    JSONObject arrayResponse = new JSONObject("{ \"items\": " + resultArray.toString() + "}");
                                    delegate.taskSuccess(arrayResponse);
                                } catch (JSONException e) {
                                    delegate.taskError("Invalid response");
                                }
                            } else {
                                //Object
                                delegate.taskSuccess(result);
                            }
                        } else {
                            //Else return null
                            delegate.taskSuccess(null);
                        }
                    } else {
                        //Get error description and call error callback
                        String errorDesc = "message";
                        // "message" is preferred. "error" is used when "message" is missing or
                        // JSON null. When neither is present, optString returns "", so taskError
                        // receives an empty string.
                        if (response.isNull(errorDesc)) {
                            errorDesc = "error";
                        }
                        errorDesc = response.optString(errorDesc);
                        delegate.taskError(errorDesc);
                    }
                } catch (Exception e) {
                    // Every exception in this block lands here, including one thrown by the
                    // delegate's own taskSuccess, which then also receives taskError.
                    delegate.taskError("Please check your internet connection");
                }
            }
        }
    }

}
