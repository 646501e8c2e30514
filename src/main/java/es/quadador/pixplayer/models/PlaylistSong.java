/*
 * Holds one saved playlist entry as read back from SONG_PL_ITEMS: its row id, owning playlist id,
 * song id, position, key and path. It has plain getters and setters and no checks.
 */
package es.quadador.pixplayer.models;

public class PlaylistSong {
	long pli_id;
	/**
	 * Stored as an int although Song ids are longs; AudioLibrary widens it when comparing against
	 * those ids.
	 */
	int pli_songId;
	/**
	 * Position in the playlist, kept in the pli_order column.
	 */
	int pl_order;
	long pl_id;
	String pli_key;
	String pli_src;
	
	public long getPli_id() {
		return pli_id;
	}
	public void setPli_id(long pli_id) {
		this.pli_id = pli_id;
	}
	public int getPli_songId() {
		return pli_songId;
	}
	public void setPli_songId(int pli_songId) {
		this.pli_songId = pli_songId;
	}
	public int getPl_order() {
		return pl_order;
	}
	public void setPl_order(int pl_order) {
		this.pl_order = pl_order;
	}
	public long getPl_id() {
		return pl_id;
	}
	public void setPl_id(long pl_id) {
		this.pl_id = pl_id;
	}
	public String getPli_key() {
		return pli_key;
	}
	public void setPli_key(String pli_key) {
		this.pli_key = pli_key;
	}
	public String getPli_src() {
		return pli_src;
	}
	public void setPli_src(String pli_src) {
		this.pli_src = pli_src;
	}
	
}
