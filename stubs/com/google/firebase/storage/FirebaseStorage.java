// Stand-in for the Firebase Cloud Storage client and server (Firebase is not served here): files kept
// in a folder on this machine (firebase-storage in the app's files), which starts empty.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;
import android.net.Uri;

import java.io.File;

public class FirebaseStorage {
    private static FirebaseStorage instance;
    private final Application application;
    private final File root;

    private FirebaseStorage(Application application) {
        this.application = application;
        root = new File(application.getFilesDir(), "firebase-storage");
    }

    /** One storage per application: a new Application (as in each Robolectric test) starts anew. */
    public static synchronized FirebaseStorage getInstance() {
        Application application = ActivityThread.currentApplication();
        if (instance == null || instance.application != application) {
            instance = new FirebaseStorage(application);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(root, "");
    }

    /** The reference whose download URL this is. */
    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath(), prefix = root.getPath() + "/";
        if (!"file".equals(uri.getScheme()) || path == null || !path.startsWith(prefix)) {
            throw new IllegalArgumentException("Not a URL of this storage: " + url);
        }
        return new StorageReference(root, path.substring(prefix.length()));
    }
}
