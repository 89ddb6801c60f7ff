/*
 * Carries one user service's names, alias and remaining days and data between the server, a Realm
 * store and Android Parcels. Building an object from JSON also writes its values into the Realm
 * record with the same id, creating that record if none exists, so parsing has a storage side
 * effect through MyApplication.realm. The NewUserServices constructor reads a stored record back
 * into plain fields. writeToParcel and the private Parcel constructor move the fields in one fixed
 * order, and deleteRecord clears the stored records matching this id.
 */
package com.welsafen.zambia.customer.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.database.NewUserServices;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Objects;

import org.json.JSONObject;

public class NewUserService implements Parcelable {
    public String id = "";
    public String customer_id = "";
    public String name = "";
    public String subscriberUsername = "";
    public int daysRemaining = 0;
    public double dataRemaining = 0.00;
    public double data_remaining_raw = 0;
    public boolean is_unlimited = false;
    public String alias = "";

    public NewUserService() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering one side without the
     * other puts values into the wrong fields.
     */
    private NewUserService(Parcel in) {
        id = in.readString();
        customer_id = in.readString();
        name = in.readString();
        subscriberUsername = in.readString();
        daysRemaining = in.readInt();
        dataRemaining = in.readDouble();
        data_remaining_raw = in.readDouble();
        // The flag travels as the string "true" or "false". Any other string, including null,
        // reads back as false.
        is_unlimited = Objects.equals(in.readString(), "true");
        alias = in.readString();
    }

    /**
     * The Parcelable contract needs this static creator so Android can rebuild instances, or
     * arrays of them, from a Parcel.
     */
    public static final Creator<NewUserService> CREATOR = new Creator<NewUserService>() {
        @Override
        public NewUserService createFromParcel(Parcel in) {
            return new NewUserService(in);
        }

        @Override
        public NewUserService[] newArray(int size) {
            return new NewUserService[size];
        }
    };

    // Meant to be used mainly for converting the contents of a JSON object from the server to local data members.
    public NewUserService(JSONObject o) {
        if (o != null) {
            id = o.optString("id");
            customer_id = o.optString("customer_id");
            name = o.optString("name");
            subscriberUsername = o.optString("subscriber_username");
            daysRemaining = o.optInt("days_remaining");
            // The explicit defaults make missing keys give 0.00 and false instead of the NaN that
            // plain optDouble would return.
            dataRemaining = o.optDouble("data_remaining", 0.00);
            data_remaining_raw = o.optDouble("data_remaining_raw", 0.00);
            is_unlimited = o.optBoolean("is_unlimited", false);
            alias = o.optString("alias");

            // Add to (or update) user service record in database.

            Realm realm = MyApplication.realm;

            // Counts stored records with this id to choose between creating a new record and
            // updating the existing one.
            RealmResults<NewUserServices> results = realm.where(NewUserServices.class).equalTo("id", id).findAll();
            if (results.size() == 0) {
                // The new record is created and filled inside an explicit transaction on the
                // shared realm. The commit below makes it visible.
                MyApplication.realm.beginTransaction();
                NewUserServices userService = realm.createObject(NewUserServices.class);
                userService.setId(id);
                userService.setCustomer_id(customer_id);
                userService.setDaysRemaining(daysRemaining);
                userService.setName(name);
                userService.setSubscriberUsername(subscriberUsername);
                userService.setDaysRemaining(daysRemaining);
                userService.setDataRemaining(dataRemaining);
                userService.setData_remaining_raw(data_remaining_raw);
                userService.setIs_unlimited(is_unlimited);
                userService.setAlias(alias);

                realm.commitTransaction();
            } else {
                // executeTransaction opens the transaction itself and commits when the block
                // returns.
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Queries through the transaction's realm and takes the first record with
                        // this object's id. Every field is then overwritten with the freshly
                        // parsed values.
                        NewUserServices userService = realm.where(NewUserServices.class).equalTo("id", NewUserService.this.id).findFirst();
                        userService.setId(id);
                        userService.setCustomer_id(customer_id);
                        userService.setDaysRemaining(daysRemaining);
                        userService.setName(name);
                        userService.setSubscriberUsername(subscriberUsername);
                        userService.setDaysRemaining(daysRemaining);
                        userService.setDataRemaining(dataRemaining);
                        userService.setData_remaining_raw(data_remaining_raw);
                        userService.setIs_unlimited(is_unlimited);
                        userService.setAlias(alias);
                    }
                });
            }
        }
    }

    // Builds the object from a stored user service record.
    public NewUserService(NewUserServices newUserServices) {
        // A null record leaves every field at its declared default.
        if (newUserServices != null) {
            this.id = newUserServices.getId();
            this.customer_id = newUserServices.getCustomer_id();
            this.name = newUserServices.getName();
            this.subscriberUsername = newUserServices.getSubscriberUsername();
            this.daysRemaining = newUserServices.getDaysRemaining();
            this.dataRemaining = newUserServices.getDataRemaining();
            this.data_remaining_raw = newUserServices.getData_remaining_raw();
            this.is_unlimited = newUserServices.getIs_unlimited();
            this.alias = newUserServices.getAlias();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This write order defines the Parcel layout that the private constructor reads back.
        parcel.writeString(id);
        parcel.writeString(customer_id);
        parcel.writeString(name);
        parcel.writeString(subscriberUsername);
        parcel.writeInt(daysRemaining);
        parcel.writeDouble(dataRemaining);
        parcel.writeDouble(data_remaining_raw);
        // Written as a string so that the reader's string comparison recovers it.
        parcel.writeString(is_unlimited ? "true" : "false");
        parcel.writeString(alias);
    }

    /**
     * Finds every stored record with this object's id and clears those results inside one
     * transaction on the shared realm. No match leaves nothing to clear.
     */
    public void deleteRecord() {
        Realm realm = MyApplication.realm;
        RealmResults<NewUserServices> results = realm.where(NewUserServices.class).equalTo("id", id).findAll();
        MyApplication.realm.beginTransaction();
        results.clear();
        MyApplication.realm.commitTransaction();
    }
}
