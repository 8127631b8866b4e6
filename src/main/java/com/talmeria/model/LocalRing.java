/*
 * A mutable holder for one audio item, filled field by field through setters; path is the one
 * value that can be read back through a getter.
 */
package com.talmeria.model;

/**
 * @ClassName: LocalRing
 * @Description: 本地铃声 (one audio row of the MediaStore, as the local loaders read it)
 */
public class LocalRing {

	private int id;
	private String path;
	private String title;
	private String artist;
	private String album;
	private long duratin;
	/**
	 * Four separate flags; each setter changes only its own, so any mix of them can be set on one
	 * ring.
	 */
	private boolean alarm;
	private boolean music;
	private boolean notiFication;
	private boolean ringTone;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public void setDuratin(long duratin) {
		this.duratin = duratin;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public void setMusic(boolean music) {
		this.music = music;
	}

	public void setNotiFication(boolean notiFication) {
		this.notiFication = notiFication;
	}

	public void setRingTone(boolean ringTone) {
		this.ringTone = ringTone;
	}
}
