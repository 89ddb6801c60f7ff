/*
 * Realm model of one promotion: an id, a title, promo and detail HTML, start and end dates, a URL,
 * and lastUpated and lastShown values. The dates and HTML are stored as strings. Each accessor
 * passes its field through unchanged, and lastUpated has a setter but no getter in this class.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

/**
 * Realm model of a promotion, queried by id.
 */
public class Promotions extends RealmObject {

    private int id;
    private String title;
    private String promoHtml;
    private String detailHtml;
    /**
     * Start and end dates are plain strings, so any comparison depends on their text format, which
     * this class does not check.
     */
    private String startDate;
    private String endDate;
    private String url;
    /**
     * The name is spelled the same as the value of Keys.KEY_LAST_UPDATED.
     */
    private String lastUpated;
    /**
     * lastShown is stored as given, with no format imposed by this class.
     */
    private String lastShown;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPromoHtml() {
        return promoHtml;
    }

    public void setPromoHtml(String promoHtml) {
        this.promoHtml = promoHtml;
    }

    public String getDetailHtml() {
        return detailHtml;
    }

    public void setDetailHtml(String detailHtml) {
        this.detailHtml = detailHtml;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLastUpated(String lastUpated) {
        this.lastUpated = lastUpated;
    }

    public String getLastShown() {
        return lastShown;
    }

    public void setLastShown(String lastShown) {
        this.lastShown = lastShown;
    }
}
