/*
 * Declares a class in the listener package with no members of its own.
 */
package com.ralvitra.music.listener;

public class MainSongItemClickListener {
}
