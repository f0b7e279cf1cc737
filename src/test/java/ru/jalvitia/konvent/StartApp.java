package ru.jalvitia.konvent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.android.providers.calendar.CalendarProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import ru.jalvitia.konvent.activity.Main2Activity;
import ru.jalvitia.konvent.model.PageDescription;
import ru.jalvitia.konvent.server.KonventServer;
import ru.jalvitia.konvent.server.TestServer;

/**
 * The start command: does the host's part and no more. It starts the convent server stand-in,
 * launches the app (TheApplication, then Main2Activity with an Intent as the system would: plain,
 * with the page of -Dstart.page=N, or with the deep link of -Dstart.link=URL), lets the main looper
 * run for -Dstart.seconds (3), writes a PNG of each window on screen to TARGET/start-N.png (TARGET is
 * -Dbuild.dir, else target) and prints the last toast.
 * <pre>
 * mvn -o test -Dtest=StartApp
 * mvn -o test -Dtest=StartApp -Dstart.page=12
 * mvn -o test -Dtest=StartApp -Dstart.link=https://timetable.example/code/KEY/COMMENT
 * </pre>
 * Not part of the test suite (its name matches none of the suite's patterns).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private KonventServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void start() throws Exception {
        server = TestServer.start();
        System.out.println("Convent server stand-in: " + server.getListUrl());
        // the system's calendar provider, which Robolectric lacks (for the calendar export)
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        String page = System.getProperty("start.page", "");
        String link = System.getProperty("start.link", "");
        if (!link.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else if (!page.isEmpty()) {
            intent.putExtra(".ma.page", new PageDescription(Integer.parseInt(page)));
        }
        intent.setClass(RuntimeEnvironment.getApplication(), Main2Activity.class);
        Robolectric.buildActivity(Main2Activity.class, intent).setup();

        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 3);
        TestServer.waitFor(() -> System.currentTimeMillis() > end);

        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        File dir = new File(System.getProperty("build.dir", "target"));
        dir.mkdirs();
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        int n = 0;
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                continue;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(dir, "start-" + (++n) + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window " + name + ": " + file);
        }
    }
}
