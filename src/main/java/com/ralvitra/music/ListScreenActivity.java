/*
 * Base for list screens: setContentView(layout, title) makes the layout's toolbar the action bar
 * with an up arrow, load fetches a JSON array with Volley and passes each element to the
 * subclass's onItem before notifying the adapter, and filterWith wires the search box to the
 * adapter's filter. Subclasses call setContentView first, because load and filterWith look up
 * views in the inflated layout.
 */
package com.ralvitra.music;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.ralvitra.music.volley.VolleySingleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen with a titled toolbar whose up arrow closes it; its list, if any, is loaded from a JSON
 * array, and a search box, where the layout has one, filters it.
 */
public abstract class ListScreenActivity extends BaseActivity {

    protected void setContentView(int layoutResID, String title) {
        setContentView(layoutResID);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // These calls need the action bar set by setSupportActionBar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /** The search box filters the adapter's rows on every keystroke. */
    protected void filterWith(final Filterable adapter, String hint) {
        EditText searchView = (EditText) findViewById(R.id.et_searchview);
        searchView.setHint(hint);
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the full current text; Filter.filter works off the
                // main thread, so rows update a moment later.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /** Hands each object of the array at url to onItem, then shows them; what names the list in the error toast. */
    protected void load(String url, final RecyclerView.Adapter adapter, final String what) {
        // Optional: layouts without a progressBar skip every visibility change.
        final View progressBar = findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        JsonArrayRequest req = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                for (int i = 0; i < response.length(); i++) {
                    try {
                        // A bad element, or an onItem that throws JSONException, is logged and
                        // skipped, so the other rows still load.
                        onItem(response.getJSONObject(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // One notify after all rows are added; on error the list and adapter are left
                // untouched.
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // For what "Album" the text is "Problems Occured during Album Loading.".
                Toast.makeText(ListScreenActivity.this, "Problems Occured during " + what + " Loading.", Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both listeners on the main thread, where the list is changed and the
        // adapter notified.
        VolleySingleton.getInstance(this).getmRequestQueue().add(req);
    }

    /**
     * Ignores each element by default; a screen that calls load overrides this to add a model
     * object to its adapter's list.
     */
    protected void onItem(JSONObject item) throws JSONException {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
