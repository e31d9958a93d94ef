/*
 * Shows the SMS purchase menu of four items and applies each purchase. doKey turns a key or touch
 * into a row pick, a move, an exit or a confirm. A confirm checks the chosen item and then calls
 * runSMSConfirm with a billing point. drawUI paints the visible rows around nGoodsSelY. The payFor
 * methods grant the goods, and most of them set a flag in disp.nSMSEver and save it through a
 * fresh RMSMg. doKey sets game.bUpdate so a redraw happens, and drawUI clears it.
 */
package com.yc;

import com.ycgame.thor2.GameActivity;

import sevn.android.api.lcdui.Graphics;

//短信计费界面
public class UI_SMS extends GameUI{
	public static UI_SMS ui_sms;
	public static int returnStatus; //从哪里调用的计费界面
	public static boolean isSend;
	public static boolean flySend;//普通飞行是否手动购买

	protected RMSMg Rms;
	int []ItemIcon = new int[]{26,21,7,11,2};
	String []ItemName = new String[]{ "升级礼包", "购买金钱", "购买飞行", "打折卡", "雷神套装" };
	String []ItemInfo = new String[]{ "这里是升级礼包介绍","这里是购买金钱介绍", "这里是购买飞行介绍", "这里是购买打折卡介绍", "这里是购买雷神套装介绍" };
	String []itemInfo = new String[]{""};

	short MoveStr=0;//左右滚动字符串横坐标
	short MoveTime=0;//左右滚动消息延时
	int showLine = 0; //是否显示外框  不显示0 显示1
	
	public UI_SMS(Games _g) {
		super(_g);
		disp = _g.disp;
		// The list area height minus 8 is divided by the 46-pixel row height to get the visible
		// row count, capped at the 4 goods. Example: gh 200 gives 4 rows, and gh 120 gives 2.
		int gh = getHeightOrWidth(9, 2,9, 3, true) - 8;
		nGoodsTotal=4;
		nByteDataWH[0] = 1;
		nByteDataWH[2] = 46;
		nByteDataWH[1] = (byte)(gh/nByteDataWH[2]);
		if( nByteDataWH[1]>nGoodsTotal )
			nByteDataWH[1] = (byte)nGoodsTotal ;	
	}


	
	
	/**
	* Function: 计算(n+1)*2
	*/
	public static int NCiFang(int X, int n) {
		int Sum;

		// Example: n = 3 becomes 4, so the result is 8.
		n+=1;
		Sum=n*2;
		return Sum;
	}
	
	//按键处理
	void doKey(int _key, int repeat, int pointer) {
		int key = _key;

		int posx = -1;
		int posy = -1;
		disp.ClearPointerRect(); 

		if( pointer!=0 )
		{
		game.disp.playSound(32);
		// The pointer packs x in the high 16 bits and y in the low 16, so 0x00640032 gives x 100
		// and y 50.
		posx = pointer>>16;
		posy = pointer&0xffff;
		disp.clearPointer(); 
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0); 
		short ExitKeyX=pos[0];
		short ExitKeyY=pos[1];  
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
		// Two 30x30 touch boxes placed from frame points 0 and 1 become the left and right soft
		// keys, so PointerArea below can map the tap to a key.
		disp.setPointerRect(0, ExitKeyX, pos[1]-30, 30, 30, MainDisp.KEY_SOFTKEY1);
		disp.setPointerRect(1,pos[0]-30,pos[1]-30,30,30, MainDisp.KEY_SOFTKEY2);
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);

		key = disp.PointerArea(posx, posy); 

		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
		int goodsIndex = disp.getPointerNum( posx, posy, nByteDataWH[1],1,MainDisp.decWidth/2-100, pos[1]+4,200, nByteDataWH[2],0,0 );
		if( goodsIndex!=-1 )			
		{			
			// A tap on the row that is already selected counts as KEY_NUM5 and confirms it. A tap
			// on another row only moves the selection and keeps the key that PointerArea returned.
			key = goodsIndex==nGoodsSelY? MainDisp.KEY_NUM5 : key ;
			nGoodsSel=(short)goodsIndex;
			nGoodsSelY=nGoodsSel; 				
		}

		}


		switch (key) { 
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:  //中确定 执行
			MoveStr=0;
			MoveTime=0;

			// Rows 0 to 2 pass their own index as the billing point, but row 3 passes 4. Cases 0
			// to 2 check a precondition first and only call runSMSConfirm when it holds.
			switch(nGoodsSel)
			{
		    case 0:
				//255为最高等级
				if (game.player.nShortData[25] < 255) {
					game.runSMSConfirm(0);
				} else if (game.player.nShortData[25] == 255) {
					Dialog.getInstance(game).alert("等级已经最高", null, 2);
				} else if (disp.nSMSEver[1] == 1) {
					Dialog.getInstance(game).alert("已经购买双倍经验", null, 2);
				}
		    	break;
		    case 1:
		    	// Money is offered only while it is below the 99999999 cap that payForGold
		    	// enforces.
		    	if (game.player.nMoney < 99999999) {
		    		game.runSMSConfirm(1);
		    	}
		    	break;
		    case 2:
		    	if (disp.nSMSEver[7] == 1) {//如果角色购买了飞行
					Dialog.getInstance(game).alert("已经购买飞行", null, 2);
				} else if(!GameActivity.isPayForGame){
					Dialog.getInstance(game).alert("未开启飞行剧情", null, 2);
				}else{
					game.runSMSConfirm(2);
				}
		    			    	
		    	break;
		    case 3:
		    	game.runSMSConfirm(4);
		    	break;
		    default:
				break;
		    }
			disp.clearKey();
			disp.clearPointer(); 
			break;
		case MainDisp.KEY_SOFTKEY2:
			MoveStr=0;
			MoveTime=0;
			ExitGameUI();
			return;
			
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
			MoveStr=0;
			MoveTime=0;
			// Number of rows, rounding up: goods / columns plus one more row if a remainder
			// exists. Example: 4 goods in the one column gives 4 + 0 = 4.
			int nTurnStep = nGoodsTotal / nByteDataWH[0] +(nGoodsTotal % nByteDataWH[0] + (nByteDataWH[0] - 1)) / nByteDataWH[0];			
			nGoodsSel = (short)NextSel(nGoodsSel, nTurnStep, nByteDataWH[0], nGoodsTotal - 1,key );
			nGoodsSelY = nGoodsSel;

			disp.clearKey();
			disp.clearPointer();
				break;

	} 
	// Resets the frame class used for layout and requests a redraw, which drawUI acknowledges by
	// clearing bUpdate.
	nDrawClass = 9;
	game.bUpdate |=1;
	}

	void drawUI(Graphics g, int clip) {  
		drawRole(g,nDrawClass ,0);
		

		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2); 
		short MaxX = pos[0];
		short MaxY = pos[1];  

		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);  
		
		int byMaxView = nByteDataWH[1] ;
		// The window scrolls so that the selection is the last visible row. Example: with 4 goods,
		// 2 visible and selection 3, StartY is 2, so rows 2 and 3 are shown.
		int StartY = nGoodsSelY - byMaxView + 1;
		if (StartY < 0) StartY = 0;
		int PrintY = MaxY + 8; //输出纵坐标
		int byIncreaseH = nByteDataWH[2] ; //递增高度
		int IX2 = -1,IY2 = -1;//选中项坐标

		for (int jj = 0; jj < byMaxView; jj++) {
			int ii = (jj + StartY) % nGoodsTotal;
			g.setColor(0xb5babe);
			g.fillRect(MainDisp.decWidth / 2 - 100, PrintY,200,25);
			// Each row's label is uiSTRole frame 28 plus its item index.
			disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, PrintY+6, 28+ii, -1, null);
			if(ii == nGoodsSelY){
			IX2 = MainDisp.decWidth/2+25; //画选择切换 勺子等框框
			IY2 = PrintY+10+2; 
			} 	
		


			PrintY += byIncreaseH;//物品描述竖坐标累加

		}
		if(IX2!=-1 && IY2!=-1){ //画选择切换 勺子等框框
		// (nGameStatus[0]/2)%3+1 shifts the marker by 1 to 3 pixels on both axes as that value
		// changes.
		disp.drawUI(g, disp.uiSTRole, IX2 +(game.nGameStatus[0]/2)%3+1,IY2+(game.nGameStatus[0]/2)%3+1, 5,2, null);	//勺子	
		}	

		if (StartY > 0) disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2- 4, MaxY, 1, 6, null); //可翻页箭头  上
		// More rows lie below the window, so the down arrow is drawn.
		if (StartY + byMaxView < nGoodsTotal) {
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6); 

			short x = pos[0];
			short y = pos[1];
			pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7);
			disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, y, 16, -1, null);	//可翻页箭头 下
		}
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);	
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], 3);
		game.bUpdate = 0;
	}
	

	/**
	 * Sets, saves and reloads the half-price flag, then marks nSMSEver[0] and persists the
	 * settings.
	 */
	void payForDiscountCard() {
		GameActivity.isPayForHalfPrice = true;
		GameActivity.savePay();
		GameActivity.loadPay();
		disp.nSMSEver[0] = 1;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
	}
	void payForRmbSet() {
		GameActivity.hasPay = false;
		GameActivity.savePay();
		GameActivity.loadPay();
		// Grants objects 179 to 182. Any object that addObj refuses is queued in downGoods as a
		// drop at the grid cell offset from the player by nGoodsXY[0].
		for (int i = 0; i < 4; i++) {
			if (!game.player.addObj(i + 179, 0, 1, true)) {
					short[] downout = new short[5];
					short[] temppos = new short[2];
					int goodX = (short)game.player.nByteData[0] + game.gamesData.nGoodsXY[0][0]; //掉落装备坐标
					int goodY = (short)game.player.nByteData[1] + game.gamesData.nGoodsXY[0][1];
					// The drop record holds the object id, target x, target y, then 0 and 1.
					downout[0] = (short)(179 + i);
					downout[3] = 0;
				    downout[4] = 1;
				    game.gridToPos(goodX, goodY, temppos);
				    downout[1] = temppos[0]; //目标点x
					downout[2] = temppos[1]; //目标点y					
					game.gamesData.downGoods.addElement(downout);				
			}
		}
	}
	void payForFlight() {
		disp.nSMSEver[7] = 1;
		Rms = new RMSMg(game);
		Rms.saveSetting();
		Rms = null;
	}
	void payForLevel() {
		GameActivity.hasPay = false;
		GameActivity.savePay();
		GameActivity.loadPay();
		// Only the first purchase sets nSMSEver[1] and saves; later purchases skip the write.
		if (disp.nSMSEver[1] < 1) {
			disp.nSMSEver[1] = 1;
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
		}
		int count = 0;
		// Adds the gap between nLevelExp[1] and nLevelExp[0] five times. The gap is read again on
		// each pass, so a level-up in one pass changes the amount added in the next.
		while (count < 5) {  //加升级礼包的经验
			game.player.addExp(
					(game.player.nLevelExp[1] - game.player.nLevelExp[0]),
					true);
			count++;
		}
	}

	void payForGold() {
		GameActivity.hasPay = false;
		GameActivity.savePay();
		GameActivity.loadPay();
		game.player.nMoney += 30000;
		game.CheckTitleLevel(2, true);
		game.CheckTitleLevel(3, true);
		if(disp.nSMSEver[2] < 1){
			disp.nSMSEver[2] = 1;
			Rms = new RMSMg(game);
			Rms.saveSetting();
			Rms = null;
		}
		// The clamp runs after the 30000 and the title checks. Example: 99990000 becomes
		// 100020000, then 99999999.
		if (game.player.nMoney > 99999999)
			game.player.nMoney = 99999999;
	}


}
