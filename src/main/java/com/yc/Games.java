package com.yc;

import com.ycgame.thor2.GameActivity;

import java.util.Random;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

/**
 * The world and its per-tick driver. MainDisp calls run once per tick and draw once per paint
 * while a game is on. A single game status (getSetStatus slot 0) picks what they do: 4 free
 * play, 6-14 the role-menu tabs, 15 the paid shop, 16 its confirmation, 17 an NPC shop and 18 a
 * script running. The screen of a status lives in nother.
 */
public class Games {
	static short[][] nDirXY = { { 0, 1 }, { 1, 0 }, { 0, -1 }, { -1, 0 } };
	static String smsPoint_detail = "";
	static int currentSmsPoint;

	MainDisp disp;
	GameShare gameshare;
	GamesData gamesData;
	BufferMap bufferMap;
	public XPlayer player;
	XPet pet;
	FindRound NpcFindRound;
	Vector npcs = new Vector();
	Vector buildings = new Vector();
	Vector drawObjs = new Vector();
	Vector triggerVector = new Vector();
	Vector nother = new Vector();
	Vector nWord = new Vector();

	// map data, filled by MainDisp.resLoadMap
	String strName;
	short[] dibInfo, frameInfo;
	byte[] mapInfo;
	int[] nMask;
	short[] mapItem;
	short[][] nObjItem = new short[2][];
	String[][] strItemInfo;
	int[][] nItemInfo;
	int[][] nMapData;

	// view: nWorkData 2-5 visible cells, 6-7 world to screen offset, 8-9 map pixels, 10-11 cells
	short[] nWorkData = new short[12];
	short[] nWorkClip, nUiWorkClip;
	short nTurn, nTurnY, nMoveX, nMoveY;
	short[] gridSize = new short[2];
	boolean ScreenCenter;
	Image miniMapBuffer1, miniMapBuffer2;
	int miniMapSize;

	// status
	int[] nGameStatus = new int[8];
	byte bUpdate;
	byte TollGate = -1;
	byte[][] nNPCStatus;
	byte[][] nGameTask = new byte[0][5];
	boolean bHide, bOver, gameOver;

	// script support
	boolean bActivity, inActivity, bEnableMagic = true, isDynamic, isKey;
	XObj obj, target;
	int action, countTime, delayTime;
	int wordId, wordType, wordCount, wordChangeTime;
	long startTime;
	boolean isDialog, jumpDialog;
	int temptriggerCode;
	boolean temptriggerCodeChange;
	int ClockTime;
	boolean drawClock;
	byte[] WeiDu = new byte[31];
	boolean WeiDuJudge;
	byte nTaskType;
	int nTaskMap = -1;
	int saveTaskId;
	byte shoppingType, nSaleArea;

	// HUD and feedback
	boolean inUI, nCritical, nDrawHurtUI, nDrawGetGoods = true, nDrawMapName;
	boolean showTitle;
	int showTitleIndex, showTitleName;
	String[] nTitleName;
	String[] StrWords;
	short[] addEspe = { 40, 150, 20 };

	// progress, saved per slot (RMSMg writes their lengths as a signed byte, so at most 127)
	byte[] OpenMap, LeiGuang = new byte[8], nTitle = new byte[127];
	short TitlePoint, killEnemy, combinTime, JJCWinTime, useRedItemTime, useBlueItemTime;

	// settings, saved in store "game"
	byte[] getPVP = new byte[1];
	long PVPLastTime;
	short sendSmsNumber;
	short[] RmsLevel = new short[2];
	byte[] RmsMap = new byte[2];
	byte[] AutoDrink = new byte[2];

	private final Random random = new Random();
	/** The map script waits for the next tick, so that a Transport that loaded it can finish. */
	private boolean bMapScript;
	/** The runner the scheduler executed last; a wait state belongs to it. */
	private GameShare curRunner;
	private String[] smsDetail = new String[0];
	private int nWordTime;

	public Games(MainDisp disp, int nLen) {
		this.disp = disp;
		nNPCStatus = new byte[nLen][];
		OpenMap = new byte[nLen];
		gameshare = new GameShare(this);
		gamesData = new GamesData(this);
		gamesData.magics = new Vector();
		nWorkClip = new short[] { 0, 0, MainDisp.decWidth, MainDisp.decHeight };
		nUiWorkClip = new short[] { 0, 0, MainDisp.decWidth, MainDisp.decHeight };
		bufferMap = new BufferMap(this);
		StrWords = lines(disp.strGameData[MainDisp.IDS_STRING]);
		nTitleName = lines(disp.strGameData[14]);
	}

	private static String[] lines(String s) {
		// A limit of -1 keeps trailing empty lines, so line numbers match the source text.
		return s == null ? new String[0] : s.split("\n", -1);
	}

	/** Resets every piece of game state to "no game"; a load or a new game fills it again. */
	void Fin_AllRest() {
		// nNPCStatus keeps the length given to the constructor; only its rows are dropped.
		bOver = gameOver = bActivity = inActivity = ScreenCenter = false;
		isDialog = jumpDialog = drawClock = bHide = isDynamic = false;
		bEnableMagic = true;
		ClockTime = 0;
		triggerVector.removeAllElements();
		nother.removeAllElements();
		drawObjs.removeAllElements();
		npcs.removeAllElements();
		buildings.removeAllElements();
		nWord.removeAllElements();
		gamesData.downGoods.removeAllElements();
		// The wait state is static in GameShare and outlives a game, so it is reset here.
		GameShare.runTriggerStatus = 0;
		curRunner = null;
		bMapScript = false;
		target = null;
		nGameStatus = new int[8];
		for (int i = 0; i < nNPCStatus.length; i++) {
			nNPCStatus[i] = null;
		}
		OpenMap = new byte[nNPCStatus.length];
		LeiGuang = new byte[8];
		nTitle = new byte[127];
		WeiDu = new byte[31];
		TitlePoint = killEnemy = combinTime = JJCWinTime = useRedItemTime = useBlueItemTime = 0;
		miniMapSize = 0;
		miniMapBuffer1 = miniMapBuffer2 = null;
		// Static as well, so it would otherwise carry over into the next game.
		GamesData.FlyCrossMap = false;
		disp.nSaveStatus = 4;
		disp.GrayScreen = false;
		if (bufferMap == null) {
			bufferMap = new BufferMap(this);
		}
		bufferMap.init();
	}

	/** Starts a new game: a fresh player and pet, then the opening script loads the first map. */
	boolean newGame() {
		Fin_AllRest();
		disp.Fin_LoadData();
		disp.resLoadTri(true);
		MainDisp.lastSaveID = -1;
		disp.ShopOpen = false;
		for (int i = 0; i < 12; i++) {
			disp.Fin_LoadMusic(21 + i);
		}

		int nTask = disp.nTaskData.size() / 2 - 1;
		// Each table counts as size / 2 - 1 records. Math.max turns the -1 of an empty table into
		// a zero-length array.
		nGameTask = new byte[Math.max(nTask, 0)][5];
		for (int i = 0; i < nTask; i++) {
			nGameTask[i][1] = (byte) disp.vecGetSetData(disp.nTaskData, i, 1, 0, null, false);
			nGameTask[i][3] = (byte) disp.vecGetSetData(disp.nTaskData, i, 2, 0, null, false);
		}

		player = new XPlayer(this);
		int nPotions = disp.nPotionsData.size() / 2 - 1;
		int nItems = disp.nItemData.size() / 2 - 1;
		// Bag indices: potions take 0 to nPotions - 1 and items follow them; nGoodsOffset2 is the
		// end of both.
		player.nGoodsOffset = (short) nPotions;
		player.nGoodsOffset2 = (short) (nPotions + nItems);
		player.nArrayGoods = new short[nPotions + nItems][5];
		player.nPetGoods = new short[Math.max(disp.nPetData.size() / 2 - 1, 0)][5];
		player.nGoodsOff = new short[Math.max(disp.nCompountData.size() / 2 - 1, 0)][5];
		for (int i = 0; i < player.nGoodsOff.length; i++) {
			initRecipe(i);
		}
		// Without the positions of both the player and the pet no game starts. The state above has
		// already been reset by then.
		if (disp.nObjPos == null || disp.nObjPos.length < 2) {
			return false;
		}
		player.setData(0, 0, disp.nObjPos[0], disp.nObjSpeed[0], 0, 0);
		player.nByteData[13] = 1;
		player.reset();

		pet = new XPet(this);
		pet.setData(0, 0, disp.nObjPos[1], disp.nObjSpeed[1], 0, 1);
		pet.setLevel(1, 3, 0, false);
		pet.reset();

		// The opening script (the global one) has a GOMAP to the first map.
		nItemInfo = new int[][] { disp.nGameData };
		triggerVector.addElement(new GameShare(0, GameShare.TRI_LOAD, 0, null));
		// Status 18 at once, so the first tick runs the script instead of free play.
		getSetStatus(0, 18, true);
		return true;
	}

	/** Recipe row i from its record: [0] known, [1] product, [3] product category, [4] icon. */
	private void initRecipe(int i) {
		short[] r = player.nGoodsOff[i];
		int kind = disp.vecGetSetData(disp.nCompountData, i, 0, 0, null, false);
		r[1] = (short) disp.vecGetSetData(disp.nCompountData, i, 1, 0, null, false);
		r[0] = (short) disp.vecGetSetData(disp.nCompountData, i, 2, 0, null, false);
		if (kind == 1) {
			r[3] = (short) disp.vecGetSetData(disp.nFurnishmentData, r[1], 1, 0, null, false);
			r[4] = (short) disp.vecGetSetData(disp.nFurnishmentData, r[1], 14, 0, null, false);
		} else if (kind == 2) {
			r[3] = (short) disp.vecGetSetData(disp.nItemData, r[1], 2, 0, null, false);
			r[4] = (short) disp.vecGetSetData(disp.nItemData, r[1], 6, 0, null, false);
		} else {
			r[3] = (short) disp.vecGetSetData(disp.nPotionsData, r[1], 1, 0, null, false);
			r[4] = (short) disp.vecGetSetData(disp.nPotionsData, r[1], 14, 0, null, false);
		}
	}

	/**
	 * Loads map nMap. From a save the objects come from the save itself; otherwise the player
	 * stands at (nX, nY) facing nDir and the map's own script runs on the next tick.
	 */
	boolean loadMap(int nMap, int nX, int nY, int nDir, boolean bFromSave) {
		// The loading screen names the map being loaded: TollGate.
		TollGate = (byte) nMap;
		if (!disp.resLoadMap(nMap, this, true)) {
			return false;
		}
		getSetStatus(2, nMap, true);
		gridSize[0] = mapInfo[10];
		gridSize[1] = mapInfo[11];
		// A map number beyond OpenMap still loads but is never marked open.
		if (nMap < OpenMap.length) {
			OpenMap[nMap] = 1;
		}
		player.setVillage(nMap);
		NpcFindRound = new FindRound(this, (short) 0, (short) 0, (short) 0, (short) 0, nDirXY, nWorkData[10], nWorkData[11]);
		NpcFindRound.setMapInit(nMapData);
		if (bufferMap == null) {
			bufferMap = new BufferMap(this);
		}
		bufferMap.init();
		disp.playSound(disp.sound[nMap], -1);
		// Magics of the old map are freed in place; they stay in the pool for reuse.
		for (int i = 0; i < gamesData.magics.size(); i++) {
			((Magic) gamesData.magics.elementAt(i)).nPos[3] = -1;
		}
		gamesData.downGoods.removeAllElements();
		target = null;
		miniMapBuffer1 = miniMapBuffer2 = null;
		if (bFromSave) {
			// XObj.loadGame keeps no sprite, so the player and the pet get theirs back here.
			player.nDrawPos = disp.nObjPos[player.nDrawData];
			pet.nDrawPos = disp.nObjPos[pet.nDrawData];
		} else {
			placeAt(player, nX, nY);
			// A player who crossed maps in flight arrives in the flying idle pose.
			player.setAction(nDir, nDir, GamesData.FlyCrossMap ? XObj.NPC_FLYIDLE : XObj.NPC_IDLE);
			placeAt(pet, nX, nY);
			pet.setAction(nDir, nDir, XObj.NPC_IDLE);
			bMapScript = true;
		}
		nTurn = player.nShortData[0];
		nTurnY = player.nShortData[1];
		setCenter(nTurn, nTurnY, false, true);
		// Marks everything for redraw; setCenter only ORs in 2.
		bUpdate = 127;
		return true;
	}

	private void placeAt(XObj o, int nX, int nY) {
		o.nByteData[0] = o.nByteData[2] = (byte) nX;
		o.nByteData[1] = o.nByteData[3] = (byte) nY;
		gridToPos(nX, nY, o.nShortData);
	}

	/** One tick. Returns true when the game has ended and MainDisp should go back to the menu. */
	boolean run(int key, int pointer) {
		if (player == null || bOver) {
			return true;
		}
		// nGameStatus[0] is the tick counter, which is why getSetStatus slots are stored one index
		// further on.
		nGameStatus[0]++;
		if (bHide && nMapData != null) {
			bHide = false;
		}
		int status = getSetStatus(0, 0, false);
		if (nother.isEmpty()) {
			openScreen(status);
			if (!nother.isEmpty()) {
				// A screen gets no key or tap in the tick that opens it, nor the one still held.
				disp.clearKey();
				disp.clearPointer();
				key = pointer = 0;
			}
		}
		// Only the screen at index 0 takes input, and the world does not move while any screen is
		// open.
		if (!nother.isEmpty()) {
			((GameUI) nother.elementAt(0)).doKey(key, 0, pointer);
		} else if (status == 18) {
			runScript();
		} else {
			runWorld(key, pointer);
		}
		return false;
	}

	/** Builds the screen of a screen status. */
	private void openScreen(int status) {
		GameUI ui;
		// Statuses 6 to 15 give tab class 0 to 9, so 15 and the NPC shop (17) both draw as class
		// 9.
		if (status >= 6 && status <= 15) {
			GameUI.nDrawClass = (byte) (status - 6);
			GameUI.nUILayer = 0;
		}
		switch (status) {
		case 6:
			ui = new UI_Attribute(this);
			break;
		case 7:
			ui = new UI_Goods(this);
			break;
		case 8:
			ui = new UI_Skill(this);
			break;
		case 9:
			ui = new UI_Combining(this);
			break;
		case 10:
		case 13:
			ui = new UI_Role(this);
			break;
		case 11:
			nTaskMap = TollGate;
			ui = new UI_Task(this);
			break;
		case 12:
			ui = new UI_Pet(this);
			break;
		case 14:
			ui = new UI_System(this);
			break;
		case 15:
			ui = new UI_SMS(this);
			break;
		case 17:
			GameUI.nDrawClass = 9;
			GameUI.nUILayer = 0;
			ui = new UI_Shop(this);
			break;
		// Statuses 4, 16 and 18 open nothing here; runSMSConfirm adds the screen of 16 itself.
		default:
			return;
		}
		inUI = true;
		nother.addElement(ui);
	}

	/** Free play: the player, the pet, NPCs and magic move, and the chores of a tick run. */
	private void runWorld(int key, int pointer) {
		// Queued one tick after loadMap, with the map's own status read through slot 1.
		if (bMapScript) {
			bMapScript = false;
			triggerVector.addElement(new GameShare(0, GameShare.TRI_LOAD, getSetStatus(1, 0, false), null));
			getSetStatus(0, 18, true);
			return;
		}
		if (nMapData == null) {
			return;
		}
		if (player.resetPlayer) {
			player.reset();
			player.resetPlayer = false;
		}
		player.run(key, pointer);
		if (player.petDraw && !player.nDraw) {
			pet.run(0, 0);
		}
		runNPC(key, pointer);
		runMagic();
		if (!ScreenCenter) {
			bufferMap.PlayerCenter(player);
		}
		drawObjs.removeAllElements();
		insert(player);
		if (player.petDraw && !player.nDraw) {
			insert(pet);
		}
		for (int i = 0; i < npcs.size(); i++) {
			insert((XObj) npcs.elementAt(i));
		}
		runTimers();
		pickUp();
		autoDrink();
		// A revival that was not paid for leaves the player dead, with the view no longer following.
		if (player.nByteData[10] == XObj.NPC_DEATH && player.nIntData[0] <= 0 && ScreenCenter) {
			player.dead();
		}
		// A script queued during this tick starts on the next one. A screen status (not 4) is left
		// alone.
		if (!triggerVector.isEmpty() && getSetStatus(0, 0, false) == 4) {
			getSetStatus(0, 18, true);
		}
	}

	/** Counters that only the world tick runs down. */
	private void runTimers() {
		for (int i = 0; i < player.SkillTimer.length; i++) {
			if (player.SkillTimer[i] > 0) {
				player.SkillTimer[i]--;
			}
		}
		if (player.unHitTime > 0) {
			player.unHitTime--;
		}
		if (player.ComboTime > 0 && --player.ComboTime == 0) {
			player.Combo = 0;
		}
		if (player.drawJZXtime > 0) {
			player.drawJZXtime--;
		}
		// The HUD counts 20 clock units a second: four in every five 40 ms ticks.
		if (ClockTime > 0 && nGameStatus[0] % 5 != 0) {
			ClockTime--;
		}
		// A pickup message shows for about two seconds.
		if (player.nGoodsWord.size() > 0 && ++nWordTime > 50) {
			nWordTime = 0;
			// Each message takes two elements, and both are removed together.
			player.nGoodsWord.removeElementAt(0);
			player.nGoodsWord.removeElementAt(0);
			if (player.nGoodsWord.size() == 0) {
				nDrawGetGoods = true;
			}
		}
		// nWord holds pairs: the text, then {age, x, y}. The text rises one pixel per tick of age
		// and goes after 26 ticks. i -= 2 revisits the pair that moved down into this slot.
		for (int i = 0; i < nWord.size(); i += 2) {
			int[] w = (int[]) nWord.elementAt(i + 1);
			if (++w[0] > 25) {
				nWord.removeElementAt(i);
				nWord.removeElementAt(i);
				i -= 2;
			}
		}
	}

	/** Walking over dropped goods picks them up, the way landing from a flight does. */
	private void pickUp() {
		if (player.nByteData[10] == XObj.NPC_FLY || player.nByteData[10] == XObj.NPC_FLYIDLE) {
			return;
		}
		Vector goods = gamesData.downGoods;
		for (int i = 0; i < goods.size(); i++) {
			short[] g = (short[]) goods.elementAt(i);
			// A 14 x 14 box around the drop point. A drop that addObj refuses stays on the ground,
			// and i-- keeps the index on the element that moved down.
			short[] rect = { (short) (g[1] - 7), (short) (g[2] - 7), (short) (g[1] + 7), (short) (g[2] + 7) };
			if (player.hitObj(rect) && player.addObj(g[0], g[3], g[4], true)) {
				goods.removeElementAt(i);
				i--;
			}
		}
	}

	/** Drinks the first potion held of its kind when HP or MP falls below the options' share. */
	private void autoDrink() {
		if (player.nIntData[0] <= 0 || player.nByteData[10] == XObj.NPC_DEATH) {
			return;
		}
		// Multiplying avoids integer division. For example, HP 290 of 1000 with AutoDrink[0] at 30
		// gives 29000 < 30000, so a potion is drunk. A setting of 0 never drinks.
		if (player.nIntData[0] * 100 < AutoDrink[0] * player.nIntData[1]) {
			drink(0);
		}
		if (player.nShortData[4] * 100 < AutoDrink[1] * player.nShortData[6]) {
			drink(4);
		}
	}

	private void drink(int first) {
		// Slots first to first + 3. Only the first held stack is tried, whether or not usedItem
		// succeeds.
		for (int i = first; i < first + 4; i++) {
			if (player.nArrayGoods[i][2] > 0) {
				if (player.usedItem(i)) {
					player.addObj(i, 6, -1, false);
				}
				return;
			}
		}
	}

	/** Runs queued scripts and waits out the wait state the last one stopped in. */
	private void runScript() {
		GameShare r = curRunner;
		// A wait state belongs to curRunner. Once that runner has left the queue, the wait is
		// dropped rather than applied to the next runner.
		if (GameShare.runTriggerStatus != 0 && (r == null || !triggerVector.contains(r))) {
			GameShare.runTriggerStatus = 0;
		}
		switch (GameShare.runTriggerStatus) {
		case 0:
			if (triggerVector.isEmpty()) {
				jumpDialog = false;
				// A map loaded by a script still queues its own script: runWorld adds it and keeps
				// status 18, so the queue does not end in free play.
				if (bMapScript) {
					runWorld(0, 0);
				} else {
					getSetStatus(0, 4, true);
					disp.nSaveStatus = 4;
					// The key that talked, or closed the talk, is not free play's.
					if (r != null && r.triggerCode == GameShare.TRI_CMD) {
						disp.clearKey();
					}
				}
				return;
			}
			// Only the head of the queue runs. It becomes curRunner so that the wait it stops in
			// is matched to it.
			r = curRunner = (GameShare) triggerVector.elementAt(0);
			r.changeRun();
			gameshare.trigger(r);
			return;
		case 1:
		case 2:
		case 3:
			// States 1 to 3 are copied onto the runner's own triggerStatus and complete at once.
			r.triggerStatus = GameShare.runTriggerStatus;
			break;
		case 5:
			break;
		case 6:
			// Waits for the fade to settle: cntBlackVaule must reach 40 when cntBswitch is set,
			// and 0 when it is clear.
			if (bufferMap.cntBlackVaule != (bufferMap.cntBswitch ? 40 : 0)) {
				gameshare.runDynamic(false, false);
				return;
			}
			break;
		case 7:
			if (!gameshare.runMoveScreen(nTurn, nTurnY, nMoveX, nMoveY, 8)) {
				return;
			}
			bActivity = false;
			break;
		case 8:
			if (!jumpDialog) {
				showText(r);
			}
			break;
		case 9:
			if (isDynamic) {
				gameshare.runDynamic(false, false);
			}
			// countTime is only counted up here. The wait of delayTime ticks ends on the tick it
			// reaches delayTime, and the animation keeps going meanwhile when isDynamic is set.
			if (++countTime < delayTime) {
				return;
			}
			break;
		case 0xa:
			if (!gameshare.startMove()) {
				return;
			}
			bActivity = false;
			// After a scripted move the view follows the player again, and no NPC keeps the
			// centre.
			ScreenCenter = false;
			for (int i = 0; i < npcs.size(); i++) {
				((XObj) npcs.elementAt(i)).center = false;
			}
			break;
		case 0xb:
			if (!gameshare.doAction()) {
				return;
			}
			bActivity = inActivity = false;
			break;
		case 12:
			// Holds the script until every screen opened by it has closed.
			if (!nother.isEmpty()) {
				return;
			}
			break;
		default:
			// The role-key waits: the player acts on its own until it stands again.
			player.run(0, 0);
			if (player.nByteData[10] != XObj.NPC_IDLE && player.nByteData[10] != XObj.NPC_FLYIDLE) {
				return;
			}
			break;
		}
		// Every wait that completes moves its runner past the step that made it wait and frees the
		// scheduler.
		r.startTriggerId++;
		GameShare.runTriggerStatus = 0;
	}

	/** Shows text wordId of the runner's strings the way wordType asks, and waits for it. */
	private void showText(GameShare r) {
		String[] str = strItemInfo == null || r.triggerId >= strItemInfo.length ? null : strItemInfo[r.triggerId];
		if (str == null || wordId >= str.length) {
			return;
		}
		Dialog d = Dialog.getInstance(this);
		short[] portrait = r.obj != null ? r.obj.getHeader() : null;
		int type;
		switch (wordType) {
		case 1:
			type = 2;
			break;
		case 2:
		case 3:
			type = 1;
			d.imgHeadType = (byte) (wordType == 2 ? 1 : 0);
			break;
		case 4:
			type = 6;
			break;
		case 5:
			type = 4;
			break;
		default:
			type = 0;
			portrait = null;
			break;
		}
		isDialog = true;
		d.alert(str[wordId], portrait, type);
	}

	/** Paints the world, the HUD and the open screen. */
	void draw(Graphics g) {
		if (bHide || nMapData == null || player == null || bufferMap == null) {
			g.setColor(0);
			g.fillRect(0, 0, MainDisp.decWidth, MainDisp.decHeight);
			return;
		}
		bufferMap.runVibrate(g);
		if (!bufferMap.runBlackScreen(g)) {
			bufferMap.drawBuffer(g);
			bufferMap.drawItem(g);
			drawDownGoods(g);
		}
		bufferMap.runWhiteScreen(g);
		// Clears any translation left by the map drawing, so the HUD and screens draw in screen
		// coordinates.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		bufferMap.runPullBlackScreen(g);
		if (!player.bHideUI) {
			player.drawUI(g);
			drawMiniMap(g);
		}
		for (int i = 0; i < nWord.size(); i += 2) {
			int[] w = (int[]) nWord.elementAt(i + 1);
			MainDisp.drawDString((String) nWord.elementAt(i), w[1], w[2] - w[0], g, 0xFFFFFF, 0);
		}
		if (!nother.isEmpty()) {
			((GameUI) nother.elementAt(0)).drawUI(g, 0);
		}
	}

	/** Dropped goods lie on the ground as their item icons. */
	private void drawDownGoods(Graphics g) {
		for (int i = 0; i < gamesData.downGoods.size(); i++) {
			short[] goods = (short[]) gamesData.downGoods.elementAt(i);
			int icon = 21;
			switch (goods[3]) {
			case 0:
				icon = disp.vecGetSetData(disp.nFurnishmentData, goods[0], 14, 0, null, false);
				break;
			case 5:
				icon = disp.vecGetSetData(disp.nItemData, goods[0], 6, 0, null, false);
				break;
			case 6:
				icon = disp.vecGetSetData(disp.nPotionsData, goods[0], 14, 0, null, false);
				break;
			case 7:
				icon = disp.vecGetSetData(disp.nPetData, goods[0], 10, 0, null, false);
				break;
			}
			int x = goods[1] + nWorkData[6];
			int y = goods[2] + nWorkData[7];
			if (goods[3] == 4) {
				disp.drawUI(g, disp.uiSTRole, x, y, 21, 0, nWorkClip);
			} else {
				disp.drawUI(g, disp.uiSTRole, x, y, 9, icon, nWorkClip);
			}
		}
	}

	/** The mini map at the top left, with the player as a dot. */
	private void drawMiniMap(Graphics g) {
		if (miniMapSize == 0) {
			return;
		}
		// Both buffers are cleared on each map load and reset, so the mini map is rebuilt lazily
		// for the new map.
		if (miniMapBuffer1 == null && miniMapBuffer2 == null) {
			initMiniMap();
		}
		Image img = miniMapSize == 1 ? miniMapBuffer1 : miniMapBuffer2;
		if (img == null) {
			return;
		}
		int scale = miniMapSize * 2;
		int x = MainDisp.decWidth / 2 - img.getWidth() / 2;
		int y = 4;
		g.drawImage(img, x, y, 0);
		g.setColor(0xFF0000);
		g.fillRect(x + player.nByteData[0] * scale, y + player.nByteData[1] * scale, scale, scale);
	}

	/** Builds the mini map of the current size: 2 pixels a cell when small, 4 when large. */
	void initMiniMap() {
		miniMapBuffer1 = miniMapBuffer2 = null;
		if (miniMapSize == 0 || nMapData == null) {
			return;
		}
		int scale = miniMapSize * 2;
		// The width comes from the length of row 0.
		Image img = Image.createImage(nMapData[0].length * scale, nMapData.length * scale);
		Graphics mg = img.getGraphics();
		for (int r = 0; r < nMapData.length; r++) {
			for (int c = 0; c < nMapData[r].length; c++) {
				mg.setColor(isWall(c, r) ? 0x202020 : 0x8C7A5B);
				mg.fillRect(c * scale, r * scale, scale, scale);
			}
		}
		if (miniMapSize == 1) {
			miniMapBuffer1 = img;
		} else {
			miniMapBuffer2 = img;
		}
	}

	/** Advances every NPC one tick; scripts may add NPCs meanwhile. */
	void runNPC(int key, int pointer) {
		for (int i = 0; i < npcs.size(); i++) {
			XObj npc = (XObj) npcs.elementAt(i);
			npc.isOnScreen(nWorkClip);
			npc.run(key, pointer);
		}
	}

	/** Advances every live magic, then keeps the list sorted with the free ones at its end. */
	void runMagic() {
		// Magics spent during their own run join the free ones. Live ones are reinserted through
		// Fin_MagicInsert to keep the order, and the free ones are appended after them so the
		// pool's spare entries stay at its end.
		Vector magics = gamesData.magics;
		Vector free = new Vector();
		Magic[] live = new Magic[magics.size()];
		int n = 0;
		for (int i = 0; i < magics.size(); i++) {
			Magic m = (Magic) magics.elementAt(i);
			if (m.nPos[3] >= 0) {
				m.run();
			}
			if (m.nPos[3] >= 0) {
				live[n++] = m;
			} else {
				free.addElement(m);
			}
		}
		magics.removeAllElements();
		for (int i = 0; i < n; i++) {
			gamesData.Fin_MagicInsert(live[i], true);
		}
		for (int i = 0; i < free.size(); i++) {
			magics.addElement(free.elementAt(i));
		}
	}

	/** Sorted insert into the draw list: by row, then by column from the right. */
	void insert(XObj o) {
		if (o == null || drawObjs.contains(o)) {
			return;
		}
		int key = o.getInsertY(2);
		int i = 0;
		// A new object lands after those with an equal key, so ties keep insertion order. An
		// object already listed keeps its place.
		while (i < drawObjs.size() && ((XObj) drawObjs.elementAt(i)).getInsertY(2) <= key) {
			i++;
		}
		drawObjs.insertElementAt(o, i);
	}

	private int cellW() {
		// Cells are 16 x 16 before a map is loaded.
		return mapInfo == null ? 16 : mapInfo[10];
	}

	private int cellH() {
		return mapInfo == null ? 16 : mapInfo[11];
	}

	/** The pixel centre of cell (col, row). */
	void gridToPos(int col, int row, short[] out) {
		// Example with 16-pixel cells: column 3 gives 3 * 16 + 8 = 56.
		out[0] = (short) (col * cellW() + cellW() / 2);
		out[1] = (short) (row * cellH() + cellH() / 2);
	}

	/** The cell holding pixel (x, y), or with bCell false the point in attack-box space. */
	short[] posToGrid(int x, int y, short[] out, boolean bCell) {
		if (out == null) {
			out = new short[2];
		}
		if (bCell) {
			// floorDiv puts pixel -1 in cell -1 rather than 0, so isWall treats it as off the map.
			out[0] = (short) Math.floorDiv(x, cellW());
			out[1] = (short) Math.floorDiv(y, cellH());
		} else {
			out[0] = (short) x;
			out[1] = (short) y;
		}
		return out;
	}

	/** The point step pixels from (x, y) in direction dir (0 down, 1 right, 2 up, 3 left). */
	short[] getNewPos(int x, int y, int step, int dir) {
		// dir & 3 wraps any direction into the table; direction 0 is +y, which is down on screen.
		short[] d = nDirXY[dir & 3];
		return new short[] { (short) (x + d[0] * step), (short) (y + d[1] * step) };
	}

	/** Whether cell (col, row) is off the map, void or a blocked tile. */
	boolean isWall(int col, int row) {
		if (nMapData == null || row < 0 || row >= nMapData.length || col < 0 || col >= nMapData[row].length) {
			return true;
		}
		// The tile number sits at bit mapInfo[1], masked by nMask[0]. Tile 0 is void. mapItem
		// holds two shorts per tile, and tile t is blocked when the low four bits of mapItem[2t -
		// 1] are set: tile 3 reads mapItem[5], so the length must be at least 6.
		int tile = (nMapData[row][col] >> mapInfo[1]) & nMask[0];
		return tile == 0 || mapItem == null || tile * 2 > mapItem.length || (mapItem[tile * 2 - 1] & 0xF) != 0;
	}

	/**
	 * Whether self may stand with its box of w x h (a cell when 0) centred on (x, y): null when
	 * free, self when a wall is in the way, or the object in the way. A flying player passes walls
	 * except while landing (isKey).
	 */
	XObj passAble(int x, int y, int w, int h, XObj self, boolean b, Object extra, int mode) {
		int hw = (w > 0 ? w : cellW()) / 2;
		int hh = (h > 0 ? h : cellH()) / 2;
		boolean flying = self == player && !isKey
				&& (GamesData.FlyCrossMap || self.nByteData[10] == XObj.NPC_FLY || self.nByteData[10] == XObj.NPC_FLYIDLE);
		// The box covers x - hw to x + hw - 1. For example, x 24 with hw 8 covers pixels 16 to 31,
		// which is only cell 1.
		int c0 = Math.floorDiv(x - hw, cellW()), c1 = Math.floorDiv(x + hw - 1, cellW());
		int r0 = Math.floorDiv(y - hh, cellH()), r1 = Math.floorDiv(y + hh - 1, cellH());
		for (int r = r0; r <= r1; r++) {
			for (int c = c0; c <= c1; c++) {
				// A flying player is stopped only by the map edge, with the width taken from row
				// 0.
				if (flying ? (nMapData == null || r < 0 || r >= nMapData.length || c < 0 || c >= nMapData[0].length) : isWall(c, r)) {
					if (self == player) {
						slideDir(x, y);
					}
					return self;
				}
			}
		}
		// The pet is not in the object scan below, so it neither blocks nor is blocked by objects.
		if (self == pet) {
			return null;
		}
		for (int i = -1; i < npcs.size(); i++) {
			XObj o = i < 0 ? player : (XObj) npcs.elementAt(i);
			if (o == self || o == null || o.nByteData[7] < 0 || o.nByteData[10] == XObj.NPC_DEATH) {
				continue;
			}
			// The other object's box is always taken as one cell, whatever w and h are.
			if (Math.abs(o.nShortData[0] - x) < hw + cellW() / 2 && Math.abs(o.nShortData[1] - y) < hh + cellH() / 2) {
				return o;
			}
		}
		return null;
	}

	/**
	 * A player who walks into a wall while off the middle of a cell whose next cell is open is
	 * slid toward the middle (player.nAutoDir), so that doors and corridors can be entered.
	 */
	private void slideDir(int x, int y) {
		int px = player.nShortData[0], py = player.nShortData[1];
		short[] cell = posToGrid(px, py, null, true);
		short[] centre = new short[2];
		gridToPos(cell[0], cell[1], centre);
		int dx = Integer.signum(x - px), dy = Integer.signum(y - py);
		if (!isWall(cell[0] + dx, cell[1] + dy)) {
			// Moving sideways nudges up (2) or down (0) toward the centre row. Moving vertically
			// nudges left (3) or right (1).
			if (dx != 0 && py != centre[1]) {
				player.nAutoDir = (byte) (py > centre[1] ? 2 : 0);
			} else if (dy != 0 && px != centre[0]) {
				player.nAutoDir = (byte) (px > centre[0] ? 3 : 1);
			}
		}
	}

	/** Centres the view on world pixel (x, y), kept inside the map. */
	void setCenter(int x, int y, boolean a, boolean snap) {
		int viewW = nWorkClip[2], viewH = nWorkClip[3];
		// Example with a 240-pixel view and a 640-pixel map: x 100 gives offset 0 (left edge), and
		// x 600 gives -400 (right edge). A map narrower than the view stays at offset 0.
		nWorkData[6] = (short) Math.max(Math.min(viewW / 2 - x, 0), Math.min(viewW - nWorkData[8], 0));
		nWorkData[7] = (short) Math.max(Math.min(viewH / 2 - y, 0), Math.min(viewH - nWorkData[9], 0));
		// With offset -400 and 16-pixel cells, columns 25 to 40 are visible.
		nWorkData[2] = (short) (-nWorkData[6] / cellW());
		nWorkData[3] = (short) (-nWorkData[7] / cellH());
		nWorkData[4] = (short) ((viewW - nWorkData[6]) / cellW());
		nWorkData[5] = (short) ((viewH - nWorkData[7]) / cellH());
		bUpdate |= 2;
	}

	/** A whole number in [0, n); 0 when n is not positive. */
	int getRand(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/**
	 * Status slots: 0 the game status, 1 the current map's own status, 2 the current map, 4 and 5
	 * what a script last switched. They live in nGameStatus after its tick counter, so a save keeps
	 * them.
	 */
	int getSetStatus(int idx, int value, boolean set) {
		// Reading slot 1 gives entry 0 of the current map's NPC status row, or 0 when that row is
		// absent.
		if (idx == 1 && !set) {
			int map = getSetStatus(2, 0, false);
			return map < nNPCStatus.length && nNPCStatus[map] != null ? nNPCStatus[map][0] : 0;
		}
		// Only slots 0 to 6 exist; others read 0 and ignore a set.
		if (idx + 1 >= nGameStatus.length) {
			return 0;
		}
		if (set) {
			nGameStatus[idx + 1] = value;
		}
		return nGameStatus[idx + 1];
	}

	/** The status of trigger id of a map (-1 the current one): 0 when there is none. */
	int getSetNPCStatus(int map, int id, int value, boolean set) {
		if (map < 0) {
			map = getSetStatus(2, 0, false);
		}
		// A map or id out of range reads 0 and ignores the write. Values are stored as bytes, from
		// -128 to 127.
		if (map >= nNPCStatus.length || nNPCStatus[map] == null || id < 0 || id >= nNPCStatus[map].length) {
			return 0;
		}
		if (set) {
			nNPCStatus[map][id] = (byte) value;
		}
		return nNPCStatus[map][id];
	}

	/** The field menu and shop keys work only in free play. */
	boolean isMenuHide() {
		return getSetStatus(0, 0, false) != 4 || bActivity || bHide;
	}

	/** Awards title id when it is not held yet and its condition holds, with its banner. */
	void CheckTitleLevel(int id, boolean show) {
		// A title is awarded at most once, and TitlePoint counts the awards.
		if (id < 0 || id >= nTitle.length || nTitle[id] != 0 || player == null) {
			return;
		}
		boolean earned;
		switch (id) {
		case 0:
		case 1:
			earned = killEnemy >= (id == 0 ? 100 : 1000);
			break;
		case 2:
		case 3:
			earned = player.nMoney >= (id == 2 ? 100000 : 1000000);
			break;
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			// Ids 16 to 21 need nShortData[25] at 10, 20 and so on up to 60.
			earned = player.nShortData[25] >= (id - 15) * 10;
			break;
		case 28:
		case 29:
			earned = (id == 28 ? useRedItemTime : useBlueItemTime) >= 100;
			break;
		case 32:
			earned = true;
			for (int i = 0; i < LeiGuang.length; i++) {
				earned &= LeiGuang[i] != 0;
			}
			break;
		case 34:
			earned = combinTime >= 10;
			break;
		// Any other id is awarded as soon as it is checked.
		default:
			earned = true;
			break;
		}
		if (!earned) {
			return;
		}
		nTitle[id] = 1;
		TitlePoint++;
		// The banner is shown only for ids that have a name.
		if (show && id < nTitleName.length) {
			showTitle = true;
			showTitleName = id;
			showTitleIndex = 0;
		}
	}

	/** Refine multiplier: 1 + 2 + ... + level. */
	int CountAdd(int level) {
		// Example: level 4 gives 10.
		return level * (level + 1) / 2;
	}

	/** How many of id the player holds: a bag stack, or with bEquip the equipment pieces. */
	int ItemAmount(int id, boolean bEquip, boolean bWorn) {
		if (!bEquip) {
			return id >= 0 && id < player.nArrayGoods.length ? player.nArrayGoods[id][2] : 0;
		}
		int n = 0;
		for (int i = 0; i < player.nGoods.size(); i++) {
			if (((short[]) player.nGoods.elementAt(i))[0] == id) {
				n++;
			}
		}
		for (int k = 0; bWorn && k < player.nFurnishment.length; k++) {
			// nFurnishment[k][0] holds the id plus one, so an entry of 0 matches no id from 0 up.
			if (player.nFurnishment[k][0] - 1 == id) {
				n++;
			}
		}
		return n;
	}

	/** A task whose progress reached its target counts as done (state 2). */
	void Fin_GameTask(int task) {
		// Row [3] is the target and [4] the progress. Below the target the state is left as it is.
		if (nGameTask[task][4] >= nGameTask[task][3]) {
			nGameTask[task][0] = 2;
		}
	}

	/** On a new day the daily reward is offered again. */
	void checkData(long now) {
		// Days are counted from the epoch in UTC, so the reward comes back at midnight UTC, not
		// local midnight.
		long day = 24L * 60 * 60 * 1000;
		if (now / day != PVPLastTime / day) {
			getPVP[0] = 0;
			PVPLastTime = now;
		}
	}

	/** Leaves the game for the main menu, freeing what a game holds. */
	boolean quitGame() {
		disp.freeMap(this);
		triggerVector.removeAllElements();
		for (int i = 0; i < gamesData.magics.size(); i++) {
			((Magic) gamesData.magics.elementAt(i)).nPos[3] = -1;
		}
		// With no bufferMap the game paints black; Fin_AllRest and loadMap build a new one.
		bufferMap = null;
		miniMapBuffer1 = miniMapBuffer2 = null;
		Dialog.getInstance(this).freeDialog();
		disp.Fin_freeData();
		GamesData.FlyCrossMap = false;
		// With no player, run reports the game over.
		player = null;
		return true;
	}

	/** The descriptions of the billing points. */
	void smsDetailInit() {
		smsDetail = lines(disp.strGameData[MainDisp.IDS_POINTINFO]);
	}

	/**
	 * Shows the confirmation of billing point nPoint and waits until it is closed, so that the
	 * caller sees a payment made meanwhile.
	 */
	void runSMSConfirm(int nPoint) {
		// Taken before nother is cleared, because point 10 calls back into the screen that asked.
		Object caller = nother.isEmpty() ? null : nother.elementAt(0);
		currentSmsPoint = nPoint;
		// A point with no description shows empty text.
		smsPoint_detail = nPoint < smsDetail.length ? smsDetail[nPoint] : "";
		disp.nSaveStatusBeforeRunConfirm = (byte) getSetStatus(0, 0, false);
		UI_SMS_Confirm confirm = new UI_SMS_Confirm(this);
		nother.removeAllElements();
		nother.addElement(confirm);
		getSetStatus(0, 16, true);
		boolean asked = false;
		// Runs its own loop on the calling thread until the confirmation leaves nother. asked
		// becomes true once GameActivity.isSend has been seen set. The first pass after that with
		// isSend clear ends the wait: the point is granted if its flag shows it paid, and the
		// screen closes.
		while (nother.contains(confirm)) {
			if (GameActivity.isSend) {
				asked = true;
			} else if (asked) {
				if (isPaid(nPoint)) {
					grant(nPoint, caller);
				}
				confirm.ExitConfirm();
				break;
			} else {
				confirm.doKey(disp.getKey(), 0, disp.getPointer());
				asked = GameActivity.isSend;
			}
			// The caller's tick does not return while this loop runs, so the tick counter and the
			// repaint are driven from here, one pass every 50 ms.
			nGameStatus[0]++;
			bUpdate |= 1;
			disp.update();
			disp.sleep(50);
		}
	}

	/** Asks the billing service for point nPoint; runSMSConfirm waits for the answer. */
	void fin_send_sms(int nPoint) {
		// Counts requests, whether or not they end in payment.
		sendSmsNumber++;
		GameActivity.getInstance().pay(nPoint);
	}

	/**
	 * Points 4, 5, 7, 8 and 9 have their own flags; every other point reads the shared hasPay.
	 */
	private static boolean isPaid(int nPoint) {
		switch (nPoint) {
		case 4:
			return GameActivity.isPayForHalfPrice;
		case 5:
			return GameActivity.isPayForBox;
		case 7:
			return GameActivity.isPayForGame;
		case 8:
			return GameActivity.isPayForAlive;
		case 9:
			return GameActivity.isPayForTiyan;
		}
		return GameActivity.hasPay;
	}

	/** Gives what a paid point buys; the flag points are read by their callers. */
	private void grant(int nPoint, Object caller) {
		UI_SMS shop = new UI_SMS(this);
		switch (nPoint) {
		case 0:
			shop.payForLevel();
			break;
		case 1:
			shop.payForGold();
			break;
		case 2:
			shop.payForFlight();
			break;
		case 3:
			shop.payForRmbSet();
			break;
		case 4:
			shop.payForDiscountCard();
			break;
		case 8:
			player.payForResurrection();
			break;
		case 10:
			// Only a combining screen that asked gets this grant.
			if (caller instanceof UI_Combining) {
				((UI_Combining) caller).smsCombine();
			}
			break;
		}
		// The generic flag is cleared and stored after each grant, so a later point that falls
		// back on hasPay does not see this payment.
		if (GameActivity.hasPay) {
			GameActivity.hasPay = false;
			GameActivity.savePay();
		}
	}
}
