/*
 * Small stand-in written for this project: replaces the MIDP-style Graphics of the J2ME layer
 * the game was written against (not the original code). It draws into an Android Bitmap through
 * a Canvas. Translation is kept here and added to every coordinate; setClip replaces the clip.
 * Methods never throw: null images/strings and empty sizes draw nothing.
 */
package sevn.android.api.lcdui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;
	public static final int SOLID = 0;
	public static final int DOTTED = 1;

	private final Bitmap target;
	private final Canvas canvas;
	private final int baseSave;
	private final Paint fill = new Paint();
	private final Paint stroke = new Paint();
	private final Paint bitmapPaint = new Paint();
	private final Paint text = new Paint();
	private final Rect src = new Rect();
	private final Rect dst = new Rect();
	private final RectF box = new RectF();
	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];

	private int tx, ty;
	private int clipX, clipY, clipW, clipH; // device coordinates
	private int color;
	private Font font;

	/** A Graphics drawing into the given mutable bitmap, in the MIDP paint-start state. */
	public Graphics(Bitmap target) {
		this.target = target;
		canvas = new Canvas(target);
		baseSave = canvas.getSaveCount();
		fill.setStyle(Paint.Style.FILL);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(0);
		bitmapPaint.setFilterBitmap(false);
		reset();
	}

	/** Restores the MIDP paint-start state: origin 0,0, clip = whole target, black, default font. */
	public void reset() {
		tx = 0;
		ty = 0;
		setColor(0);
		setFont(null);
		setClip(0, 0, target.getWidth(), target.getHeight());
	}

	// ---- state ----

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	public void setClip(int x, int y, int w, int h) {
		clipX = x + tx;
		clipY = y + ty;
		clipW = Math.max(w, 0);
		clipH = Math.max(h, 0);
		if (clipW == 0 || clipH == 0) {
			clipW = 0;
			clipH = 0;
		}
		canvas.restoreToCount(baseSave);
		canvas.save();
		canvas.clipRect(clipX, clipY, clipX + clipW, clipY + clipH);
	}

	public int getClipX() {
		return clipX - tx;
	}

	public int getClipY() {
		return clipY - ty;
	}

	public int getClipWidth() {
		return clipW;
	}

	public int getClipHeight() {
		return clipH;
	}

	public void setColor(int rgb) {
		color = 0xFF000000 | (rgb & 0xFFFFFF);
		fill.setColor(color);
		stroke.setColor(color);
	}

	public void setColor(int r, int g, int b) {
		// Components outside 0 to 255 are clamped here; MIDP throws IllegalArgumentException
		// instead.
		setColor((clamp(r) << 16) | (clamp(g) << 8) | clamp(b));
	}

	public int getColor() {
		return color & 0xFFFFFF;
	}

	public void setFont(Font f) {
		font = f != null ? f : Font.getDefaultFont();
		text.set(font.getPaint());
	}

	public Font getFont() {
		return font;
	}

	// ---- shapes ----

	public void fillRect(int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			canvas.drawRect(x + tx, y + ty, x + tx + w, y + ty + h, fill);
		}
	}

	/** Outline covering (w+1) x (h+1) pixels. */
	public void drawRect(int x, int y, int w, int h) {
		if (w < 0 || h < 0) {
			return;
		}
		fillRect(x, y, w + 1, 1);
		fillRect(x, y + h, w + 1, 1);
		fillRect(x, y + 1, 1, h - 1);
		fillRect(x + w, y + 1, 1, h - 1);
	}

	/** One pixel wide, both end points included. */
	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			return;
		}
		canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, stroke);
		canvas.drawPoint(x2 + tx + 0.5f, y2 + ty + 0.5f, stroke);
	}

	/** MIDP angles: degrees, 0 at 3 o'clock, positive counter-clockwise. */
	public void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		if (w > 0 && h > 0 && arcAngle != 0) {
			box.set(x + tx, y + ty, x + tx + w, y + ty + h);
			canvas.drawArc(box, -startAngle, -arcAngle, true, fill);
		}
	}

	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		if (w >= 0 && h >= 0 && arcAngle != 0) {
			box.set(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f);
			canvas.drawArc(box, -startAngle, -arcAngle, false, stroke);
		}
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (w > 0 && h > 0) {
			box.set(x + tx, y + ty, x + tx + w, y + ty + h);
			canvas.drawRoundRect(box, Math.max(arcWidth, 0) / 2f, Math.max(arcHeight, 0) / 2f, fill);
		}
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcWidth, int arcHeight) {
		if (w >= 0 && h >= 0) {
			box.set(x + tx + 0.5f, y + ty + 0.5f, x + tx + w + 0.5f, y + ty + h + 0.5f);
			canvas.drawRoundRect(box, Math.max(arcWidth, 0) / 2f, Math.max(arcHeight, 0) / 2f, stroke);
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path p = new Path();
		p.moveTo(x1 + tx, y1 + ty);
		p.lineTo(x2 + tx, y2 + ty);
		p.lineTo(x3 + tx, y3 + ty);
		p.close();
		canvas.drawPath(p, fill);
	}

	// ---- text ----

	/** Anchor 0 means TOP|LEFT. TOP = top of the font box, BOTTOM = its bottom, BASELINE = baseline. */
	public void drawString(String s, int x, int y, int anchor) {
		// A null string draws nothing here, where MIDP throws NullPointerException.
		if (s == null || s.isEmpty()) {
			return;
		}
		if ((anchor & HCENTER) != 0) {
			x -= font.stringWidth(s) / 2;
		} else if ((anchor & RIGHT) != 0) {
			x -= font.stringWidth(s);
		}
		if ((anchor & BOTTOM) != 0) {
			y -= font.getDescent();
		} else if ((anchor & BASELINE) == 0) {
			y += font.getAscent();
		}
		text.setColor(color);
		canvas.drawText(s, x + tx, y + ty, text);
	}

	public void drawSubstring(String s, int offset, int len, int x, int y, int anchor) {
		// An out-of-range offset or length draws nothing, where MIDP throws
		// StringIndexOutOfBoundsException.
		if (s != null && offset >= 0 && len > 0 && offset + len <= s.length()) {
			drawString(s.substring(offset, offset + len), x, y, anchor);
		}
	}

	public void drawChar(char c, int x, int y, int anchor) {
		drawString(String.valueOf(c), x, y, anchor);
	}

	// ---- images ----

	public void drawImage(Image img, int x, int y, int anchor) {
		// A null image draws nothing here, unlike MIDP, which throws NullPointerException.
		if (img == null) {
			return;
		}
		Bitmap b = img.getBitmap();
		int w = b.getWidth(), h = b.getHeight();
		x = anchorX(x, w, anchor) + tx;
		y = anchorY(y, h, anchor) + ty;
		src.set(0, 0, w, h);
		dst.set(x, y, x + w, y + h);
		canvas.drawBitmap(b, src, dst, bitmapPaint);
	}

	/**
	 * MIDP transforms 0..7 (NONE, MIRROR_ROT180, MIRROR, ROT180, MIRROR_ROT270, ROT90, ROT270,
	 * MIRROR_ROT90). The anchor applies to the transformed box. The region is clamped to the image.
	 */
	public void drawRegion(Image img, int xs, int ys, int w, int h, int transform, int xd, int yd, int anchor) {
		if (img == null) {
			return;
		}
		Bitmap b = img.getBitmap();
		// A region reaching past the image is clamped to it here; MIDP throws
		// IllegalArgumentException for such a region.
		if (xs < 0) {
			w += xs;
			xs = 0;
		}
		if (ys < 0) {
			h += ys;
			ys = 0;
		}
		w = Math.min(w, b.getWidth() - xs);
		h = Math.min(h, b.getHeight() - ys);
		// An unknown transform is ignored here, where MIDP throws IllegalArgumentException.
		if (w <= 0 || h <= 0 || transform < 0 || transform > 7) {
			return;
		}
		// X = a*u + c*v + e, Y = b*u + d*v + f for a point (u,v) of the region.
		float a = 1, c = 0, e = 0, bb = 0, d = 1, f = 0;
		switch (transform) {
		case 1: d = -1; f = h; break;
		case 2: a = -1; e = w; break;
		case 3: a = -1; e = w; d = -1; f = h; break;
		case 4: a = 0; c = 1; bb = 1; d = 0; break;
		case 5: a = 0; c = -1; e = h; bb = 1; d = 0; break;
		case 6: a = 0; c = 1; bb = -1; d = 0; f = w; break;
		case 7: a = 0; c = -1; e = h; bb = -1; d = 0; f = w; break;
		default: break;
		}
		boolean swap = transform >= 4;
		int bw = swap ? h : w, bh = swap ? w : h;
		// A BASELINE anchor on an image is read as TOP here, while MIDP rejects it with
		// IllegalArgumentException.
		int x = anchorX(xd, bw, anchor) + tx;
		int y = anchorY(yd, bh, anchor) + ty;
		values[0] = a;
		values[1] = c;
		values[2] = e + x;
		values[3] = bb;
		values[4] = d;
		values[5] = f + y;
		values[8] = 1;
		matrix.setValues(values);
		src.set(xs, ys, xs + w, ys + h);
		dst.set(0, 0, w, h);
		canvas.save();
		canvas.concat(matrix);
		canvas.drawBitmap(b, src, dst, bitmapPaint);
		canvas.restore();
	}

	/** Pixel (c,r) is rgb[offset + r*scan + c]. processAlpha false draws every pixel opaque. */
	public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean processAlpha) {
		if (rgb == null || w <= 0 || h <= 0) {
			return;
		}
		int first = offset, last = offset + (h - 1) * scan;
		// Offsets that would leave the array draw nothing, where MIDP throws
		// ArrayIndexOutOfBoundsException.
		if (Math.min(first, last) < 0 || Math.max(first, last) + w > rgb.length) {
			return;
		}
		int[] px = new int[w * h];
		int mask = processAlpha ? 0 : 0xFF000000;
		for (int r = 0; r < h; r++) {
			int from = offset + r * scan;
			for (int col = 0; col < w; col++) {
				px[r * w + col] = rgb[from + col] | mask;
			}
		}
		Bitmap b = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
		src.set(0, 0, w, h);
		dst.set(x + tx, y + ty, x + tx + w, y + ty + h);
		canvas.drawBitmap(b, src, dst, bitmapPaint);
		b.recycle();
	}

	// ---- helpers ----

	private static int anchorX(int x, int w, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - w / 2;
		}
		return (anchor & RIGHT) != 0 ? x - w : x;
	}

	private static int anchorY(int y, int h, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - h / 2;
		}
		return (anchor & BOTTOM) != 0 ? y - h : y;
	}

	private static int clamp(int v) {
		return v < 0 ? 0 : v > 255 ? 255 : v;
	}
}
