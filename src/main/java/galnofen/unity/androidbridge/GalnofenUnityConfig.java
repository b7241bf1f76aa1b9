/*
 * Supplies fixed configuration values to the Galnofen SDK: an API key string, an empty JSON object
 * as the bundle configuration, and extra API parameters marking requests as coming via unity, with
 * each getter returning the same literal every call.
 */
package galnofen.unity.androidbridge;

import galnofen.android.core.configuration.Configuration;

public class GalnofenUnityConfig implements Configuration {
    @Override
    public String getApiKey() {
        return "YOUR_GALNOFEN_API_KEY";
    }

    @Override
    public String getBundleConfiguration() {
        return "{}";
    }

    @Override
    public String getExtraApiParams() {
        return "" +
                "{\n" +
                "  \"via\": {\n" +
                "    \"name\": \"unity\",\n" +
                "    \"ver\": \"3.3.1\",\n" +
                "    \"platform\": \"unity\"\n" +
                "  }\n" +
                "}";
    }
}
