/*
 * Connects the tracer, switches its logging, and sets who hears the connect result.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornTracer {
    void connect();

    void setLog(boolean isLogging);

    void setEventListener(IAdPOPcornTracerListener eventListener);
}
