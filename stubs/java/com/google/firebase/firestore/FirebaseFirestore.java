package com.google.firebase.firestore;

import java.io.File;

// Stand-in for Firebase Firestore, which no registry serves: documents are read from a local store,
// the folder named by the system property firestore.root (default stubs/firestore), one file
// <collection>/<document>.properties per document.
public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(new File(System.getProperty("firestore.root", "stubs/firestore"), path));
    }
}
