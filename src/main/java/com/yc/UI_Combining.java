/*
 * Runs a crafting screen: the player picks one of nine category tabs, browses a paged grid of
 * craftable goods, and then combines one, views its details, or is offered a paid text-message
 * route when materials are short. doKey reads keys and taps and moves through three nested states:
 * nUILayer (0 outer, 1 inside), nUIStatus (0 tab row, 1 grid) and nSelDetailed (0 none, 1 button
 * menu, 2 detail text). combine checks the three material rows from NeedItemAmount against the
 * player's stock, and on success calls MadeArming to consume them and grant the item. drawUI
 * renders stats with previewed deltas, the grid, the material list and any open popup.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Builds on GameUI's shared fields: nTempGoods rows hold the current tab's craftable templates,
 * nGoodsSel indexes them, Button lists the menu entries, and the Add* fields are stat deltas
 * previewed in drawUI.
 */
public class UI_Combining extends GameUI{
	/**
	 * First visible line of the detail text while nSelDetailed is 2; doSelect resets it to 0 and
	 * the arrow keys scroll it.
	 */
	int nOffset;
	/**
	 * drawUI subtracts it from the y of the title and the material rows; this class only ever
	 * resets it to 0, which it does on every tab or layer change.
	 */
	short MoveStr = 0;
	short MoveTime = 0;
	/**
	 * Wrapped lines of the detail panel, rebuilt on every draw in detail mode; doKey bounds its
	 * scrolling by this array's length, so it uses the result of the previous draw.
	 */
	String[] itemInfo = {""};
	/**
	 * combine fills the sms* fields before it knows whether the materials suffice, so smsCombine
	 * can later grant the same item to the same tab; they are static, so every instance shares
	 * them.
	 */
	public static short smsGoodsSel;
	/**
	 * Row smsGoodsSel is given the very row array of nTempGoods, not a copy, so smsGoodsSel must
	 * stay below 30 and smsCombine's write to field 9 lands in that shared row.
	 */
	public static short[][] smsTempGoods = new short[30][11];
	public static short smsGoodsType;
	/**
	 * combine sets this to true on a successful combine; nothing in this class reads it or clears
	 * it.
	 */
	public static boolean isSend = false;
	/**
	 * Horizontal shift added to the x of every stat value that drawUI prints.
	 */
	int xFix = 20;
	
	
	/**
	 * Consumes each material row of need and then grants the selected item. A row reads as [kind,
	 * id, amount, category, icon]. Kind 0 is an empty row, 1 uses equipment ids, 2 uses ids
	 * shifted by nGoodsOffset, and 3 uses other ids. chance arrives as the item grade and leaves as
	 * a percent chance of a superior result.
	 */
	void MadeArming(short[][] need, int oldGoodsType, int chance)
	{
		boolean isSuperArming = false;
		
		// Maps the grade to a percent chance. Grades 1–3 give 60, 4 gives 10, 5 gives 5 and 6
		// gives 1. Anything else gives 0, including the 0 that combine passes for non-equipment,
		// so such items never come out superior. With grade 4, for example, the roll must fall
		// below 10.
		switch(chance)
		{
		case 1:
			chance = 60;
			break;
		case 2:
			chance = 60;
			break;
		case 3:
			chance = 60;
			break;
		case 4:
			chance = 10;
			break;
		case 5:
			chance = 5;
			break;
		case 6:
			chance = 1;
			break;
		default:
			chance = 0;
			break;
		}
		
		// Looks in the bag for the first material row's id, but only when that row is equipment
		// (kind 1).
		int index = 0;
		boolean isOnBag = false;
		for(index=0;index<game.player.nGoods.size();index++)
		{
			short[] nArray = (short[])game.player.nGoods.elementAt(index);
			
			if(need[0][0] == 1 && need[0][1] == nArray[0])
			{
				isOnBag = true;
				break;
			}
		}
		boolean isEquipped = false;
		// The eight equipment slots store id + 1, so that 0 can mean an empty slot; subtracting 1
		// compares them with the plain material id.
		for(index=0;index<8;index++)
		{
			if(need[0][0] == 1 && need[0][1] == game.player.nFurnishment[index][0] - 1)
			{
				isEquipped = true;
				break;
			}
		}
		// Goes through all three material rows. A kind-1 row is consumed only when it is row 0
		// with a category below 9; later kind-1 rows fall through without being consumed here.
		for(index=0;index<3;index++)
		{
			if(need[index][0] == 0)
				continue;
			
			if(need[index][0] == 1)
			{
				if(index == 0 && need[index][3] < 9) 
				{
					// When the material exists in both places, the bag copy is used first and the
					// equipped copy is left alone.
					if(isOnBag)
					{
						for(int k = 0; k < game.player.nGoods.size();k++)
						{
							short[] nArray = (short[])game.player.nGoods.elementAt(k);
							
							if(need[0][0] == 1 && need[0][1] == nArray[0])
							{
								// Removes the matched bag entry by passing the negated amount
								// together with that entry's fields 1, 5–7, 4, 8 and 9, so that
								// this particular entry is named rather than just the id.
								deleteItem(need[index][1], need[index][3], -need[index][2],nArray[1],nArray[5],nArray[6],nArray[7],nArray[4],nArray[8],nArray[9]);
								
								break;
							}
						}
					}else if(isEquipped)
					{	
						for(int k=0;k<8;k++){
							if(need[0][1] == game.player.nFurnishment[k][0] - 1)
							{
								// offloadItem is called with -1 for the old item here and with 1
								// for the new one further down, bracketing the in-place rewrite of
								// slot k.
								offloadItem(game.player.nFurnishment[k][0]-1, game.player.nFurnishment[k][3], -1, game.player.nFurnishment[k][1]);
								
								// Slot categories 1, 2, 3 and 5 map to display parts 0, 1, 3 and
								// 2, which are refreshed with the new item's column-15 data; other
								// categories refresh no part.
								if(game.player.nFurnishment[k][3] == 1)
								{
									disp.replaceUI(0, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
								}else if(game.player.nFurnishment[k][3] == 2){
									disp.replaceUI(1, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
								}else if(game.player.nFurnishment[k][3] == 3){
									disp.replaceUI(3, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
								}else if(game.player.nFurnishment[k][3] == 5){
									disp.replaceUI(2, game.disp.vecGetSetData(game.disp.nFurnishmentData, nTempGoods[nGoodsSel][0], 15, 0, null, false));
								}
								
								// A category-1 result goes through changeItem on slot 0; any other
								// category uses slot category − 1.
								if(nTempGoods[nGoodsSel][3] == 1)
									changeItem(game.player.nFurnishment[0],1,0,true);
								else
									changeItem(game.player.nFurnishment[nTempGoods[nGoodsSel][3]-1],1,nTempGoods[nGoodsSel][3]-1,true);
								
								// The crafted item overwrites slot k directly, so it is never
								// added to the bag. Its id is stored plus 1, fields 4–8 are
								// cleared, and field 10, the icon frame also used by the grid, is
								// taken from the template.
								game.player.nFurnishment[k][0] = (short) (nTempGoods[nGoodsSel][0]+1);
								game.player.nFurnishment[k][1] = 0;
								game.player.nFurnishment[k][2] = 1;
								game.player.nFurnishment[k][3] = nTempGoods[nGoodsSel][3];
								game.player.nFurnishment[k][4] = 0;
								game.player.nFurnishment[k][5] = 0;
								game.player.nFurnishment[k][6] = 0;
								game.player.nFurnishment[k][7] = 0;
								game.player.nFurnishment[k][8] = 0;
								game.player.nFurnishment[k][10] = nTempGoods[nGoodsSel][10];
								//nShortData从第15项起依次对应各装备栏位
								game.player.nShortData[(k+15)] = game.player.nFurnishment[k][0];
								// The superior roll happens here only when the equipped slot is
								// slot 0. A success adds a tenth of data column 6 to
								// nShortData[23], which the attack value in drawUI includes.
								if(k == 0 && game.getRand(100)<chance)
								{
									isSuperArming = true;
									game.player.nFurnishment[k][9] = 1;
									game.player.nShortData[23] += disp.vecGetSetData(disp.nFurnishmentData,
											(game.player.nFurnishment[k][0] - 1),6,0,null,false) / 10;
									
									// Column 8 holds a bit mask that comes back as a short. A
									// negative value has 256 added, so −56 becomes 200, which sets
									// bits 3, 6 and 7 and adds 5 each to nEspecial[3], [6] and
									// [7].
									short mask = (short) disp.vecGetSetData(disp.nFurnishmentData,
											(game.player.nFurnishment[k][0] - 1),
											8,0,null,false);
									
									if(mask < 0)
									{
										mask += 256;
									}
									short n = 0;
									
									if(mask > 0)
									{
										//每个置位对应的特殊属性加5
										for(short p=0;p<8;p++)
										{
											if((mask>>p & 1) == 1)
											{
												game.player.nEspecial[p] += 5;
												n ++;
											}
										}
									}
								}
								else
								{
									// Field 9 is the superior flag; clearing it keeps a rewritten
									// slot from inheriting the old item's flag.
									game.player.nFurnishment[k][9] = 0;
								}								
								offloadItem(game.player.nFurnishment[k][0] - 1,game.player.nFurnishment[k][3],1,game.player.nFurnishment[k][1]);
								
								// Crafting id 13 sets LeiGuang[0] and rechecks title levels 24 and
								// 32.
								if(nTempGoods[nGoodsSel][0] == 13)
								{
									game.LeiGuang[0] = 1;
									game.CheckTitleLevel(24,true);
									game.CheckTitleLevel(32,true);
								}
								
								break;
							}
						}
					}
				}
			}else if (need[index][0] == 2)
			{
				// Kind 2 ids are relative to nGoodsOffset, while kind 3 ids at the next branch are
				// used as given; combine checks stock with the same two offsets.
				deleteItem(game.player.nGoodsOffset + need[index][1], need[index][3], -need[index][2],0,0,0,0,0,0,0);
			}else if(need[index][0] == 3)
			{
				deleteItem(need[index][1], need[index][3],-need[index][2],0,0,0,0,0,0,0);
				
			}
		
		
		}
		
		// The result goes to the bag unless the first material was taken from an equipped slot,
		// since in that case it was already written into that slot. When the first row is not kind
		// 1, both flags are false and the item is added.
		if (isOnBag == true || isEquipped == false )
		{
			// Only category-1 results can roll superior on the bag path. The flag is written into
			// the template row itself before addGoods copies it.
			if (nTempGoods[nGoodsSel][3] == 1)
			{
				if(game.getRand(100)<chance)
				{
					isSuperArming = true;
					nTempGoods[nGoodsSel][9] = 1;
				}
			}
			
			addGoods(nTempGoods[nGoodsSel],1);
		}
		
		// Rebuilds nTempGoods for the tab that was active, so the grid and the name lookup below
		// read fresh data.
		getSetTempGoods(3, oldGoodsType);
		game.combinTime++;
		game.CheckTitleLevel(34,true);
		
		// isSuperArming carries either roll into the message, and getItemName then adds its
		// superior prefix.
		Dialog.getInstance(game).alert(game.StrWords[88]+"获得"+getItemName(nGoodsSel, isSuperArming)+"X"+"1", null , 2);
		
	}
	
	/**
	 * Fills Button from the ButtonType flags. In grid mode with a valid selection it turns on
	 * types 7 (combine) and 8 (details), which are the two that doSelect handles.
	 */
	void checkButtonType(int nSel)
	{
		if(nUIStatus == 1)
		{
			if(nTempGoods != null && nSel < nTempGoods.length)
			{
				ButtonType[7] = 1;
				ButtonType[8] = 1;
			}
		}
		
		int num = 0;
		// First pass counts the enabled flags so Button can be sized exactly. Second pass stores
		// their type numbers in ascending order; with only 7 and 8 on, Button becomes {7, 8}.
		for(int i=0;i<ButtonType.length;i++)
		{
			if(ButtonType[i] == 1)
			{
				num ++;
				num = (byte) num;
			}
		}
		
		Button = new byte[num];
		int pos = 0;
		for(int i=0;i<ButtonType.length;i++)
		{
			if(ButtonType[i] == 1)
			{
				Button[pos] = (byte) i;
				pos ++;
				pos = (byte) pos;
			}
		}
	}

	void combine()
	{
		//类型大于8且对应数值已达99时不能再合成
		if(nTempGoods[nGoodsSel][3]>8 && game.player.nArrayGoods[nTempGoods[nGoodsSel][0]][2]>=99)
		{
			Dialog.getInstance(game).alert(game.StrWords[40], null , 2);
			return;
		}
		
		// Each of the three rows reads as [kind, id, amount, category, icon], taken from the
		// combine id of the selected grid cell.
		short[][] need = NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
		
		boolean canCombine = true;
 		
		// All three rows are checked even after one falls short, and empty rows (kind 0) never
		// block. The id offsets match those MadeArming uses when it consumes.
		for(int i=0;i<3;i++)
		{
			if(need[i][0] == 1)
			{
				if(game.ItemAmount(need[i][1],true,true)<need[i][2])
				{
					canCombine = false;
				}
			}else if(need[i][0] == 2)
			{
				if(game.ItemAmount(need[i][1] + game.player.nGoodsOffset,false,false)<need[i][2])
				{
					canCombine = false;
				}
			}else if(need[i][0] == 3)
			{
				if(game.ItemAmount(need[i][1],false,false)<need[i][2])
				{
					canCombine = false;
				}
			}
		}
		// The snapshot is taken before the branch, so a failed attempt still leaves the sms*
		// fields pointing at this item for smsCombine.
		smsGoodsSel = nGoodsSel;
		smsTempGoods[smsGoodsSel] = nTempGoods[nGoodsSel];
		smsGoodsType = nGoodsType;
		
		if(canCombine)
		{
			isSend = true;
			
			int grade = 0;
		    
			// Only equipment (category below 9) reads a grade from column 13; everything else
			// passes 0, which gives a 0% superior chance.
			if(nTempGoods[nGoodsSel][3]<9)
				grade = disp.vecGetSetData(disp.nFurnishmentData,nTempGoods[nGoodsSel][0],13,0,null,false);
			
			MadeArming(need,nGoodsType,grade);
	    	
		}
		else
		{
			// On shortage the player is told, then asked whether to take the text-message route; a
			// yes calls runSMSConfirm(10).
			Dialog.getInstance(game).alert(game.StrWords[87], null , 2);
			if(Dialog.getInstance(game).ask("是否发送短信合成物品？", 0)){
				game.runSMSConfirm(10);
			}
			
			return;
		}
		
	}
	
	public UI_Combining(Games MainGame)
	{
		super(MainGame);
		disp = MainGame.disp;
		
		// The grid is 8 columns by 2 visible rows with 40-pixel cells, so nGoodsTotal defaults to
		// 16 before any tab is loaded; backing out of layer 1 restores this same value.
		nByteDataWH[2] = 40;
		nByteDataWH[1] = 2;
		nByteDataWH[0] = 8;
		nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
		
	}
	
	@Override
	void doKey(int key, int cnt, int pointEvent){
		// During either guide, taps are not mapped at all, but the key switch below still runs on
		// the raw key.
		if(!game.player.CombineGuide && !game.player.PetGuide) {
			disp.ClearPointerRect();
			if(pointEvent != 0){
				disp.playSound(32);
				// A tap packs x in the upper 16 bits and y in the lower 16; 0x00C80064, for
				// example, gives x 200 and y 100.
				int x = pointEvent >> 16;
				int y = pointEvent & 0xffff;

				disp.clearPointer();
				short[] nPoint;
				nPoint = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0);
				short leftX = nPoint[0], leftY = nPoint[1];
				nPoint = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
				// Softkey hot zones are 30×30 squares in the bottom corners, placed from frames 0
				// and 1.
				disp.setPointerRect(0, leftX, nPoint[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
				disp.setPointerRect(1, nPoint[0] - 30, nPoint[1] - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
				key = disp.PointerArea(x, y);
				PointBar(x, y);
				if(nUILayer == 0) {
					// On the outer layer, any tap between the 30-pixel top and bottom margins
					// counts as SOFTKEY1, which enters layer 1.
					disp.setPointerRect(2, 0, 30, MainDisp.decWidth, 
							MainDisp.decHeight - 60, MainDisp.KEY_SOFTKEY1 );
					key = disp.PointerArea(x, y);
				}
				else if(nSelDetailed == 0){
					{
						AddDot = 0;
						AddFreeze = 0;
						AddStun = 0;
						AddPojia = 0;
						AddMiss = 0;
						AddCri = 0;
						AddDef = 0;
						AddAtk = 0;
						AddMp = 0;
						AddHp = 0;
						MoveStr = 0;
						MoveTime = 0;						
					}
					
					boolean selected = false;
					if(key == 0) {
						int[] rect = new int[4];
						// Tab hit boxes are 30×30 squares centred on frames 6–14. A hit selects
						// that tab, returns to the tab row and reloads its goods.
						for(int i = 0; i < 9; i++){
							short[] nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6 + i);
							rect[0] = (nFrame[0] - 15);
							rect[1] = (nFrame[1] - 15);
							rect[2] = (nFrame[0] + 15);
							rect[3] = (nFrame[1] + 15);
							if(MainDisp.isInRect(rect, x, y))
							{
								nUIStatus = 0;
								nGoodsType = (short) i;
								nGoodsSel = 0;

								getSetTempGoods(3, nGoodsType);
								nGoodsTotal = getTotalGoods(0);
								selected = true;
							}
						}
						
						// Scroll arrows near frame 19 act as NUM2/NUM8. If no arrow is hit either,
						// the tap is tested against the grid anchored at frame 18.
						if(!selected) {
							short[] nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
							disp.setPointerRect(2, nFrame[0] - 10, nFrame[1] - 68, 21, 21, MainDisp.KEY_NUM2 );
							disp.setPointerRect(3, nFrame[0] - 10, nFrame[1] - 24, 21, 21, MainDisp.KEY_NUM8 );
							nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
							key = disp.PointerArea(x, y);
							if(key == 0) {
								int row = nByteDataWH[0];
								int visibleRows = nByteDataWH[1];
								
								// Row count rounds up: 19 goods in rows of 8 gives 2 + (3 + 7) / 8
								// = 3, 16 gives 2 + 7/8 = 2, and 0 gives 0. It is then capped at
								// the 2 visible rows.
								int totalRow = nGoodsTotal / row + (nGoodsTotal % row + row - 1) / row;
								if(totalRow > visibleRows) totalRow = visibleRows;
								// Start of the page that holds the selection; with 16 cells per
								// page, selection 19 gives offset 16, so tapped cells map onto
								// that page.
								int offset = nGoodsSel / (totalRow * row) * (totalRow * row);
								int index = disp.getPointerNum(x, y, totalRow, row, nFrame[0] + 30, nFrame[1] - 10, 
										nByteDataWH[2], nByteDataWH[2], 0, 0 );
								if(index != -1 && index + offset < nGoodsTotal) {
									// Tapping the cell that is already selected in grid mode acts
									// as NUM5 and opens the button menu.
									key = (index + offset == nGoodsSel && nUIStatus == 1) ? MainDisp.KEY_NUM5 : key;
									nGoodsSel = (short) (index + offset);
									nUIStatus = 1;
								}
							}
						}
					}
				}
				else if(nSelDetailed == 1){
					disp.clearPointer();
					// The menu's hit zones use the same 120-wide, (entries + 1) × 30-high box that
					// drawUI draws. Tapping the highlighted row a second time confirms it.
					short w = 120, h = (short) ((Button.length + 1) * 30);
					disp.setPointerRect(0, MainDisp.decWidth / 2 - w / 2, 
							MainDisp.decHeight / 2 + h / 2 - 25, 25, 25, MainDisp.KEY_SOFTKEY1 );
					disp.setPointerRect(1, MainDisp.decWidth / 2 + w / 2 - 25, 
							MainDisp.decHeight / 2 + h / 2 - 25, 25, 25, MainDisp.KEY_SOFTKEY2 );
					key = disp.PointerArea(x, y);
					int index = disp.getPointerNum(x, y, Button.length, 1, MainDisp.decWidth / 2 - w / 2 - 5, 
							MainDisp.decHeight / 2 - h / 2, w, 30, 0, 0);
					if(index != -1) {
						key = (index == nGoodsSelY) ? MainDisp.KEY_NUM5 : key;
						nGoodsSelY = (short) index;
					}
				}
				else if(nSelDetailed == 2){
					disp.clearPointer();
					// Detail mode has only its two scroll arrows and a close button that acts as
					// SOFTKEY2.
					disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 25, 
							MainDisp.decHeight / 2 + 125 - 20, 21, 21, MainDisp.KEY_NUM2);
					disp.setPointerRect(1, (MainDisp.decWidth >> 1) + 6, 
							MainDisp.decHeight / 2 + 125 - 20, 21, 21, MainDisp.KEY_NUM8);
					disp.setPointerRect(2, MainDisp.decWidth / 2 + 120 - 30, 
							MainDisp.decHeight / 2 + 125 - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
					key = disp.PointerArea(x, y);
				}
			}
		}
		switch(key)
		{
		// Confirm keys advance one step: from the outer layer into layer 1, from the tab row into
		// the grid, from the grid into the button menu, and from the menu to the chosen action.
		case MainDisp.KEY_SOFTKEY1:
		case MainDisp.KEY_NUM5:
		case MainDisp.KEY_SOFTKEY3:
			{
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
			}
			if(nUILayer == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 1;
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
			}
			else if(nSelDetailed == 0)
			{
				if(nUIStatus == 0)
				{
					nUIStatus = 1;
					nGoodsSel = 0;
					disp.clearKey();
					disp.clearPointer();
					// This break skips the rest of the case, but the code after the switch still
					// sets the redraw request.
					break;
				}
				
				if(nUIStatus == 1)
					if(nTempGoods != null && nGoodsSel < nTempGoods.length)
					{
						checkButtonType(nGoodsSel);
						nSelDetailed = 1;
					}
			}
			else if(nSelDetailed == 1){
				doSelect(nGoodsSelY);
				{
					AddDot = 0;
					AddFreeze = 0;
					AddStun = 0;
					AddPojia = 0;
					AddMiss = 0;
					AddCri = 0;
					AddDef = 0;
					AddAtk = 0;
					AddMp = 0;
					AddHp = 0;
				}
            }
			disp.clearKey();
			disp.clearPointer();
			
			break;
		case MainDisp.KEY_SOFTKEY2:
			{
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
			}
			// Back from layer 1 with no popup returns to the outer layer and clears the selection
			// and goods list. Case 0 below is therefore reached only on the outer layer, where
			// back leaves the screen and returns before the redraw request is set.
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				nUILayer = 0;
				nGoodsSelX = 0;nGoodsSelY = 0;nGoodsSel = 0;nGoodsType = 0;nUIStatus = 0;
				nTempGoods = null;
				nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
			}
			else {
			switch(nSelDetailed)
			{
			case 0:
				game.inUI = false;
				nGoodsSel = 0;
				nGoodsType = 0;
				ExitGameUI();
				return;
			case 1:
				nGoodsSelY = 0;
				resetButton();
				nSelDetailed = 0;
				break;
			case 2:
				nSelDetailed = 0;
				break;
			}}
			disp.clearKey();
			disp.clearPointer();
			break;
		
		// NUM0 combines directly from the grid without opening the menu.
		case MainDisp.KEY_NUM0:
			if(nUILayer == 1)
			{
				if(nUIStatus == 1 && nSelDetailed == 0)
				{
					if(nTempGoods != null && nGoodsSel < nTempGoods.length)
					{
						combine();
						
					}
				}
			}
			
			break;
		
		case MainDisp.KEY_NUM1:
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				// NUM1 and NUM3 cycle the nine tabs with wraparound: NUM1 on tab 0 goes to 8, and
				// NUM3 on tab 8 goes to 0.
				if(nGoodsType == 0){
					nGoodsType = 8;
				}else{
					nGoodsType --;
				}
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				
				disp.clearKey();
				disp.clearPointer();
			}
			break;
		case MainDisp.KEY_NUM3:
			if(nUILayer == 1 && nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				if(nGoodsType == 8){
					nGoodsType = 0;
				}else{
					nGoodsType ++;
				}
				getSetTempGoods(3, nGoodsType);
				nGoodsTotal = getTotalGoods(0);
				nGoodsSel = 0;
				
				disp.clearKey();
				disp.clearPointer();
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
			{
				AddDot = 0;
				AddFreeze = 0;
				AddStun = 0;
				AddPojia = 0;
				AddMiss = 0;
				AddCri = 0;
				AddDef = 0;
				AddAtk = 0;
				AddMp = 0;
				AddHp = 0;
			}
			if(nUILayer == 0)
			{
				// On the outer layer, horizontal keys are handed to InterfaceSwitch, while down or
				// NUM8 enters layer 1.
				if(key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6)
				{
					InterfaceSwitch(key, nDrawClass);
				}
				
				if(key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8)
				{
					MoveStr = 0;
					MoveTime = 0;
					nUILayer = 1;
					getSetTempGoods(3, nGoodsType);
					nGoodsTotal = getTotalGoods(0);
				}
			}
			else if(nSelDetailed == 0)
			{
				MoveStr = 0;
				MoveTime = 0;
				switch(nUIStatus)
				{
				case 0:
					if(key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8)
					{
						nUIStatus = 1;
						nGoodsSel = 0;
					}
					else
					{
						nGoodsType = (short) MainDisp.runLRUD(nGoodsType, 9, key, 5);
						getSetTempGoods(3, nGoodsType);
						nGoodsTotal = getTotalGoods(0);
					}
					break;
				case 1:
					// Up from the first grid row (selection below 8) goes back to the tab row
					// instead of moving inside the grid.
					if(nGoodsSel < nByteDataWH[0])
						if(key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2)
						{
							nUIStatus = 0;
							nGoodsSel = 0;
							getSetTempGoods(3, nGoodsType);
							nGoodsTotal = getTotalGoods(0);
							break;	
						}
					int row = nByteDataWH[0];
					int totalRow = nGoodsTotal / row + (nGoodsTotal % row + row - 1) / row;
					// NextSel moves inside the grid, limited to the last valid index.
					nGoodsSel = (short) NextSel(nGoodsSel, totalRow, row, nGoodsTotal - 1, key);
					break;
				}
			}
			else if(nSelDetailed == 1)
			{
				nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, key, 2);
			}
			else if(nSelDetailed == 2){
				// Visible lines are 240 / nLineH. With nLineH 20 that is 12 lines, so 15 lines of
				// text give runLRUD a count of 4 offsets.
				int row = 240 / disp.nLineH;
				if(itemInfo.length > row)
					nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - row + 1, key, 2);
			}
			disp.clearKey();
			disp.clearPointer();
			break;
		}
		
		// Every key pass ends by forcing draw class 3 and setting bit 0 of bUpdate, which drawUI
		// clears after painting.
		nDrawClass = 3;
		game.bUpdate|=1;
	}
	
	void doSelect(int sel)
	{
		switch(Button[sel]){
		case 7:
			combine();
			nSelDetailed = 0;
			nGoodsSelY = 0;
			resetButton();
			break;
		case 8:
				nOffset = 0;
			nSelDetailed = 2;
			nGoodsSelY = 0;
			resetButton();
			break;
		}
	}

	@Override
	void drawUI(Graphics g, int nType)
	{
		drawRole(g, nDrawClass,0);
		
		// Draws eleven markers at frames 20–30, the same frames that the stat rows below read.
		for(int i=0;i<11;i++)
		{
			short[] nFrame = disp.Fin_getFrame(null,disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2,nDrawClass,i + 20);
	    	
	    	disp.drawUI(g, disp.uiSTRole,nFrame[0] - 5,nFrame[1] - 3,5,5,null);
		}
		
		disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2);
		disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3);
		short[] nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4);
		disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5);
		disp.drawUI(g, disp.uiMenu,MainDisp.decWidth / 2, nFrame[1], 16, -1, null);
		
		// For equipment candidates compareItem runs before the stat rows, which read the Add*
		// deltas to show gains and losses.
		if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length && nTempGoods[nGoodsSel][3] < 9)
			compareItem(nTempGoods[nGoodsSel]);
		
		//-----------------------属性--------------------------------------------------------------------
		//生命
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 22);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 2, null);
		// Drawing also clamps current HP to its maximum, and MP is clamped the same way below, so
		// this method changes player state.
		if(game.player.nIntData[0] > game.player.nIntData[1])
			game.player.nIntData[0] = game.player.nIntData[1];
		// Text colour 17 marks a gain and 18 a loss, and a changed value gets an '@' suffix;
		// unchanged values use 14.
		if(AddHp > 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, game.player.nIntData[1] + AddHp + "@", false, null, 17, 5);
		else if(AddHp < 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, game.player.nIntData[1] + AddHp + "@", false, null, 18, 5);
		else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, "" + game.player.nIntData[1], false, null, 14, 5);
		
		//法力
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 23);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 3, null);
		if(game.player.nShortData[4] > game.player.nShortData[6])
			game.player.nShortData[4] = game.player.nShortData[6];
		if(AddMp > 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, game.player.nShortData[6] + AddMp + "@", false, null, 17, 5);
		else if(AddMp < 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, game.player.nShortData[6] + AddMp + "@", false, null, 18, 5);
		else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, "" + game.player.nShortData[6], false, null, 14, 5);
		
		//攻击
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 20);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 8, null);
		// While heti is set, the pet adds (pet[10] + 2 × pet[7]) × skill[18][1] / 10; for example,
		// 30, 10 and 5 give (30 + 20) × 5 / 10 = 25.
		int petValue = game.player.heti 
				? (game.pet.nShortData[10] + game.pet.nShortData[7] * 2) * game.player.nSkill[18][1] / 10 : 0;
		int value = game.player.nShortData[23] + game.player.nShortData[7] * 2 + AddAtk + petValue;
		if(AddAtk != 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, value + "@", false, null, AddAtk > 0 ? 17 : 18, 5);
		else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, "" + value, false, null, 14, 5);
		
		//防御
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 21);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 9, null);
		petValue = game.player.heti 
				? (game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9]) * game.player.nSkill[18][1] / 10 : 0;
		// Defence is scaled to 115% while iceAera is on, so a base sum of 200 shows as 230 before
		// the pet share is added.
		value = ((game.player.iceAera ? 15 : 0) + 100) 
				* (game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9] + AddDef) / 100 + petValue;
		if(AddDef != 0)
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, value + "@", false, null, AddDef > 0 ? 17 : 18, 5);
		else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, "" + value, false, null, 14, 5);
		
		//闪避
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 26);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 11, null);
		int bonus = 0;
		// The bonus comes from potion column 9 of the item in slot 0's field 4 (1-based and
		// shifted by nFMOffset), and only when that value is positive.
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData,
				game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false) > 0)
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData,
					game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false);
		String mask;
		short percent;
		if(AddMiss != 0) {
			percent = (short) (game.player.nEspecial[1] + game.player.nShortData[8] / 28 + AddMiss + bonus);
			// The mask width follows the digit count: 100 or more gives "$$$%", 10–99 gives "$$%",
			// and less gives "$%". It is drawn in the neutral colour beneath the coloured value.
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddMiss > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					bonus + game.player.nEspecial[1] + game.player.nShortData[8] / 28 + "%", false, null, 14, 5);
		
		//命中
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 25);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 16, null);
		// Hit chance is 85 + 2 × skill[14][1], plus 15 while iceAera is on; skill 3 gives 91%.
		game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
				(game.player.iceAera ? 15 : 0) + game.player.nSkill[14][1] * 2 + 85 + "%", false, null, 14, 5);
		
		//暴击
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 24);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 10, null);
		bonus = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData,
				game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false) > 0)
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData,
					game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false);
		petValue = game.player.heti 
				? (game.pet.Critical + game.pet.nShortData[8] / 28 + game.pet.nShortData[24] / 14 
						+ game.pet.nEspecial[0]) * game.player.nSkill[18][1] / 10 : 0;
		// Crit sums the player's Critical, a share of nShortData[8] and [24], nEspecial[0] and the
		// slot-0 bonus; the pet share and skill[12][1] are added when it is printed.
		value = game.player.Critical + game.player.nShortData[8] / 28 + game.player.nShortData[24] / 14 
				+ game.player.nEspecial[0] + bonus;
		if(AddCri != 0) {
			percent = (short) (petValue + AddCri + value + game.player.nSkill[12][1]);
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddCri > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					(petValue + value + game.player.nSkill[12][1]) + "%", false, null, 14, 5);
		
		//破甲
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 28);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 15, null);
		bonus = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData,
				game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false) > 0)
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData,
					game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false);
		if(AddPojia != 0) {
			percent = (short) (game.player.nEspecial[4] + AddPojia + bonus);
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddPojia > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					bonus + game.player.nEspecial[4] + "%", false, null, 14, 5);
		
		//眩晕
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 29);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 17, null);
		if(AddStun != 0) {
			percent = (short) (game.player.nEspecial[2] + game.player.nSkill[13][1] + AddStun);
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddStun > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					game.player.nEspecial[2] + game.player.nSkill[13][1] + "%", false, null, 14, 5);
		
		//冰冻
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 30);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 18, null);
		bonus = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData,
				game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) > 0)
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData,
					game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false);
		if(AddFreeze != 0) {
			percent = (short) (game.player.nEspecial[3] + game.player.nSkill[15][1] + AddFreeze + bonus);
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddFreeze > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					bonus + (game.player.nEspecial[3] + game.player.nSkill[15][1]) + "%", false, null, 14, 5);
		
		//持续伤害
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 27);
		disp.drawUI(g, disp.uiSTRole,nFrame[0], nFrame[1], 16, 24, null);
		bonus = 0;
		if(game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData,
				game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) > 0)
			bonus = game.disp.vecGetSetData(game.disp.nPotionsData,
					game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false);
		if(AddDot != 0) {
			percent = (short) (game.player.nEspecial[5] + AddDot + bonus);
			mask = percent / 100 > 0 ? "$$$%" : (percent / 10 > 0 ? "$$%" : "$%");
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, mask, false, null, 14, 5);
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2, percent + "$@", false, null, AddDot > 0 ? 17 : 18, 5);
		} else
			game.disp.drawString(g, xFix + nFrame[0] + 25, nFrame[1] + 2,
					bonus + game.player.nEspecial[5] + "%", false, null, 14, 5);
		
		short[] nCursorXY = new short[2];
		nCursorXY[0] = -1;
		nCursorXY[1] = -1;
		
		// Tab icons sit at frames 6–14. The cursor shows only while the tab row has focus inside
		// layer 1, and it blinks between two frames every 4 ticks of nGameStatus[0].
		for(int i = 0;i < 9;i++)
		{
			nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 6);
			disp.drawUI(g, disp.uiMenu,nFrame[0], nFrame[1], 4, 4, null);
			if(i == nGoodsType){
				nCursorXY[0] = nFrame[0];
				nCursorXY[1] = nFrame[1]; 
			}
			disp.drawUI(g, disp.uiSTRole,nFrame[0]-7,nFrame[1]-7,9,i,null);
		}
		
		if(nCursorXY[0] != -1 && nCursorXY[1] != -1) {
			if(nUIStatus == 0 && nUILayer == 1){
				int imgId = (game.nGameStatus[0] / 4) % 2;
				disp.drawUI(g, disp.uiMenu,nCursorXY[0], nCursorXY[1], 11 + imgId, -1, null);
			}
		}
		
		//-----------------------装备--------------------------------------------------------------------
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18);
		int x1 = nFrame[0], y1 = nFrame[1];
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19);
		// With 40-pixel cells, 8 columns and 2 rows, the grid box is 296 × 56. Its start is
		// centred between frames 18 and 19.
		int w = nByteDataWH[2] * (nByteDataWH[0] - 1) + 16, h = nByteDataWH[2] * (nByteDataWH[1] - 1) + 16;
		int startX = (((nFrame[0] - x1) - w) / 2) - 2;
		int startY = (((nFrame[1] - y1) - h) / 2);
		int space = nByteDataWH[2];
    	
		int totalRow = nGoodsTotal / nByteDataWH[0] + (nGoodsTotal % nByteDataWH[0] + nByteDataWH[0] - 1) / nByteDataWH[0];
		if(totalRow > nByteDataWH[1]) totalRow = nByteDataWH[1];
		int index = 0, x, y;
		startX += x1;
		startY += y1;
		x = startX;
		y = startY;
		
		// Same page offset as in doKey, so the drawn page and the tapped cells always agree.
		int offset = nGoodsSel / (totalRow * nByteDataWH[0]) * (totalRow * nByteDataWH[0]);
		for(int i = 0;i < totalRow;i++) {
			for(int j = 0;j < nByteDataWH[0];j++) {
				index = offset + i * nByteDataWH[0] + j;
				x = startX + (j * space);
				if(index >= nGoodsTotal) 
					break;
				
				disp.drawUI(g, disp.uiMenu,x + 8, y + 8, 4, 4, null);
				if(nTempGoods != null && index < nTempGoods.length)
					disp.drawUI(g, disp.uiSTRole,x+1,y+1,9,nTempGoods[index][10],null);
				
				if(index == nGoodsSel) {
					nCursorXY[0] = (short) (x + 8); nCursorXY[1] = (short) (y + 8); 
				}
			}
			if(index >= nGoodsTotal) 
				break;
			y += space;
		}
		if(nCursorXY[0] != -1 && nCursorXY[1] != -1) {
			if(nUIStatus == 1 && nUILayer == 1) {
				int imgId = (game.nGameStatus[0] / 4) % 2;
				disp.drawUI(g, disp.uiMenu,nCursorXY[0], nCursorXY[1], 11 + imgId, -1, null);
			}
		}
		
		//-------------------------------------------------------------------------------------------------

		if(nGoodsSel >= totalRow * nByteDataWH[0]) {
			disp.drawUI(g, disp.uiMenu,nFrame[0] -6,nFrame[1] - 58,4,2,null);
		}
		if(nGoodsSel < ((nGoodsTotal - 1) / (totalRow * nByteDataWH[0])) * 
				(totalRow * nByteDataWH[0])) {
			disp.drawUI(g, disp.uiMenu,nFrame[0] -6,nFrame[1] - 14,4,3,null);
		}
		
		//draw the picture of the title 
		short[] nPtTitleXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,16);
		int titleY = nPtTitleXY[1];
		int titleX = nPtTitleXY[0];
		disp.drawUI(g, disp.uiSTRole,(MainDisp.decWidth-443)/2,nPtTitleXY[1],5,7,null);
		
		short[] nPtInterTitleXY = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth/2, MainDisp.decHeight/2, nDrawClass,17);
		// The tab row shows the tab's fixed label; the grid shows the selected good's name.
		String ItemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType, false);

		//按物品等级设置名称颜色
		int grade = 0;
		// The text colour follows the grade from column 13: furnishment data below category 9,
		// potion data for 9–14. Category 15 and above keeps grade 0. Grades outside 0–6 leave the
		// previous colour unchanged.
		if(nUIStatus == 1 && nTempGoods != null && nGoodsSel < nTempGoods.length && nTempGoods[nGoodsSel][3] < 15)
			grade = disp.vecGetSetData(nTempGoods[nGoodsSel][3] < 9 ? disp.nFurnishmentData : disp.nPotionsData,
					nTempGoods[nGoodsSel][0], 13, 0, null, false);

		switch(grade) {
		case 0:
		case 1: 
			g.setColor(0);
			break;
		case 2: 
			g.setColor(444697);
			break;
		case 3: 
			g.setColor(5679871);
			break;
		case 4: 
			g.setColor(12648664);
			break;
		case 5: 
			g.setColor(16339479);
			break;
		case 6: 
			g.setColor(16711680);
			break;
		}
		if(nUILayer == 1)
		{
			if(nUIStatus == 0)
				g.drawString(ItemName, MainDisp.decWidth / 2, titleY + 1, Graphics.TOP | Graphics.HCENTER);
			
			int titleW = nPtInterTitleXY[0] - titleX ,titleH=nPtInterTitleXY[1]-titleY;
			if(nUIStatus == 1)
				if(nTempGoods != null && nGoodsSel < nTempGoods.length)
				{
					// The material list is clipped to the title box, one row per nLineH + 5
					// pixels, each with an icon, an "owned/needed" count and a name.
					short[][] need = NeedItemAmount(nTempCombineGoodsID[nGoodsSel]);
					
					short clip[] = {(short)(MainDisp.decWidth/2-titleW/2+5),(short)(titleY+0),(short)(MainDisp.decWidth/2+titleW/2-5),(short)(nPtInterTitleXY[1]+0)};
					g.setClip(MainDisp.decWidth/2-titleW/2+0,titleY+0,titleW+0,titleH);
					
					g.drawString(ItemName, MainDisp.decWidth /2, titleY + 1-MoveStr, Graphics.TOP | Graphics.HCENTER);
					int y2=titleY+1+disp.nLineH+5;
					
					disp.drawUI(g, disp.uiSTRole,nPtTitleXY[0]+11,y2+1-MoveStr,9,need[0][4],clip);
					
	    			int amount = 0;
	    			
					// Stock is looked up by category here (below 9, 9–15, 16 and above with
					// nGoodsOffset), whereas combine decides by the row's kind.
					if(need[0][3]<9)
						amount = game.ItemAmount(need[0][1],true,true);
					else if(need[0][3]<16)
						amount = game.ItemAmount(need[0][1],false,false);
					else
						amount = game.ItemAmount(need[0][1] + game.player.nGoodsOffset,false,false);
	    			
					ItemName = amount
								+ "/" + " " + need[0][2];
	    			game.disp.drawString(g, nPtTitleXY[0]+11+15+4, y2+4-MoveStr, ItemName, false, clip, 14, 5);
					
	    			MainDisp.drawDString(getNeedItemName(need[0][3],need[0][1]), nPtTitleXY[0]+11+40+5, y2-2-MoveStr, g, 5912108, 13669736, 20);
	    			
					if(need[1][0] != 0) {
						y2 += disp.nLineH + 5;
						
						disp.drawUI(g, disp.uiSTRole,nPtTitleXY[0]+11,y2+1-MoveStr,9,need[1][4],clip);
		    			
		    			if(need[1][3]<9)
							amount = game.ItemAmount(need[1][1],true,true);
						else if(need[1][3]<16)
							amount = game.ItemAmount(need[1][1],false,false);
						else
							amount = game.ItemAmount(need[1][1] + game.player.nGoodsOffset,false,false);
		    			
		    			ItemName = amount
								+ "/" + " " + need[1][2];
		    			game.disp.drawString(g, nPtTitleXY[0]+11+15+4, y2+4-MoveStr, ItemName, false, clip, 14, 5);
		    			
		    			MainDisp.drawDString(getNeedItemName(need[1][3],need[1][1]), nPtTitleXY[0]+11+40+5, y2-2-MoveStr, g, 5912108, 13669736, 20);
					}
	    				
	    			if(need[2][0] != 0) {
						// The third material goes in a right-hand column one step above y2, which
						// puts it beside the second material when there is one.
						int y3 = y2 - (disp.nLineH + 5);
						//第三项材料画在右侧一列
						int thirdX=nPtTitleXY[0]+200+11;
						disp.drawUI(g, disp.uiSTRole,thirdX,y3+1-MoveStr,9,need[2][4],clip);
	
		    			if(need[2][3]<9)
							amount = game.ItemAmount(need[2][1],true,true);
						else if(need[2][3]<16)
							amount = game.ItemAmount(need[2][1],false,false);
						else
							amount = game.ItemAmount(need[2][1] + game.player.nGoodsOffset,false,false);
		    			
		    			ItemName = amount
								+ "/" + " " + need[2][2];
		    			game.disp.drawString(g, thirdX+15+4, y3+4-MoveStr, ItemName, false, clip, 14, 5);
		    			
		    			MainDisp.drawDString(getNeedItemName(need[2][3],need[2][1]), thirdX+40+5, y3-2-MoveStr, g, 5912108, 13669736, 20);
	    			}
				}
		}
		// Clears the clip set for the material list, so the popups below are not cut off.
		g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
		
		if(nSelDetailed == 1) {
			short w0 = 120, h0 = (short) ((Button.length + 1) * 30); 
			
			disp.drawFrame(g,MainDisp.decWidth / 2 - w0 / 2 - 5, 
					MainDisp.decHeight / 2 - h0 / 2, w0 + 10, (h0), 
					15196085, 16,16,1,5,3);
		
			drawButton(g, MainDisp.decWidth / 2 - w0 / 2, MainDisp.decHeight / 2 + h0 / 2, 3);
			
			disp.RectX = MainDisp.decWidth / 2 - w0 / 2;
			disp.RectY = MainDisp.decHeight / 2 - h0 / 2 + 5; 
			disp.RectW = w0;
			disp.RectH = 20;
			for(int i = 0;i < Button.length;i++) {
				disp.drawUI(g, disp.uiSTRole,MainDisp.decWidth / 2, 
						MainDisp.decHeight / 2 - h0 / 2 + 5 + 3 + i * 30,22, 
						Button[i], null);
				
				if(i == nGoodsSelY) {
					// The selection arrow bounces 1–3 pixels, stepping every 2 ticks.
					int bounce = 1 + (game.nGameStatus[0] / 2) % 3;
					disp.drawUI(g, disp.uiSTRole,bounce+(MainDisp.decWidth / 2 + 6), 
							bounce+(MainDisp.decHeight / 2 - h0/ 2 + 5 + i * 30) + 10,5 ,2,null);
				}
            }
        }
		if(nSelDetailed == 2){
			
			disp.drawFrame(g,MainDisp.decWidth / 2 - 120 - 5,
	        		MainDisp.decHeight / 2 - 125,250,250,
	        		15196085,16,16,1,5,3);
			
			String info = "";
			// Weapons get an enchantment line: tab 0 on the tab row, or a category-1 good in the
			// grid. Id 0 shows the fixed "none" text; otherwise the second '/' field of the potion
			// entry is shown.
			if(nUIStatus == 0 && nGoodsType == 0 || nUIStatus == 1 && nTempGoods[nGoodsSel][3] == 1) {
				String[] str = {""};
				int id = nUIStatus == 0 ? game.player.nFurnishment[0][4] : nTempGoods[nGoodsSel][4]; 
				if(id > 0) {
					disp.vecGetSetData(disp.nPotionsData, (id + game.player.nFMOffset - 1), 0, 0, str, false);
					str[0] = MainDisp.splitString(str[0], '/')[1];
					
				} else {
					str[0] = "无";
				}
				info += ("\n附魔：" + str[0]);
			}
			
			//获取装备的孔数
			byte holeNum = checkHole((nUIStatus == 1 ? (int) nTempGoods[nGoodsSel][0] : game.player.nShortData[(nGoodsType + 15)] - 1));
			if(holeNum > 0 && nUIStatus == 0 || holeNum > 0 && nUIStatus == 1 && nTempGoods[nGoodsSel][3] < 9)  {
				for(int i = 0;i < holeNum;i++) { 
					String[] str = {""};
					// Socket ids are stored from field 5 onward and map into potion data through
					// nBaoshiOffset.
					int id = (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][(i + 5)] : nTempGoods[nGoodsSel][(i + 5)]); 
					if(id > 0) {
						disp.vecGetSetData(disp.nPotionsData, (id + game.player.nBaoshiOffset - 1), 0, 0, str, false);
						str[0] = MainDisp.splitString(str[0], '/')[1];
					} else {
						str[0] = "无";
					}
					info += ("\n孔" + (i+1) + "：" + str[0]);
				}
			}
			
			// The name, description and extra lines are wrapped to 230 pixels, and doKey uses the
			// resulting line count for scrolling.
			itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType, false) + "：\n" + getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + info,
					230, false, 0, true);
			
			
			Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth / 2 - 120 + 5,
					MainDisp.decHeight / 2 - 125 + 5, 250, 245, 
					itemInfo, nOffset, null, 5912108, 13669736, false );
			
			int row = 240 / disp.nLineH;
			if(nOffset > 0) {
				disp.drawUI(g, disp.uiMenu,MainDisp.decWidth / 2 - 20,
						MainDisp.decHeight / 2 + 125 - 10,4,2,null);
			}
			if(nOffset + row < itemInfo.length) {
				disp.drawUI(g, disp.uiMenu,MainDisp.decWidth / 2 + 12,
						MainDisp.decHeight / 2 + 125 - 10,4,3,null);
			}
			
			drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 125, 2);
        }
		nFrame = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1);
		drawButton(g, MainDisp.decWidth - nFrame[0], nFrame[1], 3);
		// Clears the redraw request that doKey set.
		game.bUpdate = 0;
	}

	 /**
	  * Grants the selected good without checking or consuming materials. A category-1 result is
	  * always marked superior.
	  */
	 void getGoods()
	{
		 if(nTempGoods[nGoodsSel][3] == 1)
		 {
			 nTempGoods[nGoodsSel][9] = 1;
		 }
		 addGoods(nTempGoods[nGoodsSel],1);
		 
		 getSetTempGoods(3, nGoodsType);
		 game.combinTime ++;
		 game.CheckTitleLevel(34,true);
	}
	 
	 
	
	 /**
	  * Returns the second '/' field of the good's data entry. Category 16 and above subtracts
	  * nGoodsOffset first, 9–15 use potion data and lower categories use furnishment data. Off the
	  * grid it returns the empty string.
	  */
	 String getItemInfo(int nSel)
	 {
		 String[] buf = {""};
		 
		 if(nUIStatus == 0)
			 ;
		 else if(nUIStatus == 1)
			 if(nTempGoods != null && nSel < nTempGoods.length)
			 {
				 if(nTempGoods[nSel][3] >= 16)
				 {
					 disp.vecGetSetData(disp.nItemData, nTempGoods[nSel][0]-game.player.nGoodsOffset, 0, 0, buf, false);
					 
					 buf[0] = MainDisp.splitString(buf[0], '/')[1];
					 
				 }
				 else
				 {
					 if(nTempGoods[nSel][3] >= 9)
					 {
						 disp.vecGetSetData(disp.nPotionsData, nTempGoods[nSel][0], 0, 0, buf, false); 
						 buf[0] = MainDisp.splitString(buf[0], '/')[1];
					 }else
					 {
						 disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nSel][0], 0, 0, buf, false); 
						 buf[0] = MainDisp.splitString(buf[0], '/')[1];
					 }
				 }
			 }
		 
		 return buf[0];
	 }
	 
	 /**
	  * Returns the first '/' field, using the same category ranges as getItemInfo; the superior
	  * prefix applies only to equipment.
	  */
	 String getItemName(int nSel, boolean isGreat)
	 {
		String[] buf = {""};
		 
		 if(nUIStatus == 0)
		 {
			 switch(nGoodsType)
			 {
			 case 0:
				 buf[0] = "武器";
				 break;
			 case 1:
				 buf[0] = "头盔";
				 break;
			 case 2:
				 buf[0] = "胸甲";
				 break;
			 case 3:
				 buf[0] = "靴子";
				 break;
			 case 4:
				 buf[0] = "盾牌";
				 break;
			 case 5:
				 buf[0] = "戒指";
				 break;
			 case 6:
				 buf[0] = "项链";
				 break;
			 case 7:
				 buf[0] = "翅膀";
				 break;
			 case 8:
				 buf[0] = "道具";
				 break;
			 }
		 }else if(nUIStatus == 1)
		 {
			 if(nTempGoods != null && nSel < nTempGoods.length)
			 {
				 if(nTempGoods[nSel][3] >= 16)
				 {
					 disp.vecGetSetData(disp.nItemData, nTempGoods[nSel][0]-game.player.nGoodsOffset, 0, 0, buf, false);
					 
					 buf[0] = MainDisp.splitString(buf[0], '/')[0];
					 
				 }
				 else
				 {
					 if(nTempGoods[nSel][3] >= 9)
					 {
						 disp.vecGetSetData(disp.nPotionsData, nTempGoods[nSel][0], 0, 0, buf, false); 
						 buf[0] = MainDisp.splitString(buf[0], '/')[0];
					 }else
					 {
						 disp.vecGetSetData(disp.nFurnishmentData, nTempGoods[nSel][0], 0, 0, buf, false); 
						 buf[0] = MainDisp.splitString(buf[0], '/')[0];
						 if(isGreat)
							 buf[0] = "卓越的" + buf[0];
					 }
				 }
			 }
		 }
		 return buf[0];
	 }
	 
    /**
     * Same ranges, but the id is used as given, with no nGoodsOffset subtracted, because material
     * rows store relative ids.
     */
    String getNeedItemName(int nCategory,int nItemId)
    {
    	 String[] buf = {""};
    	 
    	 if(nCategory>=16){
    	 disp.vecGetSetData(disp.nItemData, nItemId, 0, 0, buf, false);
		 buf[0] = MainDisp.splitString(buf[0], '/')[0];
    	 }
    	 else if(nCategory>=9)
    	 {
    		 disp.vecGetSetData(disp.nPotionsData, nItemId, 0, 0, buf, false); 
    		 buf[0] = MainDisp.splitString(buf[0], '/')[0];
    	 }
    	 else
    	 {
    		 disp.vecGetSetData(disp.nFurnishmentData, nItemId, 0, 0, buf, false); 
    		 buf[0] = MainDisp.splitString(buf[0], '/')[0];
    	 }
		 return buf[0];
    }
    
    /**
     * Grants the good snapshotted by combine without consuming materials, forcing the superior
     * flag for category 1, then reloads the saved tab's list.
     */
    void smsCombine()
    {
    	 if(smsTempGoods[smsGoodsSel][3] == 1)
		 {
			 smsTempGoods[smsGoodsSel][9] = 1;
		 }
		 addGoods(smsTempGoods[smsGoodsSel],1);
		 
		 getSetTempGoods(3, smsGoodsType);
		 game.combinTime ++;
		 game.CheckTitleLevel(34,true);
    }
}
