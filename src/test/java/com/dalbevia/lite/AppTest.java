/*
 * Base for the Robolectric tests: the static block routes the JVM's HTTP traffic through a local
 * CodePageServer serving the stubs folder, start builds MainActivity, and the helpers reach views
 * of the fragment in flContainer. Most helpers idle the main looper first, so posted fragment
 * transactions and callbacks have run before a view is looked up or a dialog read; waitFor adds
 * polling for work that finishes on other threads.
 */
package com.dalbevia.lite;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalbevia.lite.activity.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import codepages.CodePageServer;

/**
 * Starts the app as the launcher does, with the code-page stand-in of stubs/ as the JVM's HTTP
 * proxy, and waits for background work and the main looper together.
 */
public abstract class AppTest {

    static {
        // Runs once per JVM; when http.proxyPort is already set that proxy is kept and no server
        // starts. Port 0 lets the system pick a free port, which is then read back into the
        // property.
        if (System.getProperty("http.proxyPort") == null) {
            try {
                HttpServer server = CodePageServer.start(0, new File("stubs"));
                System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
                System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected MainActivity activity;

    protected MainActivity start(Intent intent) {
        // FileProvider keeps the folders of the first test's app in a static cache; each test's app
        // has folders of its own.
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // setup drives the activity through create, start, resume and visible, as a launch would.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        return activity;
    }

    protected MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    protected Fragment screen() {
        // Runs pending main-looper work, such as a fragment transaction, before flContainer is
        // read, so the call returns the screen now shown.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getFragmentManager().findFragmentById(R.id.flContainer);
    }

    protected View view(int id) {
        return screen().getView().findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
    }

    /** Clicks item i of a SlidingMenu row. */
    protected void clickItem(int menuId, int i) {
        ((ViewGroup) view(menuId)).getChildAt(i).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void waitFor(BooleanSupplier done) {
        // Polls for up to 20 seconds: each pass runs the main looper so results posted by
        // background tasks arrive, checks the condition, then sleeps 10 ms to let those tasks
        // progress; past the deadline the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    protected static Dialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View root, Class<T> type) {
        // Depth-first search starting at root itself, returning the first view of the type in
        // child order, or null when none is found.
        if (type.isInstance(root)) return (T) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
