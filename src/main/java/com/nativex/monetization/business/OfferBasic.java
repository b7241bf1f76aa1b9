/*
 * Holds one offer read from the service's JSON. Every field is final and filled once in the
 * constructor with opt reads, so missing keys give empty text or zero rather than exceptions.
 */
package com.nativex.monetization.business;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** An offer as the service sends it, or a history entry: an offer clicked, with its reward. */
public class OfferBasic {
    private final String id, name, description, iconUrl;
    private final int reward;

    public OfferBasic(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
        description = json.optString("description");
        // Only the icon defaults to null, so callers can tell "no icon" apart from an empty
        // address.
        iconUrl = json.optString("icon", null);
        // optInt also parses numeric strings, and gives 0 for a missing key.
        reward = json.optInt("reward");
    }

    /**
     * Keeps the array's order; an empty array gives an empty list.
     */
    public static List<OfferBasic> list(JSONArray array) {
        List<OfferBasic> offers = new ArrayList<OfferBasic>();
        for (int i = 0; i < array.length(); i++) {
            offers.add(new OfferBasic(array.optJSONObject(i)));
        }
        return offers;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getReward() {
        return reward;
    }
}
