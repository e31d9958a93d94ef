/*
 * Runs the game's main loop and screen state machine: it parses the packed resource header from
 * assets, keeps reference-counted caches of images and animation frames, turns keys and touches
 * into per-tick input, and draws each screen with a software sprite renderer. run() loads the
 * first UI sets, builds the Games object and saved settings, then repeats updateKeyStates,
 * updateWorld and a repaint request in 40 ms ticks. The key and pointer callbacks only record
 * state (nKey, nPressed, nReleased, nPointX/Y), which getKey and getPointer consume once per tick.
 * nStatus selects the screen; updateKeyStates sets PressKey or screen state, and updateWorld acts
 * on it to change screens. Every drawing path decodes packed ints from nFramePos and nDrawPos, so
 * a UI set or map must be loaded through resLoadUI or resLoadMap before it is drawn.
 */
package com.yc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.snowfish.cn.ganga.offline.helper.SFCommonSDKInterface;
import com.snowfish.cn.ganga.offline.helper.SFGameExitListener;
import com.ycgame.thor2.GameActivity;
import com.ycgame.thor2.GameThread;
import com.ycsoft.ChannelInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import sevn.android.api.lcdui.Font;
import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;
import sevn.android.api.media.Manager;
import sevn.android.api.media.Player;
import sevn.android.api.media.VolumeControl;

/**
 * run() is the body of the game loop; the constructor stores the instance in the static mainDisp
 * so other code can reach it.
 */
public class MainDisp implements Runnable {
	public static final boolean tencentVersion = false;
	public static final boolean YijieVersion=true;
	public static final boolean dianxinVersion=false;
	public static final boolean YidongVersion=false;
	public static final boolean umengSDK=true;
	public static final boolean LiantongVersion = false;
	public static final boolean LogoShow = false;
	public static int lastSaveID = 0;

	public static boolean alive = false;
	
	/**
	 * Type codes shared by loadData and writeData; each selects the array type that follows the
	 * length prefix.
	 */
	static final byte DT_STRING = 0;
	static final byte DT_INT = 1;

	static final byte DT_SHORT = 2;

	static final byte DT_BYTE = 3;

	static final byte MOK = 1;
	static final byte MCANCEL = 2;
	static final byte MCLOSE = 4;
	static final byte MUPDATE = 8;

	/**
	 * Current screen. It holds the ST* constants plus the bare values 2, 3 and 4, which doSelect,
	 * paint, updateKeyStates and updateWorld use for the option, help and about screens.
	 */
	public static byte nStatus;
	/**
	 * Ratio of the real screen size to the design size, set in run(); a 720-wide screen on a
	 * 240-wide design gives px = 3.0.
	 */
	public static float px;
	public static float py;
	/**
	 * Design resolution read from the header when its extended flag is set; all drawing, clipping
	 * and touch areas use these dimensions.
	 */
	public static short decWidth,decHeight;
	static byte decID = 0;
	/**
	 * Set by hideNotify; the loop in run() then only reads input and sleeps until Fin_turnStatus
	 * or showNotify clears it.
	 */
	public static boolean bSleepThread = false;

	public static MainDisp mainDisp = null;
	public static Games game;
	public static boolean isLoad = false;
	public static int screenWidth,screenHeight;
	public static int s_time = 0;
	static boolean sound_show;
	static boolean link_show = false;
	/**
	 * Indices into strGameData; each entry is newline-separated text read line by line with
	 * getSubString. IDS_MENUS2 and IDS_SMS share the value 11.
	 */
	static final byte IDS_MENUS = 0;
	static final byte IDS_MENUR = 1;
	static final byte IDS_STUDIO = 2;
	static final byte IDS_HELP = 3;
	static final byte IDS_INFO = 4;
	static final byte IDS_CMD = 5;
	static final byte IDS_LOAD = 6;
	static final byte IDS_MAP = 7;

	static final byte IDS_STRING = 8;

	static final byte IDS_TIPS = 9;
	static final byte IDS_SAVEMAP = 10;

	static final byte IDS_MENUS2 = 11;
	static final byte IDS_SMS = 11;

	static final byte IDS_ABOUT = 12;

	static final byte IDS_JJC = 13;

	public static final byte STMenu = 100;

	static final byte IDS_LEVEL = 16;
	static final byte IDS_POINTINFO = 17;
	static final byte IDS_TASK = 18;

	/**
	 * Reference count per animation frame, parallel to nFramePos; resetDib loads a frame when its
	 * count is above 0 and drops it at 0 or below.
	 */
	private static byte[] nFramCount; 
	public static final boolean MMVersion = false;
	private final byte STLogo = 0;

	private final byte STStart = 1;
	public final byte STRun = 101;
	public final byte STPause = 102;
	public final byte STRms = 103;
	public final byte STLoading = 104;
	public final byte STDialogue = 105;
	public final byte STLink = 106;
	public final byte STMusic = 107;
	public final byte STAnimation = 108;

	public final byte MNewGame = 0;
	public final byte MLoadGame = 1;
	public final byte MOption = 2;
	public final byte MHelp = 3;
	public final byte MAbout = 4;
	public final byte MMoreGame = 5;
	public final byte MQuit = 6;
	
	public final boolean SMS = false;

	protected RMSMg Rms;
	public final boolean isDrawAboutInfo = true;
	public final boolean SMSMode = true;
	 
	public boolean ShopOpen = false; 
	public static final boolean AutoSaveMode = true;
	protected String[] strOpt;
	private String[] strHelp;
	private String[] strAbout;
	boolean PressKey = false;
	boolean initGame = false;
	boolean initLoading = false;
	boolean isInfoTalk = false;
	int iReturn = 0;
	public boolean bDrawLoad = true;
	Graphics gg;
	Player mplayer;
	private int arms;
	private String strResource = "res.png";
	private String strUIResource = "resUI.bin";
	private String strDataSets = "resDataSets.bin";
	private String strFiles = "resFiles.bin"; 
	private String strImg = "resimg.png";
	private String resFrame = "resFrame.bin";
	/**
	 * Ticks between scripted tutorial steps in updateKeyStates; with 40 ms ticks one step lasts
	 * 400 ms.
	 */
	private short nBasicOperateTime = 10;
	private boolean bLoadShow = true;
	/**
	 * nSaveStatus is the in-game screen to reopen after a load; nSaveMainStatus is the screen
	 * restored when leaving pause.
	 */
	public byte nSaveStatus, nSaveMainStatus, nSaveStatusBeforeRunConfirm,
			nPreDialogStatus;
	protected byte nInfoSelect, nInfoType;
	public byte nOldStatus;
	/**
	 * Loading progress in percent; paint shows the overlay only while it is above 0, so -1 hides
	 * it.
	 */
	public byte nLoadPecent;
	int nMap;
	/**
	 * Offset tables from the header: [1] data sets in resDataSets.bin, [2] blocks in resFiles.bin,
	 * [3] one entry per image, [4] UI sets in resUI.bin, [5] one entry per map, [6] frames in
	 * resFrame.bin.
	 */
	private int[][] nResPos;
	/**
	 * Image cache indexed by image id, with counts in nImgCount; an entry stays null until
	 * resetDib loads it.
	 */
	protected Image[] drawImg;

	private byte[] nImgCount;
	private Thread thread;
	protected String[] strGameData;
	protected int[] nGameData;
	protected int[] nArea;
	protected short[] nUIRplcmt;
	/**
	 * Two ints per drawable. The first packs the image id (bits 22-31), source x + 1024 (bits
	 * 11-21) and source y + 1024 (bits 0-10); the second packs the orientation (bits 24-31), width
	 * (bits 12-23) and height (bits 0-11).
	 */
	private int[] nDrawPos;
	/**
	 * For each frame, one int per placed drawable: drawable id in bits 20-31, x offset + 512 in
	 * bits 10-19, y offset + 512 in bits 0-9; a top byte of 255 marks an entry that is not drawn.
	 */
	protected int[][] nFramePos;
	protected int[] nObjSpeed;
	protected short[][][] nObjPos;
	private Vector[] vctUI = new Vector[4];
	/**
	 * Pairs of raw key code and mapped key code; keyPressed and keyReleased replace a raw code
	 * with its partner before recording it.
	 */
	public byte[] keyTable = null;
	static final int KEY_CLEAR = -8, KEY_MENU = -9;
	/**
	 * nKey is the key currently held; nPressed and nReleased are tick counters that getKey uses so
	 * a quick tap is still reported.
	 */
	private int nKey = 0;
	private byte nPressed = 0, nReleased = 0;
	public static final int KEY_SOFTKEY1 = -6,KEY_SOFTKEY2 = 4, KEY_UP_ARROW = 19, KEY_DOWN_ARROW = 20,
	KEY_LEFT_ARROW = 21, KEY_RIGHT_ARROW = 22,KEY_SOFTKEY3 = 23,KEY_PAUSE = 100;
	
	public static final int KEY_NUM0 = 7, KEY_NUM1 = 8, KEY_NUM2 = 9,
			KEY_NUM3 = 10, KEY_NUM4 = 11, KEY_NUM5 = 12, KEY_NUM6 = 13,
			KEY_NUM7 = 14, KEY_NUM8 = 15, KEY_NUM9 = 16, KEY_STAR = 17,
			KEY_POUND = 18;
	
	/**
	 * nStop is set to -1 by keyReleased and consumed by getKey; nTimer counts loop ticks and
	 * drives menu and arrow animation.
	 */
	public int nStop = 0, nTimer = 0;

	protected Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
			Font.SIZE_SMALL);

	/**
	 * Text line height, font height plus 2 pixels, used to work out how many lines fit when
	 * scrolling.
	 */
	protected byte nLineH = (byte) (font.getHeight() + 2);
	/**
	 * Each ui* vector holds one UI set from resLoadUI: element 0 image ids, element 1 the frame
	 * sequence, element 2 frame ids.
	 */
	public Vector uiMenu = new Vector();
	protected Vector uiImg = new Vector();

	private boolean bStopThread = false;
	private String[] strMenu;

	private byte nMenuLine;
	private int nMenuX, nMenuY;
	protected Vector uiSTStatus = new Vector();
	protected Vector uiSTRole = new Vector();
	protected Vector uiNumValue = new Vector();
	protected Vector uiBigNumValue = new Vector();
	protected Vector uiStartMenu = new Vector();
	protected Vector uiStartMenuA = new Vector();
	protected Vector uiLoading = new Vector();
	protected Vector uiTitle = new Vector();
	protected Vector uiAnimation = new Vector();
	/**
	 * Each data vector holds a set from resLoadData: field names, field masks, then one String[]
	 * and one int[] per record, read through vecGetSetData.
	 */
	protected Vector nSkillData = new Vector(); 
	protected Vector nCharacterData = new Vector();
	protected Vector nAttackData = new Vector();
	protected Vector nItemData = new Vector();
	protected Vector nPotionsData = new Vector();
	protected Vector nFurnishmentData = new Vector();
	protected Vector nCompountData = new Vector();
	protected Vector nTaskData = new Vector();
	protected Vector nPetData = new Vector();

public int nLoadingTime=0;

	public int nAnimationTime = 0;
	public int nAnimationLength = 0;
	/**
	 * Slot 0 plays background music; slots 1 to 12 hold effects for sound numbers 21 to 32.
	 */
	Player[] nplayer = new Player[13];
	/**
	 * Music number and loop count last started, so Fin_turnStatus can restart the same track after
	 * pause.
	 */
	byte nSoundIndex = -1;
	byte nSoundCount = -1;
	protected boolean bSound = true;
	/**
	 * Volume step 0 to 4; playSound maps 1 to 4 onto volume levels 20, 40, 60 and 80.
	 */
	protected byte soundLevel = 2;
	protected boolean RmsSave = false;
	protected int savedSoundLevel = 0;
	private byte startCover = 0;
	protected byte revive = 0;

	protected byte[] nSMSData = new byte[2];
	public byte[] nSMSEver = new byte[9];
	protected byte[] nSMSSendNum = new byte[12];
	protected byte TipsNum = 0;
	boolean Bversion = true;
	boolean BIsLoading = false;
	
	/**
	 * Background music number per map, read as sound[game.TollGate] when the option screen
	 * restarts music during play.
	 */
	public byte[] sound = { 5, 5, 7, 7, 7, 1, 1, 1, 4, 3, 5, 5, 5, 7, 7, 7, 1,
			1, 7, 7, 3, 3, 3, 3, 4, 5, 5, 5, 5, 2, 2, 2, 2, 5, 5, 5, 2, 2, 2,
			2, 4, 5, 3, 3, 4, 7, 7, 6, 4, 6, 6, 4, 7, 7, 4, 1, 1, 1, 4, 4, 1,
			4, 6 };
			
	int nLogoTime = 0;
	/**
	 * Target tick length in milliseconds for the loop in run(), about 25 ticks per second.
	 */
	final short FRAME_TIME = 40;
	private short nPointX;
	private short nPointY;
	private short nPoint;
	public final byte TypeWeapon = 1;
	public final byte TypeHead = 2;
	public final byte TypeArmor = 3;
	public final byte TypeBoots = 4;
	public final byte TypeShield = 5;
	public final byte TypeRing = 6;
	public final byte TypeNecklace = 7;
	public final byte TypeWinds = 8;
	public final byte TypeHp = 9;
	public final byte TypeMp = 10;
	public final byte TypeJewel = 11;
	public final byte TypeFm = 12;
	public final byte TypeJinglian = 13;
	public final byte TypeFudai = 14;
	public final byte TypePet = 15;
	public final byte TypeSucai = 16;
	
	public boolean bShowTouchArea = false;
	
	int nLinkPage = 0;
	boolean GrayScreen = false;

	/**
	 * Alternate image lists: entry 0 of each list is the base image id, and huanImageIndex picks
	 * the list entry that drawImg draws in its place; index 0 keeps the base.
	 */
	public short[][] huanImageId;
	public short[] huanImageIndex;
	
	public Image cover ;
	
	/**
	 * Reads the header of res.png from assets in a fixed order, so the reads below must keep the
	 * stored order: flag word, offset tables, a skipped string, text and number tables, drawables,
	 * objects, optional screen and key data, then alternate image lists.
	 */
	public MainDisp() 
	{

		try {

			// Published first so code reached during loading can already use the static instance.
			mainDisp = this;

			DataInputStream stream = new DataInputStream(GameActivity
					.getInstance().getAssets().open(strResource));
			int nFlag = stream.readInt();

			// Bit 23 says whether the screen size and key table follow; the top byte is the number
			// of offset tables. For example 0x07800000 gives 7 tables with the extra block
			// present.
			boolean bExFlag = (((nFlag >> 23) & 1)) != 0;

			nResPos = new int[nFlag >> 24][];
			for (int i = 0; i < nResPos.length; i++) {
				nResPos[i] = (int[]) loadData(stream, 0, DT_INT);
			}

			// The image and frame caches are sized from the lengths of tables 3 and 6, so those
			// tables must be present in the header.
			drawImg = new Image[nResPos[3].length];
			nImgCount = new byte[drawImg.length];
			for (int i = 0; i < nImgCount.length; i++) {
				nImgCount[i] = 0;
			}
			stream.readUTF();

			strGameData = (String[]) loadData(stream, 0, DT_STRING);
			nGameData = (int[]) loadData(stream, 0, DT_INT);
			nArea = (int[]) loadData(stream, 0, DT_INT);
			nUIRplcmt = (short[]) loadData(stream, 0, DT_SHORT);
			for (int i = 0; i < vctUI.length; i++) {
				vctUI[i] = new Vector();
			}
			// The stored count is in drawables, two ints each. loadData with an explicit length
			// reads exactly that many ints with no prefix, so the first array only supplies the
			// size.
			nDrawPos = new int[stream.readShort() << 1];
			nDrawPos = (int[]) loadData(stream, nDrawPos.length, DT_INT);

			nFramePos = new int[nResPos[6].length][];
			nFramCount = new byte[nFramePos.length];

			short nObjCount = stream.readShort();
			// A stored count of 0 or below is lifted by 256, so 0 means 256 objects and -56 means
			// 200.
			if (nObjCount <= 0) {
				nObjCount += 256;
			}

			nObjSpeed = new int[nObjCount];
			nObjPos = new short[nObjCount][][];
			for (int i = 0; i < nObjCount; i++) {
				nObjSpeed[i] = stream.readInt();
				byte nSize = stream.readByte();

				nObjPos[i] = new short[nSize][];
				for (int j = 0; j < nSize; j++) {
					nObjPos[i][j] = (short[]) loadData(stream, 0, DT_SHORT);
				}

			}

			if (bExFlag) {
				decID = stream.readByte();

				decWidth = stream.readShort();

				decHeight = stream.readShort();

				byte bKey = stream.readByte();

				if (bKey > 0) {
					// bKey pairs of bytes follow, raw key then mapped key.
					keyTable = (byte[]) loadData(stream, bKey << 1, DT_BYTE);
				}
			}

			short nChCnt = stream.readShort();
			short nChangeSize = 0;
			
			// Alternate lists are optional; with a count of 0 huanImageId stays null and drawImg
			// skips substitution.
			if (nChCnt > 0) {
				huanImageId = new short[nChCnt][];
				huanImageIndex = new short[nChCnt];
				
				for (int i = 0; i < nChCnt; i++) {
					nChangeSize = stream.readShort();
					huanImageId[i] = new short[nChangeSize];
					for (int j = 0; j < nChangeSize; j++) {
						huanImageId[i][j] = stream.readShort();
					}
				}
			}

			stream.close();

			try {
				cover = Image.createImage("/cover.png");

			} catch (IOException e) {
				e.printStackTrace();
			}

			resLoadData(0, new Vector());

		} catch (Exception e) {

		}
	}

	/**
	 * Recolours an image by palette: the first nRed pixels, read row by row, form the palette and
	 * become the key colour ntestAlp; each later pixel equal to palette entry j keeps its RGB and
	 * takes alpha nColor[j]. With nRed = 2 and nColor = {128, 255}, pixels matching the first
	 * palette pixel become half transparent.
	 */
	private Image Fin_BatLightArray(Image image, int nRed, int[] nColor) {
		int nWidth = image.getWidth();
		int nHeight = image.getHeight();
		int[] nRgb = new int[nWidth * nHeight];
		int[] nPalette = null;
		try {
			image.getRGB(nRgb, 0, nWidth, 0, 0, nWidth, nHeight);
			nPalette = new int[nRed];
			for (int i = 0; i < nPalette.length; i++) {
				nPalette[i] = nRgb[i];
				nRgb[i] = ntestAlp;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < nRgb.length; i++) {
			// Key-colour pixels, including the palette cells just overwritten, all end up as
			// ntestAlp.
			if (nRgb[i] == ntestRGB || nRgb[i] == ntestAlp) {
				nRgb[i] = ntestAlp;
			} else {
				// If getRGB throws, nPalette stays null and this loop throws a NullPointerException.
				for (int j = 0; j < nPalette.length; j++) {
					if (nRgb[i] == nPalette[j]) {
						nRgb[i] &= 0xFFFFFF;
						nRgb[i] |= (nColor[j] << 24);
						break;
					}
				}

			}
		}

		return Image.createRGBImage(nRgb, nWidth, nHeight, true);

	}

	static void draw5DString(String sText, int nX, int nY, Graphics g,
			int nColor, int nDarkColor, int nAnchor) {
		g.setColor(nDarkColor);
		g.drawString(sText, nX, nY, nAnchor);
		g.drawString(sText, nX, nY, nAnchor);
		g.drawString(sText, nX, nY, nAnchor);
		g.drawString(sText, nX, nY, nAnchor);
		g.setColor(nColor);
		g.drawString(sText, nX, nY, nAnchor);
	}

	static void drawDString(String sText, int nX, int nY, Graphics g,
			int nColor, int nDarkColor) {
		g.setColor(nDarkColor);
		g.drawString(sText, nX, nY, Graphics.TOP | Graphics.LEFT);
		g.setColor(nColor);
		g.drawString(sText, nX, nY, Graphics.TOP | Graphics.LEFT);
	}

	static void drawDString(String sText, int nX, int nY, Graphics g,
			int nColor, int nDarkColor, int nAnchor) {
		g.setColor(nDarkColor);
		g.drawString(sText, nX, nY, nAnchor);
		g.setColor(nColor);
		g.drawString(sText, nX, nY, nAnchor);
	}

	/**
	 * Draws the menu recorded by getMenu; until getMenu runs, or after doSelect clears strMenu,
	 * nothing is drawn.
	 */
	private void drawStatus(Graphics g) {
		if (strMenu == null) {
			return;
		}
		drawMenu(g, strMenu, nMenuX, nMenuY, nMenuLine, nTimer);
	}

	/**
	 * The rectangle is {left, top, right, bottom} with every edge inclusive, so a point on the
	 * right or bottom edge still counts.
	 */
	static boolean isInRect(int[] nR, int nX, int nY) {
		if (nX < nR[0] || nX > nR[2] || nY < nR[1] || nY > nR[3]) {
			return false;
		}
		return true;
	}

	static boolean isInRect(int[] nR, int nX, int nY, int nSrfHeight) {
		if (nX < nR[0] || nX > nR[2] || nY < nR[1] || nY > nR[3]) {
			return false;
		}
		return true;
	}

	/**
	 * Intersects nR1 into nR2 in place and returns whether the overlap has positive area. nR1
	 * {0,0,10,10} with nR2 {5,5,20,20} leaves nR2 as {5,5,10,10} and returns true. The x edges are
	 * written before the y test, so nR2 changes even when false is returned.
	 */
	static boolean isUnionRect(short[] nR1, short[] nR2) {
		nR2[0] = (short) Math.max(nR1[0], nR2[0]);
		nR2[2] = (short) Math.min(nR1[2], nR2[2]);
		if (nR2[2] > nR2[0]) {
			nR2[1] = (short) Math.max(nR1[1], nR2[1]);
			nR2[3] = (short) Math.min(nR1[3], nR2[3]);
			if (nR2[3] > nR2[1]) {
				return true;
			}
		}
		return false;
	}

	// nFlag: 1 = left/right keys, 2 = up/down keys, 4 = wrap around
	static int runLRUD(int nOS, int nItem, int nKey, int nFlag) {
		if (((nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) && ((nFlag & 2) != 0))
			|| ((nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6) 
					&& ((nFlag & 1) != 0))) {
			if (nOS + 1 < nItem) {
				nOS++;
			} else if ((nFlag & 4) != 0) {
				nOS = 0;
			} 
		}

		if (((nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2) && ((nFlag & 2) != 0))
			|| ((nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4) 
					&& ((nFlag & 1) != 0))) {
			if (nOS > 0) {
				nOS--;
			} else if ((nFlag & 4) != 0) {
				nOS = nItem - 1;
			} 
		}
		return nOS;
	}

	/**
	 * Moves by a whole row of num_line items in a grid. With num_line 4 and nOS 5, up gives 1; at
	 * nOS 2, up wraps to nSize - 1 when bit 4 is set and otherwise stays.
	 */
	static int runLRUD(int nOS, int nSize, int nKey, int nFlag,int num_line) {
		if (((nKey == MainDisp.KEY_DOWN_ARROW || nKey == MainDisp.KEY_NUM8) && ((nFlag & 2) != 0))
			|| ((nKey == MainDisp.KEY_RIGHT_ARROW || nKey == MainDisp.KEY_NUM6) 
					&& ((nFlag & 1) != 0))) {
			if (nOS + 1 < nSize) {
				nOS+=num_line;
			} else if ((nFlag & 4) != 0) {
				nOS = 0;
			}
		}

		if (((nKey == MainDisp.KEY_UP_ARROW || nKey == MainDisp.KEY_NUM2) && ((nFlag & 2) != 0))
			|| ((nKey == MainDisp.KEY_LEFT_ARROW || nKey == MainDisp.KEY_NUM4) 
					&& ((nFlag & 1) != 0))) {
			if (nOS > num_line-1) {
				nOS-=num_line;
			} else if ((nFlag & 4) != 0) {
				nOS = nSize - 1;
			}
		}
		return nOS;
	}

	/**
	 * Splits on each nCh and always returns at least one element; an empty string gives one empty
	 * element. The loop only continues while the separator is found past position 0, so a
	 * separator at the very start stops the splitting and stays in the last element.
	 */
	static String[] splitString(String strString, char nCh) {
		Vector nV = new Vector();
		int pos;
		while ((pos = strString.indexOf(nCh)) > 0) {
			nV.addElement(strString.substring(0, pos));
			strString = strString.substring(pos + 1);
		}
		nV.addElement(strString);

		String[] strReturn = new String[nV.size()];
		for (int i = 0; i < nV.size(); i++) {
			strReturn[i] = (String) nV.elementAt(i);

		}
		nV.removeAllElements();
		return strReturn;
	}

	/**
	 * Only the key slot is zeroed; PointerArea skips slots whose key is 0, so the stale
	 * coordinates do no harm.
	 */
	void ClearPointerRect() {
		for (int i = 0; i < pointerRect.length; i++) {
			pointerRect[i][4] = 0;
		}
	}

	/**
	 * Writes the settings record through a temporary RMSMg and always returns true.
	 */
	public boolean FastSaveGame() {
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
		return true;
	}

	/**
	 * Draws strValue one character per drawable entry of the current frame of vUI, using each
	 * entry's position and the drawable's width as the pitch. The drawable's image id picks the
	 * numeral frame: 3, 4 and 5 give frames 11, 12 and 13, anything else frame 7. Characters
	 * beyond the entry count are not drawn.
	 */
	void Fin_GetXY(Graphics g, Vector vUI, int nX, int nY, int nFrame,
			String strValue, short[] nR) {
		if (vUI.size() < 2) {
			return;
		}
		short[] nTemp = (short[]) vUI.elementAt(1);
		int nPo = nTemp[nFrame % nTemp.length];
		int[] intPos = nFramePos[nPo];
		if (intPos.length > 0) {
			for (int i = 0; i < intPos.length; i++)
			{
				if (i < strValue.length()) {
					int nDid = (intPos[i] >> 20) & 0xFFF;
					int nDx = ((intPos[i] >> 10) & 0x3FF) - 512;
					int nDy = (intPos[i] & 0x3FF) - 512;

					int fontType = 7;

					int w = (nDrawPos[(nDid << 1) + 1] >> 12) & 0xFFF;

					if (((nDrawPos[(nDid << 1)] >> 22) & 0x3FF) == 3) {
						fontType = 11;
					}
					if (((nDrawPos[(nDid << 1)] >> 22) & 0x3FF) == 4) {
						fontType = 12;
					}
					if (((nDrawPos[(nDid << 1)] >> 22) & 0x3FF) == 5) {
						fontType = 13;
					}

					// Shifts left by half the string's total width plus 7 so the text sits about
					// centred on the entry; five characters of width 8 move 27 pixels left.
					drawString(g, nDx + nX - (strValue.length() * w) / 2 - 7, 
							nDy + nY,
							strValue.charAt(i) + "", false, nR, fontType, w);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Renders the current game view into an offscreen image of design size, converts each pixel to
	 * grey with weights 3:6:1, and draws the result over the screen with alpha.
	 */
	public void Fin_GrayArray(Graphics g) {
		EffectBuffer = Image.createImage(decWidth, decHeight);
		gg = EffectBuffer.getGraphics();
		game.bUpdate |= 1;
		game.draw(gg);
		int nWidth = EffectBuffer.getWidth();
		int nHeight = EffectBuffer.getHeight();
		int[] nRgbGChange = new int[nWidth * nHeight];
		EffectBuffer.getRGB(nRgbGChange, 0, nWidth, 0, 0, nWidth, nHeight);
		EffectBuffer = null;
		for (int i = 0; i < nRgbGChange.length; i++) {
			int nAlpha = ((nRgbGChange[i] & 0xFF000000)) >> 24;
			int nRed = ((nRgbGChange[i] & 0x00FF0000) >> 16);
			int nGreen = ((nRgbGChange[i] & 0x0000FF00) >> 8);
			int nBule = ((nRgbGChange[i] & 0x000000FF));

			// A pixel with red 100, green 50 and blue 0 gives (300 + 300 + 0) / 10 = 60.
			int nGray = nRed * 3 + nGreen * 6 + nBule;
			nGray /= 10;

			// Pure white RGB becomes fully transparent instead of grey.
			if ((nRgbGChange[i] & 0x00FFFFFF) == 0x00FFFFFF) {
				nRgbGChange[i] = 0x00FFFFFF;
			} else {
				nRgbGChange[i] = (nGray << 16) | (nGray << 8) | nGray;
				nRgbGChange[i] = (nAlpha << 24) | nRgbGChange[i];

			}
		}

		g.drawRGB(nRgbGChange, 0, decWidth, 0, 0, decWidth, decHeight, true);

	}

	/**
	 * Key colours for Fin_LightArray and Fin_BatLightArray; pixels equal to either are treated as
	 * background and written as ntestAlp.
	 */
	public int ntestRGB = 0xFFFF00FF;
	public int ntestAlp = 1677215;

	/**
	 * Gives every non-key pixel the alpha nAlp while keeping its RGB; nAlp = -1 means full opacity
	 * and also lets pixels 0 and 1 supply the key colours when those fields hold 0. With nAlp =
	 * 128, a pixel 0xFF336699 becomes 0x80336699.
	 */
	public Image Fin_LightArray(Image image, int nAlp) {
		int nWidth = image.getWidth();
		int nHeight = image.getHeight();
		int[] nRgb = new int[nWidth * nHeight];
		try {
			image.getRGB(nRgb, 0, nWidth, 0, 0, nWidth, nHeight);
			if (nAlp == -1) {
				if (ntestAlp == 0) {
					ntestAlp = nRgb[0];
				}
				if (ntestRGB == 0) {
					ntestRGB = nRgb[1];
				}
				nAlp = 255;
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		for (int i = 0; i < nRgb.length; i++) {
			if (nRgb[i] == ntestRGB || nRgb[i] == ntestAlp) {
				nRgb[i] = ntestAlp;

			} else {
				nRgb[i] &= 0xFFFFFF;
				nRgb[i] |= (nAlp << 24);
			}
		}
		return Image.createRGBImage(nRgb, nWidth, nHeight, true);

	}

	/**
	 * Loads the in-game HUD UI sets and the nine data sets only when each vector is empty, so
	 * repeated map loads reuse what is already there; Fin_freeData empties them again.
	 */
	protected void Fin_LoadData() {
		
		if (uiSTStatus.size() == 0) {
			resLoadUI(5, uiSTStatus, false);
		}
		
		if (uiSTRole.size() == 0) {
			resLoadUI(3, uiSTRole, false);
		}
		if (uiNumValue.size() == 0) {
			resLoadUI(7, uiNumValue, false);
		}
		if (uiBigNumValue.size() == 0) {
			resLoadUI(8, uiBigNumValue, false);
		}
		if (uiTitle.size() == 0) {
			resLoadUI(10, uiTitle, false);
		}
		if (nSkillData.size() == 0) {
			resLoadData(0, nSkillData);
		} 
		if (nCharacterData.size() == 0) {
			resLoadData(1, nCharacterData);
		} 
		if (nAttackData.size() == 0) {
			resLoadData(2, nAttackData);
		} 
		if (nFurnishmentData.size() == 0) {
			resLoadData(3, nFurnishmentData);
		} 
		if (nCompountData.size() == 0) {
			resLoadData(4, nCompountData);
		}
		if (nItemData.size() == 0) {
			resLoadData(5, nItemData);
		}
		if (nPotionsData.size() == 0) {
			resLoadData(6, nPotionsData);
		}
		if (nTaskData.size() == 0) {
			resLoadData(7, nTaskData);
		}
		if (nPetData.size() == 0) {
			resLoadData(8, nPetData);
		}

	}

	// sounds above 20 are effects in slots 1..; otherwise background music in slot 0
	void Fin_LoadMusic(int nSound) {
		try {

			if (nSound > 20) {
				nplayer[nSound - 20] = Manager.createPlayer(2130968584 + nSound
						- 21);

			} else {
				nplayer[0] = Manager.createPlayer(2130968576 + nSound);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases the references taken by Fin_LoadData and the vctUI sets with mode 0, which only
	 * lowers counts; the memory is freed at the next resetDib call with bit 2 set.
	 */
	protected void Fin_freeData() {
		freeUI(uiSTStatus, 0);
		freeUI(uiSTRole, 0);
		freeUI(uiNumValue, 0);
		freeUI(uiBigNumValue, 0);
		freeUI(uiTitle, 0);
		for (int i = 0; i < vctUI.length; i++) {
			freeUI(vctUI[i], 0);
		}
		nSkillData.removeAllElements();
		nCharacterData.removeAllElements();
		nAttackData.removeAllElements();
		nFurnishmentData.removeAllElements();
		nCompountData.removeAllElements();
		nPotionsData.removeAllElements();
		nItemData.removeAllElements();
		nTaskData.removeAllElements();
		nPetData.removeAllElements();
	}

	/**
	 * Returns the absolute position of entry nDid in frame nFrame of the sequence (from vUI when
	 * nTemp is null), or null when the entry does not exist. A packed x field of 500 with nX = 100
	 * gives 500 - 512 + 100 = 88.
	 */
	short[] Fin_getFrame(short[] nTemp, Vector vUI, int nX, int nY, int nFrame,
			int nDid) {
		if (nTemp == null) {
			if (vUI.size() < 2) {
				return null;
			}
			nTemp = (short[]) vUI.elementAt(1);
		}
		int nPo = nTemp[nFrame % nTemp.length];
		int[] intPos = nFramePos[nPo];
		if (intPos.length > 0 && nDid <= intPos.length - 1) {
			return new short[] {
					(short) (((intPos[nDid] >> 10) & 0x3FF) - 512 + nX),
					(short) ((intPos[nDid] & 0x3FF) - 512 + nY) };

		}
		return null;
	}

	/**
	 * Returns {width, height} of an entry's drawable at its placed position. With nDid below 0
	 * every drawing entry is visited and each overwrites nR, so the size of the last one is
	 * returned; entries marked 255 are skipped, and if none is drawn the result is {0, 0}.
	 */
	short[] Fin_getFrameWH(short[] nTemp, Vector vUI, int nX, int nY,
			int nFrame, int nDid) {
		short[] nR = new short[4];
		if (nTemp == null) {
			if (vUI.size() < 2) {
				return null;
			}
			nTemp = (short[]) vUI.elementAt(1);
		}
		int nPo = nTemp[nFrame % nTemp.length];
		int[] intPos = nFramePos[nPo];
		if (intPos.length <= 0) {
			return null;
		}

		if (nDid <= intPos.length - 1) {
			for (int i = 0; i < intPos.length; i++) {
				if (nDid >= 0 && i != nDid) {
					continue;
				}

				if (((intPos[i] >> 24) & 0xFF) == 255) {
					continue;
				}
				int nDid1 = (intPos[i] >> 20) & 0xFFF;
				getItemRect(((intPos[i] >> 10) & 0x3FF) - 512 + nX,
						(intPos[i] & 0x3FF) - 512 + nY, nDid1, nR);
			}
			return new short[] { (short) (nR[2] - nR[0]),
					(short) (nR[3] - nR[1]) };

		}
		return null;
	}

	/**
	 * Given KEY_PAUSE, leaves the pause screen: restores the saved screen, wakes the loop,
	 * restarts the remembered music and resumes the game timer. Key and pointer state are cleared
	 * in every case so the resuming press is not also handled as game input.
	 */
	void Fin_turnStatus(int nKeyS) {
		if ((!Bversion)) {
			bStopThread = true;
		}

		if (nKeyS == KEY_PAUSE) {
			System.gc();
			nStatus = nSaveMainStatus;
			bSleepThread = false;
			playSound(nSoundIndex, nSoundCount);
			if (game != null) {
				if (game.bufferMap != null) {
					game.bufferMap.init();
					game.bufferMap.cntShow = true;
				}
				if (game.player != null) {
					game.player.GetsetGameTimer(false);
				}
				game.bUpdate |= 2;

			}

		}
		clearKey();
		clearPointer();
	}

	/**
	 * Returns the key code of the first active pointerRect slot containing the point, or 0; slots
	 * are checked in index order, so lower slots win where areas overlap.
	 */
	public int PointerArea(int x, int y) {
		int[] area = new int[4];
		for (int i = 0; i < pointerRect.length; i++) {
			if (pointerRect[i][4] != 0) {

				area[0] = pointerRect[i][0];
				area[1] = pointerRect[i][1];
				area[2] = pointerRect[i][2];
				area[3] = pointerRect[i][3];
				if (isInRect(area, x, y)) {
					return pointerRect[i][4];
				}
			}
		}
		return 0;
	}

	protected void clearKey() {
		nStop = 0;
		nKey = 0;
		nPressed = 0;
		nReleased = 0;
	}

	protected void clearPointer() {
		nPointX = -1;
		nPointY = -1;
		nPoint = 0;
	}

	/**
	 * Acts on a start-menu item: menuID is the highlighted item and oselect picks a variant;
	 * updateWorld always passes 0. Items 2, 3 and 4 switch to the numeric option, help and about
	 * screens, keeping the previous screen in nOldStatus for the way back.
	 */
	public boolean doSelect(int menuID, int oselect) {
		switch (menuID) {
		case 0:
			if (oselect == 0) {
				// Menu art and the cover are released before newGame loads the map, so their
				// memory is free for it.
				freeUI(uiImg, 0);
				freeUI(uiStartMenuA, 0); 

				cover = null;
				strMenu = null;
				System.gc();
				if (game.newGame())
					nStatus = STRun;
			} else if (oselect == 1) {
				// Saving is refused on the listed map numbers with a notice, and the method
				// returns false without leaving the current screen.
				if ((game.TollGate == 0 ||
						game.TollGate == 8 || game.TollGate == 15
						|| game.TollGate == 19 || game.TollGate == 24
						|| game.TollGate == 40 || game.TollGate == 44
						|| game.TollGate == 48 || game.TollGate == 51
						|| game.TollGate == 54 || game.TollGate == 55
						|| game.TollGate == 56 || game.TollGate == 57
						|| game.TollGate == 58 || game.TollGate == 59)) { 
					Dialog.getInstance(game).alert("该地图不能保存", null, 2);
					return false;
				}

				// STRms hands key handling and drawing to the new RMSMg; RmsSave true selects
				// saving, false loading.
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = true;
			}
			break;
		case 1:
			if (oselect == 0) {
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			} else if (oselect == 1) {
				Rms = new RMSMg(game);
				nOldStatus = nStatus;
				nStatus = STRms;
				RmsSave = false;
			}
			break;
		case 2:
			nOldStatus = nStatus;
			// The option screen starts on row 0 with its sliders copied from the settings;
			// auto-drink values are stored as percentages and shown in steps of 10, so 50 becomes
			// step 5.
			nStatus = 2;
			nOffsetY = 0;
			nOffsetX1 = soundLevel;
			nOffsetX2 = game.AutoDrink[0] / 10;
			nOffsetX3 = game.AutoDrink[1] / 10;

			break;
		case 3:
			if (oselect == 0 || oselect == 1) 
			{
				nOldStatus = nStatus;
				nStatus = 3;
				nOffset = 0;
			}
			break;
		case 4:
			if (oselect == 0) {

				nOldStatus = nStatus;
				nStatus = 4;
				nOffset = 0;

			} else if (oselect == 1) {
				
				// When leaving the game succeeds, the menu art and cover are reloaded and the
				// start menu is shown with the menu music.
				if (game.quitGame()) {
					GameUI.nDrawClass = -1;
					game.TollGate = -1;
					resLoadUI(4, uiStartMenuA, false);
					resLoadUI(1, uiImg, true);
					try {
						cover = Image.createImage("/cover.png");
					} catch (IOException e) {
						e.printStackTrace();
					}
					nStatus = STMenu;
					nOffset = 0;

					playSound(0, -1);
					GamesData.FlyCrossMap = false;
					return true;
				}

			}
			break;
		case 5:

			// With MoreGame set this item opens the more-games view; otherwise it saves settings
			// and exits on the UI thread.
			if (MainMIDlet.MoreGame) { 
				SFCommonSDKInterface.viewMoreGames(GameActivity.getInstance());
				if ("".equals("")) {
					break;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(""));
				GameActivity.getInstance().startActivity(intent);
				break;
			}
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;

			GameActivity.getInstance().runOnUiThread(new Runnable() {

				public void run() {
					GameActivity.getInstance().exit();
				}
			});

			break;
		// Saves settings, then shows the SDK exit dialog on the UI thread; the activity finishes
		// only if the player confirms.
		case 6:
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
			GameActivity.getInstance().runOnUiThread(new Runnable() {
				public void run() {
					SFCommonSDKInterface.onExit(GameActivity.getInstance(),
							new SFGameExitListener() {

								@Override
								public void onGameExit(boolean isExit) {
									if (isExit) {
										GameActivity.getInstance().finish();
									}
								}
							});
				}
			});

			break;
		}

		// Only the leave-game path of item 4 returns true.
		return false;
	}

	/**
	 * Draws a panel of drawW by drawH at (nX, nY): style 0 fills a flat rectangle inset by 2,
	 * style 1 tiles the current frame of uiMenu across the area. When nDid is 0 or more, border
	 * pieces of uiMenu frame nDid are then drawn every nW and nH pixels, followed by the four
	 * corners.
	 */
	protected void drawFrame(Graphics nG, int nX, int nY, int drawW, int drawH,
			int color, int nW, int nH, int nStyle, int nTimer, int nDid) {
		switch (nStyle) {
		case 0:

			nG.setColor(color);
			nG.fillRect(nX + 2, nY + 2, drawW - 4, drawH - 4);
			break;
		case 1:
			short[] nTemp = (short[]) uiMenu.elementAt(1);
			int nOffset = nTimer;
			int nPo = nTemp[nOffset % nTemp.length];

			int[] intPos = nFramePos[nPo];
			if (intPos.length > 0) {
				int nDid1 = (intPos[0] >> 20) & 0xFFF;
				int nDid2 = (nDid1 << 1) + 1;
				int w = (nDrawPos[nDid2] >> 12) & 0xFFF;
				
				// Sequence positions above 8 use a tile 2 pixels narrower, so neighbouring tiles
				// overlap slightly.
				if (nOffset % nTemp.length > 8) {
					w -= 2;
				}

				int h = nDrawPos[nDid2] & 0xFFF;
				// Tile counts round up: drawW = 100 with w = 24 gives 4 + (4 + 23) / 24 = 5
				// columns, the fifth clipped at nX + drawW.
				int nWidth = drawW / w + ((drawW % w + w - 1) / w);
				int nHigth = drawH / h + ((drawH % h + h - 1) / h);

				for (int j = 0; j < nHigth; j++) {
					for (int i = 0; i < nWidth; i++) {
						
						// A tile that would cross the right or bottom edge gets a clip rectangle
						// ending at the panel's edge.
						if (((j + 1) * h) > drawH || ((i + 1) * w) > drawW) {
							if (nOffset % nTemp.length > 8) {
								drawUI(nG, uiMenu, nX + drawW - 24, nY + j * h,
										nOffset, 0, new short[] {
												(short) (i * w + nX),
												(short) (j * h + nY),
												(short) (nX + drawW),
												(short) (nY + drawH) });
							} else {
								drawUI(nG, uiMenu, nX + i * w, nY + j * h,
										nOffset, 0, new short[] {
												(short) (i * w + nX),
												(short) (j * h + nY),
												(short) (nX + drawW),
												(short) (nY + drawH) });
							}

						} else {
							if (nOffset % nTemp.length > 8 && i != 0) {
								drawUI(nG, uiMenu, nX + i * w, nY + j * h,
										nOffset, 1, null);
							} else {
								drawUI(nG, uiMenu, nX + i * w, nY + j * h,
										nOffset, 0, null);
								// For a panel at most 24 wide in those later positions, the column
								// loop stops after the first tile.
								if (drawW <= 24 && nOffset % nTemp.length > 8) {
									i = nWidth;
								}
							}

						}

					}
				}
			} else {
				return;
			}

			break;
		}
		if (nDid < 0) {
			return;
		}
		// Edge pieces 4 and 6 run along the top and bottom, 5 and 7 down the left and right;
		// corners 0 to 3 go clockwise from the top left.
		for (int i = nW; i < drawW - nW; i += nW) {
			drawUI(nG, uiMenu, i + nX, nY, nDid, 4, null);
			drawUI(nG, uiMenu, i + nX, nY + drawH, nDid, 6, null);
		}

		for (int i = nH; i < drawH - nH; i += nH) {
			drawUI(nG, uiMenu, nX, nY + i, nDid, 5, null);
			drawUI(nG, uiMenu, nX + drawW, nY + i, nDid, 7, null);
		}
		drawUI(nG, uiMenu, nX, nY, nDid, 0, null);
		drawUI(nG, uiMenu, nX + drawW, nY, nDid, 1, null);
		drawUI(nG, uiMenu, nX + drawW, nY + drawH, nDid, 2, null);
		drawUI(nG, uiMenu, nX, nY + drawH, nDid, 3, null);
	}

	/**
	 * Draws frame nFrame of sequence nTemp, wrapping the frame number by the sequence length; nDid
	 * below 0 draws every entry, otherwise only that one. The clip rectangle's right and bottom
	 * also serve as drawImg's width and height limits, falling back to the design size.
	 */
	void drawFrame(Graphics g, short[] nTemp, int nX, int nY, int nFrame,
			int nDid, short[] nR) {
		int nPo = nTemp[nFrame % nTemp.length];
		int[] intPos = nFramePos[nPo];
		for (int i = 0; i < intPos.length; i++)
		{
			if (nDid >= 0 && i != nDid) {
				continue;
			}
			if (((intPos[i] >> 24) & 0xFF) == 255) {
				continue;
			}
			int nDid1 = (intPos[i] >> 20) & 0xFFF;
			int nDx = ((intPos[i] >> 10) & 0x3FF) - 512;
			int nDy = (intPos[i] & 0x3FF) - 512;

			short w, h;
			if (nR != null) {
				w = nR[2];
				h = nR[3];
			} else {
				w = decWidth;
				h = decHeight;
			}
			drawImg(g, nDid1, nX + nDx, nY + nDy, nR, 0, w, h);
		}
	}

	/**
	 * Draws one drawable centred on (nX, nY), optionally clipped to nR, after swapping in any
	 * alternate image and trimming the source region to the image bounds.
	 */
	void drawImg(Graphics g, int nDid1, int nX, int nY, short[] nR,
			int nOffsetX, int nWidth, int nHeight) {
		int did2 = nDid1 << 1;
		int imgIndex = (nDrawPos[did2] >> 22) & 0x3FF;
		// The base images of alternate lists 0 and 2 are not drawn while the player's equipment
		// slots 0 and 4 hold id 0.
		if (game.player != null 
				&& game.player.nFurnishment != null
				&& (game.player.nFurnishment[0][0] == 0 
						&& huanImageId[0][0] == imgIndex 
						|| game.player.nFurnishment[4][0] == 0
						&& huanImageId[2][0] == imgIndex)) {
			return;
		}
		
		// A list whose current index is above 0 replaces its base image id with the chosen
		// alternate.
		if (huanImageId != null) {
			for (int i = 0; i < huanImageId.length; i++) {
				if (huanImageIndex[i] > 0
					&& huanImageId[i][0] == imgIndex) {
					imgIndex = huanImageId[i][huanImageIndex[i]];
				}
			}
		}

		Image image = drawImg[imgIndex];

		// source position inside the image
		int srcX = nOffsetX + (((nDrawPos[did2] >> 11) & 0x7FF) - 1024);
		int srcY = (nDrawPos[did2] & 0x7FF) - 1024;
		
		// bTrans selects one of eight orientations; 1, 3, 6 and 7 are drawn with width and height
		// swapped, which is why they get the (w - h) / 2 offsets below.
		int bTrans = (nDrawPos[did2 + 1] >> 24) & 0xFF;
		int w = (nDrawPos[did2 + 1] >> 12) & 0xFFF;
		int h = (nDrawPos[did2 + 1] & 0xFFF);

		if (image == null) {
			return;
		}

		// destination rectangle centred on (nX, nY)
		int dstX, dstY, dstRight, dstBottom;
		dstX = nX - (w >> 1);
		dstY = nY - (h >> 1);
		dstRight = w + dstX;
		dstBottom = h + dstY;

		int x, y;
		// Both axes are tested first, so a drawable wholly outside nR returns before the clip is
		// touched.
		if (nR != null) {

			short minX = (short) Math.max(dstX, nR[0]);
			if ((short) Math.min(dstRight, nR[2]) <= minX) {
				return;
			}
			short minY = (short) Math.max(dstY, nR[1]);
			if ((short) Math.min(dstBottom, nR[3]) <= minY) {
				return;
			}

			if (dstX < nR[0]) {
				x = nR[0];
			} else {
				x = dstX;
			}

			if (dstY < nR[1]) {
				y = nR[1];
			} else {
				y = dstY;
			}

			if (dstRight > nR[2]) {
				dstRight = nR[2];
			}
			if (dstBottom > nR[3]) {
				dstBottom = nR[3];
			}

		} else {
			x = dstX;
			y = dstY;
		}

		// Also returns when the target is fully off the left or top of the screen or starts past
		// the width or height limit.
		if (dstRight <= x || dstBottom <= y || x >= nWidth || y >= nHeight 
				|| dstRight <= 0 || dstBottom <= 0) {
			return;
		}

		// A negative source offset trims the region and moves the destination by the same amount;
		// srcX = -3 with w = 20 gives w = 17 and dstX moved 3 to the right.
		if (srcX < 0) {
			w += srcX;
			dstX -= srcX;
			srcX = 0;
		}
		if (srcY < 0) {
			h += srcY;
			dstY -= srcY;
			srcY = 0;
		}
		if (srcX + w > image.getWidth()) {
			w = image.getWidth() - srcX;
		}
		if (srcY + h > image.getHeight()) {
			h = image.getHeight() - srcY;
		}

		// For the swapped orientations the clip becomes h by w around the same centre: w = 40, h =
		// 20 at x = 100, y = 50 clips (110, 40, 20, 40).
		if (bTrans == 3 && w != h) {
			g.setClip(
					(w - h) / 2 + x, (h - w) / 2 + y,
					h, w);
		} else if (bTrans == 1 && w != h) {
			g.setClip(
					(w - h) / 2 + x, (h - w) / 2 + y,
					h, w);
		} else if (bTrans == 6 && w != h) {
			g.setClip(
					(w - h) / 2 + x, (h - w) / 2 + y, 
					h, w);
		} else if (bTrans == 7 && w != h) {
			g.setClip(
					(w - h) / 2 + x, (h - w) / 2 + y,
					h, w);
		} else {
			g.setClip(x, y, dstRight - x, dstBottom - y);
		}

		switch (bTrans) {
		case 0:
			g.drawRegion(image, srcX, srcY, w, h, 0, dstX, dstY, 0x14);
			break;
		case 1:
			g.drawRegion(image, srcX, srcY, w, h, 6, dstX + (w - h) / 2,
					dstY + (h - w) / 2, 0x14);
			break;
		case 2:
			g.drawRegion(image, srcX, srcY, w, h, 3, dstX, dstY, 0x14);
			break;
		case 3:
			g.drawRegion(image, srcX, srcY, w, h, 5, dstX + (w - h) / 2,
					dstY + (h - w) / 2, 0x14);
			break;
		case 4:
			g.drawRegion(image, srcX, srcY, w, h, 2, dstX, dstY, 0x14);
			break;
		case 5:
			g.drawRegion(image, srcX, srcY, w, h, 1, dstX, dstY, 0x14);
			break;
		case 6:
			g.drawRegion(image, srcX, srcY, w, h, 7, dstX + (w - h) / 2,
					dstY + (h - w) / 2, 0x14);
			break;
		case 7:
			g.drawRegion(image, srcX, srcY, w, h, 4, dstX + (w - h) / 2,
					dstY + (h - w) / 2, 0x14);
			break;
		}

		// The clip goes back to the full design screen so later drawing is not cut by this
		// drawable's clip.
		g.setClip(0, 0, decWidth, decHeight);
	}

	/**
	 * Draws the start-menu strip: frame pointerOffset of uiStartMenuA at the bottom centre, with
	 * two arrows from uiMenu frame 4 that bounce outward by 1 to 3 pixels as nTimer advances.
	 * Nothing is drawn while a game runs.
	 */
	protected void drawMenu(Graphics g, String[] strA, int nX, int nY,
			int nItem, int nTimer) {
		int nMaxWidth = getMaxWidth(strA, new int[strA.length]) + 16;
		int nTempItem = nItem;
		if (nItem <= 0) {
			nTempItem = strA.length;
		}
		int nH = nTempItem * 27;

		int nPx = nX, nPy = nY;
		if (nPx < 0) {
			nPx = decWidth - nMaxWidth >> 1;
		}
		if (nPy < 0) {
			nPy = decHeight - nH >> 1;
		}

		if (nStatus != STRun) {
			int pointerOffset = nOffset;
			// Without the more-games item the list is one shorter, so item 5 is shown with strip
			// frame 6.
			if (!MainMIDlet.MoreGame && nOffset == 5) {
				pointerOffset = 6;
			}
			
			drawUI(g, uiStartMenuA, decWidth / 2, decHeight - 25, pointerOffset, -1, null);

			// nTimer 0 to 5 gives 1, 1, 2, 2, 3, 3, then the pattern repeats.
			int targetOffset = nTimer / 2 % 3 + 1;
			drawUI(g, uiMenu, decWidth / 2 - 62 - targetOffset, decHeight - 25 + 9, 4, 0, null);
			drawUI(g, uiMenu, decWidth / 2 + 62 + targetOffset, decHeight - 25 + 9, 4, 1, null);

		}
	}

	/**
	 * Clears the whole design screen to one solid colour; pause, loading and the intro animation
	 * draw over it.
	 */
	void drawMusic(Graphics g, int nY) {
		g.setColor(0x230A04);
		g.fillRect(0, 0, decWidth, decHeight);
	}

	/**
	 * Draws strS with numeral glyphs from uiSTRole frame nTimer, advancing nW per character; with
	 * Vary the string is centred on nX. Digits select entries 0 to 9, and the symbols below share
	 * entries 10 to 12.
	 */
	protected void drawString(Graphics g, int nX, int nY, String strS,
			boolean Vary,
			short[] nR, int nTimer, int nW) {

		int posX = 0;

		if (Vary) {
			posX = nX - nW * strS.length() / 2;
		} else {
			posX = nX;
		}

		for (int count = 0; count < strS.length(); count++) {
			char ch = strS.charAt(count);
			int nIndex = ch - '0';

			switch (ch) {
			case '%':
				nIndex = 10;
				break;
			case '@':
				nIndex = 10;
				break;
			case '-':
				nIndex = 11;
				break;
			case '/':
				nIndex = 11;
				break;
			case ':':
				nIndex = 11;
				break;
			case '*':
				nIndex = 12;
				break;
			case '+':
				nIndex = 12;
				break;
			case '$':
				nIndex = 18;
				break;
			}

			// Other characters whose code minus '0' lands in 0..17 draw that entry directly; '$'
			// maps to 18 and, like any character out of range, only leaves a gap of nW.
			if (nIndex >= 0 && nIndex <= 17) {
				drawUI(g, uiSTRole, posX, nY, nTimer, nIndex, nR);
				posX += nW;
			} else {
				posX += nW;
			}
		}
	}

	/**
	 * Draws with the frame sequence in element 1 of a UI set; a set with fewer than two elements,
	 * such as a freed one, draws nothing.
	 */
	void drawUI(Graphics g, Vector vData, int nX, int nY, int nFrame,
			int nDid, short[] nR) {
		if (vData.size() < 2) {
			return;
		}
		short[] nTemp = (short[]) vData.elementAt(1);
		drawFrame(g, nTemp, nX, nY, nFrame, nDid, nR);
	}

	/**
	 * Replaces %0 to %9 with entries of strA, skipping missing or null ones, so format of "Lv %0"
	 * with {"5"} gives "Lv 5". A character after '%' that is not a digit is appended to the end of
	 * the working string, so it comes out after everything else.
	 */
	String format(String strString, String[] strA) {
		String strBuf = "";
		String strS = strString;
		int i = 0;
		while (i < strS.length()) {
			char nC = strS.charAt(i);
			if (nC == '%') {
				nC = strS.charAt(++i);
				if (nC >= '0' && nC <= '9') {
					nC -= '0';
					if (nC < strA.length && strA[nC] != null) {
						strBuf += strA[nC];
					}
				} else {
					strS += nC;
				}
			} else {
				strBuf += nC;
			}
			i++;
		}
		return strBuf;
	}

	void freeImg() {

	}

	/**
	 * Empties the map's object lists and releases its image and frame references with mode 0
	 * before dropping the arrays, so the next sync can free what only the map used.
	 */
	void freeMap(Games g) {
		g.drawObjs.removeAllElements();
		g.buildings.removeAllElements();
		g.npcs.removeAllElements();
		resetDib(g.dibInfo, g.frameInfo, 0);
		g.dibInfo = null;
		g.frameInfo = null;
		g.strName = null;
		g.mapInfo = null;
		g.nMask = null;
		g.mapItem = null;

		g.strItemInfo = null;
		g.nItemInfo = null;
		g.nMapData = null;

	}

	/**
	 * Releases a UI set's images (element 0) and frames (element 2) and empties the vector. Mode 0
	 * only lowers counts; mode 2 also syncs the caches at once.
	 */
	void freeUI(Vector vData, int nMode) {
		if (vData.size() > 0) {
			resetDib((short[]) vData.elementAt(0),
					(short[]) vData.elementAt(2), nMode);
		}
		vData.removeAllElements();
	}

	/**
	 * Returns 0 for an index outside nArea.
	 */
	public int getArea(int nIndex) {
		if (nIndex >= 0 && nIndex < nArea.length) {
			return nArea[nIndex];
		}
		return 0;
	}

	/**
	 * Writes into nR the union of the rectangles of the drawing entries of frame nPo, or of entry
	 * nDid alone; the first rectangle seeds nR and later ones only widen it. An empty frame leaves
	 * nR untouched.
	 */
	void getFrameRect(int nX, int nY, int nPo, short[] nR, int nDid) {
		short[] nT = new short[4];
		boolean bGet = false;

		int[] intPos = nFramePos[nPo];
		if (intPos.length <= 0) {
			return;
		}

		for (int i = 0; i < intPos.length; i++) {
			if (nDid < 0 || i == nDid) {
				if (((intPos[i] >> 24) & 0xFF) != 0xFF) {
					int nDid1 = (intPos[i] >> 20) & 0xFFF;
					int nDx = ((intPos[i] >> 10) & 0x3FF) - 512;
					int nDy = (intPos[i] & 0x3FF) - 512;
					if (!bGet) {
						getItemRect(nX + nDx, nY + nDy, nDid1, nR);
						bGet = true;
					} else {
						getItemRect(nDx + nX, nDy + nY, nDid1, nT);
						if (nR[0] > nT[0]) {
							nR[0] = nT[0];
						}
						if (nR[1] > nT[1]) {
							nR[1] = nT[1];
						}
						if (nR[2] < nT[2]) {
							nR[2] = nT[2];
						}
						if (nR[3] < nT[3]) {
							nR[3] = nT[3];
						}
					}
				}
			}
		}
	}

	/**
	 * Rectangle {left, top, right, bottom} of drawable nPo centred at (nX, nY); width 30 and
	 * height 20 at (100, 50) give {85, 40, 115, 70}.
	 */
	void getItemRect(int nX, int nY, int nPo, short[] nR) {
		int did2 = nPo << 1;
		int x, y, w, h;
		w = (nDrawPos[did2 + 1] >> 12) & 0xFFF;
		h =  nDrawPos[did2 + 1] & 0xFFF;
		x = (short) (nX - (w >> 1));
		y = (short) (nY - (h >> 1));
		w += x;
		h += y;
		nR[0] = (short) x;
		nR[1] = (short) y;
		nR[2] = (short) w;
		nR[3] = (short) h;
	}

	void getItemRect(int nX, int nY, Vector vData, int nFrame, short[] nR) {
		if (vData.size() < 2) {
			return;
		}
		short[] nTemp = (short[]) vData.elementAt(1);
		getFrameRect(nX, nY, nTemp[nFrame % nTemp.length], nR, -1);
	}

	/**
	 * Touch areas: each of the 19 rows is {left, top, right, bottom, key}, and key 0 disables the
	 * row.
	 */
	public int[][] pointerRect = new int[19][5];


	/**
	 * Returns the held key on each tick while it stays down. keyReleased sets nStop, and this call
	 * still returns the key before clearing it, so a press and release between two ticks is
	 * delivered once. Clearing sets nReleased to 16, which counts down one per call and is checked
	 * by keyPressed.
	 */
	public int getKey() {
		int nR = 0;

		if (nReleased > 0) {
			nReleased--;
		}

		if (nPressed > 0) {
			nPressed--;
		} else if (nKey != 0) {
			nR = nKey;
			if (nPressed < 0) {
				nPressed = 0;
			}

		}

		if (nStop != 0) {
			nKey = nStop = 0;
			nPressed = 0;
			nReleased = 16;
		}

		return nR;

	}

	/**
	 * Returns the last entry of frame nFrame when its bits 24 to 31 are all set, marking it as
	 * data rather than a drawable, otherwise -1. The shift by 23 with mask 0x1FE compares exactly
	 * those eight bits.
	 */
	public int getKeyFrameData(int nFrame) {
		int nOffset = nFrame;
		int[] intPos = nFramePos[nOffset];
		int nData = intPos[nFramePos[nOffset].length - 1];
		if (((nData >> 23) & 0x1FE) != 0x1FE) {
			return -1;
		}
		return nData;
	}

	/**
	 * Sums the widths of the characters that are shown, skipping '&', '|' and the character right
	 * after '&', which splitString treats as markup.
	 */
	int getMaxWidth(String strS) {

		int nW = 0;
		if (strS != null) {
			for (int i = 0; i < strS.length(); i++) {
				if (strS.charAt(i) != '&' && strS.charAt(i) != '|'
						&& (i <= 0 || strS.charAt(i - 1) != '&')) {
					nW += font.stringWidth("" + strS.charAt(i));
				}
			}
	
		}
		return nW;
	}

	/**
	 * Returns the width of the widest string and, when nD is given, stores each width in it; nD
	 * must be at least as long as strA.
	 */
	int getMaxWidth(String[] strA, int[] nD) {
		
		int nMaxW = 0;
		if (strA == null) {
			return nMaxW;
		}
		nMaxW = font.stringWidth(strA[0]);
		if (nD != null) {
			nD[0] = nMaxW;
		}
		for (int i = 1; i < strA.length; i++) {
			
			int nW = font.stringWidth(strA[i]);
			if (nD != null) {
				nD[i] = nW;
			}
			if (nMaxW < nW) {
				nMaxW = nW;
			}
		}
		return nMaxW;
	}

	/**
	 * Records the menu for drawStatus and updates the highlighted item nOffset from a key or a
	 * touch. On the start menu the bottom strip gets three touch areas: the middle selects and the
	 * sides step left and right. A touch is turned into a key through PointerArea before the key
	 * is handled.
	 */
	int getMenu(String[] strA, int nItem, int nX, int nY, boolean bVB, int nS,int pt) {
		int nItem1 = nItem;
		if (nItem1 > strA.length) {
			nItem1 = strA.length;
		}
		strMenu = strA;
		nMenuLine = (byte) nItem1;
		nMenuX = nX;
		nMenuY = nY;

		if (nStatus == STMenu) {
			ClearPointerRect();
			setPointerRect(0, decWidth / 2 - 50, decHeight - 30, 100, 30, KEY_NUM5);
			setPointerRect(1, decWidth / 2 - 90, decHeight - 30, 35, 30, KEY_LEFT_ARROW);
			setPointerRect(2, decWidth / 2 + 55, decHeight - 30, 35, 30, KEY_RIGHT_ARROW);
		}
		
		if(pt != 0){
			nS = PointerArea(pt >> 16, pt & 0xFFFF);
		}
		
		if (nS != 0) {
			if (bVB) {
				// Flag 6 moves with up and down and wraps; flag 5 moves with left and right and
				// wraps.
				nOffset = runLRUD(nOffset, strMenu.length, nS, 6);
			} else {
				nOffset = runLRUD(nOffset, strMenu.length, nS, 5);
			}

			switch (nS) {
			case KEY_SOFTKEY1:
			case KEY_NUM5:
			case KEY_SOFTKEY3:
				// PressKey makes updateWorld run doSelect for the highlighted item later in the
				// same tick.
				PressKey = true;
				break;
			}
			// Input and touch areas are cleared after a handled key so it does not repeat on the
			// next tick.
			clearKey();
			clearPointer();
			ClearPointerRect();
		}

		return nOffset;
	}

	/**
	 * Returns the touch point packed as (x << 16) | y, or 0 when there is none; a touch in the
	 * soft-key corner becomes KEY_SOFTKEY1 instead. A touch at (30, 400) returns 30 * 65536 + 400
	 * = 1966480.
	 */
	protected int getPointer() {
		int nP = 0;
		if (nPointX >= 0) {
			int nX0, nY0, nX1, nY1;
			if (nStatus == STRun) {
				// During play the corner exists only while game.getSetStatus(0, 0, false) returns
				// 4; otherwise the rectangle is zero-sized at (0, 0).
				if (game.getSetStatus(0, 0, false) == 4) {
					nX0 = decWidth - 40;
					nX1 = decWidth;
					nY0 = 0;
					nY1 = 45;
				} else {
					nX0 = 0;
					nY0 = 0;
					nX1 = 0;
					nY1 = 0;
				}
			} else if (nStatus == STLink) {
				nX0 = 0;
				nY0 = decHeight - 35;
				nX1 = 60;
				nY1 = decHeight;
			} else {
				nX0 = 0;
				nY0 = decHeight - 25;
				nX1 = 25;
				nY1 = decHeight;
			}
			int[] nR = new int[] { nX0, nY0, nX1, nY1 };
			if (isInRect(nR, nPointX, nPointY)) {
				keyPressed(KEY_SOFTKEY1);
				clearPointer();
			} else {
				nP = (nPointX << 16) | nPointY;
				// Once the finger is up (nPoint 0) the point is cleared, so a tap is reported on
				// one tick only while a held touch repeats.
				if (nPoint <= 0) {
					clearPointer();
				}
			}
		}

		return nP;
	}

	/**
	 * Hit-tests a grid of nItemW columns by nItemH rows and returns row * nItemW + column, or -1.
	 * nStepH is the column width and nStepW the row height. In runOption, three rows of 60 from y
	 * = 60 put a tap at y = 130 in row 1; edges are inclusive, so y = 120 still hits row 0.
	 */
	int getPointerNum(int nX, int nY, int nItemH, int nItemW, int nX0, int nY0,
			int nStepH, int nStepW, int nXi, int nYi) {
		int[] nR = new int[4];
		for (int j = 0; j < nItemH; j++) {
			for (int i = 0; i < nItemW; i++) {
				nR[0] = nX0 + nXi + i * nStepH;
				nR[1] = nY0 + nYi + j * nStepW;
				nR[2] = nR[0] + nStepH;
				nR[3] = nR[1] + nStepW;
				if (isInRect(nR, nX, nY)) {

					return i + (j * nItemW);
				}
			}
		}
		return -1;
	}

	/**
	 * A negative nIndex returns the whole text, otherwise one line of it; an out-of-range data set
	 * returns null.
	 */
	String getString(int nDataSet, int nIndex) {
		if (nDataSet < 0 || nDataSet >= strGameData.length) {
			return null;
		} else if (nIndex < 0) {
			return strGameData[nDataSet];
		} else {
			return getSubString(strGameData[nDataSet], nIndex);
		}
	}

	/**
	 * Returns line nOffset, counted from 0, of newline-separated text, or an empty string when
	 * there are fewer lines; text with lines a, b, c and offset 1 gives b.
	 */
	String getSubString(String strStr, int nOffset) {
		int nTimes = nOffset;
		int nPtr;

		String strData;
		while (strStr.length() > 0) {
			nPtr = strStr.indexOf('\n');
			if (nPtr < 0) {
				strData = strStr;
				strStr = "";
			} else {
				strData = strStr.substring(0, nPtr);
				strStr = strStr.substring(nPtr + 1);
			}

			if (nTimes <= 0) {
				return strData;
			}
			nTimes--;
		}
		return "";
	}

	/**
	 * Pauses when the app is hidden, unless sms_canvas is set: stops the game timer and music,
	 * remembers the current screen, and puts the loop to sleep.
	 */
	public void hideNotify() { 
		if ((!sms_canvas)) { 
			if (game != null) {
				if (game.player != null) {
					game.player.GetsetGameTimer(true);
				}

			}
			
			playSound(-1, 0);
			
			// Checking STPause keeps a second hide from overwriting the screen to return to.
			if (nStatus != STPause) {
				nSaveMainStatus = nStatus;
			}
			nStatus = STPause;
			bSleepThread = true;
		}
    }

	/**
	 * Maps the raw key through keyTable, records it as the held key and arms nPressed for getKey.
	 * On the pause screen any key becomes KEY_PAUSE and resumes at once.
	 */
	public void keyPressed(int nKey) {

		if (keyTable != null) {
			for (int i = 0; i < keyTable.length; i += 2) {
				if (nKey == keyTable[i]) {
					nKey = keyTable[i + 1];
					break;
				}
			}
		}

		if (this.nKey != nKey) {
			if (this.nKey == 0 && nReleased <= 0) {
				nPressed = -1;
			} else {
				nPressed = 0;
			}

			this.nKey = nKey;
			nStop = 0;

		}

		if (nStatus == STPause) {
			this.nKey = KEY_PAUSE;
			Fin_turnStatus(this.nKey);
		}

	}

	/**
	 * Only a release of the key still held counts; it sets nStop for getKey and starts the
	 * nReleased countdown if none is running.
	 */
	public void keyReleased(int nKey) {
		if (keyTable != null) {
			for (int i = 0; i < keyTable.length; i += 2) {
				if (nKey == keyTable[i]) {
					nKey = keyTable[i + 1];
					break;
				}
			}
		}
		if (this.nKey != 0 && this.nKey == nKey) {
			nStop = -1;
			if (nReleased <= 0) {
				nReleased = 8;
			}
		}

	}

	/**
	 * Reads one array of the given type; when nLength is 0 or less a short length prefix is read
	 * first, otherwise exactly nLength elements follow with no prefix. A length of 0 or less
	 * returns null and reads nothing more.
	 */
	protected Object loadData(DataInputStream nD, int nLength, int nType)
			throws Exception {
		Object nObj = null;
		int nL;
		if (nLength <= 0) {
			nL = nD.readShort();
		} else {
			nL = nLength;
		}
		if (nL > 0) {
			switch (nType) {
			case DT_STRING:
				String[] nS = new String[nL];
				nObj = nS;
				for (int i = 0; i < nL; i++) {
					nS[i] = nD.readUTF();
				}
				break;
			case DT_INT:
				int[] nInt = new int[nL];
				nObj = nInt;

				for (int i = 0; i < nL; i++) {
					nInt[i] = nD.readInt();
				}
				break;
			case DT_SHORT:
				short[] nShort = new short[nL];
				nObj = nShort;
				for (int i = 0; i < nL; i++) {
					nShort[i] = nD.readShort();
				}
				break;
			case DT_BYTE:
				byte[] nByte = new byte[nL];
				nObj = nByte;

				nD.read(nByte);
				break;
			}

		}

		return nObj;
	}

	/**
	 * Draws the current screen; the link pages replace everything else while link_show is set.
	 * After the screen, the loading overlay is drawn when nLoadPecent is above 0 and bLoadShow is
	 * set; otherwise a pending Dialog message is drawn.
	 */
	public void paint(Graphics g) {
		try {
			g.setFont(font);
 
			if(link_show)
			{
				switch (this.nLinkPage) {
				case 0:
					if(exitImg != null)
					{ 
						g.drawImage(exitImg, 0, 0, 0);
					}
					break;
				case 1:
					if(this.lastImg != null)
					{
						g.drawImage(lastImg, 0, 0, 0);
					}
					break;
				default:
					break;
				}
			}
			else{
				switch (nStatus) {

				case STStart:
				case STMenu:
	
					if (uiImg.size() > 0) {
						switch (startCover) {
						case 0:
	
							if (nStatus == STMenu) {
								g.setColor(0);
								g.fillRect(0, 0, decWidth, decHeight);
								g.drawImage(cover, decWidth >> 1, decHeight >> 1,
										Graphics.HCENTER | Graphics.VCENTER);
							}
	
							break;
	
						case 1:
							g.setColor(0);
							g.fillRect(0, 0, decWidth, decHeight);
	
							break;
						}
	
					}
					if (nStatus == STMenu) {
						drawStatus(g);
					}
					break;
				// Option screen: rows at y 66, 126 and 186 line up with runOption's touch grid of
				// 60-pixel rows starting at 60, and only the arrows of row nOffsetY bounce.
				case 2: {
					drawFrame(g, 0, 0, decWidth, decHeight, 0x130D0D, 12, 12, 1, 5, 0);
					int targetOffset = nTimer / 2 % 3 + 1;
					String string;
					drawDString("音乐", decWidth / 2 - 40 - font.stringWidth("音乐") / 2, 66, g,
							0x5A362C, 0xD09568, Graphics.TOP | Graphics.LEFT);
					
					if (nOffsetX1 == 0) {
						drawUI(g, uiMenu, decWidth / 2 + 40, 68, 15, 2, null);
					} else {
						// The volume bar is revealed by a clip 4 + (level - 1) * 5 pixels wide
						// from its left end, so level 3 shows 14 pixels.
						short rect[] = new short[] {
								(short) ((decWidth / 2 + 40) - 9), 65,
								(short) ((decWidth / 2 + 40) - 9 + 4 + (nOffsetX1 - 1) * 5),
								85 };
						drawUI(g, uiMenu, decWidth / 2 + 40, 68, 15, 0, null);
						drawUI(g, uiMenu, decWidth / 2 + 40, 68, 15, 1, rect);
					}
					drawUI(g, uiMenu, decWidth / 2 + 40 - 22 - ((nOffsetY == 0) ? targetOffset : 0), 68 + 7, 4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 40 + 22 + ((nOffsetY == 0) ? targetOffset : 0), 68 + 7, 4, 1, null);

					drawDString("自动补血", decWidth / 2 - 40 - font.stringWidth("自动补血") / 2, 66 + 60, 
							g, 0x5A362C, 0xD09568, Graphics.TOP | Graphics.LEFT);

					if (game.AutoDrink[0] == 0) {
						string = "无";
					} else {
						string = (int)game.AutoDrink[0] + "%";
					}
					
					drawDString(string, decWidth / 2 + 40 - font.stringWidth(string) / 2,
							66 + 60, g, 0x5A362C, 0xD09568, Graphics.TOP | Graphics.LEFT);
					drawUI(g, uiMenu, decWidth / 2 + 40 - 22 - ((nOffsetY == 1) ? targetOffset : 0), 75 + 60, 
							4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 40 + 22 + ((nOffsetY == 1) ? targetOffset : 0), 75 + 60, 
							4, 1, null);
					GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);

					drawDString("自动补魔", decWidth / 2 - 40 - font.stringWidth("自动补魔") / 2, 66 + 120, 
							g, 0x5A362C, 0xD09568, Graphics.TOP | Graphics.LEFT);

					if (game.AutoDrink[1] == 0) {
						string = "无";
					} else {
						string = (int)game.AutoDrink[1] + "%";
					}
					drawDString(string, decWidth / 2 + 40 - font.stringWidth(string) / 2, 66 + 120, 
							g, 0x5A362C, 0xD09568, Graphics.TOP | Graphics.LEFT);
					drawUI(g, uiMenu, decWidth / 2 + 40 - 22 - ((nOffsetY == 2) ? targetOffset : 0), 75 + 120, 
							4, 0, null);
					drawUI(g, uiMenu, decWidth / 2 + 40 + 22 + ((nOffsetY == 2) ? targetOffset : 0), 75 + 120, 
							4, 1, null);
					GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);
					break;
				}
				case 3:
					drawFrame(g, 0, 0, decWidth, decHeight, 0x130D0D, 12, 12, 1, 5, 0);
					Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25,
							strHelp, nOffset, null, 0x5A362C, 0xD09568, true);
					GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);
					break;
				case 4:
					drawFrame(g, 0, 0, decWidth, decHeight, 0x130D0D, 12, 12, 1, 5, 0);
					Dialog.getInstance(game).drawMessage(g, 10, 4, decWidth - 10, decHeight - 25,
							strAbout, nOffset, null, 0x5A362C, 0xD09568, true);
					GameUI.drawCommand(g, "确定", "返回", 10, decHeight - 4, 0);
					break;
				case STRun:
					if (!GrayScreen) {
						game.draw(g);
						if (game.player.SkillGuide
								&& game.player.SkillGuideTime != nBasicOperateTime
								&& (game.player.SkillGuideTime < nBasicOperateTime * 2 ||
										game.player.SkillGuideTime >= nBasicOperateTime * 3)
								&& (game.player.SkillGuideTime < nBasicOperateTime * 4 ||
										game.player.SkillGuideTime >= nBasicOperateTime * 5)) {
						}
						if (game.player.CombineGuide
								&& game.player.CombineGuideTime != nBasicOperateTime
								&& game.player.CombineGuideTime != nBasicOperateTime * 3) {
						}
						if (game.player.EquipGuide
								&& game.player.EquipGuideTime != nBasicOperateTime
								&& game.player.EquipGuideTime != nBasicOperateTime * 3) {
						}
						if (game.player.FMGuide
								&& game.player.FMGuideTime != nBasicOperateTime * 2
								&& game.player.FMGuideTime != nBasicOperateTime * 3) {
						}
						if (game.player.JingLianGuide
								&& game.player.JingLianGuideTime != nBasicOperateTime * 2
								&& game.player.JingLianGuideTime != nBasicOperateTime * 3) {
						}
						if (game.player.StatusGuide
								&& game.player.StatusGuideTime != nBasicOperateTime) {
						}
						if (game.player.PetJJCGuide
								&& game.player.PetJJCGuideTime != nBasicOperateTime) {
						}
						if (game.player.PetGuide
								&& game.player.PetGuideTime != nBasicOperateTime * 2
								&& game.player.PetGuideTime != nBasicOperateTime * 4
								&& game.player.PetGuideTime != nBasicOperateTime * 8) {
						}
						
						// The title animation runs 36 ticks, three ticks per frame, then switches
						// itself off.
						if (game.showTitle) {
							drawUI(g, uiTitle, decWidth / 2,
									decHeight / 2, game.showTitleIndex / 3, -1,
									null);
	
							int y = 200;
							drawFrame(g, -20, y,  decWidth + 40, 30 , 0x130D0D, 12, 12, 1, 8, 0);
							draw5DString(game.nTitleName[game.showTitleName],
									decWidth / 2, y + (30 - font.getHeight()) / 2,
									g, 0xFFFFFF, 0, Graphics.HCENTER | Graphics.TOP);
							game.showTitleIndex++;
							if (game.showTitleIndex == 36) {
								game.showTitleIndex = 0;
								game.showTitle = false;
							}
						}
					} else {
						Fin_GrayArray(g);
					}
					if (!game.isMenuHide() || strMenu != null) {
						drawStatus(g);
					}
					break;
			
				case STPause:
					drawMusic(g, (decHeight - nLineH * 2) / 2);
					// Line 7 of the IDS_INFO strings holds the pause message.
					String strMessage = getSubString(strGameData[IDS_INFO], 7);
					g.setColor(0xFFFFFF);
					g.drawString(strMessage,
							decWidth / 2 - font.stringWidth(strMessage) / 2,
							decHeight / 2 - font.getHeight() / 2, 0);
	
					// Returning here keeps the loading overlay and dialogs off the pause screen.
					return;
				case STRms:
	
					if (Rms != null) {
						Rms.draw(g);
					}
					break;
				
				case STMusic:
					g.setColor(0x0);
					g.fillRect(0, 0, decWidth, decHeight);
					break;
				case STAnimation:
					drawMusic(g, 0);
					// The intro animation advances one tick per repaint; updateKeyStates ends it
					// when the count reaches three times the frame count minus one.
					nAnimationTime++;
					drawUI(g, uiAnimation, decWidth / 2, decHeight / 2,
							nAnimationTime / 3, -1, null);
					GameUI.drawCommand(g, "", "跳过", 10, decHeight - 4, 0xffffff);
					break;
	
				default:
	
					break;
				}
				if (nLoadPecent > 0 && bLoadShow) {
					drawMusic(g, 0);
	
					int nTextY = decHeight / 4;
	
					g.setColor(0xFFFFFF);
					g.drawString(nLoadPecent + "%", decWidth - 50, decHeight - 30, 0);
	
					if (game != null && game.TollGate >= 0) {
						nLoadingTime++;
						// The counter wraps after passing 1000; the spinner shows frame (count /
						// 2) % 4.
						if (nLoadingTime > 1000) {
							nLoadingTime = 0;
						}
						int nLoadFrame = nLoadingTime / 2 % 4;
						drawUI(g, uiLoading, decWidth / 2, decHeight - 30, nLoadFrame, -1, null);
					
						String strMessage = getSubString(strGameData[IDS_MAP],
								game.TollGate);
						 		
						int nTextX = (decWidth - font.stringWidth(strMessage)) >> 1;
						 		
						g.setColor(0xFFFFFF);
						g.drawString(strMessage, nTextX + 2, nTextY - font.getHeight() / 2, 20);
						
						String strlevel = getSubString(strGameData[IDS_LEVEL],	game.TollGate);
						// A level string of "0" means no recommendation and hides that line.
						if (!strlevel.equals("0")) {
							strlevel = "建议等级" + strlevel+"级";
							nTextX = (decWidth - font.stringWidth(strlevel)) >> 1;
							g.setColor(0xFFFFFF);
							g.drawString(strlevel, nTextX + 2, nTextY - font.getHeight() / 2 + 20, 20);
						}

						String strTips = getSubString(strGameData[IDS_TIPS],
								TipsNum);
						// A tip that wraps to several lines is drawn as a message box; a single
						// line is drawn centred.
						String[] strTipLines = splitString(strTips, decWidth - 40, false, 0, true);
						g.setColor(0xFFFFFF);
						String strT = "小贴士:";
						drawDString(strT, decWidth / 2 - font.stringWidth(strT) / 2, decHeight / 2 - 10, 
							g, 0xFFFFFF, 0);
						if (strTipLines.length > 1) {
							Dialog.getInstance(game).drawMessage(g, 20, decHeight / 2 + 10, decWidth - 40,
									150, strTipLines, 0, null, 0xFFFFFF, 0, false);
						}else {
							strTips = getSubString(strGameData[IDS_TIPS],
									TipsNum);
							drawDString(strTips, decWidth / 2 - font.stringWidth(strTips) / 2, 
								decHeight / 2 + 10, 
								g, 0xFFFFFF, 0);
						}
					}
			
				} else if (Dialog.strInfo != null) {
					Dialog.getInstance(game).draw(g);
				}
			}		
		} catch (Exception e) {

		}

	}

	/**
	 * Starts effect nSound (21 or more) once at the current volume unless that player is already
	 * started. The effect's player must have been created by Fin_LoadMusic; otherwise the caught
	 * exception makes the call do nothing.
	 */
	void playSound(int nSound) {

		if (!bSound) {
			return;
		}

		try {
			// 400: player already started
			if (nplayer[nSound - 20].getState() != 400) { 
				nplayer[nSound - 20].setLoopCount(1);
				nplayer[nSound - 20].realize();

				VolumeControl vc = nplayer[nSound - 20]
						.getControl("VolumeControl"); 
				if (vc != null) {
					// Levels 1 to 4 map to volumes 20, 40, 60 and 80; any other level leaves the
					// volume unchanged.
					switch (soundLevel) {
					case 1:
						vc.setLevel(20);
						break;
					case 2:
						vc.setLevel(40);
						break;
					case 3:
						vc.setLevel(60);
						break;
					case 4:
						vc.setLevel(80);
						break;

					}
				} 

				nplayer[nSound - 20].prefetch();
				nplayer[nSound - 20].start(); 
					 
				sleep(10); 
			}

		} catch (Exception e1) {

		}
		
	}

	/**
	 * Plays background music nSound with nLoop loops in slot 0; nSound -1 stops and closes it. A
	 * different track closes the old player first, while asking for the track already playing only
	 * reapplies the volume, which is how option changes take effect.
	 */
	public void playSound( int nSound, int nLoop) {

		if (!bSound) {
			return;
		}

		try {

			if (nSound == -1) {
				if (nplayer[0] != null) {
					nplayer[0].stop();
					nplayer[0].close();
					nplayer[0] = null;
				}

			} else {
				if (nplayer[0] == null) {
					Fin_LoadMusic(nSound);
				} else if (nSoundIndex != nSound) {
					nplayer[0].deallocate();
					nplayer[0].close();
					nplayer[0] = null;
					Fin_LoadMusic(nSound);
				}

				// 400: player already started
				if (nplayer[0].getState() != 400) { 
					// Remembered so Fin_turnStatus can restart this track after pause.
					nSoundIndex = (byte) nSound;
					nSoundCount = (byte) nLoop;
					nplayer[0].setLoopCount(nLoop);
					nplayer[0].realize();

					VolumeControl vc = nplayer[0]
							.getControl("VolumeControl"); 
					if (vc != null) {
						switch (soundLevel) {
						case 1:
							vc.setLevel(20);
							break;
						case 2:
							vc.setLevel(40);
							break;
						case 3:
							vc.setLevel(60);
							break;
						case 4:
							vc.setLevel(80);
							break;

						}
					} 

					nplayer[0].prefetch();
					nplayer[0].start(); 
					sleep(10); 
				} else { 
					VolumeControl vc = nplayer[0]
							.getControl("VolumeControl");

					if (vc != null) {

						switch (soundLevel) {
						case 1:
							vc.setLevel(20);
							break;
						case 2:
							vc.setLevel(40);
							break;
						case 3:
							vc.setLevel(60);
							break;
						case 4:
							vc.setLevel(80);
							break;

						}

					} 
				}
			}

		} catch (Exception e1) {			
			
		}
	}

	/**
	 * The point only moves while the finger is down, so a drag reported after release is ignored.
	 */
	public void pointerDragged(float nX, float nY) {
		if (nPoint > 0) {
			nPointX = (short) nX;
			nPointY = (short) nY;
		}
	}

	public int nMaxH;

	/**
	 * Turns taps on the two small arrows at the bottom centre into an up or down press and
	 * release, each only while scrolling that way is still possible (nOffset above 0, or below
	 * nMaxH - 1).
	 */
	void pointerMessage(int nX, int nY) {
		if (nOffset > 0
				&& isInRect(new int[] { decWidth / 2 - 8, decHeight - 8,
						decWidth / 2 - 1, decHeight }, nX, nY)) {
			keyPressed(KEY_UP_ARROW);
			keyReleased(KEY_UP_ARROW);
		}

		if (nOffset + 1 < nMaxH
				&& isInRect(new int[] { decWidth / 2 + 1, decHeight - 16,
						decWidth / 2 + 8, decHeight }, nX, nY)) {
			keyPressed(KEY_DOWN_ARROW);
			keyReleased(KEY_DOWN_ARROW);
		}
	}
	
	/**
	 * On the pause screen a touch anywhere on the design screen resumes through Fin_turnStatus;
	 * elsewhere it marks the finger as down for getPointer.
	 */
	public void pointerPressed(float nX, float nY) {
		nPointX = (short) nX;
		nPointY = (short) nY;
		if (nStatus == STPause) {
			int[] nR = new int[4];
			nR[0] = 0;
			nR[1] = 0;
			nR[2] = decWidth;
			nR[3] = decHeight;
			if (isInRect(nR, nPointX, nPointY)) {
				nKey = KEY_PAUSE;
			} 
			Fin_turnStatus(nKey);
		} else {
			nPoint = 1; 
		}
	}

	public void pointerReleased(float nX, float nY) {
		nPoint = 0;
	}

	/**
	 * Switches alternate list nSeat to entry nIndex, moving one image reference from the old entry
	 * to the new, then syncs with mode 2 so the new image loads and an unused old one is dropped.
	 * bDrawLoad is off meanwhile so no loading percentage appears.
	 */
	public void replaceUI(int nSeat, int nIndex) {
		if (huanImageId != null) {
			short nOld = huanImageId[nSeat][huanImageIndex[nSeat]];
			short nNew = huanImageId[nSeat][nIndex];
			nImgCount[nOld]--;
			nImgCount[nNew]++;
			huanImageIndex[nSeat] = (short) nIndex;
			bDrawLoad = false;
			resetDib(null, null, 2);
			bDrawLoad = true;
		}
	}

	Image EffectBuffer;
	/**
	 * nOffset is the highlighted menu item or scroll position of the current screen; nOffsetY and
	 * nOffsetX1 to X3 are the option row and its three slider values.
	 */
	public int nOffsetX1, nOffsetX2, nOffsetX3, nOffsetY, nOffset,
			RectX, RectY, RectW, RectH, RectY2;
	Bitmap bitmap;
	Image exitImg = null;
	Image lastImg = null;
	/**
	 * While set, hideNotify does not pause the game.
	 */
	public boolean sms_canvas = false;

	/**
	 * Fills vData with data set nDataSet from resDataSets.bin: field names, field masks, then one
	 * String[] and one int[] per record, all records sharing the same sizes. A read error keeps
	 * whatever was added so far; the return value is always true.
	 */
	boolean resLoadData(int nDataSet, Vector vData) {
		
		vData.removeAllElements();
		InputStream is = null;
		try {
			is = GameActivity.getInstance().getAssets().open(strDataSets);
		} catch (IOException e2) { 
			e2.printStackTrace();
		}
		DataInputStream nD = new DataInputStream(is);
		try {
			// The offset table gives each set's byte position, so the stream is skipped straight
			// to it.
			nD.skip(nResPos[1][nDataSet]);
			short nFieldCount = nD.readShort(); 
			short nRecCount = nD.readShort();
			String[] strInfo = (String[]) loadData(nD, nFieldCount, DT_STRING); 
			int[] nInfo = (int[]) loadData(nD, nFieldCount, DT_INT); 
			vData.addElement(strInfo);
			vData.addElement(nInfo);

			short nStrSize = nD.readShort(); 
			short nIntSize = nD.readShort(); 

			for (int r = 0; r < nRecCount; r++) {
				strInfo = new String[nStrSize]; 
				for (int c = 0; c < nStrSize; c++) {
					strInfo[c] = nD.readUTF();
				}
				vData.addElement(strInfo);

				nInfo = new int[nIntSize];
				for (int c = 0; c < nIntSize; c++) {
					nInfo[c] = nD.readInt();
				}
				vData.addElement(nInfo);
			}
		} catch (Exception e) {

		}
		try {
			nD.close();
			
		} catch (Exception e) {

		}
		return true;
	}

	/**
	 * Replaces the current map with resmap<id>.bin: frees the old map, reads the name, image and
	 * frame lists, item info, mask, item positions, object lists, extra item records and the tile
	 * grid, then takes references and loads the images. Returns false only for an id outside the
	 * map table.
	 */
	boolean resLoadMap(int nMapID, Games g, boolean bLoadNow) {
		nMap = nMapID;
		freeMap(g);
		freeImg();
		boolean bRe = false; 
		nLoadPecent = -1;
		
		if (nResPos[5] != null && nMapID >= 0 && nMapID < nResPos[5].length) {
			bRe = true;
			String strFile = "resmap" + nMapID + ".bin";
			
			if (nStatus >= STStart) {
				// Picks the tip shown on the loading screen and starts the overlay at 10%.
				TipsNum = (byte) game.getRand(8);
				nLoadPecent = 10;
			}
			InputStream is = null;
			try {
				is = GameActivity.getInstance().getAssets().open(strFile);
			} catch (IOException e1) {

				e1.printStackTrace();
			}
			DataInputStream nD = new DataInputStream(is);
			
			try
			{
		
				g.strName = nD.readUTF();
				g.dibInfo = (short[]) loadData(nD, 0, DT_SHORT);
				g.frameInfo = (short[]) loadData(nD, 0, DT_SHORT);

				String[] strInfo = (String[]) loadData(nD, 0
						, DT_STRING);
				int[] nInfo = (int[]) loadData(nD, 0, DT_INT);
				g.mapInfo = new byte[12];
				nD.read(g.mapInfo);
				g.nMask = (int[]) loadData(nD, 5, DT_INT);

				short nNum = nD.readShort();
				if (nNum > 0) {
					g.mapItem = (short[]) loadData(nD, nNum * 2, DT_SHORT);
				}
				for (int n = 0; n < 2; n++) {
					nNum = nD.readShort();
					g.nObjItem[n] = new short[nNum];
					for (int i = 0; i < nNum; i++) {
						g.nObjItem[n][i] = nD.readShort();
					}
				}
				nNum = nD.readShort();

				// Index 0 holds the map's own record read earlier; the nNum item records follow
				// it.
				g.strItemInfo = new String[nNum + 1][];
				g.nItemInfo = new int[nNum + 1][];
				g.strItemInfo[0] = strInfo;
				g.nItemInfo[0] = nInfo;

				for (int i = 0; i < nNum; i++) {
					strInfo = (String[]) loadData(nD, 0, DT_STRING);
					nInfo = (int[]) loadData(nD, 0, DT_INT);
					g.strItemInfo[i + 1] = strInfo;
					g.nItemInfo[i + 1] = nInfo;
				}

				// map size is stored as unsigned bytes
				int nW = nD.readByte();
				int nH = nD.readByte();
				
				if (nW < 0) {
					nW += 256;
				}

				if (nH < 0) {
					nH += 256;
				}
				g.nMapData = new int[nH][];
				for (int i = 0; i < nH; i++) {
					g.nMapData[i] = (int[]) loadData(nD, nW, DT_INT);
				}

				// Derived sizes from the map info bytes and grid size; for example mapInfo[6] =
				// 16, mapInfo[9] = 0 and 40 columns give nWorkData[8] = 640.
				g.nWorkData[8] = (short) (g.mapInfo[6] * nW + g.mapInfo[9] * nH);
				g.nWorkData[9] = (short) (g.mapInfo[8] * nH + g.mapInfo[7] * nW);

				g.nWorkData[10] = (short) nW;
				g.nWorkData[11] = (short) nH;

			}
			catch (Exception e)
			{
				
			}
			
			try {
				nD.close();

				Fin_LoadData();
				// Mode 3 takes references and loads at once; mode 1 only takes references and
				// leaves loading to a later sync.
				resetDib(g.dibInfo, g.frameInfo, bLoadNow ? 3 : 1);
				
				if(nLoadPecent!= -1)
				{	
					nLoadPecent = 100;
					nLoadPecent = -1;
				}
				
			} catch (Exception e) {

			}

		}
		return bRe;
	}

	/**
	 * Returns the length-prefixed byte block nRes of resFiles.bin, or null when the read fails
	 * before the array is made.
	 */
	byte[] resLoadRes(int nRes) {
		byte nReadData[] = null;

		InputStream is = null;
		try {
			is = GameActivity.getInstance().getAssets().open(strFiles);
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		DataInputStream nD = new DataInputStream(is);
		try {
			nD.skip(nResPos[2][nRes]);
			nReadData = new byte[nD.readShort()];
			nD.read(nReadData);
		} catch (Exception e) {

		}
		try {
			nD.close();
		} catch (Exception e) {

		}

		return nReadData;
	}

	/**
	 * Reads the header of every map file without keeping it, only to size game.nNPCStatus[i] to
	 * the item record count plus one with each entry set to 1. The skipped fields must match
	 * resLoadMap's read order; the 5 + 7 bytes cover the 12 map info bytes.
	 */
	void resLoadTri(boolean bEnable) {
		InputStream is;
		DataInputStream nD;
		if (nResPos[5] == null || !bEnable) {
			return;
		}

		for (int i = 0; i < nResPos[5].length; i++) {
			String strFile = "resmap" + i + ".bin";
			is = null;
			try {
				is = GameActivity.getInstance().getAssets().open(strFile);
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			nD = new DataInputStream(is);
			try {
				nD.readUTF();
				loadData(nD, 0, DT_SHORT);
				loadData(nD, 0, DT_SHORT);

				loadData(nD, 0, DT_STRING);
				loadData(nD, 0, DT_INT);
				loadData(nD, 5 + 7, DT_BYTE); 

				loadData(nD, 5, DT_INT);

				short nNum = nD.readShort();
				if (nNum > 0) {loadData(nD, nNum << 1, DT_SHORT);

				}
				for (int n = 0; n < 2; n++) {
					nNum = nD.readShort();
					for (int j = 0; j < nNum; j++) {
						nD.readShort();
					}
				}

				nNum = nD.readShort();
				game.nNPCStatus[i] = new byte[nNum + 1];
				for (int j = 0; j < game.nNPCStatus[i].length; j++) {
					game.nNPCStatus[i][j] = 1;
				}
			} catch (Exception e) {
				
			}
			try {
				nD.close();
			} catch (Exception e) {

			}

		}
	}

/**
 * Loads UI set nUIID from resUI.bin into vUI, first releasing what vUI held. The file stores
 * images, frames and the frame sequence in that order, but the vector keeps images (0), sequence
 * (1), frames (2), the layout drawUI and freeUI expect. isFreeData true loads the images now;
 * false only takes references.
 */
boolean resLoadUI(int nUIID, Vector vUI, boolean isFreeData) {
		short[] nFrames = null;
		short[] nImages = null, nUI = null;

		freeUI(vUI, 0);

		InputStream is = null;
		try {
			is = GameActivity.getInstance().getAssets().open(strUIResource);
		} catch (IOException e1) { 
			e1.printStackTrace();
		}

		DataInputStream nD = new DataInputStream(is);
		try {
			nD.skip(nResPos[4][nUIID]);
			nImages = (short[]) loadData(nD, 0, DT_SHORT);
			nFrames = (short[]) loadData(nD, 0, DT_SHORT);
			nUI = (short[]) loadData(nD, 0, DT_SHORT);
			vUI.addElement(nImages);
			vUI.addElement(nUI);
			vUI.addElement(nFrames);
		} catch (Exception e) { 

		} 

		try {
			if (nStatus >= STStart) {
				// Each UI set adds 5% to the loading bar while the result stays below 100.
				if (bDrawLoad && nLoadPecent + 5 < 100) {
					nLoadPecent += 5;

				}
			}
			nD.close();
			resetDib(nImages, nFrames, isFreeData ? 3 : 1);
			
		} catch (Exception e) {
		}
		return true;
	}

	// nMode bit 1: add references (else release); bit 2: load/free resources now
	void resetDib(short[] nImg, short[] nFrame, int nMode) { 
		// Images and frames are counted in byte counters, and ids outside the caches are ignored.
		// The sync step drops each cached item whose count is 0 or below and loads each missing
		// one whose count is positive.
		short i;
		if (nImg != null) {
			for (i = 0; i < nImg.length; i++) {
				if (nImg[i] < 0 || nImg[i] >= drawImg.length) {
					continue;  
				}
				if ((nMode & 1) != 0) {
					nImgCount[nImg[i]]++;
				} else {
					nImgCount[nImg[i]]--;
				}

			}
		}

		if (nFrame != null) {
			for (i = 0; i < nFrame.length; i++) {
				if (nFrame[i] < 0 || nFrame[i] >= nFramePos.length) {
					continue;  
				}
				if ((nMode & 1) != 0) {
					nFramCount[nFrame[i]]++; 
					
				} else {
					nFramCount[nFrame[i]]--;
				}
			}
		}
		if ((nMode & 2) == 0) {
			return;
		}
		int nNull = 0;
		for (i = 0; i < nFramCount.length; i++) {
			if (nFramCount[i] <= 0) {
				nFramePos[i] = null;
			} else if (nFramePos[i] == null) {
				nNull++;
			}
		}
		
		// Frames are read in one pass over resFrame.bin: unwanted or already loaded ones are
		// skipped by the gap to the next offset, so each frame's stored data must span exactly
		// that gap.
		if (nNull > 0) {
			int nCount = 0;
			try {
				DataInputStream nD = new DataInputStream(GameActivity
						.getInstance().getAssets().open(resFrame));
				nD.skipBytes(nResPos[6][0]);
				nCount = 0;
				for (i = 0; i < nFramCount.length; i++) {
					if (nFramCount[i] <= 0 || nFramePos[i] != null) {
						if (i + 1 < nFramCount.length) {
							nD.skipBytes(nResPos[6][i + 1] - nResPos[6][i]);
						}
						continue;
					}
					nFramePos[i] = (int[]) loadData(nD, 0, DT_INT);
					nCount++;
				}
				nD.close();
			} catch (Exception e) {

			}
		}
		nNull = 0;
		for (i = 0; i < nImgCount.length; i++) {
			if (nImgCount[i] <= 0) {
				drawImg[i] = null;

			} else if (drawImg[i] == null) {
				nNull++;
			}
		}
		
		if (nNull > 0) {
			if (nStatus >= STStart
				&& nLoadPecent <= 0 && bDrawLoad) {
				nLoadPecent = 10; 
			}
			// Progress runs from the current value to 100 as images load: starting at 10 with 4 to
			// load, the first gives 100 - 90 + 90 / 4 = 32 and the last 100.
			int nP = 100 - nLoadPecent, n = 0;
			try {
				for (i = 0; i < nImgCount.length; i++) {
					if (nImgCount[i] <= 0 || drawImg[i] != null) {
						continue;
					}

					// Image id i is read from /i.png, so id 12 reads /12.png.
					drawImg[i] = Image.createImage("/" + i + ".png"); 
					n++;
					if (nStatus >= STStart && bDrawLoad) {
						nLoadPecent=(byte) (100-nP+nP*n/nNull);
						// A repaint is requested after each image so the bar moves while loading
						// blocks this thread.
						update();
					}
				}
				
				if(nLoadPecent >= 0 && bDrawLoad) 
				{
					if(!BIsLoading )
						nLoadPecent = -1;
				}
				nLoadPecent = -1;
				
			} catch (Exception e) {
				
			}
			
		}
	}

	/**
	 * Thread body: loads the menu, animation, cover, spinner and menu-strip UI sets, computes the
	 * scale factors, creates Games and reads saved settings, then runs the fixed-rate loop until
	 * bStopThread is set. The first screen is STMusic with nOffset holding the saved sound level.
	 */
	public void run() {
		bLoadShow = false;
		nTimer = 0;
 
		while (nTimer > 0) {
			--nTimer;
			nLogoTime++;
			update();
		} 

		if (nTimer <= 0 ) { 
			resLoadUI(2, uiMenu, false);
			nStatus = STStart;
			startCover = 1;
		}
		px = (float) MainDisp.screenWidth / decWidth;
		py = (float) MainDisp.screenHeight / decHeight;

		ChannelInfo.img_logos = null;
		ChannelInfo.img_BGColor = null;

		System.gc();
		bLoadShow = true;
		resLoadUI(0, uiAnimation, false);
		resLoadUI(1, uiImg, false);
		resLoadUI(9, uiLoading, false);
		resLoadUI(4, uiStartMenuA, true);
	
		clearKey();
		clearPointer();
		nStatus = STMusic;
		
		int nLen = 0;
		if (nResPos[5] != null) {
			nLen = nResPos[5].length;

		}

		game = new Games(this, nLen);

		Rms = new RMSMg(game);
		Rms.Fin_init();
		Rms.loadSetting();

		// STMusic's branch of updateWorld reads nOffset as the chosen sound level.
		nOffset = soundLevel;
		initGame=true;
		try {
			long nTimeS = System.currentTimeMillis();

			while (!bStopThread) {
				updateKeyStates();

				if (bSleepThread) {
					sleep(FRAME_TIME);
				} else {
					updateWorld();
					update(); 
				}

				long nTimeE = System.currentTimeMillis();
				// Sleeps off the rest of the 40 ms tick; a tick that took 15 ms sleeps 25, a
				// slower one not at all.
				if (nTimeE - nTimeS < FRAME_TIME) {
					Thread.sleep(FRAME_TIME - (nTimeE - nTimeS));
				}

				nTimeS = System.currentTimeMillis();
				nTimer++; 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}

	/**
	 * Handles a scrolling text screen: nOffset scrolls within 0..nNum-1 with up and down, and
	 * either soft key, clear or select sets PressKey so updateWorld returns to the previous
	 * screen. Touch areas for the arrows and soft keys are set each tick before a touch is
	 * resolved.
	 */
	public void runLoop(int nNum, int nKey,int pt) {

		nMaxH = (short) nNum;
		setPointerRect(0, decWidth / 2  - 44, decHeight - 36, 44, 40, KEY_UP_ARROW);
		setPointerRect(1, decWidth / 2 + 5, decHeight - 36, 44, 40, KEY_DOWN_ARROW);
		setPointerRect(2, 0, decHeight - 27, 40, 27, KEY_SOFTKEY1);
		setPointerRect(3, decWidth - 40, decHeight - 27, 40, 27, KEY_SOFTKEY2);
		if(pt != 0){
			nKey = PointerArea(pt >> 16, pt & 0xFFFF);
		}
		if (nKey != 0) {
			nOffset = runLRUD(nOffset, nNum, nKey, 2);

			switch (nKey) {
			case KEY_SOFTKEY2:
			case KEY_CLEAR:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate =127;	
				break;
			case KEY_SOFTKEY3:
			case KEY_SOFTKEY1:
			case KEY_NUM5:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate =127;
	
				break;
			}
		}

	}

	/**
	 * Handles the option screen: up and down pick one of three rows with wrap, and left and right
	 * change that row's value. A touch first picks the row from the grid, then places the left and
	 * right touch areas on that row before being resolved as a key.
	 */
	public void runOption(int nKey,int pt) {
		setPointerRect(0, 0, decHeight - 25, 35, 25, KEY_SOFTKEY1);
		setPointerRect(1, decWidth - 35, decHeight - 25, 35, 25, KEY_SOFTKEY2);
		
		if(pt != 0)
		{	
			int x = pt>>16;
			int y = pt&0xffff;
			int ret = PointerArea(x, y);
			ret = getPointerNum(x, y, 3, 1, decWidth / 2 - 80, 60, 160, 60, 0, 0);
			if (ret != -1) {
				nOffsetY = (short) ret;
			}
			
			setPointerRect(2, decWidth / 2 -15, nOffsetY * 60 + 61, 35, 25, KEY_LEFT_ARROW);
			setPointerRect(3, decWidth / 2 + 61, nOffsetY * 60 + 61, 35, 25, KEY_RIGHT_ARROW);
			nKey = PointerArea(x,y);
		}

		if (nKey != 0) {
			nOffsetY = runLRUD(nOffsetY, 3, nKey, 6);
			switch (nOffsetY) {
			case 0:
				// Sound level 0..4 wraps; level 0 stops the music, with bSound briefly set so
				// playSound is not skipped, and then leaves sound off.
				nOffsetX1 = runLRUD(nOffsetX1, 5, nKey, 5);
				soundLevel = (byte) nOffsetX1;
				if (soundLevel > 0) {
					
					savedSoundLevel = soundLevel;
					bSound = true; 
					if (nOldStatus == STMenu) {
						playSound(0, -1);
					}else{
						// Opened from the menu the menu music plays; opened in a game, the track
						// for the current map.
						playSound(sound[game.TollGate], -1);
					}

				} else { 
					savedSoundLevel = soundLevel;
					bSound = true;
					playSound(-1, -1);
					bSound = false;

				}
				
				break;
			case 1:
				// Auto-drink thresholds step through 0..9 and are stored as 0 to 90 percent.
				nOffsetX2 = runLRUD(nOffsetX2, 10, nKey, 5);
				game.AutoDrink[0] = (byte) (nOffsetX2 * 10);
				break;
			case 2:
				nOffsetX3 = runLRUD(nOffsetX3, 10, nKey, 5);
				game.AutoDrink[1] = (byte) (nOffsetX3 * 10);
				break;
			}
			clearKey();
			clearPointer();

			switch (nKey) {
			case KEY_SOFTKEY2:
			case KEY_CLEAR:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate =127;	
				break;
			case KEY_SOFTKEY3:
			case KEY_SOFTKEY1:
			case KEY_NUM5:
				PressKey = true;
				clearKey();
				clearPointer();
				game.bUpdate =127;
	
				break;
			}
		}

	}

	/**
	 * Adds nValue to each channel of a 0xRRGGBB colour and clamps to 0..255; 0x804020 with -0x30
	 * gives red 0x50, green 0x10 and blue 0.
	 */
	void setColor(Graphics g, int nRgb, int nValue) { 
		int[] nNewRgb = new int[3];
		for (int i = 0; i < 3; i++) {
			nNewRgb[i] = (nRgb >> i * 8) & 0xFF;
			nNewRgb[i] += nValue;
			nNewRgb[i] = Math.min(0xFF, Math.max(0, nNewRgb[i]));
		}
		g.setColor(nNewRgb[2], nNewRgb[1], nNewRgb[0]); 
	}

	/**
	 * Stores a touch area given by position and size as inclusive corners plus its key.
	 */
	void setPointerRect(int nIndex, int nX, int nY, int nW, int nH, int nKey) {
		pointerRect[nIndex][0] = nX;
		pointerRect[nIndex][1] = nY;
		pointerRect[nIndex][2] = nX + nW;
		pointerRect[nIndex][3] = nY + nH;
		pointerRect[nIndex][4] = nKey;
	}

	/**
	 * Wakes the loop and forces a full game redraw; leaving the pause screen itself still takes a
	 * key or touch through Fin_turnStatus.
	 */
	public void showNotify() { 
		bSleepThread = false;
		sms_canvas = false;
		if (game != null) {
			game.bUpdate = 127;
		}

	}

	void sleep(int nTime) {
		try {
			Thread.sleep(nTime); 
		} catch (Exception e) {
		}
	}

	/**
	 * Wraps text into lines at most nWidth pixels wide; '\n' and '$' end a line, even an empty
	 * one. bFix measures the growing line with the font, otherwise widths are estimated as char
	 * width + 2 for ASCII and font height for other characters. nMaxW0 adds width to the first
	 * line only, and with bTag the markup characters from getMaxWidth do not count toward the
	 * width.
	 */
	String[] splitString(String strString, int nWidth, boolean bTag,
			int nMaxW0, boolean bFix) {
		Vector nV = new Vector();
		int nLength = strString.length();
		String strR0 = "", strR;
		int nMaxW = 0, nW1 = 0, nW;
		for (int i = 0; i < nLength; i++) {
			char nCh = strString.charAt(i);
			 
			if (nCh != '\n'
					&& nCh != '$') {
				if (bTag) {
					if (nCh == '&' || nCh == '|'
							|| (i > 0 && strString.charAt(i - 1) == '&')) {
						nW1 += font.stringWidth(String.valueOf(nCh));
					}

				}
				strR = strR0 + nCh;
				if (bFix) {
					int nX = font.stringWidth(strR);
					// The character that would overflow starts the next line; a trailing partial
					// line is added after the loop.
					if (nX - nW1 + nMaxW0 >= nWidth) {
						nV.addElement(strR0);
						strR0 = "" + nCh;
						nW1 = 0;
						nMaxW0 = 0;
					} else {
						strR0 = strR;
					}
				} else {
					if (nCh >'\000' && nCh < '\176') { 
						nW = font.charWidth(nCh) + 2;
					} else {
						nW = font.getHeight();
					}

					nMaxW += nW;

					if (nMaxW - nW1 + nMaxW0 >= nWidth) {
						nV.addElement(strR0);
						strR0 = "" + nCh;
						nW1 = 0;
						nMaxW0 = 0;
						nMaxW = nW;
					} else {
						strR0 = strR;
					}
				}
			} else {
				nMaxW = 0;
				nV.addElement(strR0);
				strR0 = "";
			}
		}
		if (strR0.length() > 0) {
			nV.addElement(strR0);
		}
		String[] strR2 = new String[nV.size()];
		for (int i = 0; i < nV.size(); i++) {
			strR2[i] = (String) nV.elementAt(i);
		}
		nV.removeAllElements();

		return strR2;
	}

	public void update() {
		GameThread.getInstance().repaint();
	}

	/**
	 * Reads one key and one touch per tick and routes them to the current screen; the handlers set
	 * PressKey or change state for updateWorld to act on.
	 */
	public void updateKeyStates() {
		int nGameKey = KEY_SOFTKEY1;
		int nKey = getKey(), nPointer = getPointer();

		switch (nStatus) {

		case 2:
			runOption(nKey,nPointer);
			break;

		case 3: {
			// Scroll positions are the line count plus 5 minus the lines that fit: 30 lines on a
			// 320-high screen with 18-pixel lines give 30 + 5 - 17 = 18.
			int nLines = strHelp.length + 5 - decHeight / nLineH;
			runLoop(nLines >= 0 ? nLines : 0, nKey, nPointer);
			break;
		}

		case 4: {
			int nLines = strAbout.length + 5 - decHeight / nLineH;
			runLoop(nLines >= 0 ? nLines : 0, nKey, nPointer);
			break;
		}

		case STMenu:
			// The menu list has the extra more-games item only when MoreGame is set.
			nOffset = getMenu(splitString(strGameData[MainMIDlet.MoreGame ? IDS_MENUS : IDS_MENUS2], '\n'), 3, -1,
					decHeight - nLineH * 3 - 10, false, nKey, nPointer);
			clearKey();
			clearPointer();
			break;

		case STRun: 
			// Each tutorial guide replaces the player's key with a scripted one every
			// nBasicOperateTime ticks and with 0 in between, showing a hint at some steps, and
			// switches itself off at its last step. With a step of 10, the skill guide opens the
			// menu at tick 10 and ends at tick 80.
			if (game.player.SkillGuide) {
				if (game.player.SkillGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入技能菜单", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("移动手指选择技能", null, 2);
					nKey = KEY_NUM6;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 3) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("确认键打开详细菜单，可以进行加点和设置快捷键",
							null, 2);
					nKey = KEY_NUM8;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 5) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 6) {
					Dialog.getInstance(game).alert("快捷键设置完后可按屏幕下方对应的按键释放技能", 
							null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 7) {
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.SkillGuideTime == nBasicOperateTime * 8) {
					game.player.SkillGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.SkillGuideTime++;
			}
			if (game.player.CombineGuide) {
				if (game.player.CombineGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入合成菜单", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.CombineGuideTime == nBasicOperateTime * 2) {
					nKey = KEY_NUM8;
				}
				else if (game.player.CombineGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("移动光标选中想合成的装备", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.CombineGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("确认键打开详细菜单，选择合成", null, 
							2);
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.CombineGuideTime == nBasicOperateTime * 5) {
					game.player.CombineGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.CombineGuideTime++;
			}
			if (game.player.EquipGuide) {
				if (game.player.EquipGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入物品菜单", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.EquipGuideTime == nBasicOperateTime * 2) {
					nKey = KEY_NUM8;
				}
				else if (game.player.EquipGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("移动光标选中装备", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.EquipGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("确认键打开详细菜单，选择装备", null, 
					2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.EquipGuideTime == nBasicOperateTime * 5) {
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.EquipGuideTime == nBasicOperateTime * 6) {
					game.player.EquipGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.EquipGuideTime++;
			}
			if (game.player.FMGuide) {
				if (game.player.FMGuideTime == nBasicOperateTime) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("进入物品菜单，选择武器", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("确认键打开详细菜单，选择附魔", null, 2);
					nKey = KEY_NUM8;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 4) {
					nKey = KEY_NUM8;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 5) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 6) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 7) {
					Dialog.getInstance(game).alert("选择卷轴，确认", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 8) {
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.FMGuideTime == nBasicOperateTime * 9) {
					game.player.FMGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.FMGuideTime++;
			}
			if (game.player.JingLianGuide) {
				if (game.player.JingLianGuideTime == nBasicOperateTime) {
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.JingLianGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("进入物品菜单，选择某件装备", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.JingLianGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("确认键打开详细菜单，选择精炼", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.JingLianGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("选择精炼石，确认", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.JingLianGuideTime == nBasicOperateTime * 5) {
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.JingLianGuideTime == nBasicOperateTime * 6) {
					game.player.JingLianGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.JingLianGuideTime++;
			}
			if (game.player.StatusGuide) {
				if (game.player.StatusGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入属性菜单", null, 2);
					nKey = KEY_SOFTKEY1;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("可选中4属性，确认加点，菜单下方显示属性详细说明", null, 2);
					nKey = KEY_NUM8;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 3) {
					nKey = KEY_NUM8;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 4) {
					nKey = KEY_NUM2;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 5) {
					nKey = KEY_NUM2;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 6) {
					nKey = KEY_SOFTKEY2;
				}
				else if (game.player.StatusGuideTime == nBasicOperateTime * 7) {
					game.player.StatusGuide = false;
					nKey = KEY_SOFTKEY2;
				}
				else {
					nKey = 0;
				}
				game.player.StatusGuideTime++;
			}
			if (game.player.PetJJCGuide) {
				if (game.player.PetJJCGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("这里是可以挑战的怪物名字", null, 2);
				}
				else if (game.player.PetJJCGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("这里是挑战需要的金币", null, 2);
				}
				else if (game.player.PetJJCGuideTime == nBasicOperateTime * 3) {
					Dialog.getInstance(game).alert("每次打赢都可以获得一定奖励", null, 2);
				}
				else if (game.player.PetJJCGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("下面进入战斗界面，你可以等待战斗信息显示完毕或者按右软键直接跳过看结果", null, 2);
					game.player.PetJJCGuide = false;
					nKey = KEY_SOFTKEY1;
				}
				else {
					nKey = 0;
				}
				game.player.PetJJCGuideTime++;
			}
			// during the pet guide the scripted key replaces every other key
			if (game.player.PetGuide) {
				if (game.player.PetGuideTime == nBasicOperateTime) {
					Dialog.getInstance(game).alert("进入精灵菜单", null, 2);
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 2) {
					Dialog.getInstance(game).alert("这里可以召唤或者解散精灵", null, 2);
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 3) {
					nGameKey = KEY_NUM8;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 4) {
					Dialog.getInstance(game).alert("这里可选中精灵4属性，确认加点", null, 2);
					nGameKey = KEY_NUM8;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 5) {
					nGameKey = KEY_NUM8;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 6) {
					nGameKey = KEY_NUM8;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 7) {
					nGameKey = KEY_NUM8;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 8) {
					Dialog.getInstance(game).alert("这里可以使用精灵果实，增加精灵属性", null, 2);
					nGameKey = KEY_SOFTKEY2;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 9) {
					nGameKey = KEY_NUM4;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 10) {
					nGameKey = KEY_NUM4;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 11) {
					nGameKey = KEY_NUM4;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 12) {
					nGameKey = KEY_NUM4;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 13) {
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 14) {
					nGameKey = KEY_NUM6;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 15) {
					nGameKey = KEY_NUM6;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 16) {
					nGameKey = KEY_NUM6;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 17) {
					Dialog.getInstance(game).alert("这里可以为精灵技能加点，精灵会自动释放已经学会的技能", null, 2);
					nGameKey = KEY_SOFTKEY2;
				}
				else if (game.player.PetGuideTime == nBasicOperateTime * 18) {
					game.player.PetGuide = false;
					nGameKey = KEY_SOFTKEY2;
				}
				else {
					nGameKey = 0;
				}
				game.player.PetGuideTime++;
			}
			else {
				// Without the pet guide the key, possibly replaced by another guide above, goes to
				// the game.
				nGameKey = nKey;
			}
			// game.run returning true means the game was left; the map, buffers, dialog, player
			// and in-game data are released and the start menu is rebuilt.
			if (game.run(nGameKey, nPointer)) {

				nStatus = STMenu;
				GrayScreen = false;
				freeMap(game);
				if (game.bufferMap != null) {
					game.bufferMap = null;
				}
				if (game.miniMapBuffer1 != null) {
					game.miniMapBuffer1 = null;
				}
				if (game.miniMapBuffer2 != null) {
					game.miniMapBuffer2 = null;
				}

				Dialog.getInstance(game).freeDialog();
				game.player = null;

				for (int i = 0; i < game.gamesData.magics.size(); i++) {
					((Magic) game.gamesData.magics.elementAt(i)).nPos[3] = -1;
				}

				Fin_freeData();
				GameUI.nDrawClass = -1;
				game.TollGate = -1;

				playSound(0, -1);

				resLoadUI(4, uiStartMenuA, false);
				resLoadUI(1, uiImg, true);
				try {
					cover = Image.createImage("/cover.png");
				} catch (IOException e) {
					e.printStackTrace();
				}

				break;
			}
			// Menu keys are handled here only when the game shows no menu of its own.
			if (nGameKey == 0 || game.isMenuHide()) {
				break;

			}
			switch (nGameKey) {

			case KEY_MENU:
			case KEY_SOFTKEY1:
			{
				// Testing this.nKey means a scripted key does not also open this menu unless a
				// real key is held.
				if (this.nKey != 0) {
					game.getSetStatus(0, 6, true);
					game.nother.removeAllElements();
					game.nother.trimToSize();
					nSaveStatus = 4;
					game.player.GetsetGameTimer(true);
				}

				clearKey();
				clearPointer();
				break;
			}
			case KEY_SOFTKEY2:
			{ 
				// With ShopOpen false the right soft key only shows a notice.
				if (this.nKey != 0 && !ShopOpen) {
					Dialog.getInstance(game).alert("游戏商城尚未开放。", null, 2);
				} else if (this.nKey != 0) {
					UI_SMS.returnStatus = 1;
					game.getSetStatus(0, 15, true);
					game.nother.removeAllElements();
					game.nother.trimToSize();
					nSaveStatus = 4;
					game.player.GetsetGameTimer(true);
				}
				clearKey();
				clearPointer();
				break;
			}

			}
			break;

		case STRms:
			Rms.runkey(RmsSave, nKey,nPointer);
			break;
			
		case STLink:
			
			// Page 0 stops music; the left soft key moves to page 1, the right one returns to the
			// menu and restores the saved sound level. Page 1 exits the app on either soft key,
			// the left one first opening a web page.
			switch (nLinkPage) {
			case 0:
				bSound=true;
				playSound(-1, -1);
				bSound=false;
				if (nKey == KEY_SOFTKEY1)
				{
						try {
							lastImg = Image.createImage("/logo/last.png");
						} catch (IOException e) {
						}
						exitImg = null;
						System.gc();
						nLinkPage = 1;

						clearKey();
						clearPointer();
					}
				if (nKey == KEY_SOFTKEY2)
					{
						link_show = false;
						exitImg=null;
						System.gc();
						clearKey();
						clearPointer();
						if (savedSoundLevel > 0) {
							bSound=true;
							soundLevel=(byte)savedSoundLevel;
							playSound(0, -1);
						}else{
							bSound=false;
						}
						nStatus = STMenu;
					}
				break;
				
			case 1:
				if (nKey == KEY_SOFTKEY1)
				{
						try {
							GameActivity.getInstance().platformRequest(
									"http://wapgame.189.cn");
						} catch (Exception e) {
						}
						GameActivity.getInstance().exit();
						clearKey();
						clearPointer();
				}
						
				if (nKey == KEY_SOFTKEY2)
				{
						GameActivity.getInstance().exit();
						clearKey();
						clearPointer();
				}
						
			}
							
				break;

		case STMusic:

			// The sound screen is confirmed at once; updateWorld then applies the stored level.
			PressKey = true;
			clearKey();
			clearPointer();
			break;

		case STAnimation:

			// Ends when the tick count advanced by paint reaches three ticks per frame over all
			// frames.
			if (nAnimationTime == nAnimationLength * 3 - 1) {
				PressKey = true;
				clearKey();
			}
			switch (nKey) {
			case KEY_SOFTKEY2:
				PressKey = true;
				clearKey();
				break;
			}
			break;

		}
		
	}

	/**
	 * Acts on PressKey and screen results set by updateKeyStates earlier in the same tick. The
	 * option, help and about screens return to the screen that opened them with the cursor back on
	 * their own menu item.
	 */
	public void updateWorld() {

		switch (nStatus) {

		case 2:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MOption;
				PressKey = false;
			}
			break;
		case 3:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MHelp;
				PressKey = false;
			}
			break;

		case 4:
			if (PressKey) {
				nStatus = nOldStatus;
				nOffset = MAbout;
				PressKey = false;
			}
			break;
		case STMenu:
			if (PressKey) {
				doSelect(nOffset, 0);
				PressKey = false;
			}
			break;
		case STRms:

			if (PressKey) {
				PressKey = false;

				nStatus = nOldStatus;

				if(nOldStatus == STMenu)
				{
					nOffset = MLoadGame;
				}
				
				if (!RmsSave) {

					// Result 2 leads to newGame, result 1 continues a loaded game; on any other
					// result the previous screen comes back unchanged.
					byte nR = Rms.getResult();
					if (nR == 2) {

						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);

						cover = null;
						strMenu = null;

						System.gc();

						// If newGame fails the menu art and cover are reloaded and the previous
						// screen stays.
						if (!game.newGame()) {
							resLoadUI(1, uiImg, true);
							try {
								cover = Image.createImage("/cover.png");
							} catch (IOException e) {
								e.printStackTrace();
							}
							break;
						}
						nStatus = STRun;
					} else if (nR == 1) {
						freeUI(uiImg, 0);
						freeUI(uiStartMenuA, 2);

						cover = null;
						strMenu = null;

						System.gc();
						nStatus = STRun;

						// A saved in-game status reopens that in-game screen with the UI layers
						// reset.
						if (nSaveStatus != 0) {
							game.getSetStatus(0, nSaveStatus, true);
							GameUI.nDrawClass = -1;

							GameUI.nUIOldStatus = 0;
							GameUI.nUILayer = 0;

							game.nother.removeAllElements();

							clearKey();
							clearPointer();

							if (game.player != null) {
								game.player.GetsetGameTimer(false);
							}

						}
					}
				}

				Rms = null;
			}

			break;
		case STMusic:
			if (PressKey) {
				if (initGame) {
					// On the first run with no saved info both auto-drink thresholds become 50 and
					// are saved.
					if (!SMSCanvas.bFirstReadInfo) {
						game.AutoDrink[0] = 50;
						game.AutoDrink[1] = 50;
						SMSCanvas.bFirstReadInfo = true;
						Rms.saveSetting();

					}

					Rms = null;

					startCover = 0;

					// Help and about text are wrapped once here and the raw strings dropped.
					strHelp = splitString(strGameData[IDS_HELP], decWidth - 20, false,
							0, true);

					strAbout = splitString(strGameData[IDS_ABOUT], decWidth - 20,
							false, 0, true);
					strGameData[IDS_HELP] = null;
					strGameData[IDS_ABOUT] = null;

					game.smsDetailInit();
				}

				if (nOffset == 0) {
					bSound = false;
					soundLevel = 0;
					savedSoundLevel = 0;
				} else {
					bSound = true;
					soundLevel = (byte) nOffset;
					savedSoundLevel = nOffset;
					playSound(0, -1);
				}
				
				// A one-frame animation is skipped and its UI set freed at once.
				nAnimationLength = ((short[]) uiAnimation.elementAt(1)).length; 
				
				if(nAnimationLength <= 1)
				{
					nStatus = STMenu;
					freeUI(uiAnimation, 2); 
				}
				else
				{
					nStatus = STAnimation; 
				}
					
				if(!initGame)
					nOffset =STMusic;
				else
					nOffset = 0;
				
				PressKey = false;
				initGame = false;
			}
			break;
		case STAnimation:
			if (PressKey) {
				PressKey = false;
				nStatus = STMenu;
				freeUI(uiAnimation, 2);
			}
			break;
		}

	}

	/**
	 * Gets or sets field nIndex of record elem in a data set vector: record elem's strings are
	 * element elem * 2 + 2 and its ints the element after, so record 3 uses elements 8 and 9. An
	 * out-of-range record or field returns 0 and changes nothing; string fields go through
	 * strValue[0].
	 */
	int vecGetSetData(Vector vData, int elem, int nIndex, int nValue,
			String[] strValue, boolean bSet) {
		int nR = 0;
		elem = elem * 2 + 2;
		if (elem + 1 >= vData.size()) {
			return nR;
		}
		int[] nMask = (int[]) vData.elementAt(1);
		if (nIndex >= nMask.length) {
			return nR;
		}

		// mask: low byte type (0 = string), then offset, bit shift, bit count
		int nm = nMask[nIndex];
		int nOffset = (nm >> 8) & 0xFF;
		int nShift = (nm >> 16) & 0xFF;
		int nBit = (nm >> 24) & 0xFF;

		if ((nm & 0xFF) == 0) {
			if (strValue != null) {
				if (bSet) {
					((String[]) vData.elementAt(elem))[nOffset] = strValue[0];
				} else {
					strValue[0] = ((String[]) vData.elementAt(elem))[nOffset];
				}
			}
			return nR;
		}

		int[] nInt = (int[]) vData.elementAt(elem + 1);
		if (bSet) {
			if (nBit >= 32) {
				nInt[nOffset] = nValue;
			} else {
				// For example, nBit=4 and nShift=8 replaces bits 8-11 with the low 4 bits of
				// nValue.
				int nFlag = (1 << nBit) - 1;
				nInt[nOffset] = ~(nFlag << nShift) & nInt[nOffset];
				nInt[nOffset] |= (nValue & nFlag) << nShift;
			}
		} else {
			// Reading 0x0A50 with shift 4 and 8 bits gives 0xA5; a bit count of 32 or more returns
			// the shifted word unmasked.
			nR = (nInt[nOffset] >> nShift);
			if (nBit < 32) {
				nR = (nR & ((1 << nBit) - 1));
			}
		}

		return nR;
	}

	/**
	 * Writes an array in the layout loadData reads: a short length, then the elements. A null
	 * array writes length 0, which loadData reads back as null.
	 */
	protected void writeData(DataOutputStream nDos, Object nObj, int nType)
			throws Exception {
		if (nObj == null) {
			nDos.writeShort(0);
			return;
		} else {
			switch (nType) {
			case DT_STRING:
				String[] strA = (String[]) nObj;
				nDos.writeShort(strA.length);
				for (int i = 0; i < strA.length; i++) {
					nDos.writeUTF(strA[i]);
				}
				break;
			case DT_INT:
				int[] nArrayInt = (int[]) nObj;
				nDos.writeShort(nArrayInt.length);
				for (int i = 0; i < nArrayInt.length; i++) {
					nDos.writeInt(nArrayInt[i]);
				}
				break;
			case DT_SHORT:
				short[] nArrayShort = (short[]) nObj;
				nDos.writeShort(nArrayShort.length);
				for (int i = 0; i < nArrayShort.length; i++) {
					nDos.writeShort(nArrayShort[i]);
				}
				break;
			case DT_BYTE:
				byte nB[] = (byte[]) nObj;
				nDos.writeShort(nB.length);
				nDos.write(nB);
				break;
			}
		}
	}
}
