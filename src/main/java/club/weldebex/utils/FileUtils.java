/*
 * Reads an asset entirely into memory and returns it as UTF-8 text, turning any read error into
 * FileNotFoundException.
 */
package club.weldebex.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {
    private static final Logger log = LoggerFactory.getLogger(FileUtils.class);
    public static String loadFromAsset(Context context, String assetName) throws FileNotFoundException {
        log.debug("loadFromAsset:{}",assetName);
        AssetManager am = context.getAssets();
        String result = null;
        try (DataInputStream is = new DataInputStream(am.open(assetName))) {
            // The buffer is sized from available(), so the read relies on that count covering the
            // whole asset. If the stream ends sooner, readFully throws and the asset is reported
            // as not found.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.readFully(buffer);
            result = new String(buffer, "UTF-8");
        } catch (IOException e) {
            log.error("loadJSONFromAsset:", e);
            throw new FileNotFoundException(assetName + "msg:" + e.getMessage());
        }
        return result;
    }
}
