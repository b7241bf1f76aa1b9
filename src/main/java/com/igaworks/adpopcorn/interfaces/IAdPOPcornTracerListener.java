/*
 * Receives the tracer's connect outcome: a success flag, a message and a status code.
 */
package com.igaworks.adpopcorn.interfaces;

public interface IAdPOPcornTracerListener {
    void TracerConnectResult(boolean isSuccess, String message, int statusCode);
}
