/*
 * Holds the table names, column names and CREATE, ALTER and DROP statements for the app's SQLite
 * database, with one nested class per table, plus the file name and schema version the open helper
 * is built with. AppSQLiteOpenHelper.onCreate executes the create strings for presets, playlists,
 * tracks, track stats, track-playlist links, devices and sound profiles, while onUpgrade uses the
 * supported-device drop. Statements are built by concatenating the type and separator fragments
 * below, so a column's name and type must stay in step between its create string and the code that
 * reads or alters that table.
 */
package com.lordetro.captune.persistence;

import android.provider.BaseColumns;

/**
 * Constants needed for SQL statements are maintained here
 * 
 */
public class DatabaseConstants {

	/**
	 * Each type fragment starts with a space, so name plus type gives "title TEXT"; COMMA_SEP has
	 * no space, giving "title TEXT,type TEXT".
	 */
	private static final String TEXT_TYPE = " TEXT";
	private static final String INTEGER_TYPE = " INTEGER";
	private static final String COMMA_SEP = ",";

	/**
	 * SQLiteOpenHelper stores the database under this file name; a different name opens a new,
	 * empty file that goes through onCreate rather than onUpgrade.
	 */
	public static final String CAPTUNE_DATABASE_NAME = "captune.db";
	/**
	 * SQLiteOpenHelper compares this with the version stored in the file: a lower stored version
	 * triggers onUpgrade, whose steps are keyed to versions up to 11, so raising this needs a
	 * matching branch there; a higher stored version reaches onDowngrade, which by default throws.
	 */
	public static final int CAPTUNE_DATABASE_VERSION = 11;

	/**
	 * Fixed playlist names kept as plain strings; none of the statements in this class refer to
	 * them.
	 */
	public static final String PLAYLIST_NAME_FAVORITES = "Favorites";
	public static final String PLAYLIST_NAME_RECENTLY_PLAYED = "Recently Played";
	public static final String PLAYLIST_NAME_MOST_PLAYED = "Most Played";
	public static final String PLAYLIST_NAME_LAST_ADDED = "Last Added";

	public static final String DEFAULT_CATEGORY = "Default";
	public static final String MYPRESET_CATEGORY = "My Presets";
	public static final String GENRE_CATEGORY = "Genres";

	/* Inner class that defines the table contents */
	public static abstract class PlayList implements BaseColumns {
		/**
		 * Names shared by the create statement and by queries elsewhere; _ID comes from
		 * BaseColumns and is "_id".
		 */
		public static final String TABLE_NAME = "table_playlist";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_TYPE = "type";

		/**
		 * Builds a new string on each call: "CREATE TABLE IF NOT EXISTS table_playlist (_id
		 * INTEGER PRIMARY KEY,entryid INTEGER,title TEXT,type TEXT )". IF NOT EXISTS turns a
		 * second run into a no-op instead of an error.
		 */
		public static String createTable() {

			// An _id declared INTEGER PRIMARY KEY becomes SQLite's rowid alias, so an insert that
			// omits it gets the next free id.
			String CREATE_PLAYLIST_ENTRIES = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME + " (" + _ID + INTEGER_TYPE + " PRIMARY KEY"
					+ COMMA_SEP + COLUMN_NAME_ENTRY_ID + INTEGER_TYPE
					+ COMMA_SEP + COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP
					+ COLUMN_NAME_TYPE + TEXT_TYPE + " )";
			return CREATE_PLAYLIST_ENTRIES;
		}
	}

	/* Inner class that defines the table contents */
	public static abstract class Tracks implements BaseColumns {
		/**
		 * The stats and track-playlist tables point their foreign keys at entryid, not at _id.
		 */
		public static final String TABLE_NAME = "table_track";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_SONG_TITLE = "title";
		public static final String COLUMN_NAME_AUDIO_SOURCE_TYPE = "audiosource";
		public static final String COLUMN_NAME_CATEGORY_TYPE = "categorytype";
		public static final String COLUMN_NAME_SONG_DURATION = "duration";
		public static final String COLUMN_NAME_ARTIST = "artist";
		public static final String COLUMN_NAME_ALBUM = "album";
		public static final String COLUMN_NAME_ALBUM_ID = "album_id";
		public static final String COLUMN_NAME_PATH = "path";
		public static final String COLUMN_NAME_GENRE = "genre";
		public static final String COLUMN_NAME_GENRE_ID = "genre_id";
		public static final String COLUMN_NAME_PREVIEW_PATH = "preview_path";
		public static final String COLUMN_NAME_TRACK_NUMBER = "track_number";
		public static final String COLUMN_NAME_TRACK_SIZE = "track_size";
		public static final String COLUMN_NAME_TRACK_PUBLISHED = "track_published";
		public static final String COLUMN_NAME_TRACK_STREAMABLE = "track_streamable";

		/**
		 * Only this table puts AUTOINCREMENT on _id, so SQLite never reuses the id of a deleted
		 * track row; entryid is a separate INTEGER column.
		 */
		public static String createTable() {

			// Readers need the matching cursor getter: track_number, track_size and
			// track_published are declared TEXT, while duration, album_id, genre_id and
			// track_streamable are INTEGER.
			String CREATE_TRACKS_ENTRIES = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ " ("
					+ _ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT"
					+ COMMA_SEP
					+ COLUMN_NAME_ENTRY_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_SONG_TITLE
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_AUDIO_SOURCE_TYPE
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_CATEGORY_TYPE
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_SONG_DURATION
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_ARTIST
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_ALBUM
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_ALBUM_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_PATH
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_GENRE
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_GENRE_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_PREVIEW_PATH
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_TRACK_NUMBER
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_TRACK_SIZE
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_TRACK_PUBLISHED
					+ TEXT_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_TRACK_STREAMABLE + INTEGER_TYPE + " )";
			return CREATE_TRACKS_ENTRIES;
		}

	}

	/* Inner class that defines the track stats */
	public static abstract class TrackStats implements BaseColumns {
		/**
		 * This table declares no _id column, so the BaseColumns _ID name does not exist in it;
		 * rows are found by trackid.
		 */
		public static final String TABLE_NAME = "table_trackstats";
		public static final String COLUMN_NAME_TRACK_ID = "trackid";
		public static final String COLUMN_NAME_COUNTER = "counter";
		public static final String COLUMN_NAME_LAST_PLAYED = "lastplayed";
		public static final String COLUMN_NAME_CURRENT_PLAY_TIME = "current_play_time";

		public static String createTable() {

			// Yields "(trackid INTEGER,current_play_time INTEGER,counter INTEGER DEFAULT
			// 0,lastplayed INTEGER, FOREIGN KEY(trackid) REFERENCES table_track (entryid))"; an
			// insert that omits counter starts it at 0.
			String CREATE_TRACKSTATS_ENTRIES = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ " ("

					+ COLUMN_NAME_TRACK_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_CURRENT_PLAY_TIME
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_COUNTER
					+ INTEGER_TYPE
					+ " DEFAULT 0"
					+ COMMA_SEP
					+ COLUMN_NAME_LAST_PLAYED + INTEGER_TYPE
					+ ", FOREIGN KEY(" + COLUMN_NAME_TRACK_ID
					+ ") REFERENCES table_track (entryid))";
			return CREATE_TRACKSTATS_ENTRIES;
		}

	}

	/* Inner class that defines the track-playlist mapping */
	public static abstract class TrackPlaylist implements BaseColumns {
		/**
		 * Each row links one track to one playlist at a stored position.
		 */
		public static final String TABLE_NAME = "table_track_playlist";
		public static final String COLUMN_NAME_TRACK_ID = "trackid";
		public static final String COLUMN_NAME_PLAYLIST_ID = "playlistid";
		public static final String COLUMN_NAME_TRACK_POSITION = "trackposition";

		public static String createTable() {

			// For a plain insert, UNIQUE(trackid, playlistid) ON CONFLICT IGNORE makes adding an
			// existing pair a silent no-op. A track therefore appears at most once per playlist,
			// and a re-add keeps its old trackposition. The foreign-key clauses act only while
			// SQLite foreign-key enforcement is switched on for the connection.
			String CREATE_TRACKPLAYLIST_ENTRIES = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_NAME
					+ " ("
					+ COLUMN_NAME_TRACK_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_PLAYLIST_ID
					+ INTEGER_TYPE
					+ COMMA_SEP
					+ COLUMN_NAME_TRACK_POSITION
					+ INTEGER_TYPE
					+ ", FOREIGN KEY("
					+ COLUMN_NAME_TRACK_ID
					+ ") "
					+ "REFERENCES"
					+ " table_track(entryid) ON UPDATE CASCADE ON DELETE NO ACTION, FOREIGN KEY("
					+ COLUMN_NAME_PLAYLIST_ID + ")" + " REFERENCES"
					+ " table_playlist(_id) ON UPDATE CASCADE ON DELETE NO ACTION, UNIQUE("
					+ COLUMN_NAME_TRACK_ID + ", "
					+ COLUMN_NAME_PLAYLIST_ID + ") ON CONFLICT IGNORE);";
			return CREATE_TRACKPLAYLIST_ENTRIES;
		}

	}

	/* Inner class that defines the table Presets */
	public static abstract class Presets14Band implements BaseColumns {
		/**
		 * Unlike the playlist and track statements, the preset create string has no IF NOT EXISTS,
		 * so it can run only once, from onCreate; running it against a database that already has
		 * table_presets throws.
		 */
		public static final String TABLE_NAME = "table_presets";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_TITLE = "title";
		public static final String COLUMN_NAME_CATEGORY = "category";
		/**
		 * The fourteen band columns are named band1 to band14 in the order of these constants, and
		 * they, entryid and Nodes are all declared TEXT.
		 */
		public static final String COLUMN_NAME_FREQ_35 = "band1";
		public static final String COLUMN_NAME_FREQ_57 = "band2";
		public static final String COLUMN_NAME_FREQ_92 = "band3";
		public static final String COLUMN_NAME_FREQ_148 = "band4";
		public static final String COLUMN_NAME_FREQ_238 = "band5";
		public static final String COLUMN_NAME_FREQ_384 = "band6";
		public static final String COLUMN_NAME_FREQ_620 = "band7";
		public static final String COLUMN_NAME_FREQ_1000 = "band8";
		public static final String COLUMN_NAME_FREQ_1613 = "band9";
		public static final String COLUMN_NAME_FREQ_2601 = "band10";
		public static final String COLUMN_NAME_FREQ_4196 = "band11";
		public static final String COLUMN_NAME_FREQ_6767 = "band12";
		public static final String COLUMN_NAME_FREQ_10915 = "band13";
		public static final String COLUMN_NAME_FREQ_17605 = "band14";
		public static final String COLUMN_NAME_NODE_POINTS = "Nodes";

		// Preset 14 band
		public static final String SQL_CREATE_DEFAULT_PRESET_ENTRIES = "CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ _ID
				+ INTEGER_TYPE
				+ " PRIMARY KEY"
				+ COMMA_SEP
				+ COLUMN_NAME_ENTRY_ID
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_TITLE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_CATEGORY
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_35
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_57
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_92
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_148
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_238
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_384
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_620
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_1000
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_1613
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_2601
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_4196
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_6767
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_10915
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FREQ_17605
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_NODE_POINTS + TEXT_TYPE + " )";
	}

	/**
	 * Created in onCreate by SQL_CREATE_DEVICE_ENTRIES, which like the preset statement has no IF
	 * NOT EXISTS.
	 */
	public static abstract class Devices implements BaseColumns {
		public static final String TABLE_NAME = "table_devices";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_DEVICE_NAME = "name";
		public static final String COLUMN_NAME_DEVICE_TYPE = "type";
		public static final String COLUMN_NAME_BD_ADDRESS = "address";
		public static final String COLUMN_NAME_SOUND_SETTINGS = "settings";
		public static final String COLUMN_NAME_DEVICE_SETTINGS = "deviceSettings";
		public static final String COLUMN_NAME_MOMENTUM_WIRED_SELECTION_ORDER = "genericOrder";
		public static final String COLUMN_NAME_GENERIC_WIRED_SELECTION_ORDER = "momentumOrder";
		/**
		 * Adds supportedDeviceId to an existing device table with the same INTEGER DEFAULT 0 as
		 * the create statement, so existing rows read 0. Using the qualified
		 * Devices.COLUMN_NAME_SUPPORTED_DEVICE lets this initializer name a constant declared
		 * further down, and because it is a compile-time constant its value is inlined here.
		 */
		public static final String SQL_ALTER_ADD_SUPP_DEVICE_COLUMN = "ALTER TABLE '"
				+ TABLE_NAME
				+ "' ADD COLUMN "
				+ Devices.COLUMN_NAME_SUPPORTED_DEVICE
				+ " INTEGER DEFAULT 0";
		public static final String COLUMN_NAME_THEME_ID = "device_themeid";
		public static final String COLUMN_NAME_DEVICE_ICON = "icon";
		public static final String COLUMN_NAME_DEVICE_SUBTITLE = "subtitle";
		public static final String COLUMN_NAME_SUPPORTED_DEVICE = "supportedDeviceId";

		/**
		 * entryid is TEXT in this table, while theme id and icon are INTEGER.
		 */
		public static final String SQL_CREATE_DEVICE_ENTRIES = "CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ _ID
				+ INTEGER_TYPE
				+ " PRIMARY KEY"
				+ COMMA_SEP
				+ COLUMN_NAME_ENTRY_ID
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_NAME
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_TYPE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_BD_ADDRESS
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_SOUND_SETTINGS
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_SETTINGS
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_GENERIC_WIRED_SELECTION_ORDER
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_MOMENTUM_WIRED_SELECTION_ORDER
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_THEME_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_ICON
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_SUBTITLE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_SUPPORTED_DEVICE
				+ INTEGER_TYPE + " DEFAULT 0" + " )";
	}

	/**
	 * Here entryid is INTEGER, unlike the TEXT entryid of the device table; onCreate creates the
	 * table without IF NOT EXISTS.
	 */
	public static abstract class SoundProfiles implements BaseColumns {
		public static final String TABLE_NAME = "table_soundprofiles";
		public static final String COLUMN_NAME_ENTRY_ID = "entryid";
		public static final String COLUMN_NAME_DEVICE_NAME = "devicename";
		public static final String COLUMN_NAME_DEVICE_TYPE = "deviceType";
		public static final String COLUMN_NAME_PROFILE_NAME = "profilename";
		public static final String COLUMN_NAME_ICON_NAME = "profileicon";
		public static final String COLUMN_NAME_PLAY_SELECTION = "playselection";
		public static final String COLUMN_NAME_PLAYLIST_NAME = "playlistname";
		public static final String COLUMN_NAME_PLAYER_STATE = "playerstate";
		public static final String COLUMN_NAME_EQ_STATE = "equalizer";
		public static final String COLUMN_NAME_FX_STATE = "effects";
		public static final String COLUMN_NAME_THEME_ID = "themeid";
		/**
		 * Same pattern as the device ALTER: adds supportedDeviceId INTEGER DEFAULT 0 to an
		 * existing sound-profile table and reads the later constant through its qualified name.
		 */
		public static final String SQL_ALTER_ADD_SUPP_DEVICE_COLUMN = "ALTER TABLE '"
				+ TABLE_NAME
				+ "' ADD COLUMN "
				+ SoundProfiles.COLUMN_NAME_SUPPORTED_DEVICE
				+ " INTEGER DEFAULT 0";
		public static final String COLUMN_NAME_SUPPORTED_DEVICE = "supportedDeviceId";

		// Sound profiles table
		public static final String SQL_CREATE_SOUND_PROFILES_ENTRIES = "CREATE TABLE "
				+ TABLE_NAME
				+ " ("
				+ _ID
				+ INTEGER_TYPE
				+ " PRIMARY KEY"
				+ COMMA_SEP
				+ COLUMN_NAME_ENTRY_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_NAME
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_DEVICE_TYPE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PROFILE_NAME
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_ICON_NAME
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PLAY_SELECTION
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PLAYLIST_NAME
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_PLAYER_STATE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_EQ_STATE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_FX_STATE
				+ TEXT_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_THEME_ID
				+ INTEGER_TYPE
				+ COMMA_SEP
				+ COLUMN_NAME_SUPPORTED_DEVICE
				+ INTEGER_TYPE + " DEFAULT 0" + " )";
	}

	/**
	 * Holds only a table name and a drop statement, with no create statement; onUpgrade runs the
	 * drop when the stored version is below 10.
	 */
	public static abstract class SupportedDeviceTable implements BaseColumns {
		public static final String TABLE_NAME = "table_supporteddevices";
		/**
		 * IF EXISTS lets the drop succeed even when the table is already gone or was never
		 * created.
		 */
		public static final String SQL_DROP_SUPPORTED_DEVICE_ENTRIES = "DROP TABLE IF EXISTS "
				+ TABLE_NAME;
	}

}
