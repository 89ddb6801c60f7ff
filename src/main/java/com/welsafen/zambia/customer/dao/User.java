/*
 * Holds the signed-in user's profile and balance, read from the local database by token or from a
 * JSON response that nests a user object. Save and DeleteAll go through the same open database,
 * and getBalance formats the balance as US dollars.
 */
package com.welsafen.zambia.customer.dao;

import android.database.Cursor;

import com.welsafen.zambia.customer.DatabaseHelper;
import com.welsafen.zambia.customer.MyApplication;

import java.text.NumberFormat;
import java.util.Locale;

import org.json.JSONObject;

public class User
{

	public long    Id = 0;
	public String  Prefix = "";
	public String  FirstName = "Guest";
	public String  LastName = "User";
	public String  JobTitle = "";
	public String  Company = "";
	public String  Company2 = "";
	public String  AddressLine1 = "";
	public String  AddressLine2 = "";
	public String  City = "";
	public String  Country = "";
	public String  WorkPhone = "";
	public String  Fax = "";
	public String  HomePhone = "";
	public String  MobileNumber = "";
	public String  BillingEmail = "";
	public String  Emails = "";
	public String  Website = "";
	public String  EmailAddress = "";
	public String  ZolId = "";
	public Double  CurrentBalance = 0.0;
	public String  Token = "";

    public User() {}

    /**
     * With no matching row, the Guest and User name defaults stay and Id stays 0; the cursor is
     * closed either way.
     */
    public User(String token) {
        Cursor cursor = MyApplication.getOpenDatabase().findUserByToken(token);

        if (null != cursor) {
            if (cursor.getCount() > 0) {
                Id = Long.parseLong(DatabaseHelper.GetColumnValue(cursor, "_id"));
                FirstName = DatabaseHelper.GetColumnValue(cursor, "first_name");
                LastName = DatabaseHelper.GetColumnValue(cursor, "last_name");
                ZolId = DatabaseHelper.GetColumnValue(cursor, "zol_id");
                CurrentBalance = Double.parseDouble(DatabaseHelper.GetColumnValue(cursor, "current_balance"));
                Token = DatabaseHelper.GetColumnValue(cursor, "token");
                // EmailAddress comes from the zol_id column, matching the JSON constructor, which
                // fills both from the same email key.
                EmailAddress = DatabaseHelper.GetColumnValue(cursor, "zol_id");
            }
            cursor.close();
        }
    }

    public User(final JSONObject object) {
        // Without a nested "user" object the Guest and User defaults stay.
        if(null != object && null != object.optJSONObject("user")) {
            JSONObject user = object.optJSONObject("user");

            // Id falls back to UserId when Id is missing or 0.
            Id = user.optLong("Id", 0);
            if(Id == 0)
                Id = user.optLong("UserId", 0);
            FirstName = user.optString("first_name", "");
            LastName = user.optString("last_name", "");
            EmailAddress = user.optString("email", "");
            ZolId = user.optString("email", "");
            MobileNumber = user.optString("telephone", "");
            CurrentBalance = user.optDouble("balance", 0);
            // The token sits on the outer object, beside user, not inside it.
            Token = object.optString("token", "");
        }
    }

    /**
     * Only the names, ZolId, balance and token are passed, so Id, EmailAddress and MobileNumber
     * are not stored by this call.
     */
    public void Save() {
        MyApplication.getOpenDatabase().insertOrUpdateUser(FirstName, LastName, ZolId, CurrentBalance, Token);
    }

    public static void DeleteAll() {
        MyApplication.getOpenDatabase().deleteAllUsers();
    }

    public String getBalance(){
        // Example: a balance of 12.5 gives "$12.50".
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(new Locale("en", "US"));

        return currencyFormat.format(CurrentBalance);
    }
}
