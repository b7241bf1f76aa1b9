/*
 * Each createSession makes a new random UUID that replaces the old one. After endSession, requests
 * carry "session=null".
 */
package com.nativex.monetization.manager;

import java.util.UUID;

/** The offer session's id, which every request to the service carries. */
public class SessionManager {
    private static String sessionId = null;

    public static void createSession() {
        sessionId = UUID.randomUUID().toString();
    }

    public static void endSession() {
        sessionId = null;
    }

    public static String getSessionId() {
        return sessionId;
    }
}
