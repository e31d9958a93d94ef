/*
 * Runs the skill-tree screen, where the player browses 19 skill icons and opens an action menu for
 * one of them. From that menu the player can level the skill up, bind it to a shortcut slot or
 * read its scrolling description. doKey turns a touch or key into a key code and acts on two state
 * fields: nUILayer (0 = top level, 1 = inside the tree) and nSelDetailed (0 browsing, 3 action
 * menu, 1 shortcut picker, 2 description popup). drawUI paints that same state each frame, and
 * both methods share the MoveStr/MoveTime scroll counters and nOffset. checkButtonType must fill
 * Button before nSelDetailed becomes 3, because the menu, its hit-test and doSelect all index
 * Button.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Skill extends GameUI {
	/**
	 * Wrapped lines of the selected skill's info text, rebuilt by drawUI at layer 1; their count
	 * decides whether the text auto-scrolls. doKey and the description popup use local arrays of
	 * the same name instead.
	 */
	String SkillInfo[] = { "" };
	/**
	 * MoveStr is how many pixels the info text has scrolled up, MoveTime a frame counter pacing
	 * that scroll; both go back to 0 whenever the selection or layer changes, so new text starts
	 * from the top.
	 */
	short MoveStr = 0, MoveTime = 0;
	/**
	 * First visible line of the description popup (mode 2); doSelect resets it to 0 on opening.
	 */
	int nOffset;

	public UI_Skill(Games game) {
		super(game);
		disp = game.disp;
		nGoodsSel = 0;
	}

	/**
	 * Builds the action menu for skill nSelect by flagging entries of ButtonType: 1 (upgrade) and
	 * 8 (description) always, and 3 (shortcut) only when SkillType is not 1. The flagged indexes
	 * are then copied into Button in ascending order, e.g. {1,3,8} or {1,8}, which are exactly the
	 * cases doSelect handles.
	 */
	void checkButtonType(int nSelect) {
		ButtonType[1] = 1;
		if (game.gamesData.SkillType((byte) nSelect) != 1) ButtonType[3] = 1;
		ButtonType[8] = 1;
		// Two passes: the first counts the flags so Button can be sized exactly, the second fills
		// it.
		byte nCount = 0;
		for (int i = 0; i < ButtonType.length; i++)
			if (ButtonType[i] == 1) nCount++;
		Button = new byte[nCount];
		nCount = 0;
		for (int i = 0; i < ButtonType.length; i++)
			if (ButtonType[i] == 1) {
				Button[nCount] = (byte) i;
				nCount++;
			}
	}

	@Override
	void doKey(int key, int key_code, int pointer) {
		// Touch input is ignored while either guide flag is set, but the key code still reaches
		// the switch below.
		if (!game.player.SkillGuide && !game.player.PetGuide) {
			disp.ClearPointerRect();
			if (pointer != 0) {
				game.disp.playSound(32);
				// The pointer value packs x in the high 16 bits and y in the low 16, e.g.
				// 0x00C80064 gives x=200, y=100.
				int x = pointer >> 16;
				int y = pointer & 0xffff;
				disp.clearPointer();
				short[] pos;
				// Frame parts 0 and 1 of the status layout give the screen corners used to place
				// the two 30x30 softkey areas at bottom left and bottom right.
				pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
				short x0 = pos[0], y0 = pos[1];
				pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
				disp.setPointerRect(0, x0, pos[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, pos[0] - 30, pos[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
				key = disp.PointerArea(x, y);
				PointBar(x, y);
				if (nUILayer == 0) {
					// At the top level a tap anywhere except the 30-px strips at top and bottom
					// counts as SOFTKEY1, which enters the tree.
					disp.setPointerRect(2, 0, 30, MainDisp.decWidth, MainDisp.decHeight - 60, MainDisp.KEY_SOFTKEY1);
					key = disp.PointerArea(x, y);
				} else if (nSelDetailed == 0) {
					MoveStr = 0;
					MoveTime = 0;
					boolean bIn = false;
					// Icons are hit-tested only when PointerArea returned 0, i.e. the tap missed
					// the softkeys.
					if (key == 0) {
						// hit-test every skill icon of the tree
						int[] rect = new int[4];
						for (int i = 0; i < 19; i++) {
							pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
							// X and Y are the same shift drawUI subtracts from every icon
							// position, so the hit boxes line up with the drawn icons.
							int X = (short) (pos[0] - MainDisp.decWidth / 2 + 58 + 32);
							int Y = (short) (pos[1] - MainDisp.decHeight / 2 + 58 + 28);
							pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4 + i);
							// A 30x30 box centred on the icon, stored as left, top, right, bottom.
							rect[0] = pos[0] - X - 15;
							rect[1] = pos[1] - Y - 15;
							rect[2] = pos[0] - X + 15;
							rect[3] = pos[1] - Y + 15;
							if (disp.isInRect(rect, x, y)) {
								// Tapping the icon already selected confirms it (NUM5 opens the
								// menu); tapping another one only selects it, e.g. with
								// nGoodsSel=3 a tap on icon 3 opens the menu.
								if (i == nGoodsSel) key = MainDisp.KEY_NUM5;
								else MoveStr = 0;
								nGoodsSel = (short) i;
								bIn = true;
							}
						}
					}
					// A tap that missed every icon is tested against the reset-points button area,
					// which maps to KEY_NUM0.
					if (!bIn) {
						disp.setPointerRect(2, 50, 167 + 37, 67, 38, MainDisp.KEY_NUM0);
						key = disp.PointerArea(x, y);
					}
				} else if (nSelDetailed == 3) {
					// One 30-px row per button plus a row for the softkeys, e.g. 3 buttons give
					// 120 px; the softkeys sit on the bottom edge of that box.
					int nHeight = (Button.length + 1) * 30;
					disp.setPointerRect(0, MainDisp.decWidth / 2 - 80, MainDisp.decHeight / 2 + nHeight / 2 - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, MainDisp.decWidth / 2 + 80 - 30, MainDisp.decHeight / 2 + nHeight / 2 - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
					key = disp.PointerArea(x, y);
					// Maps the tap to a menu row or -1; a second tap on the highlighted row
					// confirms it.
					int nSelect = disp.getPointerNum(x, y, Button.length, 1, MainDisp.decWidth / 2 - 80 - 5,
							MainDisp.decHeight / 2 - nHeight / 2, 160, 30, 0, 0);
					if (nSelect != -1) {
						if (nSelect == nGoodsSelY) key = MainDisp.KEY_NUM5;
						nGoodsSelY = (short) nSelect;
					}
				} else if (nSelDetailed == 1) {
					// The shortcut picker is one row of five 40x40 cells starting 80 px left of
					// centre, matching the slots drawUI draws.
					short X = (short) (MainDisp.decWidth / 2 - 120 + 40);
					short Y = (short) (MainDisp.decHeight / 2 - 45 + 45 - 20);
					disp.clearPointer();
					disp.setPointerRect(0, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 45 - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
					disp.setPointerRect(1, MainDisp.decWidth / 2 + 120 - 30, MainDisp.decHeight / 2 + 45 - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
					key = disp.PointerArea(x, y);
					int nSelect = disp.getPointerNum(x, y, 1, 5, X - 20, Y - 20, 40, 40, 0, 0);
					if (nSelect != -1) {
						if (nSelect == nGoodsType) key = MainDisp.KEY_NUM5;
						nGoodsType = (short) nSelect;
					}
				} else if (nSelDetailed == 2) {
					// In the description popup the two small arrow areas below the text act as
					// NUM2/NUM8 to scroll, beside a close softkey.
					disp.clearPointer();
					disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 25, MainDisp.decHeight / 2 + 125 - 20, 21, 21,
							MainDisp.KEY_NUM2);
					disp.setPointerRect(1, (MainDisp.decWidth >> 1) + 6, MainDisp.decHeight / 2 + 125 - 20, 21, 21,
							MainDisp.KEY_NUM8);
					disp.setPointerRect(2, MainDisp.decWidth / 2 + 120 - 30, MainDisp.decHeight / 2 + 125 - 30, 30, 30,
							MainDisp.KEY_SOFTKEY2);
					key = disp.PointerArea(x, y);
				}
			}
		}
		switch (key) {
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			// Confirm enters the tree at layer 0. Inside the tree it opens the action menu while
			// browsing, commits a binding in the picker or runs the highlighted menu action; in
			// the description popup it does nothing.
			if (nUILayer == 0) {
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
			} else {
				if (nSelDetailed == 0) {
					checkButtonType(nGoodsSel);
					nSelDetailed = 3;
				} else if (nSelDetailed == 1) {
					// nShortcut holds a skill index per slot, -1 meaning empty. The loop clears
					// any other slot holding the same skill, e.g. skill 4 in slot 0 bound to slot
					// 2 leaves slot 0 at -1.
					game.player.nShortcut[nGoodsType] = (byte) nGoodsSel;
					// a skill may occupy only one shortcut slot
					for (int i = 0; i < 6; i++)
						if (i != nGoodsType) {
							if (nGoodsSel == game.player.nShortcut[i]) game.player.nShortcut[i] = -1;
						}
					nGoodsType = 0;
					nSelDetailed = 0;
				} else if (nSelDetailed == 3) doSelect(nGoodsSelY);
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Back leaves browsing for layer 0; otherwise it acts by mode: mode 0 (reached only at
			// layer 0) exits the screen and mode 3 closes the menu.
			if (!(nUILayer == 1 && nSelDetailed == 0)) {
				switch (nSelDetailed) {
				case 0:
					game.inUI = false;
					MoveStr = 0;
					MoveTime = 0;
					nGoodsSel = 0;
					// Returns at once, so the redraw flags at the end of doKey are not set after
					// leaving the screen.
					ExitGameUI();
					return;
				case 3:
					nGoodsSelY = 0;
					resetButton();
					nSelDetailed = 0;
					break;
				// Case 1 falls through into case 2, so closing the picker clears its slot choice
				// and returns to browsing.
				case 1:
					nGoodsType = 0;
				case 2:
					nSelDetailed = 0;
				}
			} else {
				nUILayer = 0;
				MoveStr = 0;
				MoveTime = 0;
				nGoodsSel = 0;
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_NUM0:
			// Resetting points is offered only while browsing the tree.
			if (nUILayer != 0 && nSelDetailed == 0) {
				if (Dialog.getInstance(game).ask("是否花费30000金重置技能点数？", 0)) {
					// Money is checked only after the player confirms. The refund is the sum of
					// every level (column 1 of nSkill), e.g. levels 2, 3 and 0 return 5 points;
					// then levels, shortcuts and four state flags are cleared.
					if (game.player.nMoney >= 30000) {
						game.player.nMoney -= 30000;
						int total = 0;
						for (int i = 0; i < game.player.nSkill.length; i++)
							total += game.player.nSkill[i][1];
						game.player.nSkillValue += total;
						for (int i = 0; i < game.player.nSkill.length; i++)
							game.player.nSkill[i][1] = 0;
						for (int i = 0; i < 6; i++)
							game.player.nShortcut[i] = -1;
						game.player.iceAera = false;
						game.player.thorAera = false;
						game.player.killingAera = false;
						game.player.heti = false;
						Dialog.getInstance(game).alert(game.StrWords[90], null, 2);
					} else Dialog.getInstance(game).alert("金钱不足", null, 2);
				}
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
			// At the top level left/right switch interfaces and down enters the tree; up does
			// nothing.
			if (nUILayer == 0) {
				if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4
						|| key == MainDisp.KEY_NUM6) InterfaceSwitch(key, nDrawClass);
				if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;
				}
			} else if (nSelDetailed == 0) {
				MoveStr = 0;
				MoveTime = 0;
				// neighbours of the current skill in the tree, one per direction
				String[] str = { "" };
				// Column 6 of the skill's data holds neighbour indices as "down/right/up/left",
				// e.g. "5/2/0/1" with right selects 2; an empty entry leaves the selection
				// unchanged.
				game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 6, 0, str, false);
				if (!str[0].equals("")) {
					str = game.disp.splitString(str[0], '/');
					if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) nGoodsSel = (short) Integer
							.parseInt(str[0]);
					else if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_NUM6) nGoodsSel = (short) Integer
							.parseInt(str[1]);
					else if (key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2) nGoodsSel = (short) Integer
							.parseInt(str[2]);
					else nGoodsSel = (short) Integer.parseInt(str[3]);
				}
			} else if (nSelDetailed == 1) nGoodsType = (byte) MainDisp.runLRUD(nGoodsType, 5, key, 1);
			else if (nSelDetailed == 2) {
				// Rebuilds the same wrapped text the popup draws, only to count lines. nNums is
				// how many lines fit in 240 px, e.g. nLineH 20 gives 12; with 15 lines runLRUD
				// gets 4 as its count.
				String SkillInfo[] = { "" };
				game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, SkillInfo, false);
				SkillInfo = disp.splitString(getSkillName(nGoodsSel) + "：\n" + SkillInfo[0],
						(120 << 1) - 10, false, 0, true);
				int nNums = 240 / disp.nLineH;
				if (SkillInfo.length > nNums)
					nOffset = MainDisp.runLRUD(nOffset, SkillInfo.length - nNums + 1, key, 2);
			} else if (nSelDetailed == 3) nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY,
					Button.length, key, 2);
			disp.clearKey();
			disp.clearPointer();
			break;
		}
		// Every key pass sets nDrawClass to 2 and sets bit 1 of bUpdate so the next frame
		// repaints.
		nDrawClass = 2;
		game.bUpdate |= 1;
	}

	/**
	 * Runs the action stored at Button[nSelect]; every path ends with resetButton.
	 */
	void doSelect(int nSelect) {
		switch (Button[nSelect]) {
		case 1:// 技能升级
			String[] data = { "" };
			// Column 10 holds up to three "skill/level" prerequisites joined by '%', a skill of -1
			// meaning none; column 9 is the maximum level.
			disp.vecGetSetData(disp.nSkillData, nGoodsSel, 10, 0, data, false);
			byte nLevel = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 9, 0, null, false);
			// prerequisites: "skill/level" entries separated by '%'
			data = game.disp.splitString(data[0], '%');
			String[] str = game.disp.splitString(data[0], '/');
			boolean EnableSkill = true;
			// A prerequisite fails when the player's level in that skill is below the one
			// required, e.g. "3/5" with nSkill[3][1]=4 blocks the upgrade.
			if (Integer.parseInt(str[0]) != -1 && game.player.nSkill[Integer.parseInt(str[0])][1] < Integer.parseInt(str[1])) {
				EnableSkill = false;
			}
			if (data.length > 1) {
				str = game.disp.splitString(data[1], '/');
				if (Integer.parseInt(str[0]) != -1 && game.player.nSkill[Integer.parseInt(str[0])][1] < Integer.parseInt(str[1])) EnableSkill = false;
			}
			if (data.length > 2) {
				str = game.disp.splitString(data[2], '/');
				if (Integer.parseInt(str[0]) != -1 && game.player.nSkill[Integer.parseInt(str[0])][1] < Integer.parseInt(str[1])) EnableSkill = false;
			}
			if (!EnableSkill) {
				Dialog.getInstance(game).alert("需加满上一级技能", null, 2);
				nSelDetailed = 0;
				resetButton();
				break;
			}
			// Already at the maximum level from column 9.
			if (game.player.nSkill[nGoodsSel][1] >= nLevel) {
				Dialog.getInstance(game).alert(game.StrWords[94], null, 2);
				nSelDetailed = 0;
				resetButton();
				break;
			}
			// Each upgrade costs exactly one skill point.
			if (game.player.nSkillValue < 1) {
				Dialog.getInstance(game).alert(game.StrWords[93] + "1", null, 2);
				nSelDetailed = 0;
				resetButton();
				break;
			}
			game.player.nSkill[nGoodsSel][1]++;
			game.player.nSkillValue -= 1;
			// After the increment, columns 3, 5, 2 and 4 of the player's skill row are refreshed
			// from data columns 1, 8 and 4, each cast to byte.
			game.player.nSkill[nGoodsSel][3] = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 1, 0, null, false);
			game.player.nSkill[nGoodsSel][5] = (byte) disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 8, 0, null, false);
			int n = disp.vecGetSetData(game.disp.nSkillData, nGoodsSel, 4, 0, null, false);
			game.player.nSkill[nGoodsSel][2] = game.player.nSkill[nGoodsSel][4] = (byte) n;
			nSelDetailed = 0;
			resetButton();
			break;
		case 3:// 设置快捷
			// Only a skill with level above 0 can be bound; otherwise an alert is shown and the
			// mode stays unchanged.
			if (game.player.nSkill[nGoodsSel][1] > 0) {
				nGoodsSelY = 0;
				nSelDetailed = 1;
			} else Dialog.getInstance(game).alert(game.StrWords[96], null, 2);
			resetButton();
			break;
		case 8: // 说明
			// Opening the description always starts at its first line.
			nOffset = 0;
			nGoodsSelY = 0;
			nSelDetailed = 2;
			resetButton();
			break;
		}
	}

	void drawAttribute(Graphics g, int x, int y, String str, short[] clip) {
		game.disp.drawString(g, x, y, str, false, clip, 6, 5);
	}

	@Override
	void drawUI(Graphics g, int nDrawMode) {
		drawRole(g, nDrawClass, 0);
		short[] pos;
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
		short x1 = pos[0], y1 = pos[1];
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
		short x2 = pos[0], y2 = pos[1];
		disp.drawUI(g, disp.uiSTRole, x1 + 142 + 16, y1 + 3, 22, 15, null);
		disp.drawUI(g, disp.uiSTRole, x1 + 208 + 45, y1 + 3, 22, 16, null);
		disp.drawUI(g, disp.uiSTRole, x1 + 208 + 45, y1 + 3, 22, 17, null);
		g.setClip(x1 + 4, y1 + 4 + 0, x2 - x1 - 7, y2 - y1 - 8 + 0);
		String[] str = { "" };
		// X and Y place the highlight frame drawn over the selected icon.
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, nGoodsSel + 4);
		int X = pos[0] - 58 - 32;
		int Y = pos[1] - 58 - 28;
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
		// The shift subtracted from every icon and link-line position, the same one doKey uses for
		// hit boxes.
		int X2 = (short) (pos[0] - MainDisp.decWidth / 2 + 58 + 32);
		int Y2 = (short) (pos[1] - MainDisp.decHeight / 2 + 58 + 28);
		// lines linking each skill to its successors in the tree
		for (int i = 0; i < 19; i++) {
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
			int X1 = pos[0];
			int Y1 = pos[1];
			game.disp.vecGetSetData(disp.nSkillData, i, 5, 0, str, false);
			if (!str[0].equals("")) {
				g.setColor(0);
				str = game.disp.splitString(str[0], '/');
				pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass,
						Integer.parseInt(str[0]) + 4);
				g.drawLine(X1 - X2, Y1 - Y2, pos[0] - X2, pos[1] - Y2);
				for (int k = 1; k < str.length; k++) {
					if (Integer.parseInt(str[k]) == 0) continue;
					pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass,
							Integer.parseInt(str[k]) + 4);
					g.drawLine(X1 - X2, Y1 - Y2, pos[0] - X2, pos[1] - Y2);
				}
			}
		}
		for (int i = 0; i < 19; i++) {
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 4);
			short X1 = pos[0];
			short Y1 = pos[1];
			// Clip rectangle of the tree panel as left, top, right, bottom.
			short[] clip = { (short) (x1 + 4), (short) (y1 + 4 + 0), (short) (x2 - 3),
					(short) (y2 - 4) };
			// Slot background (frame 29), then icon frame i, then a "level/max" label such as
			// "2/5".
			disp.drawUI(g, disp.uiSTRole, X1 - X2, Y1 - Y2, 8, 29, clip);
			disp.drawUI(g, disp.uiSTRole, X1 - X2, Y1 - Y2, 8, i, clip);
			drawAttribute(g, X1 - X2 - 8, Y1 - Y2 - 14, game.player.nSkill[i][1] + "/"
					+ game.disp.vecGetSetData(disp.nSkillData, i, 9, 0, null, false), clip);
		}
		disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 + 145, y2 - disp.font.getHeight() - 2 + 0, 16, 21, null);
		// Remaining skill points, placed after the label's text width plus 10 px.
		game.disp.drawString(g, MainDisp.decWidth / 2 + 145 + disp.font.stringWidth("天赋:") + 10, y2 - disp.font.getHeight() - 2 + 1 + 0 + 3, game.player.nSkillValue + "", false, null, 14, 5);
		disp.drawUI(g, disp.uiSTRole, x1 + 15, y2 - disp.font.getHeight() - 2 + 0, 16, 22, null);
		disp.drawUI(g, disp.uiSTRole, x1 + 15, y2 - disp.font.getHeight() - 2 + 0, 16, 23, null);
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 23);
		short x3 = pos[0], y3 = pos[1];
		disp.drawUI(g, disp.uiSTRole, (MainDisp.decWidth - 443) / 2, pos[1], 5, 6, null);
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 24);
		// Clips the info box between frame parts 23 and 24; the text is wrapped 10 px narrower
		// than the box.
		g.setClip(x3 + 2, y3 + 2, pos[0] - x3 - 4, pos[1] - y3 - 8);
		String sInfo = "" + getSkillName(nGoodsSel) + "：";
		game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, str, false);
		sInfo += str[0];
		short w = (short) disp.font.stringWidth(sInfo);
		if (nUILayer == 1) {
			SkillInfo = disp.splitString(sInfo, pos[0] - x3 - 10, false, 0, true);
			short nH = (short) (pos[1] - y3);
			short nNum = (short) ((nH - disp.nLineH * 2) / 2 + 2);
			for (int i = 0; i < nH; i++) {
				if (i >= SkillInfo.length) break;
				// Lines are shifted up by MoveStr so the auto-scroll below moves the whole block.
				disp.drawDString(SkillInfo[i], MainDisp.decWidth / 2 - (pos[0] - x3) / 2 + 5 + 1, y3 + nNum - MoveStr - 15, g,
						0x5a362c, 0xd09568, 20);
				nNum += disp.nLineH;
			}
			// long descriptions scroll up slowly
			if (SkillInfo.length > 3) {
				if (nSelDetailed == 0) {
					MoveTime++;
					if (MoveTime > disp.nLineH) {
						if (MoveTime <= disp.nLineH * 2) MoveStr++;
						else MoveTime = 0;
					}
					if (MoveStr > (SkillInfo.length - 3) * disp.nLineH) {
						MoveTime = 0;
						MoveStr = 0;
					}
				}
			}
		}
		if (nUILayer == 1 && X != -1 && Y != -1) {
			byte nFrs = 1;
			// The highlight bobs 1 to 3 px with nGameStatus[0]/2 % 3, only while browsing.
			if (nSelDetailed == 0) nFrs += game.nGameStatus[0] / 2 % 3;
			disp.drawUI(g, disp.uiSTRole, X + nFrs, Y + nFrs, 5, 2, null);
		}
		// Full-screen clip is restored before the popups so they are not cut by the info box.
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		if (nSelDetailed == 1) {
			disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, MainDisp.decHeight / 2 - 45, 120 * 2 + 10, 45 * 2,
					15196085, 16, 16, 1, 5, 3);
			// Five slots, each showing its bound skill icon, label StrWords[55+i] and a bobbing
			// highlight on nGoodsType.
			for (int i = 0; i < 5; i++) {
				short X1 = (short) (MainDisp.decWidth / 2 - 120 + 40 + i * 40);
				short Y1 = (short) (MainDisp.decHeight / 2 - 45 + 25);
				disp.drawUI(g, disp.uiSTRole, X1, Y1, 8, 29, null);
				if (game.player.nShortcut[i] != -1) game.disp.drawUI(g, game.disp.uiSTRole, X1,
						Y1, 8, game.player.nShortcut[i], null);
				MainDisp.drawDString(game.StrWords[55 + i], X1 - disp.font.stringWidth(game.StrWords[55 + i]) / 2, Y1 + 15, g, 0x5a362c, 0xd09568, 20);
				if (i == nGoodsType) disp.drawUI(g, disp.uiSTRole, X1
						+ (1 + game.nGameStatus[0] / 2 % 3), Y1 + (1 + game.nGameStatus[0] / 2 % 3), 5, 2, null);
			}
			drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 45, 3);
		}
		if (nSelDetailed == 2) {
			disp.drawFrame(g, MainDisp.decWidth / 2 - (120 + 5), MainDisp.decHeight / 2 - 125, (120 + 5) * 2,
					250, 15196085, 16, 16, 1, 5, 3);
			game.disp.vecGetSetData(disp.nSkillData, nGoodsSel, 7, 0, str, false);
			String[] SkillInfo = disp.splitString(getSkillName(nGoodsSel) + "：\n" + str[0],
					(120 << 1) - 10, false, 0, true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth / 2 - (120) + 5, MainDisp.decHeight / 2 - 125 + 5, 240 + 10,
					(125 << 1) - 5, SkillInfo, nOffset, null, 0x5a362c, 0xd09568, false);
			// The arrow tests use the same 240 as the key handler.
			int nNums = 240 / disp.nLineH;
			// scroll arrows
			if (nOffset > 0)
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 20, MainDisp.decHeight / 2 + 125 - 10, 4, 2, null);
			// The down arrow shows while lines remain below the visible 240-px window.
			if (nNums + nOffset < SkillInfo.length)
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 12, MainDisp.decHeight / 2 + 125 - 10, 4, 3, null);
			drawButton(g, MainDisp.decWidth / 2 - (120), MainDisp.decHeight / 2 + 125, 2);
		}
		if (nSelDetailed == 3) {
			int nHeight = (Button.length + 1) * 30;
			disp.drawFrame(g, MainDisp.decWidth / 2 - 80 - 5, MainDisp.decHeight / 2 - nHeight / 2, 80 * 2 + 10,
					nHeight, 15196085, 16, 16, 1, 5, 3);
			drawButton(g, MainDisp.decWidth / 2 - 80, MainDisp.decHeight / 2 + nHeight / 2, 3);
			// Stores the first menu row's box on disp.
			disp.RectX = MainDisp.decWidth / 2 - 80;
			disp.RectY = MainDisp.decHeight / 2 - nHeight / 2 + 30 + 5;
			disp.RectW = 160;
			disp.RectH = 20;
			for (int i = 0; i < Button.length; i++) {
				disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - nHeight / 2 + 5
						+ 3 + i * 30, 22, Button[i], null);
				if (i == nGoodsSelY) disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 + 6
						+ (1 + game.nGameStatus[0] / 2 % 3), MainDisp.decHeight / 2 - nHeight / 2 + 5 + 10 + i
						* 30 + (1 + game.nGameStatus[0] / 2 % 3), 5, 2, null);
			}
		}
		// The main softkeys are placed from frame part 1, mirrored from the right screen edge.
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2,
				nDrawClass, 1);
		drawButton(g, MainDisp.decWidth - (pos[0]), pos[1], 3);
		// Clears the redraw flags that doKey sets.
		game.bUpdate = 0;
	}

	/**
	 * Column 0 of a skill's data row is its name.
	 */
	String getSkillName(int nID) {
		String[] Name = { "" };
		game.disp.vecGetSetData(disp.nSkillData, nID, 0, 0, Name, false);
		return Name[0];
	}
}
