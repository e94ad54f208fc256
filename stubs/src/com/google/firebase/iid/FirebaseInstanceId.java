package com.google.firebase.iid;

import java.util.UUID;

/**
 * Stand-in for Firebase's instance id service: one
 * token for this install, made on first use.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * The token changes every process.
     */
    private final String token = "stub-token-" + UUID.randomUUID();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
