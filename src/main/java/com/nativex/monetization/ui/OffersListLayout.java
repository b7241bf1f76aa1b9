/*
 * Base for the offer-wall and history screens: a tab row of Rewards, History and Close over a
 * scrolling vertical list. Subclasses mark their tab, wire the tab clicks, parse service replies
 * with answer, and refill the list through addRow after clearing it.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.json.JSONObject;

import com.nativex.common.Log;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeManager;

/** The offer wall's and the history's screen: Rewards, History and Close tabs over a list of offers. */
abstract class OffersListLayout extends ThemedLayout {
    /**
     * Package-private, so the subclasses in this package can wire and mark these directly.
     */
    final Button rewards, history, close;
    final LinearLayout list;

    OffersListLayout(Context context) {
        super(context);
        LinearLayout tabs = new LinearLayout(context);
        addView(tabs);
        rewards = button("Rewards", tabs);
        history = button("History", tabs);
        close = button("Close", tabs);
        // ScrollView holds a single child, so the rows go into an inner vertical LinearLayout that
        // scrolls as one.
        ScrollView scroll = new ScrollView(context);
        list = new LinearLayout(context);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        addView(scroll);
    }

    void select(Button tab) {
        // Only paints the given tab; nothing here unmarks a tab marked before.
        tab.setBackgroundColor(theme[ThemeManager.SELECTED]);
    }

    /** The service's answer as JSON, its currency kept; null where the answer is missing or not JSON. */
    static JSONObject answer(String response) {
        try {
            // A null or non-JSON reply throws here, and the method returns null.
            JSONObject json = new JSONObject(response);
            // getString throws when "currency" is missing, so a reply without it counts as no
            // answer even if the rest parsed.
            SelectedCurrencyManager.getInstance().setCurrency(json.getString("currency"));
            return json;
        } catch (Exception e) {
            Log.d("No answer from the offer service: " + e);
            return null;
        }
    }

    /** A row of the list: the offer's icon, name and reward. */
    LinearLayout addRow(OfferBasic offer) {
        LinearLayout row = new LinearLayout(getContext());
        icon(offer, row, 48);
        text(offer.getName(), row);
        text(reward(offer), row);
        list.addView(row);
        // Returned so callers can attach a click listener to the row.
        return row;
    }

    public void release() {
        removeAllViews();
    }
}
