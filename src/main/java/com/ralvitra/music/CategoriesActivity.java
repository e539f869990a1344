/*
 * Shows the category list: onCreate binds a RecyclerView to an adapter over mCategories, then load
 * fetches the category array and calls onItem for each object before notifying the adapter once.
 */
package com.ralvitra.music;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ralvitra.music.adapter.CategoryListRecyclerViewAdapter;
import com.ralvitra.music.base.Constants;
import com.ralvitra.music.model.Category;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Lists the categories; a row opens NewReleasesActivity for it.
 */
public class CategoriesActivity extends ListScreenActivity {
    /**
     * Handed to the adapter and filled only by onItem, so rows appear when load notifies the
     * adapter after the whole array is parsed.
     */
    private List<Category> mCategories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_queue, "Categories");

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        CategoryListRecyclerViewAdapter adapter = new CategoryListRecyclerViewAdapter(mCategories, this, recyclerView);
        recyclerView.setAdapter(adapter);
        load(Constants.API_LIST_CATEGORIES, adapter, "Categories");
    }

    @Override
    protected void onItem(JSONObject item) {
        mCategories.add(new Category(item));
    }
}
