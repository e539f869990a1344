/*
 * Keeps a static cache of liked songs loaded from the Rush store. getLikedSongs loads the cache
 * and refreshes it when it is empty; the other two methods expect getLikedSongs to have run first.
 */
package com.ralvitra.music.model;

import co.uk.rushorm.core.RushSearch;

import java.util.List;

public class ModelManager {
	private static List<LikeSong> mLikedSongs;
	public static List<LikeSong> getLikedSongs(){
		if(mLikedSongs==null) {
			mLikedSongs = new RushSearch().find(LikeSong.class);
		}else if(mLikedSongs.size()==0){
			mLikedSongs.addAll(new RushSearch().find(LikeSong.class));
		}
		return mLikedSongs;
	}
	public static void flushLikeList(){
		// Deletes the stored records but leaves the cached list's contents unchanged.
		for(LikeSong song : mLikedSongs){
			song.delete();
		}
		
	}
	
	public static void syncLikedSongs(){
			mLikedSongs.addAll(new RushSearch().find(LikeSong.class));
	}
}
