/*
 * Gson target for the gettopups reply, holding the product list.
 */
package com.welsafen.zambia.customer.account.topup;

import java.util.List;

public class TopUpsResponse {

    public List<TopupProduct> topups;
}
