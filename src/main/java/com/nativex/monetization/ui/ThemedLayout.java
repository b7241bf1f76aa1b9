/*
 * Base class for SDK screens whose views are built in code. The constructor stacks children
 * vertically on the theme's background colour. Each helper creates one widget, colours it from the
 * same theme array, adds it to the given parent and returns it, so the caller can attach listeners
 * or change it later. reward formats an offer's payout line for these screens.
 */
package com.nativex.monetization.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.manager.ImageCacheManager;
import com.nativex.monetization.manager.SelectedCurrencyManager;
import com.nativex.monetization.theme.ThemeManager;

/** A screen of the SDK, built in code in the theme's colours, one view below the other. */
abstract class ThemedLayout extends LinearLayout {
    /**
     * Indexed by the ThemeManager constants. As a field initializer it is filled before the
     * constructor body reads the background colour from it.
     */
    final int[] theme = ThemeManager.getColors();

    ThemedLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(theme[ThemeManager.BACKGROUND]);
    }

    Button button(String word, ViewGroup parent) {
        Button button = new Button(getContext());
        button.setText(word);
        button.setTextColor(theme[ThemeManager.TEXT]);
        button.setBackgroundColor(theme[ThemeManager.BUTTON]);
        parent.addView(button);
        return button;
    }

    TextView text(String text, ViewGroup parent) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextColor(theme[ThemeManager.TEXT]);
        parent.addView(view);
        return view;
    }

    ImageView icon(OfferBasic offer, ViewGroup parent, int sizeDp) {
        ImageView icon = new ImageView(getContext());
        // Converts dp to pixels and truncates: 48 dp at density 1.5 gives 72 px, and 50 dp at
        // density 2.75 gives 137 (137.5 cut). The same value is used for width and height, so the
        // icon is square.
        int size = (int) (sizeDp * getResources().getDisplayMetrics().density);
        parent.addView(icon, size, size);
        // Without an icon URL the view stays empty but still takes its square space in the parent.
        if (offer.getIconUrl() != null) {
            ImageCacheManager.getInstance().setImage(icon, offer.getIconUrl());
        }
        return icon;
    }

    static String reward(OfferBasic offer) {
        // Example: a reward of 250 with the currency "Gems" gives "+250 Gems", the text the
        // offer-wall tests look for.
        return "+" + offer.getReward() + " " + SelectedCurrencyManager.getInstance().getCurrency();
    }
}
