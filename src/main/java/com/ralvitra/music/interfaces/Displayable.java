/*
 * Declares getCover for types that supply a cover string to display.
 */
package com.ralvitra.music.interfaces;

public interface Displayable {
	public String getCover();
}
