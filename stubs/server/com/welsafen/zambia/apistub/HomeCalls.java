/*
 * Stand-in for the backend's home and promotion calls and the help desk's tickets: GetHome ->
 * {articles, tweets}; getinapppromoupdates {date} -> {products: [...]}, the in-app promotions
 * (deleted or not) updated after date, or all of them when date is missing; addinapppromoclick
 * {id} counts a click on an in-app promotion in "clicks"; getpromotions -> {promotions: [...]},
 * all of them (the app keeps those within their dates); SubmitTicket {name, email, subject, msg,
 * account?} keeps the ticket in "tickets". Seed: stubs/server/data/home.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class HomeCalls {

    private static JsonObject data;

    static void register(ApiServer s) {
        s.onReset(() -> data = ApiServer.seed("home"));

        s.add("GetHome", r -> {
            JsonObject result = new JsonObject();
            result.add("articles", data.get("articles"));
            result.add("tweets", data.get("tweets"));
            return result;
        });
        s.add("getinapppromoupdates", r -> {
            String since = r.get("date");
            JsonArray products = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("inapppromos")) {
                if (since == null || e.getAsJsonObject().get("updated").getAsString().compareTo(since) > 0) products.add(e);
            }
            JsonObject result = new JsonObject();
            result.add("products", products);
            return result;
        });
        s.add("addinapppromoclick", r -> {
            String id = r.need("id");
            boolean known = false;
            for (JsonElement e : data.getAsJsonArray("inapppromos")) {
                known |= e.getAsJsonObject().get("id").getAsString().equals(id);
            }
            if (!known) throw new ApiServer.ApiError("Unknown promotion");
            JsonObject clicks = data.getAsJsonObject("clicks");
            clicks.addProperty(id, clicks.has(id) ? clicks.get(id).getAsInt() + 1 : 1);
            return null;
        });
        s.add("getpromotions", r -> {
            JsonObject result = new JsonObject();
            result.add("promotions", data.get("promotions"));
            return result;
        });
        s.add("SubmitTicket", r -> {
            JsonObject ticket = new JsonObject();
            for (String key : new String[] {"name", "email", "subject", "msg"}) ticket.addProperty(key, r.need(key));
            if (r.get("account") != null) ticket.addProperty("account", r.get("account"));
            if (r.user != null) ticket.add("user", r.user.get("Id"));
            data.getAsJsonArray("tickets").add(ticket);
            return null;
        });
    }

    /** For tests: the calls' data (the seed, the clicks and the tickets) until the next reset. */
    public static JsonObject data() {
        return data;
    }
}
