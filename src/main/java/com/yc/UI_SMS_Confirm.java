/*
 * Shows the billing-point text over a background image and lets the player send or cancel.
 * SOFTKEY1 sends Games.currentSmsPoint. SOFTKEY2 cancels the pending SMS state, and ExitConfirm
 * then restores the status saved in disp.nSaveStatusBeforeRunConfirm. ExitConfirm also clears
 * game.nother and input, and calls the player's GetsetGameTimer(false).
 */
package com.yc;

import com.ycgame.thor2.GameActivity;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

/**
 * 说明 ：短信计费确认界面
 */
public class UI_SMS_Confirm extends GameUI {

	public static int uiID;
	private String[] smsPointInfo;
	Image background;

	public UI_SMS_Confirm(Games _g) {
		super(_g);
		disp = _g.disp;
		// A failed load is ignored and leaves background null.
		try {
			background = Image.createImage("/background.png");
		} catch (Exception e) {
		}
	}

	public static void setUiID(int id) {
		uiID = id;
	}

	/**
	 * Function: 退出确认界面，恢复之前的状态
	 */
	void ExitConfirm() {
		game.getSetStatus(0, disp.nSaveStatusBeforeRunConfirm, true);
		nUIOldStatus = 0;
		game.nother.removeAllElements();
		disp.clearKey();
		disp.clearPointer();
		if (game.player != null) {
			game.player.GetsetGameTimer(false);
		}
	}

	void doKey(int _key, int repeat, int pointer) {
		int posx = -1;
		int posy = -1;
		int key = _key;
		disp.ClearPointerRect();

		if (pointer != 0) {
			game.disp.playSound(32);
			disp.clearPointer();
			// The bottom-right 60x60 box is cancel, and the bottom-centre 60x50 box is send.
			disp.setPointerRect(0, MainDisp.decWidth - 60, MainDisp.decHeight - 60, 60, 60, MainDisp.KEY_SOFTKEY2);
			disp.setPointerRect(1, MainDisp.decWidth / 2 - 30, MainDisp.decHeight - 50, 60, 50, MainDisp.KEY_SOFTKEY1);
			posx = pointer >> 16;
			posy = pointer & 0xffff;
			key = disp.PointerArea(posx, posy);

		}

		switch (key) {
		case MainDisp.KEY_SOFTKEY1: // 确认发送
			game.fin_send_sms(Games.currentSmsPoint);
			break;
		case MainDisp.KEY_SOFTKEY2:
			GameActivity.getInstance().cancelSmsStates();
			ExitConfirm();
			break;
		default:
			break;
		}
		disp.clearKey();
		disp.clearPointer();
	}

	void drawUI(Graphics g, int clip) {
		int uiWidth = MainDisp.decWidth;
		int textH = 25;
		int uiTop = 10;
		g.drawImage(background, 0, 0, 0);
		// The detail text is split again on every frame to fit the screen width minus a 10-pixel
		// margin on each side.
		smsPointInfo = disp.splitString(Games.smsPoint_detail, uiWidth - 2 * uiTop, false, 0, true);

		Dialog
				.getInstance(game)
				.drawMessage(g, uiTop,
						MainDisp.decHeight / 2 + 50,
						uiWidth - uiTop,
						MainDisp.decHeight - textH, smsPointInfo, 0, null,
						0xffffff, 0xffffff, false);

	}

}
