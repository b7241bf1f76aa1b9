/*
 * Holds one featured offer in a static field, null until set; setting it again replaces it.
 */
package com.nativex.monetization.nonreward;

import com.nativex.monetization.business.OfferBasic;

/** The featured offer, whose clicks are sent as non-reward. */
public class NonRewardManager {
    private static OfferBasic featuredOffer = null;

    public static OfferBasic getFeaturedOffer() {
        return featuredOffer;
    }

    public static void setFeaturedOffer(OfferBasic offer) {
        featuredOffer = offer;
    }
}
