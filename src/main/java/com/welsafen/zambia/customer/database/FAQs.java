/*
 * Realm model of one FAQ: an id, the question and answer, an updated value and an images value
 * kept as plain strings, and a live flag. Each accessor reads or writes its field unchanged.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

/**
 * Realm model of a frequently asked question, queried by id.
 */
public class FAQs extends RealmObject {

    /**
     * The id is a long here, while Promotions uses an int.
     */
    private long id;
    private String question;
    private String answer;
    private String updated;
    /**
     * All images are held in this one String field, whatever their number.
     */
    private String images;
    private boolean live;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUpdated() {
        return updated;
    }

    public void setUpdated(String updated) {
        this.updated = updated;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }
}
