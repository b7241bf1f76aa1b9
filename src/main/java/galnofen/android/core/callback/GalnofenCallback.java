package galnofen.android.core.callback;

/** A callback that Galnofen hands to the app. The bridge holds its proxies of them. */
public interface GalnofenCallback {
}
