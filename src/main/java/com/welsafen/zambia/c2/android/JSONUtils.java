package com.welsafen.zambia.c2.android;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class JSONUtils {

    /**
     * Fetches the URL with a GET and parses the body as a JSON object; null when the request or
     * the parsing fails. Blocking, so it runs off the main thread.
     */
    public static JSONObject GetJSON(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are in milliseconds: 15 s to connect and 30 s per read. A timeout ends
            // in null like any other failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line breaks, so they are put back. JSON ignores them between
                // tokens.
                body.append(line).append('\n');
            }
            reader.close();
            // Throws when the body is not a JSON object, such as a bare array, and that also gives
            // null.
            return new JSONObject(body.toString());
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
