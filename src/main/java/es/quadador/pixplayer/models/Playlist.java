/*
 * Carries a playlist's id, name and description through plain getters and setters that store and
 * return each value unchecked.
 */
package es.quadador.pixplayer.models;

/**
 * One row of SONG_PL.
 */
public class Playlist {
	/**
	 * Each field keeps its Java default, 0 or null, until its setter runs.
	 */
	long id;
	String name;
	String description;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
