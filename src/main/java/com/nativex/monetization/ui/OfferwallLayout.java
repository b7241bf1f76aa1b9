/*
 * The offer wall on the shared list layout. downloadOffers fetches the offers, stores them in
 * OfferManager and redraws. refresh builds one row per stored offer, and tapping a row passes that
 * offer through a static field and starts the description screen. The caller marks the Rewards tab
 * and wires History and Close.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.OfferManager;

/** The native offer wall: the service's offers, each opening its description when tapped. */
public class OfferwallLayout extends OffersListLayout {
    public OfferwallLayout(Context context, DeviceScreenSize screenSize) {
        super(context);
    }

    /**
     * The constructor marks no tab, unlike HistoryLayout's, so the caller must call this.
     */
    public void setRewardsSelected() {
        select(rewards);
    }

    public void setHistoryListener(OnClickListener listener) {
        history.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void downloadOffers() {
        // The callback runs on the main thread. A failed or non-JSON reply leaves the stored
        // offers and the rows unchanged.
        ServerRequestManager.getInstance().getOffers(response -> {
            JSONObject json = answer(response);
            if (json != null) {
                OfferManager.getInstance().setOffers(OfferBasic.list(json.optJSONArray("offers")));
                refresh();
            }
        });
    }

    public void refresh() {
        list.removeAllViews();
        for (final OfferBasic offer : OfferManager.getInstance().getOffers()) {
            // Each row's lambda captures its own loop variable, so a tap opens that row's offer.
            addRow(offer).setOnClickListener(v -> {
                // The offer goes through a static field instead of the intent, and is set before
                // startActivity so the new screen can read it.
                OfferDescriptionActivity.transitOffer = offer;
                getContext().startActivity(new Intent(getContext(), OfferDescriptionActivity.class));
            });
        }
    }
}
