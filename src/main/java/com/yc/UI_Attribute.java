package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Role-menu tab 0 (status 6): the player's attributes. On the list layer the four attributes are
 * chosen with up and down, and confirm spends one of nStatusPoint on the chosen one.
 */
public class UI_Attribute extends GameUI {
	/** uiSTRole seq 16 icons of the rows: HP, MP, strength, dexterity, stamina, intelligence, points */
	private static final int[] ICON = { 2, 3, 4, 5, 6, 7, 21 };

	public UI_Attribute(Games _g) {
		super(_g);
		disp = _g.disp;
		// Only the four attributes can be selected; the HP, MP and points rows are shown but never
		// chosen.
		nGoodsTotal = 4;
	}

	/** Spends a point on attribute i: stamina also gives 5 HP, as a pet's does. */
	void addPoint(int i) {
		XPlayer p = game.player;
		if (p.nStatusPoint <= 0) {
			return;
		}
		p.nStatusPoint--;
		p.nAddStatusPoint[i]++;
		// Selections 0 to 2 map to nShortData[7] to [9]. Intelligence, selection 3, is kept at
		// [24], which is where drawUI reads it.
		if (i == 3) {
			p.nShortData[24]++;
		} else {
			p.nShortData[7 + i]++;
		}
		// Selection 2 is stamina. Its 5 HP go onto nIntData[1], the value shown in the HP row.
		if (i == 2) {
			p.nIntData[1] += 5;
		}
	}

	private int rowHeight() {
		// The frame's height is split evenly over the seven rows; for example, 210 high gives 30
		// per row.
		return getHeightOrWidth(nDrawClass, 2, nDrawClass, 3, true) / ICON.length;
	}

	void doKey(int key, int repeat, int pointer) {
		disp.ClearPointerRect();
		if (pointer != 0) {
			game.disp.playSound(32);
			int posx = pointer >> 16;
			int posy = pointer & 0xffff;
			disp.clearPointer();
			key = tabTap(0, posx, posy);
			if (nUILayer == 1) {
				short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, 2);
				// Only the four attribute rows are hit-tested, so their top is two rows below the
				// frame's top.
				int row = disp.getPointerNum(posx, posy, 4, 1, MainDisp.decWidth / 2 - 100, pos[1] + 2 * rowHeight(), 200, rowHeight(), 0, 0);
				if (row != -1) {
					// Tapping the row that is already selected confirms it, as the centre key
					// does.
					if (row == nGoodsSelY) {
						key = MainDisp.KEY_NUM5;
					}
					nGoodsSelY = (short) row;
				}
			}
		}
		if (nUILayer == 1 && (key == MainDisp.KEY_SOFTKEY1 || key == MainDisp.KEY_NUM5 || key == MainDisp.KEY_SOFTKEY3)) {
			addPoint(nGoodsSelY);
		} else if (tabKey(key, 0, nGoodsTotal)) {
			return;
		}
		disp.clearKey();
		disp.clearPointer();
		nDrawClass = 0;
		game.bUpdate |= 1;
	}

	void drawUI(Graphics g, int clip) {
		drawRole(g, 0, 0);
		XPlayer p = game.player;
		int[] value = { p.nIntData[1], p.nShortData[6], p.nShortData[7], p.nShortData[8], p.nShortData[9], p.nShortData[24], p.nStatusPoint };
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, 2);
		int x = MainDisp.decWidth / 2 - 100;
		int y = pos[1];
		int h = rowHeight();
		// Each row is centred on cy: the icon, the value on its row plate, the points spent, the plus.
		for (int i = 0; i < ICON.length; i++, y += h) {
			int cy = y + h / 2;
			// Rows 2 to 5 are the attributes, so selection n is drawn on row n + 2.
			boolean stat = i >= 2 && i < 6;
			disp.drawUI(g, disp.uiSTRole, x + 49, cy - 10, 5, stat && nUILayer == 1 && nGoodsSelY == i - 2 ? 4 : 3, null);
			disp.drawUI(g, disp.uiSTRole, x + 3, cy - 7, 16, ICON[i], null);
			drawAttribute(g, x + 56, cy - 5, value[i] + "", i == 6 && value[i] > 0 ? 17 : 14);
			if (stat) {
				if (p.nAddStatusPoint[i - 2] > 0) {
					drawAttribute(g, x + 104, cy - 5, "+" + p.nAddStatusPoint[i - 2], 17);
				}
				disp.drawUI(g, disp.uiSTRole, x + 178, cy - 7, 16, p.nStatusPoint > 0 ? 13 : 14, null);
			}
		}
		if (nUILayer == 1) {
			// Cycles 1, 2, 3, moving every two ticks of nGameStatus[0], to nudge the cursor
			// sideways.
			int t = game.nGameStatus[0] / 2 % 3 + 1;
			disp.drawUI(g, disp.uiSTRole, x + 150 + t, pos[1] + (nGoodsSelY + 2) * h + h / 2, 5, 2, null);
		}
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 0, 1);
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], 3);
		game.bUpdate = 0;
	}
}
