/*
 * Shared base for the role-menu screens: it draws the frame, tabs and soft-key labels, turns taps
 * and keys into tab switches, list moves and exits, and keeps the player's goods and equipped
 * stats in step. Equipping and unequipping run through changeItem. It applies refine, enchant and
 * gem bonuses to the player's stat arrays, then calls deleteItem and getSetTempGoods, so the bag
 * list shown next already lacks the equipped piece. getSetTempGoods rebuilds the eleven-short
 * nTempGoods rows that the list screens, getTotalGoods and NextSel work on, and compareItem fills
 * the Add* fields with the change a candidate item would bring. nUILayer, nUIStatus and nGoodsSel
 * are static, so every instance shares the current layer, status and selection, and ExitGameUI
 * hands control back to the saved game status.
 */
package com.yc;

import java.lang.reflect.Array;

import sevn.android.api.lcdui.Graphics;

public class GameUI{
  /**
   * Draws the two soft-key labels in colour nColor: the left one starts sW pixels from the left
   * edge and the right one ends sW pixels from the right edge, both with their bottoms two pixels
   * above Y. A null label leaves that side empty, so a screen with only one action passes null for
   * the other.
   */
  static void drawCommand(Graphics g,String leftString,String rightString,int sW,int Y,int nColor)
  {
    g.setColor(nColor);
    // The clip is widened to the whole screen first because an earlier draw may have left a
    // narrower clip, which would cut the labels off.
    g.setClip(0,0,MainDisp.decWidth,MainDisp.decHeight);
    if(leftString != null)
      g.drawString(leftString,sW    ,Y-2,Graphics.BOTTOM|Graphics.LEFT);
    if(rightString != null)
      g.drawString(rightString,MainDisp.decWidth-sW,Y-2,Graphics.BOTTOM|Graphics.RIGHT);
  }

  /**
   * Both hooks do nothing in this class; a screen that needs drawing or key handling of its own
   * overrides them.
   */
  void drawUI(Graphics g,int status){}
  void doKey(int keyStates,int keyPressed,int lastKeyPressed){}

  protected Games game;
  protected MainDisp disp;
  /**
   * Results of compareItem: what a candidate item would give in each stat minus what the item worn
   * in its slot gives, so a positive value is a gain and a negative one a loss.
   */
  int AddHp, AddMp, AddAtk, AddDef, AddCri, AddMiss, AddPojia, AddStun;
  int AddFreeze, AddDot;
  /**
   * Rows hold eleven shorts in the bag layout: [0] table index, [1] category (0 equipment, 1
   * potion, 2 sundry, 3 pet), [2] count, [3] slot type or price depending on the list, [10] an
   * identity value; getSetTempGoods sets it to null first and leaves it null when no row
   * qualifies.
   */
  public short[][] nTempGoods; //临时物品数据
  /**
   * Filled by the bag list (getSetTempGoods mode 2): entry i is the player.nGoods position of
   * nTempGoods row i; only the leading rows taken from nGoods get a position, rows appended from
   * sundries or pets keep 0.
   */
  public short[] nTempEquipGoodsID; //临时已穿戴装备数据
  /**
   * Filled by the combine list (mode 3): entry i is the player.nGoodsOff row that nTempGoods row i
   * came from.
   */
  public short[] nTempCombineGoodsID; //临时合成装备数据
  /**
   * Rebuilt in mode 2 whenever the player holds any sundry, whatever Type is; it is not cleared
   * when there are none, so it can still hold the previous list.
   */
  public short[][] nTempNoEquipGoods; //临时未穿戴装备数据
  /**
   * getTotalGoods divides by these, so the width (and for grid pages the height) must be set
   * non-zero before it runs.
   */
  protected byte[] nByteDataWH=new byte[3]; //每页宽, 每页高, 每页装备总数
  protected String[] ItemStr;
  protected String[] ItemStrVaule;
  protected byte nRoll;  //滚动条的次数
  protected short nRollTotal; //滚动条总数
  protected byte nButtonLR; //右边按钮所属角色
  protected static final int UIKEY_SOFTKEY1 = MainDisp.KEY_SOFTKEY1, UIKEY_SOFTKEY2 = MainDisp.KEY_SOFTKEY2;
  /**
   * ExitGameUI sets this back to -1.
   */
  protected static byte nDrawClass=-1; //绘制类型　0-Detailed  1-Roll  2-ButtonBar
  public static short nGoodsSel=0; //物品选中
  protected short nGoodsType=0; //物品类别
  protected short nGoodsSelX=0, nGoodsSelY=0; //物品选中坐标
  protected short nGoodsTotal=0; //物品总数
  protected byte nSelDetailed=0; //物品动作选择
  /**
   * nUILayer 0 is the tab strip and 1 the list inside a tab, as tabKey and PointBar switch them;
   * being static, both values are shared by every instance.
   */
  public static byte nUILayer=0, nUIStatus=0; //UI所在层, 界面状态
  protected static byte nUIOldStatus=0;

  /**
   * Resets selection and scroll state, including the static nGoodsSel, nUIStatus and nUIOldStatus;
   * the static nUILayer and nDrawClass keep whatever value they had.
   */
  public GameUI(Games game){
    this.game=game;
    disp=game.disp;
    nGoodsSel=0;
    nGoodsSelX=0;
    nGoodsSelY=0;
    nGoodsType=0;
    nUIStatus=0;
    nGoodsTotal=0;
    nUIOldStatus=0;
    ItemStr=null;
    ItemStrVaule=null;
    nRoll=0;
    nRollTotal=0;
    nButtonLR=0;
    nSelDetailed=0;
    nRollSel=0;
    nButtonType=0;
  }

  void drawAttribute(Graphics g,int Col,int Row, String Str, int Value){
    game.disp.drawString(g,Col,Row,Str,false,null,Value,5);
  }

  /**
   * Adds Num copies of the goods record Data (eleven shorts) and reports whether it went in
   * cleanly. Records with Data[3] above 8 stack: pets by index into nPetGoods, other goods into
   * nArrayGoods once GoodsCounter agrees. Records with Data[3] of 8 or less are equipment and each
   * becomes a new nGoods entry. Returns false when GoodsCounter refuses or a stack reaches the
   * cap.
   */
  boolean addGoods(short[] Data, int Num) {
    boolean Flag = false;
    if (Data[3]>8) {
      if(Data[1]==3) { //宠物
        game.player.nPetGoods[Data[0]][0]=Data[0];
        game.player.nPetGoods[Data[0]][1]=Data[1];
        // The stack grows by Data[2] units per copy times Num copies, before the cap below is
        // checked.
        game.player.nPetGoods[Data[0]][2]+=Data[2]*Num;
        game.player.nPetGoods[Data[0]][3]=Data[3];
        game.player.nPetGoods[Data[0]][4]=Data[10]; //宠物的身份ID

        // Stacks cap at 99: with 95 held, Data[2]=2 and Num=3 the sum 101 is cut to 99, the alert
        // shows and false is returned even though the capped amount was stored.
        if (game.player.nPetGoods[Data[0]][2]>99) {
          game.player.nPetGoods[Data[0]][2]=99;
          Dialog.getInstance(game).alert(game.StrWords[40],null,2);
        } else Flag=true;
      }
      else if (game.gamesData.GoodsCounter(Data[0],Data[3],1,false)) { //增加杂物
        game.player.nArrayGoods[Data[0]][0]=Data[0];
        game.player.nArrayGoods[Data[0]][1]=Data[1];
        game.player.nArrayGoods[Data[0]][2]+=Data[2]*Num;
        game.player.nArrayGoods[Data[0]][3]=Data[3];
        game.player.nArrayGoods[Data[0]][4]=Data[10]; //杂物的身份ID

        if (game.player.nArrayGoods[Data[0]][2]>99) {
          game.player.nArrayGoods[Data[0]][2]=99;
          Dialog.getInstance(game).alert(game.StrWords[40],null,2);
        } else Flag=true;
      }
      else{
        Dialog.getInstance(game).alert(game.StrWords[39],null,2);
          nSelDetailed=0;
          nGoodsSelX=0; //无条件退出到随身物品的第一个物品操作上
      }
    } else { //增加随身物品
      // Equipment is checked against GoodsCounter with a count of 1 and added as a fresh record
      // whose count is always 1, whatever Data[2] holds; Num plays no part on this path.
      if (game.gamesData.GoodsCounter(Data[0],1,1,false)) {
        short[] nTemp=new short[11]; //零时存储新添加的随身物品
        nTemp[0]=Data[0];
        nTemp[1]=Data[1];
        nTemp[2]=1;
        nTemp[3]=Data[3];
        nTemp[4]=Data[4];
        nTemp[5]=Data[5];
        nTemp[6]=Data[6];
        nTemp[7]=Data[7];
        nTemp[8]=Data[8];
        nTemp[9]=Data[9];
        nTemp[10]=Data[10];
        // Appended at the end of nGoods, so getSetTempGoods lists it after older pieces of the
        // same slot type.
        game.player.nGoods.addElement(nTemp);
        // Certain fixed item indexes set entries of game.LeiGuang and run title checks.
        if(Data[0]==13) {
          game.LeiGuang[0]=1;
          game.CheckTitleLevel(24,true);
        }
        if(Data[0]==41)
          game.CheckTitleLevel(31,true);
        if(Data[0]==175) game.LeiGuang[1]=1;
        if(Data[0]==176) game.LeiGuang[2]=1;
        if(Data[0]==177) game.LeiGuang[3]=1;
        if(Data[0]==178) game.LeiGuang[4]=1;
        if(Data[0]==208) game.LeiGuang[5]=1;
        if(Data[0]==223) game.LeiGuang[6]=1;
        if(Data[0]==227) game.LeiGuang[7]=1;
        // Title check 32 runs for every piece of equipment added, not only the indexes listed
        // above.
        game.CheckTitleLevel(32,true);
        Flag=true;
      }
      else Dialog.getInstance(game).alert(game.StrWords[39],null,2);
    }
    return Flag;
  }
  /**
   * Queues a word for display: game.nWord receives the string and then an int[3] holding a counter
   * that starts at 0 and the position, so readers of nWord must take its elements in pairs.
   */
  void addWord(String Str,int iX,int iY)
  {
    int[] TempInt=new int[3];
    TempInt[0]=0;
    TempInt[1]=iX;
    TempInt[2]=iY;
    game.nWord.addElement(Str);
    game.nWord.addElement(TempInt);
  }
  protected byte[] Button;
  /**
   * Ten action labels, index-aligned with the ten entries of ButtonType.
   */
  String[] ButtonName = {"\u88c5\u5907", "\u52a0\u70b9", "\u4f7f\u7528", "\u5feb\u6377", "\u7cbe\u70bc",
      "\u9576\u5d4c", "\u9644\u9b54", "\u5408\u6210", "\u8bf4\u660e", "\u4e22\u5f03"};
  protected byte nButtonType;
  /**
   * resetButton puts every entry back to 0, the shown-but-disabled state.
   */
  protected byte[] ButtonType=new byte[10]; /*按钮类型
    0:显示但禁用按钮, 1:显示可用按钮, 2:不显示按钮*/
  void changeItem(short[] Data, int nType, int nNum, boolean Function) {
    // nType 0 puts the bag record Data into equipment slot nNum; nType 1 takes off the worn record
    // Data, whose [0] holds table index plus one. Only refine, enchant and gem bonuses are applied
    // or removed here; base attributes and set bonuses are added by offloadItem. Any other nType
    // changes nothing.
    if (nType==0) { //换上新的装备调换属性
      // Slots store the table index plus one so that 0 means empty; nShortData[nNum+15] mirrors it
      // and is what compareItem and offloadItem read.
      game.player.nFurnishment[nNum][0]=(short)(Data[0]+1); //物品Index
      game.player.nFurnishment[nNum][1]=Data[1]; //物品生命值
      game.player.nFurnishment[nNum][2]=Data[2];
      game.player.nFurnishment[nNum][3]=Data[3];
      game.player.nFurnishment[nNum][4]=Data[4]; //属性ID
      game.player.nFurnishment[nNum][5]=Data[5];
      game.player.nFurnishment[nNum][6]=Data[6];
      game.player.nFurnishment[nNum][7]=Data[7];
      game.player.nFurnishment[nNum][8]=Data[8]; //强化次数
      game.player.nFurnishment[nNum][9]=Data[9]; //附魔属性
      game.player.nFurnishment[nNum][10]=Data[10]; //身份ID
      game.player.nShortData[nNum+15]=(short)(Data[0]+1);

      // Refine bonus from column 13: weapons (Data[3]==1) add column13 × CountAdd(level) × 3 to
      // nShortData[23], other slots add column13 × level to nShortData[12]; with column 13 at 4
      // and level 3 a non-weapon adds 12.
      if (Data[8]>0) { //如果强化了, 加上强化属性
        if (Data[3]==1) 
          game.player.nShortData[23]+=game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],13,0,null,false)*(game.CountAdd(Data[8]))*3;
        else game.player.nShortData[12]+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],13,0,null,false)*Data[8]);
      }
      if(Data[9]>0){ //如果附魔过, 加上附魔属性
        // Enchanting adds a tenth of column 6 by integer division (57 gives 5) to nShortData[23],
        // the field that base column 6 also feeds in offloadItem.
        game.player.nShortData[23]+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],6,0,null,false)/10);
        // Column 8 is a bit mask read as a signed byte; adding 256 turns a negative value back
        // into 0..255, so -128 becomes 128 and selects bit 7.
        int Num=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],8,0,null,false);
        if(Num<0){
          Num=Num+256;
          Num=(short)Num;
        }
        if(Num>0){
          byte nTemp=0;
          // Each set bit i gives 5 to nEspecial[i], the same index the unequip path takes 5 away
          // from.
          for(int i=0;i<8;i++){
            if(((Num>>i)&1)==1){
              game.player.nEspecial[i]+=5;
              nTemp++;
            }
          }
        }
      }
      byte nHave=checkHole(Data[0]); //查看该装备是否有孔
      if (nHave>0) //如果装备有孔
      {
        // Gem rows live in nPotionsData at nBaoshiOffset plus the 1-based gem id minus one; their
        // columns 3 to 8 are read in turn.
        short[] GetStat={3,4,5,6,7,8}; //get属性的下标

        for(int b=0;b<nHave;b++){ //变量孔的数量
          // Hole b's gem id sits in Data[b+5]; 0 means the hole is empty.
          if(Data[b+5]>0){ //是否已经镶嵌
            for(int c=0;c<GetStat.length;c++){
              short Attribute=(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nBaoshiOffset+Data[b+5]-1,GetStat[c],0,null,false); //宝石属性
              if(Attribute!=0){
                // Columns 3, 4 and 5 go to nShortData[7], [8] and [9], and column 5 also adds five
                // times its value to nIntData[1]; column 6 goes to nEspecial[0], column 8 to
                // nEspecial[4], and column 7 to nShortData[24] plus five times to nShortData[6].
                if (c<3) { //加上属性
                  game.player.nShortData[c+7]+=Attribute;
                  if(c==2) game.player.nIntData[1]+=Attribute*5;
                } else if (c==3) game.player.nEspecial[0]+=Attribute;
                else if (c==5) game.player.nEspecial[0+4]+=Attribute;
                else {
                  game.player.nShortData[24]+=Attribute;
                  game.player.nShortData[6]+=Attribute*5;
                }
              }
            }
          }
        }
      }
      // Removes the equipped piece from the bag: Data[3] goes in as the slot type, Data[1] as the
      // category, and fields 4 to 9 must match so the right copy is removed.
      deleteItem(Data[0],Data[3],-Data[2],Data[1],Data[4],Data[5],Data[6],Data[7],Data[8],Data[9]); //删除随身物品
      // Runs after deleteItem so the rebuilt bag list for slot type Data[3]-1 no longer shows the
      // piece just equipped.
      getSetTempGoods(2,Data[3]-1);
    } else if (nType==1) { //脱下装备
      // The slot arrays nFurnishment[nNum] and nShortData[nNum+15] are left as they are; this
      // branch does not empty them.
      short[] nTemp=new short[11]; //零时存储新添加的随身物品
      nTemp[0]=(short)(Data[0]-1);
      nTemp[1]=Data[1];
      nTemp[2]=1;
      nTemp[3]=Data[3];
      nTemp[4]=Data[4]; //品质
      nTemp[5]=Data[5];
      nTemp[6]=Data[6];
      nTemp[7]=Data[7];
      nTemp[8]=Data[8];
      nTemp[9]=Data[9];
      nTemp[10]=Data[10]; //身份ID

      if (nTemp[0]>=0) {
        // With Function true the piece is not put back into nGoods and GoodsCounter is not told;
        // only its bonuses are taken off.
        if (!Function) { //是否增加到随身物品
          game.player.nGoods.addElement(nTemp);
          // GoodsCounter gets true only on this return path; addGoods and deleteItem pass false.
          game.gamesData.GoodsCounter(nTemp[0],nTemp[3],nTemp[2],true);
        }
        // Mirror of the equip path: the same refine and enchant amounts are subtracted, with
        // Data[0]-1 as the table row.
        if (Data[8]>0) { //如果强化了, 减去强化属性
          if (Data[3]==1)
            game.player.nShortData[23]-=game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0]-1,13,0,null,false)*(game.CountAdd(Data[8]))*3;
          else game.player.nShortData[12]-=game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0]-1,13,0,null,false)*Data[8];
        }
        if(Data[9]>0){ //如果附魔过, 减去附魔属性
          game.player.nShortData[23]-=game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0]-1,6,0,null,false)/10;
          int Num=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0]-1,8,0,null,false);
          if(Num<0){
            Num=Num+256;
            Num=(short)Num;
          }
          if(Num>0){
            byte nCount=0;
            for(int i=0;i<8;i++){
              if(((Num>>i)&1)==1){
                game.player.nEspecial[i]-=5;
                nCount++;
              }
            }
          }
        }
        byte nHave=checkHole(Data[0]-1); //查看该装备是否有孔
        if (nHave>0) //如果装备有孔
        {
          short[] GetStat={3,4,5,6,7,8}; //get属性的下标

          for(int b=0;b<nHave;b++){ //变量孔的数量
            // Gem ids are read from the worn slot nFurnishment[nNum] rather than from Data, so
            // Data must be that slot's record for the removal to match what equipping added.
            if(game.player.nFurnishment[nNum][b+5]>0){ //是否已经镶嵌
              for(int c=0;c<GetStat.length;c++){
                short Attribute=(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nBaoshiOffset+game.player.nFurnishment[nNum][b+5]-1,GetStat[c],0,null,false); //宝石属性
                if(Attribute!=0){
                  if (c<3) { //减去属性
                    game.player.nShortData[c+7]-=Attribute;
                    if(c==2) game.player.nIntData[1]-=Attribute*5;
                  } else if (c==3) game.player.nEspecial[0]-=Attribute;
                  else if (c==5) game.player.nEspecial[0+4]-=Attribute;
                  else {
                    game.player.nShortData[24]-=Attribute;
                    game.player.nShortData[6]-=Attribute*5;
                  }
                }
              }
            }
          }
        }
      }
    }
  }
  //合成所需的物品
  short[][] NeedItemAmount(int NUm){
    // Recipe NUm in nCompountData lists up to three ingredients as triples at columns 3-5, 6-8 and
    // 9-11 (type, index, amount); row z of the result holds type, index, amount and two table
    // values, and a type of 0 leaves the whole row zero.
    short[][] NeedItemAmounts=new short[3][5]; //进行合成所需要消耗的物品

    for(int z=0;z<NeedItemAmounts.length;z++){
      byte GoodsType=(byte)game.disp.vecGetSetData(game.disp.nCompountData,NUm,(z+1)*3,0,null,false); //类型 1 : 装备  2 : 随身物品  3 : 药水
      // The index is stored as a byte; a negative value gets 256 added so indexes up to 255
      // survive, e.g. -56 becomes 200.
      int GoodsIndex=(byte)game.disp.vecGetSetData(game.disp.nCompountData,NUm,(z+1)*3+1,0,null,false); //Index
      if(GoodsIndex<0){
        GoodsIndex+=256;
        GoodsIndex=(short)GoodsIndex;
      }
      // The amount stays a signed byte, so only 0 to 127 come through unchanged.
      byte GoodsAmount=(byte)game.disp.vecGetSetData(game.disp.nCompountData,NUm,(z+1)*3+2,0,null,false); //数量

      NeedItemAmounts[z][0]=GoodsType;
      if(NeedItemAmounts[z][0]!=0){
        NeedItemAmounts[z][1]=(short)GoodsIndex;
        NeedItemAmounts[z][2]=GoodsAmount;
        // Type 1 reads equipment columns 1 and 14, type 2 item columns 2 and 6, type 3 potion
        // columns 1 and 14, the same columns getSetTempGoods stores as [3] and [10].
        if(NeedItemAmounts[z][0]==1){
          NeedItemAmounts[z][3]=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,NeedItemAmounts[z][1],1,0,null,false);
          NeedItemAmounts[z][4]=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,NeedItemAmounts[z][1],14,0,null,false);
        }
        else if(NeedItemAmounts[z][0]==2) {
          NeedItemAmounts[z][3]=(short)game.disp.vecGetSetData(game.disp.nItemData,NeedItemAmounts[z][1],2,0,null,false);
          NeedItemAmounts[z][4]=(short)game.disp.vecGetSetData(game.disp.nItemData,NeedItemAmounts[z][1],6,0,null,false);
        }
        else if(NeedItemAmounts[z][0]==3) {
          NeedItemAmounts[z][3]=(short)game.disp.vecGetSetData(game.disp.nPotionsData,NeedItemAmounts[z][1],1,0,null,false);
          NeedItemAmounts[z][4]=(short)game.disp.vecGetSetData(game.disp.nPotionsData,NeedItemAmounts[z][1],14,0,null,false);
        }
      }
    }
    return NeedItemAmounts;
  }
  protected short nRollSel; //滚动条所指物品下标

  //点选界面标签
  public void PointBar(int pX,int pY){
    // Tests the nine tab anchors of layout 14 with a box 52 wide and 30 high around each; where
    // boxes overlap, the highest tab index wins because later matches overwrite nSel.
    int nSel=-1;
    for (int a=0;a<9;a++){
      short[] uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,14,a);
      nSel=pX<=uiFrame[0]+26&&pX>=uiFrame[0]-26&&pY<=uiFrame[1]+15&&pY>=uiFrame[1]-15?a:nSel;
    }
    if (nSel!=-1){
      // Tab a maps to game status a+6, the same offset InterfaceSwitch adds; the display list is
      // emptied and the layer goes back to the tab strip.
      game.getSetStatus(0,nSel+6,true);
      game.nother.removeAllElements(); //清空关于显示的数组
      game.nother.trimToSize(); //清除引用
      game.inUI=true; //进入UI界面
      nUILayer=0;
    }
  }

  /**
   * Draws the role-menu shell for tab nUI: the outer frame between frames 0 and 1 of layout nUI,
   * the other tabs in their unselected image, an inner panel, then the selected tab and its
   * content layout nUI+14. With nUI of 9 or more every tab is drawn unselected and layout 23 or 24
   * is shown, chosen by nType.
   */
  void drawRole(Graphics g, int nUI, int nType){
    short[] uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,0);
    short uiX=uiFrame[0];
    short uiY=uiFrame[1];
    uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,1);
    disp.drawFrame(g,uiX,uiY,MainDisp.decWidth-uiX*2,uiFrame[1]-uiY,0,12,12,1,7,1);
    for (int a=0;a<9;a++){ //未选中的标签
      if (a!=nUI){
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,a+14,0);
        disp.drawUI(g,disp.uiSTStatus,uiFrame[0],uiFrame[1]+5,13,1,null);
      }
    }
    uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,0,0);
    uiX=uiFrame[0];
    uiY=uiFrame[1];
    // Each tab takes the bottom edge of its inner panel from a different frame of its own layout;
    // for nUI of 9 or more no case matches and uiFrame keeps frame 0 of layout 0.
    switch(nUI){
      case 0:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,31);
        break;
      case 1:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,18);
        break;
      case 2:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,23);
        break;
      case 3:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,16);
        break;
      case 4:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,3);
        break;
      case 5:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,5);
        break;
      case 6:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,8);
        break;
      case 7:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,5);
        break;
      case 8:
        uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,3);
        break;
      default:
        break;
    }
    // The panel is inset 5 pixels inside the outer frame on both sides and starts 32 below its
    // top; with uiY=20 and the bottom frame at y=300 it is 300-2-20-31 = 247 high.
    disp.drawFrame(g,uiX+5,uiY+32,MainDisp.decWidth-(uiX+5)*2,uiFrame[1]-2-uiY-31,0,16,16,1,6,2);
    if (nUI<9){ //当前标签
      uiFrame=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI+14,0);
      disp.drawUI(g,disp.uiSTStatus,uiFrame[0],uiFrame[1]+5,13,0,null);
      disp.drawUI(g,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2+5,nUI+14,-1,null);
    } else {
      if (nType==0) disp.drawUI(g,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,23,-1,null);
      if (nType==1) disp.drawUI(g,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,24,-1,null);
    }
  }
  /**
   * Distance from frame (A,B) to frame (a,b) of the status layout, in y when isHeight is set and
   * in x otherwise; frames at y=40 and y=100 give 60. The result is cast to short and can be
   * negative.
   */
  short getHeightOrWidth(int A, int B, int a, int b, boolean isHeight){
    short Return;
    short[] uiFrame=game.disp.Fin_getFrame(null,game.disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,A,B);
    short uiX=uiFrame[0];
    short uiY=uiFrame[1];

    uiFrame=game.disp.Fin_getFrame(null,game.disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,a,b);
    if(isHeight)
      Return=(short)(uiFrame[1]-uiY);
    else Return=(short)(uiFrame[0]-uiX);

    return Return;
  }
  //切换界面
  void InterfaceSwitch(int keyStates,int nRole){
    // runLRUD gives the new tab from nRole and the key across nine tabs; adding 6 turns it into
    // the game status, as PointBar does.
    game.getSetStatus(0,(byte)MainDisp.runLRUD(nRole,9,keyStates,5)+6,true); //状态为装备界面
    game.nother.removeAllElements(); //清空关于显示的数组
    game.nother.trimToSize(); //清除引用
    game.inUI=true; //进入UI界面
  }
  /**
   * The confirm (-6) and back (4) corners of layout nUI, as the screens set them: the key of a tap
   * on one of them, or 0.
   */
  int cornerKey(int nUI,int pX,int pY){
    short[] pos=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,0);
    short exitX=pos[0];
    pos=disp.Fin_getFrame(null,disp.uiSTStatus,MainDisp.decWidth/2,MainDisp.decHeight/2,nUI,1);
    // Rect 0 is a 30×30 box at frame 0's x and rect 1 a 30×30 box ending at frame 1's x, both
    // ending at frame 1's y.
    disp.setPointerRect(0,exitX,pos[1]-30,30,30,MainDisp.KEY_SOFTKEY1);
    disp.setPointerRect(1,pos[0]-30,pos[1]-30,30,30,MainDisp.KEY_SOFTKEY2);
    return disp.PointerArea(pX,pY);
  }
  /**
   * A tap on role-menu tab nUI: its corners and the tab strip; on the tab layer a tap on the body
   * enters the list.
   */
  int tabTap(int nUI,int pX,int pY){
    // PointBar runs after the corner rects are set and may switch tab, which also puts nUILayer
    // back to 0.
    int key=cornerKey(nUI,pX,pY);
    PointBar(pX,pY);
    if(nUILayer==0){
      // On the tab layer rect 2 covers the body from y 30 down to 30 above the bottom and answers
      // as confirm; this second PointerArea query replaces the corner result.
      disp.setPointerRect(2,0,30,MainDisp.decWidth,MainDisp.decHeight-60,MainDisp.KEY_SOFTKEY1);
      key=disp.PointerArea(pX,pY);
    }
    return key;
  }
  /**
   * The keys of role-menu tab nUI. On the tab layer confirm or down enter the list, left and right
   * switch tabs and back leaves the menu; in the list back returns to the tabs and up and down move
   * through nItems rows. Returns true when the menu was left.
   */
  boolean tabKey(int key,int nUI,int nItems){
    switch(key){
      case MainDisp.KEY_SOFTKEY1:
      case MainDisp.KEY_NUM5:
      case MainDisp.KEY_SOFTKEY3:
        nUILayer=1;
        break;
      case MainDisp.KEY_SOFTKEY2:
        // Backing out of the list also resets the list row to 0.
        if(nUILayer==1){
          nUILayer=0;
          nGoodsSelY=0;
        }else{
          game.inUI=false;
          ExitGameUI();
          return true;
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
        if(nUILayer==0){
          // On the tab layer only the horizontal keys switch tabs; up and 2 do nothing there.
          if(key==MainDisp.KEY_RIGHT_ARROW||key==MainDisp.KEY_LEFT_ARROW||key==MainDisp.KEY_NUM4||key==MainDisp.KEY_NUM6) InterfaceSwitch(key,nUI);
          if(key==MainDisp.KEY_DOWN_ARROW||key==MainDisp.KEY_NUM8) nUILayer=1;
        }else if(nItems>0) nGoodsSelY=(short)MainDisp.runLRUD(nGoodsSelY,nItems,key,6);
        break;
    }
    return false;
  }
  //结束UI
  void ExitGameUI(){
    // Returns to the status saved in disp.nSaveStatus, then drops the display list and pending key
    // and pointer input so none of it reaches the restored screen.
    game.getSetStatus(0,disp.nSaveStatus,true);
    nDrawClass=-1; //得到所显示的UI窗口属性
    nUIOldStatus=0;
    game.nother.removeAllElements(); //清空关于显示的数组
    disp.clearKey();
    disp.clearPointer();
    if(game.player!=null) game.player.GetsetGameTimer(false);
  }
  //菜单按钮
  void drawButton(Graphics g, int Col, int Row, int type){
    // Bit 1 of type draws frame 0 of button layout 5 at (Col, Row-26); bit 2 draws frame 1
    // mirrored at decWidth-Col-26; a type of 3 draws both.
    if ((type&1)!=0)
      disp.drawUI(g,disp.uiSTRole,Col,Row-26,5,0,null);
    if ((type&2)!=0)
      disp.drawUI(g,disp.uiSTRole,MainDisp.decWidth-Col-26,Row-26,5,1,null);
  }
  //物品管理
  short getTotalGoods(int Rows){ //得到窗口创建后滚动条或者按钮总数
    // Rows 0 counts grid slots in whole pages of width × height, never fewer than one page: with
    // 4×3 pages, 5 goods give 12, 24 give 24 and 25 give 36. Rows 1 counts roll slots in whole
    // lines of width: width 4 and 10 goods give 12, and an empty list gives 7. Any other Rows
    // gives 0.
    short Total=0;
    int length=0;
    // A null list counts as empty.
    if(nTempGoods!=null) length=nTempGoods.length;

    if (Rows==0) {
      if(length<=nByteDataWH[0]*nByteDataWH[1]) Total=(short)(nByteDataWH[0]*nByteDataWH[1]);//如果物品总数小于等于单位页的容量, Total=该容量
      else if(length%(nByteDataWH[0]*nByteDataWH[1])==0) Total=(short)length;
      else{
        int sum=length/(nByteDataWH[0]*nByteDataWH[1])+1;
        Total=(short)(nByteDataWH[0]*nByteDataWH[1]*sum); //不能整除则补满最后一页
      }
    } else if (Rows==1) {
      if(length%nByteDataWH[0]==0){
        Total = (short)length; //每页刚好放下所有装备
        if(Total==0) Total=7;
      }
      else{
        int sum=length/nByteDataWH[0]+1;
        Total=(short)(nByteDataWH[0]*sum);
      }
    }
    return Total;
  }
  /**
   * Reads a goods record's price-like column by category: pet column 2, sundry column 3, potion
   * column 11, equipment column 11; any other category gives 0.
   */
  int loadMoney(short[] Goods,int DelayNum) {
    int nNum=0;
    if(Goods[1]==3){ //宠物
      nNum=game.disp.vecGetSetData(game.disp.nPetData,Goods[0],2,0,null,false);
    }else if (Goods[1]==2) { //杂物
      // Sundry indexes carry nGoodsOffset (added in getSetTempGoods), so it is taken off before
      // the table lookup.
      nNum=game.disp.vecGetSetData(game.disp.nItemData,Goods[0]-game.player.nGoodsOffset,3,0,null,false);
    } else if (Goods[1]==1) { //药品
      nNum=game.disp.vecGetSetData(game.disp.nPotionsData,Goods[0],11,0,null,false);
    } else if (Goods[1]==0) { //装备
      // DelayNum shifts the equipment row, so a caller holding a worn record (index plus one) can
      // pass -1.
      nNum=game.disp.vecGetSetData(game.disp.nFurnishmentData,Goods[0]+DelayNum,11,0,null,false);
    }

    return nNum;
  }
  /**
   * Moves a grid selection: nTempSel splits into column X and row Y with minLayer columns and
   * maxLayers rows, maxG being the last valid index; the new index is returned, never above maxG.
   */
  int NextSel(int nTempSel,int maxLayers,int minLayer,int maxG,int keyStates){
    int X=nTempSel%minLayer, Y=nTempSel/minLayer;//% 和 / 都不能出现为0的情况

    switch(keyStates){
      case MainDisp.KEY_NUM1:
      case MainDisp.KEY_NUM3:
      {
        // Keys 1 and 3 act as left and right.
        int nKey=keyStates==MainDisp.KEY_NUM1?MainDisp.KEY_LEFT_ARROW:MainDisp.KEY_RIGHT_ARROW;
        // On the last row only (maxG%minLayer)+1 columns exist, so horizontal moves wrap among
        // those: with 4 columns and maxG 9 the last row has 2.
        if(Y+1<maxLayers){
          X=MainDisp.runLRUD(X,minLayer,nKey,5);
        } else {
          X=MainDisp.runLRUD(X,(maxG%minLayer)+1,nKey,5);
        }
        break;
      }
      case MainDisp.KEY_NUM2:
      case MainDisp.KEY_NUM8:
      case MainDisp.KEY_UP_ARROW:
      case MainDisp.KEY_DOWN_ARROW:
      // Both branches move the row the same way; a column that does not exist on the new row is
      // fixed by the clamp below.
      if(X<(maxG%minLayer)+1){
        Y=MainDisp.runLRUD(Y,maxLayers,keyStates,2);
      } else {
        Y=MainDisp.runLRUD(Y,maxLayers,keyStates,2);
      }
      break;
      case MainDisp.KEY_NUM4:
      case MainDisp.KEY_NUM6:
      case MainDisp.KEY_LEFT_ARROW:
      case MainDisp.KEY_RIGHT_ARROW:
      if(Y+1<maxLayers){
        X=MainDisp.runLRUD(X,minLayer,keyStates,5);
      } else {
        X=MainDisp.runLRUD(X,(maxG%minLayer)+1,keyStates,5);
      }
      break;
    }

    // A move onto a cell past the last item lands on maxG: from index 7 (X3, Y1) with 4 columns
    // and maxG 9, down gives 11, which becomes 9.
    if (Y*(minLayer)+X<=maxG) nTempSel=X+Y*(minLayer);
    else nTempSel=maxG;

    return nTempSel;
  }
  /**
   * Rebuilds nTempGoods for one list mode: 1 is the shop list for the current sale area, 2 the bag
   * for slot type Type (10 takes everything), 3 the combine list for group Type, 4 the pets. Each
   * mode counts matching rows first, allocates exactly that many rows, then fills them with the
   * same tests.
   */
  void getSetTempGoods(int Rows, int Type){ //得到临时物品数据
    nTempGoods=null;
    if (Rows==1) {
      int nCount=0;
      // Tables hold two elements per row plus a trailing pair, so rows run from 0 to size()/2-2.
      // The counting pass and the filling pass must use identical tests, or iSel will overrun the
      // array sized by nCount.
      for (int iGoods=0;iGoods<=game.disp.nFurnishmentData.size()/2-2;iGoods++){ //得到装备条数
        // A row is on sale when bit game.nSaleArea of its area mask is set: area 2 with mask 5
        // (binary 101) gives (5>>2)&1 = 1. Equipment and potions keep the mask in column 12,
        // sundries in column 5, pets in column 3.
        int b=(game.disp.vecGetSetData(game.disp.nFurnishmentData,iGoods,12,0,null,false)>>game.nSaleArea)&1;
        if(b==1) nCount++;
      }
      for (int iGoods=0;iGoods<=game.disp.nPotionsData.size()/2-2;iGoods++){ //得到药品条数
        int c=(game.disp.vecGetSetData(game.disp.nPotionsData,iGoods,12,0,null,false)>>game.nSaleArea)&1;
        if(c==1) nCount++;
      }
      for (int iGoods=0;iGoods<=game.disp.nItemData.size()/2-2;iGoods++){ //得到杂物条数
        int d=(game.disp.vecGetSetData(game.disp.nItemData,iGoods,5,0,null,false)>>game.nSaleArea)&1;
        if(d==1) nCount++;
      }
      for (int iGoods=0;iGoods<=game.disp.nPetData.size()/2-2;iGoods++){ //得到宠物条数
        int d=(game.disp.vecGetSetData(game.disp.nPetData,iGoods,3,0,null,false)>>game.nSaleArea)&1;
        if(d==1) nCount++;
      }

      if(nCount>0){ //如果有物品
        int[] temp={nCount,11};
        //为滚动条&按钮&数组绑定
        nTempGoods=(short[][])Array.newInstance(Short.TYPE,temp); //放入所有出售的装备
        int iSel=0;

        // Rows go in table order, equipment then potions, sundries and pets; [1] records which
        // table and [3] its price column.
        for (int iGoods=0;iGoods<=game.disp.nFurnishmentData.size()/2-2;iGoods++){ //得到装备条数
          int getGate=(game.disp.vecGetSetData(game.disp.nFurnishmentData,iGoods,12,0,null,false)>>game.nSaleArea)&1;

          if(getGate==1){
            short Price=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,iGoods,1,0,null,false);
            nTempGoods[iSel][0]=(short)iGoods;
            nTempGoods[iSel][1]=0; //装备
            nTempGoods[iSel][2]=1;
            nTempGoods[iSel][3]=Price;
            nTempGoods[iSel][4]=0;
            nTempGoods[iSel][5]=0;
            nTempGoods[iSel][6]=0;
            nTempGoods[iSel][7]=0;
            nTempGoods[iSel][8]=0;
            nTempGoods[iSel][9]=0;
            nTempGoods[iSel][10]=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,iGoods,14,0,null,false);
            iSel++;
          }
        }

        for (int iGoods=0;iGoods<=game.disp.nPotionsData.size()/2-2;iGoods++){ //得到药品条数
          int getGate=(game.disp.vecGetSetData(game.disp.nPotionsData,iGoods,12,0,null,false)>>game.nSaleArea)&1;

          if(getGate==1){
            short Price=(short)game.disp.vecGetSetData(game.disp.nPotionsData,iGoods,1,0,null,false);
            nTempGoods[iSel][0]=(short)iGoods;
            nTempGoods[iSel][1]=1; //药品
            nTempGoods[iSel][2]=1;
            nTempGoods[iSel][3]=Price;
            nTempGoods[iSel][4]=0;
            nTempGoods[iSel][5]=0;
            nTempGoods[iSel][6]=0;
            nTempGoods[iSel][7]=0;
            nTempGoods[iSel][8]=0;
            nTempGoods[iSel][9]=0;
            nTempGoods[iSel][10]=(short)game.disp.vecGetSetData(game.disp.nPotionsData,iGoods,14,0,null,false);
            iSel++;
          }
        }

        for (int iGoods=0;iGoods<=game.disp.nItemData.size()/2-2;iGoods++){ //得到杂物条数
          int getGate=(game.disp.vecGetSetData(game.disp.nItemData,iGoods,5,0,null,false)>>game.nSaleArea)&1;

          if(getGate==1){
            short Price=(short)game.disp.vecGetSetData(game.disp.nItemData,iGoods,2,0,null,false);
            // Sundry indexes are shifted by nGoodsOffset into one index space with the other
            // goods; loadMoney takes the offset off again.
            nTempGoods[iSel][0]=(short)(game.player.nGoodsOffset+iGoods); //计算杂物Index
            nTempGoods[iSel][1]=2; //杂物
            nTempGoods[iSel][2]=1;
            nTempGoods[iSel][3]=Price;
            nTempGoods[iSel][4]=0;
            nTempGoods[iSel][5]=0;
            nTempGoods[iSel][6]=0;
            nTempGoods[iSel][7]=0;
            nTempGoods[iSel][8]=0;
            nTempGoods[iSel][9]=0;
            nTempGoods[iSel][10]=(short)game.disp.vecGetSetData(game.disp.nItemData,iGoods,6,0,null,false); //静态存储物品品质
            iSel++;
          }
        }

        for (int iGoods=0;iGoods<=game.disp.nPetData.size()/2-2;iGoods++){ //得到宠物条数
          int getGate=(game.disp.vecGetSetData(game.disp.nPetData,iGoods,3,0,null,false)>>game.nSaleArea)&1;

          if(getGate==1){
            short Price=(short)game.disp.vecGetSetData(game.disp.nPetData,iGoods,1,0,null,false);
            nTempGoods[iSel][0]=(short)iGoods;
            nTempGoods[iSel][1]=3; //宠物
            nTempGoods[iSel][2]=1;
            nTempGoods[iSel][3]=Price;
            nTempGoods[iSel][4]=0;
            nTempGoods[iSel][5]=0;
            nTempGoods[iSel][6]=0;
            nTempGoods[iSel][7]=0;
            nTempGoods[iSel][8]=0;
            nTempGoods[iSel][9]=0;
            nTempGoods[iSel][10]=(short)game.disp.vecGetSetData(game.disp.nPetData,iGoods,10,0,null,false);
            iSel++;
          }
        }
      }
    } else if (Rows==2) {
      // nSundries counts every held sundry for nTempNoEquipGoods; nCount counts only what this
      // Type's list shows.
      int nSundries=0, nCount=0;
      for (int a=0;a<game.player.nArrayGoods.length;a++){ //得到杂物条数
        if(game.player.nArrayGoods[a][2]>0){
          nSundries++;
          // Sundries are counted into nCount only when Type is above 7, matching the fill below.
          if (Type>7) { //没有加载装备部分
            nCount++;
          }
        }
      }
      for (int a=0;a<game.player.nGoods.size();a++){ //得到随身物品中的装备条数
        short[] temp=(short[])game.player.nGoods.elementAt(a);
        // Type 10 takes every nGoods entry, even those with a count of 0; otherwise only pieces
        // for slot Type with a count above 0.
        if ((temp[3]-1==Type && temp[2]>0)||Type==10) {
          nCount++;
        }
      }
      for (int a=0;a<game.player.nPetGoods.length;a++){ //得到宠物数量
        // Pets join the list only for Type 10.
        if ((game.player.nPetGoods[a][2]>0)&& Type==10) nCount++;
      }
      if(nCount>0){ //如果有装备则
        int[] temp={nCount,11};
        nTempGoods=(short[][])Array.newInstance(Short.TYPE,temp); //放入所有装备
        nTempEquipGoodsID=new short[nCount];
        // Rows come out as equipment first, then sundries (Type above 7), then pets (Type 10).
        int upSum=0;
        for (int a=0;a<game.player.nGoods.size();a++){ //放入随身物品中的装备
          short[] goods=(short[])game.player.nGoods.elementAt(a);
          if ((goods[3]-1==Type && goods[2]>0)||Type==10) {
            nTempEquipGoodsID[upSum]=(short)a;
            nTempGoods[upSum][0]=goods[0];
            nTempGoods[upSum][1]=goods[1];
            nTempGoods[upSum][2]=goods[2];
            nTempGoods[upSum][3]=goods[3];
            nTempGoods[upSum][4]=goods[4];
            nTempGoods[upSum][5]=goods[5];
            nTempGoods[upSum][6]=goods[6];
            nTempGoods[upSum][7]=goods[7];
            nTempGoods[upSum][8]=goods[8];
            nTempGoods[upSum][9]=goods[9];
            nTempGoods[upSum][10]=goods[10];
            upSum++;
          }
        }

        if (Type>7) { //没有加载装备部分
          for(int a=0;a<game.player.nArrayGoods.length;a++){
            if(game.player.nArrayGoods[a][2]>0){
              // For sundry and pet rows [0] is the position in nArrayGoods or nPetGoods, and
              // fields 4 to 9 are zero.
              nTempGoods[upSum][0]=(short)a;
              nTempGoods[upSum][1]=game.player.nArrayGoods[a][1];
              nTempGoods[upSum][2]=game.player.nArrayGoods[a][2];
              nTempGoods[upSum][3]=game.player.nArrayGoods[a][3];
              nTempGoods[upSum][4]=0;
              nTempGoods[upSum][5]=0;
              nTempGoods[upSum][6]=0;
              nTempGoods[upSum][7]=0;
              nTempGoods[upSum][8]=0;
              nTempGoods[upSum][9]=0;
              nTempGoods[upSum][10]=game.player.nArrayGoods[a][4];
              upSum++;
            }
          }
        }
        if (Type==10) {
          for(int a=0;a<game.player.nPetGoods.length;a++){
            if (game.player.nPetGoods[a][2]>0){
              nTempGoods[upSum][0]=(short)a;
              nTempGoods[upSum][1]=game.player.nPetGoods[a][1];
              nTempGoods[upSum][2]=game.player.nPetGoods[a][2];
              nTempGoods[upSum][3]=game.player.nPetGoods[a][3];
              nTempGoods[upSum][4]=0;
              nTempGoods[upSum][5]=0;
              nTempGoods[upSum][6]=0;
              nTempGoods[upSum][7]=0;
              nTempGoods[upSum][8]=0;
              nTempGoods[upSum][9]=0;
              nTempGoods[upSum][10]=game.player.nPetGoods[a][4];
              upSum++;
            }
          }
        }
      }

      if(nSundries>0){ //杂物另存一份
        int[] temp={nSundries,11};
        nTempNoEquipGoods=(short[][])Array.newInstance(Short.TYPE,temp);
        int upSum=0;
        for(int a=0;a<game.player.nArrayGoods.length;a++){
          if(game.player.nArrayGoods[a][2]>0){
            nTempNoEquipGoods[upSum][0]=(short)a;
            nTempNoEquipGoods[upSum][1]=game.player.nArrayGoods[a][1];
            nTempNoEquipGoods[upSum][2]=game.player.nArrayGoods[a][2];
            nTempNoEquipGoods[upSum][3]=game.player.nArrayGoods[a][3];
            nTempNoEquipGoods[upSum][4]=0;
            nTempNoEquipGoods[upSum][5]=0;
            nTempNoEquipGoods[upSum][6]=0;
            nTempNoEquipGoods[upSum][7]=0;
            nTempNoEquipGoods[upSum][8]=0;
            nTempNoEquipGoods[upSum][9]=0;
            nTempNoEquipGoods[upSum][10]=game.player.nArrayGoods[a][4];
            upSum++;
          }
        }
      }
    }
    else if (Rows==3) { //加载组合装备
      // Combine rows with [0] of 0 are empty. The group is 0 for [3] of 1 or less, [3]-1 for 2 to
      // 8, and 8 above that: [3]=5 gives 4, [3]=12 gives 8.
      int nCount=0;
      for (int a=0;a<game.player.nGoodsOff.length;a++){ //得到装备条数
        if (game.player.nGoodsOff[a][0]!=0){
          int nGTemp=0;
          if (game.player.nGoodsOff[a][3]>1) {
            if (game.player.nGoodsOff[a][3]>8) nGTemp=8;
            else nGTemp=game.player.nGoodsOff[a][3]-1;
          }
          if (nGTemp==Type) {
            nCount++;
          }
        }
      }

      if(nCount>0){ //如果有装备则
        int[] temp={nCount,11};
        nTempGoods=(short[][])Array.newInstance(Short.TYPE,temp); //放入所有装备
        nTempCombineGoodsID=new short[nCount];
        int upSum=0;
        for (int a=0;a<game.player.nGoodsOff.length;a++){
          if (game.player.nGoodsOff[a][0]!=0){
            int nGTemp=0;
            if (game.player.nGoodsOff[a][3]>1) {
              if (game.player.nGoodsOff[a][3]>8) nGTemp=8;
              else nGTemp=game.player.nGoodsOff[a][3]-1;
            }
            if (nGTemp==Type) {
              nTempCombineGoodsID[upSum]=(short)a;
              // [3] below 9 is listed as category 0 and 9 to 14 as category 1; from 15 up, [1] is
              // looked up in column 1 of nItemData and shifted by nGoodsOffset into the sundry
              // index space as category 2.
              if (game.player.nGoodsOff[a][3]<9) {
                nTempGoods[upSum][0]=game.player.nGoodsOff[a][1];
                nTempGoods[upSum][1]=0;
              } else if (game.player.nGoodsOff[a][3]<15) {
                nTempGoods[upSum][0]=game.player.nGoodsOff[a][1];
                nTempGoods[upSum][1]=1;
              } else {
                nTempGoods[upSum][0]=(short)(game.disp.vecGetSetData(game.disp.nItemData,game.player.nGoodsOff[a][1],1,0,null,false)+game.player.nGoodsOffset);
                nTempGoods[upSum][1]=2;
              }
              nTempGoods[upSum][2]=1;
              nTempGoods[upSum][3]=game.player.nGoodsOff[a][3];
              nTempGoods[upSum][4]=0;
              nTempGoods[upSum][5]=0;
              nTempGoods[upSum][6]=0;
              nTempGoods[upSum][7]=0;
              nTempGoods[upSum][8]=0;
              nTempGoods[upSum][9]=0;
              nTempGoods[upSum][10]=game.player.nGoodsOff[a][4];
              upSum++;
            }
          }
        }
      }
    } else if (Rows==4) { //加载宠物
      int nCount=0;
      for (int a=0;a<game.player.nPetGoods.length;a++){ //得到宠物数量
        if (game.player.nPetGoods[a][2]>0) nCount++;
      }
      if(nCount>0){ //如果有宠物则
        int[] temp={nCount,11};
        nTempGoods=(short[][])Array.newInstance(Short.TYPE,temp);
        int upSum=0;

        for(int a=0;a<game.player.nPetGoods.length;a++){
          if (game.player.nPetGoods[a][2]>0){
            // Only fields 0 to 3 and 10 are copied; fields 4 to 9 keep the array's initial 0.
            nTempGoods[upSum][0]=game.player.nPetGoods[a][0];
            nTempGoods[upSum][1]=game.player.nPetGoods[a][1];
            nTempGoods[upSum][2]=game.player.nPetGoods[a][2];
            nTempGoods[upSum][3]=game.player.nPetGoods[a][3];
            nTempGoods[upSum][10]=game.player.nPetGoods[a][4];
            upSum++;
          }
        }
      }
    }
  }
  /**
   * Works out what swapping the item worn in slot Data[3]-1 for the candidate Data would change
   * and stores it in the Add* fields; the player's stats are only read. Candidate values collect
   * in ShortValue, ByteAttack, ByteDefend and the G-L sums, worn values in ShortValue_,
   * ByteAttack_, ByteDefend_ and the A-F sums.
   */
  void compareItem(short[] Data)
  {
    AddHp=AddMp=AddAtk=AddDef=AddCri=AddPojia=AddMiss=AddStun=AddFreeze=AddDot=0;
    //套装及特殊属性加值, A-F为身上所穿装备, G-L为换上比较装备后
    short nEspecialTempA=0,nEspecialTempB=0,nEspecialTempC=0,nEspecialTempD=0,nEspecialTempE=0,nEspecialTempF=0,nEspecialTempG=0,nEspecialTempH=0,nEspecialTempI=0,nEspecialTempJ=0,nEspecialTempK=0,nEspecialTempL=0;
    //已统计过的套装编号
    byte ByteA=0,ByteB=0,ByteC=0,ByteD=0;
    //换上比较装备后的套装
    for (int s=0;s<8;s++)
    {
      // In this first pass the candidate stands in for its own slot, and empty slots are skipped.
      byte ByteFlag, ByteFlag_;
      if (Data[3]-1==s)
      {
        // Column 17 is the set id and column 16 the number of set pieces needed.
        ByteFlag=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],17,0,null,false);
        ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],16,0,null,false);
      }
      else if (game.player.nShortData[s+15]==0) continue;
      else
      {
        ByteFlag=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,17,0,null,false);
        ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,16,0,null,false);
      }
      //套装的第一步
      if (ByteFlag>0&&(ByteA!=ByteFlag&&ByteB!=ByteFlag&&ByteC!=ByteFlag&&ByteD!=ByteFlag))
      {
        // ByteA to ByteD remember up to four set ids already handled, so each set's bonus is
        // summed once however many of its pieces are worn.
        if (ByteA==0) ByteA=ByteFlag;
        else if (ByteB==0) ByteB=ByteFlag;
        else if (ByteC==0) ByteC=ByteFlag;
        else if (ByteD==0) ByteD=ByteFlag;


        // Counts this set's pieces across the eight slots with the candidate substituted.
        byte ByteM=0;
        for (int i=0;i<8;i++)
        {
          if (Data[3]-1==i)
          {
            if (game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],17,0,null,false)==ByteFlag) ByteM++;
          }
          else if (game.player.nShortData[i+15]!=0 && game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,17,0,null,false)==ByteFlag) ByteM++;
        }
        //套装的第二步
        if (ByteM>=ByteFlag_)
        {
          // ByteFlag_ is reused here for each piece's set id; the required count has already been
          // compared.
          for (int i=0;i<8;i++)
          {
            if (Data[3]-1==i) ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],17,0,null,false);
            else if (game.player.nShortData[i+15]==0) continue;
            else ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,17,0,null,false);
            if (ByteFlag_==ByteFlag)
            {
              short ShortEspecialFlag;
              if (Data[3]-1==i) ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],18,0,null,false);
              else if (game.player.nShortData[i+15]==0) continue;
              else ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,18,0,null,false);
              if (ShortEspecialFlag>0)
              {
                short ShortEspecial;
                byte ByteFlag__=0;
                // Column 18 is a piece's bonus mask; each set bit b takes the next value from
                // column 19 on, so a mask of binary 010001 sends column 19 to cri and column 20 to
                // pojia.
                for(int b=0;b<8;b++){
                  if(((ShortEspecialFlag>>b)&1)==1){
                    //主要是记录了对应的属性的加值
                    if (Data[3]-1==i) ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],ByteFlag__+19,0,null,false);
                    else if (game.player.nShortData[i+15]==0) continue;
                    else ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,ByteFlag__+19,0,null,false);
                    //cri
                    if (b==0) nEspecialTempG+=ShortEspecial;
                    //miss
                    if (b==1) nEspecialTempH+=ShortEspecial;
                    //stun
                    if (b==2) nEspecialTempJ+=ShortEspecial;
                    //freeze
                    if (b==3) nEspecialTempK+=ShortEspecial;
                    //pojia
                    if (b==4) nEspecialTempI+=ShortEspecial;
                    //dot
                    if (b==5) nEspecialTempL+=ShortEspecial;
                    ByteFlag__++;
                  }
                }
              }
            }//套装
          }
        }
      }
    }


    // Second pass: the same set sums for the items actually worn, into A-F.
    ByteA=0;ByteB=0;ByteC=0;ByteD=0;
    //检查身上穿的装备
    for (int s=0;s<8;s++){
      byte ByteFlag=game.player.nShortData[s+15]!=0?(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,17,0,null,false):0;
      byte ByteFlag_=game.player.nShortData[s+15]!=0?(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,16,0,null,false):0;
      //套装的第一步
      if (ByteFlag>0&&(ByteA!=ByteFlag&&ByteB!=ByteFlag&&ByteC!=ByteFlag&&ByteD!=ByteFlag)){
        if (ByteA==0) ByteA=ByteFlag;
        else if (ByteB==0) ByteB=ByteFlag;
        else if (ByteC==0) ByteC=ByteFlag;
        else if (ByteD==0) ByteD=ByteFlag;

        byte ByteM=0;//检查是否符合套装装备的最低件数要求.
        for (int j=0;j<8;j++){
          if (game.player.nShortData[j+15]==0)
            continue;
          if (game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[j+15]-1,17,0,null,false)==ByteFlag) {//各个部位的,分别记录是否和ByteFlag是否相同装备
            ByteM++;//记录相同套装的个数
          }
        }

        if (ByteM>=ByteFlag_){//如果相同套装的个数>=最低要求.
          for (int i=0;i<8;i++){
            if (game.player.nShortData[i+15]==0) continue;
            ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,17,0,null,false);
            if (ByteFlag_==ByteFlag){
              short ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,18,0,null,false);
              //有特殊属性的话,
              if (ShortEspecialFlag>0){
                short ShortEspecial;
                byte ByteFlag__=0;
                for(int b=0;b<8;b++){
                  if(((ShortEspecialFlag>>b)&1)==1){
                    //主要是记录了对应的属性的加值
                    ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,ByteFlag__+19,0,null,false);
                    //cri
                    if (b==0) nEspecialTempA+=ShortEspecial;
                    //miss
                    if (b==1) nEspecialTempB+=ShortEspecial;
                    //stun
                    if (b==2) nEspecialTempD+=ShortEspecial;
                    //freeze
                    if (b==3) nEspecialTempE+=ShortEspecial;
                    //pojia
                    if (b==4) nEspecialTempC+=ShortEspecial;
                    //dot
                    if (b==5) nEspecialTempF+=ShortEspecial;
                    ByteFlag__++;
                  }
                }
              }
            }
          }
        }
      }
    }

    //比较装备的属性
    short[] ShortValue=new short[10];
    byte ByteIndex=0;
    // Columns 6 and 7 are the base attack and defence values, the same columns offloadItem applies
    // to nShortData[23] and [12].
    short ByteAttack=(short)((short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],6,0,null,false)+0);

    short ByteDefend=(short)((short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],7,0,null,false)+0);

    //有的话获取属性
    short ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],2,0,null,false);
    // Column 2 is a six-bit attribute mask with values from column 3 on. ShortValue slots line up
    // with player fields: [4] with nShortData[7], [0] with [8], [5] with [9], [6] with [24]; bits
    // 4 and 5 also add five times the value to [2] and [3].
    if(ShortEspecialFlag>0){
      for(int b=0;b<6;b++){
        if(((ShortEspecialFlag>>b)&1)==1){
          short ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],ByteIndex+3,0,null,false);
          switch (b)
          {
            case 0:
              ShortValue[2]+=ShortEspecial;
              break;
            case 1:
              ShortValue[3]+=ShortEspecial;
              break;
            case 2:
              ShortValue[4]+=ShortEspecial;
              break;
            case 3:
              ShortValue[0]+=ShortEspecial;
              break;
            case 4:
              ShortValue[5]+=ShortEspecial;
              ShortValue[2]+=ShortEspecial*5;
              break;
            case 5:
              ShortValue[6]+=ShortEspecial;
              ShortValue[3]+=ShortEspecial*5;
              break;
          }
          ByteIndex++;
        }
      }
    }
    ByteIndex=0;
    // Column 8 is the special mask with values from column 9 on; bits 0 to 5 go to the cri, miss,
    // stun, freeze, pojia and dot sums.
    short ShortEspecialFlag_=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],8,0,null,false);
    if(ShortEspecialFlag_>0){
      for(int b=0;b<8;b++){
        if(((ShortEspecialFlag_>>b)&1)==1){
          short ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],ByteIndex+9,0,null,false);
          switch (b)
          {
            default:
              break;
            case 0: //cri
              nEspecialTempG+=ShortEspecial;
              break;
            case 1: //miss
              nEspecialTempH+=ShortEspecial;
              break;
            case 2: //stun
              nEspecialTempJ+=ShortEspecial;
              break;
            case 3: //freeze
              nEspecialTempK+=ShortEspecial;
              break;
            case 4: //pojia
              nEspecialTempI+=ShortEspecial;
              break;
            case 5: //dot
              nEspecialTempL+=ShortEspecial;
              break;
          }
          ByteIndex++;
        }
      }
    }

    //比较装备的附魔药水属性(仅武器)
    short ShortPojia=0;
    short ShortFreeze=0;
    short ShortCri=0;
    short ShortMiss=0;
    short ShortDot=0;

    // Weapon enchant potions only: when the candidate is a weapon and Data[4] is above 0, potion
    // row Data[4]+nFMOffset-1 supplies pojia (column 7), freeze (5), cri (6), miss (9) and dot
    // (8); negative values count as 0.
    ShortPojia=Data[4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,7,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,7,0,null,false):(short)0:0;
    ShortPojia+=(short)nEspecialTempI;
    ShortFreeze=Data[4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,5,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,5,0,null,false):(short)0:0;
    ShortFreeze+=(short)nEspecialTempK;
    ShortCri=Data[4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,6,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,6,0,null,false):(short)0:0;
    ShortCri+=(short)nEspecialTempG;
    ShortMiss=Data[4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,9,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,9,0,null,false):(short)0:0;
    ShortMiss+=(short)nEspecialTempH;
    ShortDot=Data[4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,8,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,Data[4]+game.player.nFMOffset-1,8,0,null,false):(short)0:0;
    ShortDot+=(short)nEspecialTempL;

    //人物穿的装备通过XXX_来表示
    short[] ShortValue_=new short[10];
    short ByteAttack_=0;
    short ByteDefend_=0;
    // nShortData[Data[3]+14] is slot Data[3]-1's worn index plus one; below 1 the slot is empty
    // and the worn side stays at 0.
    if (game.player.nShortData[Data[3]+14]-1>=0) {
      ByteIndex=0;
      ByteAttack_=(short)((short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,6,0,null,false)+0);

      ByteDefend_=(short)((short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,7,0,null,false)+0);

      //有的话获取属性
      ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,2,0,null,false);
      if(ShortEspecialFlag>0){
        for(int b=0;b<6;b++){
          if(((ShortEspecialFlag>>b)&1)==1){
            short ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,ByteIndex+3,0,null,false);

            switch (b)
            {
              case 0:
                ShortValue_[2]+=ShortEspecial;
                break;
              case 1:
                ShortValue_[3]+=ShortEspecial;
                break;
              case 2:
                ShortValue_[4]+=ShortEspecial;
                break;
              case 3:
                ShortValue_[0]+=ShortEspecial;
                break;
              case 4:
                ShortValue_[5]+=ShortEspecial;
                ShortValue_[2]+=ShortEspecial*5;
                break;
              case 5:
                ShortValue_[6]+=ShortEspecial;
                ShortValue_[3]+=ShortEspecial*5;
                break;
            }
            ByteIndex++;
          }
        }
      }
      ByteIndex=0;
      ShortEspecialFlag_=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,8,0,null,false);
      if(ShortEspecialFlag_>0){
        for(int b=0;b<8;b++){
          if(((ShortEspecialFlag_>>b)&1)==1){
            short ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,ByteIndex+9,0,null,false);
            switch (b)
            {
              default:
                break;
              case 0: //cri
                nEspecialTempA+=ShortEspecial;
                break;
              case 1: //miss
                nEspecialTempB+=ShortEspecial;
                break;
              case 2: //stun
                nEspecialTempD+=ShortEspecial;
                break;
              case 3: //freeze
                nEspecialTempE+=ShortEspecial;
                break;
              case 4: //pojia
                nEspecialTempC+=ShortEspecial;
                break;
              case 5: //dot
                nEspecialTempF+=ShortEspecial;
                break;
            }
            ByteIndex++;
          }
        }
      }
    }

    //身上武器的附魔药水属性
    short ShortPojia_=0;
    short ShortFreeze_=0;
    short ShortCri_=0;
    short ShortMiss_=0;
    short ShortDot_=0;

    // The worn side's enchant potion is always read from slot 0, and only when the candidate is a
    // weapon.
    ShortPojia_=game.player.nFurnishment[0][4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,7,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,7,0,null,false):(short)0:0;
    ShortPojia_+=(short)nEspecialTempC;
    ShortFreeze_=game.player.nFurnishment[0][4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,5,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,5,0,null,false):(short)0:0;
    ShortFreeze_+=(short)nEspecialTempE;
    ShortCri_=game.player.nFurnishment[0][4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,6,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,6,0,null,false):(short)0:0;
    ShortCri_+=(short)nEspecialTempA;
    ShortMiss_=game.player.nFurnishment[0][4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,9,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,9,0,null,false):(short)0:0;
    ShortMiss_+=(short)nEspecialTempB;
    ShortDot_=game.player.nFurnishment[0][4]>0&&Data[3]==1?game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,8,0,null,false)>0?(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nFurnishment[0][4]+game.player.nFMOffset-1,8,0,null,false):(short)0:0;
    ShortDot_+=(short)nEspecialTempF;

    //镶嵌宝石: 身上所穿装备
    if (game.player.nShortData[Data[3]+14]-1>=0) {
      // Gems add as changeItem applies them: gem columns 3, 4 and 5 to ShortValue [4], [0] and
      // [5], column 6 to cri, column 7 to [6], column 8 to pojia, with the five-times additions to
      // [2] and [3]. Worn gems come from nFurnishment[Data[3]-1], candidate gems from Data[5] on.
      byte nHave=checkHole(game.player.nShortData[Data[3]+14]-1);
      for (int b=0;b<nHave;b++){
        short nGem=game.player.nFurnishment[Data[3]-1][b+5];
        if (nGem>0){
          for (int c=0;c<6;c++){
            short Attribute=(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nBaoshiOffset+nGem-1,c+3,0,null,false); //宝石属性
            if (Attribute!=0){
              switch (c)
              {
                case 0:
                  ShortValue_[4]+=Attribute;
                  break;
                case 1:
                  ShortValue_[0]+=Attribute;
                  break;
                case 2:
                  ShortValue_[5]+=Attribute;
                  ShortValue_[2]+=Attribute*5;
                  break;
                case 3:
                  ShortCri_+=Attribute;
                  break;
                case 4:
                  ShortValue_[6]+=Attribute;
                  ShortValue_[3]+=Attribute*5;
                  break;
                case 5:
                  ShortPojia_+=Attribute;
                  break;
              }
            }
          }
        }
      }
    }
    //镶嵌宝石: 比较装备
    byte nHave=checkHole(Data[0]);
    for (int b=0;b<nHave;b++){
      short nGem=Data[b+5];
      if (nGem>0){
        for (int c=0;c<6;c++){
          short Attribute=(short)game.disp.vecGetSetData(game.disp.nPotionsData,game.player.nBaoshiOffset+nGem-1,c+3,0,null,false); //宝石属性
          if (Attribute!=0){
            switch (c)
            {
              case 0:
                ShortValue[4]+=Attribute;
                break;
              case 1:
                ShortValue[0]+=Attribute;
                break;
              case 2:
                ShortValue[5]+=Attribute;
                ShortValue[2]+=Attribute*5;
                break;
              case 3:
                ShortCri+=Attribute;
                break;
              case 4:
                ShortValue[6]+=Attribute;
                ShortValue[3]+=Attribute*5;
                break;
              case 5:
                ShortPojia+=Attribute;
                break;
            }
          }
        }
      }
    }

    //如果物品强化
    if(Data[8]>0){
      if (Data[3]==1)
        ByteAttack+=game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],13,0,null,false)*(game.CountAdd(Data[8]))*3;
      else
        ByteDefend+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],13,0,null,false)*Data[8]);
    }

    // Refine uses the same formulas as changeItem; the worn weapon's row comes from
    // nShortData[15], which is slot 0.
    if(game.player.nFurnishment[Data[3]-1][8]>0){
      if (Data[3]==1) ByteAttack_+=game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[15]-1,13,0,null,false)*(game.CountAdd(game.player.nFurnishment[0][8]))*3;
      else
        ByteDefend_+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[Data[3]+14]-1,13,0,null,false)*game.player.nFurnishment[Data[3]-1][8]);
    }

    //附魔部分
    int Num=0;
    // Enchant counts for weapons only: a tenth of column 6 goes to attack and 5 per set bit of
    // column 8 to the matching special.
    if(Data[9]>0){
      if (Data[3]==1){
        ByteAttack+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],6,0,null,false)/10);
        Num=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Data[0],8,0,null,false);
        if(Num>0){
          byte Index=0;
          for(int i=0;i<8;i++){
            if(((Num>>i)&1)==1){
              if(i==0) ShortCri+=5;
              if(i==1) ShortMiss+=5;
              if(i==2) nEspecialTempJ+=5;
              if(i==3) ShortFreeze+=5;
              if(i==4) ShortPojia+=5;
              if(i==5) ShortDot+=5;
              Index++;
            }
          }
        }
      }
    }
    if(game.player.nFurnishment[Data[3]-1][9]>0){
      if (Data[3]==1){
        ByteAttack_+=(short)(game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[15]-1,6,0,null,false)/10);
        Num=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[15]-1,8,0,null,false);
        if(Num>0){
          byte Index=0;
          for(int i=0;i<8;i++){
            if(((Num>>i)&1)==1){
              if(i==0) ShortCri_+=5;
              if(i==1) ShortMiss_+=5;
              if(i==2) nEspecialTempD+=5;
              if(i==3) ShortFreeze_+=5;
              if(i==4) ShortPojia_+=5;
              if(i==5) ShortDot_+=5;
              Index++;
            }
          }
        }
      }
    }
    //比较装备减去身上装备的差值
    AddHp=ShortValue[2]-ShortValue_[2];
    AddMp=ShortValue[3]-ShortValue_[3];
    AddAtk=ByteAttack-ByteAttack_+(game.player.nShortData[7]+ShortValue[4]-ShortValue_[4])*2-game.player.nShortData[7]*2;
    AddDef=ByteDefend-ByteDefend_+(game.player.nShortData[8]+ShortValue[0]-ShortValue_[0])-game.player.nShortData[8]
        +(game.player.nShortData[9]+ShortValue[5]-ShortValue_[5])-game.player.nShortData[9];
    // Cri and miss are written as new/28 minus old/28 so that a whole step counts only when a
    // boundary is crossed: nShortData[8]=50 with a gain of 10 gives 60/28 - 50/28 = 2 - 1 = 1,
    // while 10/28 alone would give 0.
    AddCri=ShortCri-ShortCri_+(game.player.nShortData[8]+ShortValue[0]-ShortValue_[0])/28-game.player.nShortData[8]/28
        +(game.player.nShortData[24]+ShortValue[6]-ShortValue_[6])/14-game.player.nShortData[24]/14;
    AddMiss=ShortMiss-ShortMiss_+(game.player.nShortData[8]+ShortValue[0]-ShortValue_[0])/28-game.player.nShortData[8]/28;
    AddPojia=ShortPojia-ShortPojia_;
    AddStun=nEspecialTempJ-nEspecialTempD;
    AddFreeze=ShortFreeze-ShortFreeze_;
    AddDot=ShortDot-ShortDot_;
  }
  void resetButton(){ //重设UI的按钮
    for (int a=0;a<ButtonType.length;a++){
      ButtonType[a]=0;
    }
  }
  /**
   * Column 21 of the equipment row is its number of gem holes; changeItem and compareItem read
   * that many gem ids from field 5 on.
   */
  byte checkHole(int ID){ //检查宝石孔
    return (byte)(game.disp.vecGetSetData(game.disp.nFurnishmentData,ID,21,0,null,false));
  }
  /**
   * Adds the set bonuses of everything worn and, when Index is 0 or more, the base stats of
   * equipment row Index, each multiplied by FunctionIndex. So a call with -1 takes back exactly
   * what a call with 1 added, as long as the worn set and Index are the same both times; a
   * negative Index (an empty slot's index plus one, minus one) applies only the set part.
   */
  void offloadItem(int Index,int AddorRemove,int FunctionIndex,int ItemIndex01)
  {
    byte ByteA=0,ByteB=0,ByteC=0,ByteD=0;
    //检查身上所有穿的装备
    for (int s=0;s<8;s++)
    {
      byte ByteFlag=game.player.nShortData[s+15]!=0?(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,17,0,null,false):0;
      byte ByteFlag_=game.player.nShortData[s+15]!=0?(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[s+15]-1,16,0,null,false):0;

      if (ByteFlag>0&&(ByteA!=ByteFlag&&ByteB!=ByteFlag&&ByteC!=ByteFlag&&ByteD!=ByteFlag))
      {
        if (ByteA==0) ByteA=ByteFlag;
        else if (ByteB==0) ByteB=ByteFlag;
        else if (ByteC==0) ByteC=ByteFlag;
        else if (ByteD==0) ByteD=ByteFlag;

        byte ByteM=0;
        for (int j=0;j<8;j++)
        {
          if (game.player.nShortData[j+15]==0) continue;
          if (game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[j+15]-1,17,0,null,false)==ByteFlag) ByteM++;
        }
        if (ByteM>=ByteFlag_)
        {
          for (int i=0;i<8;i++)
          {
            if (game.player.nShortData[i+15]==0) continue;
            ByteFlag_=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,17,0,null,false);
            if (ByteFlag_==ByteFlag)
            {
              short ShortEspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,18,0,null,false);
              // The mask is turned back from a signed byte to 0..255; set bonus bit b goes
              // straight to nEspecial[b].
              if (ShortEspecialFlag<0) ShortEspecialFlag=(short)(ShortEspecialFlag+256);
              if (ShortEspecialFlag>0)
              {
                short ShortEspecial;
                byte ByteFlag__=0;
                for(int b=0;b<8;b++){
                  if(((ShortEspecialFlag>>b)&1)==1){
                    ShortEspecial=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,game.player.nShortData[i+15]-1,ByteFlag__+19,0,null,false);
                    game.player.nEspecial[b]+=ShortEspecial*FunctionIndex;
                    ByteFlag__++;
                  }
                }
              }
            }
          }
        }
      }//套装
    }

    if(Index>=0){ //如果下标的装备不小于0
      short ShortVaule=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,6,0,null,false);
      // Column 6 goes to nShortData[23] and column 7 to nShortData[12], the same fields
      // changeItem's refine bonus uses.
      game.player.nShortData[23]+=ShortVaule*FunctionIndex;

      ShortVaule=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,7,0,null,false);
      game.player.nShortData[12]+=ShortVaule*FunctionIndex;

      byte EquipmentFlag=(byte)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,2,0,null,false);

      byte ByteIndex=0;
      // Attribute bit b goes to nShortData[b+5]; bit 0 also adds to nIntData[1] and bit 4 adds
      // five times to nIntData[1], while bit 5 goes to nShortData[24] with five times to
      // nShortData[6] instead. A mask of binary 100001 sends column 3 to nShortData[5] and
      // nIntData[1], and column 4 to nShortData[24].
      if (EquipmentFlag>0)
      {
        for(int b=0;b<6;b++){
          if(((EquipmentFlag>>b)&1)==1){
            ShortVaule=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,ByteIndex+3,0,null,false);
            if(b==5){
              game.player.nShortData[24]+=ShortVaule*FunctionIndex;
              game.player.nShortData[6]+=ShortVaule*5*FunctionIndex;
            } else {
              game.player.nShortData[b+5]+=ShortVaule*FunctionIndex;
              if(b==0) game.player.nIntData[1]+=ShortVaule*FunctionIndex;
              if(b==4) game.player.nIntData[1]+=ShortVaule*5*FunctionIndex;
            }
            ByteIndex++;
          }
        }
      }
      ByteIndex=0;
      short EspecialFlag=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,8,0,null,false);
      if (EspecialFlag<0) EspecialFlag=(short)(EspecialFlag+256);
      if (EspecialFlag>0)
      {
        for(int b=0;b<8;b++){
          if(((EspecialFlag>>b)&1)==1){
            ShortVaule=(short)game.disp.vecGetSetData(game.disp.nFurnishmentData,Index,ByteIndex+9,0,null,false);
            game.player.nEspecial[b]+=ShortVaule*FunctionIndex;
            ByteIndex++;
          }
        }
      }
    }
  }
  /**
   * Removes goods from the player. For Type 8 or less (equipment) the first nGoods entry with
   * index Index and fields 4 to 9 equal to A-F is removed and Num plays no part; if none matches,
   * nothing changes. Otherwise Num is added to the pet stack (ItemIndex 3) or the sundry stack at
   * Index, and the count never ends below 0.
   */
  void deleteItem(int Index, int Type, int Num, int ItemIndex, int A,int B,int C,int D,int E,int F){
    //装备: 从随身物品中删除
    if(Type<=8) {
      for(int a=0;a<game.player.nGoods.size();a++){
        short[] temp=(short[])game.player.nGoods.elementAt(a);
        if(temp[0]==Index){
          if (temp[4]==A&&temp[5]==B&&temp[6]==C&&temp[7]==D&&temp[8]==E&&temp[9]==F) {
            // GoodsCounter is told of the removal with a count of -1 before the entry is taken
            // out.
            game.gamesData.GoodsCounter(Index,Type,-1,false);
            game.player.nGoods.removeElementAt(a);
            break;
          }
        }
      }
    } else {
      if (ItemIndex==3) {
        // Taking from an empty stack returns before the count or GoodsCounter is touched.
        if(Num<0 && game.player.nPetGoods[Index][2]<=0) return;
        game.player.nPetGoods[Index][2]+=Num; //物品数量
        if(game.player.nPetGoods[Index][2]<=0) {
          game.player.nPetGoods[Index][2]=0;
        }
      } else {
        if(Num<0 && game.player.nArrayGoods[Index][2]<=0) return;
        game.gamesData.GoodsCounter(Index,Type,Num,false);
        game.player.nArrayGoods[Index][2]+=Num; //物品数量

        // A count of 3 with Num -5 reaches -2 and is set to 0.
        if(game.player.nArrayGoods[Index][2]<=0) {
          game.player.nArrayGoods[Index][2]=0;
        }
      }
    }
  }
}
