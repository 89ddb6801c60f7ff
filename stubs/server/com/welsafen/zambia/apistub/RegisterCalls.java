/*
 * Stand-in for the backend's registration call, CreateAccount (account/Register): a customer
 * account with the registration ID (sent as msisdn) and the phone number on record is registered
 * once. Seed: stubs/server/data/register.json.
 */
package com.welsafen.zambia.apistub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class RegisterCalls {

    private static JsonObject state;

    static void register(ApiServer s) {
        s.onReset(() -> state = ApiServer.seed("register"));

        s.add("CreateAccount", r -> {
            String registrationId = r.need("msisdn");
            String telephone = r.need("telephone");
            if (!telephone.matches("260\\d{9}")) throw new ApiServer.ApiError("Invalid phone number " + telephone);
            for (JsonElement e : state.getAsJsonArray("accounts")) {
                JsonObject account = e.getAsJsonObject();
                if (!account.get("registration_id").getAsString().equalsIgnoreCase(registrationId.trim())) continue;
                if (account.get("registered").getAsBoolean()) {
                    throw new ApiServer.ApiError("This account is already registered. Sign in with your email address and password.");
                }
                if (!account.get("telephone").getAsString().equals(telephone)) {
                    throw new ApiServer.ApiError("The phone number does not match the one on this account.");
                }
                account.addProperty("registered", true);
                JsonObject result = new JsonObject();
                result.addProperty("feedback", "Your account is registered. We have sent your sign-in details by SMS to " + telephone + ".");
                return result;
            }
            throw new ApiServer.ApiError("We could not find an account with the registration ID " + registrationId + ".");
        });
    }
}
