/*
 * One top-up product parsed by Gson from the fields shown above. It is also used for placeholder
 * rows, whose product_code "-1" marks them as unbuyable.
 */
package com.welsafen.zambia.customer.account.topup;

/**
 {
 "product_code": "1004",
 "product_description": "Mobile Web",
 "price": 0.05,
 "currency": "USD"
 }
 */
public class TopupProduct {
    public String product_code;
    public String product_description;
    public double price;
    public String currency = "";

    public TopupProduct() {

    }

    public TopupProduct(String product_description, String product_code) {
        this.product_code = product_code;
        this.product_description = product_description;
    }

    @Override
    public String toString() {
        // Placeholders show only their text; real products read like "(USD0.05) Mobile Web" for
        // the example above.
        if ("-1".equalsIgnoreCase(product_code))
            return product_description;
        return "(" + currency + price + ") " + product_description;
    }
}
