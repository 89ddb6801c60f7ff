/*
 * Stand-in for the backend's store and tower calls: getstoreupdates {date} -> {stores: [...]} and
 * gettowerupdates {date} -> {towers: [...]}, each with the items (live or not) updated after date,
 * or all of them when date is missing. Seed: stubs/server/data/stores.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class StoreCalls {

    private static JsonObject data;
    private static String failure;

    static void register(ApiServer s) {
        s.onReset(() -> {
            data = ApiServer.seed("stores");
            failure = null;
        });

        s.add("getstoreupdates", r -> updates("stores", r));
        s.add("gettowerupdates", r -> updates("towers", r));
    }

    private static JsonObject updates(String key, ApiServer.Request r) throws ApiServer.ApiError {
        if (failure != null) throw new ApiServer.ApiError(failure);
        String since = r.get("date");
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (since == null || e.getAsJsonObject().get("updated").getAsString().compareTo(since) > 0) items.add(e);
        }
        JsonObject result = new JsonObject();
        result.add(key, items);
        return result;
    }

    /** For tests: both calls answer {success: false, message} until the next reset. */
    public static void failWith(String message) {
        synchronized (ApiServer.class) {
            failure = message;
        }
    }
}
