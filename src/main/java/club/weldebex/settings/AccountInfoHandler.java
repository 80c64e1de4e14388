/*
 * Keeps the account state, a reason string for that state, and the balance in one private
 * SharedPreferences file. Each static save/get pair reopens the file by name. Reads return
 * defaults when nothing has been stored: state 0, an empty reason, and a zero balance.
 */
package club.weldebex.settings;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Обработчик настроек пользовательского аккаунта
 */
public class AccountInfoHandler {

    private static final String ACCOUNT_INFO_HANDLER_FILE_NAME = "WELDEBEX_ACCOUNT_INFO_HANDLER_FILE_NAME";

    private static final String SETTINGS_NAME_ACCOUNT_STATE = "SETTINGS_NAME_ACCOUNT_STATE";
    private static final String SETTINGS_NAME_ACCOUNT_STATE_COUSE = "SETTINGS_NAME_ACCOUNT_STATE_COUSE";

    private static final String SETTINGS_NAME_ACCOUNT_BALANCE = "SETTINGS_NAME_ACCOUNT_BALANCE";

    /**
     * States 0 to 8 are stored as plain ints, and nothing checks the range, so getAccountState
     * returns whatever int was last saved.
     */
    public static final int ACCOUNT_STATE_WAITING_PHONE = 0;
    public static final int ACCOUNT_STATE_WAITING_CONFIRM = 1;
    public static final int ACCOUNT_STATE_WAITING_DOCUMENTS_PHOTO = 2;
    public static final int ACCOUNT_STATE_WAITING_ACCESS = 3;
    public static final int ACCOUNT_STATE_WAITING_CONTRACT_AGREE = 4;
    public static final int ACCOUNT_STATE_DOCUMENTS_REJECTED = 5;
    public static final int ACCOUNT_STATE_COMPLETE = 6;
    public static final int ACCOUNT_STATE_CONTRACT_NOT_AGREED = 7;
    public static final int ACCOUNT_STATE_ACCOUNT_BLOCKED = 8;


    public static void saveNewAccountState(Context context, int newState) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountInfoHandlerPrefsEditor = accountInfoHandlerPrefs.edit();

        accountInfoHandlerPrefsEditor.putInt(SETTINGS_NAME_ACCOUNT_STATE, newState);
        // commit writes to disk synchronously and blocks the caller; its success flag is ignored.
        accountInfoHandlerPrefsEditor.commit();
    }

    public static int getAccountState(Context context) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);

        // A default of 0 means a fresh install reads as ACCOUNT_STATE_WAITING_PHONE.
        return accountInfoHandlerPrefs.getInt(SETTINGS_NAME_ACCOUNT_STATE, 0);
    }

    public static void saveNewAccountStateCouse(Context context, String couse) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountInfoHandlerPrefsEditor = accountInfoHandlerPrefs.edit();

        // Saving null removes the key, so the next read returns the empty default again.
        accountInfoHandlerPrefsEditor.putString(SETTINGS_NAME_ACCOUNT_STATE_COUSE, couse);
        accountInfoHandlerPrefsEditor.commit();
    }

    public static String getAccountStateCouse(Context context) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);

        return accountInfoHandlerPrefs.getString(SETTINGS_NAME_ACCOUNT_STATE_COUSE, "");
    }



    public static void saveAccountBalance(Context context, float balance) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor accountInfoHandlerPrefsEditor = accountInfoHandlerPrefs.edit();

        accountInfoHandlerPrefsEditor.putFloat(SETTINGS_NAME_ACCOUNT_BALANCE, balance);
        // Unlike the state writes, apply returns at once and writes to disk in the background.
        // Later reads in the same process still see the new value immediately.
        accountInfoHandlerPrefsEditor.apply();
    }

    public static float getAccountBalance(Context context) {
        SharedPreferences accountInfoHandlerPrefs = context.getSharedPreferences(ACCOUNT_INFO_HANDLER_FILE_NAME, Context.MODE_PRIVATE);

        // Returns 0 until a balance has been saved.
        return accountInfoHandlerPrefs.getFloat(SETTINGS_NAME_ACCOUNT_BALANCE, 0f);
    }
}
