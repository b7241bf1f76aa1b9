/*
 * Wraps the parsed response of one API call, so that handlers receive it together with the call's
 * Api. The JSON is set once at construction and handed out as the same object.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

/** The JSON answer of an API call; null where the call got none. */
public class ApiPayload {
    private final JSONObject payload;

    public ApiPayload(JSONObject payload) {
        this.payload = payload;
    }

    public JSONObject getPayload() {
        return payload;
    }
}
