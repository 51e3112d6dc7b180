// Stands in for Android's media provider (authority "media"), which Robolectric does not have: an
// in-memory SQLite database filled from the MP3 files of a folder by reading their tags, serving
// MediaStore's audio media, albums (with album_art), artists, genres and their members, and playlists
// and their members. register() also gives Robolectric's media player and metadata retriever the
// files' lengths, tags and cover art.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaStoreProvider extends ContentProvider {

    private static final int AUDIO = 1;
    private static final int AUDIO_ID = 2;
    private static final int ALBUMS = 3;
    private static final int ALBUM_ID = 4;
    private static final int ARTISTS = 5;
    private static final int ARTIST_ID = 6;
    private static final int GENRES = 7;
    private static final int GENRE_ID = 8;
    private static final int GENRE_MEMBERS = 9;
    private static final int PLAYLISTS = 10;
    private static final int PLAYLIST_ID = 11;
    private static final int PLAYLIST_MEMBERS = 12;
    private static final int PLAYLIST_MEMBER_ID = 13;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/media/#", AUDIO_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums", ALBUMS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/albums/#", ALBUM_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/artists", ARTISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/artists/#", ARTIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres", GENRES);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres/#", GENRE_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists", PLAYLISTS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI(MediaStore.AUTHORITY, "external/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
    }

    // The audio columns after _id, as the member views repeat them.
    private static final String AUDIO_COLUMNS = "audio._data, audio._display_name, audio._size, audio.mime_type,"
            + " audio.title, audio.artist, audio.artist_id, audio.album, audio.album_id, audio.duration, audio.year,"
            + " audio.track, audio.is_music, audio.is_ringtone, audio.is_alarm, audio.is_notification,"
            + " audio.date_added, audio.date_modified";

    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, title TEXT, artist TEXT, artist_id INTEGER, album TEXT,"
                    + " album_id INTEGER, duration INTEGER, year INTEGER, track INTEGER,"
                    + " is_music INTEGER NOT NULL DEFAULT 0, is_ringtone INTEGER NOT NULL DEFAULT 0,"
                    + " is_alarm INTEGER NOT NULL DEFAULT 0, is_notification INTEGER NOT NULL DEFAULT 0,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT NOT NULL UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT NOT NULL UNIQUE)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE audio_genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL,"
                    + " genre_id INTEGER NOT NULL)",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, _data TEXT,"
                    + " date_added INTEGER, date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL,"
                    + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL DEFAULT 0)",
            "CREATE VIEW album_info AS SELECT audio.album_id AS _id, audio.album_id AS album_id, album,"
                    + " MIN(artist) AS artist, MIN(artist_id) AS artist_id, COUNT(*) AS numsongs,"
                    + " MIN(year) AS minyear, MAX(year) AS maxyear, album_art._data AS album_art"
                    + " FROM audio LEFT JOIN album_art ON audio.album_id = album_art.album_id"
                    + " WHERE is_music != 0 GROUP BY audio.album_id",
            "CREATE VIEW artist_info AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums,"
                    + " COUNT(*) AS number_of_tracks FROM audio WHERE is_music != 0 GROUP BY artist_id",
            "CREATE VIEW audio_genres_members AS SELECT audio._id AS _id, audio_genres_map.audio_id AS audio_id,"
                    + " audio_genres_map.genre_id AS genre_id, " + AUDIO_COLUMNS
                    + " FROM audio_genres_map JOIN audio ON audio._id = audio_genres_map.audio_id",
            "CREATE VIEW audio_playlists_members AS SELECT audio_playlists_map._id AS _id,"
                    + " audio_playlists_map.audio_id AS audio_id, audio_playlists_map.playlist_id AS playlist_id,"
                    + " audio_playlists_map.play_order AS play_order, " + AUDIO_COLUMNS
                    + " FROM audio_playlists_map JOIN audio ON audio._id = audio_playlists_map.audio_id",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN"
                    + " DELETE FROM audio_genres_map WHERE audio_id = old._id;"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER genres_cleanup AFTER DELETE ON audio_genres BEGIN"
                    + " DELETE FROM audio_genres_map WHERE genre_id = old._id; END",
            "CREATE TRIGGER playlists_cleanup AFTER DELETE ON audio_playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END"
    };

    private static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+)");

    private SQLiteDatabase db;

    /**
     * Registers a new provider for authority "media" with the songs of folder, and registers each
     * song's length with Robolectric's media player and its tags and cover art with its metadata
     * retriever.
     */
    public static MediaStoreProvider register(File folder) throws IOException {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        for (SongTags song : SongTags.readFolder(folder)) {
            provider.addSong(song);
            registerPlayback(song);
        }
        return provider;
    }

    private static void registerPlayback(SongTags song) {
        DataSource source = DataSource.toDataSource(song.file.getAbsolutePath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) song.durationMs, 0));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, song.title);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ARTIST, song.artist);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, song.album);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_GENRE, song.genre);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, song.year);
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, Long.toString(song.durationMs));
        addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, Integer.toString(song.bitrateKbps * 1000));
        if (song.picture != null) {
            ShadowEmbeddedPicture.addPicture(source, song.picture);
        }
    }

    private static void addMetadata(DataSource source, int key, String value) {
        if (value != null) {
            ShadowMediaMetadataRetriever.addMetadata(source, key, value);
        }
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    // Adds one scanned file, with its genre and its album's cover art, as the media scanner would.
    private void addSong(SongTags song) throws IOException {
        File file = song.file;
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Audio.Media.SIZE, file.length());
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.TITLE, song.title != null ? song.title : name.substring(0, name.lastIndexOf('.')));
        values.put(MediaStore.Audio.Media.ARTIST, song.artist != null ? song.artist : MediaStore.UNKNOWN_STRING);
        values.put(MediaStore.Audio.Media.ALBUM, song.album != null ? song.album : file.getParentFile().getName());
        values.put(MediaStore.Audio.Media.DURATION, song.durationMs);
        values.put(MediaStore.Audio.Media.YEAR, leadingNumber(song.year));
        values.put(MediaStore.Audio.Media.TRACK, leadingNumber(song.track));
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DATE_ADDED, file.lastModified() / 1000);
        values.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        long audioId = insertAudio(values);

        if (song.genre != null) {
            ContentValues member = new ContentValues();
            member.put("audio_id", audioId);
            member.put("genre_id", keyId("audio_genres", "name", song.genre));
            db.insert("audio_genres_map", null, member);
        }

        long albumId = values.getAsLong(MediaStore.Audio.Media.ALBUM_ID);
        if (song.picture != null && !hasAlbumArt(albumId)) {
            File folder = new File(getContext().getCacheDir(), "albumthumbs");
            folder.mkdirs();
            File art = new File(folder, albumId + ("image/png".equals(song.pictureMimeType) ? ".png" : ".jpg"));
            OutputStream out = new FileOutputStream(art);
            try {
                out.write(song.picture);
            } finally {
                out.close();
            }
            ContentValues row = new ContentValues();
            row.put("album_id", albumId);
            row.put("_data", art.getAbsolutePath());
            db.insert("album_art", null, row);
        }
    }

    private boolean hasAlbumArt(long albumId) {
        Cursor c = db.query("album_art", new String[]{"_data"}, "album_id=?",
                new String[]{Long.toString(albumId)}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    private static Integer leadingNumber(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = LEADING_NUMBER.matcher(text);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    // Gives a new audio row the ids of its artist and album, as the real provider keys them by name.
    private long insertAudio(ContentValues values) {
        String artist = values.getAsString(MediaStore.Audio.Media.ARTIST);
        if (artist != null && !values.containsKey(MediaStore.Audio.Media.ARTIST_ID)) {
            values.put(MediaStore.Audio.Media.ARTIST_ID, keyId("artists", "artist", artist));
        }
        String album = values.getAsString(MediaStore.Audio.Media.ALBUM);
        if (album != null && !values.containsKey(MediaStore.Audio.Media.ALBUM_ID)) {
            values.put(MediaStore.Audio.Media.ALBUM_ID, keyId("albums", "album", album));
        }
        return db.insert("audio", null, values);
    }

    // The _id of the row of table whose column holds value, added if there is none.
    private long keyId(String table, String column, String value) {
        Cursor c = db.query(table, new String[]{"_id"}, column + "=?", new String[]{value}, null, null, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            }
        } finally {
            c.close();
        }
        ContentValues values = new ContentValues();
        values.put(column, value);
        return db.insert(table, null, values);
    }

    // The table or view a uri reads (or writes) and the rows it names.
    private static final class Target {
        final String table;
        final String where;
        final String[] whereArgs;

        Target(String table, String where, String... whereArgs) {
            this.table = table;
            this.where = where;
            this.whereArgs = whereArgs;
        }

        String where(String selection) {
            if (where == null) {
                return selection;
            }
            return selection == null ? where : where + " AND (" + selection + ")";
        }

        String[] whereArgs(String[] selectionArgs) {
            if (selectionArgs == null) {
                return whereArgs;
            }
            String[] args = new String[whereArgs.length + selectionArgs.length];
            System.arraycopy(whereArgs, 0, args, 0, whereArgs.length);
            System.arraycopy(selectionArgs, 0, args, whereArgs.length, selectionArgs.length);
            return args;
        }
    }

    private static Target target(Uri uri, boolean write) {
        switch (MATCHER.match(uri)) {
            case AUDIO:
                return new Target("audio", null);
            case AUDIO_ID:
                return new Target("audio", "_id=?", uri.getLastPathSegment());
            case ALBUMS:
                return new Target("album_info", null);
            case ALBUM_ID:
                return new Target("album_info", "_id=?", uri.getLastPathSegment());
            case ARTISTS:
                return new Target("artist_info", null);
            case ARTIST_ID:
                return new Target("artist_info", "_id=?", uri.getLastPathSegment());
            case GENRES:
                return new Target("audio_genres", null);
            case GENRE_ID:
                return new Target("audio_genres", "_id=?", uri.getLastPathSegment());
            case GENRE_MEMBERS:
                return new Target(write ? "audio_genres_map" : "audio_genres_members", "genre_id=?",
                        uri.getPathSegments().get(3));
            case PLAYLISTS:
                return new Target("audio_playlists", null);
            case PLAYLIST_ID:
                return new Target("audio_playlists", "_id=?", uri.getLastPathSegment());
            case PLAYLIST_MEMBERS:
                return new Target(write ? "audio_playlists_map" : "audio_playlists_members", "playlist_id=?",
                        uri.getPathSegments().get(3));
            case PLAYLIST_MEMBER_ID:
                return new Target(write ? "audio_playlists_map" : "audio_playlists_members",
                        "playlist_id=? AND _id=?", uri.getPathSegments().get(3), uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri, false);
        Cursor cursor = db.query(target.table, projection, target.where(selection), target.whereArgs(selectionArgs),
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id;
        switch (MATCHER.match(uri)) {
            case AUDIO:
                id = insertAudio(row);
                break;
            case GENRES:
                id = db.insert("audio_genres", null, row);
                break;
            case GENRE_MEMBERS:
                row.put("genre_id", uri.getPathSegments().get(3));
                id = db.insert("audio_genres_map", null, row);
                break;
            case PLAYLISTS:
                id = db.insert("audio_playlists", null, row);
                break;
            case PLAYLIST_MEMBERS:
                row.put("playlist_id", uri.getPathSegments().get(3));
                id = db.insert("audio_playlists_map", null, row);
                break;
            default:
                throw new UnsupportedOperationException("Invalid URI " + uri);
        }
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = target(uri, true);
        int count = db.update(target.table, values, target.where(selection), target.whereArgs(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri, true);
        int count = db.delete(target.table, target.where(selection), target.whereArgs(selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    // A song's own mime type (RingtoneManager checks it is audio); other uris have none here.
    @Override
    public String getType(Uri uri) {
        if (MATCHER.match(uri) != AUDIO_ID) {
            return null;
        }
        Cursor c = db.query("audio", new String[]{MediaStore.Audio.Media.MIME_TYPE}, "_id=?",
                new String[]{uri.getLastPathSegment()}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
