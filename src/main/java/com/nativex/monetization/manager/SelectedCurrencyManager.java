/*
 * Holds the currency name from the latest parsed service reply; OffersListLayout.answer sets it,
 * and release sets it back to null.
 */
package com.nativex.monetization.manager;

/** The currency that the offer wall shows rewards in, as the service names it. */
public class SelectedCurrencyManager {
    private static final SelectedCurrencyManager INSTANCE = new SelectedCurrencyManager();
    private String currency = null;

    public static SelectedCurrencyManager getInstance() {
        return INSTANCE;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void release() {
        currency = null;
    }
}
