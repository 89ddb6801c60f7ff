/*
 * Stand-in for the backend's Wi-Fi ("FOTG") user calls: FotgGetUsers (the account's services and
 * its Wi-Fi users with their devices), FotgSuggestUsername, FotgCreateUser and FotgUpdateUser.
 * Users belong to the account of the token's user and hang off one of its services (as GetServices
 * lists them); changes are kept until reset. Seed: stubs/server/data/fotg.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FotgCalls {

    private static final String DOMAIN = "@wifi-users.example";
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static JsonObject state;

    static void register(ApiServer s) {
        s.onReset(() -> state = ApiServer.seed("fotg"));

        s.add("FotgGetUsers", r -> {
            JsonObject result = new JsonObject();
            result.add("services", services(r));
            result.add("users", users(r));
            return result;
        });

        s.add("FotgSuggestUsername", r -> {
            String base = String.join(".", r.need("name").toLowerCase(Locale.ROOT).trim().split("[^a-z]+"))
                    .replaceAll("^\\.|\\.$", "");
            if (base.isEmpty()) throw new ApiServer.ApiError("A username needs a name with letters");
            String username = base;
            for (int n = 2; taken(username + DOMAIN); n++) username = base + n;
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < 8; i++) password.append(PASSWORD_CHARS.charAt(RANDOM.nextInt(PASSWORD_CHARS.length())));
            JsonObject result = new JsonObject();
            result.addProperty("username", username + DOMAIN);
            result.addProperty("password", password.toString());
            return result;
        });

        s.add("FotgCreateUser", r -> {
            String username = r.need("username");
            String login = username.endsWith(DOMAIN) ? username.substring(0, username.length() - DOMAIN.length()) : "";
            if (!login.matches("[A-Za-z0-9._-]+")) throw new ApiServer.ApiError("Choose a username of letters, digits, dots or dashes");
            if (taken(username)) throw new ApiServer.ApiError("The username " + login + " is taken");
            if (r.need("password").length() < 6) throw new ApiServer.ApiError("The password needs at least 6 characters");
            JsonArray users = users(r);
            long id = 7001;
            for (JsonObject other : everyUser()) id = Math.max(id, other.get("id").getAsLong() + 1);
            JsonObject user = new JsonObject();
            user.addProperty("id", id);
            user.addProperty("CustomerKey", r.userId());
            user.addProperty("IsPrimaryUser", false);
            user.addProperty("Status", 1);
            user.addProperty("StatusDescription", "Active");
            user.addProperty("LastSentConnectionDetails", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT).format(new Date()));
            user.addProperty("Password", r.get("password"));
            user.add("Devices", new JsonArray());
            JsonArray radchecks = new JsonArray();
            JsonObject radcheck = new JsonObject();
            radcheck.addProperty("UserName", username);
            radchecks.add(radcheck);
            user.add("Radchecks", radchecks);
            fill(r, user);
            users.add(user);
            return null;
        });

        s.add("FotgUpdateUser", r -> {
            String userId = r.need("userId");
            for (JsonElement e : users(r)) {
                JsonObject user = e.getAsJsonObject();
                if (!user.get("id").getAsString().equals(userId)) continue;
                String username = r.get("username");
                if (username != null && !username.equals(user.getAsJsonArray("Radchecks").get(0).getAsJsonObject().get("UserName").getAsString())) {
                    throw new ApiServer.ApiError("The username cannot be changed");
                }
                fill(r, user);
                return null;
            }
            throw new ApiServer.ApiError("Unknown user " + userId);
        });
    }

    /** Name, email, mobile and service of the request into the user, after checking them. */
    private static void fill(ApiServer.Request r, JsonObject user) throws ApiServer.ApiError {
        String name = r.need("name");
        String email = r.need("email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiServer.ApiError("Invalid email address " + email);
        String key = r.need("servicekey");
        JsonObject service = null;
        for (JsonElement e : services(r)) {
            if (e.getAsJsonObject().get("ServiceKey").getAsString().equals(key)) service = e.getAsJsonObject();
        }
        if (service == null) throw new ApiServer.ApiError("Unknown service " + key);
        user.addProperty("Name", name);
        user.addProperty("Email", email);
        user.addProperty("MobileNo", r.get("mobile") == null ? "" : r.get("mobile"));
        user.addProperty("ServiceKey", service.get("ServiceKey").getAsLong());
        user.add("ServiceType", service.get("ServiceType"));
        user.add("ServiceLogin", service.get("Login"));
    }

    /** The account's services as GetServices gives them. */
    private static JsonArray services(ApiServer.Request r) throws ApiServer.ApiError {
        return ApiServer.GSON.toJsonTree(r.server.call("GetServices").answer(r)).getAsJsonObject().getAsJsonArray("services");
    }

    /** The Wi-Fi users of the token's account (an empty list is made for an account without any). */
    private static JsonArray users(ApiServer.Request r) throws ApiServer.ApiError {
        JsonObject accounts = state.getAsJsonObject("accounts");
        String id = String.valueOf(r.userId());
        if (!accounts.has(id)) {
            JsonObject account = new JsonObject();
            account.add("users", new JsonArray());
            accounts.add(id, account);
        }
        return accounts.getAsJsonObject(id).getAsJsonArray("users");
    }

    /** Every Wi-Fi user of every account. */
    private static List<JsonObject> everyUser() {
        List<JsonObject> all = new ArrayList<>();
        for (String id : state.getAsJsonObject("accounts").keySet()) {
            for (JsonElement e : state.getAsJsonObject("accounts").getAsJsonObject(id).getAsJsonArray("users")) {
                all.add(e.getAsJsonObject());
            }
        }
        return all;
    }

    /** Whether any user of any account signs in with the username (with its domain). */
    private static boolean taken(String username) {
        for (JsonObject user : everyUser()) {
            for (JsonElement radcheck : user.getAsJsonArray("Radchecks")) {
                if (radcheck.getAsJsonObject().get("UserName").getAsString().equalsIgnoreCase(username)) return true;
            }
        }
        return false;
    }
}
