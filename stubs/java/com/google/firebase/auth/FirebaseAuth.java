package com.google.firebase.auth;

/**
 * Stand-in for Firebase Auth (a sign-in service that is not served here). Nobody signs in: the
 * signed-in user's uid is the system property "loveeze.uid"; without it no user is signed in.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        String uid = System.getProperty("loveeze.uid");
        return uid == null || uid.isEmpty() ? null : new FirebaseUser(uid);
    }
}
