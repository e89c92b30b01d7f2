/*
 * Holds the app-wide fixed values: preference keys, activity and permission request codes, ad type
 * and placement labels, rating-state codes, output folder names and image resolution limits. Some
 * fields are non-final statics with starting values, so any code can overwrite them at run time
 * and every later reader sees the new value. No method here checks how the values relate, so
 * keeping codes distinct and key strings stable is up to whoever edits this class.
 */
package com.peldanex.util.constants;

public class Constants {



    public static final String SCHEME_HTTP = "http";
    public static final boolean SCREENSHOT_MODE_ENABLED = false;

    /**
     * Only names are declared, so ordinal() follows declaration order from HOME_POST_STORY at 0 to
     * STORE_CARD at 11. Inserting a constant in the middle shifts the ordinal of each constant
     * after it.
     */
    public enum LoginIntentType {
        HOME_POST_STORY,
        HOME_UNLOCK_MORE_POST,
        WOBBLE_POST_STORY,
        COMPETITION_PARTICIPATE,
        START_PURCHASE,
        CLAIM_PRIZE,
        LEFT_DRAWER_HEADER,
        GENERIC,
        RESTORE_PURCHASE,
        FIRST_LAUNCH,
        MOTION_POST_STORY,
        STORE_CARD
    }

    /**
     * Each string equals its field name except nativ, whose value is "native".
     */
    public static class AdType {
        public static final String banner = "banner";
        public static final String inter = "inter";
        public static final String nativ = "native";
    }

    public static class AdPlacement {
        public static final String home = "home";
        public static final String feed = "feed";
        public static final String edit = "edit";
        public static final String search = "search";
        public static final String settings = "settings";
    }

    /**
     * The DEFAULT_ fields below are not final. DEFAULT_ADNETWORK_HOME starts as "fb", and the
     * INTER and EDIT defaults start as "admob" until something reassigns them.
     */
    public static final String DFP = "dfp";
    public static final String FACEBOOK = "fb";
    public static final String ADMOB = "admob";
    public static String DEFAULT_ADNETWORK_HOME = FACEBOOK;
    public static String DEFAULT_ADNETWORK_INTER = ADMOB;
    public static String DEFAULT_ADNETWORK_EDIT = ADMOB;

    public static final String PREFF_IS_AD_ENABLED = "PREFF_IS_AD_ENABLED";
    public static final String PREFF_PRO_PAGE_LAUNCH_INTERVAL = "PREFF_PRO_PAGE_LAUNCH_INTERVAL";
    public static final String PREFF_DEFAULT_ADNETWORK = "PREFF_DEFAULT_ADNETWORK";
    public static final String PREFF_DEFAULT_ADNETWORK_INTER = "PREFF_DEFAULT_ADNETWORK_INTER";
    public static final String PREFF_DEFAULT_ADNETWORK_HOME = "PREFF_DEFAULT_ADNETWORK_HOME";

    /**
     * Several key strings differ from their field names: this one is "referral", PREFF_APNG is
     * "pref_apng" and PREF_TUTORIAL_COACHMARK is "PREF_TUTORIAL". Search by the string value, not
     * the field name, when tracing stored data.
     */
    public static final String PREFF_REFERRAL_URL = "referral";
    public static final String PREFF_UTM_SOURCE = "PREFF_UTM_SOURCE";

    public static final String PREFF_BLOCK_PREMIUM = "PREFF_BLOCK_PREMIUM";
    /**
     * The stored key ends in "_V4", so anything saved under a key without that suffix is not read
     * through this constant.
     */
    public static final String PREFF_AD_CONFIG = "PREFF_AD_CONFIG_V4";
    public static final String PREFF_AD_CONFIG_TIMESTAMP = "PREFF_AD_CONFIG_TIMESTAMP";

    /**
     * Audio, APNG and overlay each pair a content key with a matching _LAST_FETCHED key.
     */
    public static final String PREFF_AUDIO = "PREFF_AUDIO";
    public static final String PREFF_AUDIO_LAST_FETCHED = "PREFF_AUDIO_LAST_FETCHED";

    public static final String PREFF_APNG = "pref_apng";
    public static final String PREFF_APNG_LAST_FETCHED = "PREFF_APNG_LAST_FETCHED";

    public static final String PREFF_OVERLAY = "PREFF_OVERLAY";
    public static final String PREFF_OVERLAY_LAST_FETCHED = "PREFF_OVERLAY_LAST_FETCHED";

    public static final String PREFF_SUBS_ID = "PREFF_SUBS_ID";
    public static final String PREFF_SESSION_COUNTER = "PREFF_SESSION_COUNTER";

    public static final String PREF_TUTORIAL_COACHMARK = "PREF_TUTORIAL";
    public static final String PREF_UPDATE_LAST_SHOWN = "PREF_UPDATE_LAST_SHOWN";
    public static final String PREF_CAMERRAFX_SHOWN = "PREF_CAMERRAFX_SHOWN";
    public static final String PREF_SHARE_UPLOAD_COACHMARK = "PREF_SHARE_UPLOAD_COACHMARK";
    public static final String PREF_IS_SUBSCRIPTION = "PREF_IS_SUBSCRIPTION";
    public static final String PREF_CHECK_PURCHASE = "PREF_CHECK_PURCHASE";
    /**
     * Both rating keys end in "_NEW", unlike their field names.
     */
    public static final String PREFF_RATE_LAST_SHOWN = "PREFF_RATE_LAST_SHOWN_NEW";
    public static final String PREFF_RATE_STATUS = "PREFF_RATE_STATUS_NEW";
    public static final String PREFF_RATE_ASKED_AFTER_LIVE = "PREFF_RATE_ASKED_AFTER_LIVE";
    /**
     * Rating states are distinct ints from -1 to 6, one per constant. A new state needs a number
     * not already used here.
     */
    public static final int RATE_NOT_SHOWN = -1;
    public static final int SHOWN_BUT_NOT_RATED = 0;
    public static final int RATED = 1;
    public static final int RATE_DENIED = 2;
    public static final int SHOW_FEEDBACK = 3;
    public static final int FEEDBACK = 4;
    public static final int FEEDBACK_DENIED = 5;
    public static final int REMIND_ME_LATER = 6;
    public static final String PREFF_EDIT_STATUS = "PREFF_EDIT_STATUS";
    public static final String PREFF_DUMMY_DRAFT = "PREFF_DUMMY_DRAFT";
    public static final String PREFF_DUMMY_DRAFT_GEOMETRY = "PREFF_DUMMY_DRAFT_GEOMETRY";

    public static final String APP_OUTPUT_FOLDER = "Wobble";
    public static final String APP_OUTPUT_FOLDER_GIF = "Wobble GIF";
    public static final String APP_OUTPUT_FOLDER_VIDEO = "Wobble Video";
    public static final String TEMP_FILE_PREFIX = "Temp_Wobble_";

    /**
     * Request codes are not contiguous: 1001 to 1020, 10001 for purchase, and REQUEST_CROP (1020)
     * declared further down. Together with the permission codes 102 to 104, every code in the
     * class is distinct. Keep any new code distinct too.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1002;
    public static final int REQUEST_SELECT_IMAGE = 1010;
    public static final int REQUEST_IMAGE_PICK = 1001;

    public static final int REQUEST_AUDIO_PICK = 1015;
    public static final int REQUEST_CROP_AUDIO_PICK = 1016;
    public static final int REQUEST_SEARCH_IMAGE_PICK = 1007;
    public static final int PROFILE_ACTIVITY = 1011;
    public static final int REQUEST_PURCHASE = 10001;

    public static final int PERMISSIONS_REQUEST_CODE_SETTINGS =  103;
    public static final int PERMISSION_REQUEST_STORAGE = 102;
    public static final int PERMISSION_REQUEST_AUDIO =  104;

    public static final String HEIGHT = "HEIGHT";
    public static final String WIDTH = "WIDTH";

    public static final int SMART_BANNER_HEIGHT = -1;
    public static final float MAXIMUM_SCALE_FACTOR = 3f;

    public static final String SHAREAPP_MSG = "Download Wobble Photo Animator\n";
    public static final String SHAREAPP_SUBJECT = "Wobble Photo Animator";

    public static final int STAGGERED_COL_COUNT = 2;
    public static final int GRID_SPAN_COUNT = 3;

    public static final String ID = "ID";

    public static final String PARAM = "param";
    public static final String PARAM1 = "param1";
    public static final String PARAM2 = "param2";
    public static final String PARAM3 = "param3";

    public static final String POST = "POST";

    public static final String FEEDBACK_SUBJECT = "Wobble Feedback - Android";
    public static final String FEEDBACK_EMAILID = "feedback@mail.example";

    /**
     * ORIGINAL and RESIZE start and end with '/', so base + ORIGINAL + name gives
     * ".../original/name" with no extra separator.
     */
    public static final String IMAGE_DOWNLOAD_FOLDER = "/images";
    public static final String IMAGE_TYPE_JPEG = "image/jpeg";

    public static final String IMAGE_EDITED = "IMAGE_EDITED";
    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String VIEW_MODE = "VIEW_MODE";

    public static final String ORIGINAL = "/original/";
    public static final String RESIZE = "/thumbnail/";
    /**
     * The GIF limits rise in order: 230400, then 307200, then 421600. The 2 GB limit (237150)
     * falls between the first two, and the 4 GB limit (777600) is above all three.
     */
    public static final int MASK_RESOLUTION = 1228800;
    public static final int LOWER_PERMISSIBLE_RESOLUTION_GIF_1 = 230400;
    public static final int LOWER_PERMISSIBLE_RESOLUTION_GIF_2 = 307200;
    public static final int LOWER_PERMISSIBLE_RESOLUTION_GIF_3 = 421600;
    public static final int LOWER_PERMISSIBLE_RESOLUTION_RAM_2GB = 237150;
    public static final int LOWER_PERMISSIBLE_RESOLUTION_RAM_4GB= 777600;

    public static final int THUMB_RESOLUTION = 14400;
    public static final int DEFAULT_EDGE_STRENGTH = 10;
    public static final int DEFAULT_BRUSH_RADIUS = 10;
    public static final int DEFAULT_MANUAL_BRUSH_SMOOTHNESS_RADIUS = 7;
    public static final int DEFAULT_CACHING_TIME = 60;

    /**
     * These start as ads on, premium blocked and an interval of 5. They can be reassigned, so
     * their values at any moment depend on what code ran earlier.
     */
    public static boolean IS_AD_ENABLED = true;
    public static boolean BLOCK_PREMIUM = true;
    public static long PRO_PAGE_INTERVAL = 5;

    /**
     * Starts at the highest GIF limit (421600), but can be reassigned at run time.
     */
    public static int LOWER_PERMISSIBLE_RESOLUTION = LOWER_PERMISSIBLE_RESOLUTION_GIF_3;

    /**
     * Both start at these defaults until reassigned.
     */
    public static String APP_VERSION = "1.0.0";
    public static String CURRENT_NETWORK_TYPE = "UNKNOWN";

    public static final int S_OK = 2000;

    public static final String SEARCH_IMAGE_RESPONSE = "SEARCH_IMAGE_RESPONSE";
    public static final String VIDEO_URL_KEY = "video_url_key";

    public static final int REQUEST_CROP = 1020;

    public static final String EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH";
    public static final String EXTRA_AUDIO_PATH = "EXTRA_AUDIO_PATH";

    public static final float VIDEO_PLAY_SPEED_DEFAULT = 0.5f;

    public static final long SHOW_RATE_DAYS_THRESHOLD = 15;

    public static final String IS_FIRST_LAUNCH = "IS_FIRST_LAUNCH";

    public static final String WOBBLE_WEB_URL = "site.example";

}
