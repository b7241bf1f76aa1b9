/*
 * Supplies the app's API key and two JSON texts. Galnofen parses both with JSONObject, so text
 * that is not a JSON object makes onCreate or executeApi throw.
 */
package galnofen.android.core.configuration;

/**
 * The app's Galnofen settings. Galnofen creates the class that the manifest's
 * "galnofen.configuration" meta-data names.
 */
public interface Configuration {
    String getApiKey();

    /** JSON text, handed back by Galnofen.getCargo(). */
    String getBundleConfiguration();

    /** JSON text, sent with every API call. */
    String getExtraApiParams();
}
