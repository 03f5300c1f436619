package com.google.firebase.firestore;

import java.util.Properties;

// Stand-in for Firebase Firestore (see FirebaseFirestore): the fields of one document.
public class DocumentSnapshot {
    private final Properties fields;

    DocumentSnapshot(Properties fields) {
        this.fields = fields;
    }

    public Object get(String field) {
        return fields.get(field);
    }
}
