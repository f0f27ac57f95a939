package com.garnovik.utils;

import android.graphics.Bitmap;

/**
 * Shrinks a bitmap so its longer side equals maxSide. Example: 4000x3000 with maxSide 1000 gives
 * scale 0.25, so 1000x750. Neither side drops below 1 pixel.
 */
public class BitmapUtils {

	/**
	 * 等比缩小图片，使长边不超过 maxSide；已不超过时原样返回
	 */
	public static Bitmap revitionImageSize(Bitmap bitmap, int maxSide) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.max(width, height);
		if (side <= maxSide) {
			return bitmap;
		}
		float scale = (float) maxSide / side;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
