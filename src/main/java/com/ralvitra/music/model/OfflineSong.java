/*
 * Persists a song chosen for offline use as a Rush record: its id, a JSON snapshot of the song,
 * and a status that starts at 0. addToQueue passes the record to the OfflineManager singleton.
 * getSong and getUrl point the song at its local file under external storage. getRealUrl instead
 * returns the URL from the snapshot. delete removes the record and then the local file.
 */
package com.ralvitra.music.model;

import android.os.Environment;

import co.uk.rushorm.core.RushObject;

import com.ralvitra.music.offline.OfflineManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineSong extends RushObject {
	private String _id;
	private String data;
	private int status = 0;

	public OfflineSong() {

	}

	public OfflineSong(Song entity) {
		super();

		this._id = entity.getSongId();
		this.setData(entity.toJSONString());
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
	
	public String getID() {
		return _id;
	}

	public void setID(String id) {
		this._id = id;
	}
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void addToQueue() {
		OfflineManager.getInstance().add(this);
	}
	public Song getSong(){
		Song song = new Song();
		try {
			// If data cannot be parsed, the blank Song is kept, and its id is what goes into the
			// path below.
			song = new Song(new JSONObject(this.getData()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A song with id 42 maps to <external storage>/ralvitra/mp3/42.ralvitra. The returned Song
		// plays this local file instead.
		final String filePath = Environment.getExternalStorageDirectory()
				+ "/ralvitra/mp3/" + song.getSongId() + ".ralvitra";
		song.setUrl(filePath);
		return song;
	}
	public String getRealUrl(){
		Song song = new Song();
		try {
			song = new Song(new JSONObject(this.getData()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Unlike getSong, this keeps the URL stored in the snapshot rather than the local path.
		return song.getUrl();
	}
	public String getUrl() {
		final String filePath = Environment.getExternalStorageDirectory()
				+ "/ralvitra/mp3/" + this.getSong().getSongId() + ".ralvitra";
		return filePath;
	}

	@Override
	public void delete() {
		super.delete();
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/ralvitra/mp3/" + this.getSong().getSongId() + ".ralvitra");
		// The record is removed even if the file was never downloaded; the file itself is deleted
		// only when it exists.
		if (file.exists()) {
			file.delete();
		}
	}

}
