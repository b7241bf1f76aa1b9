/*
 * Shared store for the offer wall's list: OfferwallLayout's download replaces it and refresh
 * builds rows from it. setOffers keeps the caller's list itself, and clear swaps in a new empty
 * list.
 */
package com.nativex.monetization.manager;

import java.util.ArrayList;
import java.util.List;

import com.nativex.monetization.business.OfferBasic;

/** What the offer wall downloaded. */
public class OfferManager {
    private static final OfferManager INSTANCE = new OfferManager();
    private List<OfferBasic> offers = new ArrayList<OfferBasic>();

    public static OfferManager getInstance() {
        return INSTANCE;
    }

    public List<OfferBasic> getOffers() {
        return offers;
    }

    public void setOffers(List<OfferBasic> offers) {
        this.offers = offers;
    }

    public void clear() {
        offers = new ArrayList<OfferBasic>();
    }
}
