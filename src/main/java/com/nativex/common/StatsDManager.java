/*
 * Measures named durations. timestamp stores a start time under a name, and recordTime removes it
 * and sends "name:elapsed|ms" over UDP from the background queue. Starting the same name twice
 * keeps only the later start.
 */
package com.nativex.common;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.nativex.monetization.communication.AsyncTaskManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;

/** Timers sent as StatsD timings to the collector at the "nativex.statsd" setting (host:port). */
public class StatsDManager {
    private static final Map<String, Long> started = new ConcurrentHashMap<String, Long>();

    public static void timestamp(String name) {
        // elapsedRealtime keeps counting through deep sleep and is not moved by wall-clock
        // changes.
        started.put(name, SystemClock.elapsedRealtime());
    }

    /** Sends the milliseconds since timestamp(name). A name with no timer running sends nothing. */
    public static void recordTime(String name) {
        // remove, not get, so each start is recorded at most once.
        Long start = started.remove(name);
        if (start == null) {
            return;
        }
        // Elapsed time is taken here on the caller's thread, so time spent waiting in the queue is
        // not counted; a start of 1000 and a now of 1250 for "load" sends "load:250|ms".
        final byte[] timing = (name + ":" + (SystemClock.elapsedRealtime() - start) + "|ms").getBytes();
        AsyncTaskManager.execute(() -> {
            // The setting is read when the task runs and must be "host:port". Any failure here,
            // such as a missing port, only logs through AsyncTaskManager.
            String[] collector = MonetizationSharedDataManager.getSetting("nativex.statsd").split(":");
            try (DatagramSocket socket = new DatagramSocket()) {
                socket.send(new DatagramPacket(timing, timing.length,
                        InetAddress.getByName(collector[0]), Integer.parseInt(collector[1])));
            }
            // The listener is null, so this value is never delivered.
            return null;
        }, null);
    }
}
