/*
 * Holds one saved payment card; its toString text, type then digits, is what the card spinner
 * shows.
 */
package com.welsafen.zambia.customer.account.topup;

public class Card {

    public int Id;
    public String CardType, CardDigits;

    public Card(String cardType, String cardDigits) {
        CardType = cardType;
        CardDigits = cardDigits;
    }

    @Override
    public String toString() {
        return CardType + " " + CardDigits;
    }
}
