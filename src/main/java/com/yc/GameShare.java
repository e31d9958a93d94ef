/*
 * Runs the game's script interpreter, the per-frame NPC AI and the one-step world update used
 * while scripts play. Instances play two roles. A helper built with a Games instance owns the
 * trigger, aiMove and runDynamic logic. Record instances built with the trigger constructors are
 * queued in game.triggerVector and carry one script run's id, code, status, cursor and object.
 * trigger() walks packed int entries in game.nItemInfo: the top nibble is matched against the
 * trigger code, the next nibble against the status, and bits 20-23 select the command. Commands
 * that need the caller to wait stop the walk and publish a code in the static runTriggerStatus.
 * aiMove drives a per-NPC mode in nByteData[29], calling moving, AttackMode, attacking and
 * ExeAttackMode.
 */
package com.yc;

import com.ycgame.thor2.GameActivity;
import com.ycgame.thor2.GameThread;

import java.util.Vector;

public class GameShare {
	protected MainDisp disp;
	public final static int VIRTUAL_KEY_NUM0 = 0;
	public final static int VIRTUAL_KEY_NUM1 = 1;
	public final static int VIRTUAL_KEY_NUM2 = 2;
	public final static int VIRTUAL_KEY_NUM3 = 3;
	public final static int VIRTUAL_KEY_NUM4 = 4;
	public final static int VIRTUAL_KEY_NUM5 = 5;
	public final static int VIRTUAL_KEY_NUM6 = 6;
	public final static int VIRTUAL_KEY_NUM7 = 7;
	public final static int VIRTUAL_KEY_NUM8 = 8;
	public final static int VIRTUAL_KEY_NUM9 = 9;
	public final static int VIRTUAL_KEY_STAR = 10;
	public final static int VIRTUAL_KEY_POUND = 11;

	public final static int VIRTUAL_KEY_UP = 13;
	public final static int VIRTUAL_KEY_DOWN = 14;
	public final static int VIRTUAL_KEY_LEFT = 15;
	public final static int VIRTUAL_KEY_RIGHT = 16;
	public final static int VIRTUAL_KEY_CLEAR = 17;
	/**
	 * FIRE sits at 12, out of the numeric run. The "+9" aliases below (21 to 25) fall at or above
	 * KEY_COUNT, and getMyKeyCode folds them onto number-key codes.
	 */
	public final static int VIRTUAL_KEY_FIRE = 12;// 中键
	public final static int VIRTUAL_KEY_FIRE_NUM5 = 12 + 9;// 5键
	public final static int VIRTUAL_KEY_BACK = 18;

	public final static int VIRTUAL_KEY_UP_NUM2 = 13 + 9;
	public final static int VIRTUAL_KEY_LEFT_NUM4 = 15 + 9;
	public final static int VIRTUAL_KEY_RIGHT_NUM6 = 16 + 9;
	public final static int VIRTUAL_KEY_DOWN_NUM8 = 14 + 9;

	public final static int VIRTUAL_KEY_POSITIVESOFT = 19;
	public final static int VIRTUAL_KEY_NEGATIVESOFT = 20;
	public final static int VIRTUAL_KEY_UNSUPPORTED = -1;
	/**
	 * Counts the virtual codes 0 through 20, so any value at or above 21 is outside the range it
	 * sizes.
	 */
	public static final int KEY_COUNT = 21;// 游戏使用的按键个数
	// trigger type
	static final byte TRI_NONE = -1;
	/**
	 * Trigger types are compared against the top four bits of a script entry, so only values 0 to
	 * 15 can ever match.
	 */
	static final byte TRI_LOAD = 0;
	static final byte TRI_CREATE = 1;
	static final byte TRI_DEATH = 2;
	static final byte TRI_LEAVE = 3;
	static final byte TRI_ON = 4;
	static final byte TRI_NEAR = 5;
	static final byte TRI_ATTACK = 6;
	static final byte TRI_CMD = 7;
	static final byte TRI_TIMER = 8;
	static final byte TRI_ASKYES = 9;
	static final byte TRI_ASKNO = 10;
	static final byte TRI_SELECT = 11;
	static final byte TRI_DINGZHI0 = 12;
	static final byte TRI_DINGZHI1 = 13;
	static final byte TRI_DINGZHI2 = 14;
	// command type
	static final byte CMD_INFO = 0, CMD_GOMAP = CMD_INFO + 1, CMD_TIMER = CMD_GOMAP + 1, CMD_SET_GROUP = CMD_TIMER + 1, CMD_SET_SHOPSMS = CMD_SET_GROUP + 1, CMD_SET_LEVEL = CMD_SET_SHOPSMS + 1, CMD_SET_OBJS = CMD_SET_LEVEL + 1, CMD_SET_ATTR = CMD_SET_OBJS + 1, CMD_DESTORY = CMD_SET_ATTR + 1, CMD_SAVE = CMD_DESTORY + 1, CMD_SET_TASK = CMD_SAVE + 1, CMD_ASK = CMD_SET_TASK + 1, CMD_SELECT = CMD_ASK + 1, CMD_SET_POS = CMD_SELECT + 1, CMD_SET_DATA = CMD_SET_POS + 1;
	/**
	 * Map id stored by a map-transport entry with sub-command 0 and read by the following
	 * sub-command 1 entry. It lives on the helper that runs trigger(), not on the record, so the
	 * two entries must run in that order.
	 */
	int iMap;
	/**
	 * Static and shared by every instance. trigger() writes it just before it stops the entry
	 * walk, telling the caller what to wait on. Examples: 1 or 2 for a yes/no result, 3 for
	 * missing items, 5 after a selection, 8 for a text box, 9 for a delay.
	 */
	static int runTriggerStatus;// 脚本执行状态
	/**
	 * Compared with the status nibble (bits 24-27) of each entry; an entry status of 0 matches any
	 * value. A select entry overwrites it with the chosen option number.
	 */
	int triggerStatus;// 执行状态
	/**
	 * Cursor into the script array. It is advanced by the for loop in trigger() and left on the
	 * stopping entry when the walk breaks out.
	 */
	int startTriggerId;
	int triggerId;
	int triggerCode;
	/**
	 * Bit mask of key indices set by changeTriggerKey (1 << index); a key-press script entry
	 * resets it to 0.
	 */
	int keyTrigger = 0;
	public byte actionState = -1;// TRI_NONE;
	boolean changeTriggerStatus;
	XObj obj;

	boolean isRun;
	boolean isTriggerStateOver = true;// 状态是否切换完毕
	boolean isLanding = true;// 是否地上状态
	boolean isTriggerStateChange = true;// 状态是否切换了,移动状态动作开始才是切换了。
	boolean isTriggerSkillOver = true;// 技能否结束
	boolean playerRunKey = false;
	public static boolean isSend = false;
	public static boolean boxSend = false;
	public static boolean wpSend = false;

	protected Games game;
	protected RMSMg Rms;

	/**
	 * Record constructor that leaves changeTriggerStatus off. Like the next constructor it never
	 * sets game or disp, so a record must not call methods that use them.
	 */
	public GameShare(int triggerId, int triggerCode, int triggerStatus, XObj obj) {
		this(triggerId, triggerCode, triggerStatus, obj, false);
	}

	/**
	 * Record constructor. With changeTriggerStatus true, changeRun re-reads triggerStatus from the
	 * NPC status table before the run starts.
	 */
	public GameShare(int triggerId, int triggerCode, int triggerStatus, XObj obj, boolean changeTriggerStatus) {
		this.obj = obj;
		this.triggerId = triggerId;
		this.triggerCode = triggerCode;
		this.triggerStatus = triggerStatus;
		this.changeTriggerStatus = changeTriggerStatus;
	}

	/**
	 * Helper constructor. It caches game.disp, which the script commands use for keys, dialogs,
	 * sounds and saving.
	 */
	public GameShare(Games game) {
		this.game = game;
		disp = game.disp;
	}

	/**
	 * 是否继续检查
	 */
	boolean isTrigger(int[] triggers, int type, int status) {
		// Scans every entry for one whose type nibble equals type and whose status nibble is 0 or
		// equals status. It returns true only when such an entry exists and type is TRI_ON,
		// TRI_CMD or TRI_CREATE. Example: entry 0x41000000 has type 4 (TRI_ON) and status 1, so
		// isTrigger(t, 4, 1) and isTrigger(t, 4, 3) give true and false. A status of 16 or more
		// cannot fit the 4-bit field and returns false at once.
		boolean result = false;
		if (triggers == null || status >= 16) { return result; }
		for (int i = 0; i < triggers.length; i++) {
			if (((triggers[i] >> 28) & 0xf) == type) {
				int entryStatus = (triggers[i] >> 24) & 0xf;
				if (entryStatus == 0 || entryStatus == status) {
					if (type == TRI_ON || type == TRI_CMD || type == TRI_CREATE) { return true; }
				}
			}
		}
		return result;
	}

	public void changeRun() {
		// Refreshes the status first, because changeTriggerStatus does nothing once isRun is true.
		changeTriggerStatus();
		isRun = true;
	}

	short[] getRect(int x, int y, int x0, int y0, int x1, int y1) {
		// Offsets a box given relative to (x, y). Example: x=10, y=20 with corners (-4,-8) and
		// (4,0) gives {6, 12, 14, 20}; the results are cast to short, so sums beyond the short
		// range wrap.
		return new short[] { (short) (x + x0), (short) (y + y0), (short) (x + x1), (short) (y + y1) };
	}

	void Transport(int nMap, int nX, int nY, int dir) {
		// Loads the map hidden, then puts the camera on the cell one step ahead of the player's
		// facing (nByteData[9] indexes nDirXY). It rebuilds the draw list with only the player,
		// and bUpdate = 127 flags a full redraw.
		game.bHide = true;
		game.loadMap(nMap, nX, nY, dir, false);
		short[] pos = new short[2];
		game.gridToPos(nX + game.nDirXY[game.player.nByteData[9]][0], nY + game.nDirXY[game.player.nByteData[9]][1], pos);
		game.nTurn = pos[0];
		game.nTurnY = pos[1];

		game.setCenter(game.nTurn, game.nTurnY, false, false);
		game.drawObjs.removeAllElements();
		game.insert(game.player);
		game.bUpdate = 127;
	}

	boolean runMoveScreen(short turn_x, short turn_y, short nMoveX, short nMoveY, int nSpeed) {
		// Moves the camera by nSpeed per axis toward (nMoveX, nMoveY) and returns true only when
		// neither axis has a full step left. Example: turn_x=100, nMoveX=130, nSpeed=8 gives dx=8
		// and x=108. At turn_x=125 only 5 remains, which is less than 8, so x snaps to 130. An
		// exact remainder of 8 moves onto the target, and the next call then finds dx=0.
		boolean nOver = false;
		int dx = 0, dy = 0;
		if (Math.abs(nMoveX - turn_x) > 0) {
			dx = (nMoveX - turn_x) / Math.abs(nMoveX - turn_x) * nSpeed;
		}
		if (Math.abs(nMoveY - turn_y) > 0) {
			dy = (nMoveY - turn_y) / Math.abs(nMoveY - turn_y) * nSpeed;
		}
		// An axis counts as done when its step is 0 (already on target) or the remainder is
		// shorter than one step.
		if ((Math.abs(turn_x - nMoveX) < Math.abs(dx) || dx == 0) && (Math.abs(turn_y - nMoveY) < Math.abs(dy) || dy == 0)) {
			nOver = true;
		} else {
			int x = (Math.abs(turn_x - nMoveX) < Math.abs(dx)) ? nMoveX : turn_x + dx;
			int y = (Math.abs(turn_y - nMoveY) < Math.abs(dy)) ? nMoveY : turn_y + dy;
			game.nTurn = (short) x;
			game.nTurnY = (short) y;
			// Moves the world one frame with the camera on nTurn/nTurnY and NPCs frozen (nNoNpc
			// true).
			runDynamic(true, true);
		}
		return nOver;
	}

	boolean doAction() {
		// Returns false while a scripted action is still playing. That holds while game.obj's
		// current action nByteData[10] equals game.action without nKeepAction, or on the first
		// call after a script cleared bEnableMagic. Each false call sets bEnableMagic back to true
		// and advances the player only, so the second condition lasts for one call.
		boolean result = true;
		if (game.obj.nByteData[10] == game.action && !game.obj.nKeepAction || !game.bEnableMagic) {
			game.bEnableMagic = true;
			game.gameshare.runDynamic(true, false);
			result = false;
		}
		return result;
	}

	boolean startMove() {
		// Returns true only when no on-screen NPC and not the player still has a path or action 1.
		// Otherwise it advances one full frame (NPCs included, camera on the player) and returns
		// false, so callers poll it until everything has stopped.
		boolean result = false;
		// 检查NPC是否移动结束。
		boolean nMove = false;
		for (int i = 0; i < game.npcs.size(); i++) {
			XObj obj = (XObj) game.npcs.elementAt(i);
			if (obj.nDrawPos != null && (obj.npcPath.size() != 0 || obj.nByteData[10] == 1)) {
				nMove = true;
				break;
			}
		}
		if (game.player.npcPath.size() != 0 || game.player.nByteData[10] == 1) {
			nMove = true;
		}
		if (nMove) {
			runDynamic(false, false);
		} else {
			result = true;
		}
		return result;
	}

	void moving(XObj obj, int nDistance, int n2) {
		// Chooses where an NPC steps next and stores the target cell in nByteData[27]/[28].
		// Objects with nByteData[23]==4 never move here. In the [25]==2 branch, [26]==2 and
		// [26]!=2 take different dice rolls, and both only act while [40] is 0. Outside that
		// branch the NPC always heads for the player's cell.
		byte[] npcDir = new byte[5];
		if (obj.nByteData[23] != 4) {
			if (obj.nByteData[25] == 2) {
				if (obj.nByteData[26] == 2) { // 魔法
					if (obj.nByteData[40] == 0) {
						// Close to the player (grid distance 2 or less) the NPC backs off.
						// Otherwise, when n2 is 0, it may circle to a cell beside the player;
						// failing that it approaches. Setting [40] to 1 makes AttackMode keep
						// calling moving until something resets it.
						if (nDistance <= 2 && game.getRand(10) <= 8) {
							obj.nByteData[40] = 1;
							StandBackAI(obj);
						} else if (n2 == 0 && game.getRand(10) < 3) {
							obj.nByteData[40] = 1;
							RoundObj(obj, 2, true);
						} else if (nDistance >= 2 && game.getRand(10) < 7) {
							obj.nByteData[27] = game.player.nByteData[0];
							obj.nByteData[28] = game.player.nByteData[1];
							if (obj.nByteData[10] != 1) {
								obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
								obj.setAction(npcDir[0], npcDir[4], 1);
								obj.nByteData[7] = (byte) (npcDir[4] + 4);
							}
						}
					}
				} else { // 物理
					// This branch only reconsiders when the current path is used up; n2 == 0 means
					// no attack was picked this frame.
					if (obj.npcPath.size() == 0 && obj.nByteData[40] == 0) {
						if (n2 == 0 && game.getRand(10) < 2) {
							obj.nByteData[40] = 1;
							RoundObj(obj, 1, true);
						} else {
							if (game.getRand(10) < 7) {
								obj.nByteData[27] = game.player.nByteData[0];
								obj.nByteData[28] = game.player.nByteData[1];
								if (obj.nByteData[10] != 1) {
									obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
									obj.setAction(npcDir[0], npcDir[4], 1);
									obj.nByteData[7] = (byte) (npcDir[4] + 4);
								}
							}
						}
					}
				}
			} else {
				// The [3] < [25]-threshold check switches a mode-3 object to mode 2 once
				// nByteData[3] drops below a third of nShortData[25]. Example: nShortData[25]=90
				// makes the switch happen when [3] < 30.
				if (obj.nByteData[25] == 3 && obj.nByteData[3] < obj.nShortData[25] / 3) {
					obj.nByteData[25] = 2;
				}
				obj.nByteData[27] = game.player.nByteData[0];
				obj.nByteData[28] = game.player.nByteData[1];
				if (obj.nByteData[10] != 1) {
					obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
					obj.setAction(npcDir[0], npcDir[4], 1);
					obj.nByteData[7] = (byte) (npcDir[4] + 4);
				}
			}
			// Keeps only the axis with the larger gap so the object walks in a straight line.
			// Example: from (5,5) toward (9,6) the gaps are 4 and 1, so the target becomes (9,5).
			// On a tie the x target is reset and the object moves along y.
			if (Math.abs(obj.nByteData[27] - obj.nByteData[0]) > Math.abs(obj.nByteData[28] - obj.nByteData[1])) {
				obj.nByteData[28] = obj.nByteData[1];
			} else {
				obj.nByteData[27] = obj.nByteData[0];
			}
			if (obj.nByteData[10] != 1) {
				obj.nByteData[10] = 1;
			}
		}
	}

	void ExeAttackMode(XObj obj) {
		// Pops the oldest queued attack and applies it. att[2..14] are copied into the combat
		// bytes [61]..[73], and att[1] goes to [38], which aiMove counts down as a cool-down. Case
		// 0 only idles in place. Case 3 starts the haiguTime/haiguHitTime timers instead of an
		// action. Every other case turns the object to the player and plays action 32 or 33 for
		// kinds 1 and 2, or kind+30 (34 to 42) for kinds 4 to 12. Kinds outside 0-12 still fill
		// the bytes and are removed.
		if (obj.nAttackMode != null && obj.nAttackMode.size() > 0) {
			byte npcDirn[] = new byte[5];
			byte[] att = (byte[]) obj.nAttackMode.firstElement();
			obj.nByteData[61] = att[2];// 物理攻击最小值
			obj.nByteData[62] = att[3];// 物理攻击最大值
			obj.nByteData[63] = att[4];// 魔法攻击最小值
			obj.nByteData[64] = att[5];// 魔法攻击最大值

			obj.nByteData[65] = att[6];// 击中率(百分比整数)
			obj.nByteData[66] = att[7];// 物理闪避率(百分比整数)
			obj.nByteData[67] = att[8];// 魔法闪避率(百分比整数)
			obj.nByteData[68] = att[9];// 暴击率(百分比整数)

			obj.nByteData[69] = att[10];// 晕率(百分比整数)
			obj.nByteData[70] = att[11];// 吸HP(百分比)
			obj.nByteData[71] = att[12];// 危险性(百分比整数)
			obj.nByteData[72] = att[13];// 吸harm上限
			obj.nByteData[73] = att[14];// 连击

			switch (att[0]) {
			case 0:
				obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
				obj.nByteData[38] = att[1];
				break;
			case 1:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 32);
				obj.nByteData[38] = att[1];
				break;
			case 2:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 33);
				obj.nByteData[38] = att[1];
				break;
			case 3:
				obj.haiguTime = 150;
				obj.haiguHitTime = 10;
				break;
			case 4:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 34);
				obj.nByteData[38] = att[1];
				break;
			case 5:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 35);
				obj.nByteData[38] = att[1];
				break;
			case 6:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 36);
				obj.nByteData[38] = att[1];
				break;
			case 7:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 37);
				obj.nByteData[38] = att[1];
				break;
			case 8:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 38);
				obj.nByteData[38] = att[1];
				break;
			case 9:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 39);
				obj.nByteData[38] = att[1];
				break;
			case 10:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 40);
				obj.nByteData[38] = att[1];
				break;
			case 11:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 41);
				obj.nByteData[38] = att[1];
				break;
			case 12:
				obj.getAutoDir(npcDirn, game.player.nShortData[0], game.player.nShortData[1]);
				obj.setAction(npcDirn[4], npcDirn[4], 42);
				obj.nByteData[38] = att[1];
				break;
			}
			// Removes the element only after it is applied, so a queue of several attacks plays
			// one per call.
			obj.nAttackMode.removeElementAt(0);
		}
	}

	void AttackMode(XObj obj, int moveState, int dist) {
		// While [40] is 1 the object keeps repositioning and never picks an attack.
		if (obj.nByteData[40] == 1) {
			moving(obj, dist, 0);
		} else {
			// count stays -1 unless a row qualifies. max starts at 0 and a row must beat it
			// strictly, so rows with priority 0 are never picked, and on equal priority the
			// earlier row wins.
			int max = 0, count = -1;
			// Rows are read as: [0] kind, [1] maximum grid distance, [3] percent chance tested
			// against getRand(100), [4] priority. Each kind then adds its own gate: a timer at 0,
			// an alignment within 20 or 64 pixels, or a side of the player. The scan runs only
			// while the [38] cool-down is spent.
			if (obj.nByteData[38] <= 0) {
				int nRand;
				for (int i = 0; i < obj.nAttack.length; i++) {
					switch (obj.nAttack[i][0]) {
					case 1:
						nRand = game.getRand(100);
						if (((obj.nAttack[i][2] == 0 && dist <= obj.nAttack[i][1]) || ((obj.nAttack[i][2] > 0) && (Math.abs(obj.nShortData[0] - game.player.nShortData[0]) <= 20 || Math.abs(obj.nShortData[1] - game.player.nShortData[1]) <= 20) && (dist <= obj.nAttack[i][1]))) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 2:
						nRand = game.getRand(100);

						if (dist <= obj.nAttack[i][1] && (obj.haiguCDTime == 0) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 3:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (obj.haiguTime == 0) && (obj.haiguHitTime == 0) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 4:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 5:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (obj.SkillCDTime3 == 0) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 6:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (obj.SkillCDTime2 == 0) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 7:
						nRand = game.getRand(100);
						// Kinds 7 and 8 also require nIntData[0] to be under 25% or 70% of
						// nIntData[1]. Example: 20 of 100 gives 20, which passes both; 50 of 100
						// passes only kind 8.
						if (dist <= obj.nAttack[i][1] && (obj.SkillCDTime == 0) && (obj.nIntData[0] * 100 / obj.nIntData[1] < 25) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 8:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (obj.SkillCDTime == 0) && (obj.nIntData[0] * 100 / obj.nIntData[1] < 70) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 9:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (obj.SkillCDTime == 0) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 10:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (Math.abs(obj.nShortData[0] - game.player.nShortData[0]) <= 64) && (game.player.nShortData[1] > obj.nShortData[1]) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 11:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (Math.abs(obj.nShortData[1] - game.player.nShortData[1]) <= 64) && (game.player.nShortData[0] < obj.nShortData[0]) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					case 12:
						nRand = game.getRand(100);
						if (dist <= obj.nAttack[i][1] && (Math.abs(obj.nShortData[1] - game.player.nShortData[1]) <= 64) && (game.player.nShortData[0] > obj.nShortData[0]) && (nRand < obj.nAttack[i][3])) {
							int t = 0 + obj.nAttack[i][4];
							if (t > max) {
								max = t;
								count = i;
							}
						}
						break;
					}
				}
			}
			int nAttackRand;
			// nAttackRand is the largest getRand(10) roll that still attacks. Move state 8 also
			// clears [40]. For a [25]==2 object that does not have [26]==1, standing 1 cell away
			// gives threshold 1 in state 8 and 3 otherwise; at 5 cells it gives 7 and 8.
			switch (moveState) {
			case 8:
				nAttackRand = 9;
				obj.nByteData[40] = 0;
				if (obj.nByteData[25] == 2) {
					nAttackRand = (obj.nByteData[26] == 1) ? 5 : ((dist <= 2) ? dist : 7);
				}
				break;
			default:
				nAttackRand = 9;
				if (obj.nByteData[25] == 2) {
					nAttackRand = (obj.nByteData[26] == 1) ? 9 : ((dist <= 1) ? 3 : 8);
				}
				break;
			}
			// A picked row either becomes an attack or, on a failed roll, a move with n2 = 1,
			// which stops moving from circling. With no row picked, moving is called with n2 = 0.
			if (count >= 0) {
				if (game.getRand(10) <= nAttackRand) {
					attacking(obj, count);
				} else {
					moving(obj, dist, 1);
				}
			} else {
				moving(obj, dist, 0);
			}
		}
	}

	void StandBackAI(XObj obj) {
		// Picks the direction opposite the player, assuming getAutoDir's npcDir[0] holds a value
		// from 0 to 3: 0 maps to 2, 1 to 3, 2 to 0 and 3 to 1. It then aims (getRand(2)+1) cells
		// that way.
		byte npcDir[] = new byte[5];
		obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
		byte backDir;
		if (npcDir[0] % 4 + 2 > 3) {
			backDir = (byte) (npcDir[0] % 4 - 2);
		} else {
			backDir = (byte) (npcDir[0] % 4 + 2);
		}
		obj.nByteData[27] = (byte) (obj.nByteData[0] + game.nDirXY[backDir][0] * (game.getRand(2) + 1));
		obj.nByteData[28] = (byte) (obj.nByteData[1] + game.nDirXY[backDir][1] * (game.getRand(2) + 1));
		// Clamps the target into the map. x uses the row length nMapData[0].length and y uses the
		// row count nMapData.length.
		if (obj.nByteData[27] < 0) {
			obj.nByteData[27] = 0;
		} else if (obj.nByteData[27] > game.nMapData[0].length - 1) {
			obj.nByteData[27] = (byte) (game.nMapData[0].length - 1);
		}
		if (obj.nByteData[28] < 0) {
			obj.nByteData[28] = 0;
		} else if (obj.nByteData[28] > game.nMapData.length - 1) {
			obj.nByteData[28] = (byte) (game.nMapData.length - 1);
		}
		if (obj.nByteData[10] != 1) {
			obj.setAction(backDir, backDir, 1);
		}
	}

	void RoundObj(XObj obj, int nBlock, boolean n2) {
		// Builds a random offset from the player and forces its sign by the direction from this
		// object to the player. When npcDir[0] is 0, y must be negative; when 1, x must be
		// negative; when 2, y must be positive; otherwise x must be positive. A forced value is
		// getRand(2)+nBlock.
		int dir0 = game.getRand(3) - 1;
		int dir1 = game.getRand(3) - 1;
		if (game.getRand(2) == 1) {
			dir0 += (game.getRand(2) + 1);
			dir1 += (game.getRand(2) + 1);
		} else {
			dir0 -= (game.getRand(2) + 1);
			dir1 -= (game.getRand(2) + 1);
		}
		byte npcDir[] = new byte[5];
		obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
		if (npcDir[0] == 0) {
			if (dir1 >= 0) {
				dir1 = -(game.getRand(2) + nBlock);
			}
		} else if (npcDir[0] == 1) {
			if (dir0 >= 0) {
				dir0 = -(game.getRand(2) + nBlock);
			}
		} else if (npcDir[0] == 2) {
			if (dir1 <= 0) {
				dir1 = (game.getRand(2) + nBlock);
			}
		} else {
			if (dir0 <= 0) {
				dir0 = (game.getRand(2) + nBlock);
			}
		}
		// The offset is added to the player's cell, cast to byte and clamped into the map the same
		// way as in StandBackAI.
		dir0 = (byte) (dir0 + game.player.nByteData[0]);
		dir1 = (byte) (dir1 + game.player.nByteData[1]);
		if (dir0 < 0) {
			dir0 = 0;
		} else if (dir0 > game.nMapData[0].length - 1) {
			dir0 = (byte) (game.nMapData[0].length - 1);
		}
		if (dir1 < 0) {
			dir1 = 0;
		} else if (dir1 > game.nMapData.length - 1) {
			dir1 = (byte) (game.nMapData.length - 1);
		}
		// With n2 true only the target cell and walking action 1 are set, and moving's
		// straight-line rule drives the walk. With n2 false a full path is searched instead.
		if (n2) {
			obj.nByteData[27] = (byte) dir0;
			obj.nByteData[28] = (byte) dir1;
			if (obj.nByteData[10] != 1) {
				obj.nByteData[10] = 1;
			}
		} else {
			aiAutoMove(obj, (byte) dir0, (byte) dir1);
		}
	}

	void aiAutoMove(XObj npc, byte nX, byte nY) {
		// Does nothing when no path finder exists. Before searching it marks temporary obstacles:
		// the player's cell when routing an NPC, or every on-screen NPC's cell when routing the
		// player. After copying the result it clears exactly the same cells. Clearing in the same
		// order is needed, or the marks would stay in the finder's map and block later searches.
		if (game.NpcFindRound != null) {
			if (npc != game.player) {
				game.NpcFindRound.setMap(game.player.nByteData[0], game.player.nByteData[1]);
			} else {
				for (int i = 0; i < game.npcs.size(); i++) {
					XObj obj = (XObj) game.npcs.elementAt(i);
					if (obj.nDrawPos != null) {
						game.NpcFindRound.setMap(obj.nByteData[0], obj.nByteData[1]);
					}
				}
			}
			game.NpcFindRound.startInit(npc.nByteData[0], npc.nByteData[1], nX, nY, game.nDirXY);
			// A fresh Vector replaces any old path. Each element is a short[] cell whose [0] and
			// [1] feed DirMove.
			npc.npcPath = new Vector();
			for (int j = 0; j < game.NpcFindRound.Result.size(); j++) {
				short[] xy = (short[]) game.NpcFindRound.Result.elementAt(j);
				npc.npcPath.addElement(xy);
			}
			game.NpcFindRound.release(false);
			if (npc != game.player) {
				game.NpcFindRound.setClearMap(game.player.nByteData[0], game.player.nByteData[1]);
			} else {
				for (int m = 0; m < game.npcs.size(); m++) {
					XObj rpc = (XObj) game.npcs.elementAt(m);
					if (rpc.nDrawPos != null) {
						game.NpcFindRound.setClearMap(rpc.nByteData[0], rpc.nByteData[1]);
					}
				}
			}
			// An empty result (no route) makes the object stand idle rather than keep an old
			// walking action.
			if (npc.npcPath.size() != 0) {
				DirMove(npc, ((short[]) npc.npcPath.firstElement())[0], ((short[]) npc.npcPath.firstElement())[1]);
			} else {
				npc.setAction(npc.nByteData[9], npc.nByteData[11], 0);
			}

		}
	}

	void DirMove(XObj npc, short nNewX, short nNewY) {
		// Converts the grid cell to pixels, faces the object toward it with walking action 1, and
		// stores direction+4 in nByteData[7]. Objects with nByteData[23]==4 are left untouched.
		if (npc.nByteData[23] != 4) {
			byte npcDir[] = new byte[5];
			short[] pos = new short[2];
			game.gridToPos(nNewX, nNewY, pos);
			npc.getAutoDir(npcDir, pos[0], pos[1]);
			npc.setAction(npcDir[0], npcDir[4], 1);
			npc.nByteData[7] = (byte) (npcDir[4] + 4);
		}
	}

	void MoveException(XObj obj) {
		// 连续多次停在同一格时重置AI
		if (obj.nByteData[34] == obj.nByteData[0] && obj.nByteData[35] == obj.nByteData[1]) {
			obj.nByteData[33]++;
		} else {
			obj.nByteData[33] = 0;
		}
		if (obj.nByteData[33] >= 10) {
			RestartAI(obj);
			obj.nByteData[40] = 0;
			obj.nByteData[33] = 0;
		}
		obj.nByteData[34] = obj.nByteData[0];
		obj.nByteData[35] = obj.nByteData[1];
	}

	void RestartAI(XObj obj) {
		// Drops the cool-down, queued attacks, path and target (-1,-1 means none). It restores
		// [39] from [24] and picks the base mode: 1 when patrol points exist in nAutoMove,
		// otherwise 0. It then sets [75]/[22] from [31]/[32], with the non-patrol case shifting
		// them by +1 and -1 unless [23] is 3.
		obj.nByteData[38] = 0;
		obj.nAttackMode.removeAllElements();
		obj.npcPath.removeAllElements();
		obj.nByteData[27] = -1;
		obj.nByteData[28] = -1;
		obj.nByteData[39] = obj.nByteData[24];
		obj.nByteData[40] = 0;
		if (obj.nAutoMove != null) {
			obj.nByteData[29] = 1;
			obj.nByteData[75] = obj.nByteData[31];
			obj.nByteData[22] = obj.nByteData[32];
		} else {
			obj.nByteData[29] = 0;
			if (obj.nByteData[23] != 3) {
				obj.nByteData[75] = (byte) (obj.nByteData[31] + 1);
				obj.nByteData[22] = (byte) (obj.nByteData[32] - 1);
			}
		}
		obj.setAction(obj.nByteData[11], obj.nByteData[11], 0);
	}

	/**
	 * NPC AI
	 */
	public void aiMove(XObj obj, int moveState, int hitFlag, int aiType) {
		// Skips objects that are not drawn, AI types 48 to 50, and objects whose nByteData[7] is
		// negative. A set-NPC-status script entry puts -1 there.
		if (obj.nDrawPos == null || aiType == 50 || aiType == 49 || aiType == 48 || obj.nByteData[7] < 0) {
			return;
		}
		byte[] npcDir = new byte[5];
		switch (aiType) {
		case 0:
			obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
			break;
		case 47: {
			// While a scripted sequence runs (bActivity), NPCs only react when hit (bit 0 of
			// hitFlag): they drop their path and target and stand.
			if (game.bActivity) {
				if ((hitFlag & 1) != 0) {
					obj.nByteData[27] = -1;
					obj.nByteData[28] = -1;
					obj.npcPath.removeAllElements();
					obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
				}
				break;
			}
			// Grid (Manhattan) distance to the player; the outer abs has no effect on a sum of
			// absolute values.
			int dist = Math.abs(Math.abs(obj.nByteData[0] - game.player.nByteData[0]) + Math.abs(obj.nByteData[1] - game.player.nByteData[1]));
			if (!checkPosition(obj, 6)) {
				moving(obj, dist, 0);
				break;
			}
			if (obj.nByteData[38] > 0) {
				obj.nByteData[38]--;
				if (game.getRand(10) >= 4) {
					obj.setAction(obj.nByteData[11], obj.nByteData[11], 0);
				} else {
					moving(obj, dist, 0);
				}
				break;
			}
			// Type 47 does not fight the player. It strikes other living NPCs within 8 cells,
			// using a random one of the player's six skills from nSkill[12]. It only uses a skill
			// with a positive level, playing action skill+25 and setting a 20-call cool-down. The
			// loop does not stop at the first hit, so the last qualifying NPC ends up as
			// game.target.
			boolean found = false;
			for (int i = 0; i < game.npcs.size(); i++) {
				XObj npc = (XObj) game.npcs.elementAt(i);
				int npcDist = Math.abs(Math.abs(obj.nByteData[0] - npc.nByteData[0]) + Math.abs(obj.nByteData[1] - npc.nByteData[1]));
				if (game.player.nByteData[10] != 11 && game.player.nByteData[10] != 12 && npcDist < 8 && npc != obj && !npc.isDead(true)) {
					found = true;
					int skill = game.getRand(6);
					if (game.player.nSkill[skill + 12][1] > 0) {
						obj.getAutoDir(npcDir, npc.nShortData[0], npc.nShortData[1]);
						obj.setAction(npcDir[4], npcDir[4], skill + 25);
						game.target = npc;
						obj.nByteData[38] = 20;
					}
				}
			}
			if (!found && game.getRand(10) < 3) {
				moving(obj, dist, 0);
			}
			break;
		}
		default:
			if (game.bActivity) {
				if ((hitFlag & 1) != 0) {
					obj.nByteData[27] = -1;
					obj.nByteData[28] = -1;
					obj.npcPath.removeAllElements();
					obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
				}
				break;
			}
			// Active AI runs only for objects on screen (bScreen) while nEspecial[9] and
			// nEspecial[11] are not positive.
			if (obj.bScreen && obj.nEspecial[9] <= 0 && obj.nEspecial[11] <= 0) {
				int dist = Math.abs(Math.abs(obj.nByteData[0] - game.player.nByteData[0]) + Math.abs(obj.nByteData[1] - game.player.nByteData[1]));
				// Player actions 11 and 12 and a running unHitTime make the player count as 50
				// cells away, so every range check against [74] fails unless [74] exceeds 50.
				if (game.player.nByteData[10] == 11 || game.player.nByteData[10] == 12 || game.player.unHitTime > 0) {
					dist = 50;
				}
				// During the [38] cool-down the object either idles or, if the player is within
				// [74] cells, repositions.
				if (obj.nByteData[38] > 0) {
					obj.nByteData[38]--;
					if (game.getRand(10) >= 6) {
						obj.setAction(obj.nByteData[11], obj.nByteData[11], 0);
					} else if (dist < obj.nByteData[74] + 1) {
						moving(obj, dist, 0);
					}
					break;
				}
				// Mode in nByteData[29]: 0 wander, 1 patrol, 2 alerted countdown, 3 attacking.
				// From 0 or 1, a player closer than [74] (with [39] at least 2) switches straight
				// to 3. A player exactly [74] away switches to 2, loads the countdown [4] from
				// [30] and plays action 4 facing the player.
				switch (obj.nByteData[29]) {
				case 0:
					if (dist < obj.nByteData[74] && obj.nByteData[39] >= 2) {
						obj.nByteData[29] = 3;
						changeMode(obj);
					} else if (dist < obj.nByteData[74] + 1 && obj.nByteData[39] >= 2) {
						obj.nByteData[29] = 2;
						obj.nByteData[4] = obj.nByteData[30];
						obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
						obj.setAction(npcDir[4], npcDir[4], 4);
						changeMode(obj);
					} else if (obj.nByteData[4] < 1 && (moveState == 0 || moveState == 7)) {
						if (obj.nByteData[23] != 3) {
							obj.nByteData[75] = (byte) (obj.nByteData[31] + 1);
							obj.nByteData[22] = (byte) (obj.nByteData[32] - 1);
						}
						// Picks a random cell around the one stored in [2]/[3], offset by
						// getRand([74]*2) - [74] on each axis. The bounds test uses < length-1, so
						// the last row and column are refused as well. A refused cell idles the
						// object for getRand(5)+5 calls counted in [4].
						obj.nByteData[27] = (byte) (game.getRand(obj.nByteData[74] * 2) + obj.nByteData[2] - obj.nByteData[74]);
						obj.nByteData[28] = (byte) (game.getRand(obj.nByteData[74] * 2) + obj.nByteData[3] - obj.nByteData[74]);
						if (obj.nByteData[27] >= 0 && obj.nByteData[27] < game.nMapData[0].length - 1 && obj.nByteData[28] >= 0 && obj.nByteData[28] < game.nMapData.length - 1) {
							if (Math.abs(obj.nByteData[27] - obj.nByteData[0]) > Math.abs(obj.nByteData[28] - obj.nByteData[1])) {
								obj.nByteData[28] = obj.nByteData[1];
							} else {
								obj.nByteData[27] = obj.nByteData[0];
							}
							DirMove(obj, obj.nByteData[27], obj.nByteData[28]);
						} else {
							obj.nByteData[4] = (byte) (game.getRand(5) + 5);
							obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
						}
					} else if (moveState == 0) {
						// 随机转向
						if (game.getRand(10) <= 2 && obj.nByteData[23] != 3) {
							// Turns one step: ++ alone turns one way, and ++ then -=2 turns the
							// other, with -1 wrapped to 3. [11] can grow past 3 when only
							// incremented, which is why setAction gets [11] % 4.
							obj.nByteData[11]++;
							if (game.getRand(10) >= 5) {
								obj.nByteData[11] -= 2;
								if (obj.nByteData[11] == -1) {
									obj.nByteData[11] = 3;
								}
							}
							obj.setAction(obj.nByteData[11] % 4, obj.nByteData[11] % 4, 7);
						}
					} else if (moveState == 1 && (hitFlag & 3) != 0) {
						obj.nByteData[27] = -1;
						obj.nByteData[28] = -1;
						obj.nByteData[4] = (byte) (game.getRand(10) + 5);
						obj.setAction(obj.nByteData[11], obj.nByteData[11], 0);
					}
					break;
				case 1:
					if (dist < obj.nByteData[74] && obj.nByteData[39] >= 2) {
						obj.nByteData[29] = 3;
						changeMode(obj);
					} else if (dist < obj.nByteData[74] + 1 && obj.nByteData[39] >= 2) {
						obj.nByteData[29] = 2;
						obj.nByteData[4] = obj.nByteData[30];
						obj.getAutoDir(npcDir, game.player.nShortData[0], game.player.nShortData[1]);
						obj.setAction(npcDir[4], npcDir[4], 4);
						changeMode(obj);
					} else if (obj.nByteData[4] < 1 && (moveState == 0 || moveState == 7)) {
						if (obj.nAutoMove != null) {
							// nAutoMove holds x,y pairs, so the point index is below length/2.
							// NPCs that share a non-zero group id in [36] are given the same index
							// and head for the same patrol point.
							obj.nByteData[37] = (byte) game.getRand(obj.nAutoMove.length / 2);
							if (obj.nByteData[36] != 0) {
								// 同组NPC使用相同的巡逻点
								for (int i = 0; i < game.npcs.size(); i++) {
									XObj npc = (XObj) game.npcs.elementAt(i);
									if (npc.nByteData[36] == obj.nByteData[36]) {
										npc.nByteData[37] = obj.nByteData[37];
									}
								}
							}
							aiAutoMove(obj, obj.nAutoMove[obj.nByteData[37] * 2], obj.nAutoMove[obj.nByteData[37] * 2 + 1]);
						}
					} else if (moveState == 0) {
						// 随机转向
						if (game.getRand(10) <= 2 && obj.nByteData[23] != 3) {
							obj.nByteData[11]++;
							if (game.getRand(10) >= 5) {
								obj.nByteData[11] -= 2;
								if (obj.nByteData[11] == -1) {
									obj.nByteData[11] = 3;
								}
							}
							obj.setAction(obj.nByteData[11] % 4, obj.nByteData[11] % 4, 7);
						}
					} else if (moveState == 1 && (hitFlag & 3) != 0) {
						obj.npcPath.removeAllElements();
						obj.nByteData[4] = (byte) (game.getRand(10) + 5);
						obj.setAction(obj.nByteData[9], obj.nByteData[11], 0);
					}
					break;
				case 2:
					// Mode 2 counts [4] down while the player stays exactly [74] away. A closer
					// player or the countdown going below 0 starts the attack mode, and a farther
					// player resets the AI. Example: [30]=3 lets four calls pass at that distance
					// before the attack starts.
					obj.nByteData[75] = obj.nByteData[31];
					obj.nByteData[22] = obj.nByteData[32];
					if (dist < obj.nByteData[74]) {
						obj.nByteData[29] = 3;
						changeMode(obj);
					} else if (dist < obj.nByteData[74] + 1) {
						obj.nByteData[4]--;
						if (obj.nByteData[4] < 0) {
							obj.nByteData[29] = 3;
							changeMode(obj);
						}
					} else {
						RestartAI(obj);
					}
					break;
				case 3:
					// Mode 3 first plays any queued attack. A new attack is chosen only once the
					// queue is empty, and a hit (hitFlag bits 0-1) clears [40] so a reposition in
					// progress is dropped.
					ExeAttackMode(obj);
					if (dist < obj.nByteData[74] + 1) {
						if ((hitFlag & 3) != 0) {
							obj.nByteData[40] = 0;
						}
						if (obj.nAttackMode != null && obj.nAttackMode.size() == 0) {
							AttackMode(obj, moveState, dist);
						}
					} else {
						RestartAI(obj);
					}
					break;
				}
			}
			break;
		}
	}

	void attacking(XObj obj, int nSkill) {
		// Skill
		byte[] att = new byte[] { obj.nAttack[nSkill][0], obj.nAttack[nSkill][5], obj.nAttack[nSkill][6], obj.nAttack[nSkill][7], obj.nAttack[nSkill][8], obj.nAttack[nSkill][9], obj.nAttack[nSkill][10], obj.nAttack[nSkill][11], obj.nAttack[nSkill][2], obj.nAttack[nSkill][12], obj.nAttack[nSkill][13], obj.nAttack[nSkill][14], obj.nAttack[nSkill][15], obj.nAttack[nSkill][16], obj.nAttack[nSkill][17] };
		obj.nAttackMode.addElement(att);
		ExeAttackMode(obj);
	}

	void changeMode(XObj obj) {
		// Clears the path and target so the next mode starts from the current cell.
		obj.npcPath.removeAllElements();
		obj.nByteData[27] = -1;
		obj.nByteData[28] = -1;
	}

	boolean checkPosition(XObj obj, int range) {
		// Grid (Manhattan) distance test. Example: object at (3,4), player at (6,6): 3+2 = 5,
		// which is within range 6.
		return Math.abs(Math.abs(obj.nByteData[0] - game.player.nByteData[0]) + Math.abs(obj.nByteData[1] - game.player.nByteData[1])) <= range;// 玩家的X与NPC的X+玩家的Y与NPC的Y的差值
	}

	/**
	 * 初始化改变状态的触发器数据。
	 *
	 * @param x
	 * @param nTianCai
	 * @param type
	 */
	private void changeTriggerKey(int x, int nTianCai, int type) {
		// Sets bit x of keyTrigger. With nTianCai 0 the state flags take these final values: type
		// 0 leaves all three flags true; type 1 makes isLanding false; type 2 makes
		// isTriggerStateChange false; type 3 makes isTriggerStateOver false. In each branch the
		// later assignment to isTriggerStateOver is the one that stays. Any other nTianCai cancels
		// actionState to -1.
		keyTrigger |= 1 << x;
		if (nTianCai == 0) {// 状态
			actionState = (byte) type;
			/** 默认设置，持续 */
			if (type == 0) {
				isTriggerStateOver = false;
				isLanding = true;
				isTriggerStateChange = true;
				isTriggerStateOver = true;
			}
			/** 设置跳 */
			else if (type == 1) {
				isTriggerStateOver = true;
				isLanding = false;
				isTriggerStateChange = true;
				isTriggerStateOver = true;
			}
			/** 设置停 */
			else if (type == 2) {
				isTriggerStateOver = true;
				isLanding = true;
				isTriggerStateOver = true;
				isTriggerStateChange = false;
			}
			/** 状态都可以用，但是动作数据必须是唯一 的才行,因为都是接受后立刻赋值，所以不用考虑优先级。 */
			else if (type == 3) {
				isTriggerStateOver = true;
				isLanding = true;
				isTriggerStateChange = true;
				isTriggerStateOver = false;
			}
		} else {
			actionState = -1;// TRI_NONE;//还是取消掉
		}
	}

	private void changeTriggerStatus() {
		// Only records that asked for it, have not started running and have an object re-read
		// their status. The record's status comes from the NPC status table keyed by nByteData[8].
		// It goes through the GameThread instance because record instances have no game of their
		// own.
		if (changeTriggerStatus && !isRun && obj != null) {
			MainDisp mc = GameThread.getInstance().mc;
			triggerStatus = mc.game.getSetNPCStatus(-1, obj.nByteData[8], 0, false);
		}
	}

	void runDynamic(boolean bool, boolean nNoNpc) {
		// 玩家行动
		game.player.Combo = 0;
		game.player.nHurtUi = 0;
		game.nDrawHurtUI = false;
		game.player.drawBossLife = false;
		game.player.run(0, 0);
		if (!nNoNpc) {
			if (game.player.petDraw && !game.player.nDraw) {
				game.pet.run(0, 0);
			}
			game.runNPC(0, 0);
			game.runMagic();
		}
		// bool true keeps the camera on the script-controlled nTurn/nTurnY; otherwise the camera
		// follows the player unless a script pinned it with ScreenCenter.
		if (bool) {
			game.setCenter(game.nTurn, game.nTurnY, false, false);
		} else {
			if (!game.ScreenCenter)
				game.bufferMap.PlayerCenter(game.player);
		}
		// Rebuilds the draw list from scratch each call (player first, then every NPC) so it
		// matches positions after the update. nGameStatus[0] is advanced once per call.
		game.drawObjs.removeAllElements();
		game.insert(game.player);
		for (int i = 0; i < game.npcs.size(); i++) {
			game.insert((XObj) game.npcs.elementAt(i));
		}
		game.nGameStatus[0]++;
	}

	/**
	 * 脚本解析
	 */
	boolean trigger(GameShare gameshare) {
		// Drops the record when its script array is missing or its status is 0x10, which no 4-bit
		// status nibble can hold. The return value is true only when a TRI_ON entry ran or a
		// transport happened.
		if (game.nItemInfo[gameshare.triggerId] == null || gameshare.triggerStatus == 0x10) {
			game.triggerVector.removeElement(gameshare);
			return false;
		}
		boolean runNone = false;// 是否需要更新触发器
		// The label lets commands that must wait end the whole walk. A break leaves startTriggerId
		// on that entry; continue and the save path below advance it.
		loop:
		for (; gameshare.startTriggerId < game.nItemInfo[gameshare.triggerId].length; gameshare.startTriggerId++) {
			// Spins, calling GameActivity.getInstance() each pass, until GameActivity.isSend reads
			// false, before every entry.
			do {
				GameActivity.getInstance();
			} while (GameActivity.isSend);
			// A pending code in game.temptriggerCode replaces this run's code from this entry on,
			// so later entries are matched against the new code.
			if (game.temptriggerCodeChange) {
				gameshare.triggerCode = game.temptriggerCode;
				game.temptriggerCodeChange = false;
			}
			// Same matching rule as isTrigger. Example: entry 0x70800000 has type 7 (TRI_CMD),
			// status 0 (any) and command 8.
			if (((game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 28) & 0xf) == gameshare.triggerCode) {
				int entryStatus = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 24) & 0xf;
				if (entryStatus == 0 || entryStatus == gameshare.triggerStatus) {
					if (gameshare.triggerCode == TRI_ON) {
						// A TRI_ON entry stops a player who is not walking a path and is not in
						// action 2, clears held keys and pointer input, and makes the method
						// return true.
						if (game.player.npcPath.size() == 0 && game.player.nByteData[10] != 2) {
							if (GamesData.FlyCrossMap) {
								game.player.setAction(game.player.nByteData[9], game.player.nByteData[11], 12);
							} else {
								game.player.nByteData[75] = game.player.nByteData[31];
								game.player.nByteData[22] = game.player.nByteData[32];
								game.player.setAction(game.player.nByteData[9], game.player.nByteData[11], 0);
							}
						}
						disp.clearKey();// 清除按下的按键
						disp.clearPointer();
						runNone = true;
					}
					// Command nibble, bits 20-23. Most commands finish with continue and go on to
					// the next entry. The commands that must wait for the player or the screen set
					// runTriggerStatus and break out of the loop.
					switch ((game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 20) & 0xf) {
					case 0:// 提示框
					{
						// Text box fields: text id in bits 14-19, frame type in bits 10-13,
						// character delay in bits 4-9. moshi (bits 0-3) is decoded but not used.
						// The walk stops with status 8.
						int textId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 14) & 0x3f;
						int frameType = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 10) & 0xf;
						int delay = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 4) & 0x3f;
						int moshi = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0xf;
						game.wordId = textId;// 显示文字串号
						game.wordType = frameType;// 剧情框 0无 1剧号 2人像（居左） 3人像（居右）
											// 4剧号(无框) 5剧文(无框) 6界面操作
						game.wordCount = 0;// 字库中第?个字
						game.wordChangeTime = delay;// 字跳动时间
						runTriggerStatus = 0x8;
						break loop;
					}
					case 1:// 地图传送
					{
						// Sub-command in bits 18-19, then three parameters in bits 10-17, 2-9 and
						// 0-1. Example: (1<<18)|(12<<10)|(7<<2)|2 transports to cell (12,7) facing
						// 2 on the map stored earlier by a sub-command 0 entry. The transport
						// empties the whole trigger queue and returns true.
						int cmd = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 18) & 0x3;
						int canshu1 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 10) & 0xff;
						int canshu2 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 2) & 0xff;
						int canshu3 = game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 3;
						if (cmd == 0) {
							iMap = canshu1;
							continue;
						} else if (cmd == 1) {
							Transport(iMap, canshu1, canshu2, canshu3);
							game.triggerVector.removeAllElements();
							return true;
						}
						break;
					}
					case 2:// 脚本开关
					{
						break;
					}
					case 3:// 删除/增加NPC脚本号为
					{
						// Fields: script id in bits 12-19, NPC id in bits 5-11, status in bits
						// 0-4.
						int ScriptID = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 12) & 0xff;
						int NpcID = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 5) & 0x7f;// 也就是名称
						int status = game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 0x1f;// 状态
						game.getSetNPCStatus(ScriptID, NpcID, status, true);
						continue;
					}
					case 4:// 事件
					{
						// Event fields: event in bits 17-19, p1 in bits 10-16, p2 in bits 5-9. p3
						// is the low 5 bits minus 15, giving -15 to 16; example: 20 gives 5, 0
						// gives -15.
						int eventId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 17) & 0x7;
						int p1 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 10) & 0x7f;
						int p2 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 5) & 0x1f;
						int p3 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 0x1f) - 15;
						switch (eventId) {
						case 0:// 游戏时钟
							if (p2 == 1) {
								// The clock counts in units of p1*600. Example: p1 = 3 sets
								// ClockTime to 1800.
								game.ClockTime = p1 * 10 * 60;
							} else if (p2 == 2) {
								if (p1 == 0) {
									game.drawClock = true;
								} else if (p1 == 1) {
									game.drawClock = false;
								}
								
							} else if (p2 == 3) {
								// Reports whether the clock still has time: status 1 if ClockTime
								// is positive, 2 otherwise. Like every yes/no test here, it first
								// sets status slot 0 to 18 through getSetStatus.
								if (game.ClockTime > 0) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x1;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x2;
								}
								break loop;
							} else if (p2 == 4) {
								game.ClockTime = 0;//强制结束计时
							}		
							break;
						case 1:// 商店
						{
							game.getSetStatus(0, 17, true);
							game.shoppingType = (byte) p2;// 类型
							game.nSaleArea = (byte) p1;// ID
							game.nother.removeAllElements();
							game.nother.trimToSize();
							disp.nSaveStatus = 4;
							break;
						}
						case 2:// 计费点
						{
							if (p1 == 0) {
								
							} else if (p1 == 1) {
								// With nSMSEver[6] positive, or once GameActivity.isPayForGame is
								// true, the record's code becomes TRI_ASKYES. From then on only
								// TRI_ASKYES entries of this script run. The inner break leaves
								// only the event switch, and the continue below still advances the
								// cursor.
								if(disp.nSMSEver[6]>0){
									if(disp.nSMSEver[7] == 0){
										GamesData.FlyCrossMap = false;
									}
									gameshare.triggerCode=TRI_ASKYES;
									break;
								}
								if (!GameActivity.isPayForGame){
									game.runSMSConfirm(7);
								}
								if(GameActivity.isPayForGame){
									if(disp.nSMSEver[7] == 0){
										GamesData.FlyCrossMap = false;
									}
									gameshare.triggerCode=TRI_ASKYES;
									break;
								}

							} else if (p1 == 2) {
								game.runSMSConfirm(6);
							} else if (p1 == 3) {
								// Paid-box branch. It shows an alert when nSMSEver[4] is 0 and
								// runs the confirm flow unless already paid. Once isPayForBox is
								// set it records nSMSEver[4]=1, saves settings through a
								// throw-away RMSMg, and switches the code to TRI_ASKYES as above.
								if(disp.nSMSEver[4]==0){
									Dialog.getInstance(game).alert("\u5b9d\u7bb1\u5df2\u9501", null, 2);
								}
								if (!GameActivity.isPayForBox){
									game.runSMSConfirm(5);
								}
								if(GameActivity.isPayForBox){
									disp.nSMSEver[4]=1;
									Rms = new RMSMg(game);
									Rms.saveSetting();
									Rms = null;
									gameshare.triggerCode=TRI_ASKYES;	
									break;
								}
							} else if (p1 == 4) {
								// Entries 4 to 9 and 14 each raise a guide flag, switch status
								// slot 0 to an interface screen, empty game.nother, set
								// nSaveStatus to 4 and call GetsetGameTimer(true).
								game.player.CombineGuide = true;
								game.getSetStatus(0, 9, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 5) {
								game.player.JingLianGuide = true;
								game.getSetStatus(0, 7, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 6) {// 技能界面
								game.player.SkillGuide = true;
								game.getSetStatus(0, 8, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 7) {// 装备界面
								game.player.EquipGuide = true;
								game.getSetStatus(0, 7, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 8) {// 飞马
								game.player.FMGuide = true;
								game.getSetStatus(0, 7, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 9) {// 属性界面
								game.player.StatusGuide = true;
								game.getSetStatus(0, 6, true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
							} else if (p1 == 10) {// 不再尝试试飞
								game.player.TryFlyTime = 0;
								
							} else if (p1 == 11) {// 刷新一次宠物招唤时间
								game.player.petZhaohuan = true;

							} else if (p1 == 12) {
								game.player.PetJJCGuide = true;

							} else if (p1 == 13) {
								if (game.miniMapSize == 0) {
									game.miniMapSize = 1;
								}
								game.initMiniMap();
							} else if (p1 == 14) {
								game.player.addObj(0, 7, 10, false);
								game.getSetStatus(0, 12,true);
								game.nother.removeAllElements();
								game.nother.trimToSize();
								disp.nSaveStatus = 4;
								game.player.GetsetGameTimer(true);
								game.player.PetGuide = true;
							} else if (p1 == 15) {// 开启商店
								disp.ShopOpen = true;

							}
							break;
						}
						case 3:// 系统重置
						{
							if (p1 == 0) {
								game.player.resetPlayer = true;
								
							} else if (p1 == 1) {
								GamesData.FlyCrossMap = false;
								
							}
							break;
						}
						case 4:// 更改NPC状态
							// Adds the signed p3 to the stored status of NPC p2 in group p1.
							game.nNPCStatus[p1][p2] += p3;
							break;
						case 5:// 威望设置
							if (p1 == 0) {// 设置
								// WeiDu is indexed by p2-1, so p2 is 1-based. Mode 0 stores p3 as
								// given and mode 1 adds it.
								game.WeiDu[p2 - 1] = (byte) p3;
							} else if (p1 == 1) {// 增减
								game.WeiDu[p2 - 1] += p3;
							}
							break;
						case 6:// 威望判断
							if (p1 == 0) {
								// Report step for the tests below: status 2 when any earlier test
								// set WeiDuJudge, 1 otherwise; the flag is then cleared for the
								// next group of tests. A test with p2 0 sets the flag when the
								// value is below p3; one with p2 1 sets it when the value is at
								// least p3.
								if (game.WeiDuJudge) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x2;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x1;
								}
								game.WeiDuJudge = false;
								break loop;
							} else if (p1 >= 1 && p1 <= 31) {
								if (p2 == 0) {
									if (game.WeiDu[p1 - 1] < p3) {
										game.WeiDuJudge = true;
									}
								} else if (p2 == 1) {
									if (game.WeiDu[p1 - 1] >= p3) {
										game.WeiDuJudge = true;
									}
								}
							}
							break;
						case 7:
						{
							if (p2 == 0) {
								// Copies nIntData[1] into nIntData[0] and nShortData[6] into
								// nShortData[4]. On a yes answer the display is switched to status
								// 103 with the old status kept in nOldStatus, and a save is
								// requested.
								game.player.nIntData[0] = game.player.nIntData[1];
								game.player.nShortData[4] = game.player.nShortData[6];
								if (Dialog.getInstance(game).ask(disp.getString(MainDisp.IDS_INFO, 9), 0)) {
									disp.Rms = new RMSMg(game);
									disp.nOldStatus = disp.nStatus;
									disp.nStatus = 103;
									disp.RmsSave = true;
								}
							} else if (p2 == 1)// 等级判断
							{
								game.CheckTitleLevel(p1, true);
							} else if (p2 == 2)
							{
								// Status 2 when TitlePoint is below p1, 1 when it reaches p1.
								if (game.TitlePoint < p1)
								{
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x2;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 0x1;
								}
								break loop;
							}
							break;
						}
						}
						continue;
					}
					case 5:// NPC操作
					{
						// Applies to the record's object only. Fields: skin in bits 14-19, level
						// bit 13, enemy id in bits 2-12, facing in bits 0-1.
						if (gameshare.obj != null) {
							int skinId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 14) & 0x3f;
							int level = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 13) & 0x1;
							int enemyId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 2) & 0x7ff;
							int dir = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 3;
							gameshare.obj.nByteData[13] = (byte) skinId;
							gameshare.obj.setLevel(level, enemyId, 0, false);
							gameshare.obj.setAction(dir, dir, 0);
						}
						continue;
					}
					case 6:// 道具获得失去
					{
						byte aClass = 0;
						// Fields: mode in bits 18-19, item id in bits 10-17, count in the low 10
						// bits minus 500 (-500 to 523). Mode 0 ignores the id and uses count*10.
						// Example: raw 600 gives count 100 and id 1000.
						int enterMode = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 18) & 0x3;
						int Id = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 10) & 0xff;
						int eNumber = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 0x3ff) - 500;
						switch (enterMode) {
						case 0:
							aClass = 4;
							break;
						case 1:
							aClass = 0;
							break;
						case 2:
							aClass = 6;
							break;
						case 3:
							aClass = 5;
							break;
						case 4:
							aClass = 7;
							break;
						}
						if (enterMode == 0) {
							Id = eNumber * 10;
						}
						// When addObj returns false the item is dropped on the map instead. Its
						// cell is the player's cell plus nGoodsXY[0], and it is stored as {id, x
						// pixel, y pixel, class, count} in downGoods.
						if (game.player.addObj(Id, aClass, eNumber, true)) ;
						else {
							short[] goods = new short[5];
							short[] temp = new short[2];
							int x2 = (short) game.player.nByteData[0] + game.gamesData.nGoodsXY[0][0];
							int y2 = (short) game.player.nByteData[1] + game.gamesData.nGoodsXY[0][1];
							goods[0] = (short) Id;// 道具ID
							goods[3] = aClass;// 道具类型
							goods[4] = (short) eNumber;
							game.gridToPos(x2, y2, temp);
							goods[1] = temp[0];
							goods[2] = temp[1];
							game.gamesData.downGoods.addElement(goods);
						}
						continue;
					}
					case 7:// 经验，升级，技能
					{
						int eventId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 17) & 0x7;
						// The low 17 bits hold the amount, 0 to 131071. Event 0 adds experience, 1
						// adds nSkillValue and 2 adds nStatusPoint; other events do nothing.
						int value = 0x1ffff & game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId];
						if (eventId == 0) {// 增加经验
							game.player.addExp(value, true);
						} else if (eventId == 1) {// 增加技巧值
							game.player.nSkillValue += value;
						} else if (eventId == 2) {// 增加属性点
							game.player.nStatusPoint += value;
						}
						continue;
					}
					case 8:// 设置NPC状态
					{
						// Fields: group in bits 12-19, NPC id in bits 5-11, status in bits 0-4. A
						// status of 0 leaves the stored value as it is. When the group is the one
						// loaded now, matching NPCs get nByteData[7] = -1, which makes aiMove skip
						// them.
						int oldGroup = game.getSetStatus(2, 0, false);
						int group = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 12) & 0xff;
						int id = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 5) & 0x7f;
						int status = game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 0x1f;
						if (game.nNPCStatus[group] != null) {
							if (status > 0) {
								game.nNPCStatus[group][id] = (byte) status;// 设置NPC状态
							}
							if (group == oldGroup) {
								for (int i = 0; i < game.npcs.size(); i++) {
									XObj npc = (XObj) game.npcs.elementAt(i);
									if (npc.nByteData[8] != id) continue;
									npc.nByteData[7] = -1;
								}
							}
						}
						continue;
					}
					case 9:// 动作控制
					{
						// Fields: event in bits 17-19, object id in bits 12-16, param1 in bits
						// 6-11, param2 in bits 0-5. Id 1 picks the player, a larger id the first
						// drawn NPC whose nByteData[13] equals it, and Id 0 no object.
						int eventId = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 17) & 0x7;
						int Id = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 12) & 0x1f;
						int param1 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 6) & 0x3f;
						int param2 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0x3f;
						XObj obj = null;
						if (Id > 1) {
							for (int i = 0; i < game.npcs.size(); i++) {
								if (((XObj) game.npcs.elementAt(i)).nDrawPos != null && ((XObj) game.npcs.elementAt(i)).nByteData[13] == Id) {
									obj = ((XObj) game.npcs.elementAt(i));
									break;
								}
							}
						} else if (Id == 1) {
							obj = game.player;
						}
						switch (eventId) {
						case 0:// 移动
							if (obj.nByteData[13] == 1) {
								if (obj.nByteData[10] == 12) {
									game.player.isfly = true;
								}
							}
							// Path-walks the object to (param1, param2). bActivity puts NPC AI
							// into its scripted, hit-only mode.
							game.bActivity = true;
							game.gameshare.aiAutoMove(obj, (byte) param1, (byte) param2);
							break;
						case 1:// 点移动
							game.bActivity = true;
							if (Id > 1)// 不是权限
							{
								game.ScreenCenter = true;
								obj.center = true;
							}
							// Point move: an NPC target also takes over the camera through
							// ScreenCenter and obj.center; the walk stops with status 0xa.
							runTriggerStatus = 0xa;
							break loop;
						case 2:// 动作操作
							if (obj != null) {
								// Plays action param2 facing param1, clears bEnableMagic and
								// stores the object and action in game.obj and game.action.
								// doAction then reports the action finished. The walk stops with
								// status 0xb.
								game.bActivity = true;
								game.inActivity = true;
								obj.nKeepAction = false;
								obj.setAction(param1, param1, param2);
								game.bEnableMagic = false;
								game.obj = obj;
								game.action = param2;
								runTriggerStatus = 0xb;
								break loop;
							}
							break;
						case 3:// 魔法
						{
							short[] temp = new short[2];
							game.gridToPos(param1, param2, temp);
							// Spawns magic Id at the pixel position of cell (param1, param2).
							game.gamesData.Fin_CreatMagic(temp[0], temp[1], 0, Id, 0x50, null);
							break;
						}
						case 4:// 动作，播放人物动画或技能动画
						{
							if (obj != null) {
								obj.setAction(param1, param1, param2);
								if (param2 == 0x0b)
								{
									GamesData.FlyCrossMap = true;
								}
								obj.nKeepAction = false;
								// An object that lands in action 5 gets nByteData[46] = 7 and
								// raises the static XObj.death flag.
								if (obj.nByteData[10] == 5) {
									obj.nByteData[46] = 7;
									XObj.death = true;
								}
							}
							break;
						}
						case 5:// 表现
							if (Id == 0) {// 震动
								// Id 0 gives a timed shake of param1 in model param2. Ids 1, 4 and
								// 6 switch the black screen, the gray screen and a continuous
								// shake on or off; Id 7 sets furniture data.
								game.bufferMap.cntVibrate = (byte) param1;
								game.bufferMap.cntModel = (byte) param2;

							} else if (Id == 1) {// 全屏黑(白)
								if (param1 == 1) {
									game.bufferMap.cntBlackScreen = true;
								} else {
									game.bufferMap.cntBlackScreen = false;
								}
								
							} else if (Id == 2) {
								if (param1 == 1) {
									// Screen switch: param1 1 hides the UI and starts the switch
									// from black value 0, any other value ends it. Both stop the
									// walk with status 6.
									game.player.nByteData[75] = game.player.nByteData[31];
									game.player.bHideUI = true;
									game.bufferMap.cntBswitch = true;
									game.bufferMap.cntBlackVaule = 0;
									game.bufferMap.cntShow = false;
									runTriggerStatus = 0x6;
								} else {
									game.player.bHideUI = false;
									game.bufferMap.cntBswitch = false;
									runTriggerStatus = 0x6;
								}
								break loop;
							} else if (Id == 3) {// 延时
								game.countTime = 0;
								// The delay is in units of ten: param1 = 3 sets delayTime 30. param2 =
								// 1 keeps the world running during the wait.
								game.delayTime = param1 * 10;
								if (param2 == 1) {
									game.isDynamic = true;
								} else {
									game.isDynamic = false;
								}
								runTriggerStatus = 0x9;
								break loop;
							} else if (Id == 4) {// 灰屏
								if (param1 == 1) {
									disp.GrayScreen = true;
								} else {
									disp.GrayScreen = false;
								}
								
							} else if (Id == 5) {// 屏幕巡游
								short[] temp = new short[2];
								game.gridToPos(param1, param2, temp);
								// Screen pan to the pixel position of cell (param1, param2),
								// stored in nMoveX/nMoveY; the walk stops with status 7.
								game.nMoveX = temp[0];
								game.nMoveY = temp[1];
								game.bActivity = true;
								runTriggerStatus = 0x7;
								break loop;
							} else if (Id == 6) {// 持续震动
								if (param1 == 1) {
									// A continuous shake uses a large counter, 30000, and param1 !=
									// 1 stops it by zeroing the counter.
									game.bufferMap.cntVibrate = 30000;
									game.bufferMap.cntModel = (byte) param2;
								} else {
									game.bufferMap.cntVibrate = 0;
									game.bufferMap.cntModel = (byte) param2;
								}
								
							} else if (Id == 7) {
								// Furniture slot param1 takes id param2, field 10 is looked up
								// from nFurnishmentData row param2-1, and the id is mirrored into
								// nShortData[param1+15].
								game.player.nFurnishment[param1][0] = (short) param2;//家具编号.
								game.player.nFurnishment[param1][10] = (short) disp.vecGetSetData(disp.nFurnishmentData, param2 - 1, 14, 0, null, false);
								game.player.nShortData[param1 + 15] = (short) param2;
								
							}
							break;
						case 6:// 剧情流程
							if (Id == 0) {// 角色
								if (param1 == 1) {
									game.player.nDraw = true;
								} else {
									game.player.nDraw = false;
								}
								if (param2 == 1) {
									game.player.bHideUI = true;
								} else {
									game.player.bHideUI = false;
								}
								
							} else if (Id == 1) {// 结束
								// The story-end entry marks the game over, empties the whole
								// trigger queue and returns false without saving a cursor.
								game.bOver = true;
								game.triggerVector.removeAllElements();
								return false;
							}
							break;
						case 7:
							// Sound indices in the entry are 1-based, so both are shifted down by
							// one.
							disp.playSound(param1 - 1, param2 - 1);
							break;
						}
						continue;
					}// event
					case 0xa:// 任务
					{
						// Task fields: command in bits 16-19, canshu1 in bits 10-15, canshu2 in
						// bits 2-9, canshu3 in bits 0-1. Command codes without a case are passed
						// to GamesData.EventTask with the record's object.
						int cmd = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 16) & 0xf;
						int canshu1 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 10) & 0x3f;
						int canshu2 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 2) & 0xff;
						int canshu3 = game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] & 3;
						switch (cmd) {
						case 0x1:// 接受任务
							if (canshu2 == 1)// 接
							{
								// Accepting a task opens the task screen only when nother is
								// empty, so an interface already shown is not stacked over. The
								// walk stops with status 12.
								game.nTaskType = (byte) canshu1;
								game.nTaskMap = -1;
								disp.nSaveStatus = 0x12;
								if (game.nother.size() == 0) {
									GameUI.nDrawClass = 0x5;
									GameUI.nUILayer = 1;
									UI_Task Task = new UI_Task(game);
									game.nother.addElement(Task);
								}
								game.saveTaskId = canshu1;
								runTriggerStatus = 12;
								break loop;
							} else {// 不接
								game.nGameTask[canshu1][0] = (byte) canshu2;
								
							}
							break;
						case 0x2:// 任务判断
							if (canshu2 == 1) {
								// With canshu2 1, a task state of 1 or 2 both count as a match
								// (status 1); otherwise the state must equal canshu2 exactly.
								if (game.nGameTask[canshu1][0] == canshu2 || game.nGameTask[canshu1][0] == 2) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 1;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 2;
								}
							} else {
								if (game.nGameTask[canshu1][0] == canshu2) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 1;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 2;
								}
							}

							break loop;
						case 0x3:// 更新任务
							if (game.nGameTask[canshu1][0] == 0x1 || game.nGameTask[canshu1][0] == 0x2) {
								game.nGameTask[canshu1][4] += canshu2;
								game.Fin_GameTask(canshu1);
							}
							break;
						case 0x4:// 完成任务
							// Task types 1 and 3 check that the player holds canshu2 items of
							// class canshu3 in the required quantity nGameTask[..][3]. Other types
							// compare the progress count [4] against [3]. Example: progress 5 of 5
							// reports 1.
							if (game.nGameTask[canshu1][1] == 1 || game.nGameTask[canshu1][1] == 3) {
								if (game.player.CheckObj(canshu3, canshu2, game.nGameTask[canshu1][3])) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 1;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 2;
								}
							} else {
								if (game.nGameTask[canshu1][4] >= game.nGameTask[canshu1][3]) {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 1;
								} else {
									game.getSetStatus(0, 18, true);
									runTriggerStatus = 2;
								}
							}
							break loop;
						case 0x5:// 心情度
							if (canshu1 == 1) {
								if (canshu2 > 0) {
									game.player.biaoQingId = (byte) canshu2;
								}
							} else {
								// Sets the mood icon on the first drawn NPC whose nByteData[8]
								// equals canshu1. canshu1 1 targets the player, and a canshu2 of 0
								// changes nothing.
								for (int i = 0; i < game.npcs.size(); i++) {
									XObj ob = (XObj) game.npcs.elementAt(i);
									if (ob.nDrawPos == null) continue;
									if (ob.nByteData[8] == canshu1) {
										if (canshu2 > 0) {
											ob.biaoQingId = (byte) canshu2;
										}
										break;
									}
								}
							}
							break;
						case 0xa:// 角色键
							if (canshu1 != -1) {
								changeTriggerKey(canshu1, canshu2, canshu3);
							}
							break;
						case 0xb:// 角色键跟动作搭配
							if (canshu1 != -1) {
								changeTriggerKey(canshu1, canshu2, canshu3);
							}
							runTriggerStatus = 14;
							break loop;
						case 0xc:// 角色键跟动作搭配
							if (canshu1 != -1) {
								changeTriggerKey(canshu1, canshu2, canshu3);
							}
							// Runs a full press and release of the mapped key through the
							// display's key handlers, with keyTrigger cleared and playerRunKey
							// set. Status slot 0 is then written back with its own value. The walk
							// stops with status 15.
							keyTrigger = 0;
							playerRunKey = true;
							disp.keyPressed(getMyKeyCode(canshu1));
							disp.keyReleased(getMyKeyCode(canshu1));
							int oldIgnore = game.getSetStatus(0, 0, false);
							game.getSetStatus(0, oldIgnore, true);// 重新触发后，就可以取消掉
							runTriggerStatus = 15;
							break loop;
						default:
							game.gamesData.EventTask(gameshare.obj, cmd, canshu1, canshu2, canshu3);
							break;
						}
						continue;
					}
					case 0xb:// Ask
					{
						// Fields: text index in bits 17-19, item class in bits 15-16, item id in
						// bits 7-14, required count in bits 0-6. When the player lacks the items
						// the question is skipped and status 3 is reported; otherwise yes gives 1
						// and no gives 2.
						int nIndex = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 17) & 0x7;
						int type = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 15) & 0x3;
						int id = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 7) & 0xff;
						int number = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0x7f;
						if (number > 0) {
							if (!game.player.CheckObj(type, id, number)) {
								game.getSetStatus(0, 18, true);
								runTriggerStatus = 3;
								break loop;
							}
						}
						if (Dialog.getInstance(game).ask(game.strItemInfo[gameshare.triggerId][nIndex], 0)) {
							game.getSetStatus(0, 18, true);
							runTriggerStatus = 1;
						} else {
							game.getSetStatus(0, 18, true);
							runTriggerStatus = 2;
						}
						break loop;
					}// 确定取消
					case 0xc:// select
					{
						// The text's first line is the title and each further line an option. The
						// chosen index plus one becomes the record's triggerStatus, so only
						// entries with that status nibble (or 0) run after it. Example: picking
						// the second option gives status 2. A single-line text shows nothing and
						// leaves the status unchanged. mode (bits 0-7) is not used.
						int nIndex = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 14) & 0x3f;
						int col = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 8) & 0x3f;
						int mode = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0xff;
						String[] temp = disp.splitString(game.strItemInfo[gameshare.triggerId][nIndex], '\n');
						if (temp.length > 1) {
							String tilte = temp[0];
							String[] itemStr = new String[temp.length - 1];
							for (int i = 0; i < itemStr.length; i++) {
								itemStr[i] = temp[i + 1];
							}
							int s = 0;
							if (col == 0) {
								s = Dialog.getInstance(game).select(tilte, itemStr, false);
							} else {
								s = Dialog.getInstance(game).select(tilte, itemStr, true);
							}
							game.getSetStatus(0, 18, true);
							s++;
							gameshare.triggerStatus = s;// 临时改变一下状态
						} else {
							game.getSetStatus(0, 18, true);
						}
						runTriggerStatus = 5;
						break loop;
					}// 选择选项
					case 0xd:// 脚本数据
					{
						// Fields: kind in bits 16-19, command in bits 14-15, param1 in bits 7-13,
						// param2 in bits 0-6. Kind chooses the object the same way Id does for
						// action control, and command 0 always moves the player, whatever the
						// kind.
						int kind = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 16) & 0xf;
						int cmd = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 14) & 0x3;
						int param1 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 7) & 0x7f;
						int param2 = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0x7f;
						XObj xobj = null;
						if (kind > 1) {
							for (int i = 0; i < game.npcs.size(); i++) {
								if (((XObj) game.npcs.elementAt(i)).nDrawPos != null && ((XObj) game.npcs.elementAt(i)).nByteData[13] == kind) {
									xobj = ((XObj) game.npcs.elementAt(i));
									break;
								}
							}
						} else if (kind == 1) {
							xobj = game.player;
						}
						switch (cmd) {
						case 0:// 设置坐标
						{
							game.player.nByteData[0] = (byte) param1;
							game.player.nByteData[1] = (byte) param2;
							game.gridToPos(param1,param2, game.player.nShortData);
						}
							break;
						case 1:// 增加NPC
						{
							XObj obj = new XObj(game);
							// The template comes from nObjItem[1][kind]. Bits 4-9 of its speed
							// word equal to 50, or no position table, make init run with false.
							// The new NPC takes name id param2 and object id param1.
							short t = game.nObjItem[1][kind];
							int speed = disp.nObjSpeed[t];
							short[][] npcPos = disp.nObjPos[t];
							if (npcPos != null && ((speed >> 4) & 63) != 50) {
								obj.init(true);
							} else {
								obj.init(false);
							}
							obj.setData(0, 0, npcPos, speed, 0, t);
							game.npcs.addElement(obj);
							obj.nByteData[8] = (byte) param2;
							obj.nByteData[13] = (byte) param1;
						}
							break;
						case 2:// 重设坐标
						{
							// Sets both the current cell [0]/[1] and the cell in [2]/[3], which
							// wandering uses as its centre.
							xobj.nByteData[0] = xobj.nByteData[2] = (byte) param1;
							xobj.nByteData[1] = xobj.nByteData[3] = (byte) param2;
							game.gridToPos(param1,param2,xobj.nShortData);
						}
							break;
						case 3:// 重设角色动作
						{
							xobj.setLevel(1, param2, 0, false);
							xobj.setAction(param1, param1, 0); 
							
						}
							break;
						}
						continue;
					}// 脚本命令
					case 0xe:// 跟随移动
					{
						// Fields: alert count in bits 17-19 (0 means getRand(3)+1), radius in bits
						// 5-16, random value in bits 0-4. The player turns to face the record's
						// object, remembers it and plays action 2.
						int alertCount = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 17) & 0x7;
						int alertRadius = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId] >> 5) & 0xfff;
						int alertRandom = (game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId]) & 0x1f;
						byte[] dir = new byte[5];
						game.player.getAutoDir(dir, gameshare.obj.nShortData[0], gameshare.obj.nShortData[1]);
						if (alertCount == 0) {
							game.player.CollCount = (byte) (game.getRand(3) + 1);
						} else {
							game.player.CollCount = (byte) alertCount;
						}
						game.player.CollRange = (short) alertRadius;
						game.player.CollRandom = (byte) alertRandom;
						game.player.obj = gameshare.obj;
						game.player.setAction(dir[0], dir[0], 2);
						continue;
					}// 提醒
					default:
						// Unknown command codes are skipped.
						continue;
					}
					// 保存执行状态
					int t = 0xfffff & game.nItemInfo[gameshare.triggerId][gameshare.startTriggerId];
					// Only commands that end with a plain break reach this step: map transport
					// with sub-command 2 or 3, and command 2. The low 20 bits go to the record's
					// object in nShortData[2], or otherwise into status slot 5 for the script in
					// nItemInfo[0] and slot 4 for any other script.
					if (gameshare.obj != null) {
						gameshare.obj.nShortData[2] = (short) t;
					} else if (game.nItemInfo[gameshare.triggerId] == game.nItemInfo[0]) {
						game.getSetStatus(5, t, true);
					} else {
						game.getSetStatus(4, t, true);
					}
				}
			}
		}
		// A record is removed only after its last entry. A record that stopped on an entry stays
		// queued with its cursor there.
		if (gameshare.startTriggerId == game.nItemInfo[gameshare.triggerId].length) {
			game.triggerVector.removeElement(gameshare);
		}
		
		return runNone;
	}


	/**
	 * 触发
	 */
	public void triggerSystem(int t, boolean isGameVector) {
		// Starts a script run with trigger code t and the current status from getSetStatus(1, 0,
		// false), always on script 0, and sets status slot 0 to 18 first. isGameVector true uses
		// the loaded scripts if there are any. False replaces game.nItemInfo with a single script,
		// disp.nGameData, dropping the others.
		int tatus = game.getSetStatus(1, 0, false);
		if (isGameVector) {
			if (game.nItemInfo != null) {
				GameShare gameshare = new GameShare(0, t, tatus, null);
				game.getSetStatus(0, 18, true);
				trigger(gameshare);
			}
		} else {
			game.nItemInfo = new int[1][];
			game.nItemInfo[0] = disp.nGameData;// 设置数据
			GameShare gameshare = new GameShare(0, t, tatus, null);
			game.getSetStatus(0, 18, true);
			trigger(gameshare);
		}
	}

	public final int getMyKeyCode(int keyCode) {
		// Maps a virtual key to the display's key code. The "+9" direction aliases give number
		// keys 2, 4, 6 and 8, FIRE gives SOFTKEY3 and FIRE_NUM5 gives NUM5. BACK gives KEY_MENU,
		// and any unlisted value gives -1.
		int gameKey = -1;
		switch (keyCode) {
		case VIRTUAL_KEY_NUM0:
			gameKey = MainDisp.KEY_NUM0;
			break;
		case VIRTUAL_KEY_NUM1:
			gameKey = MainDisp.KEY_NUM1;
			break;
		case VIRTUAL_KEY_NUM2:
		case VIRTUAL_KEY_UP_NUM2:
			gameKey = MainDisp.KEY_NUM2;
			break;
		case VIRTUAL_KEY_NUM3:
			gameKey = MainDisp.KEY_NUM3;
			break;
		case VIRTUAL_KEY_NUM4:
			gameKey = MainDisp.KEY_NUM4;
			break;
		case VIRTUAL_KEY_NUM5:
			gameKey = MainDisp.KEY_NUM5;
			break;
		case VIRTUAL_KEY_NUM6:
			gameKey = MainDisp.KEY_NUM6;
			break;
		case VIRTUAL_KEY_NUM7:
			gameKey = MainDisp.KEY_NUM7;
			break;
		case VIRTUAL_KEY_NUM8:
			gameKey = MainDisp.KEY_NUM8;
			break;
		case VIRTUAL_KEY_NUM9:
			gameKey = MainDisp.KEY_NUM9;
			break;

		case VIRTUAL_KEY_FIRE_NUM5:
			gameKey = MainDisp.KEY_NUM5;
			break;
		case VIRTUAL_KEY_STAR:
			gameKey = MainDisp.KEY_STAR;
			break;
		case VIRTUAL_KEY_POUND:
			gameKey = MainDisp.KEY_POUND;
			break;

		case VIRTUAL_KEY_UP:
			gameKey = MainDisp.KEY_UP_ARROW;
			break;
		case VIRTUAL_KEY_DOWN:
			gameKey = MainDisp.KEY_DOWN_ARROW;
			break;
		case VIRTUAL_KEY_LEFT:
			gameKey = MainDisp.KEY_LEFT_ARROW;
			break;
		case VIRTUAL_KEY_RIGHT:
			gameKey = MainDisp.KEY_RIGHT_ARROW;
			break;
		case VIRTUAL_KEY_FIRE:
			gameKey = MainDisp.KEY_SOFTKEY3;
			break;

		case VIRTUAL_KEY_LEFT_NUM4:
			gameKey = MainDisp.KEY_NUM4;
			break;
		case VIRTUAL_KEY_RIGHT_NUM6:
			gameKey = MainDisp.KEY_NUM6;
			break;

		case VIRTUAL_KEY_DOWN_NUM8:
			gameKey = MainDisp.KEY_NUM8;
			break;

		case VIRTUAL_KEY_CLEAR:
			gameKey = MainDisp.KEY_CLEAR;
			break;
		case VIRTUAL_KEY_BACK:
			gameKey = MainDisp.KEY_MENU;
			break;

		case VIRTUAL_KEY_POSITIVESOFT:
			gameKey = MainDisp.KEY_SOFTKEY1;
			break;
		case VIRTUAL_KEY_NEGATIVESOFT:
			gameKey = MainDisp.KEY_SOFTKEY2;
			break;

		case VIRTUAL_KEY_UNSUPPORTED:
			gameKey = -1;
			break;
		}
		return gameKey;
	}
}
