package ru.jalvitia.konvent;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;

import ru.jalvitia.konvent.firebase.FirebaseInstanceIDService;

/**
 * The application: keeps its context for code that has none of its own, and starts the messaging
 * token's check.
 */
public class TheApplication extends Application {

    public static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // Done by the messaging library's FirebaseInitProvider where the system installs it; a
        // second call keeps the first app.
        FirebaseApp.initializeApp(this);
        FirebaseInstanceIDService.initTokenStatus(this);
    }
}
