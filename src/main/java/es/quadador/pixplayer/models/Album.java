/*
 * Holds an album's MediaStore fields and its song list, and uses Glide to load its cover into an
 * ImageView from the stored art path, falling back to a bundled default picture.
 */
package es.quadador.pixplayer.models;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import es.quadador.pixplayer.R;

import java.io.File;
import java.util.ArrayList;

/**
 * One MediaStore album with the songs that AudioLibrary links to it.
 */
public class Album {
	long id;
	Context context;
	String albumTitle;
	String albumArtistName;
	String albumArtPath;
	/**
	 * Starts empty and only grows through addSong; nothing here removes or deduplicates songs, so
	 * adding the same song twice lists it twice.
	 */
	ArrayList<Song> songs = new ArrayList<Song>();

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public void setContext(Context context) {
		this.context = context;
	}
	public String getAlbumTitle() {
		return albumTitle;
	}
	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}
	public void setAlbumArtistName(String albumArtistName) {
		this.albumArtistName = albumArtistName;
	}
	public String getAlbumArtPath() {
		return albumArtPath;
	}
	public void setAlbumArtPath(String albumArtPath) {
		this.albumArtPath = albumArtPath;
	}
	public void addSong(Song song) {
		songs.add(song);
	}

	/**
	 * Loads the album art file into the view; the default art shows if it can't be read.
	 */
	public void requestArt(ImageView view) {
		// albumArtPath must be set first, since new File throws on null. Glide loads
		// asynchronously into the view, and SOURCE keeps the unresized source data on disk so that
		// each crop is made from it.
		Glide.with(view.getContext())
				.load(new File(albumArtPath))
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.error(R.drawable.default_album_art)
				.centerCrop()
				.into(view);
	}

	/**
	 * Loads the bundled art with the same caching and crop as requestArt, so both methods fill the
	 * view the same way.
	 */
	public void requestDefaultArt(ImageView view) {
		Glide.with(view.getContext())
				.load(R.drawable.default_album_art)
				.diskCacheStrategy(DiskCacheStrategy.SOURCE)
				.centerCrop()
				.into(view);
	}
}
