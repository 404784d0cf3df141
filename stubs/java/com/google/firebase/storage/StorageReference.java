package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Stand-in for a Firebase Storage object (see FirebaseStorage): a path below the storage folder.
 * Uploads copy the file there and deletes remove it; each answers with a finished Task.
 */
public class StorageReference {
    private final File root;
    private final String path;

    StorageReference(File root, String path) {
        this.root = root;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(root, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public String getPath() {
        return path;
    }

    public Task<Void> delete() {
        File file = new File(root, path);
        if (!file.delete()) {
            return Tasks.forException(new IOException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(null);
    }

    /** Copies the local file that the file: Uri names to this path. */
    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        File target = new File(root, path);
        target.getParentFile().mkdirs();
        try (InputStream in = Files.newInputStream(new File(uri.getPath()).toPath())) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
