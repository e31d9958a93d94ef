package com.yc;

/**
 * Billing canvas state. bFirstReadInfo is false until the first settings save of this install;
 * GameActivity restores it at start-up.
 */
public class SMSCanvas {
	/**
	 * Persisted with the payment flags by GameActivity.savePay.
	 */
	public static boolean bFirstReadInfo;
}
