/*
 * Saves and loads game progress in two save slots and keeps a shared settings record. It also
 * draws the slot-picker screen and handles its input. draw paints the two slots from nStrSave,
 * RmsLevel and RmsMap, and runkey moves decSel between them. On confirm, runkey calls saveGame or
 * loadGame for record store strRec + (decSel + 1), and after a successful save it calls
 * saveSetting. Each save is one byte record in its own store, written by saveGame in the exact
 * field order that loadGame reads back. Settings live in the store named strRec, written by
 * saveSetting and read by loadSetting in matching order. The outcome is left in pass for
 * getResult.
 */
package com.yc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.rms.RecordStore;

public class RMSMg {
	/**
	 * One label per save slot, shared by all instances and persisted by saveSetting. When a label
	 * equals game.StrWords[81], draw and runkey treat that slot as holding no save.
	 */
	protected static String[]	nStrSave	= new String[2];
	/**
	 * Base record store name: the settings use it alone, and save slots append 1 or 2 to it.
	 */
	protected String			strRec		= "game";
	protected int				NowRec		= 0;
	protected Games				game;
	protected MainDisp			disp;
	/**
	 * Set while a save is in progress, so that draw shows the in-progress text instead of the slot
	 * prompt.
	 */
	protected boolean			inSaveState	= false;
	/**
	 * Result read by getResult: runkey sets 0 after back, 1 after a successful load and 2 after a
	 * save attempt or a failed load.
	 */
	protected byte				pass		= 0;
	protected byte				nDynamic;
	protected byte				fontDyna;
	/**
	 * Selected slot, 0 or 1; the record store index used is decSel + 1.
	 */
	protected int				decSel;

	public RMSMg(Games games) {
		NowRec = 0;
		inSaveState = false;
		pass = 0;
		strRec = "game";
		game = games;
		disp = game.disp;
		fontDyna = 0;
		this.decSel = 0;
	}

	/**
	 * Marks both slots as empty with the StrWords[81] sentinel; loadSetting replaces these labels
	 * when a settings record is read.
	 */
	protected void Fin_init() {
		nStrSave[0] = game.StrWords[81];
		nStrSave[1] = game.StrWords[81];
	}

	/**
	 * Draws two 260x50 slot frames stacked around the screen centre. The selected one gets an
	 * extra inset frame, and its text is drawn white while the other slot's text is black.
	 */
	protected void draw(Graphics g) {
		int w = MainDisp.decWidth, h = MainDisp.decHeight;
		g.setColor(0x230a04);
		g.fillRect(0, 0, w, h);
		// maxx + 130 equals decWidth / 2 for even widths, so each frame is horizontally centred.
		// For example, decWidth 480 gives (340 / 2) - 60 = 110, so the frame spans 110..370. Text
		// x = maxx + 130 - width / 2 centres strings in it. The same box is used for the touch
		// areas in runkey.
		short maxx = (short) ((MainDisp.decWidth - 140) / 2 - 60);
		short maxy = (short) (MainDisp.decHeight / 2 - 50);
		short maxx2 = (short) ((MainDisp.decWidth - 140) / 2 - 60);
		short maxy2 = (short) (MainDisp.decHeight / 2 + 0);
		// The inset 254x44 frame at +3 marks the selected slot.
		if (decSel == 0) {
			disp.drawFrame(g, maxx, maxy, 260, 50, 0x130d0d, 12, 12, 1, 5, 0);
			disp.drawFrame(g, maxx2, maxy2, 260, 50, 0x130d0d, 12, 12, 1,
					5, 0);
			disp.drawFrame(g, maxx + 3, maxy + 3, 254, 44, 0x130d0d, 12, 12,
					1, 8, -1);
		} else {
			disp.drawFrame(g, maxx, maxy, 260, 50, 0x130d0d, 12, 12, 1, 5, 0);
			disp.drawFrame(g, maxx2, maxy2, 260, 50, 0x130d0d, 12, 12, 1,
					5, 0);
			disp.drawFrame(g, maxx2 + 3, maxy2 + 3, 254, 44, 0x130d0d, 12, 12,
					1, 8, -1);
		}
		// A filled slot shows two lines, a level taken from RmsLevel and a map name from RmsMap;
		// an empty slot shows only the sentinel string, vertically centred (y + 25 - fontHeight /
		// 2).
		if (!nStrSave[0].equals(game.StrWords[81])) {
			String s1 = "" + game.RmsLevel[0];
			s1 = "等级" + s1;
			String s2 = disp.getSubString(disp.strGameData[MainDisp.IDS_MAP],
					game.RmsMap[0]);
			// Splits the 50-pixel slot height into three equal gaps around two text lines. With a
			// 12-pixel font, (50 - 24) / 3 = 8, so the lines start at y + 8 and y + 28.
			int tempInt = (50 - disp.font.getHeight() * 2) / 3;
			if (decSel == 0) {
				g.setColor(0xffffff);
				g.drawString(s1, maxx + 70 - disp.font.stringWidth(s1) / 2 + 60, maxy
						+ tempInt, 0);
				g.drawString(s2, maxx + 70 - disp.font.stringWidth(s2) / 2 + 60, maxy
						+ tempInt * 2 + disp.font.getHeight(), 0);
			} else {
				g.setColor(0x000000);
				g.drawString(s1, maxx + 70 - disp.font.stringWidth(s1) / 2 + 60, maxy
						+ tempInt, 0);
				g.drawString(s2, maxx + 70 - disp.font.stringWidth(s2) / 2 + 60, maxy
						+ tempInt * 2 + disp.font.getHeight(), 0);
			}
		} else {
			if (decSel == 0) {
				g.setColor(0xffffff);
				g.drawString(game.StrWords[81], maxx + 70
						- disp.font.stringWidth(game.StrWords[81]) / 2 + 60,
						maxy + 25 - disp.font.getHeight() / 2, 0);
			} else {
				g.setColor(0x000000);
				g.drawString(game.StrWords[81], maxx + 70
						- disp.font.stringWidth(game.StrWords[81]) / 2 + 60,
						maxy + 25 - disp.font.getHeight() / 2, 0);
			}
		}
		if (!nStrSave[1].equals(game.StrWords[81])) {
			String s1 = "" + game.RmsLevel[1];
			s1 = "等级" + s1;
			String s2 = disp.getSubString(disp.strGameData[MainDisp.IDS_MAP],
					game.RmsMap[1]);
			int tempInt = (50 - disp.font.getHeight() * 2) / 3;
			if (decSel == 0) {
				g.setColor(0x000000);
				g.drawString(s1, maxx2 + 70
						- disp.font.stringWidth(s1) / 2 + 60, maxy2
						+ tempInt, 0);
				g.drawString(s2, maxx2 + 70
						- disp.font.stringWidth(s2) / 2 + 60, maxy2
						+ tempInt * 2 + disp.font.getHeight(), 0);
			} else {
				g.setColor(0xffffff);
				g.drawString(s1, maxx2 + 70
						- disp.font.stringWidth(s1) / 2 + 60, maxy2
						+ tempInt, 0);
				g.drawString(s2, maxx2 + 70
						- disp.font.stringWidth(s2) / 2 + 60, maxy2
						+ tempInt * 2 + disp.font.getHeight(), 0);
			}
		} else {
			if (decSel == 0) {
				g.setColor(0x000000);
				g.drawString(game.StrWords[81],
						maxx2
								+ 70
								- disp.font
										.stringWidth(game.StrWords[81])
								/ 2 + 60, maxy2 + 25
								- disp.font.getHeight() / 2, 0);
			} else {
				g.setColor(0xffffff);
				g.drawString(game.StrWords[81],
						maxx2
								+ 70
								- disp.font
										.stringWidth(game.StrWords[81])
								/ 2 + 60, maxy2 + 25
								- disp.font.getHeight() / 2, 0);
			}
		}
		// The bottom prompt, StrWords[82] or [83] by selection, is hidden while a Dialog message
		// is showing or fontDyna is non-zero.
		if (Dialog.strInfo == null && fontDyna == 0) {
			g.setColor(0xffffff);
			if (!inSaveState)
				g.drawString(game.StrWords[decSel + 82], w / 2
						- disp.font.stringWidth(game.StrWords[decSel + 82])
						/ 2, h - h / 4, 0);
			else
				g.drawString("保存中...", w / 2
						- disp.font.stringWidth("保存中...") / 2, h - h / 4, 0);
		}
		// Softkey labels are drawn only when MainDisp.isLoad is false.
		if (!MainDisp.isLoad)
			GameUI.drawCommand(g, "确定", "返回", 5, MainDisp.decHeight, 0xffffff);
	}

	void fontLine(Graphics g, int px, int py, int scrollx) {
	}

	/**
	 * Returns the outcome code last set by runkey.
	 */
	byte getResult() {
		return pass;
	}

	/**
	 * Restores a full game from store strRec + index and returns true only when the map loads and
	 * every field is parsed. Game state is reset via Fin_AllRest before reading. Any exception
	 * ends parsing silently, with false returned. Fields assigned before the failure keep their
	 * new values. The read sequence must mirror saveGame field by field, since the stream has no
	 * tags.
	 */
	boolean loadGame(int index) {
		System.gc();
		game.Fin_AllRest();
		int count = 0;
		boolean reBack = false;
		RecordStore rs = null;
		DataInputStream dc = null;
		try {
			game.bHide = true;
			// Opening with create true makes a missing slot an empty store; the loop below then
			// finds no record, dc stays null, and false is returned.
			rs = RecordStore.openRecordStore(strRec + index, true);

			// the first non-empty record holds the save
			for (int i = 1; i < rs.getNextRecordID(); i++) {
				byte[] array = rs.getRecord(i);
				if (array != null) {
					dc = new DataInputStream(new ByteArrayInputStream(
							array, 0, array.length));
					break;
				}
			}
		} catch (Exception ex) {
			return reBack;
		}
		if (dc != null) {
			try {
				game.nGameStatus = (int[]) disp.loadData(dc, 0, MainDisp.DT_INT);
				// Each NPC status entry is prefixed by its byte length; a length of 0 stands for a
				// null entry, matching how saveGame writes nulls.
				for (int i = 0; i < game.nNPCStatus.length; i++) {
					int max = dc.readByte();
					if (max == 0) {
						game.nNPCStatus[i] = null;
					} else {
						game.nNPCStatus[i] = new byte[max];
						dc.read(game.nNPCStatus[i]);
					}
				}
				int amnt = dc.readByte();
				// Tasks are stored as a one-byte count followed by fixed 5-byte rows with no
				// per-row length.
				game.nGameTask = new byte[amnt][5];
				for (int i = 0; i < amnt; i++) {
					dc.read(game.nGameTask[i]);
				}
				game.bOver = false;
				game.player = new XPlayer(game);
				game.player.loadGame(dc);
				game.pet = new XPet(game);
				game.pet.loadGame(dc);
				game.player.petDraw = dc.readBoolean();
				game.player.petZhaohuan = dc.readBoolean();
				// The map id comes from getSetStatus(2, 0, false), which reads the freshly loaded
				// nGameStatus. If loadMap fails, the rest of the stream is skipped and the result
				// stays false.
				if (game.loadMap(game.getSetStatus(2, 0, false), -1, -1,
						0, true)) {
					int num = dc.readShort();
					// elementAt(ii) is the object just added only if npcs, and buildings below,
					// are empty when the loop starts. Objects with nDrawData >= 0 get their draw
					// position from disp.nObjPos.
					for (int ii = 0; ii < num; ii++) {
						XObj obj = new XObj(game);
						game.npcs.addElement(obj);
						((XObj) game.npcs.elementAt(ii)).loadGame(dc);
						if (((XObj) game.npcs.elementAt(ii)).nDrawData >= 0) {
							((XObj) game.npcs.elementAt(ii)).nDrawPos = disp.nObjPos[((XObj) game.npcs
									.elementAt(ii)).nDrawData];
						}
					}
					num = dc.readShort();
					for (int ii = 0; ii < num; ii++) {
						XObj obj = new XObj(game);
						game.buildings.addElement(obj);
						((XObj) game.buildings.elementAt(ii)).loadGame(dc);
						if (((XObj) game.buildings.elementAt(ii)).nDrawData >= 0) {
							((XObj) game.buildings.elementAt(ii)).nDrawPos = disp.nObjPos[((XObj) game.buildings
									.elementAt(ii)).nDrawData];
						}
					}
					game.player.nShortcut = new byte[6];
					dc.read(game.player.nShortcut);
					int nLen = dc.readByte();
					game.player.nFurnishment = new short[nLen][11];
					for (int i = 0; i < game.player.nFurnishment.length; i++) {
						game.player.nFurnishment[i] = (short[]) game.disp.loadData(dc,
								0, MainDisp.DT_SHORT);
					}
					// Furnishment ids are stored 1-based with 0 meaning none, hence the - 1. Rows
					// 0, 1, 4 and 2 feed UI slots 0 to 3 in that order, so nFurnishment must hold
					// at least five rows.
					if (game.player.nFurnishment[0][0] != 0) {
						disp.replaceUI(
								0,
								game.disp
										.vecGetSetData(
												game.disp.nFurnishmentData,
												game.player.nFurnishment[0][0] - 1,
												15, 0, null, false));
					}
					if (game.player.nFurnishment[1][0] != 0) {
						disp.replaceUI(
								1,
								game.disp
										.vecGetSetData(
												game.disp.nFurnishmentData,
												game.player.nFurnishment[1][0] - 1,
												15, 0, null, false));
					}
					if (game.player.nFurnishment[4][0] != 0) {
						disp.replaceUI(
								2,
								game.disp
										.vecGetSetData(
												game.disp.nFurnishmentData,
												game.player.nFurnishment[4][0] - 1,
												15, 0, null, false));
					}
					if (game.player.nFurnishment[2][0] != 0) {
						disp.replaceUI(
								3,
								game.disp
										.vecGetSetData(
												game.disp.nFurnishmentData,
												game.player.nFurnishment[2][0] - 1,
												15, 0, null, false));
					}
					nLen = dc.readShort();
					game.player.nGoods = new Vector<>(nLen);
					for (int i = 0; i < nLen; i++) {
						short[] nTemp = (short[]) game.disp.loadData(dc, 0, MainDisp.DT_SHORT);
						game.player.nGoods.addElement(nTemp);
					}
					nLen = dc.readShort();
					game.player.nArrayGoods = new short[nLen][5];
					for (int i = 0; i < game.player.nArrayGoods.length; i++) {
						game.player.nArrayGoods[i] = (short[]) game.disp.loadData(dc,
								0, MainDisp.DT_SHORT);
					}
					nLen = dc.readShort();
					game.player.nPetGoods = new short[nLen][5];
					for (int i = 0; i < game.player.nPetGoods.length; i++) {
						game.player.nPetGoods[i] = (short[]) game.disp.loadData(dc, 0,
								MainDisp.DT_SHORT);
					}
					nLen = dc.readShort();
					game.player.nGoodsOff = new short[nLen][5];
					for (int i = 0; i < game.player.nGoodsOff.length; i++) {
						game.player.nGoodsOff[i] = (short[]) game.disp.loadData(dc, 0,
								MainDisp.DT_SHORT);
					}
					game.player.nGoodsOffset = dc.readShort();
					game.player.nGoodsOffset2 = dc.readShort();
					game.player.nLevelExp = (int[]) game.disp.loadData(dc, 0, MainDisp.DT_INT);

					game.player.nSkillValue = dc.readShort();

					game.player.nStatusPoint = dc.readShort();

					game.player.nAddStatusPoint = (short[]) game.disp.loadData(dc, 0, MainDisp.DT_SHORT);

					game.player.nPetStatusPoint = dc.readShort();

					game.player.nAddPetStatusPoint = (short[]) game.disp.loadData(dc, 0, MainDisp.DT_SHORT);

					nLen = dc.readByte();
					game.OpenMap = new byte[nLen];
					dc.read(game.OpenMap);
					amnt = dc.readByte();
					game.LeiGuang = new byte[amnt];
					dc.read(game.LeiGuang);
					nLen = dc.readByte();
					game.nTitle = new byte[nLen];
					dc.read(game.nTitle);
					game.TitlePoint = dc.readShort();

					game.killEnemy = dc.readShort();
					game.combinTime = dc.readShort();
					game.JJCWinTime = dc.readShort();
					game.useRedItemTime = dc.readShort();
					game.useBlueItemTime = dc.readShort();
					game.player.nGoodsTotal = dc.readShort();
					game.player.nCurrentTotal = dc.readByte();
					game.player.nMoney = dc.readInt();
					game.player.nRoleType = dc.readByte();
					game.TollGate = dc.readByte();
					nLen = dc.readByte();
					game.player.Village = new byte[nLen][4];
					for (int i = 0; i < game.player.Village.length; i++) {
						dc.read(game.player.Village[i]);
					}

					game.player.nLatestVillage = dc.readByte();
					// The sound index was saved as nSoundIndex + 1, so playSound gets the stored
					// value minus one. For example, index 3 is saved as 4 and played as 3. All
					// twelve music entries 21..32 are loaded first.
					disp.nSoundIndex = dc.readByte();
					disp.nSoundCount = dc.readByte();
					for (int i = 0; i < 12; i++) {
						disp.Fin_LoadMusic(21 + i);
					}
					disp.playSound(disp.nSoundIndex - 1, disp.nSoundCount);
					disp.ShopOpen = dc.readBoolean();

					int len = dc.readByte();
					disp.nSMSData = new byte[len];
					dc.read(disp.nSMSData);

					// This status value is read here to keep the stream position, but it is
					// applied only after the player and NPCs are back in the draw list.
					count = dc.readInt();

					short pos[] = new short[2];
					// The camera centre is the grid cell in front of the player: position
					// nByteData[0], nByteData[1] plus the nDirXY offset for facing nByteData[9].
					// For example, cell (5,7) with offset (1,0) gives (6,7), which is converted to
					// pixels.
					game.gridToPos(
							game.player.nByteData[0]
									+ Games.nDirXY[game.player.nByteData[9]][0],
							game.player.nByteData[1]
									+ Games.nDirXY[game.player.nByteData[9]][1],
							pos);
					game.nTurn = pos[0];
					game.nTurnY = pos[1];
					game.setCenter(game.nTurn, game.nTurnY, false, true);
					// The draw list is rebuilt from scratch with the player first and then every
					// NPC; buildings are not inserted here.
					game.drawObjs.removeAllElements();
					game.insert(game.player);
					for (int j = 0; j < game.npcs.size(); j++) {
						game.insert((XObj) game.npcs.elementAt(j));
					}
					game.getSetStatus(0, count, true);
					disp.nSaveStatus = dc.readByte();
					GamesData.FlyCrossMap = dc.readBoolean();
					game.player.TryFlyTime = dc.readShort();

					int til = dc.readByte();
					game.WeiDu = new byte[til];
					dc.read(game.WeiDu);

					game.ClockTime = dc.readInt();

					game.drawClock = dc.readBoolean();

					game.miniMapSize = dc.readInt();

					// Records the slot just loaded so later saves and checks know the active slot.
					MainDisp.lastSaveID = index;
					game.checkData(System.currentTimeMillis());
					reBack = true;
				}
			} catch (Exception ex) {
			}
			// If closing the stream throws, the method returns before closing the record store.
			try {
				dc.close();
			} catch (Exception ex) {
				return reBack;
			}
		}
		try {
			rs.closeRecordStore();
		} catch (Exception ex) {
		}
		return reBack;
	}

	/**
	 * Reads the settings store and assigns its fields in the order saveSetting writes them. If
	 * several records exist, each is parsed in turn, so the last readable one wins. Errors are
	 * swallowed, and fields read before a failure keep their values.
	 */
	void loadSetting() {
		try {
			RecordStore rs = RecordStore.openRecordStore(strRec, true);
			DataInputStream dc;
			int count2;
			for (int i = 1; i < rs.getNextRecordID(); i++) {
				byte[] array2 = rs.getRecord(i);
				if (array2 == null) {
					continue;
				}
				dc = new DataInputStream(new ByteArrayInputStream(array2, 0,
						array2.length));
				try {
					game.getPVP = (byte[]) disp.loadData(dc, 0, MainDisp.DT_BYTE);
					game.PVPLastTime = dc.readLong();
					disp.bSound = dc.readBoolean();
					disp.soundLevel = dc.readByte();
					// These labels decide which slots draw and runkey treat as filled.
					nStrSave[0] = dc.readUTF();
					nStrSave[1] = dc.readUTF();
					count2 = dc.readByte();
					disp.nSMSEver = new byte[count2];
					dc.read(disp.nSMSEver);
					count2 = dc.readByte();
					disp.nSMSSendNum = new byte[count2];
					dc.read(disp.nSMSSendNum);
					game.sendSmsNumber = dc.readShort();
					game.RmsLevel = (short[]) disp.loadData(dc,
							0, MainDisp.DT_SHORT);
					count2 = dc.readByte();
					game.RmsMap = new byte[count2];
					dc.read(game.RmsMap);
					count2 = dc.readByte();
					game.AutoDrink = new byte[count2];
					dc.read(game.AutoDrink);
					disp.revive = dc.readByte();
				} catch (Exception ex) {
				}
				dc.close();
			}
			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
		}
	}

	/**
	 * Handles one input on the slot screen. isSave chooses save or load behaviour on confirm, and
	 * pass records the result.
	 */
	void runkey(boolean isSave, int pressKey, int pointerKey) {
		// Touch coordinates are turned into key codes: the two bottom corners act as softkeys, and
		// the two slot boxes act as NUM2 and NUM8.
		if (pointerKey != 0) {
			disp.setPointerRect(0, 0, MainDisp.decHeight - 34,
					73, 34, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, MainDisp.decWidth * 1 - 72, MainDisp.decHeight - 34,
					72, 34, MainDisp.KEY_SOFTKEY2);
			disp.setPointerRect(2, MainDisp.decWidth / 2 - 130, MainDisp.decHeight / 2 - 50, 260, 50, MainDisp.KEY_NUM2);
			disp.setPointerRect(3, MainDisp.decWidth / 2 - 130, MainDisp.decHeight / 2, 260, 50,
					MainDisp.KEY_NUM8);
			// pointerKey packs x in the upper 16 bits and y in the lower 16. For example, (100 <<
			// 16) | 40 decodes to x 100, y 40.
			pressKey = disp.PointerArea(pointerKey >> 16, pointerKey & 0xFFFF);
		}
		disp.ClearPointerRect();
		disp.clearPointer();
		switch (pressKey) {
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
			// Up, down and both slot taps all move the selection among the two slots through
			// runLRUD.
			decSel = MainDisp.runLRUD(decSel, 2, pressKey, 2);
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			// An occupied slot needs confirmation before it is overwritten, and declining clears
			// inSaveState and skips the save; an empty slot saves straight away.
			if (isSave) {
				boolean bSave = true;
				if (!(nStrSave[decSel].equals(game.StrWords[81]))) {
					inSaveState = true;
					if (Dialog.getInstance(game).ask(disp.getString(MainDisp.IDS_INFO, 6),
							3)) {
						bSave = true;
					} else {
						bSave = false;
						inSaveState = false;
					}
				} else {
					inSaveState = true;
					bSave = true;
				}
				if (bSave) {
					// Slot indexes are 1-based in store names, so decSel 0 writes strRec + 1.
					if (!saveGame(decSel + 1)) {
						// 否则保存失败
						inSaveState = false;
						Dialog.getInstance(game).alert(
								disp.getString(MainDisp.IDS_INFO, 5), null,
								3);
					} else {
						MainDisp.lastSaveID = decSel + 1;
						// 否则保存成功
						inSaveState = false;
						// The slot label becomes StrWords[82 + decSel], which differs from the
						// empty sentinel. saveSetting then persists it together with the RmsLevel
						// and RmsMap values that saveGame just updated.
						nStrSave[decSel] = game.StrWords[82+decSel];

						saveSetting();
						

						Dialog.getInstance(game).alert(
								disp.getSubString(disp.strGameData[MainDisp.IDS_INFO], 4),
								null, 3);// 保存成功
					}
					disp.clearKey();
					disp.clearPointer();
					disp.PressKey = true;
					game.bUpdate = 127;
					decSel = 0;
					pass = 2;
				}
			} else {
				// Loading an empty slot only shows an alert; an occupied slot asks first, and
				// BIsLoading is held true during loadGame.
				if (!(nStrSave[decSel].equals(game.StrWords[81]))) {
					if (Dialog.getInstance(game).ask(
							disp.getString(MainDisp.IDS_INFO, 8), 3)) {
						disp.BIsLoading = true;
						// On failure, an alert is shown when nOldStatus is 100; otherwise the game
						// is flagged over. Either way, pass ends at 2.
						if (!loadGame(decSel + 1)) {
							if (disp.nOldStatus == 100) {
								Dialog.getInstance(game).alert(
										disp.getSubString(disp.strGameData[MainDisp.IDS_INFO],
												2), null,
										3);// 读取失败
							} else {
								game.bOver = true;
								pass = 1;
							}
							pass = 2;
						} else {
							pass = 1;
						}
						
						disp.BIsLoading = false;
							
						disp.clearKey();
						disp.clearPointer();
						disp.PressKey = true;
						game.bUpdate = 127;
						decSel = 0;
					}
				} else {
					Dialog.getInstance(game).alert(
							disp.getSubString(disp.strGameData[MainDisp.IDS_INFO], 10),
							null, 3);// 没有记录
				}
			}
			break;
		// Back resets the selection to the first slot and leaves pass at 0.
		case MainDisp.KEY_SOFTKEY2:
			decSel = 0;
			disp.clearKey();
			disp.clearPointer();
			disp.PressKey = true;
			game.bUpdate = 127;
			pass = 0;
			break;
		}
	}

	/**
	 * Serialises the game into memory first and only then replaces store strRec + index with a
	 * single record holding that buffer. Returns true when the store write succeeds. Exceptions
	 * during serialisation are swallowed, and whatever was buffered so far is still written.
	 */
	boolean saveGame(int index) {
		System.gc();
		int amnt, nLen;
		boolean reBack = false;
		ByteArrayOutputStream bab = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bab);
		try {

			disp.writeData(dos, game.nGameStatus, MainDisp.DT_INT);

			// Null NPC status entries are written as length 0; lengths are single bytes and are
			// read back with readByte.
			for(int i = 0; i < game.nNPCStatus.length; i++) {
				if (game.nNPCStatus[i] == null) {
					dos.writeByte((byte) 0);
				} else {
					dos.writeByte((byte) game.nNPCStatus[i].length);
					dos.write(game.nNPCStatus[i]);
				}
			}

			dos.writeByte((byte) game.nGameTask.length);

			for(int i = 0; i < game.nGameTask.length; i++) {
				dos.write(game.nGameTask[i]);
			} 

			game.player.saveGame(dos);

			game.pet.saveGame(dos);

			dos.writeBoolean(game.player.petDraw);

			dos.writeBoolean(game.player.petZhaohuan);
			int num;
			// Counts are written before each object list so loadGame knows how many XObj records
			// to read.
			dos.writeShort(num = game.npcs.size());
			for (amnt = 0; amnt < num; amnt++) {
				((XObj) game.npcs.elementAt(amnt)).saveGame(dos);
			}

			dos.writeShort(num = game.buildings.size());
			for (amnt = 0; amnt < num; amnt++) {
				((XObj) game.buildings.elementAt(amnt)).saveGame(dos);
			}

			dos.write(game.player.nShortcut);
			// The shortcut array is written without a length; loadGame always reads exactly 6
			// bytes back.
			dos.writeByte((byte) game.player.nFurnishment.length);

			for (int i = 0; i < game.player.nFurnishment.length; i++) {
				game.disp.writeData(dos, game.player.nFurnishment[i], MainDisp.DT_SHORT);
			}

			dos.writeShort(game.player.nGoods.size());

			for (int i = 0; i < game.player.nGoods.size(); i++) {
				game.disp.writeData(dos, (short[]) game.player.nGoods
						.elementAt(i), MainDisp.DT_SHORT);
			}

			dos.writeShort(game.player.nArrayGoods.length);
			for (int i = 0; i < game.player.nArrayGoods.length; i++) {
				game.disp.writeData(dos, game.player.nArrayGoods[i], MainDisp.DT_SHORT);
			}

			dos.writeShort(game.player.nPetGoods.length);
			for (int i = 0; i < game.player.nPetGoods.length; i++) {
				game.disp.writeData(dos, game.player.nPetGoods[i], MainDisp.DT_SHORT);
			}

			dos.writeShort(game.player.nGoodsOff.length);
			for (int i = 0; i < game.player.nGoodsOff.length; i++) {
				game.disp.writeData(dos, game.player.nGoodsOff[i], MainDisp.DT_SHORT);
			}

			dos.writeShort(game.player.nGoodsOffset);
			dos.writeShort(game.player.nGoodsOffset2);
			game.disp.writeData(dos,  game.player.nLevelExp, MainDisp.DT_INT);
			dos.writeShort(game.player.nSkillValue);
			dos.writeShort(game.player.nStatusPoint);
			game.disp.writeData(dos, game.player.nAddStatusPoint, MainDisp.DT_SHORT);
			dos.writeShort(game.player.nPetStatusPoint);
			game.disp.writeData(dos, game.player.nAddPetStatusPoint, MainDisp.DT_SHORT);

			dos.writeByte((byte) game.OpenMap.length);
			dos.write(game.OpenMap);

			dos.writeByte((byte) game.LeiGuang.length);
			dos.write(game.LeiGuang);

			dos.writeByte((byte) game.nTitle.length);
			dos.write(game.nTitle);
			dos.writeShort(game.TitlePoint);

			dos.writeShort(game.killEnemy);
			dos.writeShort(game.combinTime);
			dos.writeShort(game.JJCWinTime);
			dos.writeShort(game.useRedItemTime);
			dos.writeShort(game.useBlueItemTime);
			dos.writeShort(game.player.nGoodsTotal);
			dos.writeByte(game.player.nCurrentTotal);
			dos.writeInt(game.player.nMoney);
			dos.writeByte(game.player.nRoleType);
			dos.writeByte(game.TollGate);

			int nVillages;
			dos.writeByte((byte) (nVillages=game.player.Village.length));
			for (int i = 0; i < nVillages; i++) {
				dos.write(game.player.Village[i]);
			}

			dos.writeByte(game.player.nLatestVillage);
			// Saved one higher than the live index; loadGame subtracts one before playing.
			dos.writeByte(disp.nSoundIndex + 1);
			dos.writeByte(disp.nSoundCount);
			dos.writeBoolean(disp.ShopOpen);

			dos.writeByte(disp.nSMSData.length);
			dos.write(disp.nSMSData);
			// getSetStatus(0, 0, false) supplies the status value that loadGame restores with
			// getSetStatus(0, count, true).
			nLen = game.getSetStatus(0, 0, false);
			dos.writeInt(nLen);

			dos.writeByte(disp.nSaveStatus);

			dos.writeBoolean(GamesData.FlyCrossMap);

			dos.writeShort(game.player.TryFlyTime);
			
			dos.writeByte(game.WeiDu.length);
			dos.write(game.WeiDu);
			dos.writeInt(game.ClockTime);
			dos.writeBoolean(game.drawClock);
			dos.writeInt(game.miniMapSize);
			// Updates the slot summary shown by draw; saveSetting persists it afterwards.
			game.RmsLevel[index - 1] = game.player.nShortData[25];

			game.RmsMap[index - 1] = game.TollGate;

			// Deleting the store before re-creating it leaves exactly one record, which is the
			// first record loadGame finds.
			RecordStore.deleteRecordStore(strRec + index);
		} catch (Exception ex) {
		}
		try {
			dos.close();
			dos = null;
			byte[] array = bab.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(strRec + index, true);
			rs.addRecord(array, 0, array.length);
			rs.closeRecordStore();
			rs = null;
			reBack = true;
		} catch (Exception ex) {
		}
		return reBack;
	}

	/**
	 * Writes the shared settings and slot summaries to store strRec as a single record, in the
	 * order loadSetting reads them. Returns false only if writing the store fails; serialisation
	 * errors are swallowed.
	 */
	public boolean saveSetting() {
		boolean reBack = true;
		ByteArrayOutputStream bab = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bab);
		try {
			disp.writeData(dos,game.getPVP, MainDisp.DT_BYTE);
			dos.writeLong(game.PVPLastTime);
			dos.writeBoolean(disp.bSound);
			dos.writeByte(disp.soundLevel);
			dos.writeUTF(nStrSave[0]);
			dos.writeUTF(nStrSave[1]);
			dos.writeByte(disp.nSMSEver.length);
			dos.write(disp.nSMSEver);
			dos.writeByte(disp.nSMSSendNum.length);
			dos.write(disp.nSMSSendNum);
			dos.writeShort(game.sendSmsNumber);
			game.disp.writeData(dos,  game.RmsLevel, MainDisp.DT_SHORT);
			dos.writeByte(game.RmsMap.length);
			dos.write(game.RmsMap);
			dos.writeByte(game.AutoDrink.length);
			dos.write(game.AutoDrink);
			dos.writeByte(disp.revive);
			// The old settings store is deleted so that reopening it with create true starts empty
			// and holds only the new record.
			RecordStore.deleteRecordStore(strRec);
		} catch (Exception ex) {
		}
		try {
			dos.close();
			dos = null;
			byte[] array = bab.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(strRec, true);
			rs.addRecord(array, 0, array.length);
			rs.closeRecordStore();
			rs = null;
		} catch (Exception ex) {
			reBack = false;
		}
		return reBack;
	}

}
