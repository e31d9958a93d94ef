/*
 * Game-side helpers that work on the shared Games and MainDisp state: they retag NPCs on events,
 * spawn projectiles into the magics list, trigger skill animations, toggle the player's flight,
 * spawn enemies, roll loot into downGoods and count inventory slots. Several methods find a
 * display entry the same way: they scan game.nObjItem[1] for the first entry whose disp.nObjSpeed
 * value has bits 4–9 equal to a type id, and fall back to entry 0. The magics list is kept sorted
 * by nPelsPos[1], so projectiles must be added through Fin_MagicInsert. downGoods is filled by
 * ObjDownGoods and emptied by pickups on landing in FlyCrossMap.
 */
package com.yc;

import java.util.Vector;

public class GamesData {
	protected Games game ;
	protected MainDisp disp ;
	public GamesData(Games game){
		this.game = game ;
		this.disp = game.disp ;
	}
	/**
	 * Only eventNO 0 is handled. For every drawn NPC whose nByteData[8] equals npcType, eventType
	 * 5 clears nMagicPos; any other eventType sets it to row eventType of the type-53 entry's
	 * position table.
	 */
	void EventTask(XObj xobj , int eventNO , int npcType , int eventType , int taskStep){
		switch(eventNO){
		case 0:
			for (int i = 0; i < game.npcs.size(); i++){
				XObj obj = (XObj)game.npcs.elementAt(i) ;
				if(obj.nDrawPos == null)
					continue ;
				if(obj.nByteData[8] != npcType)
					continue ; 
				switch(eventType){
				case 5:
					obj.nMagicPos = null ;
					break ;
				default:
					//find the item whose type is 53, first item if none
					int itemIndex = 0 ;
					for( int j = 0 ; j < game.nObjItem[1].length ; j++ ){
						int speed = disp.nObjSpeed[ game.nObjItem[1][j] ] ;
						// Example: a speed of 853 shifts right by 4 to 53, and masked with 0x3F
						// stays 53, so it matches.
						if( (speed >> 4 & 0x3F) == 53 ){
							itemIndex = j ;
							break ;
						}
					}
					// eventType is used directly as a row index, so it must be within that entry's
					// table.
					obj.nMagicPos = disp.nObjPos[game.nObjItem[1][itemIndex]][eventType] ;
					break ;
				}
			}
			break ;
		}
	}
	protected Vector magics ;
	/**
	 * Recycles the first projectile whose nPos[3] is negative. If there is none, it builds a new
	 * Magic with index magics.size()+1. Either way the projectile goes through Fin_MagicInsert, so
	 * the Y ordering holds.
	 */
	protected void Fin_CreatMagic(int objX , int objY, int dir, int flyID , int damagePoint , XObj target){
		int useItemIndex = 0 ;
		for(int i = 0 ; i < game.nObjItem[1].length ; i++){
			int speed = disp.nObjSpeed[game.nObjItem[1][i]] ;
			if(((speed >> 4) & 0x3f) == flyID){
				useItemIndex = i ;
				break ;
			}
		}
		boolean creat = false ;
		for (int j = 0; j < magics.size(); j++){
			Magic magic = (Magic)magics.elementAt(j) ;
			if (magic.nPos[3] >= 0)
				continue ;
			// The projectile is removed before setBullet changes its Y, so that reinserting it
			// keeps the list sorted.
			magics.removeElementAt(j) ;
			magic.setBullet(objX , objY , disp.nObjPos[game.nObjItem[1][useItemIndex]] , disp.nObjSpeed[(game.nObjItem[1][useItemIndex])] , flyID , dir , damagePoint , target ,j) ;
			Fin_MagicInsert(magic , true) ;
			creat = true ;
			break ;
		}
		if (!creat){
			Magic obj = new Magic(game) ;
			obj.setBullet(objX , objY , disp.nObjPos[game.nObjItem[1][useItemIndex]] , disp.nObjSpeed[(game.nObjItem[1][useItemIndex])] , flyID , dir , damagePoint , target , magics.size() + 1) ;
			Fin_MagicInsert(obj , true) ;
		}
	}
	/**
	 * Inserts only when nPos[3] >= 0 and either nPos[11] != 0 or valid is set. It returns whether
	 * the projectile was added.
	 */
	public boolean Fin_MagicInsert(Magic magic, boolean valid){   //按Y坐标有序插入
		if ((((magic.nPos[11] != 0) || (valid)))&& (magic.nPos[3] >= 0)) {

			
			int drawPosY = magic.nPelsPos[1];
			//add to the list.
			if (magics.size() == 0)magics.addElement(magic);
			else {
				int nStart = 0;
				int nEnd = magics.size() - 1;
				int nPos = (nStart + nEnd) / 2;
				//如果不大于第一个
				if (drawPosY <= ((Magic)magics.elementAt(nStart)).nPelsPos[1]) {
					magics.insertElementAt(magic, nStart);
				}
				//如果比最后一个小
				else if (drawPosY < ((Magic)magics.elementAt(nEnd)).nPelsPos[1]) {
					// Example with Ys [10,20,30,40] and drawPosY 25: nPos=1 (20), smaller so
					// nStart=1, nEnd=3, nPos=2 (30), larger so nEnd=2, nPos=1. The gap is now 1,
					// so nPos=1 and the insert at 2 gives [10,20,25,30,40].
					while (true) {   //利用两分法，快速确定要插入的位置
						if (nEnd - nStart <= 1) {
							nPos = nStart;
							break;
						}
						int tempDist = ((Magic)magics.elementAt(nPos)).nPelsPos[1];
						// On an equal Y the search stops, and the new projectile goes right after
						// that element.
						if (drawPosY == tempDist)break;    //如果等于，也不在移动
						//如果大的话，起点移动到中间
						if (drawPosY > tempDist) {
							nStart = nPos;
							nPos = nEnd;
						}
						nEnd = nPos;
						nPos = (nStart + nEnd) / 2;
					}
					//插入到该位置后面
					magics.insertElementAt(magic, nPos + 1);
				}
				else {
					// A Y at or above the last element's is appended at the end.
					magics.insertElementAt(magic, nEnd + 1);
				}
			}
			return true;
		}
		return false;
	}
	/**
	 * Fails when the player can't answer an attack or obj's state nByteData[10] is not 0, 1, 4 or
	 * 7. Skill codes 9–20 map to actions 13–24 and code 21 maps to 31. Any other code still
	 * returns true but starts no action.
	 */
	public boolean Fin_UsedSkill(XObj obj ,byte[] skill , byte dir){
		if((!game.player.AnswerAttack())
				|| (obj.nByteData[10] != 0 && obj.nByteData[10] != 1 
				&& obj.nByteData[10] != 4 && obj.nByteData[10] != 7))
			return false ;
		switch(skill[3]){
		case 9:
			obj.setAction(dir , dir , 13);
			break ;
		case 10:
			obj.setAction(dir , dir , 14);
			break ;
		case 11:
			obj.setAction(dir , dir , 15);
			break ;
		case 12:
			obj.setAction(dir , dir , 16);
			break ;
		case 13:
			obj.setAction(dir , dir , 17);
			break ;
		case 14:
			obj.setAction(dir , dir , 18);
			break ;
		case 15:
			obj.setAction(dir , dir , 19);
			break ;
		case 16:
			obj.setAction(dir , dir , 20);
			break ;
		case 17:
			obj.setAction(dir , dir , 21);
			break ;
		case 18:
			obj.setAction(dir , dir , 22);
			break ;
		case 19:
			obj.setAction(dir , dir , 23);
			break ;
		case 20:
			obj.setAction(dir , dir , 24);
			break ;
		case 21:
			obj.setAction(dir , dir , 31);
			break ;
		}
		return true ;
	}
	/**
	 * Two-call toggle. The first call starts the preparation action, and on the listed maps that
	 * first step is refused. The second call lands on the tile ahead only if passAble reports it
	 * free, then picks up nearby drops. The flag flips only when the method gets to the end.
	 */
	public void  FlyCrossMap(byte direction){
		int map = game.getSetStatus(2 , 0 , false) ;
		if((map == 0 || map == 8 || map == 15 || map == 18 || map == 19
				|| map == 24 || map == 31 || map == 32 || map == 40
				|| map == 42 || map == 43 || map == 44 || map == 48
				|| map == 51 || map == 54 || map == 55 || map == 56
				|| map == 57 || map == 58 || map == 59 )&&
				( !FlyCrossMap ) ){
			return ;
		}
		if((game.player.nByteData[10] != 0) && (game.player.nByteData[10] != 1)
				&& (game.player.nByteData[10] != 11) && (game.player.nByteData[10] != 12))
				return ;
		if(game.player.nByteData[10] == 6 || game.player.nByteData[10] == 9){
			return ;
		}
		game.player.nByteData[6] = 0 ;

		if(!FlyCrossMap){
			game.player.setAction(direction , direction , 12) ; //preparation actions
		} else {
			short[] temp = game.getNewPos(game.player.nShortData[0] , game.player.nShortData[1] , game.player.nByteData[22] , game.player.nByteData[9] ) ;
			short x = temp[0] ;
			short y = temp[1] ;
			// isKey is raised only for the passAble check and is reset on both outcomes.
			game.isKey = true;
			
			// A null result means the tile is free. Otherwise it returns early, so FlyCrossMap
			// stays true and the player stays airborne.
			if(game.passAble(x , y , game.player.nObjSpeed>>16&0xff , game.player.nObjSpeed>>24&0xff ,game.player , true , null , (byte)3) == null){
				game.isKey = false ;
			}else{
				game.isKey = false ;
				return ;
			}
			
			game.player.nByteData[22] = game.player.nByteData[32] ;
			game.player.setAction(direction , direction , 0) ;
			for(int i = 0 ; i < downGoods.size() ; i ++){
				
				short[] goods = (short [])downGoods.elementAt(i);
				// The pickup box is ±7 pixels around the drop's position.
				short[] rect = new short[]{ (short)(goods[1] - 7) , (short)(goods[2] - 7) , (short)(goods[1] + 7) , (short)(goods[2] + 7) } ;
				if(game.player.hitObj(rect) && game.player.addObj(goods[0] , goods[3] , goods[4] , true)){
					downGoods.removeElementAt(i) ;
					// i is stepped back after a removal so the element that shifts into slot i is
					// not skipped.
					i -- ;
				}
			}
		}
		FlyCrossMap = !FlyCrossMap ;
	}
	/**
	 * Each entry is a short[5]: id, pixel x, pixel y, kind and count.
	 */
	protected Vector downGoods = new Vector() ;
	/**
	 * Grid offsets for successive drops: the centre, then one cell in each of four directions.
	 */
	protected byte[][] nGoodsXY = { 
			{ 0 , 0 }, { 0 , +1 }, { +1 , 0 } , { 0 , -1 } , { -1 , 0 }
			};
	/**
	 * The new NPC's nByteData[8] holds byHandNo, which is the tag EventTask matches against
	 * npcType. If the entry has no position table, init(false) is used.
	 */
	void createEnemy(int dispType , int byHandNo ,int direction ,int x, int y, int enemyId){
		XObj obj = new XObj(game) ;
		int objIndex = 0 ;
		for( int i = 0 ; i < game.nObjItem[1].length ; i++ ){
			int speed = disp.nObjSpeed[ game.nObjItem[1][i] ] ;
			if( (speed >> 4 & 0x3F) == dispType ){
				objIndex = i ;
				break ;
			}
		}
		int useSpeed = disp.nObjSpeed[game.nObjItem[1][objIndex]];
		short[][] useObj = disp.nObjPos[game.nObjItem[1][objIndex]] ;
		if(useObj == null)
			obj.init(false) ;
		else 		
			obj.init(true) ;
		obj.setData(x , y , useObj , useSpeed , 0 , game.nObjItem[1][objIndex] ) ;
		game.npcs.addElement(obj) ;
		obj.nByteData[8] = (byte)byHandNo ;
		obj.nByteData[13] = (byte)direction ;
		obj.setLevel(1 , enemyId , 0 , false) ;
		obj.setAction(obj.nByteData[11] , obj.nByteData[11] , 0) ;  //置状态为站立
		game.bUpdate |= 3 ;
	}
	/**
	 * Rolls up to five loot slots k. nByteData[49+k] selects the kind. The roll beats
	 * nByteData[14+k] plus player.nEspecial[7] as a percent. nShortData[15+k] gives the id or
	 * amount. i counts the drops placed and picks the offset.
	 */
	void ObjDownGoods(XObj obj){
		int i = 0 , rand ;
		short[] GoodsPos = new short[2];
		short x ,y ;
		for(int k = 0 ; k < 5 && i < 5 ; k++ ){
			rand = game.getRand(100) ;
			x = (short) (obj.nByteData[0] + nGoodsXY[i][0]);
			y = (short) (obj.nByteData[1] + nGoodsXY[i][1]);
			short[] temps = new short[5]; 
			byte number = 1 ;
			switch(obj.nByteData[49 + k] ){
			case 0:
				if( rand < obj.nByteData[14 +k] + game.player.nEspecial[7]  ){
					if( obj.nShortData[15+k] > 0 ){
						temps[3] = 4 ; //kind
						// Example: base 100 with rand -15 gives -15*100/100+100 = 85, which is
						// then multiplied by nSMSEver[2]+1.
						rand = game.getRand(31) - 15 ;
						temps[0] = (short)((rand * obj.nShortData[15 + k] / 100 + obj.nShortData[15 + k] ) * (disp.nSMSEver[2] + 1)) ;
					} else 
						continue ;
				} else 
					continue ;
				break ; 
			case 1:
				if( rand < obj.nByteData[14 +k] + game.player.nEspecial[7]  ){
					if( obj.nShortData[15+k] >= 0 ){
						temps[3] = 0 ;  //kind
						temps[0] = obj.nShortData[15 + k] ;
					} else 
						continue ;
				} else 
					continue ;
				break ;
			case 2:
				if( rand < obj.nByteData[14 +k] + game.player.nEspecial[7]  ){
					if( obj.nShortData[15+k] >= 0 ){
						temps[3] = 5 ;  //kind
						// Kinds 5–7 drop a random stack of 1 to 3.
						number = (byte)(game.getRand(3) + 1) ;
						temps[0] = obj.nShortData[15 + k] ;
					} else 
						continue ;
				} else 
					continue ;
				break ;
			case 3:
				if( rand < obj.nByteData[14 +k] + game.player.nEspecial[7]  ){
					if( obj.nShortData[15+k] >= 0 ){
						temps[3] = 6 ;  //kind
						number = (byte)(game.getRand(3) + 1) ;
						temps[0] = obj.nShortData[15 + k] ;
					} else 
						continue ;
				} else 
					continue ;
				break ;
			case 4:
				if( rand < obj.nByteData[14 +k] + game.player.nEspecial[7]  ){
					if( obj.nShortData[15+k] >= 0 ){
						temps[3] = 7 ;  //kind
						number = (byte)(game.getRand(3) + 1) ;
						temps[0] = obj.nShortData[15 + k] ;
					} else 
						continue ;
				} else 
					continue ;
				break ;
			case 9:
				continue ;
			}
			i ++ ;
			game.gridToPos(x , y , GoodsPos) ;
			temps[1] = GoodsPos[0] ;
			temps[2] = GoodsPos[1] ;
			temps[4] = number ;
			downGoods.addElement(temps) ;
		}
	}
	/**
	 * Tracks the occupied slot count nCurrentTotal. For types above 8 it changes only when a stack
	 * goes from empty to filled or from filled to empty. Other types change by one per call, and
	 * number 0 counts as a removal.
	 */
	boolean GoodsCounter(int id , int type , int number , boolean isAdd){
		disp.getClass() ;
		if(type > 8){
			if(number > 0){
				if(game.player.nArrayGoods[id][2] <= 0)
					game.player.nCurrentTotal ++ ;
			} else if(number < 0){
				if(game.player.nArrayGoods[id][2] + number <= 0)
					game.player.nCurrentTotal -- ;
			}
		} else
			if(number > 0)
				game.player.nCurrentTotal ++ ;
			else
				game.player.nCurrentTotal -- ;
		// An overflow with isAdd false clamps the count to capacity and fails. With isAdd true the
		// count may exceed capacity and the call succeeds.
		if(game.player.nCurrentTotal > game.player.nGoodsTotal){
			if(!isAdd){
				game.player.nCurrentTotal = game.player.nGoodsTotal ;
				return false ;
			}
		}
		return true ;
	}
	/**
	 * Static, so it is shared by all instances; it is true while the player is in flight.
	 */
	static boolean FlyCrossMap = false ;
	 /**
	  * Returns 1 for skills 12–17 and 0 for any other skill.
	  */
	 byte SkillType(byte skill){
	    	byte sType = 0 ;
			switch( skill ){
			case 12:  case 13:  case 14:  case 15: case 16:  case 17:
				sType = 1 ;
				break ;
		}
		return sType ;
	}
	


}
