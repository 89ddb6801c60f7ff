package com.welsafen.zambia.c2.android;

import org.json.JSONObject;

/**
 * Callback of an asynchronous server call: the result object (which may be null), the error text,
 * or the progress in percent.
 */
public interface AsyncResponse {

    /**
     * APIRequest passes null here when the envelope's result is null.
     */
    void taskSuccess(JSONObject result);

    /**
     * Either the server's message or error text, or a fixed text when no reply could be read.
     */
    void taskError(String error);

    void taskProgress(int percentage);
}
