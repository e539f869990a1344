/*
 * Signs the user in: onCreate goes straight to MainActivity when a userId preference is stored,
 * otherwise shows the form whose button calls login. login posts email and password with Volley; a
 * JSON reply is saved to the preferences named after the package and to RalvitraApplication, then
 * openMain replaces this screen. A failed request or a reply missing a field shows a toast and
 * leaves the form open.
 */
package com.ralvitra.music;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.volley.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with email and password. A user already stored goes straight to MainActivity.
 */
public class LoginActivity extends ActionBarActivity {
    private EditText mEmail;
    private EditText mPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the stored userId's length is checked; returning here skips setContentView, as
        // openMain has already finished the activity.
        if (getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString("userId", "").length() > 0) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        mEmail = (EditText) findViewById(R.id.email);
        mPassword = (EditText) findViewById(R.id.password);
        findViewById(R.id.sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    private void login() {
        final String email = mEmail.getText().toString();
        final String password = mPassword.getText().toString();
        // Both fields must be non-empty; text of only spaces passes and is sent as typed.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(this, "Please enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }
        // The reply body must be a JSON object with id, token, name, email and image, all read
        // with getString.
        StringRequest req = new StringRequest(Request.Method.POST, Constants.API_USER_LOGIN, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject user = new JSONObject(response);
                    // "id" is read by the adapters, the "user..." keys by MainActivity and RalvitraApplication.
                    getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit()
                            .putString("id", user.getString("id"))
                            .putString("userId", user.getString("id"))
                            .putString("userToken", user.getString("token"))
                            .putString("userFullname", user.getString("name"))
                            .putString("userEmail", user.getString("email"))
                            .putString("userImage", user.getString("image"))
                            .commit();
                    // Set only after the preferences are committed, so both stores hold the same
                    // user.
                    RalvitraApplication.setUserId(user.getString("id"));
                    RalvitraApplication.setUserToken(user.getString("token"));
                    RalvitraApplication.setUserName(user.getString("name"));
                    openMain();
                } catch (JSONException e) {
                    Toast.makeText(LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = "Login failed";
                // The server's error body, decoded with the default charset, replaces the generic
                // text; timeouts and lost connections carry no response and keep "Login failed".
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    message = new String(error.networkResponse.data);
                }
                Toast.makeText(LoginActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("email", email);
                params.put("password", password);
                return params;
            }
        };
        VolleySingleton.getInstance(this).getmRequestQueue().add(req);
    }

    private void openMain() {
        // finish removes this screen so back from MainActivity does not return to the login form.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
