/*
 * Runs the game's modal text dialogs and draws them. setInfo wraps the text, sizes and places the
 * box by draw type, and plays any intro animation. It then blocks in its own loop, polling keys
 * and pointer and calling disp.update with a 50 ms sleep each frame, until a result code is set.
 * draw renders from static fields (strInfo, strOption, nCharType, idInfo, B_strInfo) that setInfo
 * fills and clears before returning. alert, ask and select choose the button flags and decode the
 * result. Types 1 and 2 go through nBystep, which copies the lines with their colour markers;
 * byStepDrawMessage then draws them character by character from nFirstLine.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class Dialog{
	protected MainDisp disp;
	protected Games game;

	private short nInfoWidth;
	/**
	 * Holds the whole nChoise mask, MUPDATE bit 8 included, so every test masks out only the bits
	 * it needs.
	 */
	private byte nInfoType; // 0=no button, 1=ok, 2=cancel, 4=close
	/**
	 * Index of the highlighted option: reset to 0 in each setInfo call and packed into bits 8 and
	 * up of its result.
	 */
	private byte nInfoSelect;
	private short nInfoY;
	/**
	 * Wrapped lines of the current text, static so draw can read them; setInfo sets this to null
	 * before it returns.
	 */
	public static String[] strInfo = null;
	/**
	 * Draw type from the last setInfo call; picks the branch in draw and in byStepDrawMessage.
	 */
	public static byte nCharType = 0;
	//存放选项文本
	public static  String[] strOption = null;
	/**
	 * Portrait frame data passed to drawFrame; type 2 replaces the caller's value with uiMenu
	 * element 1.
	 */
	public static short[] idInfo = null;
	/**
	 * The flags are distinct bits, so the + used to combine them equals a bitwise or; for example
	 * MUPDATE + MCANCEL + MOK is 11.
	 */
	static final byte MOK = 1;
	static final byte MCANCEL = 2;
	static final byte MCLOSE = 4;
	static final byte MUPDATE = 8;
	/**
	 * Fade value set by Fin_setColor and reset to 0 when setInfo finishes; draw type 6 picks its
	 * colour by its sign.
	 */
	public static int nSetColor = 0;
	/**
	 * Speaker name; empty means none, and type 2 gives a name its own line. setInfo resets it to
	 * "" on exit.
	 */
	public static String nName = "";
	/**
	 * Frame height in pixels; for type 1 it is four lines, and nBystep pages by
	 * nFrameHeight/nLineH - 1 lines.
	 */
	public static short nFrameHeight;
	/**
	 * Height of the text area, capped by setInfo at decHeight - 24.
	 */
	private short nInfoHeight;
	/**
	 * First line that byStepDrawMessage draws; nBystep advances it page by page.
	 */
	public static int nFirstLine = 0;
	public short nGel,nGe;
	/**
	 * Percent to which the type 1 and 2 frame has grown; draw scales the frame by nDynamic/100 and
	 * draws text only at 100 or more.
	 */
	public byte nDynamic;
	public static String[] B_strInfo = null;
	private short nwidthc;
	public short nwidthb = 0;
	/**
	 * Scroll offset in pixels for types 4 and 5; the setInfo loop and draw both raise it, and
	 * setInfo puts it back to 0.
	 */
	public static short MoveStr = 0;

	private static Dialog DiaInstance;
	/**
	 * Creates the single instance on the first call; later calls return it and ignore their
	 * argument.
	 */
	public static Dialog getInstance(Games game) {
		if (DiaInstance == null) {
			DiaInstance = new Dialog(game);
		}
		return DiaInstance;
	}
	/**
	 * Caches game.disp, so game.disp must already be set when getInstance first runs.
	 */
	private Dialog(Games game) {
		this.game = game;
		this.disp = game.disp;
	}
	public byte imgHeadType;
	/**
	 * 渐显函数 "变色"  0-255
	 */
	void Fin_setColor(){
		if(System.currentTimeMillis() -game.startTime <1000*(game.wordChangeTime+1) )
			nSetColor =(int) ( (System.currentTimeMillis() -game.startTime)*255/(1000*(game.wordChangeTime+1) ) );
		else if(System.currentTimeMillis() -game.startTime >2000*(game.wordChangeTime+1) )
			nSetColor =-(int) ((System.currentTimeMillis() -game.startTime-2000*(game.wordChangeTime+1))*255/(1000*(game.wordChangeTime+1) ) );
	}

	/**
	 * type is the draw type handed on to setInfo. Type 1, the step-by-step dialog, leaves
	 * game.isDialog unchanged, so key 4 can still skip the dialog.
	 */
	void alert(String strInfoline, short[] idInfo, int type) {
		if (type != 1)
			game.isDialog = false;
		setInfo(strInfoline, MUPDATE, 0, null, idInfo, type);
	    if(strInfoline.equals(game.StrWords[85])) 
	    {
	    	game.runSMSConfirm(1);
	    }
		
	}

	/**
	 * True only for result 1 (OK); KEY_CLEAR or KEY_SOFTKEY2 give 2 because MCANCEL is set.
	 */
	boolean ask(String strInfoline, int type) {
		game.isDialog = false;
		return setInfo(strInfoline, MUPDATE + MCANCEL + MOK, 0, null, null,
				type) == 1;
	}

	/**
	 * Returns the chosen option index, or -1 if the dialog ended with anything but OK. When ok is
	 * false only MOK is set, so KEY_CLEAR sets no result and the player must confirm.
	 */
	int select(String strInfoline, String[] strOption, boolean ok) {
		game.isDialog = false;
		int n;
		if (ok) {
			n = setInfo(strInfoline, MCANCEL + MOK + MUPDATE, 0, strOption, null, 0);
		} else {
			n = setInfo(strInfoline, MOK + MUPDATE, 0, strOption, null, 0);
		}
		// The low byte is the button result, the higher bits the option; for example 0x201 gives
		// 2, and 2 gives -1.
		if ((n & 0xff) != 1) {
			return -1;
		} else {
			return (n >> 8);
		}
	}

	/**
	 * 
	 * @param strInfoline
	 *            显示内容
	 * @param nChoise
	 *            1=ok,2=cancel,4=close,8=update
	 * @param nDelay
	 *            自动关闭前等待的帧数, 0为不自动关闭
	 * @param strOption
	 *            菜单项
	 * @param idInfo
	 *            对话框图片
	 * @param type
	 *            绘画类型：0=可拖动，1=按步骤，2=居中，3=单行，4=全screen，5=可拖动全screen半screen，6=渐显，
	 * @return 结果(1=ok,2=cancel,4=close), 有菜单时选中项在高8位
	 */
	int setInfo(String strInfoline, int nChoise, int nDelay,
			String[] strOption, short[] idInfo, int type) {
		// 0 means no result yet; the wait loop below runs while it stays 0.
		int nRet = 0;
		nCharType = (byte) type;
		nInfoWidth = (short) (disp.decWidth - 16);
		Dialog.idInfo = idInfo;
		nInfoType = (byte) nChoise;
		// Each type sets the wrap width from decWidth and the heights. For example, type 0 with
		// nLineH 20 and 3 lines gets a frame of 63 px, and the text area takes the larger of the
		// two heights, 63.
		switch (type) {
		case 0:
			nInfoWidth = (short) (disp.decWidth - 28);
			strInfo = disp.splitString(strInfoline, nInfoWidth, true, 0, true);
			nFrameHeight = (short) (strInfo.length * disp.nLineH + 3);
			nInfoHeight = (short) Math.max(strInfo.length * disp.nLineH,
					nFrameHeight);
			break;
		case 1://按步骤
			// The type 1 frame is always four lines high, however short the text.
			nFrameHeight = (short) (disp.nLineH * 4);
			nInfoWidth = (short) (disp.decWidth - 36);
			strInfo = disp.splitString(strInfoline, nInfoWidth, true, 0, true);
			nInfoHeight = (short) Math.max(strInfo.length * disp.nLineH,
					nFrameHeight);
			break;
		case 2://按步骤
			nFrameHeight = (short) (disp.nLineH * 3);
			nInfoWidth = (short) (disp.decWidth - 32);
			strInfo = disp.splitString(strInfoline, nInfoWidth, true, 0, true);
			// A speaker name takes one extra line, and the frame is made to match the text height
			// exactly.
			if (nName.equals("")) 
				nInfoHeight = (short) (strInfo.length * disp.nLineH);
			 else 
				nInfoHeight = (short) (strInfo.length * disp.nLineH+disp.nLineH);
			nFrameHeight=nInfoHeight;
		    Dialog.idInfo=(short[]) disp.uiMenu.elementAt(1);
			break;
		case 3:
			nInfoWidth = (short) (disp.decWidth - 16);
			strInfo = disp.splitString(strInfoline, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * disp.nLineH);
			break;
		case 4:
		case 5:
			nInfoWidth = (short) (disp.decWidth - 24);
			strInfo = disp.splitString(strInfoline, nInfoWidth, true, 0, true);
			nInfoHeight = (short) (strInfo.length * disp.nLineH);
			break;
		case 6:
			// Type 6 splits only at '$' with no wrapping and leaves nInfoHeight and nFrameHeight
			// as the previous dialog set them.
			strInfo = MainDisp.splitString(strInfoline, '$');
			break;
		}

		game.nDrawMapName = true;
		game.nDrawGetGoods = true;
		// Any button adds half a line for the button row.
		if ((nInfoType & (MOK + MCANCEL + MCLOSE)) != 0) {
			nInfoHeight += disp.nLineH / 2;
		}
		// Each option adds one line, plus 5 px once, to both the text area and the frame.
		if (strOption != null) {// 如果有选择菜单

			Dialog.strOption = strOption;
			nInfoHeight += strOption.length * disp.nLineH + 5;
			nFrameHeight+= strOption.length * disp.nLineH + 5;//用于对话框框大小改变
		}
		// 如果信息高大于提示框高

		if (nInfoHeight > disp.decHeight - 24) {

			disp.nMaxH = (nInfoHeight - disp.decHeight + 24)
					/ disp.nLineH;
			nInfoHeight = (short) (disp.decHeight - 24);
			if ((nInfoType & (MOK + MCANCEL + MCLOSE)) != 0) {

				disp.nMaxH += 2;
			}
		} else


			disp.nMaxH = 0;

		disp.nOffset = 0;

		nInfoSelect = 0;
		// 设置InfoY坐标
			nInfoY = (short) (disp.decHeight - nInfoHeight - 4);

		if (strOption != null) {
			// 位于中间

			nInfoY = (short) (disp.decHeight / 2 - nInfoHeight / 2);
		}

		switch (type) {
		case 0:

			break;
		case 1://按步骤
			// Type 1 places the frame 5 px above the bottom, using nFrameHeight rather than the
			// text height.
			nInfoY = (short) (disp.decHeight - nFrameHeight - 5);
			nDynamic=20;
			// The byte climbs 20, 40 … to exactly 100, so the frame is drawn at full size from the
			// start.
			while(nDynamic<100){//解决第一次动态值很小
				nDynamic=(byte) (nDynamic+20);
			}
			// For type 1, nBystep blocks here while the player pages through the text, before the
			// wait loop below.
			nBystep(strInfo,  nFrameHeight, false, nInfoWidth, nInfoY, type);
			break;
		case 2://左右型,在中央

			nInfoY = (short) (disp.decHeight / 2 - nInfoHeight / 2);
			nDynamic=20;
			while(nDynamic<100){//解决第一次动态值很小
				nDynamic=(byte) (nDynamic+20);
			}
			// Type 2 goes through nBystep for the colour copy only; nBystep pages only for type 1.
			nBystep(strInfo,  nInfoHeight, false, nInfoWidth, nInfoY, type);
			break;
		case 3:

			nInfoY = (short) (disp.decHeight - disp.decHeight / 4);
			// draw type 3 shows the text only while fontDyna is 0.
			disp.Rms.fontDyna=0;
			break;
		case 4://全screen向上显示

			// Ends once the text has scrolled past: for example 10 lines of 20 px on a 320 px
			// screen need MoveStr to reach 520. A pending key or pointer adds 8 per pass, and draw
			// adds 1 each time it runs.
			while (MoveStr < strInfo.length * disp.nLineH + disp.decHeight) {
				int pointer = disp.getPointer();
				if (disp.getKey() != 0 || pointer != 0) {
					MoveStr += 8;
				}
				disp.update();
			}
			// Type 4 never enters the wait loop below and returns 0.
			MoveStr = 0;
			disp.sleep(800);
			break;
		case 5://可拖动全screen半screen

			while (MoveStr < strInfo.length * disp.nLineH + disp.decHeight / 2) {
				int pointer = disp.getPointer();
				if (disp.getKey() != 0 || pointer != 0) {
					MoveStr += 2;
				}
				disp.update();
			}
			MoveStr = 0;
			nRet = 1;
			disp.sleep(800);
			break;
		case 6:

			nSetColor = 0;
			game.startTime = System.currentTimeMillis();
			// Runs for 3T ms in 20 ms frames so Fin_setColor can fade the text in, hold it, then
			// fade it out.
			while (System.currentTimeMillis() - game.startTime < 3000 * (game.wordChangeTime+1)) {
				Fin_setColor();
				disp.update();
				disp.sleep(20);
			}
			nRet = 1;
			nSetColor = 0;
			break;
		}

		// A pending KEY_SOFTKEY2 is kept. nBystep returns on that key without clearing it, so the
		// wait loop sees the skip at once.
		int key = disp.getKey();
		if (key != MainDisp.KEY_SOFTKEY2) {
			disp.clearKey();
			disp.clearPointer();
		}
		int nTmr = 0;
		while (nRet == 0 && type != 4) {// 等待玩家操作
			
			disp.ClearPointerRect();
			
			key = disp.getKey();
			int pointer = disp.getPointer();
			if (pointer != 0) {
				// The pointer is packed with x in the high 16 bits and y in the low 16.
				int nPx = pointer >> 16;
				int nPy = pointer & 0xffff;

				int nx = (disp.decWidth - nInfoWidth) / 2;
				int ny = nInfoY;

				int nDlgBottom = ny + nInfoHeight;
				// 如果有选择菜单

				if (strOption != null) {
					int xm = nx + nInfoWidth / 2;
					// Same y at which draw type 0 starts the options (text height - 5 below ny),
					// so touches line up with the rows.
					int y = ny + (strInfo.length) * disp.nLineH - 5;// -5更加人性画
					for (int i = 0; i < strOption.length; i++) {
						int widthTmp = disp.font.stringWidth(strOption[i]) / 2;
					}
					// Maps a touch to an option index, or -1 for none. It also registers an area
					// under the last option for KEY_SOFTKEY1, whose key is taken from PointerArea
					// and handled by the key switch below.
					int nAns = disp.getPointerNum(nPx, nPy, strOption.length, 1,
							14, y, disp.decWidth - 28, 21, 0, 0);
					disp.setPointerRect(0, 3, y+strOption.length*disp.nLineH, 60, disp.nLineH , MainDisp.KEY_SOFTKEY1);
					key = disp.PointerArea(nPx, nPy);
					if (nAns != -1)
						nInfoSelect = (byte) nAns;

				} else {
				
					int	nYBottom = nDlgBottom - 8;

					disp.pointerMessage(nPx, nPy);

					// With no buttons, any touch on the screen closes types other than 1 with 4.
					// Type 1 turns the right half into KEY_SOFTKEY2 and the left half into
					// KEY_SOFTKEY1.
					if ((nInfoType & (MOK + MCANCEL + MCLOSE)) == 0) {// 如果为普通信息显示则PointerArea任一处返回

						// 如果触笔Rect

						if (type != 1) {
							int[] screenRect = {0, 0, disp.decWidth,
									disp.decHeight};// 显示框大小
							if (MainDisp.isInRect(screenRect, nPx, nPy)) {
								nRet = 4;
							}
						} else {
							disp.setPointerRect(0, disp.decWidth / 2, 0,
									disp.decWidth / 2, disp.decHeight, MainDisp.KEY_SOFTKEY2);// 右半屏
							disp.setPointerRect(1, 0, 0, disp.decWidth / 2,
									disp.decHeight, MainDisp.KEY_SOFTKEY1);// 左半屏
							key = disp.PointerArea(nPx, nPy);
						}
					}
					// The close area is a 12 px strip at the right edge, one line plus 6 px tall,
					// ending 8 px above the box bottom.
					int nYTop = nYBottom - disp.nLineH - 6;
					if ((nInfoType & MCLOSE) == MCLOSE) {
						int[] closeRect = {disp.decWidth - 12, nYTop,
								disp.decWidth, nYBottom - 2};
						if (MainDisp.isInRect(closeRect, nPx, nPy)) {
							nRet = 4;
						}
					}

					if ((nInfoType & MCANCEL) == MCANCEL) {
						// Cancel takes a 200×200 area in the bottom-right corner, and OK the same
						// at bottom-left. Where they overlap, on screens narrower than 400 px, the
						// later OK test wins with 1.
						int[] cancelRect = {disp.decWidth - 200,
								disp.decHeight - 200, disp.decWidth + 0,
								disp.decHeight};
						if (MainDisp.isInRect(cancelRect, nPx, nPy)) {
							nRet = 2;
						}
					}
					if ((nInfoType & MOK) == MOK) {
						int[] okRect = {0, disp.decHeight - 200, 200, 
						disp.decHeight};
						if (MainDisp.isInRect(okRect, nPx, nPy)) {
							nRet = 1;
						}
					}
				}
			}

			if (key != 0) {
				// Keys move the selection through runLRUD and scroll nOffset when more options
				// remain below than the visible rows.
				if (strOption != null) { // 选择菜单箭头

					nInfoSelect = (byte) MainDisp.runLRUD(nInfoSelect, strOption.length, key, 6);
					disp.clearKey();
					disp.clearPointer();
					if (disp.nMaxH > 0) {// 如果菜单高大于提示框高

						if (strOption.length - nInfoSelect > (disp.nMaxH - disp.nOffset)) {// 如果还有菜单未显示出
							disp.nOffset++;
						}
					}
				} else {
					// Without options, keys scroll the text between 0 and nMaxH.
					if (disp.nMaxH > 0) {
						disp.nOffset = MainDisp.runLRUD(disp.nOffset, disp.nMaxH, key, 2);
					}
				}

				switch (key) {
				// Cancel takes precedence over close; plain messages close with 4.
				case MainDisp.KEY_CLEAR:
					
					if ((nInfoType & (MOK + MCANCEL + MCLOSE)) == 0) {
						nRet = 4;
					}
					if ((nInfoType & MCANCEL) == MCANCEL) {
						nRet = 2;
					}else if ((nInfoType & MCLOSE) == MCLOSE) {
						nRet = 4;
					} 
					break;
				// Close is tested after OK, so a mask with both gives 4.
				case MainDisp.KEY_SOFTKEY1:
				case MainDisp.KEY_NUM5:
				case MainDisp.KEY_SOFTKEY3:
					if ((nInfoType & (MOK + MCANCEL + MCLOSE)) == 0) {
						nRet = 4;
					}
					if ((nInfoType & MOK) == MOK) {
						nRet = 1;
					}
					if ((nInfoType & MCLOSE) == MCLOSE) {
						nRet = 4;
					}
					break;
				case MainDisp.KEY_SOFTKEY2:
					// When isDialog is set, KEY_SOFTKEY2 skips the whole dialog with result 1
					// whatever the buttons.
					if (game.isDialog) {
						game.jumpDialog = true;
						nRet = 1;
						break;
					}

					if ((nInfoType & (MOK + MCANCEL + MCLOSE)) == 0) {
						nRet = 4;
					}
					if ((nInfoType & MCANCEL) == MCANCEL) {
						nRet = 2;
					}
					else if ((nInfoType & MCLOSE) == MCLOSE) {
						nRet = 4;
					}
					break;
				}

			}
			// One frame: mark for redraw, advance the animation counters (drawMessage uses nTimer
			// as the portrait frame), then sleep 50 ms.
			game.bUpdate |= 1;
			game.nGameStatus[0]++;
			disp.update();
			disp.sleep(50);
			nTmr++;
			disp.nTimer++;
			// Auto-close happens only with a close flag or no buttons, and returns 1. For example,
			// nDelay 40 ends on the 41st frame.
			if (nDelay > 0) {
				if (nTmr > nDelay) {
					if ((nInfoType & MCLOSE) == MCLOSE || (nInfoType & (MOK + MCANCEL + MCLOSE)) == 0) {
						nRet = 1;
						break;
					}
				}
			}
		} // end while

		// Clears input and the shared static state so the next dialog starts fresh. The selected
		// option goes into bits 8 and up only when options were shown.
		disp.clearKey();
		disp.clearPointer();
		Dialog.idInfo = null;// 恢复为空

		if (Dialog.strOption != null) {
			nRet |= nInfoSelect << 8;// 设置选择菜单索引
		}
		strInfo = null;
		B_strInfo = null;
		nName = "";
		Dialog.strOption = null;
		nSetColor = 0;

		// MUPDATE asks for a full redraw of the game screen.
		if ((nChoise & MUPDATE) != 0) {// 更新
			game.bUpdate = 0x7F;
			disp.update();
		}
		return nRet;
	}

	/**
	 * ly is the y at which options start, and nDlgBottom is the limit for drawing them. Each case
	 * sets both, then the common options, prompt arrow and buttons follow.
	 */
	void draw(Graphics g) {
		int nx = (disp.decWidth - nInfoWidth) / 2;
		short ny = nInfoY;
		int nDlgRight = disp.decWidth - 2;
		int nDlgBottom = ny + nInfoHeight;
		int ly;
		switch (nCharType) {
		
		// Type 4 draws up to 30 lines on black, starting at the bottom edge and moving up by
		// MoveStr.
		case 4:

			g.setColor(0);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			int y = disp.decHeight;
			for (int j = 0; j < 30; j++) {
				if (j >= strInfo.length)
					break;
				MainDisp.drawDString(strInfo[j], 12, y - MoveStr, g, 0xffffff, 0,
						20);
				y += disp.nLineH;
			}
			MoveStr++;
			ly = ny;
			break;
		case 5:
			g.setColor(0);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			// Type 5 draws an object frame at the centre and clips the scrolling text to the lower
			// half.
			disp.drawFrame(g,disp.nObjPos[game.nObjItem[1][1]][0], disp.decWidth/2, disp.decHeight/2,  game.nGameStatus[0] / 2, -1, null);
			int y1 = disp.decHeight;
			g.setClip(0,disp.decHeight/2,disp.decWidth,disp.decHeight/2);
			for (int j = 0; j < 30; j++) {
				if (j >= strInfo.length)
					break;
				MainDisp.drawDString(strInfo[j], 12, y1 - MoveStr, g, 0xffffff, 0,
						20);
				y1 += disp.nLineH;
			}
			MoveStr++;
			ly = ny;
			break;
		case 6:
			g.setColor(0);
			g.fillRect(0, 0, disp.decWidth, disp.decHeight);
			// A negative value fades white text out; otherwise black is passed with the rising
			// value.
			if(nSetColor < 0)//"变色"
				disp.setColor(g, 0xffffff,nSetColor);
			else
				disp.setColor(g, 0,nSetColor);
			for (int j = 0; j < strInfo.length; j++) {
				// Lines are centred horizontally, 30 px apart, with the block starting length*10
				// px above mid-screen. nDlgBottom is set to -20 so no options are drawn.
				g.drawString(strInfo[j], disp.decWidth / 2
						- disp.font.stringWidth(strInfo[j]) / 2, disp.decHeight
						/ 2 - strInfo.length * 10 + j * 30, 0);
			}
			nDlgBottom = -20;
			ly = ny;
			break;
		case 3:

			disp.Rms.fontLine(g, disp.decWidth / 2
					- disp.font.stringWidth(strInfo[0]) / 2 - 8, disp.decHeight
					- disp.decHeight / 4, disp.decWidth / 2
					+ disp.font.stringWidth(strInfo[0]) / 2 + 8);
			if(disp.Rms.fontDyna==0){
				g.setColor(0xffffff);
				g.drawString(strInfo[0], disp.decWidth / 2
					- disp.font.stringWidth(strInfo[0]) / 2, disp.decHeight
					- disp.decHeight / 4, 0);
			}
			ly = ny;
			break;
		case 2:{//左右型,在中央
			int nwidth=(disp.decWidth-10)/2;
			// The frame grows from the centre. For example, with decWidth 240 (nwidth 115) it has
			// x 46 and width 144 at nDynamic 60, and x 0 and width 240 at 100.
			disp.drawFrame(g, nwidth-nDynamic*nwidth/100, ny+(nFrameHeight/2-(nFrameHeight/2)*nDynamic/100), disp.decWidth*nDynamic/100, (nFrameHeight+5)*nDynamic/100, 1248525, 12, 12,1,8, 0);

			if(nDynamic>=100&&B_strInfo!=null){
				// Type 2 draws every line, while type 1 draws at most 3, the page size of its
				// four-line frame.
				byStepDrawMessage(g, nx, ny+5, idInfo, strInfo.length, 0xffffff);
			}
			nDlgRight-=5;
			nDlgBottom+=2;
			ly = ny;
			break;
		}
		case 1://按步骤
		{
			int nwidth=(disp.decWidth-10)/2;
			disp.drawFrame(g, nwidth-nDynamic*nwidth/100, ny+(nFrameHeight/2-(nFrameHeight/2)*nDynamic/100), disp.decWidth*nDynamic/100, (nFrameHeight+5)*nDynamic/100, 1248525, 12, 12,1,8, 0);
				if(nDynamic>=100){						
					if(B_strInfo!=null){
						byStepDrawMessage(g, nx, ny+4, idInfo, 3, 0xffffff);
					}
				}
			nDlgRight-=5;
			nDlgBottom+=2;
			ly = ny;
			break;
		}
		case 0:
			// The frame extends 13 px above and below the text area; options start just below the
			// text.
			disp.drawFrame(g, 0, ny-13, disp.decWidth, nFrameHeight+26, 1248525, 12, 12,1,8, 0);
						
			/* 2.绘画文字n(n>=2行) */
			drawMessage(g, nx, ny-5, nInfoWidth, nInfoHeight, strInfo, disp.nOffset, idInfo, 0xffffff, 0, true);
			ly=strInfo.length*disp.nLineH-5+ny;//选项从文字下面开始
			break;
		default:
			ly = ny;
			break;
		}
		

		g.setClip(nx, ly, nInfoWidth, nInfoHeight);

		/* 3.绘画选择菜单 */
		if (strOption != null) {
			
			int xm = nx + nInfoWidth / 2;
			for (int i = 0; i < strOption.length; i++) {
				if (ly >= nDlgBottom) {
					break;
				}
				int nw = disp.font.stringWidth(strOption[i]) / 2;
				g.setColor(0xffffff);
				// The selected option gets a full-width white bar with its text drawn in 0xff.
				if (i == nInfoSelect) {
					{
						g.setColor(0xffffff);
						g.fillRect(0, ly, disp.decWidth, disp.nLineH - 1);
						g.setColor(0xff);
					}
				}
				g.drawString(strOption[i], xm - nw, ly, 20);
				ly += disp.nLineH;
			}

			ly += 5;
		}
		g.setClip(0, 0, disp.decWidth, disp.decHeight);
		// For types 0–2 with no buttons, a prompt triangle bobs 1 to 3 px using nGameStatus[0]/2 %
		// 3; type 1 also shows a skip command.
		if ((nInfoType & (MOK + MCANCEL + MCLOSE)) == 0 && nCharType < 3) {// 如果为信息显示框显示下三角
			int j = game.nGameStatus[0] / 2;
			switch(nCharType){
					case 1:
						disp.drawUI(g, disp.uiMenu, 15, ((j % 3) + 1) + (nDlgBottom-1-14), 10,
							0, null);// 三角帧
					disp.drawUI(g, disp.uiMenu, 15, ((j % 3) + 1) + (nDlgBottom-1-14), 10,
							1, null);// 影子
					GameUI.drawCommand(g, "", "跳过", (disp.decWidth - nInfoWidth) / 2, disp.decHeight-2, 0xffffff);
					break;
					default:
						disp.drawUI(g, disp.uiMenu, nDlgRight - 12, ((j % 3) + 1) + (nDlgBottom-1-10), 10,
								0, null);// 三角帧
						disp.drawUI(g, disp.uiMenu, nDlgRight - 12, ((j % 3) + 1) + (nDlgBottom-1-10), 10,
								1, null);// 影子
			}
		}
		/* 4.绘画按钮 */
		if ((nInfoType & (MCANCEL)) == MCANCEL  && nCharType != 3) {
			// With options the labels read confirm and cancel; otherwise they read yes and no.
			// Type 3 shows no buttons.
			if (strOption != null) {
				GameUI.drawCommand(g, "", "取消", (disp.decWidth - nInfoWidth) / 2, 
						disp.nLineH + ly - 2,
						0xffffff);
			}
			 else
				 GameUI.drawCommand(g, "", "否", (disp.decWidth - nInfoWidth) / 2,
						 disp.nLineH + ly - 2,
						 0xffffff);
			
		}
		if ((nInfoType & (MOK)) == MOK  && nCharType != 3) {
			if (strOption != null) {
				GameUI.drawCommand(g, "确定", "", (disp.decWidth - nInfoWidth) / 2, 
						disp.nLineH + ly - 2,
						0xffffff);
			}
			 else
				 GameUI.drawCommand(g, "是", "", (disp.decWidth - nInfoWidth) / 2,
						 disp.nLineH + ly - 2,
						 0xffffff);
			
		}
	}
	
	/**
	 * @param g
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param strInfoline
	 *            信息字符
	 * @param nItem
	 *            从第几行开始显示
	 * @param image
	 *            显示图片 为null则不显示
	 * @param color
	 * @param BorderColor
	 * @param isBook
	 *            是否显示翻页箭头
	 */
	void drawMessage(Graphics g, int x, int y, int width, int height,
			String[] strInfoline, int nItem, short[] image, int color,
			int BorderColor, boolean isBook) {

		int nx = 0;
		short[] rect= new short[4];

		if (image != null) {// 显示NPC区域

			disp.getFrameRect(0, 0, image[0], rect, -1);
			disp.drawFrame(g, image, x - rect[0], y - rect[1], disp.nTimer, -1, null);
			nx += rect[2] - rect[0];
		
		}

		g.setClip(x, y, width, height);
		int ny = y + 1;
		int nLimit = height / disp.nLineH;
		for (int j = 0; j < nLimit; j++) {
			if (j + nItem >= strInfoline.length) {
				break;
			}
			MainDisp.drawDString(strInfoline[j + nItem], x + 1 + nx, ny, g, color,
					BorderColor, 20);
		
			ny += disp.nLineH;
		}

		g.setClip(0, 0, disp.decWidth, disp.decHeight);
		// Page arrows: left when scrolled down, right while nOffset + 1 < nMaxH.
		if ((disp.nOffset) > 0 && isBook) {
			disp.drawUI(g, disp.uiMenu, disp.decWidth / 2 - 15, disp.decHeight - 19,
					4, 2, null);
		}
		if (disp.nOffset + 1 < disp.nMaxH && isBook) {
			disp.drawUI(g, disp.uiMenu, disp.decWidth / 2 + 14, disp.decHeight - 19,
					4, 3, null);
		}

	}

	public void freeDialog() {
		// Only these four statics are dropped; nFirstLine and the other fields keep their values.
		idInfo = null;
		strOption=null;
		strInfo= null;
		B_strInfo=null;
	}

	/**
	 * 按步骤显示文字
	 * 
	 * @param strInfoline
	 * @param nMaxH
	 * @param isBook
	 * @param nWidth
	 * @param nY
	 * @param type
	 */

	void nBystep(String[] strInfoline, int nMaxH, boolean isBook, int nWidth,
			int nY, int type) {// 按步骤显示文字
		// Resets nFirstLine so that drawing starts at the first line of the new text.
		clearStepMessage();
		disp.clearKey();
		disp.clearPointer();

		nInfoHeight = (short) nMaxH;
		nInfoWidth = (short) nWidth;
		nInfoY = (short) nY;
		// Copies the lines, then carries any colour opened with '&' and not closed by '|' onto the
		// next line. For example, "ab&1cd" followed by "ef" turns the second line into "&1ef".
		B_strInfo = new String[strInfoline.length];
		B_strInfo[0] ="";
			for (int i = 0; i < strInfoline.length; i++) {
				B_strInfo[i] = strInfoline[i];
			}
		for (int j = 0; j < strInfoline.length; j++) {
			//*********************增加颜色标识符支持********************************
			boolean bcolor=false;//是否需要保持颜色
			int nbegincolor=0;//保持颜色的起始标识符
			for (int i = 0; i < B_strInfo[j].length(); i++) {
				if(B_strInfo[j].charAt(i)=='&')//检测到颜色标识符

				{
					bcolor=true;//保持颜色
					nbegincolor=i+1;
				}
				if(bcolor&&B_strInfo[j].charAt(i)=='|')//停止颜色
					bcolor=false;
				}
			if(bcolor&&j+1<strInfoline.length)
				B_strInfo[j+1] = "&"+B_strInfo[j].charAt(nbegincolor)+B_strInfo[j+1];
			}
		// Type 1 pages through the text here, nFrameHeight/nLineH - 1 lines per press. For
		// example, with a 4-line frame each page advances 3 lines, and nFirstLine tells the drawing
		// code where to start.
		if(type==1){
		int nLine = 0;
		while (nFrameHeight / disp.nLineH + nLine - 1 < strInfoline.length) {//按屏显示翻页
			// Waits for a confirm or skip key or a touch, keeping the screen animated meanwhile.
			while (disp.getKey() != MainDisp.KEY_SOFTKEY1
					&& disp.getKey() != MainDisp.KEY_SOFTKEY2
					&& disp.getKey() != MainDisp.KEY_SOFTKEY3
					&& disp.getKey() != MainDisp.KEY_NUM5
					&& disp.getPointer() == 0 ) {
				disp.nTimer++;
				game.nGameStatus[0]++;
				game.bUpdate |= 1;
				disp.update();
				disp.sleep(50);
			}
			// Returns without clearing the key so setInfo's wait loop can act on the skip.
			if (disp.getKey() == MainDisp.KEY_SOFTKEY2) {
				return;
			}
			disp.clearKey();
			disp.clearPointer();
			nLine +=nFrameHeight/ disp.nLineH - 1;
			nFirstLine = nLine;
		}
		}
		disp.clearKey();
		disp.clearPointer();
	}

	/**
	 *按步骤输出文字
	 * @param g
	 * @param x
	 * @param y
	 * @param image
	 *            头像
	 * @param nHeight
	 *            最多显示的行数
	 * @param nFontCol
	 *            默认文字颜色
	 */
	void byStepDrawMessage(Graphics g, int x, int y,
			short[] image, int nHeight,int nFontCol) {// 显示按步骤的信息
			// Draws the portrait and name plate first, then the lines character by character from
			// nFirstLine in the current colour.
			int nDrawY=y;
		{
			if (image != null)// 显示NPC区域
			{
				switch(nCharType){
				case 1:
					// imgHeadType 1 puts the type 1 portrait and name plate at the left, any other
					// value at the right.
					if(imgHeadType==1==true)
						disp.drawFrame(g, image, 0, disp.decHeight-nFrameHeight-5, game.nGameStatus[0] / 2, -1, null);
					else
						disp.drawFrame(g, image, disp.decWidth, disp.decHeight-nFrameHeight-5, game.nGameStatus[0] / 2, -1, null);
					break;
				}
			}
			// 名字
			if (!nName.equals("")){
				switch(nCharType){
				case 1:
					if(imgHeadType==1==true){
						disp.drawUI(g, disp.uiSTRole, disp.decWidth, nDrawY-4,2, -1, null);
						g.setColor(0xffffff);
						MainDisp.drawDString(nName, disp.decWidth-50, nDrawY -23,
							g, 0xffffff, 0, 17);
					}
					else{
						disp.drawUI(g, disp.uiSTRole, 0, nDrawY-4,3, -1, null);
						g.setColor(0xffffff);
						MainDisp.drawDString(nName, 50, nDrawY -23,
							g, 0xffffff, 0, 17);
					}
					break;
				case 2:
					// Type 2 draws the name centred above the text and moves the text down one
					// line, but only when a portrait is given.
					if(image!=null)
					{	
						disp.drawFrame(g, image, disp.decWidth / 2  - disp.font.stringWidth(nName) / 2-10, y +3,9, -1, null);
						g.setColor(0xffffff);
						g.drawString(nName, disp.decWidth / 2
								- disp.font.stringWidth(nName) / 2, y,
								0);
						nDrawY+=disp.nLineH;
					}
					break;
				}

			}		
		}
			g.setClip(x , y , disp.decWidth, nInfoHeight);
			// Draws at most nHeight lines, starting at line nFirstLine.
			int nLines=B_strInfo.length;
			if(nLines>nHeight)
				nLines=nHeight;
			int nStart;//起始行, 不小于0
			// The colour carries across lines within one call: '&' plus a digit sets it (1 and 2
			// pick fixed colours, others use nFontCol), '|' resets it, and the digit itself is not
			// drawn.
			byte ncol=0;//当前颜色, 跨行保持
			for (int j = 0; j < nLines; j++)
			{
				nStart=nFirstLine<0?0:nFirstLine;
				int nLine = (j + nStart) % B_strInfo.length;
				// Stops after the last line. The modulo only keeps nLine in range for the test.
				if (j + nStart >= (B_strInfo.length) || B_strInfo[nLine] == null)
					break;
				int nwidthc = 0;//每行宽度控制
				for (int i = 0; i < B_strInfo[nLine].length(); i++) {
					if (B_strInfo[nLine].charAt(i) == '&') {//检测到颜色标识符，转化为int
						ncol = (byte) Integer.parseInt(B_strInfo[nLine].substring(
								i + 1, i + 2));
						}
					else if (B_strInfo[nLine].charAt(i) == '|') {
							ncol = 0;
					} else if (i <= 0 || B_strInfo[nLine].charAt(i - 1) != '&') {//跳过颜色标识符后的数字
							
							// At the start of a line that is not the last, with a colour carried
							// over, the marker is written into B_strInfo instead of drawing. The
							// next index then lands on the digit, which is skipped, so the
							// original first character is drawn next and later frames find the
							// marker already there.
							if(i==0&&nLine!=B_strInfo.length-1&&ncol!=0)//行首补上延续的颜色标识符
							{
								B_strInfo[nLine]=""+"&"+ncol+B_strInfo[nLine];
							}
							else{
								switch (ncol) {
								case 1:
									g.setColor(0xff0000);
									break;
								case 2:
									g.setColor(0x70F3FF);
									break;
								default:
									g.setColor(nFontCol);
									break;
								}
								// Type 2 centres each line using getMaxWidth; other types draw
								// left-aligned, 2 px lower.
								switch(nCharType){
								case 2:
									g.drawString(
											String.valueOf(B_strInfo[nLine].charAt(i)),
											x + 1
													+ nwidthc+nInfoWidth/2-disp.getMaxWidth(B_strInfo[nLine])/2,
											nDrawY, 0);
									break;	
								default:	
									g.drawString(
											String.valueOf(B_strInfo[nLine].charAt(i)),
											x + 1 + nwidthc, nDrawY + 2,
											0);
								}
								// Advances x by the drawn character's width, so characters sit
								// side by side as a string would.
								nwidthc += disp.font.stringWidth("" + B_strInfo[nLine].charAt(i));
							}
					}
				}
				nDrawY += disp.nLineH;
			}
			g.setClip(0, 0, disp.decWidth, disp.decHeight);
	}
	public void clearStepMessage() {
		// Restarts drawing at the first line for the next text.
		nFirstLine = 0;
		nwidthc = 0;
		nwidthb = 0;
		B_strInfo = null;
	}

}
