/*
 * Keeps a music library in a local SQLite database and converts rows to and from PSongs, PAlbums,
 * PArtists and PGenres objects. The nested PHelper owns the schema: it creates twelve tables on
 * first open and rebuilds them on a version change, and every adapter method reaches the database
 * through one shared helper. Five tables share one song column layout, so one set of keys and
 * projections serves the library, played, liked and both recent lists. Most list writers clear
 * their table before inserting. Song play-count and tag updates are repeated across every song
 * table by SongId. The delete-by-album, artist or genre methods also delete the audio files at the
 * stored paths.
 */
package com.pelrenex.fireplayer.extras;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * Wraps one PHelper and exposes table operations grouped by table. Methods get the database at the
 * start of each call, and many close it before returning, so no connection is expected to last
 * between calls. A method that calls another of these methods, as the bulk writers call their
 * clear methods, asks the helper for the database again afterwards.
 */
public class PSQLiteAdapter {
    Context context;
    /**
     * Shared by all methods. SQLiteOpenHelper caches the database it opens, so the db objects
     * obtained in different methods are the same connection. A close() in one method closes it for
     * every caller, and the next getWritableDatabase() call opens it again.
     */
    PHelper helper;

    /**
     * Building the helper does not touch the disk. The database file is opened, and onCreate or
     * onUpgrade run, at the first getWritableDatabase() call made by one of the methods below.
     */
    public PSQLiteAdapter(Context context) {
        this.context = context;
        helper = new PHelper(context);
    }

    /**
     * Holds the SQL text for the schema and applies it. Table names come from these constants,
     * while the adapter methods name most columns by string literals. Renaming a column therefore
     * means changing both the CREATE statement and every literal that uses it.
     */
    static class PHelper extends SQLiteOpenHelper {
        private Context context;

        /**
         * These names are spliced into the CREATE, DROP and query strings as they are, so they
         * must stay valid unquoted SQL identifiers.
         */
        private static final String SONGS_TABLE = "SONGS";
        private static final String PLAYED_SONGS_TABLE = "PREVIOUS_PLAYED_SONGS";
        private static final String ALBUMS_TABLE = "ALBUMS";
        private static final String ARTISTS_TABLE = "ARTISTS";
        private static final String GENRES_TABLE = "GENRES";
        private static final String PATHS_TABLE_NAME = "PATHS";
        private static final String PATHS_TO_REMOVE_TABLE = "SONGS_TO_REMOVE";
        private static final String ALBUMS_TO_REMOVE_TABLE = "ALBUMS_TO_REMOVE";
        private static final String ARTISTS_TO_REMOVE_TABLE = "ARTISTS_TO_REMOVE";
        private static final String GENRES_TO_REMOVE_TABLE = "GENRES_TO_REMOVE";
        private static final String PREVIOUS_PLAYLIST_TABLE = "PREVIOUS_PLAYLIST";
        private static final String FQ_TABLE_NAME = "FREQS";
        private static final String FQ_TABLE_FQ = "FQ";
        private static final String SETTINGS_TABLE = "SETTINGS";
        private static final String RECENTLY_ADDED_TABLE = "RECENTLY_ADDED";
        private static final String RECENTLY_PLAYED_TABLE = "RECENTLY_PLAYED";
        private static final String LIKED_SONGS_TABLE = "LIKED_SONGS";
        private static final String PRESETS_TABLE = "PRESETS_TABLE";

        /* Settings table columns */
        private static final String BASS_STRENGTH = "BASS";

        /* Presets table columns */
        private static final String PRESET_PATH = "Preset";

        /**
         * Passed to SQLiteOpenHelper. Raising it makes onUpgrade run on existing installs, which
         * drops every table it knows and recreates them empty, so stored songs, likes, presets and
         * play counts are all lost.
         */
        private static final int DATABASE_VERSION = 1;
        /**
         * The file name the helper opens in the app's database directory. Changing it starts a new
         * empty database rather than renaming the existing one.
         */
        private static final String DATABASE_NAME = "pgsdatabase";

        /* Songs table commands */
        private static final String CREATE_SONGS_TABLE = "CREATE TABLE " + SONGS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", SongId LONG DEFAULT 0" +
                ", ALBUM_ID LONG DEFAULT 0" +
                ", ARTIST_ID LONG DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0" +
                ", title TEXT" +
                ", Path TEXT" +
                ", Artist VARCHAR(255)" +
                ", Album VARCHAR(255)" +
                ", Genre VARCHAR(255)" +
                ", ReleaseYear VARCHAR(255)" +
                ", RawDuration VARCHAR(255)" +
                ", Duration INTEGER DEFAULT 0" +
                ", Image TEXT);";
        /**
         * In the statement above, SongId, ALBUM_ID, ARTIST_ID and TimesPlayed are declared LONG,
         * which SQLite gives NUMERIC affinity, so whole numbers are stored as integers.
         * VARCHAR(255) gets TEXT affinity, and the length is not enforced. Only _id is a key, so
         * two rows may have the same SongId or Path.
         */
        private static final String DROP_SONGS_TABLE = "DROP TABLE IF EXISTS " + SONGS_TABLE;

        /* Played songs table commands */
        private static final String CREATE_PLAYED_SONGS_TABLE = "CREATE TABLE " + PLAYED_SONGS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", SongId LONG DEFAULT 0" +
                ", ALBUM_ID LONG DEFAULT 0" +
                ", ARTIST_ID LONG DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0" +
                ", title TEXT" +
                ", Path TEXT" +
                ", Artist VARCHAR(255)" +
                ", Album VARCHAR(255)" +
                ", Genre VARCHAR(255)" +
                ", ReleaseYear VARCHAR(255)" +
                ", RawDuration VARCHAR(255)" +
                ", Duration INTEGER DEFAULT 0" +
                ", Image TEXT);";
        /**
         * The played-songs table repeats the songs table column for column, which is why the
         * PSongs mapping code works unchanged for both. A column added to one song table must be
         * added to all five song tables to keep those copies working.
         */
        private static final String DROP_PLAYED_SONGS_TABLE = "DROP TABLE IF EXISTS " + PLAYED_SONGS_TABLE;

        /* Albums table commands */
        private static final String CREATE_ALBUMS_TABLE = "CREATE TABLE " + ALBUMS_TABLE +
                " (_id LONG DEFAULT 0" +
                ", Album VARCHAR(255)" +
                ", Artist VARCHAR(255)" +
                ", ArtPath TEXT" +
                ", SongsNumber INTEGER DEFAULT 0);";
        /**
         * Unlike the song tables, _id here is an ordinary LONG column with default 0, not a
         * primary key. Its value comes from PAlbums.getId() on insert, and duplicate ids are
         * stored as given. Deletes match on the Album name rather than on this id.
         */
        private static final String DROP_ALBUMS_TABLE = "DROP TABLE IF EXISTS " + ALBUMS_TABLE;

        /* Artists table commands */
        private static final String CREATE_ARTISTS_TABLE = "CREATE TABLE " + ARTISTS_TABLE +
                " (_id LONG DEFAULT 0" +
                ", Artist VARCHAR(255)" +
                ", UrlThumbnail TEXT" +
                ", AlbumsNumber INTEGER DEFAULT 0" +
                ", SongsNumber INTEGER DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0);";
        /**
         * Same rule as albums: _id is supplied by the caller and is not unique. TimesPlayed is the
         * column that incrementArtistTimesPlayed reads and writes by _id and that resetAI sets to
         * 0.
         */
        private static final String DROP_ARTISTS_TABLE = "DROP TABLE IF EXISTS " + ARTISTS_TABLE;

        /* Genres table commands */
        private static final String CREATE_GENRES_TABLE = "CREATE TABLE " + GENRES_TABLE +
                " (_id LONG DEFAULT 0" +
                ", Genre VARCHAR(255)" +
                ", SongsNumber INTEGER DEFAULT 0);";
        /**
         * A genre row holds only an id, a name and a song count. Deletes match on the Genre name,
         * and insertGenres replaces the whole table.
         */
        private static final String DROP_GENRES_TABLE = "DROP TABLE IF EXISTS " + GENRES_TABLE;

        /* Songs to remove table commands */
        private static final String CREATE_PATHS_TO_REMOVE_TABLE = "CREATE TABLE " + PATHS_TO_REMOVE_TABLE +
                " (Path VARCHAR(255));";
        private static final String DROP_PATHS_TO_REMOVE_TABLE = "DROP TABLE IF EXISTS " + PATHS_TO_REMOVE_TABLE;

        /* Albums to remove table commands */
        private static final String CREATE_ALBUMS_TO_REMOVE_TABLE = "CREATE TABLE " + ALBUMS_TO_REMOVE_TABLE +
                " (Album VARCHAR(255));";
        private static final String DROP_ALBUMS_TO_REMOVE_TABLE = "DROP TABLE IF EXISTS " + ALBUMS_TO_REMOVE_TABLE;

        /* Artists to remove table commands */
        private static final String CREATE_ARTISTS_TO_REMOVE_TABLE = "CREATE TABLE " + ARTISTS_TO_REMOVE_TABLE +
                " (Artist VARCHAR(255));";
        private static final String DROP_ARTISTS_TO_REMOVE_TABLE = "DROP TABLE IF EXISTS " + ARTISTS_TO_REMOVE_TABLE;

        /* Genres to remove table commands */
        private static final String CREATE_GENRES_TO_REMOVE_TABLE = "CREATE TABLE " + GENRES_TO_REMOVE_TABLE +
                " (Genre VARCHAR(255));";
        private static final String DROP_GENRES_TO_REMOVE_TABLE = "DROP TABLE IF EXISTS " + GENRES_TO_REMOVE_TABLE;

        /* Paths table commands */
        private static final String CREATE_PATHS_TABLE = "CREATE TABLE " + PATHS_TABLE_NAME +
                " (Path VARCHAR(255));";
        private static final String DROP_PATHS_TABLE = "DROP TABLE IF EXISTS " + PATHS_TABLE_NAME;

        /* Previous playing playlist table commands */
        private static final String CREATE_P_PLAYLIST_TABLE = "CREATE TABLE " + PREVIOUS_PLAYLIST_TABLE +
                " (Path VARCHAR(255));";
        /**
         * Created and dropped together with the other tables; each row holds only a Path.
         */
        private static final String DROP_P_PLAYLIST_TABLE = "DROP TABLE IF EXISTS " + PREVIOUS_PLAYLIST_TABLE;

        /* FQS table commands */
        private static final String UID = "_id";
        /**
         * Stores one integer per row. The AUTOINCREMENT _id records insertion order, but getFreqs
         * reads only the FQ column and gives no ORDER BY, so it gets rows in whatever order SQLite
         * returns them.
         */
        private static final String FQ_TABLE_CREATE = "CREATE TABLE " + FQ_TABLE_NAME +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", FQ INTEGER);";
        private static final String FQ_TABLE_DROP = "DROP TABLE IF EXISTS " + FQ_TABLE_NAME;

        /* Settings table commands */
        private static final String CREATE_SETTINGS_TABLE = "CREATE TABLE " + SETTINGS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", BASS INTEGER);";
        private static final String DROP_SETTINGS_TABLE = "DROP TABLE IF EXISTS " + SETTINGS_TABLE;

        /* Recently added commands */
        private static final String CREATE_RECENTLY_ADDED_TABLE = "CREATE TABLE " + RECENTLY_ADDED_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", SongId LONG DEFAULT 0" +
                ", ALBUM_ID LONG DEFAULT 0" +
                ", ARTIST_ID LONG DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0" +
                ", title TEXT" +
                ", Path TEXT" +
                ", Artist VARCHAR(255)" +
                ", Album VARCHAR(255)" +
                ", Genre VARCHAR(255)" +
                ", ReleaseYear VARCHAR(255)" +
                ", RawDuration VARCHAR(255)" +
                ", Duration INTEGER DEFAULT 0" +
                ", Image TEXT);";
        private static final String DROP_RECENTLY_ADDED_TABLE = "DROP TABLE IF EXISTS " + RECENTLY_ADDED_TABLE;

        /* Recently played commands */
        private static final String CREATE_RECENTLY_PLAYED_TABLE = "CREATE TABLE " + RECENTLY_PLAYED_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", SongId LONG DEFAULT 0" +
                ", ALBUM_ID LONG DEFAULT 0" +
                ", ARTIST_ID LONG DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0" +
                ", title TEXT" +
                ", Path TEXT" +
                ", Artist VARCHAR(255)" +
                ", Album VARCHAR(255)" +
                ", Genre VARCHAR(255)" +
                ", ReleaseYear VARCHAR(255)" +
                ", RawDuration VARCHAR(255)" +
                ", Duration INTEGER DEFAULT 0" +
                ", Image TEXT);";
        private static final String DROP_RECENTLY_PLAYED_TABLE = "DROP TABLE IF EXISTS " + RECENTLY_PLAYED_TABLE;


        /* Liked commands */
        private static final String CREATE_LIKED_SONGS_TABLE = "CREATE TABLE " + LIKED_SONGS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", SongId LONG DEFAULT 0" +
                ", ALBUM_ID LONG DEFAULT 0" +
                ", ARTIST_ID LONG DEFAULT 0" +
                ", TimesPlayed LONG DEFAULT 0" +
                ", title TEXT" +
                ", Path TEXT" +
                ", Artist VARCHAR(255)" +
                ", Album VARCHAR(255)" +
                ", Genre VARCHAR(255)" +
                ", ReleaseYear VARCHAR(255)" +
                ", RawDuration VARCHAR(255)" +
                ", Duration INTEGER DEFAULT 0" +
                ", Image TEXT);";
        /**
         * Neither Path nor SongId has a unique constraint, so each insert by changeSongLikeStatus
         * adds a row even when the song is already there. Readers and deleters act on every
         * matching row.
         */
        private static final String DROP_LIKED_SONGS_TABLE = "DROP TABLE IF EXISTS " + LIKED_SONGS_TABLE;

        /* Presets commands */
        private static final String CREATE_PRESETS_TABLE = "CREATE TABLE " + PRESETS_TABLE +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                ", Preset VARCHAR(255));";
        /**
         * A preset row carries only the stored string. deletePreset matches on that string, so
         * equal strings are removed together.
         */
        private static final String DROP_PRESETS_TABLE = "DROP TABLE IF EXISTS " + PRESETS_TABLE;

        /**
         * A null cursor factory gives the default cursors for every query made through this
         * helper.
         */
        public PHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * SQLiteOpenHelper calls this when the database is first created, inside the open call of
         * the first getWritableDatabase(). If a statement throws, the open call fails.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(CREATE_SONGS_TABLE);
            db.execSQL(CREATE_PLAYED_SONGS_TABLE);
            db.execSQL(CREATE_ALBUMS_TABLE);
            db.execSQL(CREATE_ARTISTS_TABLE);
            db.execSQL(CREATE_GENRES_TABLE);
            db.execSQL(CREATE_P_PLAYLIST_TABLE);
            db.execSQL(FQ_TABLE_CREATE);
            db.execSQL(CREATE_SETTINGS_TABLE);
            db.execSQL(CREATE_RECENTLY_ADDED_TABLE);
            db.execSQL(CREATE_RECENTLY_PLAYED_TABLE);
            db.execSQL(CREATE_LIKED_SONGS_TABLE);
            db.execSQL(CREATE_PRESETS_TABLE);
        }

        /**
         * Both version numbers are ignored: any upgrade drops all twelve tables, losing their
         * rows, and rebuilds the current schema. DROP TABLE IF EXISTS keeps a missing table from
         * making this fail.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL(DROP_SONGS_TABLE);
            db.execSQL(DROP_PLAYED_SONGS_TABLE);
            db.execSQL(DROP_ALBUMS_TABLE);
            db.execSQL(DROP_ARTISTS_TABLE);
            db.execSQL(DROP_GENRES_TABLE);
            db.execSQL(DROP_P_PLAYLIST_TABLE);
            db.execSQL(FQ_TABLE_DROP);
            db.execSQL(DROP_SETTINGS_TABLE);
            db.execSQL(DROP_RECENTLY_ADDED_TABLE);
            db.execSQL(DROP_RECENTLY_PLAYED_TABLE);
            db.execSQL(DROP_LIKED_SONGS_TABLE);
            db.execSQL(DROP_PRESETS_TABLE);
            // Must come after the drops. The CREATE TABLE statements have no IF NOT EXISTS, so
            // running them while a table still exists throws.
            onCreate(db);
        }
    }

    /* FQ Methods */
    public void putFreqs(ArrayList<Integer> fqs) {
        // Appends one row per list entry and does not clear the table first. Two calls with three
        // values each leave six rows, so deleteFreqs has to run first to replace the saved set.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // One ContentValues is reused. Each put overwrites the single FQ key, so every insert
        // writes only the current value: for fqs = [60, 230] the first insert stores FQ 60 and the
        // second FQ 230. An empty list inserts nothing.
        for(int i = 0; i < fqs.size(); i++) {
            contentValues.put(PHelper.FQ_TABLE_FQ, fqs.get(i));
            db.insert(PHelper.FQ_TABLE_NAME, null, contentValues);
        }

        db.close();
    }
    /**
     * Reads every FQ value into a new list. An empty table gives an empty list, not null.
     */
    public ArrayList<Integer> getFreqs() {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {PHelper.FQ_TABLE_FQ};

        Cursor cursor = db.query(PHelper.FQ_TABLE_NAME, columns, null, null, null, null, null);

        ArrayList<Integer> fqs = new ArrayList<>();

        while(cursor.moveToNext()) {
            // The index is looked up by name. It is the same on every row because the projection
            // is fixed, but it would be -1 if this name and the one in columns drifted apart, and
            // then getInt would fail.
            int fqIndex = cursor.getColumnIndex(PHelper.FQ_TABLE_FQ);

            int fq = cursor.getInt(fqIndex);

            fqs.add(fq);
        }

        cursor.close();
        return fqs;
    }
    /**
     * Removes every row. Because the table uses AUTOINCREMENT, later inserts get ids above any
     * used before rather than starting again at 1.
     */
    public void deleteFreqs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(PHelper.FQ_TABLE_NAME, null, null);
    }

    /* Presets methods */
    public void putPreset(String presetPath) {
        // Inserts one preset row without a duplicate check. Storing the same string twice gives
        // two rows, and getPresets returns it twice.
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        contentValues.put(PHelper.PRESET_PATH, presetPath);
        db.insert(PHelper.PRESETS_TABLE, null, contentValues);

        db.close();
    }
    /**
     * Returns every stored preset string, one per row, duplicates included. An empty table gives
     * an empty list.
     */
    public ArrayList<String> getPresets() {
        ArrayList<String> presetsPaths = new ArrayList<>();

        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {PHelper.PRESET_PATH};

        Cursor cursor = db.query(PHelper.PRESETS_TABLE, columns, null, null, null, null, null);

        while(cursor.moveToNext()) {
            // getString returns null for a NULL Preset, so the list can hold null entries.
            int index = cursor.getColumnIndex(PHelper.PRESET_PATH);
            String presetPath = cursor.getString(index);
            presetsPaths.add(presetPath);

        }

        cursor.close();


        // The cursor is closed first because it reads through this connection. Closing the
        // database then closes the helper's shared connection.
        db.close();

        return presetsPaths;
    }
    /**
     * Removes every row whose Preset equals the argument exactly and returns how many were
     * removed; 0 means none matched. The value is bound as an argument, so quotes in it need no
     * escaping.
     */
    public int deletePreset(String presetPath) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] whereArgs = {presetPath};
        String whereClause = PHelper.PRESET_PATH + "=?";
        return db.delete(PHelper.PRESETS_TABLE, whereClause, whereArgs);
    }
    /**
     * Clears the presets table and returns the number of rows removed.
     */
    public int deletePresets() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.PRESETS_TABLE, null, null);
    }

    /* Liked Methods */
    public void changeSongLikeStatus(PSongs song, boolean removeFromLiked) {
        // With removeFromLiked true, deletes every liked row whose Path equals song.getPath().
        // Otherwise it copies all thirteen song fields into a new liked row. The branches use
        // different keys: removal goes by Path, while getLikedOrUnlikedSongs and deleteSong find
        // liked rows by SongId.
        SQLiteDatabase db = helper.getWritableDatabase();

        if(removeFromLiked) {
            String whereClause = "Path=?";
            String[] whereArgs = {song.getPath()};
            db.delete(PHelper.LIKED_SONGS_TABLE, whereClause, whereArgs);
        } else {
            // Nothing checks for an existing row first. Liking a song twice stores two rows, a
            // later removal by Path deletes both, and checkIfSongIsLiked reports true either way.
            ContentValues contentValues = new ContentValues();

            String title = song.getTitle();
            String path = song.getPath();
            String artist = song.getArtist();
            String album = song.getAlbum();
            String genre = song.getGenre();
            String year = song.getReleaseYear();
            String rawDuration = song.getRawDuration();
            int duration = song.getDuration();
            long songId = song.getId();
            long timesPlayed = song.getTimesPlayed();
            long albumId = song.getAlbumId();
            long artistId = song.getArtistId();
            String image = song.getAlbumArt();

            // The keys are the shared song-layout column names. The stored SongId is what later
            // lookups by id in the liked table match on.
            contentValues.put("SongId", songId);
            contentValues.put("ALBUM_ID", albumId);
            contentValues.put("ARTIST_ID", artistId);
            contentValues.put("TimesPlayed", timesPlayed);
            contentValues.put("title", title);
            contentValues.put("Path", path);
            contentValues.put("Artist", artist);
            contentValues.put("Album", album);
            contentValues.put("Genre", genre);
            contentValues.put("ReleaseYear", year);
            contentValues.put("RawDuration", rawDuration);
            contentValues.put("Duration", duration);
            contentValues.put("Image", image);

            // SQLiteDatabase.insert reports a failed row by returning -1 instead of throwing, so a
            // misspelled key or constraint error here passes without notice.
            db.insert(PHelper.LIKED_SONGS_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Returns true when at least one liked row has exactly this Path. A locked database, or the
     * IllegalArgumentException that binding a null path raises, gives false instead of reaching
     * the caller.
     */
    public boolean checkIfSongIsLiked(String path) {
        boolean isLiked;

        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Selecting only Path is enough, because the WHERE clause already limits the rows to
            // the requested path.
            String query = "select Path from " + PHelper.LIKED_SONGS_TABLE + " where Path = ?";
            String[] selectionArgs = {path};
            Cursor cursor = db.rawQuery(query, selectionArgs);

            // StringBuffer collects the returned paths only so they can be tested below.
            StringBuffer stringBuffer = new StringBuffer();

            while(cursor.moveToNext()) {
                int pathIndex = cursor.getColumnIndex("Path");
                // Each matching path is appended with a newline. With two liked rows for the same
                // path, the buffer holds that path twice, each followed by a newline.
                stringBuffer.append(cursor.getString(pathIndex) + "\n");
            }
            cursor.close();

            // With at least one matching row the buffer contains path, so the result is true. With
            // no rows the buffer stays empty.
            isLiked = stringBuffer.toString().contains(path);
        } catch (IllegalArgumentException | SQLiteDatabaseLockedException e) {
            // Only these two exception types are caught; other SQLite errors still reach the
            // caller.
            isLiked = false;
        }

        return isLiked;
    }
    /**
     * Builds one new PSongs per liked row with all thirteen stored fields, in the order SQLite
     * returns them. Duplicate rows in the table become separate entries in the list.
     */
    public ArrayList<PSongs> getLikedSongs() {
        ArrayList<PSongs> songs = new ArrayList<>();

        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};
        // No selection, so every liked row is read.
        Cursor cursor = db.query(PHelper.LIKED_SONGS_TABLE, columns, null, null, null, null, null);

        PSongs song;

        // Column indexes are recomputed for every row even though the projection never changes.
        // They stay valid as long as each name matches an entry in columns.
        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            // A new PSongs per row, so each list entry is its own object.
            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        return songs;
    }
    /**
     * Filters the given list against the liked table by SongId. With getLiked true it keeps songs
     * that have a liked row and copies that row's TimesPlayed onto the song object itself, so the
     * caller's objects change too. With false it keeps the songs that have no liked row,
     * unchanged. The result is a new list of the same PSongs references, in input order.
     */
    public ArrayList<PSongs> getLikedOrUnlikedSongs(ArrayList<PSongs> songs, boolean getLiked) {
        ArrayList<PSongs> newSongs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"TimesPlayed"};
        Cursor cursor;

        // Both branches run the same query for each song and differ only in which songs they keep.
        if(getLiked) {
            for(PSongs song : songs) {
                String[] selectionArgs = {String.valueOf(song.getId())};
                // One query per song, so the cost grows with the input list. The numeric id is
                // bound as text, and the NUMERIC affinity of SongId converts it back for the
                // comparison.
                cursor = db.query(PHelper.LIKED_SONGS_TABLE, columns, "SongId=?", selectionArgs, null, null, null);

                if(cursor != null) {
                    // Each matching row adds the song once more. A song with two liked rows
                    // appears twice in the result, with TimesPlayed taken from the last row read.
                    while(cursor.moveToNext()) {
                        int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
                        long timesPlayed = cursor.getLong(timesPlayedIndex);
                        song.setTimesPlayed(timesPlayed);
                        newSongs.add(song);
                    }
                    cursor.close();
                }
            }
        } else {
            for(PSongs song : songs) {
                String[] selectionArgs = {String.valueOf(song.getId())};
                cursor = db.query(PHelper.LIKED_SONGS_TABLE, columns, "SongId=?", selectionArgs, null, null, null);

                if(cursor != null) {
                    // Only the row count matters here. Zero rows means no liked entry for this
                    // SongId, so the song is kept.
                    int cursorSize = 0;
                    while(cursor.moveToNext()) {
                        ++cursorSize;
                    }
                    if(cursorSize == 0)
                        newSongs.add(song);

                    cursor.close();
                } else {
                    // A null cursor is treated as having no liked row, so the song is kept.
                    newSongs.add(song);
                }
            }
        }

        db.close();

        return newSongs;
    }

    /* Recent added Methods */
    public void insertRecentlyAddedSong(PSongs song) {
        // Appends a single row to the recently added table without removing older entries or
        // checking whether the song is already there.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("SongId", song.getId());
        contentValues.put("ALBUM_ID", song.getAlbumId());
        contentValues.put("ARTIST_ID", song.getArtistId());
        contentValues.put("TimesPlayed", song.getTimesPlayed());
        contentValues.put("title", song.getTitle());
        contentValues.put("Path", song.getPath());
        contentValues.put("Artist", song.getArtist());
        contentValues.put("Album", song.getAlbum());
        contentValues.put("Genre", song.getGenre());
        contentValues.put("ReleaseYear", song.getReleaseYear());
        contentValues.put("RawDuration", song.getRawDuration());
        contentValues.put("Duration", song.getDuration());
        contentValues.put("Image", song.getAlbumArt());

        db.insert(PHelper.RECENTLY_ADDED_TABLE, null, contentValues);
        db.close();
    }
    /**
     * Replaces the whole recently added table with the given list, one row per song in list order.
     * An empty list leaves the table empty.
     */
    public void insertRecentlyAddedSongs(ArrayList<PSongs> songs) {
        // The clear must run before the database is fetched. removeRecentlyAddedSongs closes the
        // shared connection, so a db obtained earlier would already be closed when the inserts
        // ran.
        removeRecentlyAddedSongs();
        SQLiteDatabase db = helper.getWritableDatabase();


        for(PSongs song : songs) {
            // A new ContentValues per song, and all thirteen keys are put every time, so no value
            // from one song can leak into the next row.
            ContentValues contentValues = new ContentValues();

            contentValues.put("SongId", song.getId());
            contentValues.put("ALBUM_ID", song.getAlbumId());
            contentValues.put("ARTIST_ID", song.getArtistId());
            contentValues.put("TimesPlayed", song.getTimesPlayed());
            contentValues.put("title", song.getTitle());
            contentValues.put("Path", song.getPath());
            contentValues.put("Artist", song.getArtist());
            contentValues.put("Album", song.getAlbum());
            contentValues.put("Genre", song.getGenre());
            contentValues.put("ReleaseYear", song.getReleaseYear());
            contentValues.put("RawDuration", song.getRawDuration());
            contentValues.put("Duration", song.getDuration());
            contentValues.put("Image", song.getAlbumArt());

            db.insert(PHelper.RECENTLY_ADDED_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Deletes every recently added row whose Path equals the argument exactly, then closes the
     * connection.
     */
    public void removeRecentlyAddedSong(String path) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = "Path=?";
        String[] whereArgs = {path};

        db.delete(PHelper.RECENTLY_ADDED_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Empties the table and closes the shared connection. A caller that goes on to use the
     * database must get it from the helper again.
     */
    public void removeRecentlyAddedSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(PHelper.RECENTLY_ADDED_TABLE, null, null);
        db.close();
    }
    /**
     * Maps each recently added row to a new PSongs with all thirteen fields, in the order SQLite
     * returns them. An empty table gives an empty list.
     */
    public ArrayList<PSongs> getRecentlyAddedSongs() {
        ArrayList<PSongs> songs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        Cursor cursor = db.query(PHelper.RECENTLY_ADDED_TABLE, columns, null, null, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        return songs;
    }

    /* Recent played Methods */
    public void insertRecentlyPlayedSong(PSongs song) {
        // Adds one row to the recently played table with no limit on the row count and no
        // duplicate check.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("SongId", song.getId());
        contentValues.put("ALBUM_ID", song.getAlbumId());
        contentValues.put("ARTIST_ID", song.getArtistId());
        contentValues.put("TimesPlayed", song.getTimesPlayed());
        contentValues.put("title", song.getTitle());
        contentValues.put("Path", song.getPath());
        contentValues.put("Artist", song.getArtist());
        contentValues.put("Album", song.getAlbum());
        contentValues.put("Genre", song.getGenre());
        contentValues.put("ReleaseYear", song.getReleaseYear());
        contentValues.put("RawDuration", song.getRawDuration());
        contentValues.put("Duration", song.getDuration());
        contentValues.put("Image", song.getAlbumArt());

        db.insert(PHelper.RECENTLY_PLAYED_TABLE, null, contentValues);
        db.close();
    }
    /**
     * Rewrites the recently played table so it holds exactly the given songs, one row each in list
     * order.
     */
    public void insertRecentlyPlayedSongs(ArrayList<PSongs> songs) {
        // The clear closes the connection, which is why the database is fetched only after it.
        removeRecentlyPlayedSongs();
        SQLiteDatabase db = helper.getWritableDatabase();


        for(PSongs song : songs) {
            ContentValues contentValues = new ContentValues();

            contentValues.put("SongId", song.getId());
            contentValues.put("ALBUM_ID", song.getAlbumId());
            contentValues.put("ARTIST_ID", song.getArtistId());
            contentValues.put("TimesPlayed", song.getTimesPlayed());
            contentValues.put("title", song.getTitle());
            contentValues.put("Path", song.getPath());
            contentValues.put("Artist", song.getArtist());
            contentValues.put("Album", song.getAlbum());
            contentValues.put("Genre", song.getGenre());
            contentValues.put("ReleaseYear", song.getReleaseYear());
            contentValues.put("RawDuration", song.getRawDuration());
            contentValues.put("Duration", song.getDuration());
            contentValues.put("Image", song.getAlbumArt());

            db.insert(PHelper.RECENTLY_PLAYED_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Removes each recently played row with exactly this Path.
     */
    public void removeRecentlyPlayedSong(String path) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String whereClause = "Path=?";
        String[] whereArgs = {path};

        db.delete(PHelper.RECENTLY_PLAYED_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Deletes all recently played rows and closes the connection.
     */
    public void removeRecentlyPlayedSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete(PHelper.RECENTLY_PLAYED_TABLE, null, null);
        db.close();
    }
    /**
     * Uses the same row-to-PSongs mapping as the other song readers, over the recently played
     * table.
     */
    public ArrayList<PSongs> getRecentlyPlayedSongs() {
        ArrayList<PSongs> songs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        Cursor cursor = db.query(PHelper.RECENTLY_PLAYED_TABLE, columns, null, null, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        return songs;
    }

    /* Songs Methods */
    public void putSongs(ArrayList<PSongs> songs) {
        // Treats the list as the complete library: every SONGS row is deleted first, then one row
        // per song is inserted. The database is fetched after the clear.
        deleteAllSongs();

        SQLiteDatabase db = helper.getWritableDatabase();

        // One ContentValues serves all songs. It stays correct only because every pass of the loop
        // puts all thirteen keys, overwriting the previous song's values. If a put were dropped
        // from the loop, later rows would repeat that value from the song before them.
        ContentValues contentValues = new ContentValues();

        String title;
        String path;
        String artist;
        String album;
        String genre;
        String year;
        String rawDuration;
        int duration;
        long songId;
        long timesPlayed;
        long albumId;
        long artistId;
        String image;

        for (PSongs song : songs) {
            title = song.getTitle();
            path = song.getPath();
            artist = song.getArtist();
            album = song.getAlbum();
            genre = song.getGenre();
            year = song.getReleaseYear();
            rawDuration = song.getRawDuration();
            duration = song.getDuration();
            songId = song.getId();
            timesPlayed = song.getTimesPlayed();
            albumId = song.getAlbumId();
            artistId = song.getArtistId();
            image = song.getAlbumArt();

            contentValues.put("SongId", songId);
            contentValues.put("ALBUM_ID", albumId);
            contentValues.put("ARTIST_ID", artistId);
            contentValues.put("TimesPlayed", timesPlayed);
            contentValues.put("title", title);
            contentValues.put("Path", path);
            contentValues.put("Artist", artist);
            contentValues.put("Album", album);
            contentValues.put("Genre", genre);
            contentValues.put("ReleaseYear", year);
            contentValues.put("RawDuration", rawDuration);
            contentValues.put("Duration", duration);
            contentValues.put("Image", image);

            // insert reads the ContentValues at call time, so each row gets the values just put
            // for the current song.
            db.insert(PHelper.SONGS_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Adds one library row without removing an existing row for the same SongId or Path. Repeated
     * calls store duplicates, and every SONGS reader returns them.
     */
    public void putSong(PSongs song) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("SongId", song.getId());
        contentValues.put("ALBUM_ID", song.getAlbumId());
        contentValues.put("ARTIST_ID", song.getArtistId());
        contentValues.put("TimesPlayed", song.getTimesPlayed());
        contentValues.put("title", song.getTitle());
        contentValues.put("Path", song.getPath());
        contentValues.put("Artist", song.getArtist());
        contentValues.put("Album", song.getAlbum());
        contentValues.put("Genre", song.getGenre());
        contentValues.put("ReleaseYear", song.getReleaseYear());
        contentValues.put("Duration", song.getDuration());
        contentValues.put("RawDuration", song.getRawDuration());
        contentValues.put("Image", song.getAlbumArt());

        db.insert(PHelper.SONGS_TABLE, null, contentValues);
        db.close();
    }
    /**
     * Reads the whole library, turning each row into a new PSongs. Columns stored as NULL come
     * back as null strings, or as 0 from getLong and getInt.
     */
    public ArrayList<PSongs> getSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<PSongs> songs = new ArrayList<>();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, null, null, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }

        cursor.close();
        db.close();

        return songs;
    }
    /**
     * Returns the songs whose Album equals the argument exactly. SQLite's default text comparison
     * is case-sensitive, so "Live" and "live" count as different albums. No match gives an empty
     * list.
     */
    public ArrayList<PSongs> getSongsByAlbum(String album) {
        ArrayList<PSongs> songs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        String[] selectionArgs = {album};
        // The album name is bound as a parameter, so names containing quotes work unchanged.
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Album=?", selectionArgs, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            // Read from the row rather than reused from the argument; with the exact-match filter
            // the two are equal.
            String thisAlbum = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(thisAlbum);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        db.close();

        return songs;
    }
    /**
     * Same as getSongsByAlbum, but filtered on the Artist column with an exact, case-sensitive
     * match.
     */
    public ArrayList<PSongs> getSongsByArtist(String artist) {
        ArrayList<PSongs> songs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        String[] selectionArgs = {artist};
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Artist=?", selectionArgs, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String thisArtist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(thisArtist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        db.close();

        return songs;
    }
    /**
     * Filters on Genre with the same exact matching. Songs whose Genre is NULL never match any
     * argument, because = against NULL is never true.
     */
    public ArrayList<PSongs> getSongsByGenre(String genre) {
        ArrayList<PSongs> songs = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        String[] selectionArgs = {genre};
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Genre=?", selectionArgs, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String thisGenre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(thisGenre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }
        cursor.close();

        db.close();

        return songs;
    }
    /**
     * Looks up a SONGS row by SongId and fills a PSongs object. If no row matches, the caller gets
     * an untouched PSongs with its defaults, not null. If several rows share the id, each pass
     * overwrites the fields and the last row read wins.
     */
    public PSongs getSongById(long id) {
        // Created before the query, so there is always an object to return.
        PSongs song = new PSongs();

        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        String[] selectionArgs = {String.valueOf(id)};

        // The long id is bound as text. The NUMERIC affinity of SongId converts it back, so
        // integer ids still compare equal.
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "SongId=?", selectionArgs, null, null, null);

        int timesPlayedIndex;
        int idSongIndex;
        int idAlbumIndex;
        int idArtistIndex;
        int titleIndex;
        int pathIndex;
        int artistIndex;
        int albumIndex;
        int genreIndex;
        int yearIndex;
        int durationIndex;
        int rawDurationIndex;
        int imageIndex;

        long timesPlayed;
        long idSong;
        long idAlbum;
        long idArtist;
        String title;
        String path;
        String artist;
        String genre;
        String album;
        String year;
        int duration;
        String rawDuration;
        String albumArt;

        if(cursor != null) {
            // All fields are set on each pass, so with duplicate ids no mix of rows results; the
            // last row replaces every field.
            while(cursor.moveToNext()) {
                titleIndex = cursor.getColumnIndex("title");
                pathIndex = cursor.getColumnIndex("Path");
                artistIndex = cursor.getColumnIndex("Artist");
                albumIndex = cursor.getColumnIndex("Album");
                genreIndex = cursor.getColumnIndex("Genre");
                yearIndex = cursor.getColumnIndex("ReleaseYear");
                rawDurationIndex = cursor.getColumnIndex("RawDuration");
                durationIndex = cursor.getColumnIndex("Duration");
                imageIndex = cursor.getColumnIndex("Image");

                idSongIndex = cursor.getColumnIndex("SongId");
                timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
                idAlbumIndex = cursor.getColumnIndex("ALBUM_ID");
                idArtistIndex = cursor.getColumnIndex("ARTIST_ID");

                idSong = cursor.getLong(idSongIndex);
                idAlbum = cursor.getLong(idAlbumIndex);
                idArtist = cursor.getLong(idArtistIndex);
                timesPlayed = cursor.getLong(timesPlayedIndex);
                title = cursor.getString(titleIndex);
                path = cursor.getString(pathIndex);
                artist = cursor.getString(artistIndex);
                album = cursor.getString(albumIndex);
                genre = cursor.getString(genreIndex);
                year = cursor.getString(yearIndex);
                rawDuration = cursor.getString(rawDurationIndex);
                duration = cursor.getInt(durationIndex);
                albumArt = cursor.getString(imageIndex);

                song.setId(idSong);
                song.setAlbumId(idAlbum);
                song.setArtistId(idArtist);
                song.setTimesPlayed(timesPlayed);
                song.setTitle(title);
                song.setPath(path);
                song.setArtist(artist);
                song.setAlbum(album);
                song.setGenre(genre);
                song.setReleaseYear(year);
                song.setRawDuration(rawDuration);
                song.setDuration(duration);
                song.setAlbumArt(albumArt);
            }
            cursor.close();
        }

        db.close();

        return song;
    }
    /**
     * Removes every SONGS row and returns how many there were. The other song tables keep their
     * rows.
     */
    public int deleteAllSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.SONGS_TABLE, null, null);
    }
    /**
     * Removes the song by SongId from the library, liked, recently added and recently played
     * tables. Only rows are removed; unlike the delete-by-album, artist and genre methods, no
     * audio file is deleted.
     */
    public void deleteSong(PSongs song) {
        long id = song.getId();

        String whereClause = "SongId=?";
        String[] whereArgs = {String.valueOf(id)};

        SQLiteDatabase db = helper.getWritableDatabase();

        // One where clause and one argument array serve all four deletes, because each of these
        // tables has a SongId column.
        db.delete(PHelper.SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.LIKED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_ADDED_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_PLAYED_TABLE, whereClause, whereArgs);
    }
    /**
     * Deletes the audio file of every library song in the named album, then removes that album's
     * rows from all five song tables. Nothing is returned, and whether each file delete worked is
     * not checked.
     */
    public void deleteSongsByAlbum(String albumName) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"Path"};
        String[] selectionArgs = {albumName};
        // The paths must be read before the rows are deleted, because afterwards the file
        // locations are no longer known.
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Album=?", selectionArgs, null, null, null);

        // Rows are read only when the cursor is non-null; the deletes below run either way.
        if(cursor != null) {

            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("Path");
                String path = cursor.getString(index);
                // new File needs a non-null path, so a row with a NULL Path would throw
                // NullPointerException here. The boolean from File.delete is dropped, so rows are
                // removed even if a file stays on storage.
                File file = new File(path);
                if (file.exists())
                    file.delete();
            }

            cursor.close();
        }

        String[] whereArgs = {albumName};
        String whereClause = "Album=?";

        // Rows are matched by Album name in every table, so played, liked and recent entries go
        // too, even if they were not among the SONGS rows found above.
        db.delete(PHelper.SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.LIKED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_ADDED_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_PLAYED_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Artist version of deleteSongsByAlbum: the files go first, then the rows with exactly this
     * Artist in all five song tables.
     */
    public void deleteSongsByArtist(String artistName) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"Path"};
        String[] selectionArgs = {artistName};
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Artist=?", selectionArgs, null, null, null);

        while(cursor.moveToNext()) {
            int index = cursor.getColumnIndex("Path");
            String path = cursor.getString(index);
            File file = new File(path);
            if(file.exists())
                file.delete();
        }
        // The cursor is closed before the deletes run on the same connection.
        cursor.close();

        String[] whereArgs = {artistName};
        String whereClause = "Artist=?";

        db.delete(PHelper.SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.LIKED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_ADDED_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_PLAYED_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Genre version that also returns the SongId of every library row it found. The ids are
     * collected before deletion so the caller can act on the removed songs. An unknown genre
     * returns an empty list.
     */
    public ArrayList<Long> deleteSongsByGenre(String genreName) {
        ArrayList<Long> songsIds = new ArrayList<>();

        SQLiteDatabase db = helper.getWritableDatabase();

        // SongId is read together with Path to build the returned id list.
        String[] columns = {"Path", "SongId"};
        String[] selectionArgs = {genreName};
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "Genre=?", selectionArgs, null, null, null);

        while(cursor.moveToNext()) {
            int pathIndex = cursor.getColumnIndex("Path");
            int idIndex = cursor.getColumnIndex("SongId");
            String path = cursor.getString(pathIndex);
            long id = cursor.getLong(idIndex);
            // The id is added whether or not the file exists or is deleted. The list therefore
            // reflects the SONGS rows matched, not the files removed.
            songsIds.add(id);

            File file = new File(path);

            if(file.exists())
                file.delete();
        }
        cursor.close();

        String[] whereArgs = {genreName};
        String whereClause = "Genre=?";

        // The same five-table removal as the album and artist versions, by exact Genre name.
        db.delete(PHelper.SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.LIKED_SONGS_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_ADDED_TABLE, whereClause, whereArgs);
        db.delete(PHelper.RECENTLY_PLAYED_TABLE, whereClause, whereArgs);

        db.close();

        return songsIds;
    }

    /* Played Songs Methods */
    public void putPlayedSongs(ArrayList<PSongs> songs) {
        // Replaces the played-songs table with the list. deleteAllPlayedSongs leaves the
        // connection open, and the database is fetched again right after it.
        deleteAllPlayedSongs();

        SQLiteDatabase db = helper.getWritableDatabase();

        // Reused across songs as in putSongs, and correct only while every key is put on each
        // pass.
        ContentValues contentValues = new ContentValues();

        String title;
        String path;
        String artist;
        String album;
        String genre;
        String year;
        String rawDuration;
        int duration;
        long songId;
        long timesPlayed;
        long albumId;
        long artistId;
        String image;

        for (PSongs song : songs) {
            title = song.getTitle();
            path = song.getPath();
            artist = song.getArtist();
            album = song.getAlbum();
            genre = song.getGenre();
            year = song.getReleaseYear();
            rawDuration = song.getRawDuration();
            duration = song.getDuration();
            songId = song.getId();
            timesPlayed = song.getTimesPlayed();
            albumId = song.getAlbumId();
            artistId = song.getArtistId();
            image = song.getAlbumArt();

            contentValues.put("SongId", songId);
            contentValues.put("ALBUM_ID", albumId);
            contentValues.put("ARTIST_ID", artistId);
            contentValues.put("TimesPlayed", timesPlayed);
            contentValues.put("title", title);
            contentValues.put("Path", path);
            contentValues.put("Artist", artist);
            contentValues.put("Album", album);
            contentValues.put("Genre", genre);
            contentValues.put("ReleaseYear", year);
            contentValues.put("RawDuration", rawDuration);
            contentValues.put("Duration", duration);
            contentValues.put("Image", image);

            db.insert(PHelper.PLAYED_SONGS_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Appends one played-song row with no duplicate check.
     */
    public void putPlayedSong(PSongs song) {
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("SongId", song.getId());
        contentValues.put("ALBUM_ID", song.getAlbumId());
        contentValues.put("ARTIST_ID", song.getArtistId());
        contentValues.put("TimesPlayed", song.getTimesPlayed());
        contentValues.put("title", song.getTitle());
        contentValues.put("Path", song.getPath());
        contentValues.put("Artist", song.getArtist());
        contentValues.put("Album", song.getAlbum());
        contentValues.put("Genre", song.getGenre());
        contentValues.put("ReleaseYear", song.getReleaseYear());
        contentValues.put("Duration", song.getDuration());
        contentValues.put("RawDuration", song.getRawDuration());
        contentValues.put("Image", song.getAlbumArt());

        db.insert(PHelper.PLAYED_SONGS_TABLE, null, contentValues);
        db.close();
    }
    /**
     * Reads all played-song rows into new PSongs objects using the shared song column mapping.
     */
    public ArrayList<PSongs> getPlayedSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        ArrayList<PSongs> songs = new ArrayList<>();

        String[] columns = {"SongId", "ALBUM_ID", "ARTIST_ID", "TimesPlayed",
                "title", "Path", "Artist", "Album",
                "Genre", "ReleaseYear", "RawDuration",
                "Duration", "Image"};

        Cursor cursor = db.query(PHelper.PLAYED_SONGS_TABLE, columns, null, null, null, null, null);

        PSongs song;

        while(cursor.moveToNext()) {
            int titleIndex = cursor.getColumnIndex("title");
            int pathIndex = cursor.getColumnIndex("Path");
            int artistIndex = cursor.getColumnIndex("Artist");
            int albumIndex = cursor.getColumnIndex("Album");
            int genreIndex = cursor.getColumnIndex("Genre");
            int yearIndex = cursor.getColumnIndex("ReleaseYear");
            int rawDurationIndex = cursor.getColumnIndex("RawDuration");
            int durationIndex = cursor.getColumnIndex("Duration");
            int imageIndex = cursor.getColumnIndex("Image");

            int idSongIndex = cursor.getColumnIndex("SongId");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");
            int albumIdIndex = cursor.getColumnIndex("ALBUM_ID");
            int artistIdIndex = cursor.getColumnIndex("ARTIST_ID");

            long songId = cursor.getLong(idSongIndex);
            long albumId = cursor.getLong(albumIdIndex);
            long artistId = cursor.getLong(artistIdIndex);
            long timesPlayed = cursor.getLong(timesPlayedIndex);
            String title = cursor.getString(titleIndex);
            String path = cursor.getString(pathIndex);
            String artist = cursor.getString(artistIndex);
            String album = cursor.getString(albumIndex);
            String genre = cursor.getString(genreIndex);
            String year = cursor.getString(yearIndex);
            String rawDuration = cursor.getString(rawDurationIndex);
            int duration = cursor.getInt(durationIndex);
            String image = cursor.getString(imageIndex);

            song = new PSongs();

            song.setId(songId);
            song.setAlbumId(albumId);
            song.setArtistId(artistId);
            song.setTimesPlayed(timesPlayed);
            song.setTitle(title);
            song.setPath(path);
            song.setArtist(artist);
            song.setAlbum(album);
            song.setGenre(genre);
            song.setReleaseYear(year);
            song.setRawDuration(rawDuration);
            song.setDuration(duration);
            song.setAlbumArt(image);

            songs.add(song);
        }

        cursor.close();
        db.close();

        return songs;
    }
    /**
     * Clears the played-songs table and returns the number of rows removed.
     */
    public int deleteAllPlayedSongs() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.PLAYED_SONGS_TABLE, null, null);
    }
    /**
     * Deletes the played rows with this SongId and returns the count, which is 0 when the song has
     * none.
     */
    public int deletePlayedSong(PSongs song) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] whereArgs = {String.valueOf(song.getId())};
        String whereClause = "SongId=?";

        return db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);
    }
    /**
     * Deletes the audio file at each played-song Path in this album, then the matching played
     * rows. SONGS and the other tables are not changed.
     */
    public void deletePlayedSongsByAlbum(String albumName) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"Path"};
        String[] selectionArgs = {albumName};
        Cursor cursor = db.query(PHelper.PLAYED_SONGS_TABLE, columns, "Album=?", selectionArgs, null, null, null);

        while(cursor.moveToNext()) {
            int index = cursor.getColumnIndex("Path");
            String path = cursor.getString(index);
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
        cursor.close();

        String[] whereArgs = {albumName};
        String whereClause = "Album=?";

        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Artist version: removes the files listed under exactly this Artist in the played table, then
     * those rows.
     */
    public void deletePlayedSongsByArtist(String artistName) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] columns = {"Path"};
        String[] selectionArgs = {artistName};
        Cursor cursor = db.query(PHelper.PLAYED_SONGS_TABLE, columns, "Artist=?", selectionArgs, null, null, null);

        while(cursor.moveToNext()) {
            int index = cursor.getColumnIndex("Path");
            String path = cursor.getString(index);
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
        cursor.close();

        String[] whereArgs = {artistName};
        String whereClause = "Artist=?";

        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);

        db.close();
    }
    /**
     * Genre version of the same file-then-row deletion, limited to the played-songs table.
     */
    public void deletePlayedSongsByGenre(String genreName) {
        SQLiteDatabase db = helper.getWritableDatabase();


        String[] columns = {"Path"};
        String[] selectionArgs = {genreName};
        Cursor cursor = db.query(PHelper.PLAYED_SONGS_TABLE, columns, "Genre=?", selectionArgs, null, null, null);

        while(cursor.moveToNext()) {
            int index = cursor.getColumnIndex("Path");
            String path = cursor.getString(index);
            File file = new File(path);
            if (file.exists())
                file.delete();
        }
        cursor.close();

        String[] whereArgs = {genreName};
        String whereClause = "Genre=?";

        db.delete(PHelper.PLAYED_SONGS_TABLE, whereClause, whereArgs);

        db.close();
    }

    /* Albums Methods */
    public void insertAlbums(ArrayList<PAlbums> albums) {
        // Makes the albums table equal to the list: all rows are deleted, then one row per PAlbums
        // is inserted with that album's own id.
        deleteAllAlbums();

        SQLiteDatabase db = helper.getWritableDatabase();
        // ContentValues is reused, but all five keys are set on every pass, so each row carries
        // only its own album's values.
        ContentValues contentValues = new ContentValues();

        for(PAlbums album : albums) {
            // _id comes from the album object, not from SQLite, because this table has no
            // autoincrement key.
            contentValues.put(PHelper.UID, album.getId());
            contentValues.put("Album", album.getAlbumName());
            contentValues.put("Artist", album.getAlbumArtist());
            contentValues.put("ArtPath", album.getArtPath());
            contentValues.put("SongsNumber", album.getSongsNumber());
            db.insert(PHelper.ALBUMS_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Appends one album row. An album already present with the same name or id stays, giving two
     * rows.
     */
    public void insertAlbum(PAlbums album) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put(PHelper.UID, album.getId());
        contentValues.put("Album", album.getAlbumName());
        contentValues.put("Artist", album.getAlbumArtist());
        contentValues.put("ArtPath", album.getArtPath());
        contentValues.put("SongsNumber", album.getSongsNumber());
        db.insert(PHelper.ALBUMS_TABLE, null, contentValues);

        db.close();
    }
    /**
     * Returns every album row as a new PAlbums. No ORDER BY is given, so the order is whatever
     * SQLite returns.
     */
    public ArrayList<PAlbums> getAlbums() {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {PHelper.UID, "Album", "Artist", "ArtPath", "SongsNumber"};
        ArrayList<PAlbums> albums = new ArrayList<>();

        Cursor cursor = db.query(PHelper.ALBUMS_TABLE, columns, null, null, null, null, null);

        while(cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndex(PHelper.UID);
            int albumIndex = cursor.getColumnIndex("Album");
            int artistIndex = cursor.getColumnIndex("Artist");
            int artPathIndex = cursor.getColumnIndex("ArtPath");
            int numberIndex = cursor.getColumnIndex("SongsNumber");

            long id = cursor.getLong(idIndex);
            String album = cursor.getString(albumIndex);
            String artist = cursor.getString(artistIndex);
            String artPath = cursor.getString(artPathIndex);
            int songsNumber = cursor.getInt(numberIndex);

            PAlbums pAlbum = new PAlbums();

            pAlbum.setId(id);
            pAlbum.setAlbumName(album);
            pAlbum.setAlbumArtist(artist);
            pAlbum.setArtPath(artPath);
            pAlbum.setSongsNumber(songsNumber);

            albums.add(pAlbum);
        }

        cursor.close();
        db.close();

        return albums;
    }
    /**
     * Empties the albums table and returns the number of rows removed.
     */
    public int deleteAllAlbums() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.ALBUMS_TABLE, null, null);
    }
    /**
     * Deletes by name, not by id. Every album row with exactly this name goes, including albums of
     * the same name by other artists, and the count is returned.
     */
    public int deleteAlbum(PAlbums album) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] whereArgs = {album.getAlbumName()};
        String whereClause = "Album=?";

        return db.delete(PHelper.ALBUMS_TABLE, whereClause, whereArgs);
    }
    /**
     * Removes each album in the list by name; names that match nothing change nothing.
     */
    public void deleteAlbums(ArrayList<PAlbums> albums) {
        SQLiteDatabase db = helper.getWritableDatabase();

        for(PAlbums album : albums) {
            String[] whereArgs = {album.getAlbumName()};
            String whereClause = "Album=?";

            db.delete(PHelper.ALBUMS_TABLE, whereClause, whereArgs);
        }

        db.close();
    }

    /* Artists Methods */
    public void insertArtists(ArrayList<PArtists> artists) {
        // Rebuilds the artists table from the list after deleting every row; ids are stored as
        // given.
        deleteAllArtists();

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        long idArtist;
        String artistName;
        String urlThumbnail;
        int albumsNumber;
        int songsNumber;
        long timesPlayed;

        for(PArtists artist : artists) {
            idArtist = artist.getId();
            artistName = artist.getName();
            urlThumbnail = artist.getUrlThumbnail();
            albumsNumber = artist.getAlbumsNumber();
            // getTracksNumber feeds the SongsNumber column, and getArtists maps that column back
            // with setTracksNumber.
            songsNumber = artist.getTracksNumber();
            timesPlayed = artist.getTimesPlayed();

            contentValues.put(PHelper.UID, idArtist);
            contentValues.put("Artist", artistName);
            contentValues.put("UrlThumbnail", urlThumbnail);
            contentValues.put("AlbumsNumber", albumsNumber);
            contentValues.put("SongsNumber", songsNumber);
            contentValues.put("TimesPlayed", timesPlayed);
            db.insert(PHelper.ARTISTS_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Appends one artist row without a duplicate check on name or id.
     */
    public void insertArtist(PArtists artist) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        long idArtist;
        String artistName;
        String urlThumbnail;
        int albumsNumber;
        int songsNumber;
        long timesPlayed;

        idArtist = artist.getId();
        artistName = artist.getName();
        urlThumbnail = artist.getUrlThumbnail();
        albumsNumber = artist.getAlbumsNumber();
        songsNumber = artist.getTracksNumber();
        timesPlayed = artist.getTimesPlayed();

        contentValues.put(PHelper.UID, idArtist);
        contentValues.put("Artist", artistName);
        contentValues.put("UrlThumbnail", urlThumbnail);
        contentValues.put("AlbumsNumber", albumsNumber);
        contentValues.put("SongsNumber", songsNumber);
        contentValues.put("TimesPlayed", timesPlayed);
        db.insert(PHelper.ARTISTS_TABLE, null, contentValues);

        db.close();
    }
    /**
     * Reads every artist row into a new PArtists, including TimesPlayed as last written by
     * incrementArtistTimesPlayed or resetAI.
     */
    public ArrayList<PArtists> getArtists() {
        ArrayList<PArtists> artists = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {PHelper.UID, "Artist", "UrlThumbnail",
                "AlbumsNumber", "SongsNumber", "TimesPlayed"};

        Cursor cursor = db.query(PHelper.ARTISTS_TABLE, columns, null, null, null, null, null);

        long artistId;
        String artist;
        String urlThumbnail;
        int albumsNumber;
        int tracksNumber;
        long timesPlayed;

        PArtists pArtist;

        while(cursor.moveToNext()) {
            int idIndex = cursor.getColumnIndex(PHelper.UID);
            int artistIndex = cursor.getColumnIndex("Artist");
            int urlThumbnailIndex = cursor.getColumnIndex("UrlThumbnail");
            int albumCountIndex = cursor.getColumnIndex("AlbumsNumber");
            int songCountIndex = cursor.getColumnIndex("SongsNumber");
            int timesPlayedIndex = cursor.getColumnIndex("TimesPlayed");

            artistId = cursor.getLong(idIndex);
            artist = cursor.getString(artistIndex);
            urlThumbnail = cursor.getString(urlThumbnailIndex);
            albumsNumber = cursor.getInt(albumCountIndex);
            // The SongsNumber column is read into tracksNumber, mirroring the mapping used by the
            // insert methods.
            tracksNumber = cursor.getInt(songCountIndex);
            timesPlayed = cursor.getLong(timesPlayedIndex);

            pArtist = new PArtists();

            pArtist.setId(artistId);
            pArtist.setName(artist);
            pArtist.setUrlThumbnail(urlThumbnail);
            pArtist.setAlbumsNumber(albumsNumber);
            pArtist.setTracksNumber(tracksNumber);
            pArtist.setTimesPlayed(timesPlayed);

            artists.add(pArtist);
        }
        cursor.close();

        return artists;
    }
    /**
     * Empties the artists table and returns the number of rows removed.
     */
    public int deleteAllArtists() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.ARTISTS_TABLE, null, null);
    }
    /**
     * Removes every artist row whose name equals artist.getName() and returns the count.
     */
    public int deleteArtist(PArtists artist) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] whereArgs = {artist.getName()};
        String whereClause = "Artist=?";

        return db.delete(PHelper.ARTISTS_TABLE, whereClause, whereArgs);
    }
    /**
     * Removes each artist in the list by exact name.
     */
    public void deleteArtists(ArrayList<PArtists> artists) {
        SQLiteDatabase db = helper.getWritableDatabase();

        for(PArtists artist : artists) {
            String[] whereArgs = {artist.getName()};
            String whereClause = "Artist=?";

            db.delete(PHelper.ARTISTS_TABLE, whereClause, whereArgs);
        }

        db.close();
    }


    /* Genres Methods */
    public void insertGenres(ArrayList<PGenres> genres) {
        // Calls the no-argument deleteGenres overload, which clears the whole table; the list
        // overload would remove only the named genres.
        deleteGenres();

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        // ContentValues is reused, and all three keys are rewritten for each genre.
        for(PGenres genre : genres) {
            contentValues.put(PHelper.UID, genre.getId());
            contentValues.put("Genre", genre.getGenre());
            contentValues.put("SongsNumber", genre.getSongsNumber());
            db.insert(PHelper.GENRES_TABLE, null, contentValues);
        }

        db.close();
    }
    /**
     * Returns every genre row as a new PGenres with its id, name and song count.
     */
    public ArrayList<PGenres> getGenres() {
        ArrayList<PGenres> genres = new ArrayList<>();
        SQLiteDatabase database = helper.getWritableDatabase();

        String[] columns = {PHelper.UID, "Genre", "SongsNumber"};
        Cursor cursor = database.query(PHelper.GENRES_TABLE, columns, null, null, null, null, null);
        PGenres genre;

        while (cursor.moveToNext()) {
            int idGenIndex = cursor.getColumnIndex(PHelper.UID);
            int genreIndex = cursor.getColumnIndex("Genre");
            int songsNumberIndex = cursor.getColumnIndex("SongsNumber");

            long genreId = cursor.getLong(idGenIndex);
            String sGenre = cursor.getString(genreIndex);
            int songsNumber = cursor.getInt(songsNumberIndex);

            genre = new PGenres();
            genre.setId(genreId);
            genre.setGenre(sGenre);
            genre.setSongsNumber(songsNumber);

            genres.add(genre);
        }

        cursor.close();
        database.close();

        return genres;
    }
    /**
     * Clears the genres table and returns the number of rows removed.
     */
    public int deleteGenres() {
        SQLiteDatabase db = helper.getWritableDatabase();
        return db.delete(PHelper.GENRES_TABLE, null, null);
    }
    /**
     * Deletes each genre in the list by exact name.
     */
    public void deleteGenres(ArrayList<PGenres> genres) {
        SQLiteDatabase db = helper.getWritableDatabase();

        for(PGenres genre : genres) {
            String[] whereArgs = {genre.getGenre()};
            String whereClause = "Genre=?";

            db.delete(PHelper.GENRES_TABLE, whereClause, whereArgs);
        }

        db.close();
    }
    /**
     * Deletes the genre rows with exactly this name and returns how many were removed.
     */
    public int deleteGenre(String removedGenre) {
        SQLiteDatabase db = helper.getWritableDatabase();

        String[] whereArgs = {removedGenre};
        String whereClause = "Genre=?";

        return db.delete(PHelper.GENRES_TABLE, whereClause, whereArgs);
    }

    /* Updater Methods */
    public void updateSong(long idSong, String title, int year,
                           String genre, String artist, String album) {
        // Writes the edited tag fields into every song table where SongId matches, so the library,
        // played, liked and both recent lists show the same title, year, genre, artist and album.
        // Other columns keep their values, and tables with no row for the id are left alone.
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        // SongId is set to its current value, so the row keeps its id.
        values.put("SongId", idSong);
        values.put("title", title);
        // The int year goes into a TEXT-affinity column, so SQLite stores it as text; for example,
        // 1999 becomes '1999'. This matches how the readers get ReleaseYear back as a string.
        values.put("ReleaseYear", year);
        values.put("Genre", genre);
        values.put("Artist", artist);
        values.put("Album", album);

        String[] selectionArgs = {String.valueOf(idSong)};

        // The five updates are separate statements with no transaction around them. If one throws,
        // the tables updated before it stay changed.
        db.update(PHelper.SONGS_TABLE, values, "SongId=?", selectionArgs);
        db.update(PHelper.PLAYED_SONGS_TABLE, values, "SongId=?", selectionArgs);
        db.update(PHelper.LIKED_SONGS_TABLE, values, "SongId=?", selectionArgs);
        db.update(PHelper.RECENTLY_PLAYED_TABLE, values, "SongId=?", selectionArgs);
        db.update(PHelper.RECENTLY_ADDED_TABLE, values, "SongId=?", selectionArgs);

        db.close();
    }
    /**
     * Sets TimesPlayed to the same absolute value, not an increment, for every listed song in all
     * five song tables. With times = 0 it zeroes just those songs.
     */
    public void updateTimesPlayed(ArrayList<PSongs> songs, long times) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        contentValues.put("TimesPlayed", times);

        // The where arrays are rebuilt for each song, while the ContentValues is shared because it
        // holds only the new count.
        for(PSongs song : songs) {
            String[] whereArgs = {String.valueOf(song.getId())};
            String whereClause = "SongId=?";

            db.update(PHelper.SONGS_TABLE, contentValues, whereClause, whereArgs);
            db.update(PHelper.PLAYED_SONGS_TABLE, contentValues, whereClause, whereArgs);
            db.update(PHelper.LIKED_SONGS_TABLE, contentValues, whereClause, whereArgs);
            db.update(PHelper.RECENTLY_PLAYED_TABLE, contentValues, whereClause, whereArgs);
            db.update(PHelper.RECENTLY_ADDED_TABLE, contentValues, whereClause, whereArgs);
        }

        db.close();
    }
    /**
     * Zeroes TimesPlayed on every row of the five song tables and of the artists table.
     */
    public void resetAI() {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put("TimesPlayed", 0);

        db.update(PHelper.SONGS_TABLE, values, null, null);
        db.update(PHelper.PLAYED_SONGS_TABLE, values, null, null);
        db.update(PHelper.LIKED_SONGS_TABLE, values, null, null);
        db.update(PHelper.RECENTLY_ADDED_TABLE, values, null, null);
        db.update(PHelper.RECENTLY_PLAYED_TABLE, values, null, null);
        db.update(PHelper.ARTISTS_TABLE, values, null, null);

        db.close();
    }
    /**
     * Reads the song's count from SONGS, adds one and writes that value to all five song tables.
     * For example, if SONGS holds 3 for id 42, every table's row for 42 gets 4, whatever count it
     * held before. With no SONGS row the count starts from 0 and 1 is written.
     */
    public void incrementTimesPlayed(long songId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"TimesPlayed"};
        String[] selectionArgs = {String.valueOf(songId)};

        long times = 0;


        // Only SONGS is read; the counts in the other tables are replaced, not incremented. The
        // read and the updates are separate statements with no transaction around them.
        Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "SongId=?", selectionArgs, null, null, null);

        if(cursor != null) {
            // If several SONGS rows share the id, the last one read sets times.
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("TimesPlayed");
                times = cursor.getLong(index);
            }

            cursor.close();
        }

        String whereClause = "SongId=?";
        String[] whereArgs = {String.valueOf(songId)};

        ContentValues contentValues = new ContentValues();

        // Pre-increment, so the stored value is times + 1. A count at Long.MAX_VALUE would wrap
        // around to Long.MIN_VALUE.
        contentValues.put("TimesPlayed", ++times);

        db.update(PHelper.SONGS_TABLE, contentValues, whereClause, whereArgs);
        db.update(PHelper.PLAYED_SONGS_TABLE, contentValues, whereClause, whereArgs);
        db.update(PHelper.LIKED_SONGS_TABLE, contentValues, whereClause, whereArgs);
        db.update(PHelper.RECENTLY_PLAYED_TABLE, contentValues, whereClause, whereArgs);
        db.update(PHelper.RECENTLY_ADDED_TABLE, contentValues, whereClause, whereArgs);

        db.close();
    }
    /**
     * Refreshes TimesPlayed on each given song from its SONGS row and returns the same list
     * object. Songs with no SONGS row keep their current value.
     */
    public ArrayList<PSongs> getSongsWithTimesPlayed(ArrayList<PSongs> songs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"TimesPlayed"};

        for(PSongs song : songs) {
            long songId = song.getId();
            String[] selectionArgs = {String.valueOf(songId)};

            Cursor cursor = db.query(PHelper.SONGS_TABLE, columns, "SongId=?", selectionArgs, null, null, null);

            if(cursor != null) {
                while (cursor.moveToNext()) {
                    int index = cursor.getColumnIndex("TimesPlayed");
                    long timesPlayed = cursor.getLong(index);
                    song.setTimesPlayed(timesPlayed);
                }

                cursor.close();
            }
        }

        db.close();
        return songs;
    }
    /**
     * Adds one to the artist's TimesPlayed, matched by the _id the caller supplied. If no row has
     * that id, the update also finds no row and nothing changes.
     */
    public void incrementArtistTimesPlayed(long artistId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        String[] columns = {"TimesPlayed"};
        String[] selectionArgs = {String.valueOf(artistId)};

        long times = 0;


        // With duplicate _id rows, the last one read decides times, and the update then writes
        // that value plus one to all of them.
        Cursor cursor = db.query(PHelper.ARTISTS_TABLE, columns, PHelper.UID + "=?", selectionArgs, null, null, null);

        if(cursor != null) {
            while (cursor.moveToNext()) {
                int index = cursor.getColumnIndex("TimesPlayed");
                times = cursor.getLong(index);
            }

            cursor.close();
        }

        String whereClause = PHelper.UID + "=?";
        String[] whereArgs = {String.valueOf(artistId)};

        ContentValues contentValues = new ContentValues();

        // Same pre-increment as for songs: the read count plus one, with the same wraparound at
        // Long.MAX_VALUE.
        contentValues.put("TimesPlayed", ++times);

        db.update(PHelper.ARTISTS_TABLE, contentValues, whereClause, whereArgs);

        db.close();
    }


}
