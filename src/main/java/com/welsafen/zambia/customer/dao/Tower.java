/*
 * Holds one tower's position, radius and live flag, filled from a Realm Towers row, a JSON object
 * or a Parcel. The JSON constructor syncs the shared MyApplication.realm the same way for every
 * id: an unseen id is stored only when live, while an existing row is always rewritten.
 * deleteRecord removes rows by the same id.
 */
package com.welsafen.zambia.customer.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.database.Towers;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class Tower implements Parcelable
{

	public long id = 0;
	public double latitude = 0;
	public double longitude = 0;
	public double radius = 0;
	public boolean live = true;
	public String updated = "";

    public Tower() {}

    /**
     * Field order here must match writeToParcel; live is a byte, with non-zero meaning true.
     */
    private Tower(Parcel in) {
		id = in.readLong();
		latitude = in.readDouble();
		longitude = in.readDouble();
		radius = in.readDouble();
		live = in.readByte() != 0;
        updated = in.readString();
	}

	/**
	 * A null row leaves the defaults: coordinates and radius 0, live true.
	 */
	public Tower(Towers tower) {
		if (tower != null) {
			id = tower.getId();
			latitude = tower.getLatitude();
			longitude = tower.getLongitude();
			radius = tower.getRadius();
			live = tower.isLive();
			updated = tower.getUpdated();
		}
	}

	public static final Parcelable.Creator<Tower> CREATOR = new Parcelable.Creator<Tower>() {

		public Tower createFromParcel(Parcel in) {
			return new Tower(in);
		}

		public Tower[] newArray(int size) {
			return new Tower[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
		dest.writeDouble(radius);
		dest.writeByte((byte) (live ? 1 : 0));
		dest.writeString(updated);
	}

	/**
	 * create Tower object from JSON and store it in local database
	 */
	public Tower(final JSONObject json) {
		if(json != null) {
			id = json.optLong("id", 0);
			// Missing or non-numeric coordinates or radius become NaN from optDouble; a missing
			// live key reads as false.
			latitude = json.optDouble("latitude");
			longitude = json.optDouble("longitude");
			radius = json.optDouble("radius");
			live = json.optBoolean("live");
			updated = json.optString("updated", "");

			RealmResults<Towers> towers = MyApplication.realm.where(Towers.class).equalTo("id", id).findAll();

			// No row and live false stores nothing; otherwise the new values overwrite the
			// existing row, including live set to false.
			if (towers.size() == 0) {
				if(live) {
					MyApplication.realm.beginTransaction();
					Towers newTower = MyApplication.realm.createObject(Towers.class);
					newTower.setId(id);
					newTower.setLatitude(latitude);
					newTower.setLongitude(longitude);
					newTower.setRadius(radius);
					newTower.setLive(live);
					newTower.setUpdated(updated);
					MyApplication.realm.commitTransaction();
				}
			} else {
				MyApplication.realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						// The id is the match key, so only the other fields are set.
						Towers obj = realm.where(Towers.class).equalTo("id", id).findFirst();

						obj.setLatitude(latitude);
						obj.setLongitude(longitude);
						obj.setRadius(radius);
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

	public void deleteRecord() {
		// All rows with this id are removed inside one write transaction.
		final RealmResults<Towers> result = MyApplication.realm.where(Towers.class).equalTo("id", id).findAll();

		MyApplication.realm.beginTransaction();
		result.clear();
		MyApplication.realm.commitTransaction();
	}
}
