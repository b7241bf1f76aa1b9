/*
 * Builds one JSON object per API result for the bridge. It names the method and the game-side
 * handler, and attaches the response and any failure messages.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Builds the JSON messages that the bridge sends to the game's Unity scripts. */
public class UnityMessageFactory {

    /** The payload and the exceptions are left out where they are null. */
    public static JSONObject createApiMessage(String method, String handler, JSONObject payload, List<Exception> exceptions) {
        JSONObject message = new JSONObject();
        try {
            message.put("method", method);
            message.put("handler", handler);
            message.put("payload", payload);
            // A null list leaves the "exceptions" key out, while an empty list gives an empty
            // array.
            if (exceptions != null) {
                JSONArray messages = new JSONArray();
                for (Exception e : exceptions) {
                    // Only the messages are sent. An exception with no message becomes the text
                    // "null" through String.valueOf.
                    messages.put(String.valueOf(e.getMessage()));
                }
                message.put("exceptions", messages);
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return message;
    }
}
