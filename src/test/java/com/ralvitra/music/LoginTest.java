package com.ralvitra.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
        LoginActivity login = signInWith("demo@tunebox.example", "tunebox123");
        assertTrue(login.isFinishing());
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
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
