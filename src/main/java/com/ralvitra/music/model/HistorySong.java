/*
 * A Song that also records when it was last played and how many times, and keeps a JSON snapshot
 * of the source song in data. The copy constructor copies the song's fields and that snapshot.
 * getSong rebuilds a Song from the snapshot. save updates the play data before handing over to
 * Song.save.
 */
package com.ralvitra.music.model;

import org.json.JSONException;
import org.json.JSONObject;

public class HistorySong extends Song {
	public long lastPlayed;
	public String data;
	public int totalPlays = 0;
	public HistorySong(){
		
	}
	
	public HistorySong(Song entity) {
		super();
		this.setSongId(entity.getSongId());
		this.setUrl(entity.getUrl());
		this.setArtist(entity.getArtist());
		this.setCover(entity.getCover());
		this.setArtist_id(entity.getArtist_id());
		this.setName(entity.getName());
		this.setData(entity.toJSONString());
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public Song getSong(){
		Song song = new Song();
		try {
			song = new Song(new JSONObject(this.getData()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return song;
	}
	
	public long getLastPlayed() {
		return lastPlayed;
	}

	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}

	public int getTotalPlays() {
		return totalPlays;
	}

	public void setTotalPlays(int totalPlays) {
		this.totalPlays = totalPlays;
	}

	@Override
	public void save() {
		// Each save counts as one play. A new record saved three times shows totalPlays 3, and
		// lastPlayed holds the time of the third save.
		this.lastPlayed = System.currentTimeMillis();
		this.totalPlays++;
		super.save();
	}
}
