/*
 * Stand-in for the backend's web payments (account/hai/payment/MakePaymentActivity): a top-up of
 * one of the user's services or of another subscriber's LTE service, a top-up for a friend or a
 * bill, each started as a Billing transaction with its payment page, and the state of that
 * transaction. The page,
 * https://service.example/pay/<id>, is a plain page of this stand-in; it never leads anywhere, so
 * the app learns the outcome by polling, once a test has settled the transaction. Prices, bills
 * and friends come from the account calls (AccountCalls); a paid top-up adds its data to the
 * service, a paid bill is marked paid. Seed: stubs/server/data/payment.json (data per top-up).
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PaymentCalls {

    private static JsonObject state;
    /** Currency of each transaction started here, by id. */
    private static final Map<String, String> currencies = new HashMap<>();

    static void register(ApiServer s) {
        s.onReset(() -> {
            state = ApiServer.seed("payment");
            currencies.clear();
        });

        s.add("InitiateTopUpPayment", r -> {
            String serviceId = r.need("ServiceId");
            String msisdn = null;
            for (JsonElement e : ask(r, "GetServices", null, null).getAsJsonArray("services")) {
                if (e.getAsJsonObject().get("id").getAsString().equals(serviceId)) {
                    msisdn = e.getAsJsonObject().get("subscriber_username").getAsString();
                }
            }
            // Another subscriber's number, topped up by its LTE service id (account/TopupOther)
            if (msisdn == null && serviceId.startsWith("LTE-") && WalletCalls.subscriber(serviceId.substring(4)) != null) {
                msisdn = serviceId.substring(4);
            }
            if (msisdn == null) throw new ApiServer.ApiError("Unknown service " + serviceId);
            JsonObject topup = topup(ask(r, "gettopups", "serviceId", serviceId), r.need("TopupId"));
            long userId = r.userId();
            String number = msisdn;
            double bytes = state.getAsJsonObject("topup_bytes").get(topup.get("id").getAsString()).getAsDouble();
            return start(r, topup.get("name").getAsString() + " for " + serviceId, topup.getAsJsonObject("price"),
                    "including_vat", () -> AccountCalls.addData(userId, number, bytes));
        });

        // The friend's number is not one of this stand-in's accounts, so nothing else changes when it is paid.
        s.add("initiatefriendtopup", r -> {
            String friendId = r.need("FriendId");
            JsonObject topup = topup(ask(r, "getfriendtopups", "id", friendId), r.need("TopupId"));
            return start(r, topup.get("name").getAsString() + " for friend " + friendId, topup.getAsJsonObject("price"),
                    "including_vat", null);
        });

        s.add("InitiateBillPayment", r -> {
            String billId = r.need("BillId");
            for (JsonElement e : ask(r, "GetServiceBills", "ServiceId", r.need("ServiceId")).getAsJsonArray("bills")) {
                JsonObject bill = e.getAsJsonObject();
                if (!bill.get("id").getAsString().equals(billId)) continue;
                if (bill.get("is_paid").getAsBoolean()) throw new ApiServer.ApiError("This bill has already been paid");
                long userId = r.userId();
                return start(r, "Bill " + billId, bill, "total", () -> AccountCalls.payBill(userId, billId));
            }
            throw new ApiServer.ApiError("Unknown bill " + billId);
        });

        s.add("PollPaymentSuccess", r -> {
            String id = r.need("TransactionId");
            Billing.Transaction t = Billing.get(id);
            if (t == null || t.userId != r.userId() || !currencies.containsKey(id)) {
                throw new ApiServer.ApiError("Unknown transaction " + id);
            }
            JsonObject result = new JsonObject();
            result.addProperty("status", Billing.PAID.equals(t.status) ? "COMPLETED" : t.status);
            result.addProperty("currency", currencies.get(id));
            result.addProperty("amount", String.format(Locale.ROOT, "%.2f", t.amount));
            return result;
        });

        s.page("/pay/", id -> {
            Billing.Transaction t = Billing.get(id);
            if (t == null || !currencies.containsKey(id)) return null;
            return String.format(Locale.ROOT, "<html><body><h1>Payment %s</h1><p>%s</p><p>%s %.2f</p><p>%s</p></body></html>",
                    t.id, t.description, currencies.get(id), t.amount, t.status);
        });
    }

    /** A PENDING transaction for the amount under amountKey of priced, and its payment page. */
    private static JsonObject start(ApiServer.Request r, String description, JsonObject priced, String amountKey, Runnable onPaid)
            throws ApiServer.ApiError {
        Billing.Transaction t = Billing.create(r.userId(), description, priced.get(amountKey).getAsDouble(), onPaid);
        currencies.put(t.id, priced.get("currency").getAsString());
        JsonObject result = new JsonObject();
        result.addProperty("paymentUrl", "https://service.example/pay/" + t.id);
        result.addProperty("transactionId", t.id);
        return result;
    }

    private static JsonObject topup(JsonObject list, String id) throws ApiServer.ApiError {
        for (JsonElement e : list.getAsJsonArray("topups")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError("Unknown top-up " + id);
    }

    /** The answer of an account call, asked for the same user. */
    private static JsonObject ask(ApiServer.Request r, String method, String key, String value) throws ApiServer.ApiError {
        Map<String, String> params = new HashMap<>();
        params.put("token", r.get("token"));
        if (key != null) params.put(key, value);
        return ApiServer.GSON.toJsonTree(r.server.call(method).answer(new ApiServer.Request(method, params, r.server))).getAsJsonObject();
    }
}
