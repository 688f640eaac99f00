// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId: the push token is made on this device.
package com.google.firebase.iid;

import java.security.SecureRandom;

/**
 * getToken gives a registration token made here once per process (random, in the real tokens'
 * "instance id:APA91b…" shape); no Firebase server issues or knows it, so no push message will
 * ever be sent to it from outside. The app hands it to its own (replacement) server.
 */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

    private final String token;

    private FirebaseInstanceId() {
        SecureRandom random = new SecureRandom();
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 11; i++) {
            id.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 134; i++) {
            body.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        token = id + ":APA91b" + body;
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    @Deprecated
    public String getToken() {
        return token;
    }
}
