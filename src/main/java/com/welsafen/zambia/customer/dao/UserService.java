/*
 * Holds one data service plan: its id, day and data totals and what remains of them, the MSISDN,
 * the speed and the title. It is filled from a Realm Services row, a JSON object or a Parcel. The
 * JSON constructor upserts the matching Services row in the shared MyApplication.realm, keyed by
 * serviceId, with no live check, so every parsed service is stored. deleteRecord removes rows by
 * the same key. MSISDN is not written to the Parcel, so a copy rebuilt from one has MSISDN null.
 */
package com.welsafen.zambia.customer.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.database.Services;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class UserService implements Parcelable
{

    /**
     * Key matching this object to its Services rows; every Realm lookup here uses it.
     */
    public String serviceId = "";
    public int totalDays = 0;
    public int daysRemaining = 0;
    public double totalData = 0.0;
    public double dataRemaining = 0.0;
    /**
     * MSISDN and Title have no initializer, so they are null after the no-argument constructor or
     * a null Services row.
     */
    public String MSISDN;
    public double Speed = 0.0;
    public String Title;

    public UserService() {
    }

    /**
     * Must read in writeToParcel's order; MSISDN is skipped on both sides.
     */
    private UserService(Parcel in) {
        serviceId = in.readString();
        totalDays = in.readInt();
        daysRemaining = in.readInt();
        totalData = in.readDouble();
        dataRemaining = in.readDouble();
        Speed = in.readDouble();
        Title = in.readString();
    }

    public UserService(Services service) {
        if (service != null) {
            serviceId = service.getServiceId();
            totalDays = service.getTotalDays();
            daysRemaining = service.getDaysRemaining();
            totalData = service.getTotalData();
            dataRemaining = service.getDataRemaining();
            MSISDN = service.getMSISDN();
            Speed = service.getSpeed();
            Title = service.getTitle();
        }
    }

    public UserService(final JSONObject object) {
        if (null != object) {
            serviceId = object.optString("ServiceId", "");
            totalDays = object.optInt("TotalDays", 0);
            daysRemaining = object.optInt("DaysRemaining", 0);
            // Missing or non-numeric TotalData, DataRemaining or Speed become NaN from optDouble,
            // while missing day counts become 0.
            totalData = object.optDouble("TotalData");
            dataRemaining = object.optDouble("DataRemaining");
            MSISDN = object.optString("MSISDN", "");
            Speed = object.optDouble("Speed");
            Title = object.optString("Title", "");

            // A missing ServiceId gives an empty key, so every such service maps to the one row
            // whose serviceId is empty.
            RealmResults<Services> services = MyApplication.realm.where(Services.class).equalTo("serviceId", serviceId).findAll();

            // Unlike Store and Tower, a new row is created whatever the service state, as there is
            // no live flag to check.
            if (services.size() == 0) {
                MyApplication.realm.beginTransaction();
                Services service = MyApplication.realm.createObject(Services.class);
                service.setServiceId(serviceId);
                service.setTotalDays(totalDays);
                service.setDaysRemaining(daysRemaining);
                service.setTotalData(totalData);
                service.setDataRemaining(dataRemaining);
                service.setMSISDN(MSISDN);
                service.setSpeed(Speed);
                service.setTitle(Title);
                MyApplication.realm.commitTransaction();
            } else {
                MyApplication.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Re-queried through the transaction's Realm; serviceId is the match key
                        // and is left as it is.
                        Services service = realm.where(Services.class).equalTo("serviceId", serviceId).findFirst();

                        service.setTotalDays(totalDays);
                        service.setDaysRemaining(daysRemaining);
                        service.setTotalData(totalData);
                        service.setDataRemaining(dataRemaining);
                        service.setMSISDN(MSISDN);
                        service.setSpeed(Speed);
                        service.setTitle(Title);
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

    public static final Creator<UserService> CREATOR = new Creator<UserService>() {
        public UserService createFromParcel(Parcel source) {
            return new UserService(source);
        }

        public UserService[] newArray(int size) {
            return new UserService[size];
        }
    };

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(serviceId);
        dest.writeInt(totalDays);
        dest.writeInt(daysRemaining);
        dest.writeDouble(totalData);
        dest.writeDouble(dataRemaining);
        dest.writeDouble(Speed);
        dest.writeString(Title);
    }

    public void deleteRecord() {
        // All rows with this serviceId are deleted in one write transaction, which Realm requires
        // for any change.
        final RealmResults<Services> result = MyApplication.realm.where(Services.class).equalTo("serviceId", serviceId).findAll();

        MyApplication.realm.beginTransaction();
        result.clear();
        MyApplication.realm.commitTransaction();
    }
}
