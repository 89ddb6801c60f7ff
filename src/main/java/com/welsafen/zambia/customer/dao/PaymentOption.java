package com.welsafen.zambia.customer.dao;

// This class models a single payment option.
public class PaymentOption {
    /**
     * A plain holder with no parsing. Callers fill both fields directly.
     */
    public String title = ""; // The name of the payment option.
    public String description = ""; // The details of the payment option.
}
