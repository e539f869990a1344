package com.ralvitra.music.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One song in an album list, built from a song JSON object.
 */
public class AlbumSongListItem {
	private String SongID;
	private int SongNo;
	private String SongTitle;
	private String SongArtist;
	private String SongPath;
	
	
	/**
	 * Only the first artist and first URL are kept. A missing key stops parsing there: earlier
	 * fields keep their values, later ones stay null, and SongNo stays 0 if the error comes first.
	 */
	public AlbumSongListItem(JSONObject jsonObject, int songNo) {
		try {
		this.SongTitle = jsonObject.getString("title");
		this.SongID = jsonObject.getString("id");
		// songNo is the caller's position, not a value read from the JSON.
		this.SongNo = songNo;
		this.SongPath = jsonObject.getJSONArray("urls").getJSONObject(0).getString("url");
		this.SongArtist = jsonObject.getJSONArray("artists").getJSONObject(0).getString("name");
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	


	/**
	 * @return the songID
	 */
	public String getSongID() {
		return SongID;
	}



	/**
	 * @param songID the songID to set
	 */
	public void setSongID(String songID) {
		SongID = songID;
	}



	/**
	 * @return the songNo
	 */
	public int getSongNo() {
		return SongNo;
	}



	/**
	 * @param songNo the songNo to set
	 */
	public void setSongNo(int songNo) {
		SongNo = songNo;
	}



	/**
	 * @return the songTitle
	 */
	public String getSongTitle() {
		return SongTitle;
	}



	/**
	 * @param songTitle the songTitle to set
	 */
	public void setSongTitle(String songTitle) {
		SongTitle = songTitle;
	}



	/**
	 * @return the songArtist
	 */
	public String getSongArtist() {
		return SongArtist;
	}



	/**
	 * @param songArtist the songArtist to set
	 */
	public void setSongArtist(String songArtist) {
		SongArtist = songArtist;
	}
	


	/**
	 * @return the songPath
	 */
	public String getSongPath() {
		return SongPath;
	}



	/**
	 * @param songPath the songPath to set
	 */
	public void setSongPath(String songPath) {
		SongPath = songPath;
	}



	}
