/*
 * Declares getUrl for types that supply a URL to play from.
 */
package com.ralvitra.music.interfaces;

public interface Playable {
	public String getUrl();
}
