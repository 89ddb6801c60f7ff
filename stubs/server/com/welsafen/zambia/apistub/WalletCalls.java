/*
 * Stand-in for the backend's wallet calls: checking and looking up numbers, card top-ups, MTN
 * mobile-money top-ups, ZESA meters' details and account payments by EcoCash or PayNow. Each
 * payment is a Billing transaction, pending until a test marks it paid or failed; the replies
 * tell its state. A card
 * top-up answers "pending" (an error) until then, and the same purchase sent again gets its result.
 * PayNow's page (browseUrl, /paynow/<transId>) only shows the payment: its link returns to the
 * merchant at a URL with pollpaynowpayment in it. Top-up products are account.json's card_topups.
 * Seed: stubs/server/data/wallet.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashMap;
import java.util.Map;

public class WalletCalls {

    private static JsonObject state;
    private static JsonArray products;
    /** Card top-ups sent and not yet answered with their result: purchase -> transaction id. */
    private static final Map<String, String> purchases = new HashMap<>();

    static void register(ApiServer s) {
        s.onReset(() -> {
            state = ApiServer.seed("wallet");
            products = ApiServer.seed("account").getAsJsonArray("card_topups");
            purchases.clear();
        });

        s.add("VerifyMsisdn", r -> {
            r.needUser();
            if (subscriber(r.need("msisdn")) == null) throw new ApiServer.ApiError("Unknown number");
            return null;
        });

        s.add("GetAccountByMSISDN", r -> {
            r.needUser();
            JsonObject subscriber = subscriber(r.need("MSISDN"));
            return subscriber == null ? null : result("subscriber", subscriber);
        });

        s.add("purchasetopup", r -> {
            String msisdn = number(r, "MSISDN");
            JsonObject product = product(r.need("ProductCode"));
            String card;
            if ("true".equals(r.get("NewCard"))) {
                r.need("CardName");
                r.need("CardExpiry");
                card = r.need("CardNumber");
            } else {
                card = r.need("CardId");
                boolean saved = false;
                for (JsonElement e : ((JsonObject) s.call("getcards").answer(r)).getAsJsonArray("cards")) {
                    saved |= e.getAsJsonObject().get("Id").getAsString().equals(card);
                }
                if (!saved) throw new ApiServer.ApiError("Card not found");
            }
            r.need("CardCvv");
            String purchase = r.userId() + "/" + msisdn + "/" + product.get("product_code").getAsString() + "/" + card;
            Billing.Transaction t = Billing.get(purchases.getOrDefault(purchase, ""));
            if (t == null) {
                t = Billing.create(r.userId(), product.get("product_description").getAsString() + " for " + msisdn,
                        product.get("price").getAsDouble(), null);
                purchases.put(purchase, t.id);
            }
            if (Billing.PENDING.equals(t.status)) {
                throw new ApiServer.ApiError("Payment pending: approve it with your bank, then pay again");
            }
            purchases.remove(purchase);
            if (Billing.FAILED.equals(t.status)) throw new ApiServer.ApiError("Card declined");
            JsonObject result = new JsonObject();
            result.addProperty("message", "Your " + t.description + " is paid ("
                    + product.get("currency").getAsString() + t.amount + ").");
            return result;
        });

        s.add("InitiateMobileTransaction", r -> {
            String telephone = r.need("Telephone");
            String msisdn = number(r, "MSISDN");
            JsonObject product = product(r.need("ProductCode"));
            String amount = product.get("currency").getAsString() + product.get("price").getAsDouble();
            Billing.Transaction t = Billing.create(r.userId(), product.get("product_description").getAsString()
                    + " for " + msisdn + " by mobile money from " + telephone, product.get("price").getAsDouble(), null);
            JsonObject result = new JsonObject();
            result.addProperty("transactionId", Integer.parseInt(t.id));
            result.addProperty("message", "Approve the payment of " + amount + " on " + telephone + ".");
            return result;
        });

        s.add("GetMobileTransactionStatus", r -> {
            Billing.Transaction t = transaction(r, r.need("transactionId"));
            JsonObject result = new JsonObject();
            if (Billing.PAID.equals(t.status)) {
                result.addProperty("code", "000");
                result.addProperty("message", "Paid: " + t.description + ".");
            } else if (Billing.FAILED.equals(t.status)) {
                result.addProperty("code", "901");
                result.addProperty("message", "The payment was declined.");
            } else {
                result.addProperty("code", "900");
                result.addProperty("message", "Waiting for approval.");
            }
            return result;
        });

        s.add("GetZesaDetails", r -> {
            String meter = r.need("meternumber");
            JsonObject details = state.getAsJsonObject("meters").getAsJsonObject(meter);
            if (details == null) throw new ApiServer.ApiError("Unknown meter number " + meter);
            JsonObject bill = details.deepCopy();
            bill.addProperty("number", meter);
            return bill;
        });

        s.add("InitiateEcoCashPayment", r -> payment(r, "EcoCash"));

        s.add("PollEcoCashPayment", r -> {
            // The app stops polling only on the error "failed".
            Billing.Transaction t = transaction(r, r.need("tid"));
            if (Billing.FAILED.equals(t.status)) throw new ApiServer.ApiError("failed");
            if (Billing.PENDING.equals(t.status)) throw new ApiServer.ApiError("Payment pending");
            return result("status", new JsonPrimitive(t.status));
        });

        s.add("InitiatePayNowPayment", r -> {
            r.need("authemail");
            JsonObject result = payment(r, "PayNow");
            result.addProperty("browseUrl", "https://service.example/paynow/" + result.get("transId"));
            return result;
        });

        s.page("/paynow/", tid -> {
            Billing.Transaction t = Billing.get(tid);
            if (t == null) return null;
            return "<!DOCTYPE html><html><head><title>PayNow</title></head><body><h1>PayNow</h1><p>"
                    + t.description + ": " + t.amount + "</p><p><a href=\"/api/v2/pollpaynowpayment?tid=" + t.id
                    + "\">Return to the merchant</a></p></body></html>";
        });

        s.add("PollPayNowPayment", r -> {
            Billing.Transaction t = transaction(r, r.need("tid"));
            if (Billing.FAILED.equals(t.status)) throw new ApiServer.ApiError("Payment failed");
            if (Billing.PENDING.equals(t.status)) throw new ApiServer.ApiError("Payment pending");
            return result("status", new JsonPrimitive(t.status));
        });
    }

    /** An account payment of the amount typed, from the number given, for its bill (billkey) if any: {transId}. */
    private static JsonObject payment(ApiServer.Request r, String method) throws ApiServer.ApiError {
        String msisdn = r.need("msisdn");
        double amount;
        try {
            amount = Double.parseDouble(r.need("amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!(amount > 0)) throw new ApiServer.ApiError("Invalid amount");
        String billkey = r.get("billkey");
        String description = method + " payment from " + msisdn + (billkey == null || billkey.isEmpty() ? "" : " for " + billkey);
        Billing.Transaction t = Billing.create(r.userId(), description, amount, null);
        JsonObject result = new JsonObject();
        result.addProperty("transId", Integer.parseInt(t.id));
        return result;
    }

    static JsonObject subscriber(String msisdn) {
        return state.getAsJsonObject("subscribers").getAsJsonObject(msisdn);
    }

    /** The known number in the parameter, for a signed-in user. */
    private static String number(ApiServer.Request r, String key) throws ApiServer.ApiError {
        r.needUser();
        String msisdn = r.need(key);
        if (subscriber(msisdn) == null) throw new ApiServer.ApiError("Unknown number " + msisdn);
        return msisdn;
    }

    private static JsonObject product(String code) throws ApiServer.ApiError {
        for (JsonElement e : products) {
            if (e.getAsJsonObject().get("product_code").getAsString().equals(code)) return e.getAsJsonObject();
        }
        throw new ApiServer.ApiError("Unknown product " + code);
    }

    /** The user's transaction with that id. */
    private static Billing.Transaction transaction(ApiServer.Request r, String id) throws ApiServer.ApiError {
        Billing.Transaction t = Billing.get(id);
        if (t == null || t.userId != r.userId()) throw new ApiServer.ApiError("Unknown transaction " + id);
        return t;
    }

    private static JsonObject result(String key, JsonElement value) {
        JsonObject result = new JsonObject();
        result.add(key, value);
        return result;
    }
}
