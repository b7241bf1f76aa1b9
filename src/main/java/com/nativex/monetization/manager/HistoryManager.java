/*
 * Shared store for the history list: HistoryLayout's download replaces it, and refresh reads it to
 * rebuild rows. setHistory keeps the caller's list itself, and clear swaps in a new empty list
 * instead of emptying the old one.
 */
package com.nativex.monetization.manager;

import java.util.ArrayList;
import java.util.List;

import com.nativex.monetization.business.OfferBasic;

/** What the history page downloaded. */
public class HistoryManager {
    private static final HistoryManager INSTANCE = new HistoryManager();
    private List<OfferBasic> history = new ArrayList<OfferBasic>();

    public static HistoryManager getInstance() {
        return INSTANCE;
    }

    public List<OfferBasic> getHistory() {
        return history;
    }

    public void setHistory(List<OfferBasic> history) {
        this.history = history;
    }

    public void clear() {
        history = new ArrayList<OfferBasic>();
    }
}
