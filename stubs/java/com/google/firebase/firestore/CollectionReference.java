package com.google.firebase.firestore;

import java.io.File;

// Stand-in for Firebase Firestore (see FirebaseFirestore): a collection folder of the local store.
public class CollectionReference {
    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(new File(folder, path + ".properties"));
    }
}
