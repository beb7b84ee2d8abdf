package com.sellevan.igo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.sellevan.igo.activity.LoginActivity;
import com.sellevan.igo.mine.activity.MineActivity;
import com.sellevan.igo.pictures.activity.ImagesGridActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import igoserver.IgoServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the server replacement once per JVM, points the JVM's proxy settings at it, and runs the
 * app from its launcher intent as a user would.
 */
public class TestSupport {

    private static IgoServer sServer;

    public static synchronized IgoServer server() {
        if (sServer == null) {
            try {
                sServer = IgoServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(sServer.port()));
        return sServer;
    }

    /** Runs the main looper and lets background work go on until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets queued work run for the given time of the app's clock. */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The activity the app started last, built and shown, or null when it started none. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextStarted(Class<T> type) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(type.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** A new 11-digit mobile number starting with 13. */
    public static String newMobile() {
        return "13" + (100000000 + new Random().nextInt(900000000));
    }

    /** Waits until the app starts an activity of this type (maybe from a background thread), then builds and shows it. */
    public static <T extends Activity> T started(Class<T> type) {
        waitFor(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return nextStarted(type);
    }

    /** Signs a new account in on the sign-in screen the app opened; returns its id. */
    public static String signIn() {
        String mobile = newMobile();
        String id = server().addUser(mobile, "secret1");
        LoginActivity login = started(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_login_user)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_login_pass)).setText("secret1");
        login.findViewById(R.id.login_button).performClick();
        waitFor(login::isFinishing);
        return id;
    }

    /** Signs in from the main screen's "mine" entry as a new user and goes back; returns its id. */
    public static String signInFromMine(Activity main) {
        main.findViewById(R.id.button_mine).performClick();
        Activity mine = started(MineActivity.class);
        mine.findViewById(R.id.linear_user).performClick();
        String id = signIn();
        mine.findViewById(R.id.back_button).performClick();
        return id;
    }

    /** Taps the picture with this path in the picker the app opened. */
    public static void pick(String path) {
        ImagesGridActivity picker = started(ImagesGridActivity.class);
        GridView grid = (GridView) picker.findViewById(R.id.grid_images);
        for (int i = 0; i < grid.getCount(); i++) {
            if (path.equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, i);
            }
        }
        assertTrue(picker.isFinishing());
    }

    /**
     * A finger drag on the view from one height to another. The server's reply is held back (its
     * handlers lock the server) until the screen has drawn the gesture, as a reply over a network
     * comes after that frame.
     */
    public static void drag(View v, float fromY, float toY) {
        synchronized (server()) {
            long t = SystemClock.uptimeMillis();
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
            for (int i = 1; i <= 10; i++) {
                v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 50, fromY + (toY - fromY) * i / 10, 0));
            }
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 50, toY, 0));
            idle(300);
        }
    }

    /**
     * Lets a reply under way arrive without running the main looper: the list still counts what its
     * adapter holds, as ListView checks at each layout.
     */
    public static void assertInStepAfterReply(ListView list) throws InterruptedException {
        Thread.sleep(2000);
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }

    /** Grants the splash's permissions, starts it from the launcher intent and waits for the main screen. */
    public static Activity launch() {
        return launch(true);
    }

    /** As {@link #launch()}, with the proxy settings left as they are when useServer is false. */
    public static Activity launch(boolean useServer) {
        if (useServer) {
            server();
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(com.sellevan.igo.activity.SplashActivity.class, launcher).setup();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).peekNextStartedActivity()) != null
                && next[0].getComponent().getClassName().endsWith(".MainActivity"));
        return nextStarted(com.sellevan.igo.activity.MainActivity.class);
    }

    /** Saves a picture into the device's MediaStore as a gallery app does; returns the path the store gives it. */
    public static String addToGallery(String name, byte[] picture) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/" + name.substring(name.lastIndexOf('.') + 1));
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            out.write(picture);
        }
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
