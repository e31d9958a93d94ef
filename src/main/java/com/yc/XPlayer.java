/*
 * Holds the player character's state and handles its input, progress, inventory and HUD. doKey
 * turns key codes, or touch points packed as x << 16 | y, into skill use, movement, attacks and
 * HUD buttons. Touch points are resolved through areas registered with disp.setPointerRect just
 * before disp.PointerArea is asked, with move as the joystick fallback. All inventory changes pass
 * through addObj, which updates nArrayGoods, nPetGoods or nGoods, caps stacks and money, and
 * queues text through addWord for drawUI to show. SkillTimer, nShortcut and nSkill are shared by
 * doKey, which starts and ends cooldowns, and drawUI, which draws the cooldown sweep from the same
 * values.
 */
package com.yc;

import com.ycgame.thor2.GameActivity;

import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

/**
 * Player-specific state sits on top of the arrays inherited from XObj. Here nShortData[0] and [1]
 * are the position passed to getNewPos, nIntData[0] and [1] are current and maximum life,
 * nShortData[4] and [6] are current and maximum mana, and nShortData[25] is the level.
 */
public class XPlayer extends XObj {

	/**
	 * Corners of the touch-area debug squares, 27 pixels up and left of each button centre, so
	 * drawUI can outline 54-pixel squares when disp.bShowTouchArea is set. doKey fills rows 0 to
	 * 7, 10 and 11, and isInUI fills rows 0 to 7.
	 */
	public static int[][] npTemp = new int[12][2];
	public static boolean isSmsend = false;
	protected short[][] BaoShi;
	protected byte CollCount;
	protected byte CollRandom;
	protected short CollRange;
	protected short HadBaoShiNum;
	protected short HadJingLianNum;
	protected short HadJuanZhouNum;
	protected short[][] JingLian;
	protected short[][] JuanZhou;
	protected boolean nLingYuTurn;
	/**
	 * One countdown per shortcut slot, set to the skill's cooldown times 1000 / 40 when the skill
	 * fires, so a cooldown of 5 gives 125. doKey completes the cooldown once a slot reads 0, and
	 * drawUI sizes the cooldown arc from it.
	 */
	protected int[] SkillTimer = new int[6];
	/**
	 * Equipment entries, each a short[11] built in addObj with the id at index 0, a count of 1 at
	 * index 2, and two furnishment data columns copied to indices 3 and 10.
	 */
	protected Vector nGoods = new Vector();
	protected short[][] nFurnishment = new short[8][11];
	protected short[][] nPetGoods;
	XObj obj;
	protected short nBaoshiOffset = 8;
	protected short nFMOffset = 44;
	/**
	 * Rows hold [0] the row key, [1] the kind (1 potion, 2 item), [2] the stack count (capped at
	 * 99) and [3], [4] copied data columns. Potions sit at their own id, items at nGoodsOffset
	 * plus their id.
	 */
	protected short[][] nArrayGoods;
	protected short nCurrentTotal = 0;
	protected String drawName;
	public int[] nLevelExp = new int[]{0, 100};//current exp, exp needed for the next level
	protected String drawBossName;
	protected Vector nGoodsWord = new Vector();//pairs of message text and {y, color}
	protected int nMoney = 0;
	protected short nSkillValue = 0;
	protected short[] SkillValue = new short[5];
	protected byte[] nShortcut;//skill ids on the six shortcut slots, -1 for empty
	protected int[] enemyUI = new int[5];
	protected byte nHurtUi = 0;
	protected short hurtBossTime = 600;
	protected byte hurtEnemyTime = 50;
	protected byte nAutoDir = -1;
	protected byte nRoleType = 0;
	protected byte nLatestVillage = 0;
	protected short nStatusPoint = 0;
	protected short[] nAddStatusPoint = new short[4];
	protected short nPetStatusPoint = 0;
	protected short[] nAddPetStatusPoint = new short[4];
	protected boolean nActSwit;
	protected boolean nDraw = false;
	protected boolean bHideUI = false;
	protected short[][] nGoodsOff;
	protected short nGoodsOffset;
	protected short nGoodsOffset2;
	protected short nGoodsTotal;
	protected short Combo = 0;
	protected byte ComboTime = 0;
	/**
	 * While this stays at 10, the fly key only shows the flight-locked alert.
	 */
	protected short TryFlyTime = 10;
	protected boolean SkillGuide = false;
	protected short SkillGuideTime = 0;
	protected boolean EquipGuide = false;
	protected short EquipGuideTime = 0;
	protected boolean FMGuide = false;
	protected short FMGuideTime = 0;
	protected boolean StatusGuide = false;
	protected short StatusGuideTime = 0;
	protected boolean CombineGuide = false;
	protected short CombineGuideTime = 0;
	protected boolean JingLianGuide = false;
	protected short JingLianGuideTime = 0;
	protected boolean PetJJCGuide = false;
	protected short PetJJCGuideTime = 0;
	protected boolean PetGuide = false;
	protected short PetGuideTime = 0;
	protected byte drawJZXtime = 0;
	protected boolean resetPlayer = false;
	/**
	 * addExp stops levelling at this value and zeroes any further experience.
	 */
	protected final short MaxLevel = 255;
	protected byte[][] Village = new byte[][]{{1, 5, 28, 2}
	, {12, 18, 13, 0}};//map id, ..., visited flag at index 3
	protected RMSMg Rms;
	protected byte petId = 47;
	protected boolean petDraw = false;
	protected boolean petZhaohuan = false;
	/**
	 * Count read by getRestLifeInfo for the revive prompt.
	 */
	public int restLife=0;
	private MainDisp disp;
	
	public XPlayer(Games game) {
		super(game);
		// Caches game.disp, which most methods here use in place of game.disp.
		disp = game.disp;
		nGoodsTotal = 32000;
		init(true);
	}

	/**
	 * Always reports the attack as accepted after calling game.getSetStatus(2, 0, false). doKey
	 * uses the true result to start or chain the attack animation.
	 */
	boolean AnswerAttack() {
		game.getSetStatus(2, 0, false);
		return true;
	}

	/**
	 * Tests whether the player holds enough of something. Type 0 compares money against amount *
	 * 100, so amount 5 needs 500. Types 1 and 2 ask game.ItemAmount with different flags. Any
	 * other type looks up the item at nGoodsOffset plus the id.
	 */
	boolean CheckObj(int nGobjType, int nGobjId, int nGobjAmount) {
		if (nGobjType == 0) {
			if (game.player.nMoney >= nGobjAmount * 100) {
				return true;
			}
		} else if (nGobjType == 1) {
			if (game.ItemAmount(nGobjId, true, true) >= nGobjAmount) {
				return true;
			}
		} else if (nGobjType == 2) {
			if (game.ItemAmount(nGobjId, false, false) >= nGobjAmount) {
				return true;
			}
		} else {
			if (game.ItemAmount(game.player.nGoodsOffset + nGobjId, false, false) >= nGobjAmount) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Gathers every item index whose quality matches CollRange and grants one of them at random,
	 * CollCount times, through addObj type 5 with a message. The tens digit must match, and a
	 * units digit of 0 accepts any units: CollRange 30 takes qualities 30 to 39, while 32 takes
	 * only 32.
	 */
	void Collection() {
		Vector vecTemp = new Vector();
		// The bound is inclusive, so an nItemData of 20 entries scans indices 0 to 8.
		for (int i = 0; i <= disp.nItemData.size() / 2 - 2; i++) {
			int GoodsQuality = disp.vecGetSetData(disp.nItemData, i, 4, 0, null, false);
			if (GoodsQuality / 10 == this.CollRange / 10) {
				if (this.CollRange % 10 != 0) {
					if (GoodsQuality % 10 == this.CollRange % 10) {
						vecTemp.addElement("" + i);
					}
				} else {
					vecTemp.addElement("" + i);
				}
			}
		}
		//pick one of the matching items at random
		if (vecTemp.size() > 0) {
			addObj((byte) Integer.parseInt(vecTemp.elementAt((byte) game.getRand(vecTemp.size())).toString()), 5, game.player.CollCount, true);
		}
	}

	/**
	 * Empty in this class; the shop key still calls it after switching status.
	 */
	void GetsetGameTimer(boolean isResume) {
	}

	/**
	 * Only idle, move, fly and fly-idle accept direction keys. During attacks, hurt or any other
	 * action, doKey leaves the walk direction unset.
	 */
	boolean Response(byte nPlayerAction) {
		if (nPlayerAction == NPC_IDLE
				|| nPlayerAction == NPC_MOVE
				|| nPlayerAction == NPC_FLY
				|| nPlayerAction == NPC_FLYIDLE) {
			return true;
		}
		return false;
	}

	/**
	 * Mana cost of a skill, from column 3 of nSkillData. doKey compares it with nShortData[4]
	 * before a shortcut fires, and drawUI uses it to grey out an icon.
	 */
	short TakeMP(int id) {
		return (short) game.disp.vecGetSetData(game.disp.nSkillData, id, 3, 0, null, false);
	}

	@Override
	boolean WhirlwindMove(int nDir, byte state) {
		boolean isStop = true;
		byte move = (byte) (nByteData[22] * 2);
		if (stop) {
			setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);
			stop = false;
			move = 0;
		}
		short[] nNewPosition = game.getNewPos(nShortData[0], nShortData[1], move, nByteData[9]);
		short nx = nNewPosition[0];
		short ny = nNewPosition[1];
		XObj help = game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff,
				(nObjSpeed >> 24) & 0xff, this, true, null, 3);
		// A blocking object with a TRI_ON trigger starts that trigger and halts the move, but
		// only when nDir is 1. Blockers without draw data also halt it when nDir is 1; otherwise
		// they are treated as absent, so the move goes through them.
		if (help != null && help != this) {
			if (nDir == 1) {
				if (help.nDrawPos == null) {
					return isStop;
				}
				if (help.runTrigger(GameShare.TRI_ON, 0)) {
					game.triggerVector.addElement(new GameShare(help.nByteData[8], GameShare.TRI_ON, game.getSetNPCStatus(-1, help.nByteData[8], 0, false), help));
					game.disp.nSaveStatus = 4;
					game.getSetStatus(0, 18, true);
					return isStop;
				}
			}
			if (help.nDrawPos == null) {
				help = null;
			}
		}
		// Only a clear target commits the move: the new position, then the grid cell from
		// posToGrid into nByteData[0] and [1], then the 2 flag of game.bUpdate.
		if (help == null) {
			this.nShortData[0] = nx;
			this.nShortData[1] = ny;
			short[] grid = game.posToGrid(this.nShortData[0], this.nShortData[1], null, true);
			this.nByteData[0] = (byte) grid[0];
			this.nByteData[1] = (byte) grid[1];
			game.bUpdate |= 2;
		}
		return false;
	}

	/**
	 * Adds experience and levels up as many times as it covers. With nType false the gain is
	 * multiplied by disp.nSMSEver[1] + 1, so 50 with that value at 1 adds 100. Each level-up
	 * subtracts the requirement and raises it by level squared plus 100. At level 1 with 0/100,
	 * gaining 250 leaves 150 against a new requirement of 201, which ends the loop.
	 */
	public void addExp(int nValue, boolean nType) {
		if (!nType) {
			nLevelExp[0] = nLevelExp[0]
					+ (disp.nSMSEver[1] + 1) * nValue;
		} else {
			nLevelExp[0] += nValue;
		}
		while (nLevelExp[0] >= nLevelExp[1]) {
			// At MaxLevel the excess is zeroed, which also ends the loop because the requirement
			// is positive.
			if (nShortData[25] < game.player.MaxLevel) {
				nLevelExp[0] -= nLevelExp[1];
				nLevelExp[1] += nShortData[25] * nShortData[25] + 100;
				setLevel(nShortData[25] + 1, 1, 1, true);
				// Each level-up refreshes nByteData[47] from an entry of disp.nObjPos and adds one
				// to nSkillValue.
				nByteData[47] = (byte) game.disp.nObjPos[game.nObjItem[0][1]][1].length;
				game.player.nSkillValue++;
				addWord(new StringBuilder().append(game.StrWords[ 99]).append(nShortData[25]).append(game.StrWords[ 100]).toString());
			} else {
				nLevelExp[0] = 0;
			}

		}
	}

	/**
	 * Adds or removes goods.
	 *
	 * @param type 4 money, 5 item, 6 potion, 7 pet goods, others equipment
	 */
	boolean addObj(int value, int type, int amount, boolean showMsg) {
		// CallBack is a one-slot out parameter that vecGetSetData fills with the name text. Only
		// the part before the first '/' is shown in messages.
		String[] CallBack = new String[]{""};
		// Money is capped at 99999999; no lower bound is applied here.
		if (type == 4) {
			this.nMoney += value;
			if (this.nMoney > 99999999) {
				this.nMoney = 99999999;
			}
			if (value < 0) {
				if (showMsg) {
					this.addWord(new StringBuilder("失去").toString() + ' ' + game.StrWords[41] + (value * -1));
				}
			} else {
				if (showMsg) {
					this.addWord(new StringBuilder("获得").toString() + ' ' + game.StrWords[41] + value);
				}
			}
			game.CheckTitleLevel(2, true);
			game.CheckTitleLevel(3, true);

		} else if (type == 5) {
			// A stack that would pass 99 is set to 99 and the limit message is shown.
			// GoodsCounter, the data copy and taskGood are all skipped, yet the call still returns
			// true.
			if (nArrayGoods[game.player.nGoodsOffset + value][2] + amount > 99) {
				nArrayGoods[game.player.nGoodsOffset + value][2] = 99;
				if (showMsg) {
					this.addWord(game.StrWords[ 40]);
				}
			} else {
				// GoodsCounter is asked first, with the item's column-2 value and the amount. A
				// false answer adds nothing and returns false.
				if (!game.gamesData.GoodsCounter(value + game.player.nGoodsOffset, disp.vecGetSetData(disp.nItemData, value, 2, 0, null, false), amount, false)) {
					if (showMsg) {
						this.addWord(game.StrWords[ 39]);
					}
					return false;
				}
				// The row is keyed by nGoodsOffset plus the id, so items live after the potion
				// rows that use their own id. [1] = 2 marks the row as an item.
				nArrayGoods[game.player.nGoodsOffset + value][0] = (short) (game.player.nGoodsOffset + value);
				nArrayGoods[game.player.nGoodsOffset + value][1] = 2;
				nArrayGoods[game.player.nGoodsOffset + value][2] += amount;
				nArrayGoods[game.player.nGoodsOffset + value][3] = (short) disp.vecGetSetData(disp.nItemData, value, 2, 0, null, false);
				nArrayGoods[game.player.nGoodsOffset + value][4] = (short) disp.vecGetSetData(disp.nItemData, value, 6, 0, null, false);
				game.disp.vecGetSetData(game.disp.nItemData, value, 0, 0, CallBack, false);
				CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
				if (amount < 0) {
					if (showMsg) {
						addWord(new StringBuilder("失去").toString() + ' ' + CallBack[0] + " X" + (amount * -1));
					}
				} else {
					// taskGood runs only for gains, not losses.
					taskGood(value, amount);
					if (showMsg) {
						addWord(new StringBuilder("获得").toString() + ' ' + CallBack[0] + " X" + (amount));
					}
				}

			}
		} else if (type == 6) {
			// Potions use the same clamp and capacity check, but their row index is the id itself
			// and [1] = 1.
			if (nArrayGoods[value][2] + amount > 99) {
				nArrayGoods[value][2] = 99;
				if (showMsg) {
					this.addWord(game.StrWords[ 40]);
				}
			} else {
				if (!game.gamesData.GoodsCounter(value, disp.vecGetSetData(disp.nPotionsData, value, 1, 0, null, false), amount, false)) {
					if (showMsg) {
						this.addWord(game.StrWords[ 39]);
					}
					return false;
				}
				nArrayGoods[value][0] = (short) value;
				nArrayGoods[value][1] = 1;
				nArrayGoods[value][2] += amount;
				nArrayGoods[value][3] = (short) disp.vecGetSetData(disp.nPotionsData, value, 1, 0, null, false);
				nArrayGoods[value][4] = (short) disp.vecGetSetData(disp.nPotionsData, value, 14, 0, null, false);
				game.disp.vecGetSetData(game.disp.nPotionsData, value, 0, 0, CallBack, false);
				CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
				if (amount < 0) {
					if (showMsg) {
						addWord(new StringBuilder("失去").toString() + ' ' + CallBack[0] + " X" + (amount * -1));
					}
				} else {
					if (showMsg) {
						addWord(new StringBuilder("获得").toString() + ' ' + CallBack[0] + " X" + (amount));
					}
				}

			}
		} else if (type == 7) {
			// Pet goods skip GoodsCounter, so they are never refused for capacity. [1] = 3 marks
			// them.
			if (nPetGoods[value][2] + amount > 99) {
				nPetGoods[value][2] = 99;
				if (showMsg) {
					this.addWord(game.StrWords[ 40]);
				}
			} else {
				nPetGoods[value][0] = (short) value;
				nPetGoods[value][1] = 3;
				nPetGoods[value][2] += amount;
				nPetGoods[value][3] = (short) disp.vecGetSetData(disp.nPetData, value, 1, 0, null, false);
				nPetGoods[value][4] = (short) disp.vecGetSetData(disp.nPetData, value, 10, 0, null, false);
				game.disp.vecGetSetData(game.disp.nPetData, value, 0, 0, CallBack, false);
				CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
				if (amount < 0) {
					if (showMsg) {
						addWord(new StringBuilder("失去").toString() + ' ' + CallBack[0] + " X" + (amount * -1));
					}
				} else {
					if (showMsg) {
						addWord(new StringBuilder("获得").toString() + ' ' + CallBack[0] + " X" + (amount));
					}
				}
			}
		} else {
			// Any other type is equipment. Capacity is checked for one piece; a loss removes the
			// first matching entry in nGoods; a gain appends a single entry whatever the amount.
			if (!game.gamesData.GoodsCounter(value, 1, amount, false)) {
				if (showMsg) {
					this.addWord(game.StrWords[ 39]);
				}
				return false;
			}
			game.disp.vecGetSetData(game.disp.nFurnishmentData, value, 0, 0, CallBack, false);
			CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
			if (amount < 0) {
				for (int i = 0; i < this.nGoods.size(); i++) {
					short[] nTemp = (short[]) this.nGoods.elementAt(i);
					if (value == nTemp[0] && type == nTemp[1]) {
						this.nGoods.removeElementAt(i);
						break;
					}
				}
				if (showMsg) {
					addWord(new StringBuilder("失去").toString() + ' ' + CallBack[0] + " X" + (amount * -1));
				}
				return true;
			}
			short[] nEquip = new short[]{(short) value, 0, 1,
				(short) disp.vecGetSetData(disp.nFurnishmentData, value, 1, 0, null, false), 0, 0, 0, 0, 0, 0,
				(short) disp.vecGetSetData(disp.nFurnishmentData, value, 14, 0, null, false)};
			this.nGoods.addElement(nEquip);
			if (showMsg) {
				addWord(new StringBuilder("获得").toString() + ' ' + CallBack[0] + " X" + (amount));
			}
			// Particular equipment ids trigger title checks or set flags in game.LeiGuang: 13 sets
			// slot 0, and 175 to 178, 208, 223 and 227 set slots 1 to 7.
			if (value == 40) {
				game.CheckTitleLevel(23, true);
			}
			if (value == 41) {
				game.CheckTitleLevel(31, true);
			}
			if (value == 13) {
				game.LeiGuang[0] = 1;
			}
			if (value == 175) {
				game.LeiGuang[1] = 1;
			}
			if (value == 176) {
				game.LeiGuang[2] = 1;
			}
			if (value == 177) {
				game.LeiGuang[3] = 1;
			}
			if (value == 178) {
				game.LeiGuang[4] = 1;
			}
			if (value == 208) {
				game.LeiGuang[5] = 1;
			}
			if (value == 223) {
				game.LeiGuang[6] = 1;
			}
			if (value == 227) {
				game.LeiGuang[7] = 1;
			}
			game.CheckTitleLevel(32, true);
		}

		return true;
	}

	/**
	 * Queues a message as a pair: the text, then an int[] of {y, color}. y grows by one line
	 * height per pair already queued, so the third message sits at decHeight - 30 + 2 * nLineH.
	 * Clearing game.nDrawGetGoods is needed because drawUI shows the queue only while it is false.
	 */
	void addWord(String word) {
		game.nDrawGetGoods = false;
		int[] getGoodsWord = new int[]{MainDisp.decHeight - 30 + (nGoodsWord.size() / 2) * disp.nLineH, 0xffffff};
		//no more messages after a "bag full" message
		if (nGoodsWord.size() > 1 && this.game.StrWords[ 39].equals(nGoodsWord.elementAt(nGoodsWord.size() - 2).toString())) {
		} else {
			// Text and position are always added together, keeping the even/odd layout that drawUI
			// reads.
			this.nGoodsWord.addElement(word);
			this.nGoodsWord.addElement(getGoodsWord);
		}
	}

	/**
	 * Accepts only ids 0 to 4; any other id, negatives included, is refused.
	 */
	boolean checkSkill(int id) {
		if (id >= 0 && id <= 4) {
			return true;
		}
		return false;
	}

	public void dead() {
		game.gameOver = true;
		game.bOver = true;
	}

	@Override
	void destory() {
		game.ScreenCenter = true;
		disp.GrayScreen = false;
		if(disp.nSMSEver[6]!=0)
			game.runSMSConfirm(8);
		if (disp.nSMSEver[6] == 0) {
			disp.GrayScreen = false;
			setAction(nByteData[9], nByteData[11], NPC_IDLE);
			game.ScreenCenter = false;
			game.player.unHitTime = 200;
			Dialog.getInstance(game).alert("不当心挂了？现在试玩大优惠，免费送你原地复活。", null, 2);
			nHurtNum.removeAllElements();
			for (int i = 0; i < 7; i++) {
				nEspecial[i + 8] = 0;
			}
			nByteData[43] = 0;
			// Copies base values from nByteData[31] and [32] back into [75] and [22]; [22] is the
			// step length that movement passes to getNewPos.
			nByteData[75] = nByteData[31];
			nByteData[22] = nByteData[32];
			nIntData[0] = nIntData[1];
			nShortData[4] = nShortData[6];
		}
	}

	@Override
	void doKey(int nAction, boolean isLeft, int nLargeKey) {
		// nHurtUi counts down once per call; at 0 the hurt UI and the enemy name stop drawing.
		if (nHurtUi > 0) {
			nHurtUi--;
			if (nHurtUi <= 0) {
				game.nDrawHurtUI = false;
			}
		}
		//finish the cooldown of shortcut skills whose timer has run out
		for (int i = 0; i < 6; i++) {
			// nSkill[id][2] is the full cooldown and [4] its progress, and a skill is ready when
			// [4] reaches [2]. A slot whose SkillTimer has hit 0 is forced ready here.
			if (nShortcut[i] >= 0) {
				if (nSkill[nShortcut[i]][4] < nSkill[nShortcut[i]][2]) {
					if (SkillTimer[i] == 0) {
						nSkill[nShortcut[i]][4] = nSkill[nShortcut[i]][2];
					}
				}
			}
		}
		// With no key and no touch, a release (isLeft) drops a moving player back to idle, or to
		// fly-idle while GamesData.FlyCrossMap is set. A flying player also gets stop, so
		// WhirlwindMove halts on its next step.
		if (nAction == 0 && nLargeKey == 0) {
			game.bUpdate |= 1;
			if (isLeft && nByteData[10] != NPC_IDLE) {
				if (nByteData[10] != NPC_FLYIDLE) {
					if (GamesData.FlyCrossMap) {
						setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
					}
				}
			}
			if (nByteData[10] == NPC_FLY) {
				stop = true;
			}
		} else if (nByteData[10] == NPC_HURT || nByteData[10] == NPC_DEATH) {
		} else {
			if (nLargeKey != 0) {
				// For example, a touch at (100, 200) arrives as 100 << 16 | 200 = 6553800 and
				// unpacks back to 100 and 200.
				int PointerX = nLargeKey >> 16, PointerY = nLargeKey & 0xffff;
				if (MainDisp.isInRect(new int[]{157, 287, 176, 306}, PointerX, PointerY)) {
					disp.clearPointer();
				}
				int tempX = PointerX - game.nWorkData[6];
				int tempY = PointerY - game.nWorkData[7];

				//register the touch areas of the on-screen buttons
				short[] fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 3);
				// Each skill button's area is a 38-pixel square centred on its frame point in
				// disp.uiSTRole. The areas must be registered before disp.PointerArea below, so
				// the lookup sees the current layout.
				npTemp[0][0] = fin[0] - 27;
				npTemp[0][1] = fin[1] - 27;
				disp.setPointerRect(0, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM1);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 4);
				npTemp[1][0] = fin[0] - 27;
				npTemp[1][1] = fin[1] - 27;
				disp.setPointerRect(1, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM3);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 5);
				npTemp[2][0] = fin[0] - 27;
				npTemp[2][1] = fin[1] - 27;
				disp.setPointerRect(2, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM7);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 6);
				npTemp[3][0] = fin[0] - 27;
				npTemp[3][1] = fin[1] - 27;
				disp.setPointerRect(3, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM9);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 11);
				npTemp[4][0] = fin[0] - 27;
				npTemp[4][1] = fin[1] - 27;
				disp.setPointerRect(4, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM0);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 7);
				npTemp[5][0] = fin[0] - 27;
				npTemp[5][1] = fin[1] - 27;
				disp.setPointerRect(5, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_STAR);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 8);
				npTemp[6][0] = fin[0] - 27;
				npTemp[6][1] = fin[1] - 27;
				disp.setPointerRect(6, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_POUND);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 12);
				npTemp[7][0] = fin[0] - 27;
				npTemp[7][1] = fin[1] - 27;
				// The attack button gets a larger 60-pixel area.
				disp.setPointerRect(7, fin[0] - 30, fin[1] - 30, 60, 60, MainDisp.KEY_NUM5);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 32);
				npTemp[10][0] = fin[0] - 27;
				npTemp[10][1] = fin[1] - 27;
				// Codes 98 to 103 are not key constants. They select the shop, quick save, reward
				// and purchase cases in the switch below.
				disp.setPointerRect(10, fin[0] - 20, fin[1] - 20, 40, 40, 99);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 35);
				npTemp[11][0] = fin[0] - 27;
				npTemp[11][1] = fin[1] - 27;
				disp.setPointerRect(11, fin[0] - 20, fin[1] - 20, 40, 40, 98);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 37);
				// Areas 12 and 13 exist only in the reward state that shows them: 12 while
				// getPVP[0] is 0, and 13, a 480 by 320 area, while it is 1.
				if (this.disp.ShopOpen && game.getPVP[0] == 0) {
					disp.setPointerRect(12, fin[0] - 32, fin[1] - 32, 64, 64, 100);
				}
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 38);
				if (this.disp.ShopOpen && game.getPVP[0] == 1) {
					disp.setPointerRect(13, fin[0] - 240, fin[1] - 160, 480, 320, 101);
				}
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 39);
				disp.setPointerRect(14, fin[0] - 48, fin[1] - 37, 95, 74, 102);
				fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 40);
				disp.setPointerRect(15, fin[0] - 19, fin[1] - 19, 38, 38, 103);
				// A touch outside every area falls back to the joystick, with its 15-pixel dead
				// zone.
				nAction = disp.PointerArea(PointerX, PointerY);
				if (nAction == 0) {
					nAction = move(PointerX, PointerY, false);
				}
			}
			byte nPlayerDir = -1;//direction to walk in, -1 for none
			boolean isAnswer = false;
			switch (nAction) {
				case MainDisp.KEY_NUM0:
					// A TryFlyTime of 10 means flight is still locked. Otherwise flying needs
					// disp.nSMSEver[6] at 0, nSMSEver[7] at 1, or GamesData.FlyCrossMap.
					if (TryFlyTime == 10) {
						Dialog.getInstance(game).alert("未开启飞行剧情", null, 2);
					} else {
						if (disp.nSMSEver[6] == 0 || disp.nSMSEver[7] == 1) {
							game.gamesData.FlyCrossMap(nByteData[9]);
						}else if (GamesData.FlyCrossMap) {
							game.gamesData.FlyCrossMap(nByteData[9]);
						} else {
							Dialog.getInstance(game).alert("没有购买飞行，请进入游戏商城进行购买", null, 2);
						}
					}
					// Clearing key, pointer and areas makes this a one-shot press that has to be
					// registered again next time.
					game.bUpdate |= 1;
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
				// A shortcut skill fires only when its slot is filled, its cooldown is complete
				// and the mana covers TakeMP. After Fin_UsedSkill accepts it, the mana is spent,
				// nByteData[44] records the skill and the slot's timer restarts. The next three
				// keys repeat this for slots 2, 3, 4 and 1; slot 5 has no key case in this switch.
				case MainDisp.KEY_NUM1://shortcut 0
					if (nShortcut[0] >= 0) {
						if (nSkill[nShortcut[0]][4] >= nSkill[nShortcut[0]][2]) {
							if (nShortData[4] >= TakeMP(nShortcut[0])) {
								if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[0]], nByteData[9])) {
									nByteData[44] = nShortcut[0];
									nShortData[4] -= TakeMP(nShortcut[0]);
									SkillTimer[0] = nSkill[nShortcut[0]][2] * 1000 / 40;
									nSkill[nShortcut[0]][4] = 0;
								}
							}
						}
					}
					game.bUpdate |= 1;
					break;
				case MainDisp.KEY_NUM7://shortcut 2
					if (nShortcut[2] >= 0) {
						if (nSkill[nShortcut[2]][4] >= nSkill[nShortcut[2]][2]) {
							if (nShortData[4] >= TakeMP(nShortcut[2])) {
								if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[2]], nByteData[9])) {
									nByteData[44] = nShortcut[2];
									nShortData[4] -= TakeMP(nShortcut[2]);
									SkillTimer[2] = nSkill[nShortcut[2]][2] * 1000 / 40;
									nSkill[nShortcut[2]][4] = 0;
								}
							}
						}
					}
					game.bUpdate |= 1;
					break;
				case MainDisp.KEY_NUM9://shortcut 3
					if (nShortcut[3] >= 0) {
						if (nSkill[nShortcut[3]][4] >= nSkill[nShortcut[3]][2]) {
							if (nShortData[4] >= TakeMP(nShortcut[3])) {
								if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[3]], nByteData[9])) {
									nByteData[44] = nShortcut[3];
									nShortData[4] -= TakeMP(nShortcut[3]);
									SkillTimer[3] = nSkill[nShortcut[3]][2] * 1000 / 40;
									nSkill[nShortcut[3]][4] = 0;
								}
							}
						}
					}
					game.bUpdate |= 1;
					break;
				case MainDisp.KEY_STAR://shortcut 4
					if (nShortcut[4] >= 0) {
						if (nSkill[nShortcut[4]][4] >= nSkill[nShortcut[4]][2]) {
							if (nShortData[4] >= TakeMP(nShortcut[4])) {
								if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[4]], nByteData[9])) {
									nByteData[44] = nShortcut[4];
									nShortData[4] -= TakeMP(nShortcut[4]);
									SkillTimer[4] = nSkill[nShortcut[4]][2] * 1000 / 40;
									nSkill[nShortcut[4]][4] = 0;
								}
							}
						}
					}
					game.bUpdate |= 1;
					break;
				case MainDisp.KEY_NUM3://shortcut 1
					if (nShortcut[1] >= 0) {
						if (nSkill[nShortcut[1]][4] >= nSkill[nShortcut[1]][2]) {
							if (nShortData[4] >= TakeMP(nShortcut[1])) {
								if (game.gamesData.Fin_UsedSkill(this, nSkill[nShortcut[1]], nByteData[9])) {
									nByteData[44] = nShortcut[1];
									nShortData[4] -= TakeMP(nShortcut[1]);
									SkillTimer[1] = nSkill[nShortcut[1]][2] * 1000 / 40;
									nSkill[nShortcut[1]][4] = 0;
								}
							}
						}
					}
					game.bUpdate |= 1;
					break;
				// Cycles the mini map size 0, 1, 2 and back to 0, then rebuilds it.
				case MainDisp.KEY_POUND://mini map size
					game.miniMapSize++;
					if (game.miniMapSize > 2) {
						game.miniMapSize = 0;
					}
					game.initMiniMap();
					game.bUpdate |= 1;
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
				// The up key picks direction 2, left 3, right 1 and down 0. A positive
				// nEspecial[12] swaps each key to the opposite direction.
				case MainDisp.KEY_UP_ARROW:
				case MainDisp.KEY_NUM2:
					if (Response(nByteData[10])) {
						nPlayerDir = nEspecial[12] > 0 ? (byte) 0 : (byte) 2;
					}
					break;
				case MainDisp.KEY_LEFT_ARROW:
				case MainDisp.KEY_NUM4:
					if (Response(nByteData[10])) {
						nPlayerDir = nEspecial[12] > 0 ? (byte) 1 : (byte) 3;
					}
					break;
				case MainDisp.KEY_RIGHT_ARROW:
				case MainDisp.KEY_NUM6:
					if (Response(nByteData[10])) {
						nPlayerDir = nEspecial[12] > 0 ? (byte) 3 : (byte) 1;
					}
					break;
				case MainDisp.KEY_DOWN_ARROW:
				case MainDisp.KEY_NUM8:
					if (Response(nByteData[10])) {
						nPlayerDir = nEspecial[12] > 0 ? (byte) 2 : (byte) 0;
					}
					break;
				case MainDisp.KEY_SOFTKEY3:
				case MainDisp.KEY_NUM5:
					// The cell ahead is checked at one step of nByteData[22], not the doubled step
					// used by WhirlwindMove.
					short[] nNewPosition = game.getNewPos(nShortData[0], nShortData[1], nByteData[22], nByteData[9]);
					short nx = nNewPosition[0];
					short ny = nNewPosition[1];
					XObj help = game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff,
							(nObjSpeed >> 24) & 0xff, this, true, null, 3);
					// An object ahead with a TRI_CMD trigger takes the attack key as an
					// interaction, and no attack happens.
					if (help != null && help != this) {
						if (help.nDrawPos != null) {
							if (help.runTrigger(GameShare.TRI_CMD, 0)) {
								setAction(nByteData[9], nByteData[11], NPC_IDLE);
								game.triggerVector.addElement(new GameShare(help.nByteData[8], GameShare.TRI_CMD, game.getSetNPCStatus(-1, help.nByteData[8], 0, false), help));
								game.disp.nSaveStatus = 4;
								game.getSetStatus(0, 18, true);
								break;
							}
						} else {
							help = null;
						}
					}
					// The attack happens only when nothing ahead took the key as a command.
					isAnswer = AnswerAttack();
					break;
				case 98://shop
					if (!MainDisp.mainDisp.ShopOpen) {
						Dialog.getInstance(game).alert("游戏商城尚未开放。", null, 2);
					} else {
						UI_SMS.returnStatus = 1;
						game.getSetStatus(0, 15, true);
						game.nother.removeAllElements();
						game.nother.trimToSize();
						MainDisp.mainDisp.nSaveStatus = 4;
						game.player.GetsetGameTimer(true);
					}
					MainDisp.mainDisp.clearKey();
					MainDisp.mainDisp.clearPointer();
					break;
				case 99://quick save
					// Quick save is refused on the listed TollGate values. Elsewhere it needs a
					// slot chosen before (lastSaveID not -1), and settings are written only after
					// the game save succeeds.
					if (game.TollGate != 0 && game.TollGate != 8 && game.TollGate != 15 && game.TollGate != 19
							&& game.TollGate != 24 && game.TollGate != 40 && game.TollGate != 44 && game.TollGate != 48
							&& game.TollGate != 51 && game.TollGate != 54 && game.TollGate != 55 && game.TollGate != 56
							&& game.TollGate != 57 && game.TollGate != 58 && game.TollGate != 59) {
						if (disp.Rms == null) {
							disp.Rms = new RMSMg(game);
						}
						if (MainDisp.lastSaveID == -1) {
							Dialog.getInstance(game).alert("快速储存失败，请先创建一个存档", null, 2);
						} else if (disp.Rms.saveGame(MainDisp.lastSaveID)) {
							disp.Rms.saveSetting();
							Dialog.getInstance(game).alert("保存成功", null, 2);
						} else {
							Dialog.getInstance(game).alert("保存失败", null, 2);
						}
					} else {
						Dialog.getInstance(game).alert("此地图不能保存", null, 2);
					}
					break;
				// Reward flow: pressing this area moves getPVP[0] from 0 to 1, which makes drawUI
				// show the panel and registers area 13. Pressing that area grants 5000 money and
				// sets the state to 2, recording the time in game.PVPLastTime. After that, neither
				// area is registered.
				case 100:
					if (disp.ShopOpen && game.getPVP[0] == 0) {
						game.getPVP[0] = 1;
					}
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
				case 101://daily login reward
					if (disp.ShopOpen && game.getPVP[0] == 1) {
						game.player.nMoney += 5000;
						game.CheckTitleLevel(2, true);
						game.CheckTitleLevel(3, true);
						if (game.player.nMoney > 99999999) {
							game.player.nMoney = 99999999;
						}
						game.getPVP[0] = 2;
						game.PVPLastTime = System.currentTimeMillis();
						Dialog.getInstance(game).alert("您已领取5000金币每日登陆奖励，请即时保存", null, 2);
					}
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
				case 102:
					// Uses the same condition as the drawUI code that shows this button's icon.
					if (disp.ShopOpen && !GameActivity.isPayForTiyan) {
						game.runSMSConfirm(9);
					}
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
				case 103:
					if (disp.ShopOpen) {
						game.runSMSConfirm(11);
					}
					disp.clearKey();
					disp.clearPointer();
					disp.ClearPointerRect();
					break;
			}
			// An accepted attack from idle or move starts the combo at step 0. During one of the
			// special slash actions, the step is reset near the end of the animation instead.
			if (isAnswer) {
				switch (nByteData[10]) {
					case NPC_IDLE:
					case NPC_MOVE:
						nByteData[12] = 0;
						nByteData[42] = 0;
						setAction(nByteData[9], nByteData[11], NPC_ATTACK);
						break;
					case NPC_HANBINGZHAN:
					case NPC_HANBINGZHAN_WU:
					case NPC_HANBINGZHAN_NING:
					case NPC_LEIGUANGZHAN_MING:
					case NPC_LEIGUANGZHAN_TIANSHAN:
					case NPC_LEIGUANGZHAN_BENGLUO:
					case NPC_ANYANZHAN_LING:
					case NPC_ANYANZHAN_BAIREN:
					case NPC_ANYANZHAN_QIANHUO:
						// nByteData[6] is the frame within animation nDrawPos[nByteData[7]], so
						// this test holds only in the last three frames.
						if (nByteData[6] > nDrawPos[nByteData[7]].length - 4) {
							if (nActSwit) {
								nActSwit = false;
							}
							nByteData[12] = 0;
						}
						break;
					case NPC_ATTACK:
						//advance the combo step near the end of the attack animation
						if (nByteData[6] > nDrawPos[nByteData[7]].length - 4) {
							if (nActSwit) {
								nActSwit = false;
								nByteData[12]++;
							}
							// The combo step runs 0 to 4 and wraps: a hit chained at step 4 goes
							// to 5 and is set back to 0.
							if (nByteData[12] > 4) {
								nByteData[12] = 0;
							}
						}
						break;
				}
				game.bUpdate |= 1;
			}
			// Turning and walking are separate presses. A new direction only turns the player;
			// walking starts when the key matches the facing, as fly or move by
			// GamesData.FlyCrossMap, restarting at frame 1.
			if (nPlayerDir >= 0) {
				stop = false;
				if (nByteData[9] != nPlayerDir) {
					setAction(nPlayerDir, nPlayerDir, nByteData[10]);
				} else {
					if (nByteData[10] != NPC_MOVE && nByteData[10] != NPC_FLY) {
						if (GamesData.FlyCrossMap) {
							setAction(nPlayerDir, nPlayerDir, NPC_FLY);
						} else {
							setAction(nPlayerDir, nPlayerDir, NPC_MOVE);
						}
						nByteData[6] = 1;
						game.bUpdate |= 1;
					}
				}
			}

		}
	}

	void drawAttribute(Graphics g, int X, int Y, String string) {
		game.disp.drawString(g, X, Y, string, false, null, 6, 5);
	}

	/**
	 * Draws the HUD over the scene from the player's current state and returns early when nothing
	 * is drawn for the player or the HUD is hidden. The skill buttons, the potion counts and the
	 * first queued message share the same frame points of disp.uiSTRole that doKey uses for touch
	 * areas.
	 */
	void drawUI(Graphics g) {
		if (this.nDrawPos == null) {
			return;
		}
		// bHideUI set to true hides the whole HUD.
		if (bHideUI) {
			return;
		}
		// Debug outlines of the touch areas, from the corners stored in npTemp.
		if (disp.bShowTouchArea) {
			for (int i = 0; i < npTemp.length; i++) {
				g.setColor(0xff0000);
				g.drawRect(npTemp[i][0], npTemp[i][1], 54, 54);
			}
		}
		disp.drawUI(g, disp.uiSTRole, 0, 0, 0, -1, null);
		disp.drawUI(g, disp.uiSTRole, 0, MainDisp.decHeight, 0, -1, null);
		disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, 0, 0, -1, null);
		disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, -1, null);
		short[] fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 37);
		if (this.disp.ShopOpen && game.getPVP[0] == 0) {
			disp.drawUI(g, disp.uiSTStatus, fin[0], fin[1], 26, 1, null);
		}
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 39);
		if (this.disp.ShopOpen && !GameActivity.isPayForTiyan) {
			disp.drawUI(g, disp.uiSTRole, fin[0], fin[1], 1, 8, null);
		}
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, 40);
		if (this.disp.ShopOpen) {
			disp.drawUI(g, disp.uiSTRole, fin[0], fin[1], 1, 9, null);
		}

		g.setColor(0x47423F);
		short[] nbig;
		//life bar
		fin = disp.Fin_getFrame(null, disp.uiSTRole, 0, 0, 0, 0);
		// Bars scale current over maximum to 66 pixels, passed to disp.drawUI as the clip
		// rectangle nbig: 150 of 300 life draws 33. nIntData[1] and nShortData[6] must be non-zero
		// here.
		int life = nIntData[0] * 66 / nIntData[1];
		nbig = new short[]{fin[0], fin[1], (short) (life + fin[0]), (short) (fin[1] + 7)};
		disp.drawUI(g, disp.uiSTRole, fin[0], fin[1], 1, 0, nbig);

		//mana bar
		fin = disp.Fin_getFrame(null, disp.uiSTRole, 0, 0, 0, 1);
		int mana = nShortData[4] * 66 / nShortData[6];
		nbig = new short[]{fin[0], fin[1], (short) (mana + fin[0]), (short) (fin[1] + 7)};
		disp.drawUI(g, disp.uiSTRole, fin[0], fin[1], 1, 1, nbig);

		//experience bar
		fin = disp.Fin_getFrame(null, disp.uiSTRole, 0, 0, 0, 2);
		g.fillRect(fin[0], fin[1], 54, 2);
		// The experience bar scales to 63 pixels: 50 of 100 draws 31.
		life = nLevelExp[0] * 63 / nLevelExp[1];
		nbig = new short[]{fin[0], fin[1], (short) (life + fin[0]), (short) (fin[1] + 3)};
		disp.drawUI(g, disp.uiSTRole, fin[0], fin[1], 1, 2, nbig);

		short sx = (short) (MainDisp.decHeight / 3 + 15);
		short sy = (short) (MainDisp.decHeight - 20);
		g.setColor(0x1BE200);

		int nCount = 0;
		nCount = (game.nGameStatus[0] / 4) % 6;
		// Aura icons sit 15 pixels apart from a point based on the screen height.
		if (iceAera) {
			disp.drawUI(g, disp.uiSTRole, sx + 10, sy, 8, 3, null);
		}
		if (thorAera) {
			disp.drawUI(g, disp.uiSTRole, sx + 25, sy, 8, 7, null);
		}
		if (killingAera) {
			disp.drawUI(g, disp.uiSTRole, sx + 40, sy, 8, 11, null);
		}
		if (heti) {
			disp.drawUI(g, disp.uiSTRole, sx + 55, sy, 8, 18, null);
		}
		if (game.drawClock) {
			//minutes and seconds of the clock
			int temp = game.ClockTime / 1200;
			if (temp < 10) {
				game.disp.drawString(g, MainDisp.decWidth - 75, 45, "0" + temp, false, null, 7, 15);
			} else {
				game.disp.drawString(g, MainDisp.decWidth - 75, 45, new StringBuilder("").append(temp).toString(), false, null, 7, 15);
			}
			game.disp.drawString(g, MainDisp.decWidth - 44, 45, ":", false, null, 7, 15);
			temp = (game.ClockTime % 1200) / 20;
			if (temp < 10) {
				game.disp.drawString(g, MainDisp.decWidth - 75 + 40, 45, "0" + temp, false, null, 7, 15);
			} else {
				game.disp.drawString(g, MainDisp.decWidth - 75 + 40, 45, new StringBuilder("").append(temp).toString(), false, null, 7, 15);
			}
		}
		life = disp.font.getHeight();
		// The enemy name shows only while the hurt UI countdown runs.
		if (nHurtUi > 0) {
			g.setFont(disp.font);
			MainDisp.drawDString(drawName, MainDisp.decWidth - 66 + 0 + 63, 48, g, 0xffffff, 0, 24);
		}
		// Each extra digit shifts the count 25 pixels further left so it ends at the '@' sign: 7
		// starts at decWidth - 70, 123 at decWidth - 120.
		if (Combo > 0) {
			game.disp.drawString(g, MainDisp.decWidth - 45, life + 60, "@", false, null, 7, 13);
			if (Combo < 10) {
				game.disp.drawString(g, MainDisp.decWidth - 45 - 25, life + 60, new StringBuilder("").append(Combo).toString(), false, null, 12, 25);
			} else if (Combo < 100) {
				game.disp.drawString(g, MainDisp.decWidth - 45 - 50, life + 60, new StringBuilder("").append(Combo).toString(), false, null, 12, 25);
			} else if (Combo < 1000) {
				game.disp.drawString(g, MainDisp.decWidth - 45 - 75, life + 60, new StringBuilder("").append(Combo).toString(), false, null, 12, 25);
			} else {
				game.disp.drawString(g, MainDisp.decWidth - 45 - 100, life + 60, new StringBuilder("").append(Combo).toString(), false, null, 12, 25);
			}
		}
		// Each of the two potion icons shows the summed counts of four rows (rows 0 to 3, then 4
		// to 7). The x shifts by 4 per missing digit to right-align the number.
		for (int i = 0; i < 2; i++) {
			fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, 0, 0, i + 9);
			disp.drawUI(g, disp.uiSTRole, fin[0] - 6, fin[1] - 6, 9, i + 8, null);
			short nSum = 0;
			for (int j = 0; j < 4; j++) {
				nSum += nArrayGoods[i * 4 + j][2];
			}
			if (nSum > 99) {
				game.disp.drawString(g, fin[0] - 4, fin[1] + 2, new StringBuilder("").append(nSum).toString(), false, null, 6, 5);
			} else if (nSum > 9) {
				game.disp.drawString(g, fin[0], fin[1] + 2, new StringBuilder("").append(nSum).toString(), false, null, 6, 5);
			} else {
				game.disp.drawString(g, fin[0] + 4, fin[1] + 2, new StringBuilder("").append(nSum).toString(), false, null, 6, 5);
			}
		}
		for (int i = 0; i < 6; i++) {
			fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 3 + i);
			if (nShortcut[i] >= 0) {
				game.disp.drawUI(g, game.disp.uiSTRole, fin[0], fin[1], 8, nShortcut[i], null);

				if (nShortData[4] < TakeMP(nShortcut[i])) {
					game.disp.drawUI(g, game.disp.uiSTRole, fin[0], fin[1], 8, 28, null);
				}

				if (nSkill[nShortcut[i]][4] < nSkill[nShortcut[i]][2]) {//cooling down
					// The sweep angle is the timer's share of the full cooldown in degrees. A
					// cooldown of 5 starts at 125 ticks for 360 degrees, and 62 ticks give 178.
					life = SkillTimer[i] * 40 * 360 / (1000 * nSkill[nShortcut[i]][2]);
					// The clip limits the arc to the icon. The full-screen clip is restored right
					// after it.
					g.setClip(fin[0]-9, fin[1]-9, 19, 19);
					g.setColor(0x1E1E1E);
					g.fillArc(fin[0]-15-4, fin[1]-15-4, 38, 38, 95, life);
					g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
				}
			}
			// Label indices per slot: 1 and 3 for slots 0 and 1, 7 and 9 for slots 2 and 3, and 14
			// and 15 for slots 4 and 5.
			disp.drawUI(g, disp.uiSTRole, fin[0] - 7, fin[1] - 11, 6, i < 2 ? i * 2 + 1 : (i < 4 ? ((i + 1) * 2 + 1) : (1 + i + 9)), null);
		}

		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 11);
		disp.drawUI(g, disp.uiSTRole, fin[0] - 7, fin[1] - 11, 6, 0, null);

		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 12);
		disp.drawUI(g, disp.uiSTRole, fin[0] - 2, fin[1] - 3, 6, 3 + 2, null);
		// Only the first queued message is drawn, in a strip at y 250. A pair whose stored y lies
		// below decHeight - 30 is skipped.
		if (!game.nDrawGetGoods) {
			for (int i = 0; i < nGoodsWord.size() / 2; i++) {
				if (i == 0) {
					disp.drawFrame(g, -20, 250, MainDisp.decWidth + 40, 30, 0x130D0D, 12, 12, 1, 8, 0);
				}
				if (i > 0) {
					break;
				}
				int[] temp = (int[]) nGoodsWord.elementAt(i * 2 + 1);
				if (temp[0] > MainDisp.decHeight - 30) {
					continue;
				}
				MainDisp.draw5DString(nGoodsWord.elementAt(i * 2).toString(), MainDisp.decWidth / 2, (30 - disp.font.getHeight()) / 2 + 250, g, 0xffffff, 0, 17);

			}
		}
		if (this.disp.ShopOpen && game.getPVP[0]==1) {
			disp.drawUI(g, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 26, 0, null);
		}
		// The full-screen clip is set again, so later drawing isn't limited by a clip used here.
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
	}

	String getRestLifeInfo() {
		return "您还有" + restLife + "次机会可以复活，是否使用?";
	}

	/**
	 * Returns the action of the on-screen button at the point, or a move direction.
	 */
	public int isInUI(int x, int y) {
		int nAction = 0;
		if (MainDisp.isInRect(new int[]{157, 287, 176, 306}, x, y)) {
			disp.clearPointer();
		}
		int tempX = x - game.nWorkData[6];
		int tempY = y - game.nWorkData[7];

		short[] fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 3);
		npTemp[0][0] = fin[0] - 27;
		npTemp[0][1] = fin[1] - 27;
		disp.setPointerRect(0, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM1);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 4);
		npTemp[1][0] = fin[0] - 27;
		npTemp[1][1] = fin[1] - 27;
		disp.setPointerRect(1, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM3);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 5);
		npTemp[2][0] = fin[0] - 27;
		npTemp[2][1] = fin[1] - 27;
		disp.setPointerRect(2, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM7);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 6);
		npTemp[3][0] = fin[0] - 27;
		npTemp[3][1] = fin[1] - 27;
		disp.setPointerRect(3, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM9);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 11);
		npTemp[4][0] = fin[0] - 27;
		npTemp[4][1] = fin[1] - 27;
		disp.setPointerRect(4, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_NUM0);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 7);
		npTemp[5][0] = fin[0] - 27;
		npTemp[5][1] = fin[1] - 27;
		disp.setPointerRect(5, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_STAR);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 8);
		npTemp[6][0] = fin[0] - 27;
		npTemp[6][1] = fin[1] - 27;
		disp.setPointerRect(6, fin[0] - 19, fin[1] - 19, 38, 38, MainDisp.KEY_POUND);
		fin = disp.Fin_getFrame(null, disp.uiSTRole, MainDisp.decWidth, MainDisp.decHeight, 0, 12);
		npTemp[7][0] = fin[0] - 27;
		npTemp[7][1] = fin[1] - 27;
		disp.setPointerRect(7, fin[0] - 30, fin[1] - 30, 60, 60, MainDisp.KEY_NUM5);
		nAction = disp.PointerArea(x, y);
		if (nAction == 0) {
			nAction = move(x, y, true);
		}
		return nAction;
	}

	/**
	 * Converts a point to a direction key, relative to the joystick centre at frame 36. Points 200
	 * pixels or more away, or within radius (15, or 0 when isMove is set), give 0.
	 */
	int move(int inputX, int inputY, boolean isMove) {
		int intdir = 0;
		int radius = 15;
		if (isMove) {
			radius = 0;
		}
		short[] fin = disp.Fin_getFrame(null, disp.uiSTRole, 0, MainDisp.decHeight, 0, 36);
		inputX -= fin[0];
		inputY -= fin[1];
		// Raising 0 to 1 keeps the division below from dividing by zero.
		if (inputX == 0) {
			inputX = 1;
		}
		//inside the joystick ring
		if (Math.pow(inputX, 2) + Math.pow(inputY, 2) < Math.pow(200, 2) && Math.pow(inputX, 2) + Math.pow(inputY, 2) > Math.pow(radius, 2)) {
			// inputY / inputX is integer division, so the angle is 0 whenever |inputY| < |inputX|
			// and at least PI/4 otherwise. (10, 5) gives right, (10, 15) gives down, and an exact
			// diagonal goes vertical.
			double angle = Math.atan(inputY / inputX);
			if (inputX >= 0) {
				if (angle < Math.PI / 4 && angle > -Math.PI / 4) {
					intdir = MainDisp.KEY_NUM6;
				} else {
					if (inputY > 0) {
						intdir = MainDisp.KEY_NUM8;

					} else {
						intdir = MainDisp.KEY_NUM2;

					}
				}
			} else {
				if (angle < Math.PI / 4 && angle > -Math.PI / 4) {
					intdir = MainDisp.KEY_NUM4;
				} else {
					if (inputY > 0) {
						intdir = MainDisp.KEY_NUM8;

					} else {
						intdir = MainDisp.KEY_NUM2;

					}
				}
			}
		}
		return intdir;
	}
	/**
	 * Revives after a paid resurrection. It calls GameActivity.saveRestLife, clears isPayForAlive,
	 * sets action 0 and restores the same life, mana, nEspecial and speed values as the free
	 * revive in destory.
	 */
	void payForResurrection(){
		GameActivity.saveRestLife();
		GameActivity.isPayForAlive = false;
		disp.GrayScreen = false;
		setAction(nByteData[9], nByteData[11], 0);
		game.ScreenCenter = false;
		game.player.unHitTime = 200;
		nHurtNum.removeAllElements();
		for (int i = 0; i < 7; i++) {
			nEspecial[i + 8] = 0;
		}
		nByteData[43] = 0;
		nByteData[75] = nByteData[31];
		nByteData[22] = nByteData[32];
		nIntData[0] = nIntData[1];
		nShortData[4] = nShortData[6];
	}

	@Override
	void reset() {
		for (int i = 0; i < game.player.nSkill.length; i++) {
			game.player.nSkill[i][1] = 0;
		}
		for (int i = 0; i < nEspecial.length; i++) {
			nEspecial[i] = 0;
		}
		nShortData[12] = 0;
		nShortData[23] = 0;
		nShortcut = new byte[6];
		enemyUI = new int[5];
		nByteData[13] = 1;
		setLevel(1, 0, 0, false);
		nCurrentTotal = 0;
		nShortcut[0] = 0;
		nShortcut[1] = -1;
		nShortcut[2] = -1;
		nShortcut[3] = -1;
		nShortcut[4] = -1;
		nShortcut[5] = -1;
		this.nLatestVillage = 0;
		nLevelExp[0] = 0;
		nLevelExp[1] = 100;
		disp.replaceUI(0, 0);
		disp.replaceUI(1, 0);
		disp.replaceUI(2, 0);
		disp.replaceUI(3, 0);
		addObj(0, 6, 10, false);
		addObj(4, 6, 10, false);
		iceAera = false;
		thorAera = false;
		killingAera = false;
		heti = false;
	}

	/**
	 * Marks the village of the given map as visited.
	 */
	void setVillage(int gameMap) {
		for (int i = 0; i < this.Village.length; i++) {
			if (gameMap == this.Village[i][0]) {
				this.Village[i][3] = 1;
				this.nLatestVillage = (byte) i;
				break;
			}
		}
	}

	/**
	 * Sets up a level-40 character with skills 4 to 7 on the first four shortcuts and a
	 * requirement of 10,000,000 experience for the next level. Unlike reset, it leaves nEspecial,
	 * skill column 1 and the aura flags as they were, and adds only potion 0.
	 */
	void superReset() {
		nShortcut = new byte[6];
		enemyUI = new int[5];
		nByteData[13] = 1;
		setLevel(40, 2, 0, false);
		nShortData[12] = 0;
		nCurrentTotal = 0;
		nShortcut[0] = 4;
		nShortcut[1] = 5;
		nShortcut[2] = 6;
		nShortcut[3] = 7;
		nShortcut[4] = -1;
		nShortcut[5] = -1;
		this.nLatestVillage = 0;
		nLevelExp[0] = 0;
		nLevelExp[1] = 10000000;
		disp.replaceUI(0, 14);
		disp.replaceUI(1, 0);
		disp.replaceUI(2, 1);
		disp.replaceUI(3, 0);
		addObj(0, 6, 10, false);
	}

	/**
	 * Empty in this class; addObj calls it for each item gain.
	 */
	void taskGood(int value, int amount) {
	}

	/**
	 * Uses a potion: 9 red potion, 10 blue potion, 14 lucky bag.
	 *
	 * @return false if the potion could not be used
	 */
	boolean usedItem(int item) {
		// The potion's kind comes from column 1 and decides which branch runs.
		int nType = disp.vecGetSetData(game.disp.nPotionsData, item, 1, 0, null, false);
		if (nType == 9) {
			// A full bar refuses the potion with an alert and returns false.
			if (this.nIntData[0] == this.nIntData[1]) {
				Dialog.getInstance(game).alert("满血无法使用药剂", null, 2);
				return false;
			}
			// Restores ten times column 3, capped at the maximum: a column 3 of 5 with 280 of 300
			// life ends at 300.
			int amount = disp.vecGetSetData(game.disp.nPotionsData, item, 3, 0, null, false) * 10;
			this.nIntData[0] += amount;
			if (this.nIntData[0] > this.nIntData[1]) {
				this.nIntData[0] = this.nIntData[1];
			}
			game.useRedItemTime++;

		} else if (nType == 10) {
			if (this.nShortData[4] == this.nShortData[6]) {
				Dialog.getInstance(game).alert("满蓝无法使用药剂", null, 2);
				return false;
			}
			int amount = disp.vecGetSetData(game.disp.nPotionsData, item, 3, 0, null, false) * 10;
			this.nShortData[4] += amount;
			if (this.nShortData[4] > this.nShortData[6]) {
				this.nShortData[4] = this.nShortData[6];
			}
			game.useBlueItemTime++;
		} else if (nType == 14) {
			// Slot i uses column 2 + 3i for the prize kind, 3 + 3i for its value and 4 + 3i for
			// the percent chance. Each slot is rolled separately, so a bag gives zero to three
			// prizes.
			int binggo = 3;//number of prize slots in a lucky bag
			Vector vecTemp = new Vector();
			String[] CallBack = new String[]{""};
			for (int i = 0; i < binggo; i++) {
				int goodsType = disp.vecGetSetData(game.disp.nPotionsData, item, 2 + 3 * i,
						0, null, false);
				int goodsPacent = disp.vecGetSetData(game.disp.nPotionsData, item, 4 + 3 * i,
						0, null, false);
				int randomNum = game.getRand(100);
				// Kind 0 marks an empty slot. Otherwise the slot wins when getRand(100) falls
				// below the percent, so a percent of 30 wins on rolls under 30.
				if (goodsType != 0 && randomNum < goodsPacent) {
					int goodsValue = disp.vecGetSetData(game.disp.nPotionsData, item, 3 + 3 * i,
							0, null, false);
					int amount = 1;
					// This amount applies to items, potions and pet goods; equipment always comes
					// as one piece.
					amount += game.getRand(3);
					switch (goodsType) {
						case 1://equipment
							// Type 0 falls into the equipment branch of addObj.
							addObj(goodsValue, 0, 1, false);
							game.disp.vecGetSetData(game.disp.nFurnishmentData, goodsValue, 0, 0, CallBack, false);
							CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
							vecTemp.addElement(CallBack[0] + " X1");
							break;
						case 2://random item of the given quality
							Vector vecTemp2 = new Vector();
							// Same quality rule as Collection: matching tens digit, and a units
							// digit of 0 accepts any units.
							for (int j = 0; j <= disp.nItemData.size() / 2 - 2; j++) {
								int GoodsQuality = disp.vecGetSetData(disp.nItemData, j, 4, 0, null, false);
								if (GoodsQuality / 10 == goodsValue / 10) {
									if (goodsValue % 10 != 0) {
										if (GoodsQuality % 10 == goodsValue % 10) {
											vecTemp2.addElement("" + j);
										}
									} else {
										vecTemp2.addElement("" + j);
									}
								}
							}
							if (vecTemp2.size() > 0) {
								byte goodsId = (byte) Integer.parseInt(vecTemp2.elementAt((byte) game.getRand(vecTemp2.size())).toString());
								addObj(goodsId, 5, amount, false);
								game.disp.vecGetSetData(game.disp.nItemData, goodsId, 0, 0, CallBack, false);
								CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
								vecTemp.addElement(CallBack[0] + " X" + amount);
							}
							break;
						case 3://potion
							addObj(goodsValue, 6, amount, false);
							game.disp.vecGetSetData(game.disp.nPotionsData, goodsValue, 0, 0, CallBack, false);
							CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
							vecTemp.addElement(CallBack[0] + " X" + amount);
							break;
						case 4://money, +-20%
							// With goodsValue 1000 and randValue -10, both the money added and the
							// shown text come to 900.
							int randValue = game.getRand(20 + 1 + 20) - 20;
							addObj(goodsValue + goodsValue * randValue / 100, 4, 0, false);
							vecTemp.addElement("金钱" + (goodsValue + randValue * goodsValue / 100));
							break;
						case 5://pet goods
							addObj(goodsValue, 7, amount, false);
							game.disp.vecGetSetData(game.disp.nPetData, goodsValue, 0, 0, CallBack, false);
							CallBack[0] = MainDisp.splitString(CallBack[0], '/')[0];
							vecTemp.addElement(CallBack[0] + " X" + amount);
							break;

					}
				}
			}

			// Up to three prize texts are joined with commas into one alert; no wins at all gives
			// the empty-bag alert.
			if (vecTemp.size() > 0) {
				String message = vecTemp.elementAt(0).toString();
				message += vecTemp.size() > 1 ? ("," + vecTemp.elementAt(1).toString()) : "";
				message += vecTemp.size() > 2 ? ("," + vecTemp.elementAt(2).toString()) : "";
				Dialog.getInstance(game).alert("恭喜你获得了" + message, null, 2);
			} else {
				Dialog.getInstance(game).alert("福袋里什么都没，谢谢参与", null, 2);

			}
		}

		// The title checks run for every accepted potion. Kinds other than 9, 10 and 14 also reach
		// here and return true with no other effect.
		game.CheckTitleLevel(28, true);
		game.CheckTitleLevel(29, true);
		return true;
	}

}
