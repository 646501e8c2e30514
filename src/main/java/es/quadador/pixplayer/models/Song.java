/*
 * Holds a song's MediaStore fields, the Album it is linked to and a playing flag, and formats the
 * duration for display through UtilFunctions.
 */
package es.quadador.pixplayer.models;

import es.quadador.pixplayer.utils.UtilFunctions;

/**
 * One MediaStore song. songAlbum is linked by AudioLibrary once songs and albums are loaded.
 */
public class Song {
	long songID;
	String songKey;
	String songTitle;
	String songArtist;
	/**
	 * Milliseconds, which is the unit getSongDurString formats.
	 */
	long songDuration;
	int trackNumber;
	long albumID;
	String path;
	/**
	 * Stays null until setSongAlbum is called, so any reader that comes earlier gets null.
	 */
	Album songAlbum;
	/**
	 * Starts false and changes only through setIsPlaying.
	 */
	boolean isPlaying = false;

	public long getSongID() {
		return songID;
	}
	public void setSongID(long songID) {
		this.songID = songID;
	}
	public String getSongKey() {
		return songKey;
	}
	public void setSongKey(String songKey) {
		this.songKey = songKey;
	}
	public String getSongTitle() {
		return songTitle;
	}
	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}
	public String getSongArtist() {
		return songArtist;
	}
	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}
	public long getSongDuration() {
		return songDuration;
	}
	public void setSongDuration(long songDuration) {
		this.songDuration = songDuration;
	}
	/**
	 * Duration as minutes:seconds, e.g. 185000 ms gives "3:05".
	 */
	public String getSongDurString() {
		// The long is cast to int before formatting, so a duration above Integer.MAX_VALUE ms
		// (about 24.8 days) wraps to a negative value.
		return UtilFunctions.getDuration((int) songDuration);
	}
	public void setTrackNumber(int trackNumber) {
		this.trackNumber = trackNumber;
	}
	public long getAlbumID() {
		return albumID;
	}
	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public Album getSongAlbum() {
		return songAlbum;
	}
	public void setSongAlbum(Album songAlbum) {
		this.songAlbum = songAlbum;
	}
	public boolean isPlaying() {
		return isPlaying;
	}
	public void setIsPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
}
