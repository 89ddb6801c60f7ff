/*
 * Holds one store's contact and location details and fills them from a Realm Stores row, a JSON
 * object or a Parcel. The JSON constructor also keeps the shared MyApplication.realm in step: it
 * creates a Stores row for an unseen id only when the store is live, and otherwise rewrites the
 * row that already has that id. deleteRecord and updateDistance also find rows by id, so the id
 * must be set before either is called.
 */
package com.welsafen.zambia.customer.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.database.Stores;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

@SuppressWarnings("unused")
public class Store implements Parcelable
{

	/**
	 * Key shared with the Realm Stores rows; every Realm lookup in this class matches on it.
	 */
	public  long    	id = 0;
	public  String    	title = "";
	public  String    	description = "";
	public  String    	address = "";
	public  String    	suburb = "";
	public  String    	city = "";
	public  double		latitude = 0;
	public  double		longitude = 0;
	public  String		telephone = "";
	public  String		email = "";
	public  String		website = "";
	public  boolean		live = true;
	public  String		updated = "";
	/**
	 * Not parceled and not read from JSON or the Stores row; only updateDistance sets it, so it is
	 * 0 after any constructor.
	 */
	public  float       distance = 0;

    public Store() {
    }

    /**
     * Reads fields back in the exact order writeToParcel writes them; live travels as a byte where
     * any non-zero value means true.
     */
    private Store(Parcel in) {
        id = in.readLong();
        title = in.readString();
        description = in.readString();
        address = in.readString();
        suburb = in.readString();
        city = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        telephone = in.readString();
        email = in.readString();
        website = in.readString();
        live = in.readByte() != 0;
        updated = in.readString();
    }

    /**
     * A null row leaves every field at its default, such as an empty title and live true.
     */
    public Store(Stores store) {

        if (store != null) {
            id = store.getId();
            title = store.getTitle();
            description = store.getDescription();
            address = store.getAddress();
            suburb = store.getSuburb();
            city = store.getCity();
            latitude = store.getLatitude();
            longitude = store.getLongitude();
            telephone = store.getTelephone();
            email = store.getEmail();
            website = store.getWebsite();
            live = store.isLive();
            updated = store.getUpdated();
        }

    }

    public Store(final JSONObject object) {
        if(null != object) {
            id = object.optLong("id", 0);
            title = object.optString("title", "");
            description = object.optString("description", "");
            address = object.optString("address", "");
            suburb = object.optString("suburb", "");
            city = object.optString("city", "");
            // optDouble without a fallback gives NaN when the key is missing or not numeric, so
            // absent coordinates become NaN, not 0.
            latitude = object.optDouble("latitude");
            longitude = object.optDouble("longitude");
            telephone = object.optString("telephone", "");
            email = object.optString("email", "");
            website = object.optString("website", "");
            // A missing live key reads as false, which means the branch below creates no new row.
            live = object.optBoolean("live");
            updated = object.optString("updated", "");

            RealmResults<Stores> store = MyApplication.realm.where(Stores.class).equalTo("id", id).findAll();

            // Example: id 7 not yet in Realm with live true creates a row, and with live false
            // nothing is stored. An existing row is always rewritten, even with live false, so a
            // store turned off keeps its row but is marked not live.
            if (store.size() == 0) {
                if(live) {
                    // Realm allows changes only inside a write transaction, so the row is created
                    // and filled between begin and commit.
                    MyApplication.realm.beginTransaction();
                    Stores newStore = MyApplication.realm.createObject(Stores.class);
                    newStore.setId(id);
                    newStore.setTitle(title);
                    newStore.setDescription(description);
                    newStore.setAddress(address);
                    newStore.setSuburb(suburb);
                    newStore.setCity(city);
                    newStore.setLatitude(latitude);
                    newStore.setLongitude(longitude);
                    newStore.setTelephone(telephone);
                    newStore.setEmail(email);
                    newStore.setWebsite(website);
                    newStore.setLive(live);
                    newStore.setUpdated(updated);
                    MyApplication.realm.commitTransaction();
                }
            } else {
                MyApplication.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Looked up again through the Realm the transaction supplies; id is not
                        // set because it is the match key.
                        Stores obj = realm.where(Stores.class).equalTo("id", id).findFirst();

                        obj.setTitle(title);
                        obj.setDescription(description);
                        obj.setAddress(address);
                        obj.setSuburb(suburb);
                        obj.setCity(city);
                        obj.setLatitude(latitude);
                        obj.setLongitude(longitude);
                        obj.setTelephone(telephone);
                        obj.setEmail(email);
                        obj.setWebsite(website);
                        obj.setLive(live);
                        obj.setUpdated(updated);
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                        // Transaction was a success.
                    }
                });

            }
        }
    }

    public static final Creator<Store> CREATOR = new Creator<Store>() {
        public Store createFromParcel(Parcel source) {
            return new Store(source);
        }

        public Store[] newArray(int size) {
            return new Store[size];
        }
    };

    /**
     * Nothing needing special handling, such as a file descriptor, is written, so this returns 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(address);
        dest.writeString(suburb);
        dest.writeString(city);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(telephone);
        dest.writeString(email);
        dest.writeString(website);
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(updated);
    }

    public void deleteRecord() {
        // Every row with this id is removed, so duplicates go together; an id with no rows gives
        // an empty clear.
        final RealmResults<Stores> result = MyApplication.realm.where(Stores.class).equalTo("id", id).findAll();

        MyApplication.realm.beginTransaction();
        result.clear();
        MyApplication.realm.commitTransaction();
    }

    /**
     * The field is set before the transaction so the block, which reads Store.this.distance,
     * writes the new value into the matching Stores row.
     */
    public void updateDistance(float distance) {
        this.distance = distance;
        MyApplication.realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Stores store = realm.where(Stores.class).equalTo("id", id).findFirst();
                store.setDistance(Store.this.distance);
            }
        }, new Realm.Transaction.Callback() {
            @Override
            public void onSuccess() {
                // Transaction was a success.
            }
        });
    }
}
