package com.google.firebase.dynamiclinks;

/**
 * Stand-in for Firebase Dynamic Links (the service is shut down and not served): links are built
 * from their parts on the device, see DynamicLink.Builder.
 */
public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
