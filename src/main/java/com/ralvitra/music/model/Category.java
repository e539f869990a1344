/*
 * Category with a name and an id, built from values or from JSON.
 */
package com.ralvitra.music.model;

import org.json.JSONObject;

/**
 * A language category: {"id","name"}.
 */
public class Category {
    private String name;
    private String id;

    public Category(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public Category(JSONObject json) {
        // optString gives "" for a missing key, so a category parsed without "name" or "id" holds
        // "" there.
        this(json.optString("name"), json.optString("id"));
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
