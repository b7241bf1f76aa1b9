/*
 * Builds the history screen on the shared list layout with the History tab marked. It downloads
 * the history from the service, stores it in HistoryManager, and redraws the rows from that store.
 * refresh can also run alone to redraw what is stored.
 */
package com.nativex.monetization.ui;

import android.content.Context;

import org.json.JSONObject;

import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.HistoryManager;

/** The history (earnings) page: the offers clicked so far, with their rewards. */
public class HistoryLayout extends OffersListLayout {
    public HistoryLayout(Context context, DeviceScreenSize screenSize) {
        super(context);
        select(history);
    }

    public void setOnCloseClick(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setOnRewardClick(OnClickListener listener) {
        rewards.setOnClickListener(listener);
    }

    public void downloadHistory() {
        // The callback runs on the main thread, so refresh may touch views. A failed or non-JSON
        // reply leaves the stored history and the rows as they were.
        ServerRequestManager.getInstance().getHistory(response -> {
            JSONObject json = answer(response);
            if (json != null) {
                HistoryManager.getInstance().setHistory(OfferBasic.list(json.optJSONArray("history")));
                refresh();
            }
        });
    }

    public void refresh() {
        // Clearing first keeps repeated refreshes from duplicating rows.
        list.removeAllViews();
        for (OfferBasic entry : HistoryManager.getInstance().getHistory()) {
            addRow(entry);
        }
    }
}
