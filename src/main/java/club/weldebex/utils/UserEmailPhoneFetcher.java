/*
 * Picks an email address for the user from the device accounts. It scans them in the order the
 * account manager returns them and takes the first account name that fully matches the platform's
 * email pattern.
 */
package club.weldebex.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

public class UserEmailPhoneFetcher {

    private UserEmailPhoneFetcher() {
    }

    /**
     * The first device account whose name is an email address, or null when none is visible to
     * the app.
     */
    public static String getEmail(Context context) {
        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
                return account.name;
            }
        }
        return null;
    }
}
