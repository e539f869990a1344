package com.ralvitra.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ralvitra.music.volley.VolleySingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import apiserver.ApiServer;

/**
 * Runs the app under Robolectric against the API replacement server on 127.0.0.1, reached through
 * the JVM's proxy setting, with Robolectric's media player given media info for every track URL.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApiServer mServer;

    @Before
    public void startServer() throws Exception {
        mServer = ApiServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // The app's singletons outlive a test's Application: each test starts from new ones.
        for (String name : new String[]{"com.ralvitra.music.volley.VolleySingleton.mInstance",
                "com.ralvitra.music.api.ApiManager.mInstance",
                "com.ralvitra.music.playback.QueueManager.instance",
                "com.ralvitra.music.offline.OfflineManager.instance",
                "android.support.v4.content.LocalBroadcastManager.mInstance"}) {
            int dot = name.lastIndexOf('.');
            Field field = Class.forName(name.substring(0, dot)).getDeclaredField(name.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @After
    public void stopServer() {
        queue().stop();
        mServer.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    protected static RequestQueue queue() {
        return VolleySingleton.getInstance(context()).getmRequestQueue();
    }

    /** Signs in as the server's user, the way LoginActivity stores it. */
    protected static void signIn() {
        context().getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE).edit()
                .putString("id", "1").putString("userId", "1").putString("userToken", "token-1-1")
                .putString("userFullname", "Demo User").putString("userEmail", "demo@tunebox.example")
                .putString("userImage", "").commit();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            sleep(20);
        }
    }

    /** Runs the main looper until every request the app queued is answered and delivered. */
    protected static void settle() {
        try {
            Field field = RequestQueue.class.getDeclaredField("mCurrentRequests");
            field.setAccessible(true);
            Set<?> current = (Set<?>) field.get(queue());
            int quiet = 0;
            long end = System.currentTimeMillis() + 15000;
            while (quiet < 3 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                synchronized (current) {
                    quiet = current.isEmpty() ? quiet + 1 : 0;
                }
                sleep(20);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity the app last asked for, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T startNext(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
