/*
 * Holds the app's fixed values as public static final fields grouped into nested static holder
 * classes, plus several enums. There are no methods and no instance state, so nothing depends on
 * call order. The groups cover network state, genre keywords, string keys, playback timings,
 * equalizer ranges, playlist limits, headset module opcodes and modes, and REST endpoint pieces
 * for a music streaming service. Many entries are string keys whose literal text matters more than
 * the constant name, because several names differ from their values and some values repeat across
 * groups.
 */
package com.lordetro.captune;

/**
 * Only static members are declared here, so each value is reached through its group, for example
 * AppConstants.Equalizer.EQ_MAX_DB.
 */
public class AppConstants {

    /**
     * Covers the four combinations of two connections: neither, Wi-Fi only, mobile only, or both.
     * Ordinals follow declaration order from 0 to 3, so inserting or reordering constants shifts
     * any ordinal-based mapping.
     */
    public enum ActiveNetworkType {
        NO_INTERNET,
        WIFI_DATA_ACTIVE,
        MOBILE_DATA_ACTIVE,
        WIFI_MOBILE_DATA_ACTIVE
    }

    public final static class PodcastGenre {
        /**
         * A single lowercase keyword, kept as an array so it has the same shape as the audiobook
         * keyword list.
         */
        public static final String[] KEYWORDS = {"podcast"};
    }

    public final static class AudioBookGenre {
        /**
         * All entries are lowercase and some are multi-word phrases. Non-ASCII letters are written
         * as Unicode escapes, so the source file's encoding cannot change them. "book" also occurs
         * inside "audiobook", "audio book" and "talking book".
         */
        public static final String[] KEYWORDS = {"book", "audiobook", "audio book", "spoken word", "speech",
                "h\u00f6rbuch", "h\u00f6rb\u00fccher", "talking book", "livre audio", "el audiolibro", "audiolibro"};
    }

    public final static class GeneralConstants {
        /**
         * The stored text is "splashScreenStatus", which does not match the constant name, so
         * search for the literal when tracing this value.
         */
        public static final String HAS_INTRO_BEEN_SHOWN = "splashScreenStatus";

        public static final String CONTEXT_PANEL_STATUS = "contextPanelTeaser";

        public static final String DEVELOPER_KEY = "YOUR_GOOGLE_API_KEY";

        /**
         * These keys, like the two further down, start with the package name, so they can never
         * equal the short unprefixed keys in this group.
         */
        public static final String PREF_UUID = "com.lordetro.captune.pref.uuid";
        public static final String PREF_ANALYTICS_USER_ENABLED = "com.lordetro.captune.pref.analytics_user_enabled";
        public static final String PREF_WHATS_NEW_VERSION = "com.lordetro.captune.pref.whatsnewversion";


        public static final String HAS_INTRO_ANALYTICS_BEEN_SHOWN = "com.lordetro.captune.pref.intro_analytics_shown";
        public static final String PREF_PREV_THEME_ID="com.lordetro.captune.pref.prev_theme_id";




    }
    public final static class SoundProfiles {

        public static final String SOUND_PROFILE = "SoundProfile";
        public static final String PROFILE_ID = "ActiveProfileID";
        public static final String PROFILE_ICON = "ActiveProfileIcon";
        public static final String UNDO_PROFILE_ACIVE = "UndoProfileActive";
        /**
         * Caps the number of sound profiles at 20.
         */
        public static final int MAX_PROFILES = 20;
    }
    public final static class DeviceConstants {
        /**
         * Values are case-sensitive strings, and several of them differ from their constant names,
         * so compare them by value.
         */
        public static final String WIRED_HEADSET_PLUGGED = "headsetplgged";
        public static final String BT_HEADSET_STATE_CHANGED = "btheadsetstate";
        public static final String DEVICE_TYPE_CHANGED = "deviceType";
        public static final String DEVICE_NAME_CHANGED = "deviceName";
        /**
         * "DeviceName" differs from DEVICE_NAME_CHANGED's "deviceName" only in its first letter,
         * and the two are still distinct keys.
         */
        public static final String PREVIOUS_DEVICE_NAME = "DeviceName";
        public static final String PREVIOUS_DEVICE_STATE = "PreviousDevice";
        public static final String SELECTED_DEVICE_NAME = "SelectedDeviceName";
        public static final String PREVIOUS_WIRED_DEVICE_TYPE = "WiredDeviceType";
        public static final String PREVIOUS_WIRED_SUPPORTED_DEVICE_ID = "WiredSupportedDeviceId";
        public static final String DEVICE_PRESET_NODES = "Nodes";
        /**
         * Splitting on commas yields eight decimals. The values in the even positions are all 0.5,
         * and the values in the odd positions rise 0.0, 0.25, 0.5, 1.0.
         */
        public static final String DEVICE_PRESET_FLAT_STRING = "0.0,0.5,0.25,0.5,0.5,0.5,1.0,0.5";
        public static final String DEVICE_NOISEGUARD_STATE = "noiseguardState" ;
        public static final String DEVICE_NOISEGUARD_VALUE = "noiseguardValue";
        public static final String DEVICE_VIRTUALIZER_STATE = "virtualizerState" ;
        public static final String DEVICE_VIRTUALIZER_VALUE = "virtualizerValue";
        public static final String VOLUME_CHANGED = "volume_changed" ;
        public static final String VOL_ACTIONS_SUPPORTED = "vol_actions_supported";
        public static final String PLAYER_STATE_CHANGED = "player_state_changed" ;
        public static final String SHUFFLE_STATE_CHANGED = "shuffle_state_changed" ;
        public static final String REPEAT_STATE_CHANGED = "repeat_state_changed" ;
        public static final String TRACK_PROGRESS_CHANGED = "track_progress_changed" ;
        public static final String LOADING_STATUS_CHANGD = "loading_status_changed";
        public static final String MEDIA_INFO_CHANGED = "media_info" ;
        public static final String FFT_DATA_CHANGED = "fft_data_changed" ;
        /**
         * The only int in this group. -1 differs from zero and from every positive value, so test
         * it with equality.
         */
        public static final int NOT_SUPPORTED = -1 ;
        public static final String NETWORK_STATE_CHANGED = "network_state_changed";
        public static final String DLNA_RENDERER_VOLUME_CHANGED = "dlna_renderer_volume_changed";


    }

    public final static class PlayerConst {
        /**
         * Timing values in this group share one unit. For example, FFT_UPDATE_DURATION of 100
         * refreshes eight times as often as PROGRESS_UPDATE_DURATION of 800.
         */
        public static final int TOGGLE_ANIMATION_SLIDE_DURATION = 300;
        /**
         * With a duration of zero, the slide jumps straight to its end state instead of animating.
         */
        public static final int TOGGLE_ANIMATION_SLIDE_DURATION_ON_ACTIVITY_RECREATE = 0;
        public static final int ROW_ANIMATION_SLIDE_DURATION = 300;
        public static final int SLIDE_DURATION = 500;
        public static final int PLAY_PAUSE_DELAY_DURATION = 150;
        public static final int NEXT_PLAY_DELAY_DURATION = 150;
        public static final int EXPAND_COLLAPSE_ANIMATION_DURATION = 200;
        public static final int PROGRESS_UPDATE_DURATION = 800;
        /**
         * The key text is uppercase, "IS_INITIAL_FLIP_DONE", unlike most keys in this file, even
         * though it sits among timing values.
         */
        public static final String SP_ISINITIALFLIPDONE = "IS_INITIAL_FLIP_DONE";
        public static final int FFT_UPDATE_DURATION = 100;
        public static final int FFT_DELAY = 350;


        /**
         * The channel id and name belong together, and the name is a visible label.
         */
        public static final String NOTIFICATION_CHANNEL_ID = "default";
        public static final String NOTIFICATION_CHANNEL_NAME = "Music Player Control";
        /**
         * Posting again with the fixed id 1 replaces the earlier notification instead of adding a
         * second one.
         */
        public static final int NOTIFICATION_ID = 1;

        /**
         * The upper bound of the volume seek bar, so its progress runs from 0 to 100.
         */
        public static final int VOLUME_SEEKBAR_MAX_VAL=100;

    }

    public final static class AudioSourceConstants {
        /**
         * Twelve consecutive codes from 100 to 111. New codes should continue after 111 to keep
         * every code distinct.
         */
        public static final int LISTENER_PLAYER_BUTTON = 100;
        public static final int LISTENER_AUDIO_CATEGORY = 101;
        public static final int LISTENER_AUDIO_DETAIL = 102;
        public static final int LISTENER_DLNA_SERVER = 103;
        public static final int LISTENER_DLNA_ITEM = 104;
        public static final int LISTENER_TIDAL_CATEGORY = 105;
        public static final int LISTENER_TIDAL_WHATS_NEW = 106;
        public static final int LISTENER_TIDAL_MOODS = 107;
        public static final int LISTENER_TIDAL_DETAIL_CATEGORY = 108;
        public static final int LISTENER_TIDAL_DETAIL_CATEGORY_SEARCH = 109;
        public static final int LISTENER_TIDAL_PLAYLIST = 110;
        public static final int LISTENER_FOLDER = 111;

        public static final String CURRENT_SRC_TYPE = "src_type";
        public static final String CURRENT_MUSIC_CATEGORY = "music_cat";
        /**
         * "category_name" is also the value of TidalConstants.TIDAL_CATEGORY_TYPE, so both names
         * address the same key in any one map.
         */
        public static final String CATEGORY_TYPE="category_name";
        public static final String SONG_TITLE = "song_title";
        public static final String ALBUM_ARTIST_TITLE = "album_artist_title";
        public static final String CURRENT_MEDIA_ITEM = "media_item";
        public static final String CURRENT_DLNA_DEVICE = "device_name";
        public static final String CURRENT_AUDIO_DATA = "audio_data";
        public static final String IS_ARTIST_ALBUM_VIEW = "is_artist_album_view";
        public static final String CURRENT_AUDIO_SOURCE = "curr_src";
        public static final String TITLE = "title";
        public static final String ARTIST_NAME = "artist_name";
        public static final String ARTIST_ID = "artist_id";
        public static final String ALBUM_COVER = "album_cover";
        public static final String CURRENT_TIDAL_VIEW_TYPE = "tidal_view_type";
        public static final String CURRENT_TIDAL_MODEL = "tidal_model";
        public static final String IS_SEARCH_ENABLED = "search_enabled";
        public static final String IS_SEARCH_MUSICLIB="search_musiclib";
        public static final String IS_SEARCH_SONG="search_song";
        public static final String IS_SEARCH_CATEGORY="search_cat";
        public static final String IS_PLAYLIST_EDIT="PlaylistEditMode";
        /**
         * "request_type" is also the value of TidalConstants.TIDAL_REQUEST_TYPE, so the two are
         * interchangeable as keys.
         */
        public static final String REQUEST_TYPE="request_type";
        public static final String SHOW_GENERATED_PLAYLISTS = "show_generated_playlists";
        /**
         * Tab offset limits: 5 in general and 2 for DLNA search.
         */
        public static final int MAX_OFFSET_TABS = 5;
        public static final int MAX_DLNA_SEARCH_OFFSET_TABS = 2;
        public static final String CURRENT_FOLDER_PATH = "folder_path";
        /**
         * This key is distinct from CURRENT_FOLDER_PATH and is used for the path expressed as
         * integers.
         */
        public static final String CURRENT_FOLDER_PATH_AS_INTEGERS = "folder_path_integers";
        public static final String LAST_FOCUSED_TAB = "focused_tab";
        public static final String IS_HEADER = "is_header";
        public static final String CURRENT_FRAGMENT_SIZE = "fragment_size";
        public static final String PLAYLIST_NAME="playlist";
        public static final String KEY = "key";
        /**
         * "isAddPlaylist" and "AddToPlaylist" are different keys, even though PLAYLIST_ADD and
         * ADD_PLAYLIST look almost alike.
         */
        public static final String PLAYLIST_ADD = "isAddPlaylist";
        public static final String ADD_PLAYLIST = "AddToPlaylist";
        public static final String IS_IN_SEARCH="is_search";
    }

    public final static class Effects {
        public static final String EQ = "Equalizer";
        /**
         * Fourteen entries, the same count as Equalizer.EQ_MAX_BANDS and EQ_MAXIMUM_DOTS. Only the
         * first four are non-zero (6, 6, 6, 3), so only the lowest-index positions change.
         */
        public static final float[] BassBoostOffsets = {6.0f, 6.0f, 6.0f, 3.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 0.0f};

        /**
         * Also fourteen entries. The first six are zero, and the last eight rise without
         * decreasing from 0.25 to 5.0.
         */
        public static final float[] TrebleBoostOffsets = {0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.25f, 1.0f, 1.6f, 2.3f,
                3.1f, 3.7f, 4.4f, 5.0f};
        public static final String EFFECTS = "Effects";
    }

    public final static class Equalizer {
        /**
         * 0x100 and 0x200 are single bits above 1 and 2, so a view value and a curve value can be
         * combined with OR without overlap; for example, 0x200 | 2 gives 0x202.
         */
        public static final int EQ_BAND_VIEW = 0x100;
        public static final int EQ_CURVE_VIEW = 0x200;
        public static final int EQ_FREE_CURVE_TILE = 1;
        public static final int EQ_FREE_CURVE_FULL = 2;
        /**
         * Seven displayed bands is half of the 14 maximum set by EQ_MAX_BANDS.
         */
        public static final int EQ_DISPLAY_BANDS = 7;
        public static final int EQ_MAXIMUM_DOTS = 14;
        /**
         * Progress runs from 0 to 100, while the gain bounds below span 24 units, from -12 to +12.
         */
        public static final int EQ_BAND_MAX_PROGRESS = 100;
        public static final int EQ_MAX_DB = 12;
        public static final int EQ_MIN_DB = -12;
        public static final int EQ_MAX_BANDS = 14;
        public static final String EQ_PRESET_FLAT = "Neutral";
        public static final String EQ_PRESET_MANUAL = "Custom";
        public static final String SOUNDCHECK_HELPERSCREEN_SP = "SoundCheck SharedPreference";
        public static final String HELPERSCREEN_SP = "HelperScreenSP";
        public static final int EQ_HELP_REQUEST_CODE = 0;
        public static final int SOUNDCHECK_REQUEST_CODE = 101;
        public static final int EQ_MAX_USER_PRESETS = 10;
        public static final String EQ_DETAIL_FRAGMENT = "EqDetailFragment";
        /**
         * FFT_RANGE of 65 equals FFT_MAX_VAL minus FFT_MIN_VAL, that is 0 - (-65). Values
         * therefore lie at or below zero, with zero at the top.
         */
        public static final int TOTAL_VISUAL_BARS = 70;
        public static final int FFT_RANGE = 65;
        public static final int FFT_MAX_VAL = 0;
        public static final int FFT_MIN_VAL = -65;
    }

    public final static class Playlist {
        /**
         * The key under which one of the five distinct add modes, 1 to 5, is passed. Modes 4 and 5
         * target streaming-service playlists.
         */
        public static final String ADD_TYPE = "AddType";
        public static final int ADD_SONG = 1;
        public static final int ADD_ALL_SONGS = 2;
        public static final int ADD_SONGS_FROM_GRP = 3;
        public static final int ADD_SONG_TO_TIDAL_PLAYLIST = 4;
        public static final int ADD_ALL_SONGS_TO_TIDAL_PLAYLIST = 5;
        /**
         * Both caps are 999, the largest three-digit count.
         */
        public static final int MAX_TRACKS_IN_PLAYLISTS = 999;
        public static final int MAX_PLAYLISTS = 999;
        public static final String TRACKS = "tracks";
        public static final String TRACK = "track";
    }

    public final static class EverestEnums {

        /**
         * Ordinals follow declaration order (OFF 0, ON 1, ADNC 2). This also holds for the other
         * enums below, so reordering any of them changes ordinal-based values.
         */
        public static enum NoiseGuardStatus {
            OFF,
            ON,
            ADNC
        }

        public static enum BatteryChagingStatus {
            DISCONNETED,
            TRICKLE_CHARGING,
            SECOM_NORMAL_CHARGING,
            SECOM_FAST_CHARGING,
            CHARGER_DISABLED,
            CHARGING_COMPLETE,
            CHARGER_BOOST_INTERNAL,
            CHARGER_BOOST_EXTERNAL,
            UNKNOWN_STATE
        }

        /**
         * These ordinals do not line up with the VOICE_PROMPT_* codes in EverestConstants.
         * TONE_ENABLED has ordinal 2, but VOICE_PROMPT_TONE_ENABLED is 1, so converting between
         * them needs an explicit mapping.
         */
        public static enum VoicePromptModes {
            ALL_DISABLED,
            VOICE_ENABLED,
            TONE_ENABLED,
            TEMPORARY_ALL_DISABLED
        }

        public static enum VirtualSpeakerPositionValues {
            OFF,
            NARROW,
            NORMAL,
            WIDE
        }

        public static enum ReverbValues {
            OFF,
            LOW,
            MID,
            HIGH
        }

        public static enum EQModeValues {
            FLAT,
            HIFI,
            DEEP_PUNCH,
            SPEECH_ENHANCED
        }

        public static enum DLCValues {
            OFF,
            ON
        }

        /**
         * The trailing comma after ENABLED is legal Java and adds no constant.
         */
        public static enum EvrestToggleModes {
            DISABLED,
            ENABLED,
        }

        public static enum BatteryControlModes {
            DISABLED,
            ENABLED,
            STATUS
        }

        public static enum EverestProximityModes {
            DISABLED,
            ENABLED,
            STATUS
        }
    }

    public final static class EverestConstants {


        /**
         * Opcodes are chars, which are unsigned in Java, so 0xEF and 0xFF stay 239 and 255; a cast
         * to byte turns them into -17 and -1. Command values repeat across names (six chars here
         * equal 0x01), so a value alone cannot tell which constant it came from.
         */
        public static final char MODULE_SERVICE_OPCODE = 0x01;
        public static final char MODULE_PROXIMITY_OPCODE = 0xEF;
        public static final char MODULE_PRESET_OPCODE = 0xFF;
        public static final char MODULE_BATTERY_EVENT_OPCODE = 0x0F;
        public static final char MODULE_BATTERY_OPCODE = 0x12;
        public static final char MODULE_INPUT_OPCODE = 0x08;
        public static final char MODULE_ANC_OPCODE = 0x17;
        public static final char MODULE_TONE_OPCODE = 0x07;
        public static final char MODULE_SOUND_OPCODE = 0x0A;
        public static final char PARENT_OPCODE = 0x00;
        /**
         * 0x05 is shared with CMD_GET_AUDIO_PROMPTS_MODE_OPCODE, and 0x03 with several set and get
         * commands below.
         */
        public static final char CMD_GET_SERIAL_NO_OPCODE = 0x05;
        public static final char CMD_GET_SW_VERSION_OPCODE = 0x03;
        public static final char CMD_GET_CHARGING_STATUS_OPCODE = 0x02;
        public static final char CMD_GET_BATTERY_VOLTAGE_LEVEL_OPCODE = 0x01;
        public static final char CMD_GET_ADAPTIVE_NOISE_CANCELLATION_STATE_OPCODE = 0x04;
        public static final char CMD_GET_ADAPTIVE_NOISE_CANCELLATION_LEVEL_OPCODE = 0x06;
        public static final char CMD_GET_AUDIO_PROMPTS_MODE_OPCODE = 0x05;
        public static final char EVENT_ADAPTIVE_NOISE_CANCELLATION_STATE_CHANGED_OPCODE = 0x07;
        public static final char EVENT_PRESET_CHANGED_OPCODE = 0x09;
        public static final char EVENT_EXTERN_CHANGED_OPCODE = 0x0A;
        public static final char CMD_SET_SIDETONE_LEVEL_OPCODE = 0x0B;
        public static final char CMD_GET_SIDETONE_LEVEL_OPCODE = 0x0C;
        public static final char CMD_GET_PRESET = 0x08;
        public static final char CMD_SET_PRESET = 0x07;
        public static final char CMD_GET_EXTERN_OPCODE = 0x04;
        public static final char CMD_SET_EXTERN_OPCODE = 0x03;
        public static final char CMD_CONTROL_BATTERY_EVENTS = 0x01;
        public static final char EVENT_BATTERY_LEVEL_CHANGED = 0x02;
        public static final char EVENT_BATTERY_CHANRGING_CHANGED = 0x03;
        public static final char CMD_SET_AUDIO_PROMPTS_MODE_OPCODE = 0x01;
        public static final char CMD_SET_MODE_OPCODE = 0x01;
        public static final char CMD_SET_DLC = 0x09;
        public static final char CMD_GET_DLC = 0x0A;
        public static final char CMD_GET_EQ_MODE = 0x08;
        public static final char CMD_SET_EQ_MODE = 0x07;
        public static final char CMD_SET_REVERB = 0x03;
        public static final char CMD_GET_REVERB = 0x04;
        public static final char CMD_SET_VIRTUAL_SPEAKER_POSITION = 0x01;
        public static final char CMD_GET_VIRTUAL_SPEAKER_POSITION = 0x02;
        public static final char CMD_SET_VP_LANGUAGE_OPCODE = 0x02;
        public static final char CMD_GET_VP_LANGUAGE_OPCODE = 0x03;
        public static final char CMD_GET_ROW = 0x10;
        /**
         * Five mode values from 0 to 4, declared as short rather than char.
         */
        public static final short EVEREST_OFF_MODE = 0x00;
        public static final short EVEREST_CLUB_MODE = 0x01;
        public static final short EVEREST_MOVIE_MODE = 0x02;
        public static final short EVEREST_SPEECH_MODE = 0x03;
        public static final short EVEREST_DIRECTOR_MODE = 0x04;
        /**
         * Codes 0 to 2. Tone is 1 and voice is 2, the reverse of the VoicePromptModes ordinals.
         */
        public static final short VOICE_PROMPT_OFF = 0x00;
        public static final short VOICE_PROMPT_TONE_ENABLED = 0x01;
        public static final short VOICE_PROMPT_ENABLED = 0x02;
        /**
         * The middle level lies exactly halfway: (0 + 8) / 2 = 4.
         */
        public static final int NOISE_GUARD_MIN_LEVEL = 0;
        public static final int NOISE_GUARD_MID_LEVEL = 4;
        public static final int NOISE_GUARD_MAX_LEVEL = 8;

    }
    public final static class TidalConstants {

        /**
         * REST CODE AND HTTP CODES
         */
        public static final int HTTP_GET = 111;
        /**
         * Together with HTTP_GET, gives three distinct method selectors (111, 222, 333), kept
         * apart from the login and sign-up request codes 11 and 12.
         */
        public static final int HTTP_POST = 222;
        public static final int HTTP_DELETE = 333;
        public static final int REQUEST_CODE_LOGIN = 11;
        public static final int REQUEST_CODE_SIGN_UP = 12;

        /**
         * TIDAL GLOBAL CONSTANTS
         */
        public static final String TOKEN = "YOUR_TIDAL_TOKEN";

        /**
         * The endpoint bases below come in two kinds: complete URLs, and prefixes that end in a
         * slash so that an id can be appended directly.
         */
        public static final String TIDAL_API_BASE_URL = "https://api.tidalhifi.com/v1";

        public static final String TIDAL_IMAGE_BASE_URL = "http://resources.tidal.com/images/";
        public static final String TIDAL_LOGIN_URL = "https://api.tidalhifi.com/v1/login/username";
        public static final String TIDAL_LOGOUT_URL = "https://api.tidalhifi.com/v1/logout";
        /**
         * A user id goes after the trailing slash, then a trail such as "/playlists" or
         * "/subscription". TIDAL_FORGOT_PASSWORD_URL is the same string and differs only in the
         * "/recoverpassword" trail appended later.
         */
        public static final String TIDAL_MY_MUSIC_BASE_URL = "https://api.tidalhifi.com/v1/users/";
        public static final String TIDAL_GENRE_URL = "https://api.tidalhifi.com/v1/genres";
        public static final String TIDAL_WHATS_NEW_URL = "https://api.tidalhifi.com/v1/featured/";
        public static final String TIDAL_MOODS_URL = "https://api.tidalhifi.com/v1/moods";
        public static final String TIDAL_FORGOT_PASSWORD_URL = "https://api.tidalhifi.com/v1/users/";

        /**
         * Complete URLs on a different host from TIDAL_API_BASE_URL, so they are used as they
         * stand and not built from that base.
         */
        public static final String TIDAL_API_RISING_TRACKS_URL = "https://api.tidal.com/v1/rising/new/tracks";
        public static final String TIDAL_API_RISING_ALBUMS_URL = "https://api.tidal.com/v1/rising/new/albums";
        public static final String TIDAL_ALBUMS_TRAIL = "/albums";



        /**
         * Indexes 0 to 2 pair in order with the three server quality strings below: 0 with
         * "LOSSLESS", 1 with "HIGH", 2 with "NORMAL".
         */
        public static final int TIDAL_STREAMING_QUALITY_HIFI = 0;
        public static final int TIDAL_STREAMING_QUALITY_HIGH = 1;
        public static final int TIDAL_STREAMING_QUALITY_NORMAL = 2;

        public static final String TIDAL_STREAMING_SERVER_QUALITY_HIFI = "LOSSLESS";
        public static final String TIDAL_STREAMING_SERVER_QUALITY_HIGH = "HIGH";
        public static final String TIDAL_STREAMING_SERVER_QUALITY_NORMAL = "NORMAL";

        /**
         * A placeholder value for a setting with no applicable value.
         */
        public static final String TIDAL_SETTING_NA = "NA";


        /**
         * Trails begin with a slash, so they follow an id directly, as in an album prefix plus an
         * id plus "/tracks".
         */
        public static final String TIDAL_TRACK_TRAIL = "/tracks";
        public static final String TIDAL_RECOVERY_PASS_TRAIL = "/recoverpassword";

        /**
         * TIDAL TRACKS
         */
        public static final String TIDAL_ALBUM_TRACK_URL = "https://api.tidalhifi.com/v1/albums/";


        /**
         * TIDAL ALBUMS
         */
        public static final String TIDAL_ALBUM_IMAGE = "/80x80.jpg";

        /**
         * TIDAL ARTISTS
         */
        public static final String TIDAL_ARTIST_IMAGE = "/160x160.jpg";
        /**
         * Artist trails that follow an id. The top-tracks trail is appended after the artist id.
         */
        public static final String TIDAL_ARTIST_TRAIL = "/artists";
        public static final String TIDAL_ARTIST_TOP_TRACKS = "/toptracks";

        /**
         * TIDAL PLAYLISTS
         */
        public static final String TIDAL_PLAYLIST_IMAGE = "/160x107.jpg";
        public static final String TIDAL_PLAYLIST_TRAIL = "/playlists";
        /**
         * Has no trailing slash, unlike TIDAL_PLAYLIST_TRACK_URL below, so it is not a prefix for
         * an id.
         */
        public static final String TIDAL_PLAYLIST_TRACK_SONGS = "https://api.tidalhifi.com/v1/tracks";
        public static final String TIDAL_PLAYLIST_TRACK_URL = "https://api.tidalhifi.com/v1/playlists/";
        public static final String TIDAL_PLAYLIST_TRACK_IMAGE = "/320x320.jpg";
        public static final String TIDAL_PLAYLIST_FAVORITE_TRAIL = "/favorites";
        public static final String TIDAL_USER_SUBSCRIPTION_TRAIL = "/subscription";
        public static final String TIDAL_PLAYLIST_STREAM_TRAIL = "/streamurl";

        /**
         * TIDAL MOODS
         */
        public static final String TIDAL_MOODS_IMAGE_320 = "/320x320.jpg";

        /**
         * TIDAL MY MUSIC ADDI FAV
         */

        public static final String TIDAL_ADD_TO_FAVOURITE_POST_DATA_KEY_ALBUM = "albumId";
        /**
         * Field names for POST bodies that add favourites. "trackIds" is plural for several
         * tracks, and "trackId" below is singular.
         */
        public static final String TIDAL_ADD_TO_FAVOURITE_POST_DATA_KEY_TRACKIDS = "trackIds";

        public static final String TIDAL_ADD_TO_FAVOURITE_POST_DATA_KEY_TRACK = "trackId";

        public static final String TIDAL_ADD_TO_FAVOURITE_POST_DATA_KEY_PLAYLIST = "uuid";
        /**
         * "ArtistId" starts with a capital, unlike "artistId" on the next field, so the two are
         * different keys.
         */
        public static final String TIDAL_CATEGORY_MY_MUSIC_ARTISTS_ID = "ArtistId";
        public static final String TIDAL_ADD_TO_FAVOURITE_POST_DATA_KEY_ARTIST = "artistId";

        /**
         * Factor for converting seconds to milliseconds: 215 seconds × 1000 = 215000.
         */
        public static final int TO_MILLI_SECONDS = 1000;


        /**
         * These values repeat AudioSourceConstants keys ("request_type", "category_name"), so
         * mixing the two groups in one map writes to the same entries.
         */
        public static final String TIDAL_REQUEST_TYPE = "request_type";
        public static final String TIDAL_GET_CATEGORY_MODEL = "get_album_model";
        public static final String TIDAL_GET_CATEGORY_ID = "id_category";
        public static final String TIDAL_CATEGORY_TYPE = "category_name";
        public static final String TIDAL_CATEGORY_PATH = "category_path";


    }
}
