/*
 * Small stand-in written for this project: replaces the MIDP-style Image of the J2ME layer the
 * game was written against (not the original code). Wraps an Android Bitmap; resource images
 * are read from the APK assets through Host.context.
 */
package sevn.android.api.lcdui;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import sevn.android.api.Host;

public class Image {

	private final Bitmap bitmap;
	private final boolean mutable;

	private Image(Bitmap bitmap, boolean mutable) {
		this.bitmap = bitmap;
		this.mutable = mutable;
	}

	/** Decodes assets/&lt;name&gt; (a leading '/' is dropped). Immutable. */
	public static Image createImage(String name) throws IOException {
		// A null name gives IOException in this stub, unlike MIDP's createImage, which throws
		// NullPointerException.
		if (name == null) {
			throw new IOException("null image name");
		}
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		Context c = Host.context;
		if (c == null) {
			throw new IOException("Host.init was not called");
		}
		Bitmap b;
		try (InputStream in = c.getAssets().open(name)) {
			b = BitmapFactory.decodeStream(in, null, options());
		}
		if (b == null) {
			throw new IOException("cannot decode " + name);
		}
		return new Image(b, false);
	}

	/** Decodes encoded image data (PNG etc.). Immutable. Undecodable data: IllegalArgumentException. */
	public static Image createImage(byte[] data, int offset, int length) {
		if (offset < 0 || length < 0 || offset + length > data.length) {
			throw new ArrayIndexOutOfBoundsException("bad offset/length");
		}
		Bitmap b = BitmapFactory.decodeByteArray(data, offset, length, options());
		if (b == null) {
			throw new IllegalArgumentException("cannot decode image data");
		}
		return new Image(b, false);
	}

	/** A mutable image whose pixels all start opaque white. */
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad image size");
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		return new Image(b, true);
	}

	/** An immutable image from ARGB pixels; alpha false makes every pixel opaque. */
	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("bad image size");
		}
		int[] px = rgb;
		if (!processAlpha) {
			px = new int[width * height];
			for (int i = 0; i < px.length; i++) {
				px[i] = rgb[i] | 0xFF000000;
			}
		}
		return new Image(Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888), false);
	}

	/** A new Graphics in the default state. Only for mutable images (else IllegalStateException). */
	public Graphics getGraphics() {
		if (!mutable) {
			throw new IllegalStateException("image is immutable");
		}
		return new Graphics(bitmap);
	}

	/** Same argument order as Bitmap.getPixels: unpremultiplied ARGB. */
	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** The backing bitmap (for Graphics and the host). Do not modify an immutable image's bitmap. */
	public Bitmap getBitmap() {
		return bitmap;
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inScaled = false;
		return o;
	}
}
