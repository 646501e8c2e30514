/*
 * Loads music tracks and albums from the Android MediaStore into one shared in-memory library and
 * links each song to its album. Callers first pass a Context through get(Context) and then call
 * build(), which queries albums, then songs, then joins them by album id. The static lookups read
 * the lists that build filled. Internal media is always read, and external media is read only when
 * external storage is mounted; tracks of 5 seconds or less are left out. getPlaylist joins saved
 * playlist entries from PlaylistDataSource with the songs already loaded.
 */
package es.quadador.pixplayer.models;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import es.quadador.pixplayer.datasources.PlaylistDataSource;
import es.quadador.pixplayer.ui.activities.MainActivity;

import java.util.ArrayList;

public class AudioLibrary {
	
	/**
	 * Static audiolibrary instance.
	 */
	public static final AudioLibrary instance = new AudioLibrary();
	
	/**
	 * Context of contentresolver
	 */
	public Context context;
	
	/**
	 * Set at the end of build(); an exception escaping a builder leaves it false, while a caught
	 * IndexOutOfBoundsException still lets it become true.
	 */
	private boolean mBuilt = false;

	/**
	 * Private constructor because manager is a singleton class.
	 */
	private AudioLibrary() { }

	/**
	 * Get singleton instance of AudioLibrary.
	 * @param cxt
	 * @return Static AudioLibrary.
	 */
	public static AudioLibrary get(Context cxt) {
		// Overwrites the context on the shared instance; build() queries through whichever context
		// was passed last.
		instance.context = cxt;
		return instance;
	}
	
	/**
	 * Get singleton instance of AudioLibrary.
	 * @return Static AudioLibrary.
	 */
	public static AudioLibrary get() {
		return instance;
	}

	/**
	 * Build data from mediastore
	 */
	public void build() {
		// buildDataMesh needs both lists filled, so it runs after both builders.
		buildAlbums();
		buildSongs();
		buildDataMesh();
		mBuilt = true;
	}
	
	/**
	 * Holder for all songs found on mediastore
	 */
	private ArrayList<Song> mSongs = new ArrayList<Song>();
	
	/**
	 * Fetch songs from mediastore
	 */
	private void buildSongs(){
		// Each call appends to mSongs without clearing it, so a second build() adds every track
		// again.
		try{
			// Requests all columns of music-flagged rows on internal storage, sorted by TITLE_KEY.
			Cursor songsCursor = context.getContentResolver().query(
					MediaStore.Audio.Media.INTERNAL_CONTENT_URI, null,
					MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
			if (songsCursor != null) {
				// Empty cursors are skipped because the do-while below reads a row before it tests
				// moveToNext.
				if (songsCursor.getCount() > 0) {
					int idColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media._ID);
					int keyColumn = songsCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE_KEY);
					int titleColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
					int artColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
					int durationColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
					int trackNumColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
					int albumIdColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
					int songPathColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
					songsCursor.moveToFirst();
					do {
						Song s = new Song();
						s.setSongKey(songsCursor.getString(keyColumn));
						s.setSongID(songsCursor.getLong(idColumn));
						s.setSongTitle(songsCursor.getString(titleColumn));
						s.setSongArtist(songsCursor.getString(artColumn));
						s.setSongDuration(songsCursor.getLong(durationColumn));
						s.setTrackNumber(songsCursor.getInt(trackNumColumn));
						s.setAlbumID(songsCursor.getLong(albumIdColumn));
						s.setPath(songsCursor.getString(songPathColumn));
						// DURATION is in milliseconds, so only tracks longer than 5 seconds are
						// kept: a 4,200 ms clip is dropped and a 5,001 ms one is kept.
						if(s.getSongDuration()>5000L){
							mSongs.add(s);
						}
					} while (songsCursor.moveToNext());
				}
				songsCursor.close();
			}
			
			// External media is queried only when storage is mounted; otherwise the library holds
			// internal tracks alone.
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				 // Reuses the variable, since the internal cursor was already closed above.
				 songsCursor = context.getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						MediaStore.Audio.Media.IS_MUSIC + "=1", null, MediaStore.Audio.Media.TITLE_KEY);
				if (songsCursor != null) {
					if (songsCursor.getCount() > 0) {
						int idColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media._ID);
						int keyColumn = songsCursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE_KEY);
						int titleColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
						int artColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
						int durationColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
						int trackNumColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.TRACK);
						int albumIdColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
						int songPathColumn = songsCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						songsCursor.moveToFirst();
						do {
							Song s = new Song();
							s.setSongKey(songsCursor.getString(keyColumn));
							s.setSongID(songsCursor.getLong(idColumn));
							s.setSongTitle(songsCursor.getString(titleColumn));
							s.setSongArtist(songsCursor.getString(artColumn));
							s.setSongDuration(songsCursor.getLong(durationColumn));
							s.setTrackNumber(songsCursor.getInt(trackNumColumn));
							s.setAlbumID(songsCursor.getLong(albumIdColumn));
							s.setPath(songsCursor.getString(songPathColumn));
							if(s.getSongDuration()>5000L){
								mSongs.add(s);
							}
						} while (songsCursor.moveToNext());
					}
					songsCursor.close();
				}
			}
		}catch (IndexOutOfBoundsException e){
            // On this exception the list is replaced by null, and getSongs then returns null.
            mSongs = null;
       }
	}
	
	/**
	 * Holder for all albums found on mediastore
	 */
	private ArrayList<Album> mAlbums = new ArrayList<Album>();
	
	/**
	 * Fetch all albums from mediastore
	 */
	private void buildAlbums(){
		// Mirrors buildSongs for albums: internal store first, then external if mounted, appended
		// to mAlbums and sorted by ALBUM_KEY within each store.
		try{
			Cursor albumsCursor = context.getContentResolver().query(
					MediaStore.Audio.Albums.INTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Audio.Albums.ALBUM_KEY);
			if (albumsCursor != null) {
				if (albumsCursor.getCount() > 0) {
					int titleColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
					int idColumn = albumsCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
					int artistColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST);
					int artPathColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART);

					albumsCursor.moveToFirst();
					do {
						Album album = new Album();
						album.setId(albumsCursor.getLong(idColumn));
						album.setContext(context);
						album.setAlbumTitle(albumsCursor.getString(titleColumn));
						album.setAlbumArtistName(albumsCursor.getString(artistColumn));
						album.setAlbumArtPath(albumsCursor.getString(artPathColumn));
						mAlbums.add(album);
					} while (albumsCursor.moveToNext());
				}
				albumsCursor.close();
			}
			
			String state = Environment.getExternalStorageState();
			if (Environment.MEDIA_MOUNTED.equals(state)) {
				albumsCursor = context.getContentResolver().query(
						MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null,
						null, null, MediaStore.Audio.Albums.ALBUM_KEY);
				if (albumsCursor != null) {
					if (albumsCursor.getCount() > 0) {
						int titleColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM);
						int idColumn = albumsCursor.getColumnIndex(MediaStore.Audio.Albums._ID);
						int artistColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ARTIST);
						int artPathColumn = albumsCursor.getColumnIndex(MediaStore.Audio.AlbumColumns.ALBUM_ART);
	
						albumsCursor.moveToFirst();
						do {
							Album album = new Album();
							album.setId(albumsCursor.getLong(idColumn));
							album.setContext(context);
							album.setAlbumTitle(albumsCursor.getString(titleColumn));
							album.setAlbumArtistName(albumsCursor.getString(artistColumn));
							album.setAlbumArtPath(albumsCursor.getString(artPathColumn));
							mAlbums.add(album);
						} while (albumsCursor.moveToNext());
					}
					albumsCursor.close();
				}
			}
		}catch (IndexOutOfBoundsException e){
            // As with songs, the list becomes null on this exception.
            mAlbums = null;
		}
	}
	
	/**
	 * Fetch all relations between songs and albums
	 */
	private void buildDataMesh(){
		// Skipped when either list is empty, which leaves every song without an album.
		if(!mSongs.isEmpty()&&!mAlbums.isEmpty()){
			for(Album a: mAlbums){
				for(Song s: mSongs){
					// Every album is compared with every song, so the cost grows with albums times
					// songs; if several albums share an id, the song is added to each and ends up
					// pointing at the last one visited.
					if(s.getAlbumID() == a.getId()){
						a.addSong(s);
						s.setSongAlbum(a);
					}
				}
			}
		}
	}
	
	/**
	 * Get all songs
	 * @return ArrayList<Song> with All Songs
	 */
	public static ArrayList<Song> getSongs() {
		// Returns the live list rather than a copy, so callers that modify it change the library.
		return instance.mSongs;
	}
	
	/**
	 * Check if library was already fetched.
	 * @return Boolean that represents if AudioLibrary is built.
	 */
	public boolean isBuilt() {
		return mBuilt;
	}
	
	/**
	 * Get song by id
	 * @param id Id of the song to get
	 * @return A Song
	 */
	public static Song findSongById(long id) {

		// Linear scan that returns the first song with the id, or null when none matches or build
		// has not loaded it.
		for (Song s : instance.mSongs) {
			if (s.getSongID() == id) {
				return s;
			}
		}
		return null;
	}
	
	/**
	 * Get a playlist of songs from database
	 * @return list of Song
	 */
	public static ArrayList<Song> getPlaylist(long playlistId) {
		
		// Opens its own data source on the context held by MainActivity and closes it right after
		// reading.
		PlaylistDataSource ds = new PlaylistDataSource(MainActivity.MainActivityContext);
		ds.open();
		// Entries come back ordered by pli_order, which sets the order of the returned songs.
		ArrayList<PlaylistSong> playlistItems = ds.getAllPlaylistSongs(playlistId);
		ds.close();
		ArrayList<Song> currentPlaylist = new ArrayList<Song>();
		for (int x = 0; x < playlistItems.size(); ++x) {
			Song mSong = AudioLibrary.findSongById(playlistItems.get(x).getPli_songId());
			// Entries whose song is not in the loaded library, such as tracks of 5 seconds or less
			// or tracks on unmounted storage, are dropped without notice.
			if(mSong!=null){
				currentPlaylist.add(mSong);
			}
		}
		return currentPlaylist;
	}
}
