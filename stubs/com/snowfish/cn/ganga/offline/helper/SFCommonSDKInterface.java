/*
 * Small stand-in written for this project for the billing and more-games SDK, which is not
 * available here (not the original SDK). It never charges anything: "more games" does nothing,
 * the exit hook only asks the player whether to quit, and every payment is answered unpaid.
 */
package com.snowfish.cn.ganga.offline.helper;

import android.app.Activity;
import android.app.AlertDialog;

public final class SFCommonSDKInterface {

	/** The answer of a payment. Only a test sets it to true, to try the game's paid branch. */
	public static boolean answerPaid = false;

	/** Receives the answer of a payment request. */
	public interface PayListener {
		void onResult(boolean paid);
	}

	private SFCommonSDKInterface() {
	}

	/** Stand-in: nothing is charged; the request is answered at once (unpaid). */
	public static void pay(Activity activity, int point, PayListener listener) {
		listener.onResult(answerPaid);
	}

	/** Stand-in: there is no more-games page, so this does nothing. */
	public static void viewMoreGames(Activity activity) {
	}

	/**
	 * Asks whether to quit (call on the UI thread): Yes gives onGameExit(true), No or Back gives
	 * onGameExit(false). Without a usable activity the answer is true.
	 */
	public static void onExit(Activity activity, final SFGameExitListener listener) {
		if (listener == null) {
			return;
		}
		if (activity == null || activity.isFinishing()) {
			listener.onGameExit(true);
			return;
		}
		new AlertDialog.Builder(activity)
				.setMessage("Quit the game?")
				.setPositiveButton("Yes", (d, which) -> listener.onGameExit(true))
				.setNegativeButton("No", (d, which) -> listener.onGameExit(false))
				.setOnCancelListener(d -> listener.onGameExit(false))
				.show();
	}
}
