package com.ycgame.thor2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.yc.MainDisp;
import com.yc.MainMIDlet;
import com.yc.RMSMg;
import com.yc.SMSCanvas;

import sevn.android.api.Host;

/**
 * The start: creates MainMIDlet, MainDisp, the view that shows the game's back buffer and the
 * game thread, and hands keys, taps, pause and resume to MainDisp.
 */
public class GameActivity extends Activity {
	private static GameActivity instance;

	/** True while a payment request waits for its answer; the script engine spins on it. */
	public static volatile boolean isSend;
	public static boolean isPayForGame;
	public static boolean isPayForBox;
	public static boolean isPayForHalfPrice;
	public static boolean isPayForTiyan;
	public static boolean isPayForAlive;
	public static boolean hasPay;

	private static final String PREFS = "pay";

	private MainDisp disp;

	public static GameActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// loadPay and prefs() read Host.context, so they run after Host.init.
		Host.init(this);
		// The flags are loaded before MainMIDlet and MainDisp are built, so the game sees past
		// purchases from the start.
		loadPay();
		// Defaults to false when nothing has been stored yet.
		SMSCanvas.bFirstReadInfo = prefs().getBoolean("firstReadInfo", false);

		new MainMIDlet();
		disp = new MainDisp();
		MainMIDlet.disp = disp;
		View view = new GameView(this);
		setContentView(view);
		// This size is provisional; GameView.onSizeChanged overwrites it once the view is laid
		// out.
		MainDisp.screenWidth = getResources().getDisplayMetrics().widthPixels;
		MainDisp.screenHeight = getResources().getDisplayMetrics().heightPixels;
		new GameThread(disp, view).start();
		MainDisp.alive = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		disp.showNotify();
	}

	@Override
	protected void onPause() {
		super.onPause();
		disp.hideNotify();
		// Options live in memory until the settings are saved; keep them here (as FastSaveGame
		// does, but without touching disp.Rms, which the slot screen may be using).
		if (MainDisp.game != null) {
			new RMSMg(MainDisp.game).saveSetting();
		}
		// The pay flags and bFirstReadInfo are committed on every pause.
		savePay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GameThread.getInstance().end();
		MainDisp.alive = false;
		// Only a real finish kills the process; any other destroy leaves it running.
		if (isFinishing()) {
			Process.killProcess(Process.myPid());
		}
	}

	/** Leaves the game: ends the activity, and with it the game thread and the process. */
	public void exit() {
		// finish is posted to the UI thread, so exit can be called from the game thread.
		runOnUiThread(new Runnable() {
			public void run() {
				finish();
			}
		});
	}

	public void platformRequest(String url) throws Exception {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** Asks the billing service to charge point nPoint; the answer clears isSend. */
	public void pay(final int nPoint) {
		// Set before posting, so anything polling isSend waits even before the SDK is reached.
		isSend = true;
		runOnUiThread(new Runnable() {
			public void run() {
				SFCommonSDKInterface.pay(GameActivity.this, nPoint,
						new SFCommonSDKInterface.PayListener() {
							public void onResult(boolean paid) {
								if (paid) {
									setPaid(nPoint);
								}
								// Cleared on both outcomes. On success the flag is set first, so a
								// waiter that sees isSend fall also sees the purchase.
								isSend = false;
							}
						});
			}
		});
	}

	/** Sets the flag that the game reads for a paid point. */
	private static void setPaid(int nPoint) {
		// Points 4, 5, 7, 8 and 9 each have their own flag; any other point only sets hasPay.
		// Every payment is persisted at once.
		switch (nPoint) {
		case 4:
			isPayForHalfPrice = true;
			break;
		case 5:
			isPayForBox = true;
			break;
		case 7:
			isPayForGame = true;
			break;
		case 8:
			isPayForAlive = true;
			break;
		case 9:
			isPayForTiyan = true;
			break;
		default:
			hasPay = true;
			break;
		}
		savePay();
	}

	/** Forgets the payment in flight. */
	public void cancelSmsStates() {
		isSend = false;
	}

	private static SharedPreferences prefs() {
		return Host.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void savePay() {
		// commit writes synchronously, so the flags are stored before this returns.
		prefs().edit().putBoolean("game", isPayForGame).putBoolean("box", isPayForBox)
				.putBoolean("halfPrice", isPayForHalfPrice).putBoolean("tiyan", isPayForTiyan)
				.putBoolean("alive", isPayForAlive).putBoolean("hasPay", hasPay)
				.putBoolean("firstReadInfo", SMSCanvas.bFirstReadInfo).commit();
	}

	public static void loadPay() {
		SharedPreferences p = prefs();
		isPayForGame = p.getBoolean("game", false);
		isPayForBox = p.getBoolean("box", false);
		isPayForHalfPrice = p.getBoolean("halfPrice", false);
		isPayForTiyan = p.getBoolean("tiyan", false);
		isPayForAlive = p.getBoolean("alive", false);
		hasPay = p.getBoolean("hasPay", false);
	}

	public static void saveRestLife() {
		if (MainDisp.game != null && MainDisp.game.player != null) {
			// restLife is only written here; loadPay does not read it back.
			prefs().edit().putInt("restLife", MainDisp.game.player.restLife).commit();
		}
	}

	/** Android keys to the game's codes: MENU is the left soft key, ENTER the centre key. */
	private static int gameKey(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return MainDisp.KEY_SOFTKEY1;
		case KeyEvent.KEYCODE_ENTER:
			return MainDisp.KEY_SOFTKEY3;
		}
		return keyCode;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeats are dropped, so a held key counts as one press until it is released.
		if (event.getRepeatCount() == 0) {
			disp.keyPressed(gameKey(keyCode));
		}
		// Every key is consumed, BACK included, so none reaches the Activity's default handling.
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int nKey = gameKey(keyCode);
		// keyPressed remaps through keyTable, keyReleased does not, so the release is remapped here.
		byte[] table = disp.keyTable;
		// keyTable holds (from, to) pairs, and only the first match applies.
		for (int i = 0; table != null && i < table.length; i += 2) {
			if (nKey == table[i]) {
				nKey = table[i + 1];
				break;
			}
		}
		disp.keyReleased(nKey);
		return true;
	}

	/** Shows the back buffer stretched over the window and turns touches into design pixels. */
	static class GameView extends View {
		GameView(Context context) {
			super(context);
			setFocusable(true);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			MainDisp.screenWidth = w;
			MainDisp.screenHeight = h;
			// decWidth may still be 0 here. px and py then stay unchanged, and touches are ignored
			// while they are 0.
			if (MainDisp.decWidth > 0 && MainDisp.decHeight > 0) {
				MainDisp.px = (float) w / MainDisp.decWidth;
				MainDisp.py = (float) h / MainDisp.decHeight;
			}
		}

		@Override
		protected void onDraw(Canvas canvas) {
			GameThread.getInstance().show(canvas, getWidth(), getHeight());
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Touches that arrive before the scale is known are swallowed.
			if (MainDisp.px == 0 || MainDisp.py == 0) {
				return true;
			}
			// Scales to design pixels and clamps to the screen. For example, 1280 wide over
			// decWidth 640 gives px 2, and x 1300 becomes 639.
			float x = Math.max(0, Math.min(MainDisp.decWidth - 1, event.getX() / MainDisp.px));
			float y = Math.max(0, Math.min(MainDisp.decHeight - 1, event.getY() / MainDisp.py));
			MainDisp disp = GameThread.getInstance().mc;
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				disp.pointerPressed(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				disp.pointerDragged(x, y);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				disp.pointerReleased(x, y);
				break;
			}
			return true;
		}
	}
}
