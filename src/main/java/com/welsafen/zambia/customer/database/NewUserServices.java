/*
 * Realm model for a customer's service record: identifiers, name, subscriber username, days and
 * data remaining, an unlimited flag and an alias. Each field is read and written through a plain
 * getter and setter with no checks or conversions. The persisted fields match the columns
 * MyMigration creates for NewUserServices in its version 3, 4 and 5 steps, so adding a field here
 * needs a matching migration step. Strings start as empty strings and numbers as zero, so a
 * freshly constructed object returns "" or 0 rather than null.
 */
package com.welsafen.zambia.customer.database;

import io.realm.RealmObject;

public class NewUserServices extends RealmObject{

    private String id = "";
    private String customer_id = "";
    private String name = "";
    private String subscriberUsername = "";

    private int daysRemaining = 0;
    private double dataRemaining = 0;
    private double data_remaining_raw = 0;
    private boolean is_unlimited = false;
    private String  alias = "";
    private int tempReference;

    /**
     * Realm needs a public no-argument constructor to create instances of a model class.
     */
    public NewUserServices(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubscriberUsername() {
        return subscriberUsername;
    }

    public void setSubscriberUsername(String subscriberUsername) {
        this.subscriberUsername = subscriberUsername;
    }

    public int getDaysRemaining() {
        return daysRemaining;
    }

    public void setDaysRemaining(int daysRemaining) {
        this.daysRemaining = daysRemaining;
    }

    public double getDataRemaining() {
        return dataRemaining;
    }

    public void setDataRemaining(double dataRemaining) {
        this.dataRemaining = dataRemaining;
    }

    public double getData_remaining_raw() {
        return data_remaining_raw;
    }

    public void setData_remaining_raw(double data_remaining_raw) {
        this.data_remaining_raw = data_remaining_raw;
    }

    public boolean getIs_unlimited() {
        return is_unlimited;
    }

    public void setIs_unlimited(boolean is_unlimited) {
        this.is_unlimited = is_unlimited;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
