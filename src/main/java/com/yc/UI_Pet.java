/*
 * Runs the pet screen. doKey turns key codes and packed touch points into one key, then acts on
 * three state fields: nUILayer (0 is the overview, 1 is interactive), nUIStatus (0 is the stat
 * rows, 1 is the item grid) and nSelDetailed (0 none, 1 button popup, 2 info box). drawUI paints
 * the pet stats, the four point rows, the item grid, the item text and any popup from that same
 * state. Spending a point raises a pet stat and is tallied in player.nAddPetStatusPoint, so the
 * paid reset can take back exactly what was spent. doKey ends by setting bit 0 of game.bUpdate,
 * and drawUI clears bUpdate when it finishes.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

public class UI_Pet extends GameUI{
	/**
	 * First line shown in the info box (nSelDetailed 2); doSelect sets it to 0 when the box opens,
	 * and up and down keys move it.
	 */
	int nOffset;
	//第二层界面数据
	short MoveStr=0;
	/**
	 * Frame counter that paces MoveStr: a pause of nLineH frames, then nLineH frames of one-pixel
	 * steps.
	 */
	short MoveTime=0;
	/**
	 * Wrapped lines of the current item text, rebuilt on each drawUI; doKey reads its length from
	 * the last frame to limit scrolling.
	 */
	String [] itemInfo={""};
	/**
	 * Horizontal shift added to every number drawn by drawAttribute.
	 */
	int xFix=20;
	/**
	 * The grid is 8 columns by 1 row of 40-pixel cells, so nGoodsTotal starts at 8 until layer 1
	 * loads the real item count.
	 */
	public UI_Pet(Games game) {
		super(game);
		disp=game.disp;
		nByteDataWH[2]=40;
		nByteDataWH[1]=1;
		nByteDataWH[0]=8;
		nGoodsTotal=(short) (nByteDataWH[0]*nByteDataWH[1]);
	}
	/**
	 * Rebuilds Button from the ButtonType flags, setting flags 2 and 8 only when data indexes a
	 * loaded item; Button lists the flagged indexes in ascending order, e.g. only 2 and 8 flagged
	 * gives {2,8}, which doSelect maps back to actions.
	 */
	void checkButtonType(int data){
		int nLen=0;
		if(nUIStatus==1&&nTempGoods!=null&&data<nTempGoods.length){
			ButtonType[2]=1;
			ButtonType[8]=1;
		}
		// Counting first sizes Button exactly before the fill pass.
		for(int i=0;i<ButtonType.length;i++){
			if(ButtonType[i]==1)nLen++;
		}
		Button=new byte[nLen];
		int index=0;
		for(int i=0;i<ButtonType.length;i++){
			if(ButtonType[i]==1){
				Button[index]=(byte) i;
				index++;
			}
		}
	}
	/**
	 * Touch input is turned into a key only while player.PetGuide is false; the key switch below
	 * runs in either case.
	 */
	void doKey(int key,int status,int point){
		if(game.player.PetGuide==false){
		disp.ClearPointerRect();
		if(point!=0){
			game.disp.playSound(32);
			// x sits in the high 16 bits and y in the low 16 bits, e.g. 0x00640032 gives x=100,
			// y=50.
			int x=(point>>16);
			int y=(point&0xFFFF);
			disp.clearPointer();
			short []pos=disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 0);
			short startX=pos[0];
			short startY=pos[1];
			pos=disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 1);
			int width=30;
			int height=30;
			// 30x30 soft-key zones sit in the bottom corners given by frames 0 and 1.
			disp.setPointerRect(0, startX, pos[1]-height, width, height, MainDisp.KEY_SOFTKEY1);
			disp.setPointerRect(1, pos[0]-width, pos[1]-height, width, height, MainDisp.KEY_SOFTKEY2);
			key=disp.PointerArea(x, y);
			PointBar(x, y);
			if(nUILayer==0){
				// On layer 0 a tap anywhere in the band between the top and bottom 30-pixel strips
				// counts as SOFTKEY1, which opens layer 1.
				disp.setPointerRect(2, 0, height, MainDisp.decWidth,MainDisp.decHeight-height*2, MainDisp.KEY_SOFTKEY1);
				key=disp.PointerArea(x, y);
			}else if(nSelDetailed==0){
				// The row and grid hit tests run only when PointerArea returned 0.
				if(key==0){
					pos=disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 22);
					int touchID=-1;
					int limit=20;
					int buttonWidth=83;
					// Frame 22 is the show/hide row: its zone is 83 pixels wide ending 20 past the
					// frame x, and 20 pixels tall below the frame y.
					if(x<=pos[0]+limit&&x>=pos[0]-buttonWidth+limit&&y<=pos[1]+limit&&y>=pos[1]){
						touchID=0;
					}
					// Frames 23 to 26 are the four plus buttons, giving touchID 1 to 4, which
					// match nGoodsSelY rows.
					for(int i=0;i<4;i++){
						pos=disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 23+i);
						if(x<=pos[0]&&x>=pos[0]-buttonWidth&&y<=pos[1]+limit&&y>=pos[1]){
							touchID=i+1;
						}
					}
					boolean bFind=false;
					if(touchID!=-1){
						// A second tap on the row already selected acts as a confirm (NUM5).
						if(touchID==nGoodsSelY&&nUIStatus==0)key=MainDisp.KEY_NUM5;
						nGoodsSelY=(short) touchID;
						nUIStatus=0;
						nGoodsSel=0;
						bFind=true;
					}
					if(bFind==false){
						// This fixed zone maps to NUM0, which starts the paid reset.
						disp.setPointerRect(2, 120, 140, 74, 47, MainDisp.KEY_NUM0);
						pos=disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 6);
						key=disp.PointerArea(x, y);
						if(key==0){
							byte realWidth=nByteDataWH[0];
							// Rounds up to whole rows: 10 items over 8 columns gives 10/8=1 plus
							// (2+7)/8=1, so 2 rows, then the value is clamped to the grid's 1 row.
							int realHeight =nGoodsTotal/realWidth+(nGoodsTotal%realWidth+realWidth-1)/realWidth;
							if(realHeight>nByteDataWH[1])
								realHeight=nByteDataWH[1];
							// First index of the page that holds nGoodsSel, e.g. 8 cells per page
							// with nGoodsSel 13 gives 8.
							int nDrawID=nGoodsSel/(realHeight*realWidth)*(realHeight*realWidth);
							int data=disp.getPointerNum(x, y, realHeight, realWidth, pos[0]+30,pos[1]-10, nByteDataWH[2], nByteDataWH[2], 0, 0);
							// Only cells whose index is below nGoodsTotal can be selected; tapping
							// the selected cell again confirms it.
							if(data!=-1&&data+nDrawID<nGoodsTotal){
								if(data+nDrawID==nGoodsSel&&nUIStatus==1)
									key=MainDisp.KEY_NUM5;
								nGoodsSel=(short) (data+nDrawID);
								nGoodsSelY=0;
								nUIStatus=1;
							}
						}
					}
				}
			}else if(nSelDetailed==1){
				disp.clearPointer();
				width=160;
				height=30;
				// Popup height is one 30-pixel row per button plus one for the soft keys, e.g. 2
				// buttons give 90, centred on screen.
				int h2=((Button.length+1)*height);
				disp.setPointerRect(0, MainDisp.decWidth/2-80, MainDisp.decHeight/2+h2/2-height, 30, 30, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, MainDisp.decWidth/2+80-30, MainDisp.decHeight/2+h2/2-height, 30, 30, MainDisp.KEY_SOFTKEY2);
				key=disp.PointerArea(x, y);
				int data=disp.getPointerNum(x, y,  Button.length,1, MainDisp.decWidth/2-80-5, MainDisp.decHeight/2-h2/2,width, height, 0, 0);
				if(data!=-1){
					if(data==nGoodsSelY)
						key=MainDisp.KEY_NUM5;
					nGoodsSelY=(short) data;
				}
			}else if(nSelDetailed==2){
				disp.clearPointer();
				int width2=21;
				int height2=21;
				// Info box zones: two arrows map to NUM2 and NUM8 for scrolling, and the right
				// zone maps to SOFTKEY2, which closes the box.
				disp.setPointerRect(0, (MainDisp.decWidth>>1)-25, MainDisp.decHeight/2+125-20, width2, height2, MainDisp.KEY_NUM2);
				disp.setPointerRect(1, (MainDisp.decWidth>>1)+6, MainDisp.decHeight/2+125-20, width2, height2, MainDisp.KEY_NUM8);
				disp.setPointerRect(2, MainDisp.decWidth/2+120-30, MainDisp.decHeight/2+125-height, width, height, MainDisp.KEY_SOFTKEY2);
				key=disp.PointerArea(x, y);
			}
		}
		}
		switch (key) {
		case MainDisp.KEY_SOFTKEY3:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY1:
			// Every confirm action is blocked by an alert until player.petZhaohuan is true;
			// entering layer 1 reloads nTempGoods and swaps the grid capacity for the real item
			// count.
			if(game.player.petZhaohuan==false){
				Dialog.getInstance(game).alert("该功能尚未开启", null, 2);
			}else if(nUILayer==0){
				MoveStr=0;
				MoveTime=0;
				nUILayer=1;
				nGoodsSel=0;
				getSetTempGoods(4, nGoodsType);
				nGoodsTotal=getTotalGoods(0);
			}else if(nSelDetailed==0){
				if(nUIStatus==0){
					if(nGoodsSelY==0){
						// Toggles pet drawing; when it is turned on, the pet takes the player's
						// grid cell and gridToPos recomputes its position.
						game.player.petDraw=!game.player.petDraw;
						if(game.player.petDraw==true){
							game.pet.nByteData[0]=game.player.nByteData[0];
				    		game.pet.nByteData[1]=game.player.nByteData[1];
				    		game.gridToPos(game.pet.nByteData[0],game.pet.nByteData[1], game.pet.nShortData);
						}
					}else if(game.player.nPetStatusPoint>0){
						switch (nGoodsSelY) {
						case 1:
							game.pet.nShortData[7]++;
							game.player.nAddPetStatusPoint[0]++;
							game.player.nPetStatusPoint--;
							break;
						case 2:
							game.pet.nShortData[8]++;
							game.player.nAddPetStatusPoint[1]++;
							game.player.nPetStatusPoint--;
							break;
						case 3:
							game.pet.nShortData[9]++;
							game.player.nAddPetStatusPoint[2]++;
							game.player.nPetStatusPoint--;
							game.pet.nIntData[1]+=5;
							break;
						case 4:
							game.pet.nShortData[24]++;
							game.player.nAddPetStatusPoint[3]++;
							game.player.nPetStatusPoint--;
							break;
						default:
							break;
						}
					}
				}
				// Confirming on a valid grid item opens the button popup for it.
				if(nUIStatus==1&&nTempGoods!=null&&nGoodsSel<nTempGoods.length){
					checkButtonType(nGoodsSel);
					nSelDetailed=1;
				}
			}else if(nSelDetailed==1){
				doSelect(nGoodsSelY);
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_SOFTKEY2:
			// Back from layer 1 with no popup returns to layer 0, drops the loaded items and
			// restores nGoodsTotal to the 8-cell capacity.
			if(nUILayer==1&&nSelDetailed==0){
				MoveStr=0;
				MoveTime=0;
				nUILayer=0;
				nGoodsSelX=0;
				nGoodsSelY=0;
				nGoodsSel=0;
				nUIStatus=0;
				nTempGoods=null;
				nGoodsTotal=(short) (nByteDataWH[0]*nByteDataWH[1]);
			}else 
				switch (nSelDetailed) {
				// Exits the screen and returns early, so nDrawClass and bUpdate are not set for
				// this call.
				case 0:
					game.inUI=false;
					nGoodsSel=0;
					ExitGameUI();
					return;
				case 1:
					nGoodsSelY=0;
					resetButton();
					nSelDetailed=0;
					break;
				case 2:
					nSelDetailed=0;
					break;
				default:
					break;
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_UP_ARROW:
		case MainDisp.KEY_NUM2:
		case MainDisp.KEY_DOWN_ARROW:
		case MainDisp.KEY_NUM8:
		case MainDisp.KEY_NUM6:
		case MainDisp.KEY_NUM4:
		case MainDisp.KEY_RIGHT_ARROW:
		case MainDisp.KEY_LEFT_ARROW:
			if(nUILayer==0){
				// On layer 0, left and right switch screens through InterfaceSwitch, and down
				// enters layer 1 the same way a confirm does.
				if(key==MainDisp.KEY_LEFT_ARROW||key==MainDisp.KEY_RIGHT_ARROW||key==MainDisp.KEY_NUM4||key==MainDisp.KEY_NUM6)InterfaceSwitch(key, nDrawClass);
				if(key==MainDisp.KEY_DOWN_ARROW||key==MainDisp.KEY_NUM8){
					if(game.player.petZhaohuan==false){
						Dialog.getInstance(game).alert("该功能尚未开启", null, 2);
					}else{
						MoveStr=0;
						MoveTime=0;
						nUILayer=1;
						nGoodsSel=0;
						getSetTempGoods(4, nGoodsType);
						nGoodsTotal=getTotalGoods(0);
					}
				}
			}else{//nUILayer==1
				if(nSelDetailed==0){
					MoveStr=0;
					MoveTime=0;
					switch (nUIStatus) {
					case 0:
						// Down from the last point row (4) moves into the item grid; any other
						// move goes through runLRUD over the 5 rows.
						if(nGoodsSelY==4&&(key==MainDisp.KEY_DOWN_ARROW||key==MainDisp.KEY_NUM8)){
							nUIStatus=1;
							nGoodsSelY=0;
						}else{
							nGoodsSelY=(short) disp.runLRUD(nGoodsSelY, 5, key, 2);
						}
						break;
					case 1://item select
						// Up from the top grid row (index below 8) goes back to point row 4.
						if(nGoodsSel<nByteDataWH[0]&&(key==MainDisp.KEY_UP_ARROW||key==MainDisp.KEY_NUM2)){
							nUIStatus=0;
							nGoodsSel=0;
							nGoodsSelY=4;
						}else{
							// Uses the same round-up row count as the touch code; NextSel is
							// bounded by the last item index.
							int line=nGoodsTotal/nByteDataWH[0]+(nGoodsTotal%nByteDataWH[0]+nByteDataWH[0]-1)/nByteDataWH[0];
							nGoodsSel=(short) NextSel(nGoodsSel, line, nByteDataWH[0], nGoodsTotal-1, key);
						}
						break;
					default:
						break;
					}
				}else if(nSelDetailed==1){
					nGoodsSelY=(byte) disp.runLRUD(nGoodsSelY, Button.length, key, 2);
				}else if(nSelDetailed==2){
					// The info box scrolls only when the text has more lines than fit in 240
					// pixels.
					int linecount=240/disp.nLineH;
					if(itemInfo.length>linecount)
						nOffset=MainDisp.runLRUD(nOffset,itemInfo.length-linecount+1,  key,2);
				}
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		case MainDisp.KEY_NUM0:
			if(nUILayer!=0&&nSelDetailed==0){
				// After confirmation and a check for 30000 money, each logged point is taken off
				// its stat (5 per point from nIntData[1] for row 3) and all are refunded; e.g. a
				// log of {2,0,1,0} removes 2 and 1, removes 5 from nIntData[1], and refunds 3.
				if(Dialog.getInstance(game).ask("是否花费30000金重置宠物属性点数？", 0)==true){
					if(game.player.nMoney>=30000){
						game.player.nMoney-=30000;
						int total=0;
						for(int i=0;i<game.player.nAddPetStatusPoint.length;i++){
							switch (i) {
							case 0:
								game.pet.nShortData[7]-=game.player.nAddPetStatusPoint[i];
								break;
							case 1:
								game.pet.nShortData[8]-=game.player.nAddPetStatusPoint[i];
								break;
							case 2:
								game.pet.nShortData[9]-=game.player.nAddPetStatusPoint[i];
								game.pet.nIntData[1]-=game.player.nAddPetStatusPoint[i]*5;
								break;
							case 3:
								game.pet.nShortData[24]-=game.player.nAddPetStatusPoint[i];
								break;
							default:
								break;
							}
							total+=game.player.nAddPetStatusPoint[i];
						}
						game.player.nPetStatusPoint+=total;
						for(int i=0;i<game.player.nAddPetStatusPoint.length;i++){
							game.player.nAddPetStatusPoint[i]=0;
						}
						Dialog.getInstance(game).alert("属性点已全部归还，请重新分配属性", null, 2);
					}else{
						Dialog.getInstance(game).alert("金钱不足", null, 2);
					}
				}
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		}
		// After any input the draw class is forced to 6 and bit 0 of bUpdate is set so the screen
		// is repainted.
		nDrawClass=6;
		game.bUpdate|=1;
	}
	/**
	 * Acts on the button code Button[nSelect]: code 2 applies the selected item's bonuses, deletes
	 * it, reloads nTempGoods and closes the popup; code 8 opens the info box at offset 0.
	 */
	void doSelect(int nSelect){
		switch (Button[nSelect]) {
			case 2://使用
				usePetItem(nTempGoods[nGoodsSel][0]);
				deleteItem(nTempGoods[nGoodsSel][0], nTempGoods[nGoodsSel][3], -1, nTempGoods[nGoodsSel][1], 0, 0, 0, 0, 0, 0);
				
				getSetTempGoods(4, nGoodsType);
				nSelDetailed=0;
				nGoodsSelY=0;
				resetButton();
				break;
			case 8://info
				nOffset=0;
				nSelDetailed=2;
				nGoodsSelY=0;
				resetButton();
				break;
		}
	}
	/**
	 * Paints in layers: the role frame and stat icons, the point rows and cursor, the item grid
	 * with its page bar, the item name and scrolling text, then any popup, and finally the soft
	 * keys.
	 */
	void drawUI(Graphics g,int frameID){
		drawRole(g,nDrawClass,0);
		for(int i=0;i<4;i++){
			short pos[]=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 13+i);
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 5, null);
		}
		short pos[]=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 2);
		short startX=pos[0];
		short startY=pos[1];
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 3);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 4);
		int midX=pos[0];
		int midY=pos[1];
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 5);
		disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2, midY, 16, -1, null);//竖排菜单
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 10);
		int posX=pos[0];
		int posY=pos[1];
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 11);
		// The pet animation frame advances once every 2 ticks of nGameStatus[0].
		disp.drawFrame(g, game.pet.nDrawPos[0], pos[0]-(pos[0]-posX)/2+4, pos[1]+10,
				game.nGameStatus[0]/2, -1, game.nUiWorkClip);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 12);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 0, null);
		drawAttribute(g, pos[0]+24+13+xFix, pos[1]+2, game.player.nShortData[25]+"", 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 13);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 8, null);//攻击
		// Attack shown is nShortData[10] plus twice nShortData[7], e.g. 50+2×12 = 74.
		drawAttribute(g, pos[0]+21+9+xFix, pos[1]+2,
				game.pet.nShortData[10]+game.pet.nShortData[7]*2+""
				, 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 14);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 9, null);//护甲
		// Armour shown is the sum of nShortData 12, 8 and 9.
		drawAttribute(g, pos[0]+21+9+xFix, pos[1]+2,
				(game.pet.nShortData[12]+game.pet.nShortData[8]+game.pet.nShortData[9])+""
				, 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 15);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 10, null);//暴击
		drawAttribute(g, pos[0]+21+9+xFix, pos[1]+2,
				(game.pet.Critical+game.pet.nShortData[8]/28+game.pet.nShortData[24]/14+game.pet.nEspecial[0])+"%"
				, 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 16);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 11, null);//闪避
		drawAttribute(g, pos[0]+21+9+xFix, pos[1]+2,
				(game.pet.nEspecial[1]+game.pet.nShortData[8]/28)+"%"
				, 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 17);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 2, null);//体力
		drawAttribute(g, pos[0]+14+6+xFix, pos[1]+2,game.pet.nIntData[1]+"", 14);
		//竖排属性显示
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 18);
		// Each point row uses highlighted frame 4 when selected and frame 3 otherwise.
		if(nGoodsSelY==1)
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 4, null);
		else
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 3, null);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 4, null);//力量
		drawAttribute(g, pos[0]+35+xFix, pos[1]+2+3, game.pet.nShortData[7]+"", 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 19);
		if(nGoodsSelY==2)
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 4, null);
		else
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 3, null);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 5, null);//敏捷
		drawAttribute(g, pos[0]+35+xFix, pos[1]+2+3, game.pet.nShortData[8]+"", 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 20);
		if(nGoodsSelY==3)
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 4, null);
		else
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 3, null);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 6, null);//耐力
		drawAttribute(g, pos[0]+35+xFix, pos[1]+2+3, game.pet.nShortData[9]+"", 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 21);
		if(nGoodsSelY==4)
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 4, null);
		else
			disp.drawUI(g, disp.uiSTRole, pos[0]-5, pos[1]-3, 5, 3, null);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 7, null);//智力
		drawAttribute(g, pos[0]+35+xFix, pos[1]+2+3, game.pet.nShortData[24]+"", 14);
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 22);
		g.setColor(0);
		if(game.player.petDraw==false)
			disp.drawUI(g, disp.uiSTRole, pos[0]-15, pos[1], 16, 27, null);
		else
			disp.drawUI(g, disp.uiSTRole, pos[0]-15, pos[1], 16, 28, null);
		//坚排属性加号
		for(int i=0;i<4;i++){
			pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, i+23);
			// Plus icons show frame 13 only while unspent points remain.
			if(game.player.nPetStatusPoint>0)
				disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 13, null);
			else 
				disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 14, null);
		}
		//分配属性图标
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 27);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 22, null);//加号
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 23, null);//减号
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 19, null);//绿色背景
		disp.drawUI(g, disp.uiSTRole, pos[0],pos[1], 16, 20, null);//分配
		drawAttribute(g, pos[0]+15+10+xFix, pos[1]+2, game.player.nPetStatusPoint+"", 14);
		// The cursor frame is nGoodsSelY+22: row 0 uses frame 22 (show/hide) and rows 1 to 4 use
		// frames 23 to 26; the offset bobs through 1, 2, 3.
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, nGoodsSelY+22);
		int x=pos[0];
		int y=pos[1];
		if(x!=-1&&y!=-1&&nUILayer==1&&nUIStatus==0){
			int temp=game.nGameStatus[0]/2%3+1;
			disp.drawUI(g, disp.uiSTRole, x+temp,y+temp, 5, 2, null);
		}
		//属性显示结束
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 6);
		startX=pos[0];
		startY=pos[1];
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 7);
		int width=nByteDataWH[2];
		int realWidth=nByteDataWH[0];
		// Splits the width left over after the cells into two side margins, then shifts 2 pixels
		// left.
		int intervalX=(pos[0]-startX-(realWidth-1)*width-16)/2;
		intervalX-=2;
		int intervalY=(pos[1]-startY-(nByteDataWH[1]-1)*width-16)/2;
		// Same round-up and clamp as doKey, so the drawn page and the touch grid line up.
		int r=nGoodsTotal/realWidth+(nGoodsTotal%realWidth+realWidth-1)/realWidth;
		if(r>nByteDataWH[1])
			r=nByteDataWH[1];
		int nDrawID=nGoodsSel/(r*realWidth)*(r*realWidth);
		int s=0;
		for(int i=0;i<r;i++){
			for(int j=0;j<realWidth;j++){
				s=nDrawID+(i*realWidth+j);
				int w=intervalX+(j*width+startX);
				int h=intervalY+(0+startY+i*width);
				// The break leaves only the inner loop; the check after it ends the outer loop.
				if(s>=nGoodsTotal)break;
				disp.drawUI(g, disp.uiMenu, w+8,h+8, 4, 4, null);
				// Cells beyond nTempGoods are drawn as empty backgrounds; the icon comes from
				// column 10 and the count from column 2, and two-digit counts start 5 pixels
				// further left.
				if(nTempGoods!=null&&s<nTempGoods.length){
					disp.drawUI(g, disp.uiSTRole, w+1,h+1, 9,nTempGoods[s][10], null);
					if(nTempGoods[s][2]>9)
						game.disp.drawString(g, w+6, h+7, nTempGoods[s][2]+"", false, null, 6, 5);
					else
						game.disp.drawString(g, w+11, h+7, nTempGoods[s][2]+"", false, null, 6, 5);
				}
				// Reuses x,y to hold the selected cell centre; if no cell matches, the point-row
				// cursor position is kept.
				if(s==nGoodsSel){
					x=w+8;
					y=h+8;
				}
			}
			if(s>=nGoodsTotal)
				break;
		}
		if(x!=-1&&y!=-1&&nUILayer==1&&nUIStatus==1){
			// The grid highlight alternates between frames 11 and 12 every 4 ticks.
			int temp2=game.nGameStatus[0]/4%2;
			disp.drawUI(g, disp.uiMenu, x,y, temp2+11, -1, null);
		}
		int n=nGoodsTotal;
		// The page bar appears only when items exceed one page; its knob moves 0 to 11 pixels,
		// e.g. 3 pages on page 1 gives 11/2×1 = 5.
		if(n>nByteDataWH[0]*nByteDataWH[1]){
			int pageAll=n/(nByteDataWH[0]*nByteDataWH[1]);
			int offsetS=0;
			if(nDrawID/(r*realWidth)==0)
				offsetS=0;
			else if(nDrawID/(r*realWidth)==pageAll-1)
				offsetS=11;
			else
				offsetS=(11/(pageAll-1))*(nDrawID/(r*realWidth));
			disp.drawUI(g, disp.uiMenu, pos[0]-6,pos[1]-33, 4, 2, null);
			disp.drawUI(g, disp.uiMenu, pos[0]-6,pos[1]-4, 4, 3, null);
			disp.drawUI(g, disp.uiSTStatus, pos[0]-5,pos[1]-28, 11, 0, null);
			disp.drawUI(g, disp.uiSTStatus, pos[0]-4,offsetS+(pos[1]-28), 11, 1, null);
		}
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 8);
		int infoStartX=pos[0];
		int infoStartY=pos[1];
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 9);
		width=0;
		int quality=0;
		// Field 4 of the item's nPetData entry picks the name colour, with 0 when no item is
		// selected.
		if(nTempGoods!=null&&nGoodsSel<nTempGoods.length){
			quality= disp.vecGetSetData(disp.nPetData, nTempGoods[nGoodsSel][0], 4, 0,
					null,false);
		}
		//按品质设置名称颜色
		switch (quality) {
		case 0:
		case 1:	g.setColor(0x000000);break;
		case 2:	g.setColor(0x06C919);break;
		case 3:	g.setColor(0x56AAFF);break;
		case 4:	g.setColor(0xC100D8);break;
		case 5:	g.setColor(0xF95217);break;
		case 6:	g.setColor(0xFF0000);break;
		}
		if(nUILayer==1&&nUIStatus==1){
			g.drawString(getItemName(nGoodsSel), MainDisp.decWidth/2, infoStartY+2, 17);
			// Wraps the description to the box width and keeps it in itemInfo, which doKey also
			// reads.
			itemInfo=disp.splitString(getItemInfo(nGoodsSel), ((pos[0]-infoStartX)+width), false, 0,true);
			int y2=0;
			// The clip keeps the scrolling text inside the box, below the name line.
			g.setClip(MainDisp.decWidth/2-(pos[0]-infoStartX)/2+width, disp.nLineH+infoStartY+4, (pos[0]-infoStartX)+width, pos[1]-infoStartY-disp.nLineH-4);
			int infoH=pos[1]-infoStartY;
			for(int j=0;j<infoH;j++){
				if(j<itemInfo.length){
					MainDisp.drawDString(itemInfo[j],MainDisp.decWidth/2-(pos[0]-infoStartX)/2+width+1, disp.nLineH+infoStartY+4+y2-MoveStr, g, 0x5A362C, 0xD09568,20);
					y2+=disp.nLineH;
				}else{
					break;
				}
			}
			// Auto-scroll waits nLineH frames, scrolls one pixel per frame for nLineH frames (one
			// line), then resets the timer; once past the last line it starts over. It runs only
			// while no popup is open.
			if(itemInfo.length>1&&nSelDetailed==0){
				MoveTime++;
				if(MoveTime>disp.nLineH){
					if(MoveTime<=2*disp.nLineH){
						MoveStr++;
					}else
						MoveTime=0;
				}
				if(MoveStr>(itemInfo.length-1)*disp.nLineH){
					MoveTime=0;
					MoveStr=0;
				}
			}
		}
		// Restores the full clip before popups are drawn.
		g.setClip(0,0,MainDisp.decWidth,MainDisp.decHeight);
		if(nSelDetailed==1){
			// Same geometry as the popup touch zones in doKey.
			int h2=((Button.length+1)*30);
			disp.drawFrame(g, MainDisp.decWidth/2-80-5, MainDisp.decHeight/2-h2/2, 170, h2, 15196085, 16, 16, 1,5,3);
			drawButton(g, MainDisp.decWidth/2-80, MainDisp.decHeight/2+h2/2,3);
			for(int i=0;i<Button.length;i++){
				disp.drawUI(g,disp.uiSTRole,MainDisp.decWidth/2,MainDisp.decHeight/2-h2/2+5+3+i*30,22,Button[i],null);
				if(i==nGoodsSelY){
					int temp=game.nGameStatus[0]/2%3+1;
					disp.drawUI(g, disp.uiSTRole, temp+(MainDisp.decWidth/2+6),temp+(MainDisp.decHeight/2-h2/2+5+i*30)+10, 5, 2, null);
				}
			}
		}
		if(nSelDetailed==2){//坚排描述框
			disp.drawFrame(g, MainDisp.decWidth/2-120-5, MainDisp.decHeight/2-125, 250, 250, 15196085, 16, 16, 1, 5,3);
			// The info box text is the name, a colon and newline, then the description wrapped to
			// 230 pixels, replacing itemInfo.
			itemInfo=disp.splitString(getItemName(nGoodsSel)+"：\n"+getItemInfo(nGoodsSel), 230, false, 0,true);
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth/2-120+5, MainDisp.decHeight/2-125+5, 250, 245, itemInfo,nOffset,null, 0x5A362C,0xD09568, false);
			// The up arrow shows when nOffset is above 0, and the down arrow while lines remain
			// below the visible 240/nLineH lines.
			int line=240/disp.nLineH;
			if(nOffset>0)
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2-20, MainDisp.decHeight/2+125-10, 4, 2, null);
			if(nOffset+line<itemInfo.length)
				disp.drawUI(g, disp.uiMenu, MainDisp.decWidth/2+12, MainDisp.decHeight/2+125-10, 4, 3, null);
			drawButton(g, MainDisp.decWidth/2-120,MainDisp.decHeight/2+125, 2);
		}
		pos=disp.Fin_getFrame(null, disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2, nDrawClass, 1);
		drawButton(g, MainDisp.decWidth-pos[0], pos[1],3);
		// Clearing the flag marks the frame as drawn until doKey sets it again.
		game.bUpdate=0;
	}
	/**
	 * Reads field 0 of the item's nPetData entry and returns the text after the first '/', e.g.
	 * "A/B" gives "B"; returns "" when no item is at that index.
	 */
	String getItemInfo(int nButton){
		 String[] str={""};
		 if(nTempGoods!=null&&nButton<nTempGoods.length){
			 disp.vecGetSetData(disp.nPetData,nTempGoods[nButton][0], 0, 0, str, false);
			 str[0]=game.disp.splitString(str[0], '/')[1];
		 }
		return str[0];
	}
	/**
	 * Same lookup as getItemInfo, but returns the part before the first '/'.
	 */
	String getItemName(int nButton){
		String[] str={""};
		 if(nTempGoods!=null&&nButton<nTempGoods.length){
			 disp.vecGetSetData(disp.nPetData,nTempGoods[nButton][0], 0, 0, str, false);
			 str[0]=game.disp.splitString(str[0], '/')[0];
		 }
		return str[0];
	}
	/**
	 * Reads fields 5 to 9 of the item's entry; positive values from fields 6 to 9 go into
	 * nShortData 7, 8, 9 and 24 (field 8 also adds 5 per point to nIntData[1]), and none of this
	 * is logged, so the reset leaves it in place.
	 */
	void usePetItem(int id){
		int data;
		for(int i=0;i<5;i++){
			data = disp.vecGetSetData(game.disp.nPetData,id, i+5, 0, null,false);
			if(data>0){
				switch(i){
				case 1:
					game.pet.nShortData[7]+=data;
					break;
				case 2:
					game.pet.nShortData[8]+=data;
					break;
				case 3:
					game.pet.nShortData[9]+=data;
					game.pet.nIntData[1]+=data*5;
					break;
				case 4:
					game.pet.nShortData[24]+=data;
					break;
				}
			}
		}
		
	}
}
