package com.ycsoft;

import sevn.android.api.lcdui.Image;

/**
 * Channel splash art. The game only clears these once its own start-up screens take over.
 */
public class ChannelInfo {
	/**
	 * These fields are static, so the images stay loaded until null is assigned.
	 */
	public static Image img_logos;
	public static Image img_BGColor;
}
