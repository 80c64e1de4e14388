/*
 * Hides a 32-bit number in the lowest bit of pixels in a bitmap's top row, framed by two fixed
 * marker words so a written mark can be told from ordinary pixel data.
 */
package club.weldebex.files;

import android.graphics.Bitmap;

public class ImageChecker {

	private static final int MAGIC_A = 0x17EB50;
	private static final int MAGIC_B = 0x841AF3;

	private ImageChecker() {
	}

	/**
	 * A stored value of 0 cannot be told from a missing mark, since mismatched markers also give
	 * 0.
	 */
	public static int getWatermark(Bitmap image) {
		if((getWatermark(image, 0) == MAGIC_A) && (getWatermark(image, 2) == MAGIC_B)) {
			return getWatermark(image, 1);
		}
		return 0;
	}
	
	public static void setWatermark(Bitmap image, int wm) {
		setWatermark(image, 0, MAGIC_A);
		setWatermark(image, 1, wm);
		setWatermark(image, 2, MAGIC_B);
	}
	
	/**
	 * Word idx occupies pixels idx*32 to idx*32+31 of row 0, with bit i in pixel idx*32+i; a
	 * bitmap narrower than 96 pixels never matches the second marker.
	 */
	private static int getWatermark(Bitmap image, int idx) {
		int wm = 0;
		if(image.getWidth() < 32 * (idx + 1))
			return wm;
		for (int i = 0; i < 32; i++) {
			int pos = idx * 32 + i;
			int pixel = image.getPixel(pos, 0);
			if((pixel & 0x01) > 0) {
				wm |= (0x1 << i);
			}
		}
		return wm;
	}
	
	private static void setWatermark(Bitmap image, int idx, int wm) {
		if(image.getWidth() < 32 * (idx + 1))
			return;
		for (int i = 0; i < 32; i++) {
			int pos = idx * 32 + i;
			int pixel = image.getPixel(pos, 0);
			// Only bit 0 of the ARGB value changes, which is the lowest blue bit; setPixel needs a
			// mutable bitmap.
			if((wm & (0x1 << i)) != 0) {
				image.setPixel(pos, 0, (pixel | 0x01));
			} else {
				image.setPixel(pos, 0, (pixel & 0xFFFFFFFE));
			}
		}
	}
}
