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
        // from the placeholder values of values/firebase.xml
        FirebaseApp.initializeApp(this);
        FirebaseInstanceIDService.initTokenStatus(this);
    }
}
