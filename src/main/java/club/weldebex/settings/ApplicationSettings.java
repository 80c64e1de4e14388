/*
 * Persists account identity, consent flags, contact details, server compatibility state and web
 * cookies through Android SharedPreferences. Apart from the cookie methods, each accessor reaches
 * the private file named by APPLICATION_SETTINGS_FILE_NAME, either directly or through another
 * getter. A getter reads a value with a fixed default, and a setter writes it with apply().
 * Cookies live in the default shared preferences instead, so deleteAll leaves them alone and
 * deleteAllCookies is needed to clear them. No call order is required; a missing key yields the
 * default noted at each getter.
 */
package club.weldebex.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static-only holder. Every method is static synchronized, so all of them lock on the class
 * object, and calls from different threads in one process run one at a time.
 */
public class ApplicationSettings {

    /**
     * Each method logs its own name at debug level; a few also log the value read or written.
     */
    private static final Logger log = LoggerFactory.getLogger(ApplicationSettings.class);

    /**
     * Public support contact constants for callers; no setting logic here depends on them.
     */
    public static final String WELDEBEX_SUPPORT_EMAIL = "support@company.example";
    public static final String WELDEBEX_SUPPORT_PHONE = "+70000000000";

    /**
     * Key inside the default shared preferences, not inside the named settings file, which is why
     * deleteAll never touches it.
     */
    private static final String PREF_COOKIES = "PREF_COOKIES";

    /**
     * Name of the private preferences file; this string locates the saved data, so changing it
     * makes all previously stored values read as defaults.
     */
    private static final String APPLICATION_SETTINGS_FILE_NAME = "APPLICATION_SETTINGS_FILE_NAME";
    /**
     * The stored key is each constant's string value, not its Java name: renaming a constant is
     * harmless, but editing the string strands values already saved.
     */
    private static final String SETTINGS_NAME_ACCOUNT_KEY = "SETTINGS_NAME_ACCOUNT_KEY";
    private static final String SETTINGS_NAME_ACCOUNT_ID = "SETTINGS_NAME_ACCOUNT_ID";
    private static final String SETTINGS_NAME_ACCOUNT_CREATION_CODE = "SETTINGS_NAME_ACCOUNT_CREATION_CODE";
    private static final String SETTINGS_NAME_ACCOUNT_ID_SAVE_TIME = "SETTINGS_NAME_ACCOUNT_ID_SAVE_TIME";
    /**
     * Returned by getAccountID when nothing is stored and written back by deleteAccountID;
     * hasAccountID treats it as no account, so an actual stored ID of -1 would also read as
     * absent.
     */
    public static final int ACCOUNT_ID_NO_VALUE = -1;
    /**
     * Written as a long by deleteAccountID, so after deletion the save time holds -1 rather than
     * disappearing.
     */
    private static final int ACCOUNT_ID_SAVE_TIME_NO_VALUE = -1;
    private static final String SETTINGS_NAME_USER_TAKE_RIGHTS_FOR_GET_HIS_DATA = "SETTINGS_NAME_USER_TAKE_RIGHTS_FOR_GET_HIS_DATA";
    private static final String SETTINGS_NAME_TRY_START_RENT = "SETTINGS_NAME_TRY_START_RENT";
    private static final String SETTINGS_NAME_OFFER_ACCEPTED = "SETTINGS_NAME_OFFER_ACCEPTED";
    private static final String SETTINGS_NAME_APPLICATION_VERSION_THAT_NOT_SUPPORTED_CURRENT_SERVER_VERSION = "SETTINGS_NAME_APPLICATION_VERSION_THAT_NOT_SUPPORTED_CURRENT_SERVER_VERSION";
    /**
     * The stored key string is spelled differently from the constant name; keep it exactly as is,
     * or the saved compatibility flag falls back to its default of true.
     */
    private static final String SETTINGS_NAME_IS_APPLICATION_SUPPORTED_CURRENT_SERVER_VERSION = "SETTINGS_NAME_IS_APPLICATION_AUPPORTED_CURRENT_SERVER_VERSION";
    private static final String SETTINGS_NAME_NEW_MESSAGE = "SETTINGS_NAME_NEW_MESSAGE";
    public static final int NON_EXISTENT_CAR_ID = 50000;
    /**
     * The stored keys for phone and email carry a suffix the constant names lack; they must stay
     * as written to keep reading previously saved contact data.
     */
    private static final String SETTINGS_PHONE = "SETTINGS_PHONE4";
    private static final String SETTINGS_EMAIL = "SETTINGS_EMAIL4";
    private static final String SHARED_CODE_TEXT = "SHARED_CODE_TEXT";
    private static final String SETTINGS_LICENSE_INFO = "SETTINGS_LICENSE_INFO";
    private static final String SETTINGS_PERSON_INFO = "SETTINGS_PERSON_INFO";
    private static final String SETTINGS_CRYPT_BT = "SETTINGS_CRYPT_BT";

    /**
     * Private constructor stops instantiation; all access goes through the static methods.
     */
    private ApplicationSettings() {
    }

    /**
     * Defaults to false when the flag has never been saved or after deleteAll.
     */
    public static synchronized boolean isTryStartRent(Context context) {
        log.debug("isTryStartRent");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(SETTINGS_NAME_TRY_START_RENT, false);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so an
     * immediate isTryStartRent sees the new value before the disk write finishes.
     */
    public static synchronized void saveTryStartRent(Context context, boolean ok) {
        log.debug("saveTryStartRent");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTINGS_NAME_TRY_START_RENT, ok);
        edit.apply();
    }

    /**
     * Returns null, not an empty string, when no key is stored; hasAccountKey relies on that.
     */
    public static synchronized String getAccountKey(Context context) {
        log.debug("getAccountKey");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getString(SETTINGS_NAME_ACCOUNT_KEY, null);
    }

    public static synchronized void saveAccountKey(Context context, String accountKey) {
        log.debug("saveAccountKey");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Normalizes to upper case before storing, so "ab12" is saved and later returned as
        // "AB12"; a null accountKey throws NullPointerException here before anything is written.
        edit.putString(SETTINGS_NAME_ACCOUNT_KEY, accountKey.toUpperCase());
        edit.apply();
    }

    /**
     * True for any stored string, including an empty one, because only null counts as missing.
     */
    public static synchronized boolean hasAccountKey(Context context) {
        log.debug("hasAccountKey");
        return getAccountKey(context) != null;
    }

    /**
     * getEmail falls back to "", so a missing or deleted email gives length 0 and false, while a
     * stored three-character value gives 3 and true.
     */
    public static synchronized boolean hasEmail(Context context) {
        log.debug("hasEmail");
        return (getEmail(context).length()>0);
    }

    /**
     * Falls back to ACCOUNT_ID_NO_VALUE when no ID has been saved.
     */
    public static synchronized int getAccountID(Context context) {
        log.debug("getAccountID");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        int i = settings.getInt(SETTINGS_NAME_ACCOUNT_ID, ACCOUNT_ID_NO_VALUE);
        log.debug("getAccountID: {}", i);
        return i;
    }

    /**
     * Writes the ID and the current time through one editor, so both land in the same apply and
     * stay paired.
     */
    public static synchronized void saveAccountID(Context context, int accountID) {
        log.debug("saveAccountID: {}", accountID);
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(SETTINGS_NAME_ACCOUNT_ID, accountID);
        // Milliseconds since the epoch; deleteAccountID later overwrites it with -1.
        long time = System.currentTimeMillis();
        edit.putLong(SETTINGS_NAME_ACCOUNT_ID_SAVE_TIME, time);
        edit.apply();
    }

    /**
     * Delegates to getAccountID, so both the missing case and an explicitly stored -1 give false.
     */
    public static synchronized boolean hasAccountID(Context context) {
        log.debug("hasAccountID");
        return (getAccountID(context) != ACCOUNT_ID_NO_VALUE);
    }

    /**
     * Stores the code as given; getAccountCreationCode returns 0 when none was saved, so a saved 0
     * cannot be told apart from no code.
     */
    public static synchronized void saveAccountCreationCode(Context context, int actionCode) {
        log.debug("saveAccountCreationCode");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(SETTINGS_NAME_ACCOUNT_CREATION_CODE, actionCode);
        edit.apply();
    }

    public static synchronized int getAccountCreationCode(Context context) {
        log.debug("getAccountCreationCode");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return settings.getInt(SETTINGS_NAME_ACCOUNT_CREATION_CODE, 0);
    }

    /**
     * Clears every key in the named settings file, covering account, contact and flag values but
     * not the cookies in the default preferences. Afterwards each getter returns its default; for
     * example, isApplicationSupportCurrentServerVersion goes back to true.
     */
    public static synchronized void deleteAll(Context context) {
        log.debug("deleteAll");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.clear();
        edit.apply();
    }

    /**
     * Writes the sentinels instead of removing the keys; getAccountID then returns -1 and
     * hasAccountID returns false.
     */
    public static synchronized void deleteAccountID(Context context) {
        log.debug("deleteAccountID");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(SETTINGS_NAME_ACCOUNT_ID, ACCOUNT_ID_NO_VALUE);
        edit.putLong(SETTINGS_NAME_ACCOUNT_ID_SAVE_TIME, ACCOUNT_ID_SAVE_TIME_NO_VALUE);
        edit.apply();
    }

    public static synchronized void deleteAccountKey(Context context) {
        log.debug("deleteAccountKey");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        // Putting null removes the key in SharedPreferences, so getAccountKey returns null and
        // hasAccountKey false afterwards.
        edit.putString(SETTINGS_NAME_ACCOUNT_KEY, null);
        edit.apply();
    }

    /**
     * One-way flag: this method only ever writes true, and only deleteAll clears it.
     */
    public static synchronized void saveUserTakeRightsForGettingHisData(Context context) {
        log.debug("saveUserTakeRightsForGettingHisData");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTINGS_NAME_USER_TAKE_RIGHTS_FOR_GET_HIS_DATA, true);
        edit.apply();
    }

    /**
     * False until saveUserTakeRightsForGettingHisData has run.
     */
    public static synchronized boolean isUserTakeRightsForGettingHisData(Context context) {
        log.debug("isUserTakeRightsForGettingHisData");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SETTINGS_NAME_USER_TAKE_RIGHTS_FOR_GET_HIS_DATA, false);
    }

    /**
     * Unlike the rights flag, this one can be set back to false.
     */
    public static synchronized void setOfferAccepted(Context context, boolean accepted) {
        log.debug("setOfferAccepted");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTINGS_NAME_OFFER_ACCEPTED, accepted);
        edit.apply();
    }

    public static synchronized boolean isOfferAccepted(Context context) {
        log.debug("isOfferAccepted");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SETTINGS_NAME_OFFER_ACCEPTED, false);
    }

    /**
     * Defaults to true, so the app counts as compatible until
     * setApplicationSupportCurrentServerVersion(false) has been stored.
     */
    public static synchronized boolean isApplicationSupportCurrentServerVersion(Context context) {
        log.debug("isApplicationSupportCurrentServerVersion");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getBoolean(SETTINGS_NAME_IS_APPLICATION_SUPPORTED_CURRENT_SERVER_VERSION, true);
    }

    public static synchronized void setApplicationSupportCurrentServerVersion(Context context, boolean supported) {

        log.debug("setApplicationSupportCurrentServerVersion");

        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putBoolean(SETTINGS_NAME_IS_APPLICATION_SUPPORTED_CURRENT_SERVER_VERSION, supported);
        edit.apply();

    }

    /**
     * Returns 0 when no version has been recorded.
     */
    public static synchronized int getApplicationVersionThatNotSupportedCurrentServerVersion(Context context) {
        log.debug("getApplicationVersionThatNotSupportedCurrentServerVersion");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getInt(SETTINGS_NAME_APPLICATION_VERSION_THAT_NOT_SUPPORTED_CURRENT_SERVER_VERSION, 0);
    }

    public static synchronized void setApplicationVersionThatNotSupportedCurrentServerVersion(Context context, int newVersion) {
        log.debug("setApplicationVersionThatNotSupportedCurrentServerVersion");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putInt(SETTINGS_NAME_APPLICATION_VERSION_THAT_NOT_SUPPORTED_CURRENT_SERVER_VERSION, newVersion);
        edit.apply();
    }

    /**
     * Returns 0 when nothing has been stored.
     */
    public static synchronized int getNewMessage(Context context) {
        SharedPreferences p = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        int res = p.getInt(SETTINGS_NAME_NEW_MESSAGE, 0);
        log.debug("getNewMessage = {}", res);
        return res;
    }

    /**
     * Only this setter wraps its work in try/catch. Any exception, such as one from a null
     * context, is logged and swallowed, so callers never see a failure and the value may simply
     * not be saved.
     */
    public static synchronized void setNewMessage(Context context, int val) {
        log.debug("setNewMessage ={}", val);
		try{
			SharedPreferences p = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = p.edit();
			edit.putInt(SETTINGS_NAME_NEW_MESSAGE, val);
			edit.apply();
		}catch(Exception e){
			log.error("",e);
		}
    }

    /**
     * Returns "" rather than null when no phone is stored or it was deleted.
     */
    public static synchronized String getPhone(Context context) {
        log.debug("getPhone");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SETTINGS_PHONE, "");
    }

    public static synchronized String getEmail(Context context) {
        log.debug("getEmail");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SETTINGS_EMAIL, "");
    }

    /**
     * Empty string when unset.
     */
    public static synchronized String getSharedCodeText(Context context) {
        log.debug("getSharedCodeText");
        SharedPreferences preferences = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return preferences.getString(SHARED_CODE_TEXT, "");
    }

    /**
     * A null value removes the key, after which getSharedCodeText returns "".
     */
    public static synchronized void setSharedCodeText(Context context, String value) {
        log.debug("setSharedCodeText");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SHARED_CODE_TEXT, value);
        edit.apply();
    }

    public static synchronized void setPhone(Context context, String value) {
        log.debug("setPhone");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_PHONE, value);
        edit.apply();
    }

    public static synchronized void setEmail(Context context, String value) {
        log.debug("setEmail");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_EMAIL, value);
        edit.apply();
    }

    /**
     * Stored as a plain string under its own key; as with the other string setters, null removes
     * the entry.
     */
    public static synchronized void setLicenseInfo(Context context, String value) {
        log.debug("setLicenseInfo");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_LICENSE_INFO, value);
        edit.apply();
    }

    public static synchronized void setPersonInfo(Context context, String value) {
        log.debug("setPersonInfo");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_PERSON_INFO, value);
        edit.apply();
    }

    /**
     * Passing null removes the key, so getPhone falls back to "".
     */
    public static synchronized void deletePhone(Context context) {
        log.debug("deletePhone");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_PHONE, null);
        edit.apply();
    }

    /**
     * Removes the email key; getEmail then returns "" and hasEmail returns false.
     */
    public static synchronized void deleteEmail(Context context) {

        log.debug("deleteEmail");

        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_EMAIL, null);
        edit.apply();
    }

    /**
     * Empty string when nothing is stored.
     */
    public static synchronized String getCryptBT(Context context) {
        log.debug("getCryptBT");
        SharedPreferences pref = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        return pref.getString(SETTINGS_CRYPT_BT, "");
    }

    /**
     * Stores the string unchanged; null removes the key.
     */
    public static synchronized void setCryptBT(Context context, String value) {
        log.debug("setCryptBT");
        SharedPreferences settings = context.getSharedPreferences(APPLICATION_SETTINGS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = settings.edit();
        edit.putString(SETTINGS_CRYPT_BT, value);
        edit.apply();
    }

    /**
     * Reads from the default preferences, not the named file, and returns a new empty HashSet when
     * the key is absent. Android documents that a set returned by getStringSet must not be
     * modified, so callers should copy it before changing it.
     */
    public static synchronized Set<String> getCookies(Context context) {
        log.debug("getCookies");
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getStringSet(PREF_COOKIES, new HashSet<>());
    }

    /**
     * Stores the whole set under PREF_COOKIES in the default preferences, replacing any earlier
     * set.
     */
    public static synchronized void setCookies(Context context, Set<String> cookies) {
        log.debug("setCookies");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putStringSet(PREF_COOKIES, cookies).apply();
        editor.apply();
    }

    /**
     * Clears the entire default preferences file, not just PREF_COOKIES, so any other keys held in
     * that file are removed too.
     */
    public static synchronized void deleteAllCookies(Context context) {
        log.debug("deleteAllCookies");
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.clear();
        editor.apply();
    }
}
