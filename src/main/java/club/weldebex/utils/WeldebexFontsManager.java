/*
 * Loads five typefaces from assets once and applies them to TextViews by enum key. init must run
 * before setFont; until then, setFont only logs and leaves the view as it is.
 */
package club.weldebex.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.EnumMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WeldebexFontsManager {
    private static final Logger log = LoggerFactory.getLogger(WeldebexFontsManager.class);

    static private Map<Fonts, Typeface> fonts;

    static public void init(AssetManager am) {
        // The map is assigned before the fonts load, so if createFromAsset throws on a missing
        // file, later setFont calls see a partly filled map and get null for fonts not yet loaded.
        fonts = new EnumMap<Fonts, Typeface>(Fonts.class);
        fonts.put(Fonts.MUSEO_SANS_CYRL_300, Typeface.createFromAsset(am, "museo_sans_cyrl_300.ttf"));
        fonts.put(Fonts.ROUBLE, Typeface.createFromAsset(am, "rouble.ttf"));
        fonts.put(Fonts.ROBOTO_MEDIUM, Typeface.createFromAsset(am, "Roboto-Medium.ttf"));
        fonts.put(Fonts.ROBOTO_REGULAR, Typeface.createFromAsset(am, "Roboto-Regular.ttf"));
        fonts.put(Fonts.ROBOTO_BOLD, Typeface.createFromAsset(am, "Roboto-Bold.ttf"));
    }

    static public void setFont(TextView tv, Fonts font) {
        if (fonts == null) {
            log.debug("not inited");
            return;
        }
        tv.setTypeface(fonts.get(font));
    }

    public enum Fonts {
        MUSEO_SANS_CYRL_300,
        ROUBLE,
        ROBOTO_MEDIUM,
        ROBOTO_REGULAR,
        ROBOTO_BOLD
    }
}
