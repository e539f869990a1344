package com.ralvitra.music;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): runs the app from its launcher against the API replacement server,
 * signs in when -Demail and -Dpassword are given, prints the texts of the screen it ends on and
 * writes a picture of it to target/screen.png. Not one of the tests: surefire runs it only when
 * named with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.setupActivity(LoginActivity.class);
        settle();
        String email = System.getProperty("email", "");
        if (email.length() > 0) {
            ((EditText) screen.findViewById(R.id.email)).setText(email);
            ((EditText) screen.findViewById(R.id.password)).setText(System.getProperty("password", ""));
            screen.findViewById(R.id.sign_in).performClick();
            settle();
            if (screen.isFinishing()) {
                screen = startNext(screen, MainActivity.class);
                settle();
            }
        }
        // Volley's image loader delivers covers after a short delay: the clock runs before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        System.out.println("Texts: " + texts(root));
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/screen.png");
    }
}
