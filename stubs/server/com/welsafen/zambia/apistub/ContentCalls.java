/*
 * Stand-in for the backend's content calls: GetProductUpdates, GetKnowledgebaseUpdates and
 * getfaqupdates {date} give the items (live or not) updated after date, or all of them when date
 * is missing; GetFeed {date, sz} gives the social feed newest first, sz items older than date, with
 * meta.end the date of the last one sent; GetCurrentSurvey gives the survey, or an error when there
 * is none; SubmitSurvey {sid, answers} keeps the answers in "submissions". GetFeed's {cid} form (the
 * restaurant screens) is answered by RestaurantCalls, which hands the rest to this one.
 * Seed: stubs/server/data/content.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class ContentCalls {

    private static JsonObject data;

    static void register(ApiServer s) {
        s.onReset(() -> data = ApiServer.seed("content"));

        s.add("GetProductUpdates", r -> result("products", since("products", r)));
        s.add("GetKnowledgebaseUpdates", r -> {
            JsonObject result = result("categories", since("categories", r));
            result.add("articles", since("articles", r));
            return result;
        });
        s.add("getfaqupdates", r -> result("faqs", since("faqs", r)));

        s.add("GetFeed", r -> {
            String before = r.get("date") == null ? "9999-12-31T23:59:59" : r.get("date");
            int size;
            try {
                size = Integer.parseInt(r.get("sz"));
            } catch (NumberFormatException e) {
                size = 50;
            }
            List<JsonObject> older = new ArrayList<>();
            for (JsonElement e : data.getAsJsonArray("feed")) {
                if (date(e).compareTo(before) < 0) older.add(e.getAsJsonObject());
            }
            older.sort((a, b) -> date(b).compareTo(date(a)));
            JsonArray media = new JsonArray();
            for (JsonObject item : older.subList(0, Math.min(size, older.size()))) media.add(item);
            JsonObject meta = new JsonObject();
            meta.addProperty("end", media.size() == 0 ? before : date(media.get(media.size() - 1)));
            JsonObject result = result("media", media);
            result.add("campaign", data.get("campaign"));
            result.add("meta", meta);
            return result;
        });

        s.add("GetCurrentSurvey", r -> survey());
        s.add("SubmitSurvey", r -> {
            if (!r.need("sid").equals(survey().get("id").getAsString())) throw new ApiServer.ApiError("Unknown survey");
            JsonObject submission = new JsonObject();
            submission.addProperty("sid", survey().get("id").getAsLong());
            try {
                submission.add("answers", JsonParser.parseString(r.need("answers")).getAsJsonArray());
            } catch (RuntimeException e) {
                throw new ApiServer.ApiError("Invalid answers");
            }
            if (r.user != null) submission.add("user", r.user.get("Id"));
            data.getAsJsonArray("submissions").add(submission);
            return null;
        });
    }

    /** For tests: the content as the calls see it (the seed and what was submitted) until the next reset. */
    public static JsonObject data() {
        return data;
    }

    private static JsonObject survey() throws ApiServer.ApiError {
        if (!data.has("survey") || data.get("survey").isJsonNull()) throw new ApiServer.ApiError("There is no survey at the moment");
        return data.getAsJsonObject("survey");
    }

    private static JsonArray since(String key, ApiServer.Request r) {
        String since = r.get("date");
        JsonArray items = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(key)) {
            if (since == null || e.getAsJsonObject().get("updated").getAsString().compareTo(since) > 0) items.add(e);
        }
        return items;
    }

    private static String date(JsonElement item) {
        return item.getAsJsonObject().get("date").getAsString();
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }
}
