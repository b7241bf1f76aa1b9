/*
 * Shows one offer's details above Proceed and Close buttons. setOffer rebuilds the detail column
 * on every call, so the same layout can show another offer. The caller wires both buttons.
 * showProgressDialog and dismissProgressDialog open and close a modal "Saving your click" dialog,
 * and release dismisses any dialog and empties the layout.
 */
package com.nativex.monetization.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nativex.monetization.business.OfferBasic;

/** One offer: its icon, name, description and reward, with Proceed and Close. */
public class OfferDescriptionLayout extends ThemedLayout {
    private final LinearLayout details;
    private final Button proceed, close;
    private ProgressDialog progressDialog = null;

    public OfferDescriptionLayout(Context context, DeviceScreenSize screenSize) {
        super(context);
        details = new LinearLayout(context);
        details.setOrientation(VERTICAL);
        addView(details);
        LinearLayout buttons = new LinearLayout(context);
        addView(buttons);
        proceed = button("Proceed", buttons);
        close = button("Close", buttons);
    }

    public void setOffer(OfferBasic offer) {
        // Clearing first keeps a second call from stacking the old details under the new ones.
        details.removeAllViews();
        // Passes 96 here, where the list rows pass 48.
        icon(offer, details, 96);
        text(offer.getName(), details);
        text(offer.getDescription(), details);
        text(reward(offer), details);
    }

    public void setOnProceedClicked(OnClickListener listener) {
        proceed.setOnClickListener(listener);
    }

    public void setOnCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void showProgressDialog() {
        progressDialog = ProgressDialog.show(getContext(), null, "Saving your click");
    }

    public void dismissProgressDialog() {
        // Does nothing when no dialog was ever shown.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void release() {
        dismissProgressDialog();
        // Dismissing first keeps the dialog from outliving the emptied screen.
        removeAllViews();
    }
}
