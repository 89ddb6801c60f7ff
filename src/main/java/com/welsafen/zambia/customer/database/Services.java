/*
 * Realm model for a service entry: title, speed, MSISDN, service id, total and remaining days, and
 * total and remaining data. Each field is read and written through a plain getter and setter with
 * no validation or derivation. Title and Speed are the columns that MyMigration's first step adds
 * to an existing Services schema. No field has an initialiser, so strings start as null and
 * numbers start at zero.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

public class Services extends RealmObject {

    /**
     * Realm names columns after these fields, and the migration adds "Title" and "Speed" by
     * exactly these spellings, so renaming either field breaks that match.
     */
    private String Title;
    private double Speed;

    private String MSISDN;
    private String serviceId;
    private int totalDays;
    private int daysRemaining;
    private double totalData;
    private double dataRemaining;
    private int tempReference;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public double getSpeed() {
        return Speed;
    }

    public void setSpeed(double speed) {
        Speed = speed;
    }

    public String getMSISDN() {
        return MSISDN;
    }

    public void setMSISDN(String MSISDN) {
        this.MSISDN = MSISDN;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public void setDaysRemaining(int daysRemaining) {
        this.daysRemaining = daysRemaining;
    }

    public double getTotalData() {
        return totalData;
    }

    public void setTotalData(double totalData) {
        this.totalData = totalData;
    }

    public double getDataRemaining() {
        return dataRemaining;
    }

    public void setDataRemaining(double dataRemaining) {
        this.dataRemaining = dataRemaining;
    }
}
