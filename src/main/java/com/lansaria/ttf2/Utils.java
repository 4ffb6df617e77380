package com.lansaria.ttf2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyreria.ttf2.TapTheFrog2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils {

	/**
	 * Decodes the image asset, scales it by scale and returns it encoded as PNG. Throws when the
	 * asset is missing or is no image.
	 */
	public static byte[] loadFromAsset(String fileName, float scale) throws IOException {
		Bitmap bitmap;
		InputStream in = TapTheFrog2.instance.getAssets().open(fileName);
		try {
			bitmap = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		if (bitmap == null)
			throw new IOException("Not an image: " + fileName);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
