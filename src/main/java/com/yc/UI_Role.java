/*
 * Shows the role frame for the tab that was current when the screen was built and handles only
 * back and tab switching. The tab is fixed in nTab, and after every handled key it is written back
 * to nDrawClass, so drawUI and doKey keep using that frame.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Role-menu tabs 4 and 7 (statuses 10 and 13), which have nothing of their own: the role frame,
 * tab switching and back.
 */
public class UI_Role extends GameUI {
	private final byte nTab;

	public UI_Role(Games _g) {
		super(_g);
		disp = _g.disp;
		// nTab copies the inherited nDrawClass at construction, so nDrawClass must already name
		// this tab.
		nTab = nDrawClass;
	}

	void doKey(int key, int repeat, int pointer) {
		disp.ClearPointerRect();
		if (pointer != 0) {
			game.disp.playSound(32);
			disp.clearPointer();
			short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nTab, 1);
			// A tap inside the 30 by 30 square above and left of frame point 1 reads as the back
			// key; any tap is also passed to PointBar.
			disp.setPointerRect(1, pos[0] - 30, pos[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
			key = disp.PointerArea(pointer >> 16, pointer & 0xffff);
			PointBar(pointer >> 16, pointer & 0xffff);
		}
		switch (key) {
		case MainDisp.KEY_SOFTKEY2:
			game.inUI = false;
			ExitGameUI();
			return;
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
			InterfaceSwitch(key, nTab);
			break;
		}
		disp.clearKey();
		// Written back after every key that does not leave the screen.
		nDrawClass = nTab;
		game.bUpdate |= 1;
	}

	void drawUI(Graphics g, int clip) {
		drawRole(g, nTab, 0);
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nTab, 1);
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], 2);
		game.bUpdate = 0;
	}
}
