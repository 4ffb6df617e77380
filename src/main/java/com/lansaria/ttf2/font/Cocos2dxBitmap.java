package com.lansaria.ttf2.font;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.lansaria.ttf2.NativeBridge;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Draws text into bitmaps for native code and measures it. Text is wrapped at spaces to a width
 * (0: no wrapping) and at new lines; a word wider than the width is broken where it stops fitting.
 */
public class Cocos2dxBitmap {
	private static final int HORIZONTAL_ALIGN_RIGHT = 2;
	private static final int HORIZONTAL_ALIGN_CENTER = 3;

	private static Context context;

	public static void setContext(Context context) {
		Cocos2dxBitmap.context = context;
	}

	/**
	 * Draws text in fontName (an asset when it ends in .ttf), fontSize and ARGB color into a bitmap
	 * width wide (0: as wide as the text) and height tall (0: as tall as the wrapped text), aligned
	 * by alignment's low four bits; the high four bits, vertical, are 0 (top). Native code gets the
	 * bitmap's width, height and pixel bytes.
	 */
	public static void createTextBitmap(String text, String fontName, float fontSize, int height, int width,
			int alignment, int color) {
		Paint paint = newPaint(fontSize);
		paint.setTypeface(fontName.endsWith(".ttf") ? Typeface.createFromAsset(context.getAssets(), fontName)
				: Typeface.create(fontName, Typeface.NORMAL));
		paint.setColor(color);
		List<String> lines = wrap(text, paint, width);
		int bitmapWidth = width;
		if (bitmapWidth == 0) {
			for (String line : lines) {
				bitmapWidth = Math.max(bitmapWidth, (int) Math.ceil(paint.measureText(line)));
			}
		}
		int lineHeight = lineHeight(paint);
		int bitmapHeight = height != 0 ? height : lineHeight * lines.size();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(bitmapWidth, 1), Math.max(bitmapHeight, 1),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		float y = -paint.getFontMetricsInt().top;
		for (String line : lines) {
			float space = bitmap.getWidth() - paint.measureText(line);
			float x;
			switch (alignment & 0x0F) {
			case HORIZONTAL_ALIGN_RIGHT: x = space; break;
			case HORIZONTAL_ALIGN_CENTER: x = space / 2; break;
			default: x = 0; break;
			}
			canvas.drawText(line, x, y, paint);
			y += lineHeight;
		}
		ByteBuffer pixels = ByteBuffer.allocate(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		NativeBridge.nativeInitBitmapDC(bitmap.getWidth(), bitmap.getHeight(), pixels.array());
	}

	public static float measureString(String text, float size) {
		return newPaint(size).measureText(text);
	}

	/**
	 * The height of text wrapped to width, as createTextBitmap wraps it.
	 */
	public static float measureStringHeight(String text, float size, float width) {
		Paint paint = newPaint(size);
		return lineHeight(paint) * wrap(text, paint, width).size();
	}

	private static Paint newPaint(float size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		return paint;
	}

	private static int lineHeight(Paint paint) {
		Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
		return metrics.bottom - metrics.top;
	}

	private static List<String> wrap(String text, Paint paint, float width) {
		List<String> lines = new ArrayList<String>();
		for (String paragraph : text.split("\n", -1)) {
			String line = null;
			for (String word : paragraph.split(" ", -1)) {
				if (line != null && width > 0 && paint.measureText(line + " " + word) > width) {
					lines.add(line);
					line = null;
				}
				line = line == null ? word : line + " " + word;
				while (width > 0 && paint.measureText(line) > width) {
					int fits = 1;
					while (paint.measureText(line, 0, fits + 1) <= width) {
						fits++;
					}
					lines.add(line.substring(0, fits));
					line = line.substring(fits);
				}
			}
			lines.add(line);
		}
		return lines;
	}
}
