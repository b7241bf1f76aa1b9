/*
 * Request callback; the shown callers receive it on the main thread through AsyncTaskManager.
 */
package com.nativex.common;

public interface OnTaskCompletedListener {
    /** The service's answer, or null where the request failed. */
    void onTaskCompleted(String response);
}
