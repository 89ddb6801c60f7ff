/*
 * Stand-in for the backend's sign-in and push-registration calls: Login (a plain check of the
 * seeded user's password), subscribedevice and UnsubscribeDevice. Seed: stubs/server/data/session.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class SessionCalls {

    static class Device {
        final long userId;
        final String devicetoken;
        final String platform;

        Device(long userId, String devicetoken, String platform) {
            this.userId = userId;
            this.devicetoken = devicetoken;
            this.platform = platform;
        }
    }

    private static final List<JsonObject> users = new ArrayList<>();
    private static final List<Device> devices = new ArrayList<>();

    static void register(ApiServer s) {
        s.onReset(() -> {
            users.clear();
            devices.clear();
            for (JsonElement e : ApiServer.seed("session").getAsJsonArray("users")) {
                JsonObject user = e.getAsJsonObject();
                users.add(user);
                for (JsonElement token : user.getAsJsonArray("tokens")) s.tokens.put(token.getAsString(), user);
            }
        });

        s.add("Login", r -> {
            String email = r.get("email");
            String password = r.get("password");
            for (JsonObject user : users) {
                if (user.get("email").getAsString().equalsIgnoreCase(email)
                        && user.get("password").getAsString().equals(password)) {
                    String token = UUID.randomUUID().toString();
                    r.server.tokens.put(token, user);
                    JsonObject shown = new JsonObject();
                    for (String key : new String[]{"Id", "first_name", "last_name", "email", "telephone"}) {
                        shown.add(key, user.get(key));
                    }
                    shown.addProperty("balance", AccountCalls.owing(user.get("Id").getAsLong()));
                    JsonObject result = new JsonObject();
                    result.add("user", shown);
                    result.addProperty("token", token);
                    return result;
                }
            }
            throw new ApiServer.ApiError("Incorrect email or password");
        });

        s.add("subscribedevice", r -> {
            long userId = r.userId();
            String devicetoken = r.need("devicetoken");
            devices.removeIf(d -> d.devicetoken.equals(devicetoken));
            devices.add(new Device(userId, devicetoken, r.get("platform")));
            return null;
        });

        s.add("UnsubscribeDevice", r -> {
            String devicetoken = r.need("devicetoken");
            devices.removeIf(d -> d.devicetoken.equals(devicetoken) && Objects.equals(d.platform, r.get("platform")));
            return null;
        });
    }

    /** For tests: the device tokens recorded for the user. */
    public static List<String> devicesOf(long userId) {
        synchronized (ApiServer.class) {
            List<String> tokens = new ArrayList<>();
            for (Device d : devices) {
                if (d.userId == userId) tokens.add(d.devicetoken);
            }
            return tokens;
        }
    }
}
