/*
 * Collects the exceptions from one API call. An empty list counts as success and makes Galnofen
 * call handleResponse instead of handleFailure.
 */
package galnofen.android.core.api;

import java.util.ArrayList;
import java.util.List;

/** One API call. A failed call holds what went wrong. */
public class Api {
    /**
     * The getter returns this list itself, and Galnofen adds the call's failures to it directly.
     */
    private final List<Exception> exceptions = new ArrayList<Exception>();

    public List<Exception> getExceptions() {
        return exceptions;
    }
}
