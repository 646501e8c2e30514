/*
 * Reads and writes playlists and their song entries in the SQLite tables that DatabaseHelper
 * defines, through the one helper instance shared with the rest of the app. open() must run before
 * any other call, because every method goes through the database handle that open() sets. Playlist
 * rows hold a name and a description. Item rows tie a playlist id to a song id, key and path, plus
 * a position in pli_order that new inserts start at 1. Reads return items sorted by that position.
 * Inserts append at the end, and moves shift the later items down by one before placing the moved
 * song.
 */
package es.quadador.pixplayer.datasources;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import es.quadador.pixplayer.helpers.DatabaseHelper;
import es.quadador.pixplayer.models.Playlist;
import es.quadador.pixplayer.models.PlaylistSong;
import es.quadador.pixplayer.models.Song;

import java.util.ArrayList;

public class PlaylistDataSource {
	
	// Database fields
	private SQLiteDatabase database;
	/**
	 * Obtained from DatabaseHelper.getInstance, so every data source shares one helper and one
	 * underlying database.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Column order here fixes the indexes read in cursorToPlaylist: 0 is id, 1 is name, 2 is
	 * description.
	 */
	private String[] allColumns_Playlist = { DatabaseHelper.KEY_ID,
			DatabaseHelper.PL_NAME,DatabaseHelper.PL_DESC};
	
	/**
	 * Column order fixes the indexes read in cursorToPlaylistSong; KEY_ID at index 1 is the owning
	 * playlist's id, not the item's own key.
	 */
	private String[] allColumns_PlaylistSong = { DatabaseHelper.PLI_ID,
			DatabaseHelper.KEY_ID,DatabaseHelper.PLI_SONGID,DatabaseHelper.PLI_ORDER,
			DatabaseHelper.PLI_KEY,DatabaseHelper.PLI_SRC};

	/**
	 * Only fetches the helper; no database is opened until open() is called.
	 */
	public PlaylistDataSource(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Must precede every other method here, because the database field stays null until then.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * Closes the shared helper itself, so any other data source built on the same singleton also
	 * loses its database until it calls open() again.
	 */
	public void close() {
		dbHelper.close();
	}
	
	/**
	 * Inserts a row with the name and description and returns the id SQLite assigned.
	 */
	public long createPlaylist(Playlist playlist) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.PL_NAME, playlist.getName());
		values.put(DatabaseHelper.PL_DESC, playlist.getDescription());
		long insertId = database.insert(DatabaseHelper.TABLE_SONG_PLAYLISTS, null,
				values);

		// SQLiteDatabase.insert returns -1 on failure; parsing null then throws
		// NumberFormatException, so a failed insert surfaces as an exception rather than as a
		// returned id.
		if (insertId <= 0){
			insertId = Long.parseLong(null);
		}
	    return insertId;
	}
	
	/**
	 * With no WHERE clause this removes every item and every playlist; items go first because they
	 * reference playlists through KEY_ID.
	 */
	public void deleteLastPlaylist() {
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, null, null);
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS, null, null);
	}
	
	/**
	 * Removes the items of the given playlist and then the playlist row itself, the same steps as
	 * deletePlaylist.
	 */
	public void deleteLastSong(long playlistId) {
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, DatabaseHelper.KEY_ID + " = " + playlistId, null);
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS, DatabaseHelper.KEY_ID + " = " + playlistId, null);
	}
	
	/**
	 * Deleting items before the playlist row means no item is left pointing at a missing playlist,
	 * even if the second delete does not run.
	 */
	public void deletePlaylist(long playlistId) {
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, DatabaseHelper.KEY_ID + " = " + playlistId, null);
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS, DatabaseHelper.KEY_ID + " = " + playlistId, null);
	}
	
	/**
	 * Appends a song to the end of a playlist, storing its id, key and path alongside the playlist
	 * id.
	 */
	public void createPlaylistSong(Song song, long playlistId) {
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_ID, playlistId);
		values.put(DatabaseHelper.PLI_SONGID, song.getSongID());
		// Position is the current item count plus one: a playlist with 3 items gives the new song
		// order 4, and an empty playlist starts at 1.
		values.put(DatabaseHelper.PLI_ORDER,getAllPlaylistSongs(playlistId).size()+1);
		values.put(DatabaseHelper.PLI_KEY, song.getSongKey());
		values.put(DatabaseHelper.PLI_SRC, song.getPath());
		database.insert(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, null,values);
	}
	
	/**
	 * Moves a song to position order in newplaylistId, which may equal oldplaylistId for a reorder
	 * within one list.
	 */
	public void updateOrderandPlaylist(long oldplaylistId, long newplaylistId, int order, PlaylistSong playlistSong){
		ContentValues values = new ContentValues();
		values.put(DatabaseHelper.KEY_ID, newplaylistId);
		values.put(DatabaseHelper.PLI_ORDER, order);
		
		// Shifting first frees the target slot: with orders 1, 2, 3 and order 2, the rows at 2 and
		// 3 become 3 and 4 before the moved song takes 2.
		updateAllSongsBeforePosition(newplaylistId,order);

		// Rows are matched by song id plus old playlist id rather than by item id, so if the same
		// song occurs twice in the old playlist, both rows move.
		database.update(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, values,DatabaseHelper.PLI_SONGID+" = "+playlistSong.getPli_songId()+" AND "+DatabaseHelper.KEY_ID+" = "+oldplaylistId, null);
		
	}
	/**
	 * Increments pli_order of every item of the playlist whose order is at or after position.
	 */
	public void updateAllSongsBeforePosition(long playlistId, int position){
		Cursor cursor = database.query(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS,
				allColumns_PlaylistSong, DatabaseHelper.KEY_ID + " = " + playlistId + " AND " + DatabaseHelper.PLI_ORDER + " >= " + position, null, null, null, DatabaseHelper.PLI_ORDER,
				null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PlaylistSong data = cursorToPlaylistSong(cursor);
			ContentValues values = new ContentValues();
			// Each row moves down exactly one slot, so the relative order among the shifted items
			// is kept.
			values.put(DatabaseHelper.PLI_ORDER, (data.getPl_order()+1));
			database.update(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, values,DatabaseHelper.PLI_SONGID+" = "+data.getPli_songId()+" AND "+DatabaseHelper.KEY_ID+" = "+playlistId, null);
			cursor.moveToNext();
		}
		cursor.close();
	}
	
	/**
	 * Removes the entry for song itemId from playlist Listid; the remaining items keep their
	 * pli_order values, which leaves a gap.
	 */
	public void deletePlaylistSong(long Listid, long itemId) {
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, DatabaseHelper.PLI_SONGID + " = " + itemId+" AND "+DatabaseHelper.KEY_ID+" = "+Listid, null);
	}
	
	public void deleteAllPlaylists(){
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS, null, null);
		database.delete(DatabaseHelper.TABLE_SONG_PLAYLISTS, null, null);
	}
	

	/**
	 * Reads every playlist in the table's natural order, since no ORDER BY is given; an empty
	 * table yields an empty list.
	 */
	public ArrayList<Playlist> getAllPlaylists() {
		ArrayList<Playlist> listaPlaylist = new ArrayList<Playlist>();

		Cursor cursor = database.query(DatabaseHelper.TABLE_SONG_PLAYLISTS,
				allColumns_Playlist, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Playlist data = cursorToPlaylist(cursor);
			listaPlaylist.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		return listaPlaylist;
	}
	
	/**
	 * Returns the playlist's items sorted by pli_order, or an empty list for an unknown id;
	 * createPlaylistSong uses the size of this list to compute the next position.
	 */
	public ArrayList<PlaylistSong> getAllPlaylistSongs(long playlist_id) {
		ArrayList<PlaylistSong> listaPlaylistSongs = new ArrayList<PlaylistSong>();

		Cursor cursor = database.query(DatabaseHelper.TABLE_SONG_PLAYLISTS_ITEMS,
				allColumns_PlaylistSong, DatabaseHelper.KEY_ID + " = " + playlist_id, null, null, null, DatabaseHelper.PLI_ORDER,
				null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PlaylistSong data = cursorToPlaylistSong(cursor);
			listaPlaylistSongs.add(data);
			cursor.moveToNext();
		}
		cursor.close();
		return listaPlaylistSongs;
	}
	
	/**
	 * Indexes follow the order of allColumns_Playlist.
	 */
	private Playlist cursorToPlaylist(Cursor cursor) {
		Playlist pl = new Playlist();
		pl.setId(cursor.getLong(0));
		pl.setName(cursor.getString(1));
		pl.setDescription(cursor.getString(2));
		return pl;
	}
	
	/**
	 * Indexes follow the order of allColumns_PlaylistSong; index 1 fills pl_id with the owning
	 * playlist's id.
	 */
	private PlaylistSong cursorToPlaylistSong(Cursor cursor) {
		PlaylistSong pli = new PlaylistSong();
		pli.setPli_id(cursor.getLong(0));
		pli.setPl_id(cursor.getLong(1));
		pli.setPli_songId(cursor.getInt(2));
		pli.setPl_order(cursor.getInt(3));
		pli.setPli_key(cursor.getString(4));
		pli.setPli_src(cursor.getString(5));
		return pli;
	}

}
