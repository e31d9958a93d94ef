/*
 * Runs a system-menu sub-screen in two layers held in nUILayer. In layer 0, left and right go to
 * InterfaceSwitch, while confirm or down enters layer 1. Layer 1 is a list of five options.
 * Confirming a row there passes it to disp.doSelect, and the screen exits when that returns true.
 * Back in layer 1 returns to layer 0 and resets the selection, and back in layer 0 clears
 * game.inUI and exits. drawUI draws the list and shows the selection marker only in layer 1.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/* 类说明 ：系统菜单中各选项的子界面　
*/
public class UI_System extends GameUI {
	
	public UI_System(Games _g) {
		super(_g);
		disp = _g.disp;
		int gh = getHeightOrWidth(nDrawClass, 2,nDrawClass, 3, true) - 8;
		nGoodsTotal=5;
		// Row height is the list height split over five options, with a minimum of 26. The visible
		// row count follows from it, capped at 5. Example: gh 100 gives 20, raised to 26, so 3
		// rows are visible.
		nByteDataWH[2]=(byte)(gh/nGoodsTotal);
		if(nByteDataWH[2]<26) nByteDataWH[2]=26;
		nByteDataWH[1] = (byte)(gh/nByteDataWH[2]);
		if( nByteDataWH[1]>nGoodsTotal )
			nByteDataWH[1] = (byte)nGoodsTotal ;		
	}	
	
	//按键处理
	void doKey(int _key, int repeat, int pointer) {
		int key = _key;

		disp.ClearPointerRect(); 

		if( pointer!=0 )
		{
		game.disp.playSound(32);
		int posx = pointer>>16;
		int posy = pointer&0xffff;
		disp.clearPointer(); 
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 0);  
		short ExitKeyX=pos[0];
		short ExitKeyY=pos[1];  


		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
		disp.setPointerRect(0, ExitKeyX, pos[1]-30, 30, 30, MainDisp.KEY_SOFTKEY1);
		disp.setPointerRect(1,pos[0]-30,pos[1]-30,30,30, MainDisp.KEY_SOFTKEY2);
	
		key = disp.PointerArea(posx, posy); 
		PointBar(posx,posy);

		if( nUILayer==0 )
		{			
			// In layer 0, a touch box covering the screen minus a 30-pixel band at the top and
			// bottom is added as SOFTKEY1, which opens the list.
			disp.setPointerRect(2, 0, 30, MainDisp.decWidth, MainDisp.decHeight-60, MainDisp.KEY_SOFTKEY1);
			key = disp.PointerArea(posx, posy);
		}
		else
		{
		
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
		int goodsIndex = disp.getPointerNum( posx, posy, nByteDataWH[1],1,MainDisp.decWidth/2-100, pos[1]+4,200, nByteDataWH[2],0,0 );
		if( goodsIndex!=-1)			
		{			
			// Tapping the selected row confirms it, and tapping another row only selects it.
			if( goodsIndex==nGoodsSelY )key = MainDisp.KEY_NUM5;							
			nGoodsSelY=(short)goodsIndex; 				
		}

		}


		}



		switch (key) { 
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			if( nUILayer==0 )
			{
				nUILayer=1;
			}
			else
			{
			disp.clearKey();
			disp.clearPointer();
			// disp.doSelect gets the chosen row and decides whether the option ends this screen.
			if (disp.doSelect(nGoodsSelY,1)) 
			{
            ExitGameUI();//退出
			return;
			} 
			}
			disp.clearKey();
			disp.clearPointer(); 
			break;
		case MainDisp.KEY_SOFTKEY2:
			if( nUILayer==1  )
			{
			nUILayer=0;
			nGoodsSelY=0;
			disp.clearKey();
			disp.clearPointer(); 
			}
			else
			{
				game.inUI=false;
				ExitGameUI();//退出
				return;
			}
			

			break;

		case MainDisp.KEY_NUM2: 
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
		case MainDisp.KEY_RIGHT_ARROW:
		if( nUILayer==0 )
		{
			if( key==MainDisp.KEY_RIGHT_ARROW || key==MainDisp.KEY_LEFT_ARROW || key==MainDisp.KEY_NUM4 || key==MainDisp.KEY_NUM6 )
			{
				InterfaceSwitch(key, nDrawClass);
			}
			if( key==MainDisp.KEY_DOWN_ARROW || key==MainDisp.KEY_NUM8 )
			{
				nUILayer=1;
			}

		}
		else
		{
		nGoodsSelY = (byte)MainDisp.runLRUD(nGoodsSelY, 5,key,6);			
        }
			disp.clearKey();
			disp.clearPointer(); 
			
				break;
	} 
	nDrawClass = 8;
	game.bUpdate |=1;
	}

	void drawUI(Graphics g, int clip) {
		drawRole(g,nDrawClass,0);	
		
		int uix = -1, uiy = -1;//选中项X,Y坐标
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2); 
		short MaxX = pos[0];
		short MaxY = pos[1];  

		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3); 
		
		int byMaxView = nByteDataWH[1] ;
		// The window scrolls so the selected row is the last visible one. Example: selection 4
		// with 3 visible rows starts at row 2.
		int StartY = nGoodsSelY - byMaxView + 1;
		if (StartY < 0) StartY = 0;
		int PrintY = MaxY + 8;//output Coordinates
		int byIncreaseH = nByteDataWH[2];

		for (int jj = 0; jj < byMaxView; ++jj) {
			int ii = (jj + StartY) % nGoodsTotal;
			g.setColor(0xc39b6a);
			g.fillRect(MainDisp.decWidth / 2 - 100, PrintY,200,25);
			// Row labels are uiSTRole frames 23 plus the option index.
			disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, PrintY+6, 23+ii, -1, null);
			if (ii == nGoodsSelY)
			{
				uix = MainDisp.decWidth / 2 + 25; //选中项标记位置
				uiy = PrintY + 10+2; 
			}
			PrintY += byIncreaseH;

		}
		// The marker appears only in layer 1, so layer 0 shows no selected row.
		if(uix!=-1&&uiy!=-1&&nUILayer==1)
			disp.drawUI(g, disp.uiSTRole,uix+(game.nGameStatus[0] / 2) % 3+1,uiy+(game.nGameStatus[0]/2)%3+1, 5,2, null);
		
		if (StartY > 0) disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2- 4, MaxY, 1, 6, null); //Turn to UP arrow
		if (StartY + byMaxView < nGoodsTotal) disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 4,pos[1], 1, 5, null);//Turn to DOWN arrow
		
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass, 1);	
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], 3);
		game.bUpdate = 0;
	}
	
	
}
