/*
 * Covers sign-in and the analytics hook. signInWith fills the login form, clicks sign in and
 * settles, so each test inspects the result of one round trip. A success stores the user id in
 * shared preferences and finishes the login screen. A failure shows the server's message as a
 * toast and starts nothing. The analytics test runs a local HTTP server and points http.proxyPort
 * at it, so the request addressed to the analytics host lands there and its URL can be read.
 */
package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginTest extends AppTest {

    private LoginActivity signInWith(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in).performClick();
        settle();
        return login;
    }

    @Test
    public void signInStoresTheUserAndOpensTheHomeRows() {
        // These credentials are the server's demo account, user id 1, whose profile name is Demo
        // User.
        LoginActivity login = signInWith("demo@tunebox.example", "tunebox123");
        assertTrue(login.isFinishing());
        // The id is stored in the preferences file named after the package.
        assertEquals("1", context().getSharedPreferences("com.ralvitra.music", Context.MODE_PRIVATE).getString("id", ""));
        MainActivity main = startNext(login, MainActivity.class);
        settle();
        RecyclerView latest = (RecyclerView) main.findViewById(R.id.recyclerView);
        assertTrue(latest.getAdapter().getItemCount() > 0);
        assertEquals("Demo User", ((TextView) main.findViewById(R.id.profileName)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStaysOnLogin() {
        LoginActivity login = signInWith("demo@tunebox.example", "nope");
        // The toast text comes from the server's error reply.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        // No activity was started, so the app stays on the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void notifyEventSendsTheEventToTheAnalyticsHost() throws Exception {
        // Copy-on-write list because the handler appends on the server's thread while the test
        // reads on its own.
        List<String> sent = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port, read back through getAddress below.
        HttpServer analytics = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        analytics.createContext("/", exchange -> {
            sent.add(exchange.getRequestURI().toString());
            // A 204 with length -1 sends no body, so the exchange can be closed straight away.
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        analytics.start();
        System.setProperty("http.proxyPort", String.valueOf(analytics.getAddress().getPort()));
        try {
            RalvitraApplication.notifyEvent(new JSONObject().put("event", "play"));
            waitFor(() -> !sent.isEmpty());
        } finally {
            // Restored in finally to the main test server's port, so later requests reach it again
            // even when the wait fails.
            System.setProperty("http.proxyPort", String.valueOf(mServer.getPort()));
            analytics.stop(0);
        }
        // The proxy receives the full absolute URL, with the JSON {"event":"play"} URL-encoded
        // into the data parameter.
        assertEquals(List.of("http://analytics.example/send.php?data=%7B%22event%22%3A%22play%22%7D"), sent);
    }
}
