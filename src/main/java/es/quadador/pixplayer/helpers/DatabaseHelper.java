/*
 * Defines the SQLite schema for playlists and their song entries and hands out one shared open
 * helper for it. getInstance creates the helper once from the application context. Android then
 * calls onCreate to build both tables on first use. When the stored schema version differs from 3,
 * it calls onUpgrade or onDowngrade, and both drop and recreate the tables.
 */
package es.quadador.pixplayer.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	// Information about song database.
	public static final String PL_NAME = "pl_name";
	public static final String PL_DESC = "pl_description";
	/**
	 * Named id in both tables: it is the playlist's own key in SONG_PL and the owning playlist's
	 * id in SONG_PL_ITEMS.
	 */
	public static final String KEY_ID = "id";
	public static final String PLI_ID = "pli_id";
	public static final String PLI_SONGID = "pli_songId";
	public static final String PLI_ORDER = "pli_order";
	public static final String PLI_KEY = "pli_key";
	public static final String PLI_SRC = "pli_source";

	// Database table names.
	public static final String TABLE_SONG_PLAYLISTS = "SONG_PL";
	public static final String TABLE_SONG_PLAYLISTS_ITEMS = "SONG_PL_ITEMS";
	
	// Database Version
    private static final int DATABASE_VERSION = 3;
    
    private static final String DATABASE_NAME = "PiXPlayer.db";
    
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * Builds SONG_PL with an autoincrement integer id, a NOT NULL pl_name and a pl_description
     * that may be null.
     */
    private static final String CREATE_TABLE_SONGPLAYLIST =
            "CREATE TABLE " + TABLE_SONG_PLAYLISTS + " ("+ 
            KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
            PL_NAME + " TEXT" + " NOT NULL" + COMMA_SEP +
            PL_DESC + TEXT_TYPE+
            ")";
    
    /**
     * Every item column except the auto key is NOT NULL, so a song with a null key or path fails
     * to insert; the foreign key links id to SONG_PL(id).
     */
    private static final String CREATE_TABLE_SONGPLAYLIST_ITEMS =
            "CREATE TABLE " + TABLE_SONG_PLAYLISTS_ITEMS + " ("+ 
            PLI_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP +
            KEY_ID + " INTEGER" + " NOT NULL" + COMMA_SEP +
            PLI_SONGID+ " INTEGER" + " NOT NULL" + COMMA_SEP +
            PLI_ORDER + " INTEGER" + " NOT NULL" + COMMA_SEP +
            PLI_KEY + TEXT_TYPE + " NOT NULL" + COMMA_SEP +
            PLI_SRC + TEXT_TYPE + " NOT NULL" + ", FOREIGN KEY(" + KEY_ID + ") REFERENCES " + TABLE_SONG_PLAYLISTS 
            +"("+KEY_ID+")"+")";
    
    /**
     * Single process-wide instance, created lazily by getInstance.
     */
    private static DatabaseHelper sInstance;

    /**
     * Synchronized so that two threads calling at once cannot both see null and build separate
     * helpers.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you 
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
          sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
      }
    
	/**
	 * Private so callers must go through getInstance.
	 */
	private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_SONGPLAYLIST);
        db.execSQL(CREATE_TABLE_SONGPLAYLIST_ITEMS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w(DatabaseHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// Items are dropped before playlists, the table they reference.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG_PLAYLISTS_ITEMS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SONG_PLAYLISTS);
		// Recreating leaves empty tables, so every saved playlist is lost on any version change.
		onCreate(db);
	}
	
	@Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
           // A downgrade takes the same destructive path as an upgrade.
           onUpgrade(db, oldVersion, newVersion);
    }

}
