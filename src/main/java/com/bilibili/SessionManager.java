package com.bilibili;

/** The app session of the home: released when the home closes. */
public class SessionManager {
    private static final SessionManager INSTANCE = new SessionManager();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /** The kept API answers stay on disk; nothing else is held for the session. */
    public void release() {
    }
}
