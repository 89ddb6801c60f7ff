/*
 * Holds an FAQ as a Parcelable value. Building one from JSON also writes it into the Realm FAQs
 * table, matched by id: it creates a new row or updates the existing one. The FAQs constructor
 * copies a stored row back, and deleteRecord removes the rows with this id. All of these use the
 * shared MyApplication.realm instance.
 */
package com.welsafen.zambia.customer.dao;

import android.os.Parcel;
import android.os.Parcelable;

import com.welsafen.zambia.customer.MyApplication;
import com.welsafen.zambia.customer.database.FAQs;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONObject;

public class FAQ implements Parcelable {

    public long id = 0;
    public String question = "";
    public String answer = "";
    public boolean live = true;
    public String updated = "";
    public String images = "";

    public FAQ() {

    }

    public FAQ(JSONObject object) {
        if (object != null) {
            id = object.optLong("id");
            question = object.optString("question");
            answer = object.optString("answer");
            live = object.optBoolean("live");
            updated = object.optString("updated");
            images = object.optString("images");

            // Save to realm database
            if (MyApplication.realm.where(FAQs.class)
                    .equalTo("id", id)
                    .findAll().size() == 0) {

                // A new id is created and filled inside an explicit write transaction, because
                // Realm only allows writes within one.
                MyApplication.realm.beginTransaction();
                FAQs faq = MyApplication.realm.createObject(FAQs.class);
                faq.setId(id);
                faq.setQuestion(question);
                faq.setAnswer(answer);
                faq.setLive(live);
                faq.setUpdated(updated);
                faq.setImages(images);
                MyApplication.realm.commitTransaction();
            }
            else {
                // For an existing id, the first match is updated in place. The success callback
                // does nothing.
                MyApplication.realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        FAQs faq = realm.where(FAQs.class)
                                .equalTo("id", id)
                                .findFirst();
                        faq.setId(id);
                        faq.setQuestion(question);
                        faq.setAnswer(answer);
                        faq.setLive(live);
                        faq.setUpdated(updated);
                        faq.setImages(images);
                    }
                }, new Realm.Transaction.Callback() {
                    @Override
                    public void onSuccess() {
                    }
                });
            }
        }
    }

    public FAQ(FAQs faq) {
        if (faq != null) {
            this.id = faq.getId();
            this.question = faq.getQuestion();
            this.answer = faq.getAnswer();
            this.live = faq.isLive();
            this.updated = faq.getUpdated();
            this.images = faq.getImages();
        }
    }

    /**
     * Parcelable needs CREATOR to rebuild an FAQ from a Parcel.
     */
    public static final Creator<FAQ> CREATOR = new Creator<FAQ>() {
        @Override
        public FAQ createFromParcel(Parcel in) {
            return new FAQ(in);
        }

        @Override
        public FAQ[] newArray(int size) {
            return new FAQ[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them: long, string, string, byte,
     * string, string. Any change to the order breaks unparcelling.
     */
    private FAQ(Parcel in) {
        id = in.readLong();
        question = in.readString();
        answer = in.readString();
        live = in.readByte() != 0;
        updated = in.readString();
        images = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(question);
        dest.writeString(answer);
        // The boolean is sent as one byte, 1 or 0, and read back as "not zero".
        dest.writeByte((byte) (live ? 1 : 0));
        dest.writeString(updated);
        dest.writeString(images);
    }

    public void deleteRecord() {
        // Matches every stored row with this id. The clear that removes them runs inside a write
        // transaction.
        RealmResults<FAQs> result = MyApplication.realm.where(FAQs.class)
                .equalTo("id", id)
                .findAll();
        MyApplication.realm.beginTransaction();
        result.clear();
        MyApplication.realm.commitTransaction();
    }
}
