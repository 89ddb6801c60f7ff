/*
 * Stand-in for the backend's account calls: the signed-in user's services (with their usage,
 * balance and bills), profile (with what the account owes as its balance), notification preferences, friends, saved cards, payment history
 * and the top-up catalogues. Every call works on the account of the user whose token it carries;
 * changes are kept until reset. Seed: stubs/server/data/account.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AccountCalls {

    /** Keys of a GetServices item copied from the seed's service: {reply key, seed key}. */
    private static final String[][] SERVICE_KEYS = {
            // account/hai/LoggedInListActivity (dao/NewUserService)
            {"id", "id"}, {"customer_id", "customer_id"}, {"name", "name"}, {"subscriber_username", "msisdn"},
            {"days_remaining", "days_remaining"}, {"data_remaining_raw", "data_remaining"},
            {"is_unlimited", "is_unlimited"}, {"alias", "alias"},
            // account/MyAccountLoggedInActivity (dao/UserService)
            {"ServiceId", "id"}, {"TotalDays", "days_total"}, {"DaysRemaining", "days_remaining"},
            {"MSISDN", "msisdn"}, {"Speed", "speed"}, {"Title", "title"},
            // account/Services (dao/Service)
            {"ConnectionType", "connection_type"}, {"ServiceType", "service_type"}, {"FUP", "fup"},
            {"Capped", "capped"}, {"AP", "ap"}, {"Status", "status"}, {"ServiceKey", "service_key"},
            {"Login", "login"},
    };

    private static JsonObject state;

    static void register(ApiServer s) {
        s.onReset(() -> state = ApiServer.seed("account"));

        s.add("GetServices", r -> {
            JsonArray services = new JsonArray();
            for (JsonElement e : account(r).getAsJsonArray("services")) services.add(shown(e.getAsJsonObject()));
            return result("services", services);
        });

        s.add("GetServiceUsage", r -> {
            JsonObject service = service(r, r.need("id"));
            Map<String, double[]> sums = sum(service, 30, null);
            double total = 0;
            for (double[] bytes : sums.values()) total += bytes[0] + bytes[1];
            JsonArray usage = new JsonArray();
            for (Map.Entry<String, double[]> e : sums.entrySet()) {
                double bytes = e.getValue()[0] + e.getValue()[1];
                JsonObject row = new JsonObject();
                row.addProperty("name", e.getKey());
                row.addProperty("data", String.format(Locale.ROOT, "%.2f GB", bytes / 1e9));
                row.addProperty("percentage", bytes / total);
                usage.add(row);
            }
            return result("usage", usage);
        });

        s.add("GetServiceBalance", r -> {
            String msisdn = r.need("msisdn");
            for (JsonElement e : account(r).getAsJsonArray("services")) {
                JsonObject service = e.getAsJsonObject();
                if (service.get("msisdn").getAsString().equals(msisdn)) {
                    JsonObject result = new JsonObject();
                    result.addProperty("balance", service.get("data_remaining").getAsDouble() / 1e9);
                    return result;
                }
            }
            throw new ApiServer.ApiError("Unknown number " + msisdn);
        });

        s.add("getusage", r -> {
            String login = r.need("servicelogin");
            int days = Integer.parseInt(r.need("days"));
            String category = r.get("category");
            for (JsonElement e : account(r).getAsJsonArray("services")) {
                JsonObject service = e.getAsJsonObject();
                if (service.get("msisdn").getAsString().equals(login) || service.get("login").getAsString().equals(login)) {
                    JsonArray usage = new JsonArray();
                    for (Map.Entry<String, double[]> sum : sum(service, days, category).entrySet()) {
                        JsonObject row = new JsonObject();
                        row.addProperty("Name", sum.getKey());
                        row.addProperty("Received", sum.getValue()[0]);
                        row.addProperty("Transmitted", sum.getValue()[1]);
                        row.addProperty("Total", sum.getValue()[0] + sum.getValue()[1]);
                        usage.add(row);
                    }
                    return result("usage", usage);
                }
            }
            throw new ApiServer.ApiError("Unknown service " + login);
        });

        s.add("GetPreferences", r -> {
            JsonObject stored = account(r).getAsJsonObject("preferences");
            JsonArray preferences = new JsonArray();
            for (String key : new String[]{"remaining", "topup", "quota"}) {
                JsonArray channels = stored.getAsJsonArray(key);
                JsonObject value = new JsonObject();
                value.addProperty("sms", channels.contains(new JsonPrimitive("sms")));
                value.addProperty("email", channels.contains(new JsonPrimitive("email")));
                JsonObject preference = new JsonObject();
                preference.addProperty("key", key);
                preference.add("value", value);
                preferences.add(preference);
            }
            JsonObject result = result("preferences", preferences);
            result.add("push", stored.get("push"));
            return result;
        });

        s.add("UpdateNotifications", r -> {
            JsonObject sent;
            try {
                sent = JsonParser.parseString(r.need("json")).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiServer.ApiError("Invalid preferences");
            }
            JsonObject stored = new JsonObject();
            for (String key : new String[]{"remaining", "topup", "quota"}) {
                if (!(sent.get(key) instanceof JsonArray)) throw new ApiServer.ApiError("Invalid preferences");
                stored.add(key, sent.get(key));
            }
            stored.addProperty("push", sent.has("push") && sent.get("push").getAsBoolean());
            account(r).add("preferences", stored);
            JsonObject result = new JsonObject();
            result.addProperty("feedback", "Your notification preferences have been saved.");
            return result;
        });

        s.add("GetProfile", r -> {
            // The app reads the user two levels down: result.user.user.
            JsonObject user = new JsonObject();
            for (String key : new String[]{"Id", "first_name", "last_name", "email", "telephone"}) {
                user.add(key, r.needUser().get(key));
            }
            user.addProperty("balance", owing(r.userId()));
            JsonObject inner = new JsonObject();
            inner.add("user", user);
            inner.addProperty("token", r.get("token"));
            return result("user", inner);
        });

        s.add("UpdateProfile", r -> {
            JsonObject user = r.needUser();
            String first = r.need("FirstName");
            String last = r.need("LastName");
            user.addProperty("first_name", first);
            user.addProperty("last_name", last);
            user.addProperty("telephone", r.params.getOrDefault("MobileNumber", ""));
            return null;
        });

        s.add("UpdateServiceAlias", r -> {
            service(r, r.need("serviceId")).addProperty("alias", r.need("alias"));
            return null;
        });

        s.add("GetFriends", r -> result("friends", account(r).getAsJsonArray("friends")));

        s.add("gettopups", r -> {
            // By MSISDN (account/topup/SelectMSISDNActivity, "__" before a number is found): the card products.
            if (r.get("MSISDN") != null) return result("topups", state.getAsJsonArray("card_topups"));
            String serviceId = r.need("serviceId");
            JsonArray topups = state.getAsJsonObject("topups").getAsJsonArray(serviceId.split("-")[0]);
            return result("topups", topups == null ? new JsonArray() : topups);
        });

        s.add("getfriendtopups", r -> {
            String id = r.need("id");
            for (JsonElement friend : account(r).getAsJsonArray("friends")) {
                if (friend.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return result("topups", state.getAsJsonObject("topups").getAsJsonArray("LTE"));
                }
            }
            throw new ApiServer.ApiError("Unknown friend");
        });

        s.add("getavailabletopups", r -> {
            r.need("msisdn");
            return result("topups", state.getAsJsonArray("card_topups"));
        });

        s.add("GetServiceBills", r -> result("bills", service(r, r.need("ServiceId")).getAsJsonArray("bills")));

        s.add("getcards", r -> result("cards", account(r).getAsJsonArray("cards")));

        s.add("deletecard", r -> {
            String id = r.need("CardId");
            JsonArray cards = account(r).getAsJsonArray("cards");
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getAsJsonObject().get("Id").getAsString().equals(id)) {
                    cards.remove(i);
                    return null;
                }
            }
            throw new ApiServer.ApiError("Card not found");
        });

        s.add("GetPaymentHistory", r -> result("payments", account(r).getAsJsonArray("payments")));
    }

    /** Adds bytes to the data left on the user's service with that number, as a paid top-up does. */
    public static void addData(long userId, String msisdn, double bytes) {
        synchronized (ApiServer.class) {
            for (JsonElement e : state.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(userId)).getAsJsonArray("services")) {
                JsonObject service = e.getAsJsonObject();
                if (service.get("msisdn").getAsString().equals(msisdn)) {
                    service.addProperty("data_remaining", service.get("data_remaining").getAsDouble() + bytes);
                }
            }
        }
    }

    /** Marks the bill of the user's services paid, as a settled bill payment does. */
    public static void payBill(long userId, String billId) {
        synchronized (ApiServer.class) {
            for (JsonElement e : state.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(userId)).getAsJsonArray("services")) {
                for (JsonElement bill : e.getAsJsonObject().getAsJsonArray("bills")) {
                    if (bill.getAsJsonObject().get("id").getAsString().equals(billId)) bill.getAsJsonObject().addProperty("is_paid", true);
                }
            }
        }
    }

    /** What the user's account owes, the total of its services' unpaid bills: the user's balance. */
    static double owing(long userId) {
        double owing = 0;
        for (JsonElement e : state.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(userId)).getAsJsonArray("services")) {
            for (JsonElement bill : e.getAsJsonObject().getAsJsonArray("bills")) {
                if (!bill.getAsJsonObject().get("is_paid").getAsBoolean()) owing += bill.getAsJsonObject().get("total").getAsDouble();
            }
        }
        return owing;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }

    private static JsonObject account(ApiServer.Request r) throws ApiServer.ApiError {
        JsonObject account = state.getAsJsonObject("accounts").getAsJsonObject(String.valueOf(r.userId()));
        if (account == null) throw new ApiServer.ApiError("No account");
        return account;
    }

    private static JsonObject service(ApiServer.Request r, String id) throws ApiServer.ApiError {
        for (JsonElement e : account(r).getAsJsonArray("services")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError("Unknown service " + id);
    }

    /** A GetServices item: the keys that the three readers of the call use. */
    private static JsonObject shown(JsonObject service) {
        JsonObject shown = new JsonObject();
        for (String[] key : SERVICE_KEYS) shown.add(key[0], service.get(key[1]));
        double total = service.get("data_total").getAsDouble();
        double left = service.get("data_remaining").getAsDouble();
        shown.addProperty("data_remaining", left / 1e9);
        shown.addProperty("TotalData", total / 1e6);
        shown.addProperty("DataRemaining", left / 1e6);
        shown.addProperty("Quota", (int) (total / 1e9));
        shown.addProperty("Usage", (total - left) / 1e9);
        shown.add("ChildServices", new JsonArray());
        return shown;
    }

    /**
     * Received and transmitted bytes of the service's usage records of the last days, by category,
     * or by name within one category; the biggest first.
     */
    private static Map<String, double[]> sum(JsonObject service, int days, String category) {
        Map<String, double[]> sums = new LinkedHashMap<>();
        for (JsonElement e : service.getAsJsonArray("usage")) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("days_ago").getAsInt() >= days) continue;
            if (category != null && !record.get("category").getAsString().equals(category)) continue;
            String key = record.get(category == null ? "category" : "name").getAsString();
            double[] bytes = sums.computeIfAbsent(key, k -> new double[2]);
            bytes[0] += record.get("received").getAsDouble();
            bytes[1] += record.get("transmitted").getAsDouble();
        }
        List<Map.Entry<String, double[]>> sorted = new ArrayList<>(sums.entrySet());
        sorted.sort((a, b) -> Double.compare(b.getValue()[0] + b.getValue()[1], a.getValue()[0] + a.getValue()[1]));
        Map<String, double[]> result = new LinkedHashMap<>();
        for (Map.Entry<String, double[]> e : sorted) result.put(e.getKey(), e.getValue());
        return result;
    }
}
