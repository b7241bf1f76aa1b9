/*
 * Implemented by code that wants API results. Galnofen compares getApiMethod with each call's
 * method by exact string equality, then calls exactly one of the two result methods.
 */
package galnofen.android.core.api.handlers;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;

/** Hears the results of the API calls to its method, on the main thread. */
public interface BasicApiHandler {
    String getApiMethod();

    void handleResponse(Api api, ApiPayload apiPayload);

    void handleFailure(Api api, ApiPayload apiPayload);
}
