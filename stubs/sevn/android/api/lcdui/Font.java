/*
 * Small stand-in written for this project: replaces the MIDP-style Font of the J2ME layer the
 * game was written against (not the original code). Sizes are fixed design pixels, with no
 * density scaling, because text is drawn into the game's fixed-size back buffer.
 */
package sevn.android.api.lcdui;

import java.util.HashMap;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font {

	public static final int FACE_SYSTEM = 0;
	public static final int FACE_MONOSPACE = 32;
	public static final int FACE_PROPORTIONAL = 64;
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int STYLE_ITALIC = 2;
	public static final int STYLE_UNDERLINED = 4;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;

	private static final HashMap<Integer, Font> cache = new HashMap<>();

	private final Paint paint;
	/** Pixels from the top of the font box to the baseline, and from the baseline to the bottom. */
	private final int ascent, descent;

	private Font(int face, int style, int size) {
		int px = size == SIZE_SMALL ? 16 : size == SIZE_LARGE ? 22 : 18;
		Typeface family = face == FACE_MONOSPACE ? Typeface.MONOSPACE
				: face == FACE_PROPORTIONAL ? Typeface.SANS_SERIF : Typeface.DEFAULT;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.create(family, style & (STYLE_BOLD | STYLE_ITALIC)));
		paint.setTextSize(px);
		paint.setUnderlineText((style & STYLE_UNDERLINED) != 0);
		Paint.FontMetrics fm = paint.getFontMetrics();
		int a = (int) Math.ceil(-fm.ascent);
		int d = (int) Math.ceil(fm.descent);
		if (a + d <= 0) {
			// No metrics available (e.g. a headless test runtime): use typical proportions.
			a = (int) Math.ceil(px * 0.93f);
			d = (int) Math.ceil(px * 0.25f);
		}
		ascent = a;
		descent = d;
	}

	/**
	 * MIDP throws IllegalArgumentException for an unknown face, style or size; this stub accepts
	 * any value.
	 */
	public static Font getFont(int face, int style, int size) {
		Integer key = (face << 16) | (style << 8) | size;
		synchronized (cache) {
			Font f = cache.get(key);
			if (f == null) {
				f = new Font(face, style, size);
				cache.put(key, f);
			}
			return f;
		}
	}

	public static Font getDefaultFont() {
		return getFont(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
	}

	/** Height of the font box: ascent plus descent, the box drawString's TOP/BOTTOM anchors use. */
	public int getHeight() {
		return ascent + descent;
	}

	public int stringWidth(String s) {
		// MIDP throws NullPointerException for null; this stub gives 0.
		return s == null ? 0 : Math.round(paint.measureText(s));
	}

	public int charWidth(char c) {
		return Math.round(paint.measureText(String.valueOf(c)));
	}

	int getAscent() {
		return ascent;
	}

	int getDescent() {
		return descent;
	}

	/** The text paint of this font, for Graphics. Do not modify it. */
	Paint getPaint() {
		return paint;
	}
}
