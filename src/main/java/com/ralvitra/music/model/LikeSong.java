/*
 * A Song subtype that adds nothing, so liked songs can be stored and queried as their own class.
 */
package com.ralvitra.music.model;

import org.json.JSONObject;

public class LikeSong extends Song {

	public LikeSong(JSONObject jsonObject) {
		super(jsonObject);
	}

	public LikeSong() {
		super();
	}

}
