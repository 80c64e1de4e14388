/*
 * Formats money amounts with two decimals, spaces between thousands groups and a point before the
 * fraction; any failure is reported to Crashlytics and yields an empty string.
 */
package club.weldebex.utils;

import com.crashlytics.android.Crashlytics;

import java.util.Locale;

public class FundsValueFormatter {

    private FundsValueFormatter() {}

    public static String format(float value) {
        try {
            String formattedValue = String.format(Locale.getDefault(), "%.2f", value).replace(".", ",");
            String fractional = formattedValue.substring(formattedValue.indexOf(",") + 1);
            String whole = formattedValue.substring(0, formattedValue.indexOf(","));
            // Inserts a space every three digits from the right, stopping before the sign.
            // 1234567.5 gives "1 234 567.50", and -1234 gives "-1 234", which becomes "- 1 234.00"
            // below. Text without a comma, such as NaN, makes substring throw.
            for (int i = whole.length() - 3; i > (whole.startsWith("-") ? 1 : 0); i -= 3)
                whole = whole.substring(0, i) + " " + whole.substring(i);

            whole = whole + "." + fractional;

            if (whole.startsWith("-"))
                return "- " + whole.substring(1);

            return whole;
        }catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.log("FundsValueFormatter: value:"+ value);
            Crashlytics.log("FundsValueFormatter: formated value:"+ String.format(Locale.getDefault(), "%.2f", value));
            return  "";
        }
    }
}
