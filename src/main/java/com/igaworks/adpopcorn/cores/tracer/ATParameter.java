/*
 * Carries the tracer's app key, hash key, vendor and activity name as plain strings, each null
 * until its setter runs. Nothing here checks the values. The setters spell "key" in lower case and
 * the getters "Key", so callers must match each exactly.
 */
package com.igaworks.adpopcorn.cores.tracer;

public class ATParameter {
    private String appKey, hashKey, vendor, activity;

    public void setAppkey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setHashkey(String hashKey) {
        this.hashKey = hashKey;
    }

    public String getHashKey() {
        return hashKey;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVendor() {
        return vendor;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getActivity() {
        return activity;
    }
}
