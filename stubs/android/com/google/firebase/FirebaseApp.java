// Stand-in for Firebase's FirebaseApp: holds the application context that FirebaseInstanceId
// keeps its token with. The real one is started by a library content provider; here the app calls
// FirebaseApp.initializeApp(context) itself (the Firebase service stand-ins call it too).
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;
    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Each call takes the given context's application context (a test run may bring a new one). */
    public static synchronized FirebaseApp initializeApp(Context context) {
        // Replaces any earlier app; the real call returns the existing default instead.
        instance = new FirebaseApp(context.getApplicationContext());
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process."
                    + " Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
