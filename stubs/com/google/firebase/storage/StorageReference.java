// Stand-in for Firebase's StorageReference (see FirebaseStorage): a file under the storage's folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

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

    /**
     * Writes at once, where Firebase returns a running UploadTask.
     */
    public Task<UploadTask.TaskSnapshot> putBytes(byte[] bytes) {
        File file = new File(root, path);
        try {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
            return Tasks.forResult(new UploadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Gives a file URI, where Firebase gives an https download URL.
     */
    public Task<Uri> getDownloadUrl() {
        File file = new File(root, path);
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException(path));
    }

    public Task<Void> delete() {
        return new File(root, path).delete() ? Tasks.forResult(null) : Tasks.forException(new FileNotFoundException(path));
    }
}
