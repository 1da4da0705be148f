// Stand-in for com.google.firebase.FirebaseApp (Firebase SDK): the one default app of the
// process, made on the first initializeApp.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null && context != null) {
            defaultApp = new FirebaseApp();
        }
        return defaultApp;
    }
}
