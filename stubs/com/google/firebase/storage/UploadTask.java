// Stand-in for Firebase's UploadTask (see FirebaseStorage): putBytes writes at once, so only its
// TaskSnapshot, the result of the completed upload, is needed.
package com.google.firebase.storage;

public class UploadTask {
    /**
     * Empty here; Firebase's has getMetadata and getBytesTransferred.
     */
    public static class TaskSnapshot {
    }
}
