package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for Firebase Storage (not served here). Objects are files in the folder named by the
 * system property "loveeze.storage_dir", the folder that the API stand-in serves under STORAGE_URL;
 * the bucket name is not used.
 */
public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance(String bucket) {
        return new FirebaseStorage(new File(System.getProperty("loveeze.storage_dir", "storage")));
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }
}
