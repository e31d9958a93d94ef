/*
 * Models every object on the grid map, from the player and pet to enemies, bosses and frameless
 * trigger tiles, keeping nearly all state in packed arrays indexed by slot number (nByteData,
 * nShortData, nIntData, nEspecial, nSkill). Objects are built with the shared Games context, sized
 * by init, placed by setData and given stats by setLevel. After that, run is called once per tick
 * to advance the animation frame and step the action state machine in nByteData[10], while
 * setAction maps each state to an animation index in nByteData[7]. Attack frames pass map-space
 * rectangles to RunAttack, which scans game.drawObjs, rolls evasion and crits, subtracts damage
 * from the target's HP and queues floating numbers for draw and drawHit. saveGame and loadGame
 * write and read the same fields in the same order, and both branch on nByteData having more than
 * 14 slots, which is how combatants are told apart from plain objects.
 */
package com.yc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Graphics;

public class XObj {
	/**
	 * Action states stored in nByteData[10]. setAction turns each one into an animation index in
	 * nByteData[7], run switches on it, and RunAttack reads a target's state to decide whether it
	 * can be hit at all.
	 */
	static final byte NPC_IDLE = 0;

	static final byte NPC_MOVE = 1;

	static final byte NPC_COLLECTION = 2;

	static final byte NPC_ATTACK = 3;

	static final byte NPC_FREEZ = 4;

	static final byte NPC_DEATH = 5;

	static final byte NPC_MAGIC = 6;

	static final byte NPC_WARILY = 7;

	static final byte NPC_HURT = 8;

	static final byte NPC_PRAYER = 9;// 备战

	static final byte NPC_FLY = 11;// 飞行

	static final byte NPC_FLYIDLE = 12;

	static final byte NPC_HANBINGZHAN = 13;

	static final byte NPC_HANBINGZHAN_WU = 14;

	static final byte NPC_HANBINGZHAN_NING = 15;

	static final byte NPC_BINGLINGYU = 16;

	static final byte NPC_LEIGUANGZHAN_MING = 17;

	static final byte NPC_LEIGUANGZHAN_TIANSHAN = 18;

	static final byte NPC_LEIGUANGZHAN_BENGLUO = 19;

	static final byte NPC_LEILINGYU = 20;

	static final byte NPC_ANYANZHAN_LING = 21;

	static final byte NPC_ANYANZHAN_BAIREN = 22; // 暗言战-白刃

	static final byte NPC_ANYANZHAN_QIANHUO = 23;

	static final byte NPC_SHALINGYU = 24;

	static final byte NPC_LEIMING = 25;

	static final byte NPC_TIANFA = 26;

	static final byte NPC_GUANGBAO = 27;

	static final byte NPC_BINGCI = 28;

	static final byte NPC_SHIHUN = 29;

	static final byte NPC_LEIBAO = 30;

	static final byte NPC_HETI = 31;

	static final byte NPC_TONGYONG = 32;

	static final byte NPC_HAIGU = 33;

	static final byte NPC_XUANWO = 34;// 旋涡

	static final byte NPC_YOUHUO = 35;// 诱惑

	static final byte NPC_LIANDAO = 36;// 连刀

	static final byte NPC_HUIXUE = 37;// 回血

	static final byte NPC_SHENGGUANG = 38;// 圣光
	static final byte NPC_CHANRAO = 39;// 缠绕

	static final byte NPC_PENHUO = 40;
	static final byte NPC_PENDU = 41;
	static final byte NPC_PENBING = 42;

	/**
	 * Static and overwritten by every constructor call, so it refers to the most recently built
	 * object, not to any particular one.
	 */
	public static XObj xObj;

	static int[] nAllTriggers = { 273678753, 689963808, -1991245422 };

	/**
	 * Shared by all instances: run sets it when a hurt animation ends with no HP left and clears
	 * it when a death animation finishes.
	 */
	public static boolean death = false;

	/**
	 * Flat bonus added to the crit threshold in AttackProbability; setLevel loads it from
	 * character column 27, and it is saved and loaded with the object.
	 */
	protected byte Critical;

	/**
	 * Last visibility result from isOnScreen; only a change in visibility sets bit 2 of
	 * game.bUpdate.
	 */
	protected boolean bScreen;

	protected boolean center;// 人物位置.

	/**
	 * Tick counter for frame pacing in run. It is incremented on every tick of an animated object,
	 * wrapped at 126 and set back to 0 whenever a frame advances, so change % delay is 0 on
	 * advance ticks.
	 */
	protected byte change;

	/**
	 * Row of game.disp.nCharacterData this object was built from; RunAttack reads that row's
	 * column 0 as the name shown on enemy health bars.
	 */
	protected short enemyID;

	protected String enemyName;

	protected short haiguX, haiguY;// 海怪坐标

	/**
	 * Filled by setLevel with 18 bytes per attack. Bytes 0 and 5 to 17 come from the attack table
	 * row, and bytes 1 to 4 come from the mode, shape, freq and cdtime lists in the character's
	 * column 28.
	 */
	protected byte[][] nAttack;// ID+mode+shape+freq+cdtime+攻击数据(13)

	protected Vector nAttackMode;// ID+mode(2)

	protected byte nAutoMove[];// ,Type玩家自动移动(8)

	/**
	 * 76 slots for combatants and 14 for other objects (see init), and code tests length > 14
	 * before touching higher slots. Other slots used here: 4 idle/wary countdown, 12 attack combo
	 * stage, 22 step in pixels with its base copy in 32, 23 to 26 the digits of character column
	 * 1, 27 and 28 the AI target cell (-1 for none), 41 the camp of the last attacker, 43 the hit
	 * flash counter with 45 choosing its kind, 47 and 48 the hurt and dodge overlay counters, 44
	 * the magic skill id, and 75 the frame delay with its base copy in 31.
	 */
	public byte[] nByteData;// 0,1:格子坐标 2,3:初始坐标 6:帧 7:动作 8:触发ID 9:方向 10:动作类型
	 // 11:动画方向 12:攻击段 13:阵营

	protected int nDrawData;// 绘画数据

	protected short[][] nDrawPos;// 动画帧数据

	/**
	 * Slots 0 to 7 collect equipment and suit bonuses in setLevel and feed the hit, crit, life
	 * steal and proc formulas. Slots 8 to 14 are countdowns that run decrements every second tick
	 * and reset zeroes; slots 9, 11 and 13 are also drawn as overlays in draw.
	 */
	protected short[] nEspecial;// 0:hit points 1:double hit points 2:更多金钱
	 // 3:更多发现装备 4:伤害减免 5:降低等级 6:Hp吸引 7:黑暗减免
	 // 8:降低攻速 9:降低防御 10:冰封 11.灼烧 12.蛊毒 13.震人心魄 14.秒怪

	protected Vector nHurtNum;// damage,time,rand

	/**
	 * Slot 2 is not kept between hits: the attacker's RunAttack rebuilds it as the damage of the
	 * current hit before subtracting it from slot 0.
	 */
	protected int[] nIntData;// 0:currentHp 1:maxHp 2:hurt

	protected boolean nKeepAction;

	protected short[] nMagicPos;

	protected boolean bCombatant;

	/**
	 * Measured once in setData from the rectangle of the first frame. It is used for the health
	 * bar width, the head offsets of overlays and the emote height.
	 */
	protected short nObjH;// 根据图片自动生成的宽和高（为了降低开销）

	/**
	 * Packed word. Bits 0 to 3 are a frame delay used only by type 50, and bits 4 to 9 are the
	 * object type: 1 for the player, 2 and 3 for the bosses named in RunAttack, 2 to 44 for the
	 * enemy class, and 45 and up counted as dead by isDead(true). Bits 16 to 23 and 24 to 31 are
	 * passed to game.passAble as two movement extents.
	 */
	protected int nObjSpeed;// 速度

	protected short nObjW;

	/**
	 * 26 slots for combatants, 3 otherwise. Beyond the listed ones: slot 7 adds twice its value to
	 * the player's attack roll and scales defence for enemy attacks, slot 23 accumulates equipment
	 * attack in setLevel, and slot 2 counts down in run and calls reset at zero.
	 */
	protected short[] nShortData;// 0,1:动画坐标 2:wait 4:currentMp 6:maxMp
	 // 8:Dexterity,hit points 9:darkSkill 10 attack low
	 // 11:attack high 12:defence 14:experience 15-22:furnishment
	 // 24:DarkCritical 25:level

	protected byte[][] nSkill;// 0:type 1:level 2:addition 3:需要的SP 4:攻魔数 5:攻击名

	protected boolean stop;// 停止不动

	protected short youhuoX, youhuoY;// 诱惑坐标

	protected byte luanWuNumber = 0;

	protected byte attackType = 0;

	/**
	 * Knock-back code set by RunAttack and consumed on hurt animation frames in run. Codes 1, 2, 4
	 * and 5 push 6, 4, 5 and 8 pixels once. Code 3 pushes 8 pixels on every frame advance until
	 * the hurt animation ends, and hitBackDir is the direction away from the attacker.
	 */
	protected byte hitBack = 0, hitBackDir = 0;

	/**
	 * While LongYaHit is set, RunAttack skips targets whose nByteData[41] already holds this
	 * attacker's camp; setAction clears the flag and resets slot 41 to -1.
	 */
	protected boolean LongYaHit = false, LieHunHit = false;

	protected byte savebiaoQingId = 0;

	/**
	 * A 1-based index into the emote animation sets, with 0 meaning none. drawBiaoQing advances
	 * biaoQingTime and clears both ids once the animation has played through.
	 */
	protected byte biaoQingId = 0;
	protected byte biaoQingTime = 0;

	/**
	 * Read only from game.player: while positive, every attacker whose type is not 1 skips all
	 * targets in RunAttack.
	 */
	protected short unHitTime = 0;
	// 冰雷风
	protected boolean iceAera = false;
	/**
	 * Aura upkeep timers. Each counts down every second tick in run and, on reaching zero, is
	 * reloaded to 50 if the aura's MP cost can be paid; otherwise the aura switches off. The value
	 * 45 is the moment the aura strikes nearby NPCs.
	 */
	protected byte iceAeraTime = 0;

	protected boolean thorAera = false;
	protected byte thorAeraTime = 0;

	protected boolean killingAera = false;
	protected byte killingAeraTime = 0;
	// 合体
	protected boolean heti = false;
	/**
	 * Follows the same upkeep rule as the aura timers, paying skill 18's MP cost every 50 pulses
	 * while heti is on. heti itself adds scaled pet stats to crit, damage and defence in
	 * AttackProbability and RunAttack.
	 */
	protected byte hetiTime = 0;

	/**
	 * haiguCDTime is the cooldown set to 250 after the sea monster summon. haiguTime counts down
	 * to that monster's death, and haiguHitTime is the number of player hits it survives; all
	 * three are saved.
	 */
	protected short haiguCDTime = 0;
	protected short haiguTime = 0;
	protected short haiguHitTime = 0;// 海怪STATUS

	/**
	 * Skill cooldowns counted down every second tick. The heal, holy light and entangle actions
	 * set the first one to 300, 80 and 200, LIANDAO sets the second to 100, and YOUHUO sets the
	 * third to 200.
	 */
	protected short SkillCDTime = 0;
	protected short SkillCDTime2 = 0;
	protected short SkillCDTime3 = 0;

	/**
	 * Ticks left to show this object's health bar after a hit; when a type 3 object's count
	 * reaches zero, run hides the boss bar.
	 */
	protected short beHurtTime = 0;
	protected boolean drawBossLife = false;

	protected boolean isfly = false;

	/**
	 * Base animation index for flying walk frames. Move animations use FlyIndex + facing while
	 * isfly is set, and setAction's NPC_FLY case uses it as well.
	 */
	byte FlyIndex = 0x2c;

	/**
	 * Grid cells filled by getPos: flag 1 writes rows 0 to 2, and any other flag writes rows 3 and
	 * 4.
	 */
	byte[][] pos = new byte[5][2];

	short[][] pos2 = new short[3][2];

	protected Games game;
	protected GameShare gameshare;
	protected GamesData gamedata;

	protected Vector npcPath;// x,y

	/**
	 * Attack shape of the current frame, stored as groups of four pixel offsets x0, y0, x1, y1
	 * from the object. fillKeyFrameData clears it on every call and replaces it with a new array
	 * in mode 1.
	 */
	protected short[] nAttRect;// x0,y0,x1,y1
	/**
	 * Defence box as signed offsets added to the object's origin in hitObj; only fillKeyFrameData
	 * mode 2 rewrites it, and setData runs that mode for frame 0.
	 */
	protected byte[] nDefRect;// x0,y0,x1,y1
	/**
	 * Frame delay multiplier. run uses nByteData[75] * nFreq as the delay, setAction resets it to
	 * 1, and fillKeyFrameData mode 0 reads a 4-bit value per frame.
	 */
	protected byte nFreq;

	/**
	 * Allocates only the path, attack and defence buffers. The stat arrays come from init, which
	 * must run before setData, setLevel or run touch nByteData; the constructor also makes this
	 * the static xObj.
	 */
	public XObj(Games game) {
		this.game = game;
		xObj = this;

		gameshare = game.gameshare;
		gamedata = game.gamesData;

		npcPath = new Vector<short[]>();
		nAttRect = new short[4];
		nDefRect = new byte[4];
		nFreq = 1;
	}

	/**
	 * Takes one step of size spped from (x, y) along the line through (x1, y1) and (x2, y2),
	 * moving from the first point toward the second. The axis with the larger difference gets the
	 * full step, and the other coordinate is read off the line through (x2, y2), scaled by 100 and
	 * truncated. If the line is flat on that axis, the coordinate is copied from the first point.
	 * Example: for the line (0,0) to (100,50), x 10 and speed 5 give x 15 and y (5000 - 4250) /
	 * 100 = 7.
	 */
	public static short[] CalculateXYBySh(int x1, int y1, int x2, int y2, int x, int y, int spped) {
		int shx = 0;
		int shy = 0;
		if (Math.abs(y2 - y1) < Math.abs(x2 - x1)) {
			shx = x + (x2 < x1 ? -spped : spped);
			if (y1 != y2) {
				shy = (y2 * 100 + ((shx - x2) * 100 * (y1 - y2) / (x1 - x2))) / 100;
			} else {
				shy = y1;
			}
		} else {
			shy = y + (y2 < y1 ? -spped : spped);
			if (x1 != x2) {
				shx = x2 + (shy - y2) * 100 * (x1 - x2) / (y1 - y2) / 100;
			} else {
				shx = x1;
			}
		}
		return new short[] { (short) shx, (short) shy };
	}

	/**
	 * Returns true when the attack lands, which happens when game.getRand(100) is at least the
	 * target's evasion. The player's evasion is nEspecial[1] plus dexterity / 28. Any other target
	 * uses its dexterity minus twice the player's skill 14 level, and 15 less again while this
	 * attacker's ice aura is on. Example: nEspecial[1] 5 and dexterity 140 give evasion 10, so any
	 * roll of 10 or more hits.
	 */
	boolean AttackHitObj(XObj nHitObj) {
		int hitObjPro = 0;
		if (nHitObj == game.player) {
			hitObjPro = game.player.nEspecial[1] + game.player.nShortData[8] / 28;
		} else {
			hitObjPro = nHitObj.nShortData[8];
			hitObjPro -= game.player.nSkill[14][1] * 2;
			if (iceAera) {
				hitObjPro -= 15;
			}
		}
		return game.getRand(100) >= hitObjPro;
	}

	/**
	 * Returns the damage multiplier in tenths: 10 normally, or on a crit 20 plus the attacker's
	 * skill 17 level (plus its skill 7 level under the thunder aura). The crit threshold sums the
	 * equipped potion's column 6, the pet's crit stats scaled by skill 18 level / 10 while heti is
	 * on, and the attacker's Critical, dexterity / 28, nShortData[24] / 14, nEspecial[0] and skill
	 * 12 level. Example: Critical 3, dexterity 56 and slot 24 at 28 give 3 + 2 + 2 = 7, so rolls
	 * below 7 crit, and skill 17 at level 2 yields 22.
	 */
	short AttackProbability(XObj nHitObj) {
		short Probability = 10;
		int Ji = 0;
		int x = game.getRand(100);
		int skillP = 0;
		// Zeroes the target's nEspecial[11] on every call, before damage. RunAttack may set it
		// again afterwards, so a hit that does not re-apply it ends that status.
		nHitObj.nEspecial[11] = 0;

		// The potion and pet bonuses read game.player's gear regardless of which object attacks,
		// and they apply only when the target is not the player.
		if (nHitObj != game.player && game.player.nFurnishment[0][4] > 0
				&& game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false) > 0) {
			Ji = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false);
		}
		if (nHitObj != game.player && game.player.heti) {
			Ji = Ji + (game.pet.Critical + game.pet.nShortData[8] / 28 + game.pet.nShortData[24] / 14 + game.pet.nEspecial[0])
					* game.player.nSkill[18][1] / 10;
		}
		Ji = Ji + (Critical + this.nShortData[8] / 28 + this.nShortData[24] / 14 + nEspecial[0]);
		Ji = Ji + nSkill[12][1];

		// Crit branch. A multiplier above 10 is later what marks the hit as a crit, selecting the
		// big number font and the crit flash.
		if (x < Ji) {// 暴击
			skillP = nSkill[17][1];
			if (thorAera) {
				skillP = skillP + nSkill[7][1];
			}
			Probability = (short) (20 + skillP);
		}
		return Probability;
	}

	/**
	 * Resolves one attack rectangle in map space against every drawable object. Each candidate is
	 * filtered out if dead, of the same class or in an immune action state, and the rest are
	 * tested with hitObj. A hit is either dodged or given damage: a base roll, minus defence,
	 * times the crit multiplier, then a modifier chosen by index, which is the attacker's action
	 * state. The damage is subtracted from the target's HP and queued as a floating number,
	 * followed by flinch, knock-back, status procs, combo counting and boss bar updates.
	 */
	void RunAttack(short[] nAttackRect, int index, byte atttype) {

		// Shared across loop iterations: getAutoDir writes the target's facing into travel[4], and
		// only targets outside the first combo steps refresh it.
		byte[] travel = new byte[5];

		for (int i = 0; i < game.drawObjs.size(); i++) {
			// Type of the attacker, not the target; type 1 selects the player damage formula, the
			// combo counter and life steal.
			int nObjType = (nObjSpeed >> 4) & 63;
			XObj nHitObj = (XObj) game.drawObjs.elementAt(i);
			if (nHitObj.isDead(true)) {
				continue;
			}
			// getObjClass separates types 2 to 44 from the rest, so enemies never hit enemies and
			// the player side never hits itself.
			if (getObjClass() == nHitObj.getObjClass()) {
				continue;
			}
			if (nObjType != 1 && game.player.unHitTime > 0) {
				continue;
			}
			// Skips a target already marked with this attacker's camp in nByteData[41] while
			// LongYaHit is set; the mark is reset to -1 whenever the target changes action.
			if (LongYaHit && nHitObj.nByteData[41] == nByteData[13]) {
				continue;
			}
			// Targets in flying, aura, summon, heal and most skill states are immune, and the
			// checks below list every such state one by one.
			if (nHitObj.nByteData[10] == NPC_FLY) {
				continue;
			}

			if (nHitObj.nByteData[10] == NPC_FLYIDLE) {
				continue;
			}

			if (nHitObj.nByteData[10] == NPC_HANBINGZHAN_NING) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_BINGLINGYU) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_LEIGUANGZHAN_BENGLUO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_LEILINGYU) {
				continue;
			}

			if (nHitObj.nByteData[10] == NPC_ANYANZHAN_QIANHUO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_SHALINGYU) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_HETI) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_HAIGU) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_XUANWO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_YOUHUO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_LIANDAO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_HUIXUE) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_CHANRAO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_PENHUO) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_PENDU) {
				continue;
			}
			if (nHitObj.nByteData[10] == NPC_PENBING) {
				continue;
			}

			// The generic skill state is immune only when its nByteData[65] flag is 1.
			if (nHitObj.nByteData[10] == NPC_TONGYONG && nHitObj.nByteData[65] == 1) {
				continue;
			}

			if (nHitObj.hitObj(nAttackRect)) {
				// A non-zero nByteData[64] on the attacker skips the evasion roll entirely. A
				// dodge only starts the target's dodge overlay counter, sized to the dodge
				// animation, and deals no damage.
				if (nByteData[64] == 0 && !AttackHitObj(nHitObj)) {
					// 闪避
					nHitObj.nByteData[48] = (byte) game.disp.nObjPos[game.nObjItem[0][1]][2].length;
				} else {// 打到人
					// Rolled once per target hit, before the damage formula, so one roll governs
					// both the multiplier and the crit visuals below.
					short nMultiplier = AttackProbability(nHitObj);
					// Player damage range from gear attack in slot 23: low is 90% of it plus 2 ×
					// slot 7, and high adds attack × dexterity / 14 / level on top of the full
					// attack. Example: attack 100, slot 7 at 5, dexterity 28 and level 10 give low
					// 90 + 10 = 100 and high 100 + 20 + 10 = 130.
					if (nObjType == 1) {
						nShortData[10] = (short) (nShortData[23] * 9 / 10 + nShortData[7] * 2);
						nShortData[11] = (short) (nShortData[23] + nShortData[23] * nShortData[8] / 14 / nShortData[25] + nShortData[7] * 2);
						// A sum past the short range wraps to a negative number when cast; this
						// caps it at 32000 so the roll range stays positive.
						if (nShortData[11] < 0) {
							nShortData[11] = 32000;
						}
						int nDamage = game.getRand(nShortData[11] - nShortData[10] + 1) + nShortData[10];
						// With heti on, the pet's attack low plus twice its slot 7, scaled by
						// skill 18 level / 10, is added on top of the roll.
						short damage = (short) ((game.player.heti ? (game.pet.nShortData[10] + game.pet.nShortData[7] * 2) * game.player.nSkill[18][1] / 10 : 0) + nDamage);
						// Subtracts the target's defence, cut by 20% while its nEspecial[14] is
						// active and by the attacker's nEspecial[4] percent. Example: 130 damage
						// against defence 50 with neither active leaves 80; with nEspecial[14]
						// active it leaves 90. Negative results are clamped to 0.
						nHitObj.nIntData[2] = damage
								- (100 - (nHitObj.nEspecial[14] > 0 ? 20 : 0)) * nHitObj.nShortData[12] / 100 * (100 - nEspecial[4]) / 100;
						if (nHitObj.nIntData[2] < 0) {
							nHitObj.nIntData[2] = 0;
						}
						// An enchanted weapon slot adds its potion column 4 as a percent of the
						// reduced damage; for example, 10 turns 80 into 88.
						if (game.player.nFurnishment[0][4] > 0
								&& game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 4, 0, null,
										false) > 0) {
							// 攻击
							int Ji = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 4, 0,
									null, false);
							nHitObj.nIntData[2] = nHitObj.nIntData[2] + Ji * nHitObj.nIntData[2] / 100;
						}

						// Example: 30 damage with nMultiplier 23 gives 69.
						nHitObj.nIntData[2] = (nHitObj.nIntData[2] * nMultiplier / 10);
					} else {
						// Non-player attack. The roll between slots 10 and 11 is cut 20% while the
						// attacker's nEspecial[14] is active. From it is subtracted the target's
						// defence + dexterity + slot 9, raised 15% under the player's ice aura,
						// plus the pet's share while heti is on. That whole subtraction is scaled
						// by (100 - attacker slot 7) / 100. Example: a roll of 100 against a sum
						// of 40, with nothing active, leaves 60.
						short damage = (short) (nShortData[10] + game.getRand(nShortData[11] - nShortData[10] + 1));
						nHitObj.nIntData[2] = ((100 - (nEspecial[14] > 0 ? 20 : 0)) * damage / 100)
								- (((100 + (game.player.iceAera ? 15 : 0)) * (nHitObj.nShortData[12] + nHitObj.nShortData[8] + nHitObj.nShortData[9])) / 100 + (game.player.heti ? (game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9])
								* game.player.nSkill[18][1] / 10 : 0))
								* (100 - nShortData[7]) / 100;
						if (nHitObj.nIntData[2] < 0) {
							nHitObj.nIntData[2] = 0;
						}
						nHitObj.nIntData[2] = (nHitObj.nIntData[2] * nMultiplier / 10);
					}

					// index 3 is NPC_ATTACK. The player's attack animations sit at 20 + stage × 4
					// + facing (see setAction), so the five ranges below are combo stages 0 to 4,
					// giving knock-back codes 1, 2, 4, 2 and 5; only type 2 targets are pushed.
					if (index == 3) {
						if (nObjType == 1) {
							if (nByteData[7] >= 0x14 && nByteData[7] <= 0x17 && checkType2(nHitObj)) {
								nHitObj.hitBack = 1;
							}
							if (nByteData[7] >= 0x18 && nByteData[7] <= 0x1b && checkType2(nHitObj)) {
								nHitObj.hitBack = 2;
							}
							if (nByteData[7] >= 0x1c && nByteData[7] <= 0x1f && checkType2(nHitObj)) {
								nHitObj.hitBack = 4;
							}
							if (nByteData[7] >= 0x20 && nByteData[7] <= 0x23 && checkType2(nHitObj)) {
								nHitObj.hitBack = 2;
							}
							if (nByteData[7] >= 0x24 && nByteData[7] <= 0x27 && checkType2(nHitObj)) {
								nHitObj.hitBack = 5;
							}
						}

					} else if (index == 32) {
						// Generic skill: damage is scaled by nByteData[63] in tenths (15 gives
						// ×1.5), then nByteData[66] picks one side effect. Value 1 always knocks
						// back with code 3. Values 2 to 6 each start nEspecial timer 9, 11, 13, 10
						// or 12 at 20, 40, 150, 50 or 120 when a getRand(100) roll is below 30.
						nHitObj.nIntData[2] = nHitObj.nIntData[2] * nByteData[63] / 10;
						switch (nByteData[66]) {
						case 0x00:
							break;
						case 0x01:
							// 击退
							nHitObj.hitBack = 3;
							break;
						case 0x02:
							if (game.getRand(100) < 30) {
								nHitObj.nEspecial[9] = 20;
							}
							break;
						case 0x03:
							if (game.getRand(100) < 30) {
								nHitObj.nEspecial[11] = 40;
							}
							break;
						case 0x04:
							if (game.getRand(100) < 30) {
								nHitObj.nEspecial[13] = 150;
							}
							break;
						case 0x05:
							if (game.getRand(100) < 30) {
								nHitObj.nEspecial[10] = 50;
							}
							break;
						case 0x06:
							if (game.getRand(100) < 30) {
								nHitObj.nEspecial[12] = 120;
							}
							break;
						}
					} else if (index == 0x0d) {
						// Ice combo steps 13 to 15 apply only outside nLingYuTurn. Damage is
						// multiplied by (120 + 5 × skill 0 level)%, or (155 + 10 × skill 1) and
						// (195 + 15 × skill 2) for the later steps, and nEspecial[11] is set to 40
						// when the roll is below (100 - target slot 24) × 5, 8 or 10 / 100.
						// Example: skill level 2 and slot 24 at 0 give ×1.3 and a threshold of 5.
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (120 + game.player.nSkill[0][1] * 5) / 100);

							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 5 / 100) {
								nHitObj.nEspecial[11] = 40;
							}
						}
					} else if (index == 0x0e) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (155 + game.player.nSkill[1][1] * 10) / 100);

							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 8 / 100) {
								nHitObj.nEspecial[11] = 40;
							}
						}
					} else if (index == 0x0f) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (195 + game.player.nSkill[2][1] * 15) / 100);

							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 10 / 100) {
								nHitObj.nEspecial[11] = 40;
							}
						}
					} else if (index == 0x11) {
						// Thunder combo steps 17 to 19 follow the same pattern with skills 4 to 6
						// (125 + 5×, 160 + 10×, 205 + 15×), and they start nEspecial[9] at 20 with
						// thresholds scaled by 2, 4 and 6.
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (125 + game.player.nSkill[4][1] * 5) / 100);

							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 2 / 100) {
								nHitObj.nEspecial[9] = 20;
							}
						}
					} else if (index == 0x12) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (160 + game.player.nSkill[5][1] * 10) / 100);
							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 4 / 100) {
								nHitObj.nEspecial[9] = 20;
							}
						}
					} else if (index == 0x13) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (205 + game.player.nSkill[6][1] * 15) / 100);
							if (game.getRand(100) < (100 - nHitObj.nShortData[24]) * 6 / 100) {
								nHitObj.nEspecial[9] = 20;
							}
						}
					} else if (index == 0x15) {
						// Dark combo steps 21 to 23 use skills 8 to 10 (115 + 5×, 150 + 10×, 195 +
						// 15×) and add 75%, 150% or 200% of the player's slot 24 as flat damage.
						// They start nEspecial[13] at 150 when the roll is below 2, 3 or 5 minus
						// the target's slot 9.
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (115 + game.player.nSkill[8][1] * 5) / 100);
							nHitObj.nIntData[2] += game.player.nShortData[24] * 75 / 100;
							if (game.getRand(100) < 2 - nHitObj.nShortData[9]) {
								nHitObj.nEspecial[13] = 150;
							}
						}
					} else if (index == 0x16) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (150 + game.player.nSkill[9][1] * 10) / 100);
							nHitObj.nIntData[2] += game.player.nShortData[24] * 150 / 100;
							if (game.getRand(100) < 3 - nHitObj.nShortData[9]) {
								nHitObj.nEspecial[13] = 150;
							}
						}
					} else if (index == 0x17) {
						if (!game.player.nLingYuTurn) {
							nHitObj.nIntData[2] = (nHitObj.nIntData[2] * (195 + game.player.nSkill[10][1] * 15) / 100);
							nHitObj.nIntData[2] += game.player.nShortData[24] * 200 / 100;
							if (game.getRand(100) < 5 - nHitObj.nShortData[9]) {
								nHitObj.nEspecial[13] = 150;
							}
						}
					} else if (index == 0x28) {
						// Breath skills 40 to 42 scale damage by nByteData[63] in tenths. Skills
						// 41 and 42 also start nEspecial[13] or nEspecial[11] on a roll below 50.
						nHitObj.nIntData[2] = nHitObj.nIntData[2] * nByteData[63] / 10;
					} else if (index == 0x29) {
						nHitObj.nIntData[2] = nHitObj.nIntData[2] * nByteData[63] / 10;
						if (game.getRand(100) < 50) {
							nHitObj.nEspecial[13] = 150;
						}
					} else if (index == 0x2a) {
						nHitObj.nIntData[2] = nHitObj.nIntData[2] * nByteData[63] / 10;
						if (game.getRand(100) < 50) {
							nHitObj.nEspecial[11] = 40;
						}
					}
					if (nObjType == 1) {
						// Each landed player hit extends the combo: the count goes up, the window
						// resets to 30, and title 33 is checked once the count reaches 100.
						game.player.Combo++;
						game.player.ComboTime = 30;
						if (game.player.Combo >= 100) {
							game.CheckTitleLevel(33, true);
						}
					}
					if (nObjType == 1) {
						// Life steal on basic attacks only: damage × (nEspecial[6] + skill 16
						// level) / 100, reduced by the target's slot 24 percent. The heal is at
						// least 1 and never lifts HP above max. Example: 200 damage at 10% against
						// slot 24 of 50 heals 10.
						if ((game.player.nEspecial[6] > 0 || game.player.nSkill[16][1] > 0) && index == 0x03) {
							// 吸血
							int Xi = nHitObj.nIntData[2] * (game.player.nEspecial[6] + game.player.nSkill[16][1]) / 100 * (100 - nHitObj.nShortData[24])
									/ 100;
							if (Xi < 1) {
								Xi = 1;
							}

							game.player.nIntData[0] += Xi;
							if (game.player.nIntData[0] > game.player.nIntData[1]) {
								game.player.nIntData[0] = game.player.nIntData[1];
							}

						}
					}
					if (nHitObj.nIntData[2] < 0) {
						nHitObj.nIntData[2] = 0;
					}
					// Damage is kept within 0 to 99999999 before it is subtracted and shown.
					if (nHitObj.nIntData[2] > 99999999) {
						nHitObj.nIntData[2] = 99999999;
					}
					// A target whose nByteData[39] is 1 moves to 2 when hit; setLevel seeds slot
					// 39 from the hundreds digit of character column 1.
					if (nHitObj.nByteData[39] == 1) {
						nHitObj.nByteData[39] = 2;
					}

					// Targets in the first two steps of a combo chain keep their action: no facing
					// change, no hurt animation and no procs.
					if (nHitObj.nByteData[10] == NPC_HANBINGZHAN
							|| nHitObj.nByteData[10] == NPC_HANBINGZHAN_WU
							|| nHitObj.nByteData[10] == NPC_LEIGUANGZHAN_MING
							|| nHitObj.nByteData[10] == NPC_LEIGUANGZHAN_TIANSHAN
							|| nHitObj.nByteData[10] == NPC_ANYANZHAN_LING
							|| nHitObj.nByteData[10] == NPC_ANYANZHAN_BAIREN) {

					} else {
						nHitObj.getAutoDir(travel, nShortData[0], nShortData[1]);
						// Maps the facing toward the attacker to its opposite (0 to 2, 1 to 3 and
						// back), so knock-back pushes the target away.
						nHitObj.hitBackDir = (byte) (travel[4] % 4 + 2 > 3 ? travel[4] % 4 - 2 : travel[4] % 4 + 2);
						nHitObj.setAction(travel[4], travel[4], NPC_HURT);

						// Procs on basic attacks, reduced by the target's slot 24 percent where it
						// appears. nEspecial[2] plus skill 13 starts timer 9. nEspecial[3] plus
						// skill 15 plus the player's potion column 5 starts timer 11. nEspecial[5]
						// plus potion column 8, minus the target's slot 9, starts timer 13 at 150.
						if (index == 3) {
							if ((nEspecial[2] > 0 || nSkill[13][1] > 0)) {
								if (game.getRand(100) < (nEspecial[2] + nSkill[13][1]) * (100 - nHitObj.nShortData[24]) / 100) {
									nHitObj.nEspecial[9] = game.addEspe[2];
								}
							}
							if ((nEspecial[3] > 0 || nSkill[15][1] > 0 || (game.player.nFurnishment[0][4] > 0 && (game.disp.vecGetSetData(
									game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) > 0 && nObjType == 1)))) {
								int nPobability = game.getRand(100);
								int nChance = nEspecial[3] + nSkill[15][1];
								if (game.player.nFurnishment[0][4] > 0 && (game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) > 0 && nObjType == 1)) {
									nChance += game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false);
								}
								if (nPobability < nChance * (100 - nHitObj.nShortData[24]) / 100) {
									nHitObj.nEspecial[11] = game.addEspe[0];
								}
							}
							if ((nEspecial[5] > 0 || (game.player.nFurnishment[0][4] > 0 && (game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) > 0 && nObjType == 1)))) {
								int nPobability = game.getRand(100);
								int nChance = nEspecial[5] - nHitObj.nShortData[9];
								if (game.player.nFurnishment[0][4] > 0 && (game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) > 0 && nObjType == 1)) {
									nChance += game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false);
								}

								if (nPobability < nChance) {
									nHitObj.nEspecial[13] = 150;
								}
							}
						}
						// Clears the target's nByteData[42], which run checks after a magic cast
						// to choose NPC_PRAYER over NPC_IDLE, so a hit cuts that follow-up short.
						nHitObj.nByteData[42] = 0;
					}

					nHitObj.nIntData[0] -= nHitObj.nIntData[2];
					// At zero HP the hurt action is restarted; run's NPC_HURT branch turns it into
					// NPC_DEATH once that animation ends.
					if (nHitObj.nIntData[0] <= 0) {
						nHitObj.nIntData[0] = 0;
						nHitObj.nByteData[42] = 0;
						nHitObj.setAction(travel[4], travel[4], NPC_HURT);
					}

					// Only objects with a camp above 1 update the enemy UI, and the name comes
					// from character column 0 of enemyID.
					if (nHitObj.nByteData[13] > 1) {
						// 血条更新
						String[] name = new String[1];
						name[0] = "";
						game.disp.vecGetSetData(game.disp.nCharacterData, nHitObj.enemyID, 0, 0, name, false);

						// Type 2 gets a timed name tag and the small bar drawn in draw, while type
						// 3 drives the large boss bar with max and current HP. Both record level,
						// camp and nByteData[24] in enemyUI[2] to enemyUI[4].
						if (((nHitObj.nObjSpeed >> 4) & 63) == 2) {// 小boss
							game.player.nHurtUi = game.player.hurtEnemyTime;
							nHitObj.beHurtTime = (short) game.player.hurtEnemyTime;
							game.player.drawName = name[0];
						}
						if (((nHitObj.nObjSpeed >> 4) & 63) == 3) {// 大boss
							nHitObj.beHurtTime = game.player.hurtBossTime;
							game.player.drawBossLife = true;
							game.player.enemyUI[0] = nHitObj.nIntData[1];// max
							game.player.enemyUI[1] = nHitObj.nIntData[0];// cur
							game.player.drawBossName = name[0];
						}

						game.player.enemyUI[2] = nHitObj.nShortData[25];
						game.player.enemyUI[3] = nHitObj.nByteData[13];
						game.player.enemyUI[4] = nHitObj.nByteData[24];
					}

					// 血块计算
					nHitObj.nByteData[41] = nByteData[13];
					// Floating damage entry {damage, countdown, multiplier} appended to the
					// target's nHurtNum. The countdown starts at the frame count of the number
					// font (the big font for crits), run ticks it down and removes it at zero, and
					// drawHit picks the font again from the multiplier.
					int[] HitNum = new int[3];
					HitNum[0] = nHitObj.nIntData[2];
					if (nMultiplier > 10) {// 暴击
						HitNum[1] = (short) ((short[]) game.disp.uiBigNumValue.elementAt(1)).length;
					} else {
						HitNum[1] = (short) ((short[]) game.disp.uiNumValue.elementAt(1)).length;
					}
					HitNum[2] = nMultiplier;

					nHitObj.nHurtNum.addElement(HitNum);

					// Crit hits also set the global game.nCritical and start the crit flash (kind
					// 4), whose first countdown tick shakes the map in run; normal hits use the
					// plain flash.
					if (nMultiplier > 10) {
						game.nCritical = true;
						nHitObj.nByteData[43] = (byte) game.disp.nObjPos[game.nObjItem[0][1]][0].length;
						nHitObj.nByteData[45] = 4;
					} else {
						nHitObj.nByteData[43] = (byte) game.disp.nObjPos[game.nObjItem[0][0]][0].length;
						nHitObj.nByteData[45] = 0;
					}
					// 海怪受击计数
					if (nObjType == 1 && ((nHitObj.nObjSpeed >> 4) & 63) == 36) {

						// Each player hit on a type 36 object spends one of its haiguHitTime hits;
						// at zero it faces the player and starts NPC_DEATH.
						nHitObj.haiguHitTime--;
						if (nHitObj.haiguHitTime <= 0) {
							nHitObj.haiguTime = 0;
							nHitObj.haiguHitTime = 0;
							nHitObj.getAutoDir(travel, game.player.nShortData[0], game.player.nShortData[1]);
							nHitObj.setAction(travel[4], travel[4], NPC_DEATH);
						}
					}

				}

			}
		}
	}

	/**
	 * Returns false in every case, so the NPC_FLY branch of run never returns early.
	 */
	boolean WhirlwindMove(int nObjType, byte nJump) {

		return false;
	}

	/**
	 * False for types 13 and 18, true for every other type.
	 */
	public boolean checkType(XObj nHitObj) {
		if (((nHitObj.nObjSpeed >> 4) & 63) == 13 || ((nHitObj.nObjSpeed >> 4) & 63) == 18) {

			return false;
		}
		return true;
	}

	/**
	 * True only for type 2 targets; RunAttack uses it to limit combo knock-back.
	 */
	public boolean checkType2(XObj nHitObj) {

		if (((nHitObj.nObjSpeed >> 4) & 63) == 2) {

			return true;
		}
		return false;
	}

	/**
	 * Runs when a death animation ends. An object with a trigger id queues a TRI_DEATH trigger and
	 * sets the save status and status flag 18. The object then goes idle and is hidden with
	 * animation -1, which isDead and draw treat as gone.
	 */
	void destory() {
		if (nByteData[8] > 0) {
			GameShare es = new GameShare(nByteData[8], GameShare.TRI_DEATH, game.getSetNPCStatus(-1, nByteData[8], 0, false), this, true);
			game.triggerVector.addElement(es);
			game.disp.nSaveStatus = 4;
			game.getSetStatus(0, 18, true);
		}
		setAction(nByteData[9], nByteData[11], NPC_IDLE);
		nByteData[7] = -1;
	}

	void doKey(int key, boolean bAction, int dis) {
	}

	/**
	 * Draws the current frame at pixel position plus the camera offset in nWorkData[6] and
	 * nWorkData[7], then the combatant overlays: the small health bar, hurt flash, status effects
	 * and dodge flash. The frame index is clamped to the last frame because run can advance past a
	 * shorter frame set while a longer magic overlay plays.
	 */
	void draw(Graphics g, short[] rect) {
		// The pet is hidden when the player clears petDraw or sets nDraw.
		if (this == game.pet && (!game.player.petDraw || game.player.nDraw)) {
			return;
		}
		if (nByteData[7] < 0) {
			return;
		}
		int x = nShortData[0] + game.nWorkData[6];
		int y = nShortData[1] + game.nWorkData[7];
		game.disp.drawFrame(g, nDrawPos[nByteData[7]], x, y, Math.min(nByteData[6], nDrawPos[nByteData[7]].length - 1), -1, rect);
		if (nByteData.length > 14) {
			if (((nObjSpeed >> 4) & 63) == 2 && beHurtTime > 0) {// 敌人血
				g.setColor(0);
				g.drawRect(x - nObjW / 2, y - nObjH, nObjW, 4);

				g.setColor(0xff0000);
				// Bar width scales with HP: width 33 at 50 of 100 HP fills 32 × 50 / 100 = 16
				// pixels.
				g.fillRect(x - nObjW / 2 + 1, y - nObjH + 1, (nObjW - 1) * nIntData[0] / nIntData[1], 3);
			}
			if (nByteData[47] > 0) {// 敌人受击
				// Overlay counters count down, so length - counter plays the animation forward
				// from frame 0.
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][1]][1], x, y, game.disp.nObjPos[game.nObjItem[0][1]][1].length - nByteData[47],
						-1, rect);
			}

			if (nEspecial != null && nEspecial[9] > 0) {
				int itemIndex = 0;
				// Looks up the effect item of type 54 among nObjItem[1] and falls back to index 0
				// when none matches; the same search runs for types 60 and 61 below.
				for (int i = 0; i < game.nObjItem[1].length; i++) {
					short[] atk = game.nObjItem[1];
					if (((game.disp.nObjSpeed[atk[i]] >> 4) & 63) == 54) {
						itemIndex = i;
						break;
					}

				}
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][itemIndex]][0], x, y - nObjH, game.nGameStatus[0], -1, rect);
			}

			if (nEspecial != null && nEspecial[11] > 0) {
				int itemIndex = 0;
				for (int i = 0; i < game.nObjItem[1].length; i++) {
					short[] atk = game.nObjItem[1];
					if (((game.disp.nObjSpeed[atk[i]] >> 4) & 63) == 60) {
						itemIndex = i;
						break;
					}

				}
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][itemIndex]][0], x, y, game.nGameStatus[0], -1, rect);
			}
			if (nEspecial != null && nEspecial[13] > 0) {
				int itemIndex = 0;
				for (int i = 0; i < game.nObjItem[1].length; i++) {
					short[] atk = game.nObjItem[1];
					if (((game.disp.nObjSpeed[atk[i]] >> 4) & 63) == 61) {
						itemIndex = i;
						break;
					}

				}
				// Flying objects show this effect 50 pixels higher.
				if (nByteData[10] == NPC_FLY || nByteData[10] == NPC_FLYIDLE) {

					game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][itemIndex]][0], x, y - 50, game.nGameStatus[0], -1, rect);
				} else {
					game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][itemIndex]][0], x, y, game.nGameStatus[0], -1, rect);
				}

			}
			if (nByteData[48] > 0) {// 闪避
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][1]][2], x, y, game.disp.nObjPos[game.nObjItem[0][1]][2].length - nByteData[48],
						-1, rect);
			}
		}
	}

	/**
	 * Draws the emote above the head and advances it one frame per call. After the last frame all
	 * emote ids reset to 0, so each emote plays once.
	 */
	void drawBiaoQing(Graphics g, short[] rect) {
		if (biaoQingId > 0) {
			int np = 0;
			for (int i = 0; i < game.nObjItem[1].length; i++) {
				short item = game.nObjItem[1][i];
				if (((game.disp.nObjSpeed[item] >> 4) & 63) == 52) {
					np = i;
					break;
				}

			}
			game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][np]][biaoQingId - 1], nShortData[0] + game.nWorkData[6], nShortData[1]
					+ game.nWorkData[7] - nObjH, biaoQingTime, -1, null);
			biaoQingTime++;
			if (biaoQingTime > game.disp.nObjPos[game.nObjItem[1][np]][biaoQingId - 1].length - 1) {
				biaoQingTime = 0;
				biaoQingId = 0;
				savebiaoQingId = 0;
			}
		}
	}

	/**
	 * Draws the enchantment glow under the player when the weapon slot is enchanted. The effect
	 * item is the one whose type equals the potion's column 3. The animation set is facing + row ×
	 * 4, with row 0 for idle, 1 for walking on foot and 3 for flying. Example: walking while
	 * facing 2 uses set 6.
	 */
	void drawFuMo(Graphics g, short[] rect) {

		int st = 3;
		if (game.player.nFurnishment[0][4] > 0 && nByteData[13] == 1) {
			if (nByteData[10] == NPC_IDLE || nByteData[10] == NPC_MOVE || nByteData[10] == NPC_FLY || nByteData[10] == NPC_FLYIDLE) {

				int Id = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 3, 0, null, false);

				int np = 0;
				for (int i = 0; i < game.nObjItem[1].length; i++) {
					short item = game.nObjItem[1][i];
					if (((game.disp.nObjSpeed[item] >> 4) & 63) == Id) {
						np = i;
						break;
					}

				}

				switch (nByteData[10]) {
				case NPC_IDLE:
					st = 0;
					break;
				case NPC_MOVE:
					if (!game.player.isfly) {
						st = 1;
					}
					break;
				case NPC_HURT:
					st = 2;
					break;
				case NPC_FLY:
				case NPC_FLYIDLE:
					break;
				default:
					st = 0;
					break;
				}

				int nF = nByteData[9] + st * 4;
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][np]][nF], game.player.nShortData[0] + game.nWorkData[6], game.player.nShortData[1]
						+ game.nWorkData[7], game.nGameStatus[0] / 2, -1, null);

			}
		}
	}

	/**
	 * Draws the hit flash and the floating damage numbers. nByteData[45] picks the flash: 4 is the
	 * crit flash, 5 the second set of the crit item, and any other value the normal flash.
	 */
	void drawHit(Graphics g, short[] rect) {
		int pos = 0;
		if (nByteData[7] < 0) {
			return;
		}
		int x = nShortData[0] + game.nWorkData[6];
		int y = nShortData[1] + game.nWorkData[7];

		if (nByteData.length > 14) {

			if (nByteData[43] > 0) {
				int np = 0;
				if (nByteData[45] == 4) {// 暴击
					np = 1;
					pos = 0;
				} else if (nByteData[45] == 5) {
					np = 1;
					pos = 1;
				} else {
					np = 0;
					pos = 0;
				}

				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[0][np]][pos], x, y - 5, game.disp.nObjPos[game.nObjItem[0][np]][pos].length
						- nByteData[43], -1, rect);
				// 暴击震动
				if (np == 1 && this != game.player) {
					// Starts the player's 10-tick drawJZXtime shake only on the first frame of a
					// crit flash on another object, while the counter still equals the full
					// length.
					if (nByteData[43] == game.disp.nObjPos[game.nObjItem[0][1]][0].length) {
						game.player.drawJZXtime = 10;
					}
				}
			}

			// 血块显示
			int[] HitNum;
			// All numbers in nHurtNum are drawn at the same spot, and the countdown in slot 1
			// selects the font frame.
			if (nHurtNum != null) {
				for (int i = 0; i < nHurtNum.size(); i++) {
					HitNum = (int[]) nHurtNum.elementAt(i);
					if (HitNum[2] > 10) {
						game.disp.Fin_GetXY(g, game.disp.uiBigNumValue, x, y - nObjH / 2,
								((short[]) game.disp.uiBigNumValue.elementAt(1)).length - HitNum[1], HitNum[0] + "", rect);
					} else {
						game.disp.Fin_GetXY(g, game.disp.uiNumValue, x, y - nObjH / 2,
								((short[]) game.disp.uiNumValue.elementAt(1)).length - HitNum[1], HitNum[0] + "", rect);
					}

				}

			}
		}
	}

	/**
	 * Draws the active aura ring under the player from the effect item of type 30, using set 0 for
	 * ice, 1 for thunder and 2 for killing, checked in that order.
	 */
	void drawLingYu(Graphics g, short[] rect) {
		int pos = 0;
		int np = 0;

		if (game.player.iceAera || game.player.thorAera || game.player.killingAera) {
			if (nByteData[13] == 1) {
				for (int i = 0; i < game.nObjItem[1].length; i++) {
					short item = game.nObjItem[1][i];
					if (((game.disp.nObjSpeed[item] >> 4) & 63) == 30) {
						np = i;
						break;
					}

				}
				if (game.player.iceAera) {
					pos = 0;
				} else if (game.player.thorAera) {
					pos = 1;
				} else if (game.player.killingAera) {
					pos = 2;
				} else {
					pos = 0;
				}
				game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][np]][pos], game.player.nShortData[0] + game.nWorkData[6], game.player.nShortData[1]
						+ game.nWorkData[7], game.nGameStatus[0] / 2, -1, null);
			}

		}

	}

	/**
	 * Draws the magic overlay at head height plus half a grid cell; it shares the body's frame
	 * counter, clamped to its own length.
	 */
	void drawMagic(Graphics g, short[] rect) {
		if (nMagicPos != null) {
			game.disp.drawFrame(g, nMagicPos, nShortData[0] + game.nWorkData[6], nShortData[1] + game.nWorkData[7] - nObjH + game.gridSize[1] / 2,
					Math.min(nByteData[6], nMagicPos.length - 1), -1, rect);
		}

	}

	/**
	 * 填充当前动作关键帧数据。
	 *
	 * @param index
	 *            动作
	 * @param action
	 *            帧位置
	 * @param mode
	 *            0:频率 1:攻击区域 2:防御区域
	 * @return 1:频率 2:攻击区域 4:防御区域
	 */
	int fillKeyFrameData(int index, int action, int mode) {
		// nAttRect is zeroed on every call, so a frame without an attack shape leaves a rectangle
		// of zeros rather than the previous frame's.
		int Flag = 0;
		for (int i = 0; i < nAttRect.length; i++) {
			nAttRect[i] = 0;
		}

		// The key frame word packs bits 19 to 22 as frequency, bits 8 to 18 as the attack shape
		// index (2047 for none) and bits 0 to 7 as the defence area (255 for none); -1 means the
		// frame has no key data.
		int data = game.disp.getKeyFrameData(nDrawPos[index][action]);
		if (data != -1) {
			switch (mode) {
			case 0:
				nFreq = (byte) ((data >> 19) & 0x0f);
				Flag |= 1;
				break;
			case 1:
				int shape = ((data >> 8) & 0x07ff);
				if (shape == 2047) {
					shape = -1;
				}
				int area = game.disp.getArea(shape);
				if (area != 0) {
					// Area words store coordinates biased by 512 in 10-bit fields, x in bits 16 to
					// 25 and y in bits 0 to 9, so 500 decodes to -12. The top 5 bits of the first
					// word give the rectangle count, and each rectangle takes two consecutive
					// words: corner x0,y0, then x1,y1.
					int length = (area >> 27) & 0x001f;
					nAttRect = new short[length << 2];
					for (int i = 0, idx = 1; i < length; i++) {
						nAttRect[i * 4 + 0] = (short) (((area >> 16) & 0x03ff) - 512);
						nAttRect[i * 4 + 1] = (short) ((area & 0x03ff) - 512);
						area = game.disp.getArea(idx++ + shape);
						nAttRect[i * 4 + 2] = (short) (((area >> 16) & 0x03ff) - 512);
						nAttRect[i * 4 + 3] = (short) ((area & 0x03ff) - 512);
						area = game.disp.getArea(idx++ + shape);
					}
					Flag |= 2;
				}
				break;
			case 2:
				int item = data & 0x00ff;
				item = (item == 255 ? -1 : item);
				item = game.disp.getArea(item);
				if (item != 0) {
					// Each defence corner is a byte biased by 128. The byte arithmetic yields
					// value - 128, so 144 becomes 16 and 112 becomes -16.
					nDefRect[0] = (byte) (((byte) ((item >> 24) & 0x00ff)) - 128);
					nDefRect[1] = (byte) (((byte) ((item >> 16) & 0x00ff)) - 128);
					nDefRect[2] = (byte) (((byte) ((item >> 8) & 0x00ff)) - 128);
					nDefRect[3] = (byte) (((byte) ((item) & 0x00ff)) - 128);
					Flag |= 4;
				}
				break;
			}
		}
		return Flag;
	}

	/**
	 * Fills travel with directions from this object toward (tx, ty): 0 for positive y, 2 for
	 * negative y, 1 for positive x and 3 for negative x, judged by grid difference. travel[0] is
	 * the main direction and travel[3] its opposite, travel[1] and travel[2] are the side
	 * direction and its opposite, and travel[4] is the facing. The target is pushed out to ten
	 * times its pixel offset before conversion, so a few pixels still count as a whole cell; ties
	 * go horizontal.
	 */
	void getAutoDir(byte[] travel, int tx, int ty) {
		int x = (tx - nShortData[0]) * 10 + nShortData[0];
		int y = (ty - nShortData[1]) * 10 + nShortData[1];
		short[] cell = game.posToGrid(x, y, null, true);
		int difx = cell[0] - nByteData[0];
		int dify = cell[1] - nByteData[1];
		if (Math.abs(dify) > Math.abs(difx)) {
			if (dify > 0) {
				travel[0] = 0;
				travel[4] = 0;
				travel[3] = 2;
			} else {
				travel[0] = 2;
				travel[4] = 2;
				travel[3] = 0;
			}
			if (difx > 0) {
				travel[1] = 1;
				travel[2] = 3;
				// Objects whose nByteData[23] is 3 face sideways on diagonals: positive x with
				// negative y faces 1, and negative x with positive y faces 3.
				if (nByteData[23] == 3) {
					if (travel[0] == 2) {
						travel[4] = 1;
					}
				}
			} else {
				travel[1] = 3;
				travel[2] = 1;
				if (nByteData[23] == 3) {
					if (travel[0] == 0) {
						travel[4] = 3;
					}
				}
			}
		} else {
			if (difx > 0) {
				travel[0] = 1;
				travel[4] = 1;
				travel[3] = 3;
			} else {
				travel[0] = 3;
				travel[4] = 3;
				travel[3] = 1;
			}
			if (dify > 0) {
				travel[1] = 0;
				travel[2] = 2;
			} else {
				travel[1] = 2;
				travel[2] = 0;
			}
		}
	}

	/**
	 * Returns the last frame set of nDrawPos, or null for frameless objects.
	 */
	short[] getHeader() {
		return (nDrawPos == null ? null : nDrawPos[nDrawPos.length - 1]);
	}

	/**
	 * For h below 2 returns the pixel y. Otherwise it returns a key built from grid row and
	 * column, 100 × (row + 1) - column; for example, row 3 and column 5 give 395.
	 */
	int getInsertY(int h) {
		return h < 2 ? nShortData[1] : 100 * (nByteData[1] + 1) - nByteData[0];
	}

	/**
	 * Class 1 covers types 2 to 44, and class 0 covers everything else, including the player (type
	 * 1) and types 45 and up.
	 */
	int getObjClass() {
		int type = (nObjSpeed >> 4) & 63;
		return (type > 1 && type < 45 ? 1 : 0);
	}

	/**
	 * Picks three offsets, with x from getRand(13) - 6 and y from getRand(7) + 1. It retries any
	 * pick that equals (0,0) or an earlier pick, then adds each offset to the object's cell
	 * computed as pixel / 16.
	 */
	void getPos(int flag) {// 随机取人物周围三个不重复的位置

		byte[][] tempPos = new byte[3][2];
		int n = 0;
		int x, y;
		do {
			x = game.getRand(13) - 6;
			y = game.getRand(7) + 1;
			tempPos[n][0] = (byte) x;
			tempPos[n][1] = (byte) y;
			if (n == 0) {
				if (x == 0 && y == 0) {
					continue;
				}
				n++;
			} else if (n == 1) {
				if (x == 0 && y == 0 || x == tempPos[0][0] && y == tempPos[0][1]) {
					continue;
				}
				n++;
			} else if (n == 2) {
				if (x == 0 && y == 0 || x == tempPos[0][0] && y == tempPos[0][1]) {
					continue;
				}
				if (x == tempPos[1][0] && y == tempPos[1][1]) {
					continue;
				}
				n++;
			}
		} while (n < 3);
		// Flag 1 stores all three cells in pos[0] to pos[2]; any other flag stores only the first
		// two, in pos[3] and pos[4].
		if (flag == 1) {
			for (int i = 0; i < 3; i++) {
				pos[i][0] = (byte) (nShortData[0] / 16 + tempPos[i][0]);
				pos[i][1] = (byte) (nShortData[1] / 16 + tempPos[i][1]);
			}

		} else {
			for (int i = 3; i < 5; i++) {
				pos[i][0] = (byte) (nShortData[0] / 16 + tempPos[i - 3][0]);
				pos[i][1] = (byte) (nShortData[1] / 16 + tempPos[i - 3][1]);
			}
		}
	}

	/**
	 * Tests the defence box against targetRect in map space. Frameless objects use half a map cell
	 * plus 2 in each direction around the origin; animated ones use nDefRect and never register a
	 * hit while dead.
	 */
	boolean hitObj(short[] targetRect) {
		boolean hit;
		int x0 = nDefRect[0];
		int y0 = nDefRect[1];
		int x1 = nDefRect[2];
		int y1 = nDefRect[3];
		if (this.nDrawPos == null) {
			x0 = -((game.mapInfo[10] >> 1) + 2);
			y0 = -((game.mapInfo[11] >> 1) + 2);
			x1 = (game.mapInfo[10] >> 1) + 2;
			y1 = (game.mapInfo[11] >> 1) + 2;
		} else if (isDead(false)) {
			return false;
		}
		short[] origin = game.posToGrid(nShortData[0], nShortData[1], null, false);
		hit = MainDisp.isUnionRect(targetRect, new short[] { (short) (x0 + origin[0]), (short) (y0 + origin[1]), (short) (x1 + origin[0]), (short) (y1 + origin[1]) });
		return hit;
	}

	/**
	 * Sizes the state arrays. A combatant gets 76 bytes, 26 shorts, 3 ints, 45 skill rows, 15
	 * status slots and the attack and damage queues; any other object gets only 14 bytes and 3
	 * shorts. Either way the object starts hidden with animation -1.
	 */
	void init(boolean sepcial) {
		if (sepcial) {
			nIntData = new int[3];
			nSkill = new byte[45][6];// 0:type 1:level 2:addition 3:需要的SP 4:攻魔数
									 // 5:攻击名
			nShortData = new short[26];
			nByteData = new byte[76];

			nAttackMode = new Vector();
			nHurtNum = new Vector();
			nEspecial = new short[15];// 0~7 >>攻击 8~14 >><<防御
		} else {
			nShortData = new short[3];
			nByteData = new byte[14];
		}

		nByteData[7] = -1;
	}

	/**
	 * Hidden objects and objects in NPC_DEATH always count as dead. With dead true, types 45 and
	 * up count as dead too, which RunAttack uses to skip them.
	 */
	boolean isDead(boolean dead) {
		return (this.nByteData[7] < 0 || this.nByteData[10] == NPC_DEATH || dead && ((this.nObjSpeed >> 4) & 63) >= 45);
	}

	/**
	 * Offsets are signed, so the direction cases test the extent on the side faced. distance is in
	 * 24-pixel units.
	 */
	boolean isOnRange(XObj nHitObj, int type, int distance) {
		// Example: facing 0 with distance 2, type 1 accepts targets within 12 pixels sideways and
		// 0 to 60 pixels along positive y. Type 4 needs a Manhattan offset of at most 24, and type
		// 5 is a Manhattan radius of dis + 12.
		int offx = nHitObj.nShortData[0] - this.nShortData[0];
		int offy = nHitObj.nShortData[1] - this.nShortData[1];
		int dir = this.nByteData[9];
		int dis = distance * 24;
		switch (type) {
		case 1:
			switch (dir) {
			case 0:
				if (offx < -12 || offx > 12 || offy < 0 || offy > dis + 12) {
					return false;
				}
				break;
			case 1:
				if (offy < -12 || offy > 12 || offx < 0 || offx > dis + 12) {
					return false;
				}
				break;
			case 2:
				if (offx < -12 || offx > 12 || offy > 0 || offy < -dis - 12) {
					return false;
				}
				break;
			case 3:
				if (offy < -12 || offy > 12 || offx > 0 || offx < -dis - 12) {
					return false;
				}
				break;
			}
			break;
		case 2:
			switch (dir) {
			case 0:
			case 2:
				if (offx < -12 || offx > 12 || offy < -dis - 12 || offy > dis + 12) {
					return false;
				}
				break;
			case 1:
			case 3:
				if (offy < -12 || offy > 12 || offx > 0 || offx < -dis - 12) {
					return false;
				}
				break;
			}
			break;
		case 4:
			if (Math.abs(offx) + Math.abs(offy) > 24 || Math.abs(offx) > dis + 12 || Math.abs(offy) > 24) {
				return false;
			}
			break;
		case 5:
			if (Math.abs(offx) + Math.abs(offy) > dis + 12) {
				return false;
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Animated objects are visible when their current frame's rectangle meets rect. Frameless
	 * objects are tested by grid cell against the work area in nWorkData[2] to nWorkData[5], with
	 * a one-cell margin. Hidden animated objects are never on screen.
	 */
	boolean isOnScreen(short[] rect) {
		boolean onScreen = !(nByteData[7] < 0 && nDrawPos != null);
		if (onScreen) {
			if (nDrawPos == null) {
				if (nByteData[0] < game.nWorkData[2] - 1 || nByteData[0] >= game.nWorkData[4] + 1 || nByteData[1] < game.nWorkData[3] - 1
						|| nByteData[1] >= game.nWorkData[5] + 1) {
					onScreen = false;
				}
			} else {
				short[] wrect = new short[4];

				int x = game.nWorkData[6] + nShortData[0];
				int y = game.nWorkData[7] + nShortData[1];
				short[] frames = nDrawPos[nByteData[7]];

				game.disp.getFrameRect(x, y, frames[Math.min(nByteData[6], frames.length - 1)], wrect, -1);
				onScreen = MainDisp.isUnionRect(rect, wrect);
			}
		}

		if (bScreen != onScreen) {
			game.bUpdate |= 2;
			bScreen = onScreen;
		}
		return onScreen;
	}

	/**
	 * Reads the fields in exactly the order saveGame writes them. init runs first so nByteData has
	 * 76 or 14 slots, which decides how many bytes are read and whether the combatant block
	 * follows.
	 */
	void loadGame(DataInputStream dis) throws Exception {
		bCombatant = dis.readBoolean();
		init(bCombatant);
		nIntData = (int[]) game.disp.loadData(dis, 0, MainDisp.DT_INT);
		nShortData = (short[]) game.disp.loadData(dis, 0, MainDisp.DT_SHORT);
		nMagicPos = (short[]) game.disp.loadData(dis, 0, MainDisp.DT_SHORT);

		dis.read(nByteData);
		nAttRect = (short[]) game.disp.loadData(dis, 0, MainDisp.DT_SHORT);
		dis.read(nDefRect);
		nObjH = dis.readShort();
		nObjW = dis.readShort();

		nDrawData = dis.readInt();

		nObjSpeed = dis.readInt();
		if (nByteData.length > 14) {
			enemyID = dis.readShort();
			nEspecial = (short[]) game.disp.loadData(dis, 0, MainDisp.DT_SHORT);
			int len = dis.readInt();
			nSkill = new byte[len][6];
			for (int i = 0; i < len; i++) {
				dis.read(nSkill[i]);
			}
			len = dis.readByte();
			if (len != 0) {
				nAttack = new byte[len][];
				for (int i = 0; i < len; i++) {
					nAttack[i] = new byte[dis.readByte()];
					dis.read(nAttack[i]);
				}
			}
			Critical = dis.readByte();
			haiguTime = dis.readShort();
			haiguHitTime = dis.readShort();
			haiguCDTime = dis.readShort();
			iceAera = dis.readBoolean();
			thorAera = dis.readBoolean();
			killingAera = dis.readBoolean();
			heti = dis.readBoolean();
		}
	}

	/**
	 * Moves vecScreen pixels in nDirection only when game.passAble finds nothing in the way, then
	 * recomputes the grid cell; a blocked move does nothing.
	 */
	void offsetMove(int vecScreen, int nDirection) {
		short[] newPos = game.getNewPos(nShortData[0], nShortData[1], vecScreen, nDirection);
		short nx = newPos[0];
		short ny = newPos[1];
		if (game.passAble(nx, ny, (nObjSpeed >> 16) & 0xff, (nObjSpeed >> 24) & 0xff, this, true, null, 3) == null) {

			nShortData[0] = nx;
			nShortData[1] = ny;
			short[] ddTemp = game.posToGrid(nShortData[0], nShortData[1], null, true);

			nByteData[0] = (byte) ddTemp[0];
			nByteData[1] = (byte) ddTemp[1];
		}
	}

	/**
	 * Restores full HP and MP and drops the path, queued attacks and floating numbers. It clears
	 * status timers 8 to 14, restores speed and step from their base copies, then idles in the
	 * current facing and asks for a redraw. Requires a combatant.
	 */
	void reset() {
		nIntData[0] = nIntData[1];// rw's HP
		nShortData[4] = nShortData[6];// rw's MP
		center = false;
		npcPath.removeAllElements();
		nAttackMode.removeAllElements();
		nHurtNum.removeAllElements();
		for (int i = 0; i < 7; i++) {

			nEspecial[i + 8] = 0;
		}

		nByteData[43] = 0;
		nByteData[75] = nByteData[31];
		nByteData[22] = nByteData[32];
		setAction(nByteData[9], nByteData[11], NPC_IDLE);
		game.bUpdate |= 2;
	}

	/**
	 * Per-tick update: advances the animation, ticks timers and status effects, then runs the
	 * branch for the current action state, which may attack, cast, move, or switch action when the
	 * animation ends. Returns true only when a player move bumps a frameless object or starts an
	 * on-touch trigger; every other path returns false.
	 */
	boolean run(int key, int dis) {
		boolean bAction = false;
		boolean hpEnd = false;
		int type = (nObjSpeed >> 4) & 63;
		if (nByteData[7] >= 0 && nDrawPos != null) {

			change++;
			// change wraps at 126; frames advance when change is a multiple of frameDelay.
			change = (byte) (change % 126);
			// Type 50 keeps its delay in the low 4 bits of nObjSpeed and skips all combat
			// bookkeeping; every other type later uses nByteData[75] × nFreq.
			int frameDelay = nObjSpeed & 0xf;
			if (type != 50) {
				if (nByteData[43] > 0) {
					nByteData[43]--;
					// The first countdown tick of a crit flash starts the map vibration
					// (cntVibrate 3) and clears game.nCritical.
					if (nByteData[45] == 4 && nByteData[43] == game.disp.nObjPos[game.nObjItem[0][1]][0].length - 1) {
						game.bufferMap.cntVibrate = 3;
						game.bufferMap.cntModel = 0;
						game.nCritical = false;
					}

				}

				if (nByteData[47] > 0) {
					nByteData[47]--;
				}
				if (nByteData[48] > 0) {
					nByteData[48]--;
				}
				if (beHurtTime > 0) {// boss血条
					beHurtTime--;
					if (beHurtTime == 0 && type == 3) {
						game.player.drawBossLife = false;
					}
				}

				// nEspecial[13] drains 2% of max HP each time the global tick is a multiple of 60,
				// but never kills: HP stops at 1. Example: 500 max HP loses 10 per pulse.
				if (game.nGameStatus[0] % 60 == 0) {

					if (nEspecial[13] > 0) {
						nIntData[0] -= nIntData[1] * 2 / 100;
						if (nIntData[0] <= 0) {
							nIntData[0] = 1;
						}
						if (((nObjSpeed >> 4) & 63) == 3) {// 大boss
							game.player.enemyUI[1] = nIntData[0];
						}
					}
				}

				// Runs on even global ticks. Status 8 halves the frame delay and lengthens the
				// step by 2, and status 10 halves the step; both restore the base values when they
				// run out.
				if (game.nGameStatus[0] % 2 == 0) {
					for (int i = 0; i < 7; i++) {

						if (nEspecial[i + 8] > 0) {
							if (i == 0) {
								nByteData[75] = (byte) (nByteData[31] / 2);
								nByteData[22] = (byte) (nByteData[32] + 2);

							} else if (i == 2) {
								nByteData[22] = (byte) (nByteData[32] / 2);
							}
							nEspecial[i + 8]--;
							if (nEspecial[i + 8] <= 0) {
								if (i == 0 || i == 2) {

									nByteData[75] = nByteData[31];
									nByteData[22] = nByteData[32];

								}
							}
						}
					}
					if (haiguCDTime > 0) {
						haiguCDTime--;
						if (haiguCDTime <= 0) {
							haiguCDTime = 0;
						}
					}

					if (SkillCDTime > 0) {
						SkillCDTime--;
						if (SkillCDTime <= 0) {
							SkillCDTime = 0;
						}
					}

					if (SkillCDTime2 > 0) {
						SkillCDTime2--;
						if (SkillCDTime2 <= 0) {
							SkillCDTime2 = 0;
						}
					}
					if (SkillCDTime3 > 0) {
						SkillCDTime3--;
						if (SkillCDTime3 <= 0) {
							SkillCDTime3 = 0;
						}
					}
					if (haiguTime > 0) {// 海怪咬
						haiguTime--;
						if (haiguTime <= 0) {
							haiguTime = 0;
							haiguHitTime = 0;
							byte[] travel = new byte[5];
							getAutoDir(travel, game.player.nShortData[0], game.player.nShortData[1]);
							setAction(travel[4], travel[4], NPC_DEATH);

						}
					}
					// While the ice aura is on, every 50 pulses it pays skill 3's MP cost or
					// switches off. At timer value 45 it casts magic 17 on every live NPC within
					// 12 cells (Manhattan), unless this object is flying. The thunder and killing
					// auras below do the same with skills 7 and 11 and magic 19 and 31.
					if (iceAera) {
						if (iceAeraTime > 0) {
							iceAeraTime--;
							if (iceAeraTime <= 0) {
								if (nShortData[4] >= game.disp.vecGetSetData(game.disp.nSkillData, 3, 3, 0, null, false)) {
									iceAeraTime = 50;
									nShortData[4] -= game.disp.vecGetSetData(game.disp.nSkillData, 3, 3, 0, null, false);
								} else {
									iceAeraTime = 0;
									iceAera = false;
								}
							}
						}
						for (int i = 0; i < game.npcs.size(); i++) {
							XObj nObj = (XObj) game.npcs.elementAt(i);
							int gridDist = Math.abs(Math.abs(nByteData[0] - nObj.nByteData[0]) + Math.abs(nByteData[1] - nObj.nByteData[1]));
							if (nByteData[10] != NPC_FLY && nByteData[10] != NPC_FLYIDLE) {
								if (gridDist < 12 && !nObj.isDead(true)) {
									if (iceAeraTime == 45) {
										gamedata.Fin_CreatMagic(nObj.nShortData[0], nObj.nShortData[1], 0, 17, 17, this);
									}
								}
							}

						}
					}

					if (thorAera) {
						if (thorAeraTime > 0) {
							thorAeraTime--;
							if (thorAeraTime <= 0) {
								if (nShortData[4] >= game.disp.vecGetSetData(game.disp.nSkillData, 7, 3, 0, null, false)) {
									thorAeraTime = 50;
									nShortData[4] -= game.disp.vecGetSetData(game.disp.nSkillData, 7, 3, 0, null, false);
								} else {
									thorAeraTime = 0;
									thorAera = false;
								}

							}
						}
						for (int i = 0; i < game.npcs.size(); i++) {
							XObj nObj = (XObj) game.npcs.elementAt(i);
							int gridDist = Math.abs(Math.abs(nByteData[0] - nObj.nByteData[0]) + Math.abs(nByteData[1] - nObj.nByteData[1]));
							if (nByteData[10] != NPC_FLY && nByteData[10] != NPC_FLYIDLE) {
								if (gridDist < 12 && !nObj.isDead(true)) {
									if (thorAeraTime == 45) {
										gamedata.Fin_CreatMagic(nObj.nShortData[0], nObj.nShortData[1], 0, 19, 19, this);
									}
								}
							}

						}
					}
					if (killingAera) {
						if (killingAeraTime > 0) {
							killingAeraTime--;
							if (killingAeraTime <= 0) {
								if (nShortData[4] >= game.disp.vecGetSetData(game.disp.nSkillData, 11, 3, 0, null, false)) {
									killingAeraTime = 50;
									nShortData[4] -= game.disp.vecGetSetData(game.disp.nSkillData, 11, 3, 0, null, false);
								} else {
									killingAeraTime = 0;
									killingAera = false;
								}
							}
						}
						for (int i = 0; i < game.npcs.size(); i++) {
							XObj nObj = (XObj) game.npcs.elementAt(i);
							int gridDist = Math.abs(Math.abs(nByteData[0] - nObj.nByteData[0]) + Math.abs(nByteData[1] - nObj.nByteData[1]));
							if (nByteData[10] != NPC_FLY && nByteData[10] != NPC_FLYIDLE) {
								if (gridDist < 12 && !nObj.isDead(true)) {
									if (killingAeraTime == 45) {
										gamedata.Fin_CreatMagic(nObj.nShortData[0], nObj.nShortData[1], 0, 31, 31, this);
									}
								}
							}

						}
					}

					if (heti) {
						if (hetiTime > 0) {
							hetiTime--;
							if (hetiTime <= 0) {
								if (nShortData[4] >= game.disp.vecGetSetData(game.disp.nSkillData, 18, 3, 0, null, false)) {
									hetiTime = 50;
									nShortData[4] -= game.disp.vecGetSetData(game.disp.nSkillData, 18, 3, 0, null, false);
								} else {
									hetiTime = 0;
									heti = false;
								}
							}
						}
					}
				}
				// Floating numbers count down once per tick and are dropped at zero.
				if (nHurtNum != null) {
					if (nHurtNum.size() != 0) {
						int[] HitNum;
						for (int i = 0; i < nHurtNum.size(); i++) {
							HitNum = (int[]) nHurtNum.elementAt(i);
							if (HitNum[1] > 0) {
								HitNum[1] -= 1;
							}
						}
						for (int i = 0; i < nHurtNum.size(); i++) {
							HitNum = (int[]) nHurtNum.elementAt(i);

							if (HitNum[1] <= 0) {
								nHurtNum.removeElementAt(i);
							}
						}
					}
				}
				frameDelay = (nByteData[75] * nFreq);
			}

			// Advances one frame when the delay is below 2 or when change is a multiple of it.
			// hpEnd marks the end of the action: the next frame would pass the longer of the body
			// and magic frame sets. In activity mode the last frame is held instead of looping
			// back to 0.
			if (frameDelay < 2 || change % frameDelay == 0) {
				change = 0;
				int length = nDrawPos[nByteData[7]].length;
				if (nMagicPos != null && length < nMagicPos.length) {
					length = nMagicPos.length;
				}
				hpEnd = nByteData[6] + 1 >= length;
				if (!hpEnd) {
					nByteData[6]++;
				} else {
					if (game.inActivity) {
						nKeepAction = true;
						hpEnd = false;
					} else {
						nByteData[6] = 0;
					}
				}

				bAction = true;
				if (nByteData[6] < nDrawPos[nByteData[7]].length) {
					// Each new frame may carry its own frequency, which changes the delay for the
					// frames that follow.
					fillKeyFrameData(nByteData[7], nByteData[6], 0);
				}
				game.bUpdate |= 1;
			}

		}

		// Action branches. hpEnd is true only on the tick the animation finishes, which is when
		// most branches hand over to the next action or to gameshare.aiMove.
		switch (nByteData[10]) {
		case NPC_IDLE:
			// nByteData[4] is a countdown that ticks only in the idle and wary states.
			if (nByteData[4] > 0) {
				nByteData[4]--;
			}
			if (hpEnd) {
				if (type > 1) {
					gameshare.aiMove(this, NPC_IDLE, 0, type);
				}
				nKeepAction = true;
			}
			break;
		case NPC_ATTACK:
			// Bit 2 of fillKeyFrameData's result means this frame has an attack shape. Each
			// rectangle is offset by the object's pixel position, and because change is 0 right
			// after a frame advance, RunAttack fires once per frame rather than on every tick the
			// frame is shown.
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);

					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_ATTACK, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {

				if (type > 1) {
					gameshare.aiMove(this, NPC_ATTACK, 0, type);
				} else {// 玩家
					// Player combo chain. At the end of stage 3, an active aura starts its
					// three-step combo and sets nLingYuTurn. Otherwise a non-zero stage continues
					// as another attack while nActSwit is clear, and in any other case the chain
					// ends in idle with nLingYuTurn cleared.
					if (iceAera && nByteData[12] == 3 && !game.player.nActSwit) {
						setAction(nByteData[9], nByteData[11], NPC_HANBINGZHAN);
						game.player.nLingYuTurn = true;
					} else if (thorAera && nByteData[12] == 3 && !game.player.nActSwit) {
						setAction(nByteData[9], nByteData[11], NPC_LEIGUANGZHAN_MING);
						game.player.nLingYuTurn = true;
					} else if (killingAera && nByteData[12] == 3 && !game.player.nActSwit) {
						setAction(nByteData[9], nByteData[11], NPC_ANYANZHAN_LING);
						game.player.nLingYuTurn = true;
					} else if (nByteData[12] != 0 && !game.player.nActSwit) {
						setAction(nByteData[9], nByteData[11], NPC_ATTACK);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
						game.player.nLingYuTurn = false;

					}

				}
				nKeepAction = true;
			}
			break;
		case NPC_COLLECTION:
			bAction = false;
			// Gathering ends by calling the player's Collection, hiding the gathered object and
			// idling.
			if (hpEnd) {
				game.player.Collection();
				game.player.obj.nByteData[7] = -1;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_FREEZ:
			if (hpEnd && type > 1) {
				gameshare.aiMove(this, NPC_FREEZ, 0, type);
			}
			break;
		case NPC_DEATH:
			bAction = false;
			// The player's death animation is held at frame 4. Statuses and the boss bar are
			// cleared, and destory hides the object. For non-player objects outside
			// game.bActivity, loot drops, the player gains experience from slot 14, and the kill
			// counts toward titles 0 and 1.
			if (hpEnd) {

				if (nByteData[13] == 1) {
					nByteData[6] = 4;
				}
				death = false;
				nEspecial[9] = 0;
				nEspecial[11] = 0;
				nEspecial[13] = 0;
				beHurtTime = 0;
				if (type == 3) {

					game.player.drawBossLife = false;
				}
				destory();

				if (nByteData[13] != 1 && !game.bActivity) {
					gamedata.ObjDownGoods(this);
					game.player.addExp(nShortData[14], false);

					game.killEnemy++;
					game.CheckTitleLevel(0, true);
					game.CheckTitleLevel(1, true);
				}
				nKeepAction = true;
			}
			break;
		case NPC_MAGIC:
			// Frame 2 casts the spell for skill nByteData[44], once per frame advance. At the end,
			// a pending nByteData[42] moves on to NPC_PRAYER.
			if (nByteData[6] == 2) {
				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {
					gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9], nSkill[nByteData[44]][3], nByteData[44], this);
				}
			}
			bAction = false;
			if (hpEnd) {
				if (nByteData[42] > 0) {
					setAction(nByteData[9], nByteData[11], NPC_PRAYER);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
				}
			}
			break;
		case NPC_WARILY:
			if (nByteData[4] > 0) {
				nByteData[4]--;
			}

			if (hpEnd && type > 1) {
				gameshare.aiMove(this, NPC_WARILY, 0, type);
			}

			break;
		case NPC_HURT:
			if (nByteData[6] != 0) {
				// Knock-back is applied on each frame advance after frame 0; see hitBack for the
				// distances.
				int frameDelay = (nByteData[75] * nFreq);
				// 推开
				if (frameDelay < 2 || change % frameDelay == 0) {
					if (hitBack > 0) {
						switch (hitBack) {
						case 1:
							offsetMove(6, hitBackDir);
							hitBack = 0;
							break;
						case 2:
							offsetMove(4, hitBackDir);
							hitBack = 0;
							break;
						case 3:
							offsetMove(8, hitBackDir);
							break;
						case 4:
							offsetMove(5, hitBackDir);
							hitBack = 0;
							break;
						case 5:
							offsetMove(8, hitBackDir);
							hitBack = 0;
							break;
						}
					}

				}
			}

			bAction = false;
			// At the end of the hurt animation, no HP left starts death and sets the shared death
			// flag. Otherwise the object resumes its path or idles and lets the AI react, unless
			// nEspecial[9] is running, in which case it only idles.
			if (hpEnd) {
				hitBack = 0;
				if (nIntData[0] <= 0) {
					nIntData[0] = 0;
					nByteData[46] = 7;
					death = true;
					setAction(nByteData[9], nByteData[11], NPC_DEATH);
				} else if (nEspecial[9] <= 0) {
					if (npcPath != null && npcPath.size() > 0) {
						setAction(nByteData[9], nByteData[11], NPC_MOVE);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
					}
					if (type > 1) {
						gameshare.aiMove(this, NPC_HURT, 0, type);
					}

				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
				}
				nKeepAction = true;
			}
			break;
		case NPC_PRAYER:
			bAction = false;
			if (hpEnd) {
				// Prayer loops until nByteData[42] is 0 or less, which a hit in RunAttack forces.
				if (nByteData[42] <= 0) {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
				}
			}
			break;
		case NPC_MOVE: {

			// Frameless objects never move.
			if (nDrawPos == null) {

				break;
			}

			byte[] travel = new byte[5];// 方向
			short[] ddTemp = new short[2];
			byte success = 0;
			if (npcPath != null && npcPath.size() > 0) {
				short[] dest = (short[]) npcPath.firstElement();
				game.gridToPos(dest[0], dest[1], ddTemp);
				// A waypoint counts as reached when both axes are within one step (nByteData[22]
				// pixels). Otherwise the object faces the waypoint and picks walk animation 4 +
				// facing, or FlyIndex + facing while flying.
				if (Math.abs(nShortData[0] - ddTemp[0]) <= nByteData[22] && Math.abs((nShortData[1] - ddTemp[1])) <= nByteData[22]) {
					npcPath.removeElement(dest);
				} else {
					getAutoDir(travel, ddTemp[0], ddTemp[1]);
					nByteData[9] = travel[0];
					if (isfly) {
						nByteData[7] = (byte) (travel[4] + FlyIndex);
					} else {
						nByteData[7] = (byte) (travel[4] + 4);
					}
					nByteData[11] = (byte) (nByteData[7] % 4);
					game.gameshare.MoveException(this);
				}
				// The player stops when the path empties, landing in NPC_FLYIDLE if it was flying;
				// success 1 tells aiMove the target was reached.
				if (npcPath.size() == 0) {
					if (type == 1) {
						if (isfly) {
							isfly = false;
							setAction(nByteData[9], nByteData[11], NPC_FLYIDLE);

						} else {
							setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
						}

					}
					success = 1;
					nByteData[40] = 0;
				}
			} else if (type > 1) {
				// AI without a path walks to the cell in nByteData[27] and nByteData[28]. A -1
				// there means no target, so it idles and asks aiMove for one before returning.
				if (nByteData[27] == -1 || nByteData[28] == -1) {
					setAction(nByteData[9] % 4, nByteData[11], NPC_IDLE);
					gameshare.aiMove(this, NPC_MOVE, (byte) 1, type);
					game.bUpdate |= 2;
					return false;
				}
				game.gridToPos(nByteData[27], nByteData[28], ddTemp);
				if (Math.abs(nShortData[0] - ddTemp[0]) <= nByteData[22] && Math.abs((nShortData[1] - ddTemp[1])) <= nByteData[22]) {
					nByteData[27] = -1;
					nByteData[28] = -1;
					nByteData[40] = 0;
					success = 1;
				} else {
					getAutoDir(travel, ddTemp[0], ddTemp[1]);
					nByteData[9] = travel[0];
					nByteData[7] = (byte) (travel[4] + 4);
					nByteData[11] = (byte) (nByteData[7] % 4);
					game.gameshare.MoveException(this);
				}
			}

			int slower = (nObjSpeed >> 16) & 0xff;
			int faster = (nObjSpeed >> 24) & 0xff;

			// One step of nByteData[22] pixels in the facing direction, checked with passAble,
			// which returns the blocking object or null.
			ddTemp = game.getNewPos(nShortData[0], nShortData[1], nByteData[22], nByteData[9]);
			short nx = ddTemp[0];
			short ny = ddTemp[1];
			XObj nToObj = game.passAble(nx, ny, slower, faster, this, true, null, 3);
			boolean aiMoved = false;
			// Blocked by another object: the player stops at frameless objects and fires on-touch
			// triggers, returning true, while the AI reports bit 2 to aiMove. Frameless blockers
			// are then ignored, so the step still happens.
			if (nToObj != null && nToObj != this) {
				if (type == 1) {
					if (nToObj.nDrawPos == null) {
						return true;
					}
					if (nToObj.runTrigger(GameShare.TRI_ON, 0)) {
						GameShare es = new GameShare(nToObj.nByteData[8], GameShare.TRI_ON, game.getSetNPCStatus(-1, nToObj.nByteData[8], 0, false), nToObj);
						game.triggerVector.addElement(es);
						game.disp.nSaveStatus = 4;
						game.getSetStatus(0, 18, true);
						return true;
					}

				} else if (nToObj.nDrawPos != null) {
					success |= 2;
					aiMoved = true;
					gameshare.aiMove(this, NPC_MOVE, success, type);
				}
				if (nToObj.nDrawPos == null) {
					nToObj = null;
				}
			} else if (nToObj != null) {
				if (type > 1) {
					success |= 2;
					aiMoved = true;
					gameshare.aiMove(this, NPC_MOVE, success, type);
				} else if (game.player.nAutoDir >= 0) {
					offsetMove(nByteData[22] / 2, game.player.nAutoDir);
					game.player.nAutoDir = -1;
				}
			}

			// The step is committed only when nothing blocks it, and the grid cell is then
			// recomputed from the pixel position.
			if (nToObj == null) {
				nShortData[0] = nx;
				nShortData[1] = ny;
				ddTemp = game.posToGrid(nShortData[0], nShortData[1], null, true);
				nByteData[0] = (byte) ddTemp[0];
				nByteData[1] = (byte) ddTemp[1];

				game.bUpdate |= 2;
			}

			if (type > 1) {
				if (center && game.ScreenCenter) {
					game.bufferMap.PlayerCenter(this);
				}
				// The AI is consulted on even frames unless it already ran this tick.
				if (nByteData[6] % 2 == 0 && !aiMoved) {
					gameshare.aiMove(this, NPC_MOVE, success, type);
				}
			}
			break;
		}
		case NPC_ANYANZHAN_LING:
			{
				// Dark combo steps attack like NPC_ATTACK and chain LING, BAIREN, QIANHUO, then
				// ATTACK, while the killing aura is on, nActSwit is clear and nLingYuTurn is set;
				// otherwise they idle and end the turn.
				if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
					short[] nAttackRect = new short[4];
					for (int i = 0; i < nAttRect.length / 4; i++) {
						nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
						nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
						nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
						nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
						int frameDelay = (nByteData[75] * nFreq);
						if (frameDelay < 2 || change % frameDelay == 0) {
							RunAttack(nAttackRect, NPC_ANYANZHAN_LING, attackType);
						}
					}
				}
				bAction = false;
				if (hpEnd) {

					if (killingAera && !game.player.nActSwit && game.player.nLingYuTurn) {
						setAction(nByteData[9], nByteData[11], NPC_ANYANZHAN_BAIREN);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
						game.player.nLingYuTurn = false;
					}
				}
				break;
			}
		case NPC_ANYANZHAN_QIANHUO:
			{
				if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
					short[] nAttackRect = new short[4];
					for (int i = 0; i < nAttRect.length / 4; i++) {
						nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
						nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
						nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
						nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
						int frameDelay = (nByteData[75] * nFreq);
						if (frameDelay < 2 || change % frameDelay == 0) {
							RunAttack(nAttackRect, NPC_ANYANZHAN_QIANHUO, attackType);
						}
					}
				}
				bAction = false;
				if (hpEnd) {
					if (killingAera && !game.player.nActSwit && game.player.nLingYuTurn) {
						setAction(nByteData[9], nByteData[11], NPC_ATTACK);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
						game.player.nLingYuTurn = false;
					}
				}
				break;
			}
		case NPC_ANYANZHAN_BAIREN:
			{
				if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
					short[] nAttackRect = new short[4];
					for (int i = 0; i < nAttRect.length / 4; i++) {
						nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
						nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
						nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
						nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
						int frameDelay = (nByteData[75] * nFreq);
						if (frameDelay < 2 || change % frameDelay == 0) {
							RunAttack(nAttackRect, NPC_ANYANZHAN_BAIREN, attackType);
						}
					}
				}
				bAction = false;
				if (hpEnd) {
					if (killingAera && !game.player.nActSwit && game.player.nLingYuTurn) {
						setAction(nByteData[9], nByteData[11], NPC_ANYANZHAN_QIANHUO);
					} else {
						setAction(nByteData[9], nByteData[11], NPC_IDLE);
						game.player.nLingYuTurn = false;
					}
				}
				break;
			}
		case NPC_SHALINGYU:
			// Frame 1 toggles the killing aura, turns the other two off and restarts all three
			// upkeep timers at 50.
			if (nByteData[6] == 1) {

				// 杀意领域
				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {
					killingAera = !killingAera;
					iceAera = false;
					thorAera = false;

					iceAeraTime = 50;
					thorAeraTime = 50;
					killingAeraTime = 50;
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;

		case NPC_LEIMING:
			bAction = false;
			if (hpEnd) {
				// Spell actions cast when the animation ends: LEIMING at this object, and the
				// others at game.target with magic ids 15 to 19.
				gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9], 14, 14, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_TIANFA:
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.target.nShortData[0], game.target.nShortData[1], nByteData[9], 15, 15, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_GUANGBAO:
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.target.nShortData[0], game.target.nShortData[1], nByteData[9], 16, 16, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_BINGCI:
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.target.nShortData[0], game.target.nShortData[1], nByteData[9], 17, 17, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_SHIHUN:
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.target.nShortData[0], game.target.nShortData[1], nByteData[9], 18, 18, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_LEIBAO:
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.target.nShortData[0], game.target.nShortData[1], nByteData[9], 19, 19, this);
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_HETI:
			// Frame 1 toggles heti and restarts its upkeep timer.
			if (nByteData[6] == 1) {
				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {

					heti = !heti;

					hetiTime = 50;
				}
			}

			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_TONGYONG:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {

				// Generic skill: each attack frame first lunges nByteData[67] pixels forward. At
				// the end, a non-zero nByteData[68] casts magic nByteData[69] at the player when
				// nByteData[70] is 3, and at this object otherwise.
				if (nByteData[67] > 0) {
					offsetMove(nByteData[67], nByteData[9]);
				}
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_TONGYONG, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (nByteData[68] > 0) {
					int ox = (nByteData[70] == 3 ? game.player.nShortData[0] : nShortData[0]);
					int oy = (nByteData[70] == 3 ? game.player.nShortData[1] : nShortData[1]);
					gamedata.Fin_CreatMagic(ox, oy, nByteData[9], nByteData[69], 39, this);
				}
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_HAIGU: {

			short[][] HaiGuPos = new short[1][2];// x,y
			// Frame 1 marks the player's cell (pixel / 16) in player.haiguX and player.haiguY and
			// shows a marker there. At the end, a type 36 monster is spawned on that cell and a
			// cooldown of 250 starts.
			if (nByteData[6] == 1) {

				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {
					game.player.haiguX = (short) (game.player.nShortData[0] / 16);
					game.player.haiguY = (short) (game.player.nShortData[1] / 16);
					game.gridToPos(game.player.haiguX, game.player.haiguY, HaiGuPos[0]);

					gamedata.Fin_CreatMagic(HaiGuPos[0][0], HaiGuPos[0][1], 0, 35, 80, null);
				}
			}
			bAction = false;
			if (hpEnd) {
				gamedata.createEnemy(36, 5, 5, game.player.haiguX, game.player.haiguY, 100);
				haiguCDTime = 250;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		}
		case NPC_XUANWO:
			bAction = false;
			if (hpEnd) {
				// Casts five magic instances, with ids 20 to 24, from this object.
				for (int i = 0; i < 5; i++) {
					gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9], nByteData[69], i + 20, this);
				}
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_YOUHUO:

			// Frame 1 stores the player's pixel position and shows a marker there; the end casts
			// magic 33 at that spot and starts the third cooldown.
			if (nByteData[6] == 1) {

				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {
					game.player.youhuoX = game.player.nShortData[0];
					game.player.youhuoY = game.player.nShortData[1];

					gamedata.Fin_CreatMagic(game.player.youhuoX, game.player.youhuoY, 0, nByteData[69], 80, null);
				}
			}
			bAction = false;
			if (hpEnd) {
				gamedata.Fin_CreatMagic(game.player.youhuoX, game.player.youhuoY, 1, nByteData[69], 33, this);
				SkillCDTime3 = 200;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_LIANDAO:
			bAction = false;
			if (hpEnd) {

				gamedata.Fin_CreatMagic(nShortData[0], nShortData[1], nByteData[9], nByteData[69], 28, this);
				SkillCDTime2 = 100;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_HUIXUE:
			bAction = false;
			if (hpEnd) {
				// Heals 8% of max HP, capped at max, and updates the boss bar's current HP.
				nIntData[0] += nIntData[1] * 8 / 100;
				if (nIntData[0] > nIntData[1]) {
					nIntData[0] = nIntData[1];
				}
				game.player.enemyUI[1] = nIntData[0];
				SkillCDTime = 300;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_SHENGGUANG:
			// Set on every tick of this action, so the 80 cooldown only starts counting once the
			// action ends. The heal at the end is 25% of max HP.
			SkillCDTime = 80;
			bAction = false;
			if (hpEnd) {
				nIntData[0] += nIntData[1] * 25 / 100;
				if (nIntData[0] > nIntData[1]) {
					nIntData[0] = nIntData[1];
				}
				game.player.enemyUI[1] = nIntData[0];
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_CHANRAO:
			bAction = false;
			if (hpEnd) {

				// Casts magic id 26 at the player's position and starts a 200 cooldown.
				gamedata.Fin_CreatMagic(game.player.nShortData[0], game.player.nShortData[1], 0, nByteData[69], 26, this);
				SkillCDTime = 200;
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_PENHUO:
			// Breath attacks hit like NPC_ATTACK and idle at the end.
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);

					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_PENHUO, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_PENDU:

			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_PENDU, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_PENBING:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_PENBING, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_HANBINGZHAN:
			// Ice combo: HANBINGZHAN, WU, NING, then ATTACK, while the ice aura is on, nActSwit is
			// clear and nLingYuTurn is set; otherwise the object idles and ends the turn.
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_HANBINGZHAN, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (iceAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_HANBINGZHAN_WU);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}
			}
			break;
		case NPC_HANBINGZHAN_WU:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {

						RunAttack(nAttackRect, NPC_HANBINGZHAN_WU, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (iceAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_HANBINGZHAN_NING);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}
			}
			break;
		case NPC_HANBINGZHAN_NING:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);
					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_HANBINGZHAN_NING, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (iceAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_ATTACK);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}
			}
			break;
		case NPC_BINGLINGYU:
			// Frame 1 toggles the ice aura, turns the other two off and restarts all three upkeep
			// timers at 50.
			if (nByteData[6] == 1) {
				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {

					iceAera = !iceAera;
					thorAera = false;
					killingAera = false;

					iceAeraTime = 50;
					thorAeraTime = 50;
					killingAeraTime = 50;
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;
		case NPC_LEIGUANGZHAN_MING:
			// Thunder combo: MING, TIANSHAN, BENGLUO, then ATTACK, under the same conditions with
			// the thunder aura.
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);

					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_LEIGUANGZHAN_MING, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (thorAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_LEIGUANGZHAN_TIANSHAN);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}
			}
			break;
		case NPC_LEIGUANGZHAN_TIANSHAN:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				// TIANSHAN lunges 8 pixels forward on each attack frame before hitting.
				offsetMove(8, nByteData[9]);
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);

					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_LEIGUANGZHAN_TIANSHAN, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (thorAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_LEIGUANGZHAN_BENGLUO);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}
			}
			break;
			// 崩落
		case NPC_LEIGUANGZHAN_BENGLUO:
			if (nByteData[6] != 0 && (fillKeyFrameData(nByteData[7], nByteData[6], 1) >> 1 & 0x1) == 1) {
				short[] nAttackRect = new short[4];
				for (int i = 0; i < nAttRect.length / 4; i++) {
					nAttackRect[0] = (short) (nAttRect[i * 4 + 0] + nShortData[0]);
					nAttackRect[1] = (short) (nAttRect[i * 4 + 1] + nShortData[1]);
					nAttackRect[2] = (short) (nAttRect[i * 4 + 2] + nShortData[0]);
					nAttackRect[3] = (short) (nAttRect[i * 4 + 3] + nShortData[1]);

					int frameDelay = (nByteData[75] * nFreq);
					if (frameDelay < 2 || change % frameDelay == 0) {
						RunAttack(nAttackRect, NPC_LEIGUANGZHAN_BENGLUO, attackType);
					}
				}
			}
			bAction = false;
			if (hpEnd) {
				if (thorAera && !game.player.nActSwit && game.player.nLingYuTurn) {
					setAction(nByteData[9], nByteData[11], NPC_ATTACK);
				} else {
					setAction(nByteData[9], nByteData[11], NPC_IDLE);
					game.player.nLingYuTurn = false;
				}

			}
			break;
		case NPC_LEILINGYU:
			// Frame 1 toggles the thunder aura and turns the other two off.
			if (nByteData[6] == 1) {
				int frameDelay = (nByteData[75] * nFreq);
				if (frameDelay < 2 || change % frameDelay == 0) {
					thorAera = !thorAera;
					iceAera = false;
					killingAera = false;

					iceAeraTime = 50;
					thorAeraTime = 50;
					killingAeraTime = 50;
				}
			}
			bAction = false;
			if (hpEnd) {
				setAction(nByteData[9], nByteData[11], NPC_IDLE);
			}
			break;

		case NPC_FLY: {
			// Flying cancels all three of the player's auras on every tick.
			game.player.iceAera = false;
			game.player.thorAera = false;
			game.player.killingAera = false;
			boolean jump = WhirlwindMove(type, nByteData[10]);
			bAction = false;

			if (jump) {
				return true;
			}

			break;
		}
		case NPC_FLYIDLE:
			game.player.iceAera = false;
			game.player.thorAera = false;
			game.player.killingAera = false;
			bAction = false;
			break;
		}
		// Input goes to doKey only for the player side outside activity mode, and only while
		// neither nEspecial[9] nor nEspecial[11] is running.
		if (nByteData[13] == 1 && !game.bActivity) {

			if (nEspecial[9] <= 0 && nEspecial[11] <= 0) {
				doKey(key, bAction, dis);
			}
		}
		// nShortData[2] counts down per tick and calls reset at zero, restoring full HP, MP and
		// idle.
		if (nShortData[2] > 0) {
			nShortData[2]--;
			if (nShortData[2] <= 0) {
				reset();
			}
		}
		return false;
	}

	/**
	 * Fires this object's trigger for event index, but only for typed or frameless objects with a
	 * trigger id. When gameshare.trigger leaves the trigger unfinished (its startTriggerId short
	 * of the item's length), it is queued on triggerVector and the save status and status flag 18
	 * are set. Returns the result of gameshare.trigger, or false for a negative index.
	 */
	boolean runTrigger(int index) {
		boolean rtnBo = false;
		int type = (nObjSpeed >> 4) & 63;
		if (index >= 0) {
			if (type > 0 || nDrawPos == null) {
				if (nByteData[8] > 0) {
					GameShare es = new GameShare(nByteData[8], index, game.getSetNPCStatus(-1, nByteData[8], 0, false), this);

					rtnBo = game.gameshare.trigger(es);
					if (es != null && game.nItemInfo[nByteData[8]] != null && es.startTriggerId != game.nItemInfo[nByteData[8]].length) {
						game.triggerVector.addElement(es);
						game.disp.nSaveStatus = 4;
						game.getSetStatus(0, 18, true);
					}
				}
			}
		} else {

			rtnBo = false;
		}
		return rtnBo;

	}

	/**
	 * Only tests whether the trigger's conditions for event index hold against the current NPC
	 * status, without running it.
	 */
	boolean runTrigger(int index, int act) {
		int type = (nObjSpeed >> 4) & 63;
		if ((type <= 0 && nDrawPos != null) || nByteData[8] <= 0) {
			return false;
		}
		return game.gameshare.isTrigger(game.nItemInfo[nByteData[8]], index, game.getSetNPCStatus(-1, nByteData[8], 0, false));
	}

	/**
	 * Writes the state in the order loadGame reads it. The combatant block follows only when
	 * nByteData has more than 14 slots, and nAttack is stored as a count byte (0 for none)
	 * followed by length-prefixed rows.
	 */
	void saveGame(DataOutputStream dos) throws Exception {
		dos.writeBoolean(bCombatant);
		game.disp.writeData(dos, nIntData, MainDisp.DT_INT);
		game.disp.writeData(dos, nShortData, MainDisp.DT_SHORT);
		game.disp.writeData(dos, nMagicPos, MainDisp.DT_SHORT);
		dos.write(nByteData);
		game.disp.writeData(dos, nAttRect, MainDisp.DT_SHORT);

		dos.write(nDefRect);
		dos.writeShort(nObjH);
		dos.writeShort(nObjW);

		dos.writeInt(nDrawData);

		dos.writeInt(nObjSpeed);
		if (nByteData.length > 14) {
			dos.writeShort(enemyID);
			game.disp.writeData(dos, nEspecial, MainDisp.DT_SHORT);
			dos.writeInt(nSkill.length);
			for (int i = 0; i < nSkill.length; i++) {
				dos.write(nSkill[i]);
			}
			if (nAttack == null) {
				dos.writeByte(0);
			} else {
				dos.writeByte(nAttack.length);
				for (int i = 0; i < nAttack.length; i++) {
					dos.writeByte(nAttack[i].length);
					dos.write(nAttack[i]);
				}
			}
			dos.writeByte(Critical);
			dos.writeShort(haiguTime);
			dos.writeShort(haiguHitTime);
			dos.writeShort(haiguCDTime);
			dos.writeBoolean(iceAera);
			dos.writeBoolean(thorAera);
			dos.writeBoolean(killingAera);
			dos.writeBoolean(heti);
		}
	}

	/**
	 * Switches action: stores the facing in slot 9, the state in slot 10 and the action id in slot
	 * 11, resets the frame in most cases and picks the animation index in slot 7. It also clears
	 * the last-attacker mark and nFreq, and frameless objects stay hidden. Example: the player
	 * attacking at combo stage 2 with action id 1 gets index 20 + 8 + 1 = 29, and a monster in the
	 * same case gets 25.
	 */
	public void setAction(int nPlayerDir, int nActionID, int nActionFlag) {
		nByteData[9] = (byte) (nPlayerDir);
		nByteData[10] = (byte) (nActionFlag);
		nByteData[11] = (byte) (nActionID);

		if (nByteData.length > 14) {
			nByteData[41] = -1;
			LongYaHit = false;
		}
		nFreq = 1;
		if (nDrawPos == null) {
			nByteData[7] = -1;
		} else {
			switch (nByteData[10]) {
			// Idle and wary reset the combo stage, and the action id itself is the animation
			// index.
			case NPC_IDLE:
			case NPC_WARILY:
				nByteData[12] = 0;
				nByteData[6] = 0;
				nByteData[7] = (byte) nActionID;
				break;
			case NPC_MOVE:
				nByteData[6] = 0;
				nByteData[7] = (byte) (nByteData[10] * 4 + nActionID);
				break;
			case NPC_COLLECTION:
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 78);
				break;
			case NPC_MAGIC:
				nByteData[6] = 0;
				if (nByteData[13] == 1) {
					nByteData[7] = (byte) (nActionID + 59);
				} else {
					nByteData[7] = (byte) (nActionID + 20);
				}
				break;
			// Starting a player attack sets nActSwit and plays one of five swing sounds chosen by
			// combo stage.
			case NPC_ATTACK:
				nByteData[6] = 0;
				if (nByteData[13] == 1) {
					game.player.nActSwit = true;
					nByteData[7] = (byte) (nActionID + 20 + nByteData[12] * 4);// 角色;
					if (nByteData[12] == 0) {
						game.disp.playSound(21);// 挥剑1
					} else if (nByteData[12] == 1) {
						game.disp.playSound(22);// 挥剑2
					} else if (nByteData[12] == 2) {
						game.disp.playSound(23);// 挥剑3
					} else if (nByteData[12] == 3) {
						game.disp.playSound(24);// 挥剑4
					} else {
						game.disp.playSound(25);// 挥剑5
					}
				} else {
					nByteData[7] = (byte) (nActionID + 16 + nByteData[12] * 4);// 怪
				}
				break;
			case NPC_HURT:
				nByteData[6] = 0;
				// A player knocked back with code 3 uses the alternative hurt set, 12 + id.
				if (nByteData[13] == 1 && hitBack == 3) {
					nByteData[7] = (byte) (nActionID + 12);
				} else {
					nByteData[7] = (byte) (nActionID + 8);
				}
				break;
			case NPC_DEATH:
				nByteData[6] = 0;
				if (nByteData[13] == 1) {
					nByteData[7] = (byte) (nActionID + 16);// 角色;
				} else {
					nByteData[7] = (byte) (nActionID + 12);// 怪
				}
				break;
			case NPC_PRAYER:
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 12);
				break;
			case NPC_FLY:
				// Flying states keep the current frame counter.
				nByteData[7] = (byte) (nActionID + FlyIndex);// 行走
				break;
			case NPC_FLYIDLE:
				nByteData[7] = (byte) (nActionID + 40);// 立无动
				break;
			case NPC_HANBINGZHAN:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x30);
				game.disp.playSound(21);
				break;
			case NPC_HANBINGZHAN_WU:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = 0x34;
				game.disp.playSound(30);
				break;
			case NPC_HANBINGZHAN_NING:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = 0x35;
				game.disp.playSound(26);
				break;
			case NPC_BINGLINGYU:
				nByteData[6] = 0;
				nByteData[7] = 0x36;
				game.disp.playSound(29);
				break;
			case NPC_LEIGUANGZHAN_MING:

				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x37);
				game.disp.playSound(21);
				break;
			// 十字天降
			case NPC_LEIGUANGZHAN_TIANSHAN:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x3b);
				game.disp.playSound(28);
				break;
			// 崩落
			case NPC_LEIGUANGZHAN_BENGLUO:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x3f);
				game.disp.playSound(31);
				break;
			case NPC_LEILINGYU:
				nByteData[6] = 0;
				nByteData[7] = 0x43;
				game.disp.playSound(29);
				break;
			case NPC_ANYANZHAN_LING:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x44);
				game.disp.playSound(21);
				break;
			case NPC_ANYANZHAN_BAIREN:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = (byte) (nActionID + 0x48);
				game.disp.playSound(21);
				break;
			case NPC_ANYANZHAN_QIANHUO:
				game.player.nActSwit = true;
				nByteData[6] = 0;
				nByteData[7] = 0x4c;
				game.disp.playSound(27);
				break;
			case NPC_SHALINGYU:
			case NPC_HETI:
				nByteData[6] = 0;
				nByteData[7] = 77;
				game.disp.playSound(29);
				break;
			// 以下是密法
			case NPC_LEIMING:
			case NPC_TIANFA:
			case NPC_GUANGBAO:
			case NPC_BINGCI:
			case NPC_SHIHUN:
			case NPC_LEIBAO:
				nByteData[6] = 0;
				nByteData[7] = 8;
				break;
			// Skill states read nByteData[62]: 1 uses the fixed animation in nByteData[61], 4 adds
			// the action id as a facing, and any other value leaves the animation index unchanged.
			case NPC_TONGYONG:
				nByteData[6] = 0;
				if (nByteData[62] == 1) {
					nByteData[7] = nByteData[61];
				} else if (nByteData[62] == 4) {
					nByteData[7] = (byte) (nByteData[61] + nActionID);
				}

				break;
			// 海怪
			case NPC_HAIGU:
				// 旋涡
			case NPC_XUANWO:
				// 诱惑
			case NPC_YOUHUO:
				// 连刀
			case NPC_LIANDAO:
				// 回血
			case NPC_HUIXUE:
			case NPC_SHENGGUANG:
				// 缠绕
			case NPC_CHANRAO:
			case NPC_PENHUO:
			case NPC_PENDU:
			case NPC_PENBING:
				nByteData[6] = 0;
				if (nByteData[62] == 1) {
					nByteData[7] = nByteData[61];
				} else if (nByteData[62] == 4) {
					nByteData[7] = (byte) (nByteData[61] + nActionID);
				}

				break;
			default:
				nByteData[12] = 0;
				nByteData[6] = 0;
				nByteData[7] = (byte) nActionID;
				break;
			}
		}
	}

	/**
	 * Places the object on grid cell (nNpcX, nNpcY), stores it as the start cell as well, and
	 * derives the pixel position. Combatants get no AI target and have bCombatant set. Only
	 * animated objects receive type, frames and draw data, with the defence box taken from frame 0
	 * and the size from the first frame rectangle. Requires init first.
	 */
	void setData(int nNpcX, int nNpcY, short[][] nDrawPos, int nObjSpeed, int nTriggerNPCID, int nDrawData) {
		nByteData[0] = nByteData[2] = (byte) nNpcX;
		nByteData[1] = nByteData[3] = (byte) nNpcY;

		if (nByteData.length > 14) {
			nByteData[27] = -1;
			nByteData[28] = -1;
			bCombatant = true;
		} else {
			bCombatant = false;
		}

		bScreen = false;
		game.gridToPos(nByteData[2], nByteData[3], nShortData);

		nByteData[8] = (byte) nTriggerNPCID;

		nByteData[7] = -1;
		this.nDrawData = -1;
		if (nDrawPos != null) {
			this.nObjSpeed = nObjSpeed;// Type
			this.nDrawPos = nDrawPos;
			this.nDrawData = nDrawData;

			fillKeyFrameData(0, 0, 2);

			short[] frameRect = new short[4];
			short[] wrect = this.nDrawPos[0];
			// Only the rectangle's width and height are kept, so the grid coordinates passed as
			// position do not affect them.
			game.disp.getFrameRect(nNpcX, nNpcY, wrect[0], frameRect, -1);
			nObjW = (short) (frameRect[2] - frameRect[0]);
			nObjH = (short) (frameRect[3] - frameRect[1]);
		}
		nShortData[2] = 0;
		nKeepAction = false;
		center = false;
		stop = false;
	}

	/**
	 * With Rw false, builds all stats from character row enemyID. With Rw true, it is a level up:
	 * 30 more max HP, 10 more max MP, a full refill and 5 status points each for player and pet.
	 * Frameless and type 50 objects are left alone.
	 */
	void setLevel(int level, int enemyID, int NPCtype, boolean Rw) {
		if (nDrawPos == null || ((nObjSpeed >> 4) & 63) == 50) {
			return;
		}

		nShortData[25] = (short) level;

		if (!Rw) {
			// A level of 0 or less follows the player's level plus getRand(5) - 1, clamped to 1 to
			// 255; for example, player level 10 and a roll of 3 give 12.
			if ((nShortData[25]) <= 0) {
				nShortData[25] = game.player.nShortData[25];
				nShortData[25] += game.getRand(5) - 1;
				if (nShortData[25] < 1) {
					nShortData[25] = 1;
				} else if (nShortData[25] > 255) {
					nShortData[25] = 255;
				}
			}
			this.enemyID = (short) enemyID;

			// Columns 12 and 13 give the frame delay and step, and the copies in slots 31 and 32
			// let status effects and reset restore them.
			nByteData[74] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 11, 0, null, false);
			nByteData[75] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 12, 0, null, false);
			nByteData[31] = nByteData[75];
			nByteData[22] = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 13, 0, null, false);
			nByteData[32] = nByteData[22];

			nByteData[30] = 0;

			if (nByteData[13] == 1) {
				// Player: equipment ids from columns 14 to 21 go into slots 15 to 22. Negative
				// values get 256 added, so ids read back as signed bytes become 128 to 255.
				for (int i = 0; i < 8; i++) {
					nShortData[i + 15] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i + 14, 0, null, false);
					if (nShortData[i + 15] < 0) {// 避免移位成负数
						nShortData[i + 15] += 256;
					}
				}
			} else {
				nByteData[49] = 0;
				nByteData[14] = 50;
				nShortData[15] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 3, 0, null, false);

				byte levelUpType;
				int vecSpecial;
				byte vecAddition;

				// Monsters read four groups of three columns starting at 14: a level-up type into
				// byte slots 50 to 53, an addition into byte slots 15 to 18, and an unsigned
				// special value into short slots 16 to 19.
				for (int i = 0; i < 4; i++) {
					levelUpType = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i * 3 + 14, 0, null, false);
					vecSpecial = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i * 3 + 15, 0, null, false);
					if (vecSpecial < 0) {
						vecSpecial += 256;
						vecSpecial = (short) vecSpecial;
					}
					vecAddition = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i * 3 + 16, 0, null, false);
					nByteData[i + 50] = levelUpType;
					nByteData[i + 15] = vecAddition;
					nShortData[i + 16] = (short) vecSpecial;
				}
			}

			// Column 1 is split into decimal digits, thousands first: 1234 stores 1, 2, 3 and 4 in
			// slots 23 to 26.
			short value = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 1, 0, null, false);
			int base = 1000;
			for (int i = 0; i < 4; i++) {
				nByteData[i + 23] = (byte) (value / base);
				value -= nByteData[i + 23] * base;
				base /= 10;
			}

			nByteData[39] = nByteData[24];

			String[] vecName = new String[1];
			vecName[0] = "";
			game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 28, 0, vecName, false);
			// Column 28 holds '%'-separated lists of attack type, mode, shape, freq and cdtime,
			// each list separated by '/'. Attack i takes the i-th item of every list plus the 14
			// '%'-separated fields of its attack table row.
			if (!vecName[0].equals("")) {// attack type
				vecName = game.disp.splitString(vecName[0], '%');// atctype%mode

				String[] atype = game.disp.splitString(vecName[0], '/');// atctype
				String[] mode = game.disp.splitString(vecName[1], '/');// mode
				String[] shape = game.disp.splitString(vecName[2], '/');// SHape:Index
				String[] freq = game.disp.splitString(vecName[3], '/');// freq
				String[] cdtime = game.disp.splitString(vecName[4], '/');// cdtime

				String[] data = { "" };

				nAttack = new byte[atype.length][18];
				for (int i = 0; i < atype.length; i++) {
					game.disp.vecGetSetData(game.disp.nAttackData, Integer.parseInt(atype[i]), 0, 0, data, false);

					data = game.disp.splitString(data[0], '%');
					nAttack[i][0] = (byte) Integer.parseInt(data[0]);// ID

					nAttack[i][1] = (byte) Integer.parseInt(mode[i]);
					nAttack[i][2] = (byte) Integer.parseInt(shape[i]);
					nAttack[i][3] = (byte) Integer.parseInt(freq[i]);
					nAttack[i][4] = (byte) Integer.parseInt(cdtime[i]);
					nAttack[i][5] = (byte) Integer.parseInt(data[1]);
					nAttack[i][6] = (byte) Integer.parseInt(data[2]);
					nAttack[i][7] = (byte) Integer.parseInt(data[3]);
					nAttack[i][8] = (byte) Integer.parseInt(data[4]);
					nAttack[i][9] = (byte) Integer.parseInt(data[5]);
					nAttack[i][10] = (byte) Integer.parseInt(data[6]);
					nAttack[i][11] = (byte) Integer.parseInt(data[7]);
					nAttack[i][12] = (byte) Integer.parseInt(data[8]);
					nAttack[i][13] = (byte) Integer.parseInt(data[9]);
					nAttack[i][14] = (byte) Integer.parseInt(data[10]);
					nAttack[i][15] = (byte) Integer.parseInt(data[11]);
					nAttack[i][16] = (byte) Integer.parseInt(data[12]);
					nAttack[i][17] = (byte) Integer.parseInt(data[13]);
				}
			}

			vecName[0] = "";
			game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 29, 0, vecName, false);
			if (!vecName[0].equals("")) {
				// Column 29 holds '/'-separated skill ids and levels joined by '%'. Each skill id
				// is a row index into nSkill, filled with type, level, SP cost, attribute and
				// attack name from the skill table.
				vecName = game.disp.splitString(vecName[0], '%');// skillID%level
				String[] skillID = game.disp.splitString(vecName[0], '/');
				String[] skillLevel = game.disp.splitString(vecName[1], '/');
				byte ID;// itemID
				for (int i = 0; i < skillID.length; i++) {
					ID = (byte) Integer.parseInt(skillID[i]);
					nSkill[ID][0] = gamedata.SkillType(ID);// Type
					nSkill[ID][1] = (byte) Integer.parseInt(skillLevel[i]);// level
					nSkill[ID][3] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, ID, 1, 0, null, false);// spCost
					nSkill[ID][5] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, ID, 8, 0, null, false);// 攻击名称
					nSkill[ID][2] = nSkill[ID][4] = (byte) game.disp.vecGetSetData(game.disp.nSkillData, ID, 4, 0, null, false);// Attribute
				}
			}

			// Column 2 is max HP, and columns 3 to 6 fill short slots 6 to 9, starting with max
			// MP.
			for (int i = 0; i < 5; i++) {
				if (i == 0) {
					nIntData[1] = game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i + 2, 0, null, false);
				} else {
					nShortData[i + 5] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, i + 2, 0, null, false);
				}
			}
			nShortData[24] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 7, 0, null, false);
			nShortData[10] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 8, 0, null, false);
			nShortData[12] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 10, 0, null, false);

			// Player only: rebuilds the equipment rows from the equipped ids, then adds each
			// item's defence, attack, base-stat bonuses and special bonuses.
			if (nByteData[13] == 1) {
				for (int i = 0; i < game.player.nFurnishment.length; i++) {
					game.player.nFurnishment[i][0] = game.player.nShortData[i + 15];
					game.player.nFurnishment[i][1] = 0;
					game.player.nFurnishment[i][2] = 1;
					game.player.nFurnishment[i][3] = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nShortData[i + 15] - 1, 1, 0, null, false);
					game.player.nFurnishment[i][4] = 0;
					game.player.nFurnishment[i][5] = 0;
					game.player.nFurnishment[i][6] = 0;
					game.player.nFurnishment[i][7] = 0;
					game.player.nFurnishment[i][8] = 0;
					game.player.nFurnishment[i][9] = 0;
					game.player.nFurnishment[i][10] = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, game.player.nShortData[i + 15] - 1, 14, 0, null, false);
				}

				for (int i = 0; i < 8; i++) {
					if (nShortData[i + 15] != 0) {
						short mainProperty = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 7, 0, null, false);// 防御
						nShortData[12] += mainProperty;

						short attack = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 6, 0, null, false);// 攻击
						nShortData[23] += attack;

						// Bits 0 to 4 of column 2 select which base stats the item raises, with
						// the values read in order from column 3 on. Example: mask 5 (bits 0 and
						// 2) adds column 3 to slot 5 and to max HP, and column 4 to slot 7.
						short bonusMask = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 2, 0, null, false);
						int nAddID = 0;
						if (bonusMask > 0) {
							for (int j = 0; j < 5; j++) {

								if ((bonusMask >> j & 1) == 1) {
									short suit = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, nAddID + 3, 0, null, false);

									nShortData[j + 5] += suit;
									if (j == 0) {
										nIntData[1] += suit;
									}
									nAddID++;
								}
							}
						}
						// Bits 0 to 7 of column 8 likewise select nEspecial slots, with values
						// read from column 9 on.
						int nSpecial = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 8, 0, null, false);
						if (nSpecial < 0) {
							nSpecial += 256;
							nSpecial = (short) (nSpecial);
						}
						if (nSpecial > 0) {
							nAddID = 0;
							for (int j = 0; j < 8; j++) {
								if ((nSpecial >> j & 1) == 1) {
									short suit = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, nAddID + 9, 0, null, false);
									nEspecial[j] += suit;
									nAddID++;
								}
							}
						}
					}
				}

				// 套装加成
				byte suitID1 = 0;
				// Suit bonuses: up to four distinct suit ids are tracked. For each new suit the
				// equipped pieces are counted, and if the count reaches the item's column 16
				// value, every piece of that suit adds its column 18 special bonuses, read from
				// column 19 on.
				byte suitID2 = 0;
				byte suitID3 = 0;
				byte suitID4 = 0;

				for (int i = 0; i < 8; i++) {
					byte suitID = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 17, 0, null, false);
					byte suitNum = (byte) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[i + 15] - 1, 16, 0, null, false);
					// The check against the ids already seen keeps a suit from being applied once
					// per piece.
					if (suitID > 0 && suitID1 != suitID && suitID2 != suitID && suitID3 != suitID && suitID4 != suitID) {
						if (suitID1 == 0) {
							suitID1 = suitID;
						} else if (suitID2 == 0) {
							suitID2 = suitID;
						} else if (suitID3 == 0) {
							suitID3 = suitID;
						} else if (suitID4 == 0) {
							suitID4 = suitID;
						}
						byte suitCount = 0;
						for (int k = 0; k < 8; k++) {
							if (game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[k + 15] - 1, 17, 0, null, false) == suitID) {
								suitCount++;
							}
						}

						if (suitCount >= suitNum) {
							int nAddID = 0;
							for (int j = 0; j < 8; j++) {

								if (game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[j + 15] - 1, 17, 0, null, false) == suitID) {
									int SuitSpecial = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[j + 15] - 1, 18, 0, null, false);
									if (SuitSpecial < 0) {
										SuitSpecial += 256;
										SuitSpecial = (short) (SuitSpecial);
									}
									if (SuitSpecial > 0) {
										nAddID = 0;
										for (int k = 0; k < 8; k++) {

											if ((SuitSpecial >> k & 1) == 1) {
												short suit = (short) game.disp.vecGetSetData(game.disp.nFurnishmentData, nShortData[j + 15] - 1, 19 + nAddID, 0, null, false);

												nEspecial[k] += suit;
												nAddID++;
											}
										}
									}
								}

							}
						}

					}

				}
			} else {
				// Monsters take attack high from column 9; the player's comes from the damage
				// formula in RunAttack.
				nShortData[11] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 9, 0, null, false);
			}

			// Experience reward from column 26 and crit from column 27; HP and MP start full.
			nShortData[14] = (short) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 26, 0, null, false);
			Critical = (byte) game.disp.vecGetSetData(game.disp.nCharacterData, enemyID, 27, 0, null, false);
			nIntData[0] = nIntData[1];
			nShortData[4] = nShortData[6];

		} else {// 升级
			// Level up: levels above 255 are clamped and get no rewards; otherwise title checks 16
			// to 21 run first.
			if ((nShortData[25]) > 255) {
				nShortData[25] = 255;
			} else {
				game.CheckTitleLevel(16, true);
				game.CheckTitleLevel(17, true);
				game.CheckTitleLevel(18, true);
				game.CheckTitleLevel(19, true);
				game.CheckTitleLevel(20, true);
				game.CheckTitleLevel(21, true);

				nIntData[1] += 30;// 最大HP
				nShortData[6] += 10;// 最大MP

				nIntData[0] = nIntData[1];
				nShortData[4] = nShortData[6];
				game.player.nStatusPoint += 5;
				game.player.nPetStatusPoint += 5;

			}
		}
	}
}
