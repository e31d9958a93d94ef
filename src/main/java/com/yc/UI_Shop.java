/*
 * The constructor loads the area's goods into nTempGoods and sizes a scrolling window of rows.
 * doKey moves nGoodsSel and buys, and drawUI draws the visible rows, the scroll arrows and the
 * player's money. Both work out the first visible row with the same formula, so a tapped row and a
 * drawn row always agree.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * The NPC shop (status 17), opened by a script with nSaleArea: it lists the goods sold in that
 * area and buys the chosen one for its price.
 */
public class UI_Shop extends GameUI {
	public UI_Shop(Games _g) {
		super(_g);
		disp = _g.disp;
		getSetTempGoods(1, 0);
		// A null goods list counts as zero goods.
		nGoodsTotal = (short) (nTempGoods == null ? 0 : nTempGoods.length);
		nByteDataWH[2] = 30;
		// nByteDataWH[2] is the row height and nByteDataWH[1] the visible row count: the frame
		// height less 8, divided by 30, capped at the goods count. A height of 200 gives 192 / 30
		// = 6 rows, or 4 rows with only 4 goods.
		nByteDataWH[1] = (byte) Math.min((getHeightOrWidth(9, 2, 9, 3, true) - 8) / nByteDataWH[2], nGoodsTotal);
	}

	/**
	 * Buys one of the chosen goods: too little money shows StrWords[85]; the money is paid only
	 * when the goods went into the bag.
	 */
	void buy(int sel) {
		short[] goods = nTempGoods[sel];
		int price = loadMoney(goods, 0);
		if (game.player.nMoney < price) {
			Dialog.getInstance(game).alert(game.StrWords[85], null, 2);
		} else if (addGoods(goods, 1)) {
			game.player.nMoney -= price;
		}
	}

	/** The name of the goods, the text before the first '/' of its record. */
	String name(short[] goods) {
		String[] s = { "" };
		// goods[1] picks the data table: 0 furnishings, 1 potions, 2 items, any other value pets.
		switch (goods[1]) {
		case 0:
			disp.vecGetSetData(disp.nFurnishmentData, goods[0], 0, 0, s, false);
			break;
		case 1:
			disp.vecGetSetData(disp.nPotionsData, goods[0], 0, 0, s, false);
			break;
		case 2:
			// Item ids are stored offset by the player's nGoodsOffset, which is taken off before
			// the lookup.
			disp.vecGetSetData(disp.nItemData, goods[0] - game.player.nGoodsOffset, 0, 0, s, false);
			break;
		default:
			disp.vecGetSetData(disp.nPetData, goods[0], 0, 0, s, false);
			break;
		}
		return MainDisp.splitString(s[0], '/')[0];
	}

	void doKey(int key, int repeat, int pointer) {
		disp.ClearPointerRect();
		if (pointer != 0) {
			game.disp.playSound(32);
			int posx = pointer >> 16;
			int posy = pointer & 0xffff;
			disp.clearPointer();
			key = cornerKey(9, posx, posy);
			short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 9, 2);
			int row = disp.getPointerNum(posx, posy, nByteDataWH[1], 1, MainDisp.decWidth / 2 - 120, pos[1] + 4, 240, nByteDataWH[2], 0, 0);
			if (row != -1) {
				// The tapped row is relative to the window, so the window start is added. With 6
				// rows and nGoodsSel 8 the start is 3, and tapping row 2 selects goods 5.
				row += Math.max(nGoodsSel - nByteDataWH[1] + 1, 0);
				// Tapping the row already selected confirms it, as the centre key does.
				if (row == nGoodsSel) {
					key = MainDisp.KEY_NUM5;
				}
				nGoodsSel = (short) row;
			}
		}
		switch (key) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			// Keeps an empty list from indexing nTempGoods.
			if (nGoodsSel < nGoodsTotal) {
				buy(nGoodsSel);
			}
			break;
		case MainDisp.KEY_SOFTKEY2:
			ExitGameUI();
			return;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
			if (nGoodsTotal > 0) {
				nGoodsSel = (short) MainDisp.runLRUD(nGoodsSel, nGoodsTotal, key, 6);
			}
			break;
		}
		disp.clearKey();
		disp.clearPointer();
		nDrawClass = 9;
		game.bUpdate |= 1;
	}

	void drawUI(Graphics g, int clip) {
		drawRole(g, 9, 1);
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 9, 2);
		int top = pos[1];
		// The window stays at the top until the selection passes the last visible row, then keeps
		// the selection on the bottom row.
		int start = Math.max(nGoodsSel - nByteDataWH[1] + 1, 0);
		int x = MainDisp.decWidth / 2 - 120;
		int y = top + 4;
		for (int i = start; i < start + nByteDataWH[1] && i < nGoodsTotal; i++, y += nByteDataWH[2]) {
			short[] goods = nTempGoods[i];
			g.setColor(i == nGoodsSel ? 0xE8C98A : 0xC39B6A);
			g.fillRect(x, y, 240, nByteDataWH[2] - 4);
			// The icon, the coin and the price are centred on the row's plate, 26 high.
			disp.drawUI(g, disp.uiSTRole, x + 7, y + 6, 9, goods[10], null);
			MainDisp.drawDString(name(goods), x + 32, y + (nByteDataWH[2] - 4 - disp.font.getHeight()) / 2, g, 0x3A2010, 0xF0E0C0);
			disp.drawUI(g, disp.uiSTRole, x + 170, y + 6, 21, 0, null);
			drawAttribute(g, x + 186, y + 8, loadMoney(goods, 0) + "", 14);
		}
		// An arrow is drawn at the top when rows are hidden above; y has moved past the last drawn
		// row, so the lower arrow sits just below the list.
		if (start > 0) {
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, top, 1, 6, null);
		}
		if (start + nByteDataWH[1] < nGoodsTotal) {
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4, y, 1, 5, null);
		}
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 9, 3);
		disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 - 40, pos[1] - 8, 21, 0, null);
		drawAttribute(g, MainDisp.decWidth / 2 - 24, pos[1] - 6, game.player.nMoney + "", 14);
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 9, 1);
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], 3);
		game.bUpdate = 0;
	}
}
