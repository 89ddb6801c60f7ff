package com.welsafen.zambia.customer.account.topup;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson target for the getcards reply; cards stays empty when the key is absent.
 */
public class CardsResponse {

    public List<Card> cards = new ArrayList<>();
}
