/*
 * Collects the app's fixed values in one holder that cannot be instantiated: string keys and
 * action names, small int codes for sort modes, delete targets, tabs, themes and task types, and
 * two nested groups for permission request codes and accent colour names. Every field is a
 * compile-time constant, so Java copies its value into each class that reads it, and a changed
 * value takes effect there only after that class is recompiled. Int codes from different groups
 * reuse the same small numbers, so a number means something only together with the group it came
 * from.
 */
package com.pelrenex.fireplayer.extras;

public final class Constants {

    /**
     * This is the only constructor and it is private, so no code outside this class can create an
     * instance, and because the class is final it cannot be subclassed; members are read
     * statically, as Constants.LOG_TAG.
     */
    private Constants() {
        // Hidden constructor.
    }

    /**
     * One shared tag string, so log lines written with it can be filtered under a single tag.
     */
    public final static String LOG_TAG = "RivalsFirePlayer";

    /**
     * Music sort codes run from 0 to 4 with no gaps and are ints, while the album, artist and
     * genre sort choices further down are strings, so the two kinds are compared in different
     * ways.
     */
    public final static int SORT_MUSIC_BY_TITLE = 0;
    public final static int SORT_MUSIC_BY_ALBUM = 1;
    public final static int SORT_MUSIC_BY_ARTIST = 2;
    public final static int SORT_MUSIC_BY_GENRE = 3;
    public final static int SORT_MUSIC_BY_YEAR = 4;

    public final static String OPEN_PLAYLIST = "OpenPlaylist";
    public final static String START_NORMAL = "startNormal";
    public final static String MUSIC_THREAD_STATE = "musicThreadState";
    public final static String USE_ACTIVITY = "useActivity";
    public final static String NORMAL = "normal";

    public final static String STARTING_TAB = "StartingTab";

    public final static String THEME = "appliedTheme";

    public final static String PLAYLIST_ID = "PlaylistId";
    public final static String PLAYBACK_OPTION = "playbackOption";
    /**
     * String comparison in Java is case-sensitive, so "music" here and "Music" in MUSIC below are
     * two separate keys; using one where the other is expected reads a different entry.
     */
    public final static String MUSIC_FILE = "music";
    public final static String ON_CREATION = "MPLAYER_CREATED";

    public final static String SONGS = "Songs";
    public final static String ALBUMS = "Albums";
    public final static String ARTISTS = "Artists";
    public final static String GENRES = "Genres";
    /**
     * The value is "FirePlaylists", not "Playlists", so code that compares against the plain word
     * would not match it; refer to the constant instead of retyping the text.
     */
    public final static String PLAYLISTS = "FirePlaylists";
    public final static String DELETE_WHAT = "DeleteWhat";
    public final static String RUN_WHAT = "RunWhat";

    public final static String CUSTOM = "Custom";
    public final static String USE_GENRE_NAME = "useGenreName";
    public final static String SELECTED_PAGE = "SelectedPage";

    /**
     * Delete codes run from 0 to 4 and only partly line up with the tab indices below:
     * DELETE_SONG, DELETE_ALBUM and DELETE_ARTIST equal SONGS_TAB, ALBUMS_TAB and ARTISTS_TAB (0,
     * 1, 2), but DELETE_GENRE is 3 while GENRES_TAB is 4, so a tab index cannot stand in for a
     * delete code.
     */
    public final static int DELETE_SONG = 0;
    public final static int DELETE_ALBUM = 1;
    public final static int DELETE_ARTIST = 2;
    public final static int DELETE_GENRE = 3;
    public final static int DELETE_PLAYLIST = 4;
    /**
     * REMOVE_SONG carries on the same numbering at 5, so it shares the value range of the delete
     * codes and must stay different from all of them.
     */
    public final static int REMOVE_SONG = 5;

    public final static String DELETE = "Delete";
    /**
     * The three repeat states are strings, not ordered ints; a mode read back at runtime may be a
     * different String object from these literals, so compare it with equals() rather than ==.
     */
    public final static String NO_REPEAT = "NoRepeat";
    public final static String REPEAT_ONE = "RepeatOne";
    public final static String REPEAT_ALL = "RepeatAll";
    public final static String MUSIC = "Music";

    public final static String BITMAP = "Bitmap";
    public final static String IMAGE = "Image";
    public final static String IMAGE_IN_BYTES = "bytesImage";
    public final static String PATH = "Path";
    public final static String ALBUM = "Album";
    public final static String ARTIST = "Artist";
    public final static String GENRE = "Genre";
    public final static String PLAYLIST = "Playlist";

    /**
     * These action names follow the reverse-domain form Android uses for Intent actions, which
     * keeps them apart from other apps' actions; the first six share one prefix and differ only in
     * their last segment, so the whole string must match exactly.
     */
    public final static String PLAY_ACTION = "com.pelrenex.musicservice.action.play";
    public final static String STOP_ACTION = "com.pelrenex.musicservice.action.stop";
    public final static String NEXT_ACTION = "com.pelrenex.musicservice.action.next";
    public final static String PREV_ACTION = "com.pelrenex.musicservice.action.prev";
    public final static String PLAY_SHUFFLE_ACTION = "com.pelrenex.musicservice.action.shuffle";
    public final static String STOPFOREGROUND_ACTION = "com.pelrenex.musicservice.action.stopforeground";
    public final static String SCAN_DEVICE_ACTION = "com.pelrenex.scandeviceservice.action.scandevice";

    /**
     * The three labels use the same names as Android's small, large and xlarge screen-size
     * qualifiers.
     */
    public final static String SMALL = "small";
    public final static String LARGE = "large";
    public final static String XLARGE = "xlarge";

    /**
     * Some refresh and layout names here carry a package-style prefix and the UPDATE_* names are
     * bare words; matching uses the exact string, so the prefix is part of the key and cannot be
     * dropped.
     */
    public static final String REFRESH_FRAGMENTS = "com.pelrenex.action.refreshfragments";
    public static final String HIDE_SCAN_LAYOUT = "com.pelrenex.action.hidescanlayout";
    public static final String SHOW_SCAN_LAYOUT = "com.pelrenex.action.showscanlayout";
    public final static String SHOW_DIVIDER = "SHOW_DIVIDER";
    public final static String REFRESH_MUSIC_ADAPTERS = "com.pelrenex.fireplayer.REFRESH_MUSIC_ADAPTERS";
    public final static String REFRESH_SONGS = "com.pelrenex.fireplayer.REFRESH_SONGS";
    public final static String UPDATE_SONGS = "UpdateSongs";
    public final static String UPDATE_ALBUMS = "UpdateAlbums";
    public final static String UPDATE_GENRES = "UpdateGenres";
    public final static String UPDATE_ARTISTS = "UpdateArtists";

    public static final String ALBUMS_NUMBER = "AlbumsNumber";
    public static final String SONGS_NUMBER = "SongsNumber";
    public static final String LISTEN_NOW_SONGS = "ListenNowSongs";

    public static final String FIRT_MUSIC_FRAGMENT = "firstMusicFragment";

    public final static String CHANGE_COLORS_ACTION = "com.pelrenex.fireplayer.CHANGE_COLORS";

    public static final String MEDIA_SESSION = "com.pelrenex.musicservice.MEDIA_SESSION";

    public static final String MUSIC_PLAYING = "MusicPlaying";
    public final static String WAKE_LOCK = "WakeLock";
    public final static String REPEAT_MODE = "RepeatMode";
    public final static String EDIT_REPEAT_BUTTON = "EditRepeatButton";
    public final static String EDIT_SHUFFLE_BUTTON = "EditShuffleButton";
    public final static String ACTION_MODE = "actionMode";
    public final static String ACTION_PLAY = "ActionPlay";
    public final static String DATE_ADDED = "dateAdded";
    public final static String DURATION = "Duration";
    public static final String TOTAL_LENGTH = "totalLength";

    /**
     * Each removal key encodes both what is removed (one item or all) and where the removal starts
     * (main, album, artist, genre or search), so every combination has its own constant.
     */
    public static final String MAIN_REMOVE_ONE_SONG = "MainRemoveOneSongs";
    public static final String MAIN_REMOVE_ONE_ALBUM = "MainRemoveOneAlbum";
    public static final String MAIN_REMOVE_ONE_GENRE = "MainRemoveOneGenre";
    public static final String MAIN_REMOVE_ONE_ARTIST = "MainRemoveOneArtist";
    public static final String MAIN_REMOVE_ONE_PLAYLIST = "MainRemoveOnePlaylist";
    public static final String ALBUM_REMOVE_ONE_SONG = "AlbumRemoveOneSong";
    public static final String ARTIST_REMOVE_ONE_SONG = "ArtistRemoveOneSong";
    public static final String GENRE_REMOVE_ONE_SONG = "GenreRemoveOneSong";
    public static final String MAIN_REMOVE_ALL_PLAYLISTS = "MainRemoveAllPlaylists";
    public static final String MAIN_REMOVE_ALL_SONGS = "MainRemoveAllSongs";
    public static final String MAIN_REMOVE_ALL_ALBUMS = "MainRemoveAllAlbums";
    public static final String MAIN_REMOVE_ALL_ARTISTS = "MainRemoveAllArtists";
    public static final String MAIN_REMOVE_ALL_GENRES = "MainRemoveAllGenres";
    public static final String SEARCH_REMOVE_ONE_SONG = "SearchRemoveOneSong";
    public static final String SEARCH_REMOVE_ONE_ALBUM = "SearchRemoveOneAlbum";
    public static final String SEARCH_REMOVE_ONE_GENRE = "SearchRemoveOneGenre";
    public static final String SEARCH_REMOVE_ONE_ARTIST = "SearchRemoveOneArtist";
    public static final String REFRESH_PLAYLISTS_LIST = "RefreshPlaylist";
    public static final String LOADED_SONGS = "LoadedSongs";
    public static final String DELETE_DIALOG = "DeleteDialog";
    /**
     * Custom and preset playlists each get a separate delete key and a separate remove key, four
     * keys in all.
     */
    public static final String CUSTOM_PLAYLIST_DELETE_ONE_SONG = "CustomPlaylistDeleteOneSong";
    public static final String PRESET_PLAYLIST_DELETE_ONE_SONG = "PresetPlaylistDeleteOneSong";
    public static final String CUSTOM_PLAYLIST_REMOVE_ONE_SONG = "CustomPlaylistRemoveOneSong";
    public static final String PRESET_PLAYLIST_REMOVE_ONE_SONG = "PresetPlaylistRemoveOneSong";

    public static final String PLAYLIST_ALBUMS = "playlistAlbums";
    public static final String PLAYLIST_ARTISTS = "playlistArtists";
    public static final String PLAYLIST_GENRES = "playlistGenres";
    public static final String PLAYLIST_NAME = "PlaylistName";

    public final static String PLAYLISTS_PREFS = "playlistsPrefs";
    public final static String SONGS_NAMES = "songsNames";
    public final static String PSONGS = "pSongs";
    public final static String SONGS_LIST = "songsList";
    public final static String FOR_PLAYLIST = "forPlaylist";
    public final static String FROM_SEARCH = "fromSearch";
    public final static String PLAYER_STATE = "playerState";
    public final static String FROM_PLAYLIST = "fromPlaylist";
    public final static String FROM_POPUP_MENU = "fromPopupMenu";
    public final static String ALBUM_ID = "ALBUM_ID";
    public final static String ARTIST_ID = "ARTIST_ID";

    public final static String NEXT_PLAYBACK = "nextOption";
    public final static String SHUFFLE_PLAYBACK = "shuffleOption";
    public final static String PREV_PLAYBACK = "prevOption";

    public static final String PLAY_BUTTON_STATE_PLAY = "PlayButtonStatePlay";
    public static final String PLAY_BUTTON_STATE_PAUSE = "PlayButtonStatePause";
    public static final String ALBUMS_LIST = "albumsList";

    public final static String PREVIOUS_PLAYLIST = "PreviousPlaylist";
    public final static String POSITION = "position";
    public final static String SONG_PATH = "songPath";
    public final static String PLAYLIST_PATH = "playlistPath";
    public final static String SONG_SELECTED = "SongSelected";

    public final static String DO_NOTHING = "doNothing";
    public static final String PLAYLISTS_OPTIONS_DIALOG = "playlistsOptionsDialog";
    public static final String PLAYLISTS_DIALOG_FRAGMENT = "PlaylistsDialogFragment";
    public static final String CREATE_PLAYLIST_DIALOG = "createPlaylistDialog";
    public static final String SELECTED_PLAYLIST = "selectedPlaylist";
    public static final String RENAME_PLAYLIST_DIALOG = "renamePlaylistDialog";
    public final static String PAUSE_MUSIC = "pauseMusic";
    public final static String SORT_PLAYLISTS_DIALOG = "sortPlaylistsDialog";

    public final static String SONG_FINISHED = "SONG_FINISHED";
    public static final String PLAYBACK_SETTINGS_DIALOG = "PlaybackSettingsDialog";
    public static final String PLAYBACK_PREFS = "playbackPreferences";
    public final static String SORT_MUSIC_MODE = "sortMusicMode";
    public final static String SORT_ALBUMS_MODE = "sortAlbumsMode";
    public final static String SORT_ARTISTS_MODE = "sortArtistsMode";
    public final static String SORT_GENRES_MODE = "sortGenresMode";

    /**
     * Album sorting has three string choices and artist and genre sorting have two each (A to Z
     * and Z to A); because these are strings, a stored choice has to be compared with equals().
     */
    public final static String SORT_ALBUMS_BY_TITLE = "sortAlbumsByTitle";
    public final static String SORT_ALBUMS_BY_ARTIST = "sortAlbumsByArtist";
    public final static String SORT_ALBUMS_BY_YEAR = "sortAlbumsByYear";
    public final static String SORT_ARTISTS_AZ = "sortArtistsAZ";
    public final static String SORT_ARTISTS_ZA = "sortArtistsZA";

    public final static String SORT_GENRES_AZ = "sortGenresAZ";
    public final static String SORT_GENRES_ZA = "sortGenresZA";

    public final static String SORT_MUSIC_DIALOG = "sortMusicDialog";
    public final static String SORT_ALBUMS_DIALOG = "sortAlbumsDialog";
    public final static String SORT_ARTISTS_DIALOG = "sortArtistsDialog";
    public final static String SORT_GENRES_DIALOG = "sortGenresDialog";
    public final static String TAGS_DIALOG = "tagsDialog";

    public final static String EQStatus = "EQStatus";
    public final static String ACCENT_COLOR = "ACCENT_COLOR";
    public final static String COLOR = "color";
    public final static String RAW_DURATION = "RawDuration";
    public final static String SONG_LIKED = "SongLiked";
    public final static String COLOR_PICKER_DIALOG = "ColorPickerDialog";

    public final static String ALBUM_ARTIST = "AlbumArtist";
    public final static String RELEASE_YEAR = "ReleaseYear";
    public final static String LIKED = "Liked";
    public final static String TIMES_PLAYED = "TimesPlayed";
    public static final String ROW_STYLE_CHOOSER = "RowStyleChooser";
    public static final String CHOOSE_THEME_DIALOG = "DemoChooseThemeDialog";
    public static final String DARK_PRIMARY_COLOR = "DARK_PRIMARY_COLOR";
    public static final String PRIMARY_COLOR = "PRIMARY_COLOR";
    /**
     * Both values use the package-style prefix, so they are distinct from the bare-word keys
     * elsewhere even though their names look alike.
     */
    public static final String ACTIVATED = "com.pelrenex.fireplayer.ACTIVATED";
    public static final String ACTIVATED_SHOWN = "com.pelrenex.fireplayer.ACTIVATED_SHOWN";
    public final static int NOTIFICATION_ID = 1;
    public final static String SORT_PREFERENCES = "SortPreferences";
    /**
     * Unlike the keys around them, these two hold full English sentences, so their text reads as a
     * message rather than an identifier.
     */
    public final static String TAGS_SAVED = "Tags saved";
    public final static String TAGS_NOT_SAVED = "Couldn't edit tags, data is not inputted properly";
    public final static String SCREEN_SIZE = "ScreenSize";
    /**
     * The six tab indices below run from 0 to 5 and so cover exactly PAGES_NUMBER pages; a new tab
     * would need index 6 and a PAGES_NUMBER of 7 to stay in step.
     */
    public static final int PAGES_NUMBER = 6;
    public final static int SONGS_TAB = 0;
    public final static int ALBUMS_TAB = 1;
    public final static int ARTISTS_TAB = 2;
    /**
     * SUGGESTIONS_TAB sits at 3, between artists and genres, so the tab order is not the same as
     * the order of the delete codes above.
     */
    public final static int SUGGESTIONS_TAB = 3;
    public final static int GENRES_TAB = 4;
    public final static int PLAYLISTS_TAB = 5;
    public static final String PREFERENCES = "sharedPreferences";
    public static final String RENAME_PRESET_DIALOG = "RenamePresetDialog";
    public static final String PRESET_NAME = "PresetName";
    public static final String OLD_PRESET_NAME = "OldPresetName";
    public static final String NEW_PRESET_NAME = "NewPresetName";
    public static final String PRESET_ADDED_ACTION = "PresetAdded";
    public static final String PRESET_RENAMED_ACTION = "PresetRenamed";
    public static final String PRESET_REMOVED_ACTION = "PresetRemoved";
    public static final String PRESETS_ARRAY = "PresetsArray";
    public static final String CREATE_PRESET_DIALOG = "CREATE_PRESET_DIALOG";
    public static final String CUSTOM_PRESETS_DIALOG = "CustomPresetsDialog";
    /**
     * The value is "Preset", which differs by one letter from the value of PRESETS ("Presets"), so
     * the two keys are easy to confuse when written as literals.
     */
    public static final String PRESET_POSITION = "Preset";
    public static final String IS_CUSTOM_PRESET = "IsCustomPreset";
    public static final String BASS_LEVEL = "BassLevel";
    public static final String CUSTOM_FQ = "CUSTOMFQ";
    public static final String ADD_WHAT = "ADD_WHAT";
    public static final String PLAYBACK_SETTINGS = "playBackSettings";
    public static final String SONG_ROW_STYLE = "SongRowStyle";
    public static final String UPDATE_WIDGET_FROM_SERVICE = "com.pelrenex.fireplayer.UPDATE_WIDGET_FROM_SERVICE";
    public static final String VIBRANT_COLOR = "VibrantColor";
    public static final String URL_THUMBNAIL = "UrlThumbnail";
    public static final String REMOVE_ACTION = "RemoveAction";
    public static final String PRESETS = "Presets";
    public static final String USE_ARTIST_NAME = "useArtistName";
    /**
     * Album image shapes and the light and dark themes below both use 0 and 1, so a stored 1 means
     * nothing until you know which of these settings it belongs to.
     */
    public static final int SQUARE_ALBUM_IMAGE = 0;
    public static final int ROUND_ALBUM_IMAGE = 1;
    public static final String RECENTLY_PLAYED = "RecentlyPlayed";
    public static final String RECENTLY_ADDED = "RecentlyAdded";
    public static final String ADD_ARTISTS = "ADD_ARTISTS";
    public static final String ADD_ALBUMS = "ADD_ALBUMS";
    public static final String ADD_SONGS = "ADD_SONGS";
    public static final String ADD_GENRES = "ADD_GENRES";
    public static final String PROGRESS_FRAGMENT = "progressFragment";
    public static final String SECOND_PROGRESS_FRAGMENT = "SecondProgressFragment";
    public static final String TASK_FRAGMENT = "taskFragment";
    public static final String SONG_ID = "SongId";
    public static final String PLAYLIST_SONGS = "playlistSongs";
    public static final String HEAVY_TASK_ACTION = "HeavyTaskAction";
    /**
     * Task codes put artists first and songs last, the reverse of the delete codes: PUT_SONGS is
     * 3, the same value as DELETE_GENRE, so the two groups must not be mixed.
     */
    public static final int PUT_ARTISTS = 0;
    public static final int PUT_ALBUMS = 1;
    public static final int PUT_GENRES = 2;
    public static final int PUT_SONGS = 3;
    public static final String LOADING_LAYOUT_VISIBILITY = "LoadingLayoutVisibility";
    public static final String SHOW_LOADING_LAYOUT_ACTION = "ShowLoadingLayout";
    public static final String HIDE_LOADING_LAYOUT_ACTION = "HideLoadingLayout";
    public static final String PREVIOUS_PLAYED_SONGS = "PreviousPlayedSongs";
    public static final String LAST_FM_API_KEY = "YOUR_LAST_FM_API_KEY";
    public static final String WIDGET_PREFS = "com.pelrenex.fireplayer.WIDGET_PREFS";
    public static final String AI_PLAYLIST_SETTED = "AI_PLAYLIST_SETTED";
    public static final String AI_PLAYBACK = "AI_PLAYBACK";
    public static final String SLEEP_TIMER_PLAY = "com.rivalspps.fireplayer.SLEEP_TIMER_PLAY";
    public static final String SLEEP_TIMER_DIALOG = "com.pelrenex.fireplayer.SLEEP_TIMER_DIALOG";
    public static final String SLEEP_TIMER_ENABLED = "SleepTimerEnabled";
    public static final String ON_FORCE_STOP = "ON_FORCE_STOP";
    public static final String ALBUM_NAME = "albumName";
    public static final String ART_PATH = "ArtPath";
    public static final int LIGHT_THEME = 0;
    public static final int DARK_THEME = 1;
    public static final String SCAN_BROADCAST_RECEIVER = "ScanBroadcastReceiver";
    public static final String PATHS = "paths";
    public static final String PREVIOUS_PATHS = "previousPaths";
    public static final String UNDEFINED = "undefined";
    public static final String EDIT_TAGS_DIALOG = "editTagsDialog";
    public static final String TITLE = "title";

    /**
     * This is an inner class holding only compile-time int constants, which need no enclosing
     * instance, so they are read as Constants.PermissionsRequestCodes.REQUEST_SONGS without
     * creating any object.
     */
    public final class PermissionsRequestCodes {

        private PermissionsRequestCodes() {
        }

        /**
         * The six codes run from 0 to 5 with one value each, so a result carrying one of them can
         * be traced back to exactly one request.
         */
        public final static int REQUEST_RESCAN = 0;
        public final static int REQUEST_SONGS = 1;
        public final static int REQUEST_ALBUMS = 2;
        public final static int REQUEST_ARTISTS = 3;
        public final static int REQUEST_GENRE = 4;
        public final static int REQUEST_PLAYLISTS = 5;
    }

    /**
     * Sixteen accent colour names, all lower case with underscores; like the outer class, this
     * group has only a private constructor and is not meant to be instantiated.
     */
    public final class Colors {

        public static final String ACCENT_RED = "accent_red";
        public static final String ACCENT_PINK = "accent_pink";
        public static final String ACCENT_PURPLE = "accent_purple";
        public static final String ACCENT_DEEP_PURPLE = "accent_deep_purple";
        public static final String ACCENT_INDIGO = "accent_indigo";
        public static final String ACCENT_BLUE = "accent_blue";
        public static final String ACCENT_LIGHT_BLUE = "accent_light_blue";
        public static final String ACCENT_CYAN = "accent_cyan";
        public static final String ACCENT_TEAL = "accent_teal";
        public static final String ACCENT_GREEN = "accent_green";
        public static final String ACCENT_LIGHT_GREEN = "accent_light_green";
        public static final String ACCENT_LIME = "accent_lime";
        public static final String ACCENT_YELLOW = "accent_yellow";
        public static final String ACCENT_AMBER = "accent_amber";
        public static final String ACCENT_ORANGE = "accent_orange";
        public static final String ACCENT_DEEP_ORANGE = "accent_deep_orange";

        private Colors() {
        }
    }
}
