package com.google.firebase.storage;

/**
 * Stand-in for Firebase Storage's upload task (see FirebaseStorage): only its snapshot type, which
 * StorageReference.putFile's finished Task hands to a success listener. The snapshot carries nothing.
 */
public class UploadTask {
    private UploadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
