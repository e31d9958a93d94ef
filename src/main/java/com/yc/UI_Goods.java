/*
 * Runs the equipment and bag screen: doKey turns touches and key codes into state changes and
 * actions, and drawUI paints the current state each frame. doKey sets the low bit of game.bUpdate
 * and drawUI clears it. State is layered: nUILayer 0 is the outer page, where left and right
 * switch screens, and 1 is the inventory. There nUIStatus gives focus to the nine equipped slots
 * (0) or the bag grid (1), and nSelDetailed names the open panel (0 none, 1 action menu, 2
 * details, 3 holes, 4 enchant, 5 to 7 material lists). checkButtonType fills the action menu and
 * doSelect dispatches it; inlay, enchant and refine pick a material from nTempNoEquipGoods, change
 * the item through setBaoShi, setFM or JingLian, consume one unit and reload the bag with
 * getSetTempGoods.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Panel state (layer, focus, panel, selections, the Add* stat preview deltas, ButtonType and
 * Button) is not declared here and is shared with the inherited GameUI members; this class adds
 * only the few fields below.
 */
public class UI_Goods extends GameUI {

    /**
     * First visible line or row: the scroll position of the details panel (2) and of the four-row
     * material lists (5, 6 and 7). It is reset to 0 whenever one of those panels opens, so a new
     * list never starts part-way down.
     */
    int nOffset;
    /**
     * Pixels the bag description strip has scrolled upward in the marquee drawn by drawUI; it is
     * reset together with MoveTime whenever the focused item changes, so the new text starts from
     * its first line.
     */
    short MoveStr = 0;
    /**
     * Frame counter that paces the description marquee: drawUI pauses while it is at most one line
     * height and scrolls by one pixel per frame while it is between one and two line heights.
     */
    short MoveTime = 0;
    /**
     * Wrapped description lines from the most recent drawUI call; doKey's details-panel scrolling
     * reads its length, so scroll limits follow the text that was last drawn.
     */
    String[] itemInfo = {""};
    /**
     * Horizontal shift added to every stat value drawn beside the role, so all value columns move
     * together.
     */
    int xFix = 20;
    /**
     * Refine success thresholds out of 10000, indexed by the item's current refine level: at level
     * 3 the threshold is 5000, so rolls below 5000 succeed. The nine entries cover levels 0 to 8;
     * doSelect refuses to open refining once a level reaches 9.
     */
    protected short[] JingLianProbability = {10000/*十成*/, 8500, 7500, 5000, 3000, 1500, 300, 100, 1};

    /**
     * Sets an 8-column, 2-row bag grid with 40-pixel cells, so nGoodsTotal starts at 8 × 2 = 16;
     * leaving the inventory restores that same 16 so the empty grid is fully drawn.
     */
    public UI_Goods(Games game) {
        super(game);
        disp = game.disp;
        this.nByteDataWH[2] = 40;
        this.nByteDataWH[1] = 2;
        this.nByteDataWH[0] = 8;
        this.nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
    }

    /**
     * Tries one refine of the focused item and consumes one refining material whether it succeeds
     * or not. SurePercent is column 2 of the chosen material's potion data, and the value 2 makes
     * the refine succeed without a roll. The material is located through
     * game.player.JingLian[nGoodsSelY], so callers must leave nGoodsSelY unchanged until this
     * returns, as doKey does.
     */
    public void JingLian(int index, int SurePercent) {
        int result;
        if (SurePercent == 2) {
            result = 1;
        } else {
            // A single game.getRand(10000) roll is compared against the threshold for the item's
            // current level.
            result = (game.getRand(10000));
            short LianLevel = 0;
            // The level is read from the equipped slot when the slot row has focus, otherwise from
            // the bag row at index.
            if (nUIStatus == 0) {
                LianLevel = game.player.nFurnishment[nGoodsType][8];
            } else {
                LianLevel = nTempGoods[index][8];
            }

            // Example: level 0 has threshold 10000, so any roll below it succeeds; at level 7 only
            // rolls below 100 succeed.
            if (result < JingLianProbability[LianLevel]) {
                result = 1;
            } else {
                result = 0;
            }
        }

        if (nUIStatus == 0) {
            // result is 0 or 1 here, so the stored level rises by exactly one on success and is
            // unchanged on failure.
            game.player.nFurnishment[nGoodsType][8] += result;
            // Slot 0 gains column 13 × 3 × the new level per success: with column 13 equal to 4,
            // going from level 1 to 2 adds 4 × 3 × 2 = 24 to nShortData[23], and the running total
            // after reaching level L is 3 × column 13 × (1 + ... + L).
            if (nGoodsType == 0 && result == 1) {
                game.player.nShortData[23] += (disp.vecGetSetData(disp.nFurnishmentData, (game.player.nFurnishment[nGoodsType][0] - 1), 13, 0, null, false) * 3) * game.player.nFurnishment[nGoodsType][8];
                // Slot ids are stored one higher than the data row (the lookup above uses the id
                // minus one), so id 14 here and id 13 in the bag branch refer to the same data
                // row; reaching level 9 on it calls CheckTitleLevel(30, true).
                if (game.player.nFurnishment[nGoodsType][0] == 14 && game.player.nFurnishment[nGoodsType][8] == 9) {
                    game.CheckTitleLevel(30, true);
                }
            } else if (result == 1) {
                // Every other slot adds column 13 once per success to nShortData[12], which is the
                // first term of the defence sum drawn in drawUI.
                game.player.nShortData[12] += disp.vecGetSetData(disp.nFurnishmentData, (game.player.nFurnishment[nGoodsType][0] - 1), 13, 0, null, false);
            }
        } else if (nUIStatus == 1) {
            // For a bag item both the displayed copy and the matching entry of game.player.nGoods
            // are raised; the loop writes only when nTempEquipGoodsID[index] is a valid index into
            // nGoods.
            nTempGoods[index][8] += result;
            for (int j = 0; j < game.player.nGoods.size(); j++) {
                if (nTempEquipGoodsID[index] == j) {
                    ((short[]) game.player.nGoods.elementAt(j))[8] += result;
                }
            }
            if (nTempGoods[index][0] == 13 && nTempGoods[index][8] == 9) {
                game.CheckTitleLevel(30, true);
            }
        }
        // The alert reports failure when result is 0 and success otherwise; it runs before the
        // material is consumed.
        if (result == 0) {
            Dialog.getInstance(game).alert("精炼失败", null, 2);
        } else {
            Dialog.getInstance(game).alert("精炼成功", null, 2);
        }

        // Removes one unit (-1) of the selected refining material, using the id, type and category
        // fields of its row in nTempNoEquipGoods, found through column 2 of game.player.JingLian.
        deleteItem(this.nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][0], this.nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][3], -1, this.nTempNoEquipGoods[game.player.JingLian[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
        // Reloads the bag view for the current slot type after the change, as every item-changing
        // action in this class does.
        getSetTempGoods(2, nGoodsType);
    }

    /**
     * Sets ButtonType flags for the actions the focused item allows, then packs the indices of set
     * flags, in ascending order, into Button, which drawUI draws as the menu and doSelect
     * dispatches on. It only ever sets flags to 1 and never clears one. Example: a bag item of
     * type 1 with holes sets flags 0, 4, 5, 6, 8 and 9, giving Button = {0, 4, 5, 6, 8, 9}.
     */
    void checkButtonType(int index) {
        if (nUIStatus == 0) {
            // For an equipped slot, nShortData[index + 15] holds the item's data row plus one, so
            // a positive value means the slot is filled. View is offered for any filled slot,
            // refining for all slots except 5, 6 and 7, inlay when checkHole reports holes, and
            // enchanting only for slot 0; equip and delete are never offered here.
            if (game.player.nShortData[index + 15] > 0) {
                ButtonType[8] = 1;
                if (index != 5 && index != 6 && index != 7) {
                    ButtonType[4] = 1; //精炼
                }
                if (checkHole(game.player.nShortData[index + 15] - 1) > 0) {
                    ButtonType[5] = 1;
                }
                if (index == 0) {//武器可附魔
                    ButtonType[6] = 1;
                }
            }
        } else if (nUIStatus == 1 && this.nTempGoods != null && index < this.nTempGoods.length) {
            ButtonType[8] = 1;
            if (this.nTempGoods[index][3] == 14) {
                ButtonType[2] = 1;
            } else if (this.nTempGoods[index][3] < 11 && this.nTempGoods[index][3] >= 9) {
                ButtonType[2] = 1;
            } else if (this.nTempGoods[index][3] < 11) {
                ButtonType[0] = 1;
                if (this.nTempGoods[index][3] < 6) {
                    ButtonType[4] = 1; //精炼
                }
                if (checkHole(this.nTempGoods[index][0]) > 0) {
                    ButtonType[5] = 1;
                }
                if (this.nTempGoods[index][3] == 1) {
                    ButtonType[6] = 1;
                }
            }
            ButtonType[9] = 1;
        }
        // Two passes: the first counts the set flags to size Button exactly, the second copies
        // their indices.
        int num = 0;
        for (int i = 0; i < ButtonType.length; i++) {
            if (ButtonType[i] == 1) {
                num++;
            }
        }
        Button = new byte[num];
        int j = 0;
        for (int i = 0; i < ButtonType.length; i++) {
            if (ButtonType[i] == 1) {
                Button[j++] = (byte) i;
            }
        }
    }

    /**
     * Handles one input event. Touches are first mapped to a key code using hit rectangles that
     * depend on the layer and panel; then the key switch moves between panels or runs actions.
     * While any of the three guide flags is set, touches are not mapped at all, but a key code
     * passed in still goes through the switch. The method ends by setting nDrawClass to 1 and the
     * low bit of game.bUpdate to request a redraw, except when the screen is closed, which returns
     * early.
     */
    @Override
    void doKey(int key, int extend, int IPointer) {
        if (!game.player.FMGuide && !game.player.EquipGuide && !game.player.JingLianGuide) {
            disp.ClearPointerRect();
            if (IPointer != 0) {
                game.disp.playSound(32);
                // The pointer is packed with x in the upper 16 bits and y in the lower 16:
                // 0x00640096 gives px = 100 and py = 150.
                int px = (IPointer >> 16);
                int py = (IPointer & 0xFFFF);
                disp.clearPointer();
                // The left page anchor supplies the x of the SOFTKEY1 square, and the right page
                // anchor supplies the y for both squares and the right edge of the SOFTKEY2
                // square; each square is 30 × 30 and ends 30 pixels above that y.
                short[] data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 0); //左一页

                short x = data[0];
                short y = data[1];

                data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1); //右一页
                y = data[1];
                int rx = data[0];
                disp.setPointerRect(0, x, y - 30, 30, 30, MainDisp.KEY_SOFTKEY1);
                disp.setPointerRect(1, rx - 30, y - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
                key = disp.PointerArea(px, py);
                PointBar(px, py);
                // On the outer layer, any touch between the top and bottom 30-pixel bands counts
                // as SOFTKEY1, which opens the inventory; this second PointerArea result replaces
                // the first.
                if (nUILayer == 0) {
                    disp.setPointerRect(2, 0, 30, MainDisp.decWidth, MainDisp.decHeight - 60, MainDisp.KEY_SOFTKEY1);
                    key = disp.PointerArea(px, py);
                } else {
                    // In the inventory with no panel open, a touch first clears every stat preview
                    // and the marquee, because the touch may move focus to another item.
                    if (nSelDetailed == 0) {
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
                        boolean slotHit = false; //是否点中了装备格子
                        // Only a touch that missed both softkey squares is tested against the
                        // slots and the bag.
                        if (key == 0) {
                            int[] posRect = new int[4];
                            // Each of the nine slot frames (frame ids 8 to 16) has a 30 × 30 hit
                            // box around its centre. Touching the already focused slot while the
                            // slot row has focus becomes KEY_NUM5, so a second tap opens the
                            // action menu; any hit moves focus to the slot row, resets the bag
                            // selection and reloads the bag contents for that slot type.
                            for (int i = 0; i < 9; i++) {
                                data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, i + 8);
                                posRect[0] = data[0] - 15;
                                posRect[1] = data[1] - 15;
                                posRect[2] = data[0] + 15;
                                posRect[3] = data[1] + 15;
                                if (MainDisp.isInRect(posRect, px, py)) {
                                    key = (i == nGoodsType && nUIStatus == 0) ? MainDisp.KEY_NUM5 : key;
                                    nUIStatus = 0;
                                    nGoodsType = (short) i;
                                    nGoodsSel = 0;
                                    getSetTempGoods(2, nGoodsType);
                                    nGoodsTotal = getTotalGoods(0);
                                    slotHit = true;
                                }
                            }
                            // If no slot was hit, the two arrow squares beside the bag map to
                            // KEY_NUM2 and KEY_NUM8, and only when neither is hit are the grid
                            // cells tested.
                            if (slotHit == false) {
                                data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 21); //上下按钮
                                disp.setPointerRect(2, data[0] - 30, data[1] - 68, 21, 21, MainDisp.KEY_NUM2);
                                disp.setPointerRect(3, data[0] - 30, data[1] - 24, 21, 21, MainDisp.KEY_NUM8);
                                data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 20); //物品栏
                                key = disp.PointerArea(px, py);
                                if (key == 0) {
                                    byte colnumber = nByteDataWH[0];
                                    // Rows in use, rounded up and capped at the grid height: with
                                    // 20 items, 20 / 8 + (4 + 7) / 8 = 2 + 1 = 3, which is capped
                                    // to 2.
                                    int nMaxCur = nGoodsTotal / colnumber + (nGoodsTotal % colnumber + (colnumber - 1)) / colnumber;
                                    if (nMaxCur > nByteDataWH[1]) {
                                        nMaxCur = nByteDataWH[1];
                                    }
                                    // First index of the page holding the current selection:
                                    // nGoodsSel 19 with 16 cells per page gives 19 / 16 × 16 = 16,
                                    // so the touched cell number is added to 16.
                                    int pageStart = nGoodsSel / (nMaxCur * colnumber);
                                    pageStart = pageStart * (nMaxCur * colnumber);
                                    // getPointerNum returns the touched cell number within the
                                    // visible grid, or -1 for a miss; a cell past the last item is
                                    // ignored by the check below, so empty cells never take focus.
                                    int pointerNum = disp.getPointerNum(px, py, nMaxCur, colnumber, data[0] + 30, data[1] - 10, nByteDataWH[2], nByteDataWH[2], 0, 0); //得到物品格子位置
                                    if (pointerNum != -1 && pointerNum + pageStart < nGoodsTotal) {
                                        // As with the slots, tapping the bag cell that is already
                                        // selected becomes KEY_NUM5 and opens the action menu; any
                                        // valid hit moves focus into the bag.
                                        key = ((pointerNum + pageStart) == nGoodsSel && nUIStatus == 1) ? MainDisp.KEY_NUM5 : key;
                                        nGoodsSel = (short) (pointerNum + pageStart);
                                        nUIStatus = 1;
                                    }
                                }
                            }
                        }
                    } else if (nSelDetailed == 1) {
                        // Action menu: its height is 30 pixels per entry plus one extra row for
                        // the buttons, matching the frame drawn in drawUI, and each entry row is
                        // 30 pixels tall from the frame top. Tapping the highlighted entry again
                        // confirms it.
                        disp.clearPointer();
                        short h = (short) ((Button.length + 1) * 30);
                        short w = 120;
                        disp.setPointerRect(0, MainDisp.decWidth / 2 - w / 2, MainDisp.decHeight / 2 + h / 2 - 25, 25, 25, MainDisp.KEY_SOFTKEY1);
                        disp.setPointerRect(1, MainDisp.decWidth / 2 + w / 2 - 25, MainDisp.decHeight / 2 + h / 2 - 25, 25, 25, MainDisp.KEY_SOFTKEY2);
                        key = disp.PointerArea(px, py);
                        int pointerNum = disp.getPointerNum(px, py, Button.length, 1, MainDisp.decWidth / 2 - w / 2 - 5, MainDisp.decHeight / 2 - h / 2, w, 30, 0, 0);
                        if (pointerNum != -1) {
                            key = pointerNum == nGoodsSelY ? MainDisp.KEY_NUM5 : key;
                            nGoodsSelY = (short) pointerNum;
                        }
                    } else if (nSelDetailed == 2) {
                        disp.clearPointer();
                        // Details panel: only the two scroll arrows and the close key respond to
                        // touches.
                        disp.setPointerRect(0, (MainDisp.decWidth >> 1) - 25, MainDisp.decHeight / 2 + 125 - 20, 21, 21, MainDisp.KEY_NUM2);
                        disp.setPointerRect(1, (MainDisp.decWidth >> 1) + 6, MainDisp.decHeight / 2 + 125 - 20, 21, 21, MainDisp.KEY_NUM8);
                        disp.setPointerRect(2, MainDisp.decWidth / 2 + 120 - 30, MainDisp.decHeight / 2 + 125 - 30, 30, 30, MainDisp.KEY_SOFTKEY2);
                        key = disp.PointerArea(px, py);
                    } else if (nSelDetailed == 3) {
                        disp.clearPointer();
                        // Hole panel: the number of touchable rows is the hole count of the
                        // focused item, whose data row is the bag id or the slot value minus one;
                        // rows are 35 pixels apart to match the drawing, and tapping the
                        // highlighted hole again confirms.
                        byte hole = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
                        short x1 = (short) (MainDisp.decWidth / 2 - 120 + 50 - 18);
                        short y1 = (short) (MainDisp.decHeight / 2 - 87 + 25 - 18);
                        disp.setPointerRect(0, 118, 215, 30, 30, MainDisp.KEY_SOFTKEY1);
                        disp.setPointerRect(1, 331, 215, 30, 30, MainDisp.KEY_SOFTKEY2);
                        key = disp.PointerArea(px, py);
                        int pointerNum = disp.getPointerNum(px, py, hole, 1, x1, y1, 35, 35, 0, 0);
                        if (pointerNum != -1) {
                            key = pointerNum == nGoodsSelX ? MainDisp.KEY_NUM5 : key;
                            nGoodsSelX = (short) pointerNum;
                        }
                    } else if (nSelDetailed == 4) {
                        disp.clearPointer();
                        // Enchant panel: fixed squares for the two softkeys plus a 38 × 38 square
                        // that produces SOFTKEY3, which the key switch treats the same as confirm.
                        disp.setPointerRect(0, 118, 181, 30, 30, MainDisp.KEY_SOFTKEY1);
                        disp.setPointerRect(1, 331, 181, 30, 30, MainDisp.KEY_SOFTKEY2);
                        disp.setPointerRect(2, 151, 115, 38, 38, MainDisp.KEY_SOFTKEY3);
                        key = disp.PointerArea(px, py);
                    } else if (nSelDetailed == 5 || nSelDetailed == 6 || nSelDetailed == 7) {
                        // Material lists share one layout: arrows to move the selection and the
                        // two softkeys; the rows themselves have no hit boxes, so selection by
                        // touch goes through the arrows.
                        disp.clearPointer();
                        disp.setPointerRect(0, 213, 243, 22, 22, MainDisp.KEY_NUM2);
                        disp.setPointerRect(1, 245, 243, 22, 22, MainDisp.KEY_NUM8);
                        disp.setPointerRect(2, 118, 235, 30, 30, MainDisp.KEY_SOFTKEY1);
                        disp.setPointerRect(3, 331, 235, 30, 30, MainDisp.KEY_SOFTKEY2);
                        key = disp.PointerArea(px, py);
                    }
                }
            }
        }

        switch (key) {
            // Confirm: clears the stat previews, then either opens the inventory from the outer
            // layer or advances the open panel; the details panel (2) ignores confirm.
            case MainDisp.KEY_SOFTKEY1:
            case MainDisp.KEY_NUM5:
            case MainDisp.KEY_SOFTKEY3:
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
                if (nUILayer == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 1;
                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                } else {
                    if (nSelDetailed == 0) {
                        // Opens the action menu for a filled equipped slot (slot 8 is excluded by
                        // the nGoodsType <= 7 test) or for an existing bag row; checkButtonType
                        // runs first so Button is filled before drawUI draws the menu.
                        if (nUIStatus == 0 && nGoodsType <= 7 && (game.player.nShortData[nGoodsType + 15] > 0)) {
                            checkButtonType(nGoodsType);
                            nSelDetailed = 1;
                        }
                        if (nUIStatus == 1 && this.nTempGoods != null && nGoodsSel < this.nTempGoods.length) {
                            checkButtonType(nGoodsSel);
                            nSelDetailed = 1;
                        }
                    } else if (nSelDetailed == 1) {
                        doSelect(nGoodsSelY);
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
                    } else if (nSelDetailed == 3) {
                        // Confirming a hole builds game.player.BaoShi with one row per type-11
                        // entry in nTempNoEquipGoods: its id, its count and its index there. The
                        // list panel opens even when it is empty, so drawUI can show the
                        // no-material text, and the chosen hole stays in nGoodsSelX for setBaoShi.
                        nOffset = 0;
                        game.player.HadBaoShiNum = getHadBaoShi();
                        if (game.player.HadBaoShiNum > 0) {
                            game.player.BaoShi = new short[game.player.HadBaoShiNum][3];
                            int k = 0;
                            for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                                if (this.nTempNoEquipGoods[i][3] == 11) {
                                    game.player.BaoShi[k][0] = this.nTempNoEquipGoods[i][0];
                                    game.player.BaoShi[k][1] = this.nTempNoEquipGoods[i][2];
                                    game.player.BaoShi[k][2] = (short) i;
                                    k++;
                                }
                            }

                        }
                        nSelDetailed = 5;
                    } else if (nSelDetailed == 4) {
                        // Same construction for type-12 entries into game.player.JuanZhou, opening
                        // list panel 6 from the enchant panel.
                        nOffset = 0;
                        game.player.HadJuanZhouNum = getHadJuanZhou();
                        if (game.player.HadJuanZhouNum > 0) {
                            game.player.JuanZhou = new short[game.player.HadJuanZhouNum][3];
                            int k = 0;
                            for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                                if (this.nTempNoEquipGoods[i][3] == 12) {
                                    game.player.JuanZhou[k][0] = this.nTempNoEquipGoods[i][0];
                                    game.player.JuanZhou[k][1] = this.nTempNoEquipGoods[i][2];
                                    game.player.JuanZhou[k][2] = (short) i;
                                    k++;
                                }
                            }

                        }
                        nSelDetailed = 6;
                    } else if (nSelDetailed == 5) {
                        // With no rows, confirm does nothing and the empty list stays open until
                        // SOFTKEY2; otherwise column 2 of the selected row's potion data is passed
                        // as the id to store in the hole.
                        if (game.player.HadBaoShiNum > 0) {
                            setBaoShi(nGoodsSel, this.disp.vecGetSetData(disp.nPotionsData, game.player.BaoShi[nGoodsSelY][0], 2, 0, null, false));
                            nGoodsSelX = 0;
                            nGoodsSelY = 0;
                            nSelDetailed = 0;
                        }
                    } else if (nSelDetailed == 6) {
                        if (game.player.HadJuanZhouNum > 0) {
                            // Column 2 of the selected JuanZhou row's potion data becomes the
                            // enchant id stored on the item.
                            setFM(nGoodsSel, this.disp.vecGetSetData(disp.nPotionsData, game.player.JuanZhou[nGoodsSelY][0], 2, 0, null, false));
                            nGoodsSelY = 0;
                            nSelDetailed = 0;
                        }
                    } else if (nSelDetailed == 7) {
                        if (game.player.HadJingLianNum > 0) {
                            // Column 2 of the selected material's potion data becomes SurePercent;
                            // JingLian reads nGoodsSelY before it is reset on the next line.
                            JingLian(nGoodsSel, this.disp.vecGetSetData(disp.nPotionsData, game.player.JingLian[nGoodsSelY][0], 2, 0, null, false));
                            nGoodsSelY = 0;
                            nSelDetailed = 0;
                        }
                    }
                }
                disp.clearKey();
                disp.clearPointer();
                break;
            // Moves slot focus backward with wraparound, 0 going to 8, and reloads the bag for the
            // new type; it only acts in the inventory with no panel open.
            case MainDisp.KEY_NUM1:
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;

                    int newType;
                    if (nGoodsType == 0) {
                        newType = (short) (8);
                    } else {
                        newType = (short) (nGoodsType - 1);
                    }
                    nGoodsType = (short) newType;
                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                    nGoodsSel = 0;
                    disp.clearKey();
                    disp.clearPointer();
                }
                break;
            // Moves slot focus forward with wraparound, 8 going to 0, with the same reload and
            // conditions as KEY_NUM1.
            case MainDisp.KEY_NUM3:
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    int newType;
                    if (nGoodsType == 8) {
                        newType = (short) (0);
                    } else {
                        newType = (short) (nGoodsType + 1);
                    }
                    nGoodsType = (short) newType;
                    getSetTempGoods(2, nGoodsType);
                    nGoodsTotal = getTotalGoods(0);
                    nGoodsSel = 0;
                    disp.clearKey();
                    disp.clearPointer();
                }
                break;
            // Back: clears the stat previews, then closes the inventory or steps back from the
            // open panel.
            case MainDisp.KEY_SOFTKEY2:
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
                // From the inventory with no panel open, returns to the outer layer and resets
                // every selection and the focus; dropping nTempGoods and restoring nGoodsTotal to
                // 16 makes drawUI draw an empty 16-cell grid.
                if (nUILayer == 1 && nSelDetailed == 0) {
                    MoveStr = 0;
                    MoveTime = 0;
                    nUILayer = 0;
                    nGoodsSelX = 0;
                    nGoodsSelY = 0;
                    nGoodsSel = 0;
                    nGoodsType = 0;
                    nUIStatus = 0;
                    this.nTempGoods = null;
                    nGoodsTotal = (short) (nByteDataWH[0] * nByteDataWH[1]);
                } else {
                    // Otherwise each panel steps back: panels 1 to 4 and 7 close to no panel, 5
                    // returns to the hole panel and 6 to the enchant panel. Case 0 is reached only
                    // on the outer layer and leaves the screen, returning before the redraw
                    // request at the end of the method.
                    switch (nSelDetailed) {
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
                        case 7:
                            nGoodsSelY = 0;
                            nSelDetailed = 0;
                            break;
                        case 3:
                            nGoodsSelX = 0;
                            nSelDetailed = 0;
                            break;
                        case 4:
                            nSelDetailed = 0;
                            break;
                        case 2:
                            nSelDetailed = 0;
                            break;
                        case 5:
                            nGoodsSelY = 0;
                            nSelDetailed = 3;
                            break;
                        case 6:
                            nGoodsSelY = 0;
                            nSelDetailed = 4;
                            break;
                    }
                }
                disp.clearKey();
                disp.clearPointer();
                break;
            // Direction keys: every press clears the stat previews before moving focus or
            // scrolling.
            case MainDisp.KEY_NUM2:
            case MainDisp.KEY_NUM4:
            case MainDisp.KEY_NUM6:
            case MainDisp.KEY_NUM8:
            case MainDisp.KEY_UP_ARROW:
            case MainDisp.KEY_DOWN_ARROW:
            case MainDisp.KEY_LEFT_ARROW:
            case MainDisp.KEY_RIGHT_ARROW:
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
                // On the outer layer, left and right switch to another screen through
                // InterfaceSwitch, and down enters the inventory with its bag loaded.
                if (nUILayer == 0) {
                    if (key == MainDisp.KEY_RIGHT_ARROW || key == MainDisp.KEY_LEFT_ARROW || key == MainDisp.KEY_NUM4 || key == MainDisp.KEY_NUM6) {
                        InterfaceSwitch(key, nDrawClass);
                    }
                    if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                        MoveStr = 0;
                        MoveTime = 0;
                        nUILayer = 1;
                        getSetTempGoods(2, nGoodsType);
                        nGoodsTotal = getTotalGoods(0);
                    }
                } else {
                    if (nSelDetailed == 0) {
                        MoveStr = 0;
                        MoveTime = 0;
                        // In the slot row, down moves focus into the bag at its first cell; every
                        // other direction moves among the nine slots through runLRUD and reloads
                        // the bag for the newly focused type.
                        switch (nUIStatus) {
                            case 0:
                                if (key == MainDisp.KEY_DOWN_ARROW || key == MainDisp.KEY_NUM8) {
                                    nUIStatus = 1;
                                    nGoodsSel = 0;
                                } else {
                                    nGoodsType = (short) MainDisp.runLRUD(nGoodsType, 9, key, 5);
                                    getSetTempGoods(2, nGoodsType);
                                    nGoodsTotal = getTotalGoods(0);
                                }
                                break;
                            case 1:
                                // From the bag's first row, up returns focus to the slot row; the
                                // break leaves the nUIStatus switch, so NextSel is skipped for
                                // that press.
                                if (nGoodsSel < nByteDataWH[0]) {
                                    if (key == MainDisp.KEY_UP_ARROW || key == MainDisp.KEY_NUM2) {
                                        nUIStatus = 0;
                                        nGoodsSel = 0;
                                        getSetTempGoods(2, nGoodsType);
                                        nGoodsTotal = getTotalGoods(0);
                                        break;
                                    }

                                }
                                // Unlike the touch path, the row count here is not capped at the
                                // grid height, so NextSel receives every row and the last valid
                                // index nGoodsTotal - 1; drawUI then pages the grid by nGoodsSel.
                                int nMaxCur = nGoodsTotal / nByteDataWH[0] + (nGoodsTotal % nByteDataWH[0] + (nByteDataWH[0] - 1)) / nByteDataWH[0];
                                nGoodsSel = (short) NextSel(nGoodsSel, nMaxCur, nByteDataWH[0], nGoodsTotal - 1, key);
                                break;
                        }
                    } else if (nSelDetailed == 1) {
                        // Moves the highlight among the Button.length menu entries.
                        nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, Button.length, key, 2);
                    } else if (nSelDetailed == 2) {
                        short face_h = 240;
                        // Lines that fit in the 240-pixel view. The scroll offset runs from 0 to
                        // itemInfo.length - nMaxCur, and only moves when the text is longer than
                        // the view.
                        int nMaxCur = face_h / disp.nLineH;
                        if (itemInfo.length > nMaxCur) {
                            nOffset = MainDisp.runLRUD(nOffset, itemInfo.length - nMaxCur + 1, key, 2);
                        }
                    } else if (nSelDetailed == 3) {
                        // Moves the hole highlight within the focused item's hole count, computed
                        // the same way as in the touch path.
                        byte hole = checkHole(nUIStatus == 1 ? nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
                        nGoodsSelX = (byte) MainDisp.runLRUD(nGoodsSelX, hole, key, 2);
                    } else if (nSelDetailed == 5) {
                        // In the material lists, once the selection passes row 2, nOffset =
                        // nGoodsSelY - 3 keeps it on the last of the four visible rows: selection
                        // 5 gives offset 2, so rows 2 to 5 are shown.
                        if (game.player.HadBaoShiNum > 0) {
                            nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadBaoShiNum, key, 2);
                            if (nGoodsSelY > 2) {
                                nOffset = (short) (nGoodsSelY - 3);
                            }
                        }
                    } else if (nSelDetailed == 6) {
                        if (game.player.HadJuanZhouNum > 0) {
                            nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadJuanZhouNum, key, 2);
                            if (nGoodsSelY > 2) {
                                nOffset = (short) (nGoodsSelY - 3);
                            }
                        }
                    } else {
                        if (nSelDetailed == 7) {
                            if (game.player.HadJingLianNum > 0) {
                                nGoodsSelY = (byte) MainDisp.runLRUD(nGoodsSelY, game.player.HadJingLianNum, key, 2);
                                if (nGoodsSelY > 2) {
                                    nOffset = (short) (nGoodsSelY - 3);
                                }
                            }
                        }
                    }
                }
                disp.clearKey();
                disp.clearPointer();
                break;
            default:
                break;
        }
        // Every handled or ignored input redraws with class 1 and sets the low bit of bUpdate;
        // drawUI sets bUpdate back to 0 when it finishes.
        nDrawClass = 1;
        game.bUpdate = (byte) (game.bUpdate | 1);
    }

    /**
     * Runs the menu entry at index; Button holds the ButtonType indices packed by checkButtonType,
     * so 0 is equip, 2 use, 4 refine, 5 inlay, 6 enchant, 8 view and 9 delete. Entries that open a
     * panel only switch nSelDetailed and reset the highlight; equip, use and delete act at once on
     * bag row nGoodsSel.
     */
    void doSelect(int index) {
        switch (Button[index]) {
            case 0: //装备
                String[] strTemp = {""};

                // The alert name is part 0 of the '/'-separated column 0 text, prefixed when field
                // 9 is positive; unlike getItemName it carries no refine level.
                this.disp.vecGetSetData(game.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 0, 0, strTemp, false);
                strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                if (this.nTempGoods[nGoodsSel][9] > 0) {
                    strTemp[0] = "卓越的" + strTemp[0];
                }
                // Type 1 always targets slot 0. offloadItem is called with -1 for the outgoing
                // item and 1 for the incoming one around the two changeItem calls that exchange
                // the slot row and the bag row, and replaceUI updates role graphic 0 from column
                // 15 of the new item.
                if (this.nTempGoods[nGoodsSel][3] == 1) {//如果是武器
                    // The outgoing item's data row is its stored slot id minus one.
                    offloadItem(game.player.nFurnishment[0][0] - 1, this.nTempGoods[nGoodsSel][3], -1, game.player.nFurnishment[0][1]);
                    disp.replaceUI(0, game.disp.vecGetSetData(game.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 15, 0, null, false));
                    changeItem(game.player.nFurnishment[0], 1, 0, false);
                    changeItem(this.nTempGoods[nGoodsSel], 0, 0, false);
                    // After the exchange nFurnishment[0] holds the incoming item, so its fields
                    // feed the second offloadItem.
                    offloadItem(game.player.nFurnishment[0][0] - 1, game.player.nFurnishment[0][3], 1, game.player.nFurnishment[0][1]);
                } else {
                    // Other types go to slot type - 1, with the same -1 / 1 pairing of offloadItem
                    // calls around the exchange.
                    offloadItem(game.player.nFurnishment[this.nTempGoods[nGoodsSel][3] - 1][0] - 1, this.nTempGoods[nGoodsSel][3], -1, game.player.nFurnishment[this.nTempGoods[nGoodsSel][3] - 1][1]);
                    // Types 2, 3 and 5 update role graphics 1, 3 and 2 from column 15; other types
                    // change no role graphic.
                    if (this.nTempGoods[nGoodsSel][3] == 2) {
                        disp.replaceUI(1, game.disp.vecGetSetData(game.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 15, 0, null, false));
                    }
                    if (this.nTempGoods[nGoodsSel][3] == 3) {
                        disp.replaceUI(3, game.disp.vecGetSetData(game.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 15, 0, null, false));
                    }
                    if (this.nTempGoods[nGoodsSel][3] == 5) {
                        disp.replaceUI(2, game.disp.vecGetSetData(game.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 15, 0, null, false));
                    }
                    changeItem(game.player.nFurnishment[this.nTempGoods[nGoodsSel][3] - 1], 1, this.nTempGoods[nGoodsSel][3] - 1, false);
                    // The incoming item's first four fields are copied before the changeItem calls
                    // touch the rows, so the final offloadItem uses the incoming item's values
                    // whatever those calls leave in nTempGoods[nGoodsSel].
                    short[] temp = {this.nTempGoods[nGoodsSel][0], this.nTempGoods[nGoodsSel][1], this.nTempGoods[nGoodsSel][2], this.nTempGoods[nGoodsSel][3]};
                    changeItem(this.nTempGoods[nGoodsSel], 0, this.nTempGoods[nGoodsSel][3] - 1, false);
                    offloadItem(temp[0], temp[3], 1, temp[1]);
                }
                Dialog.getInstance(game).alert(game.StrWords[102] + strTemp[0], null, 2);
                MoveStr = 0;
                MoveTime = 0;
                nSelDetailed = 0;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 2: //使用
                // usedItem decides whether the item was consumed, and only then is one unit
                // deleted; the bag is reloaded and the menu closed either way.
                if (game.player.usedItem(this.nTempGoods[nGoodsSel][0])) {
                    deleteItem(this.nTempGoods[nGoodsSel][0], this.nTempGoods[nGoodsSel][3], -1, this.nTempGoods[nGoodsSel][1], 0, 0, 0, 0, 0, 0);
                }
                short tempnum = this.nTempGoods[nGoodsSel][2];
                getSetTempGoods(2, nGoodsType);
                nSelDetailed = 0;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 9: //删除
                // Delete asks for confirmation; on yes the whole stack goes, passing minus the
                // count and every attribute field, and the menu closes. On no the menu stays open
                // with the same highlight.
                if (Dialog.getInstance(game).ask(game.StrWords[91], 0)) {
                    deleteItem(this.nTempGoods[nGoodsSel][0], this.nTempGoods[nGoodsSel][3], -this.nTempGoods[nGoodsSel][2], this.nTempGoods[nGoodsSel][1], this.nTempGoods[nGoodsSel][4], this.nTempGoods[nGoodsSel][5], this.nTempGoods[nGoodsSel][6], this.nTempGoods[nGoodsSel][7], this.nTempGoods[nGoodsSel][8], this.nTempGoods[nGoodsSel][9]);
                    getSetTempGoods(2, nGoodsType);
                    nSelDetailed = 0;
                    nGoodsSelY = 0;
                    resetButton();
                }
                break;
            case 6: //附魔
                nSelDetailed = 4;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 5: //镶嵌
                nSelDetailed = 3;
                nGoodsSelY = 0;
                resetButton();
                break;
            case 4: //精炼
                // Refining is refused at level 9, the end of the probability table; the menu then
                // stays open. Otherwise getHadJingLian counts the materials and also rebuilds
                // game.player.JingLian for the list panel.
                short lingLianTemp = (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][8] : nTempGoods[nGoodsSel][8]);

                if (lingLianTemp == 9) {
                    Dialog.getInstance(game).alert("精炼已达最高级", null, 2);
                    break;
                } else {
                    nOffset = 0;
                    game.player.HadJingLianNum = getHadJingLian();
                    nSelDetailed = 7;
                    nGoodsSelY = 0;
                    resetButton();
                }
                break;
            case 8: //查看
                nOffset = 0;
                nSelDetailed = 2;
                nGoodsSelY = 0;
                resetButton();
                break;
            default:
                break;
        }
    }

    /**
     * Paints the whole screen in a fixed order: role and stat column, the nine slots, the bag grid
     * and its scrollbar, the name and description strip, then at most one panel chosen by
     * nSelDetailed, then the softkey labels. Stat values include the Add* preview deltas when
     * nonzero. The description strip writes itemInfo, which doKey later reads for scrolling, and
     * the method also clamps current values at nIntData[0] and nShortData[4] to nIntData[1] and
     * nShortData[6]. It ends by clearing game.bUpdate.
     */
    @Override
    void drawUI(Graphics g, int fade) {
        drawRole(g, nDrawClass, 0);
        // Eleven small markers at frames 22 to 32, one beside each stat line drawn below.
        for (int i = 0; i < 11; i++) {
            short[] data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 22 + i);
            disp.drawUI(g, disp.uiSTRole, data[0] - 5, data[1] - 3, 5, 5, null);
        }
        short[] data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 2); // 左页面
        short x = data[0];
        short y = data[1];
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 3); // 右页面
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 4); // 选择框
        short sx = data[0];
        short sy = data[1];
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 5); // 灵石进度条
        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, sy, 16, -1, null);
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 6); // 角色信息
        short jsx = data[0];
        short jsy = data[1];
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 7); // 角色灵石
        int L_gw_type = 0;
        // When the weapon is enchanted, column 3 of its enchant row gives a type that is matched
        // against bits 4 to 9 of each candidate's nObjSpeed entry; the first match, or entry 0
        // when none matches, is drawn behind the role at the same position.
        if (game.player.nFurnishment[0][4] > 0) {
            // Enchant rows in nPotionsData sit at the stored enchant id plus nFMOffset - 1; every
            // enchant lookup in this method uses that formula.
            int fmType = game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 3, 0, null, false);
            for (int i = 0; i < game.nObjItem[1].length; i++) {
                short temp = game.nObjItem[1][i];
                if (((game.disp.nObjSpeed[temp] >> 4) & 0x3F) == fmType) {
                    L_gw_type = i;
                    break;
                }
            }
            game.disp.drawFrame(g, game.disp.nObjPos[game.nObjItem[1][L_gw_type]][0], data[0] - (data[0] - jsx) / 2 + 4, data[1] - 10, game.nGameStatus[0] / 2, -1, game.nUiWorkClip);
        }
        disp.drawFrame(g, game.player.nDrawPos[0], data[0] - (data[0] - jsx) / 2 + 4, data[1] - 10, game.nGameStatus[0] / 2, -1, game.nUiWorkClip);
        // compareItem runs for a focused bag item below type 9 before any stat line is drawn, so
        // the stat lines read the Add* fields after it.
        if (nUIStatus == 1 && this.nTempGoods != null && nGoodsSel < this.nTempGoods.length) {
            if (this.nTempGoods[nGoodsSel][3] < 9) {
                compareItem(this.nTempGoods[nGoodsSel]);
            }
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 24); //角色气血
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 2, null);
        // Drawing clamps the current value to its maximum, so any excess is lost as soon as this
        // screen paints.
        if (game.player.nIntData[0] > game.player.nIntData[1]) {
            game.player.nIntData[0] = game.player.nIntData[1];
        }
        // Each stat follows one pattern: a positive preview delta draws the sum followed by "@"
        // with style 17, a negative delta the same with style 18, and a zero delta the plain value
        // with style 14.
        if (AddHp > 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nIntData[1] + AddHp) + "@", false, null, 17, 5);
        } else if (AddHp < 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nIntData[1] + AddHp) + "@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, game.player.nIntData[1] + "", false, null, 14, 5);
        }

        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 25); //角色内力
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 3, null);
        if (game.player.nShortData[4] > game.player.nShortData[6]) {
            game.player.nShortData[4] = game.player.nShortData[6];
        }
        if (AddMp > 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nShortData[6] + AddMp) + "@", false, null, 17, 5);
        } else if (AddMp < 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nShortData[6] + AddMp) + "@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, game.player.nShortData[6] + "", false, null, 14, 5);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 22); //角色 攻击
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 8, null);
        if (AddAtk > 0) {
            // Attack is nShortData[23] + 2 × nShortData[7] + preview, plus, with heti, (pet
            // nShortData[10] + 2 × pet nShortData[7]) × nSkill[18][1] / 10: with 50 and 10, and a
            // pet part of 30 + 2 × 5 = 40 at skill value 3, that is 70 + 12 = 82.
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nShortData[23] + (game.player.nShortData[7] * 2) + AddAtk + (game.player.heti == true ? (((game.pet.nShortData[10] + (game.pet.nShortData[7] * 2)) * game.player.nSkill[18][1]) / 10) : 0)) + "@", false, null, 17, 5);
        } else if (AddAtk < 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nShortData[23] + (game.player.nShortData[7] * 2) + AddAtk + (game.player.heti == true ? (((game.pet.nShortData[10] + (game.pet.nShortData[7] * 2)) * game.player.nSkill[18][1]) / 10) : 0)) + "@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nShortData[23] + (game.player.nShortData[7] * 2) + (game.player.heti == true ? (((game.pet.nShortData[10] + (game.pet.nShortData[7] * 2)) * game.player.nSkill[18][1]) / 10) : 0)) + "", false, null, 14, 5);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 23); //角色 防御
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 9, null);
        if (AddDef > 0) {
            // Defence is (100, or 115 with iceAera) × (nShortData[12] + [8] + [9] + preview) / 100
            // plus the pet share: a sum of 40 with iceAera gives 115 × 40 / 100 = 46 before the
            // pet part.
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, ((((100 + (game.player.iceAera == true ? 15 : 0)) * (game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9] + AddDef)) / 100) + (game.player.heti == true ? (((game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9]) * game.player.nSkill[18][1]) / 10) : 0)) + "@", false, null, 17, 5);
        } else if (AddDef < 0) {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, ((((100 + (game.player.iceAera == true ? 15 : 0)) * (game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9] + AddDef)) / 100) + (game.player.heti == true ? (((game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9]) * game.player.nSkill[18][1]) / 10) : 0)) + "@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, ((((100 + (game.player.iceAera == true ? 15 : 0)) * (game.player.nShortData[12] + game.player.nShortData[8] + game.player.nShortData[9])) / 100) + (game.player.heti == true ? (((game.pet.nShortData[12] + game.pet.nShortData[8] + game.pet.nShortData[9]) * game.player.nSkill[18][1]) / 10) : 0)) + "", false, null, 14, 5);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 28); //角色 命中
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 11, null);
        // Extra hit comes from column 9 of the weapon's enchant row, counted only when the weapon
        // is enchanted and the column is positive; FMBJ, FMPJ, FMBD and FMZS below read columns 6,
        // 7, 5 and 8 in the same way.
        int FangMoGua = ((game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false) > 0) ? game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 9, 0, null, false) : 0);
        if (AddMiss > 0) {
            // With a preview, percent stats first draw one of three fixed strings chosen by digit
            // count, then the value at the same point: 45 has 45 / 10 > 0 but 45 / 100 == 0, so
            // the two-'$' string is used; a negative total falls to the one-'$' string.
            short temp = (short) (game.player.nEspecial[1] + (game.player.nShortData[8] / 28) + AddMiss + FangMoGua);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 17, 5);
        } else if (AddMiss < 0) {
            short temp = (short) (game.player.nEspecial[1] + (game.player.nShortData[8] / 28) + AddMiss + FangMoGua);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, FangMoGua + game.player.nEspecial[1] + (game.player.nShortData[8] / 28) + "%", false, null, 14, 5);
        }

        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 27); //角色 闪避
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 16, null);
        // Dodge has no preview: 85 + 2 × nSkill[14][1], plus 15 with iceAera; with nSkill[14][1] =
        // 3 it shows 91%, or 106% with iceAera.
        game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (85 + (game.player.nSkill[14][1] * 2) + (game.player.iceAera == true ? 15 : 0)) + "%", false, null, 14, 5);

        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 26); //角色 暴击
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 10, null);
        int FMBJ = ((game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false) > 0) ? game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 6, 0, null, false) : 0);
        if (AddCri > 0) {
            // Critical sums the player's base, nShortData[8] / 28, nShortData[24] / 14,
            // nEspecial[0], the enchant bonus and the preview, plus the heti pet share scaled by
            // nSkill[18][1] / 10, plus nSkill[12][1]; the sum is cast to short before the digit
            // test.
            int Now_Bj = (game.player.Critical + (game.player.nShortData[8] / 28) + (game.player.nShortData[24] / 14) + game.player.nEspecial[0] + FMBJ + AddCri) + (game.player.heti == true ? (((game.pet.Critical + (game.pet.nShortData[8] / 28) + (game.pet.nShortData[24] / 14) + game.pet.nEspecial[0]) * game.player.nSkill[18][1]) / 10) : 0) + game.player.nSkill[12][1];
            short temp = (short) Now_Bj;
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 17, 5);
        } else if (AddCri < 0) {
            int Now_Bj = (game.player.Critical + (game.player.nShortData[8] / 28) + (game.player.nShortData[24] / 14) + game.player.nEspecial[0] + FMBJ + AddCri) + (game.player.heti == true ? (((game.pet.Critical + (game.pet.nShortData[8] / 28) + (game.pet.nShortData[24] / 14) + game.pet.nEspecial[0]) * game.player.nSkill[18][1]) / 10) : 0) + game.player.nSkill[12][1];
            short temp = (short) Now_Bj;
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, ((game.player.Critical + (game.player.nShortData[8] / 28) + (game.player.nShortData[24] / 14) + game.player.nEspecial[0] + FMBJ) + (game.player.heti == true ? (((game.pet.Critical + (game.pet.nShortData[8] / 28) + (game.pet.nShortData[24] / 14) + game.pet.nEspecial[0]) * game.player.nSkill[18][1]) / 10) : 0) + game.player.nSkill[12][1]) + "%", false, null, 14, 5);
        }

        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 30); //角色 破甲
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 15, null);
        int FMPJ = ((game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false) > 0) ? game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 7, 0, null, false) : 0);
        if (AddPojia > 0) {
            // Armour break is nEspecial[4] plus the enchant bonus and preview, with no pet or
            // skill term.
            short temp = (short) (game.player.nEspecial[4] + AddPojia + FMPJ);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 17, 5);
        } else if (AddPojia < 0) {
            short temp = (short) (game.player.nEspecial[4] + AddPojia + FMPJ);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, FMPJ + game.player.nEspecial[4] + "%", false, null, 14, 5);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 31); //角色 昏眩
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 17, null);
        if (AddStun > 0) {
            // Stun is nEspecial[2] + nSkill[13][1] plus the preview; no enchant column feeds it.
            short temp = (short) (game.player.nEspecial[2] + game.player.nSkill[13][1] + AddStun);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 17, 5);
        } else if (AddStun < 0) {
            short temp = (short) (game.player.nEspecial[2] + game.player.nSkill[13][1] + AddStun);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, (game.player.nEspecial[2] + game.player.nSkill[13][1]) + "%", false, null, 14, 5);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 32); //角色 冰冻
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 18, null);

        int FMBD = ((game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) > 0) ? game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 5, 0, null, false) : 0);
        if (AddFreeze > 0) {
            // Freeze is nEspecial[3] + nSkill[15][1] plus the enchant bonus and preview.
            short temp = (short) (game.player.nEspecial[3] + game.player.nSkill[15][1] + AddFreeze + FMBD);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 17, 5);
        } else if (AddFreeze < 0) {
            short temp = (short) (game.player.nEspecial[3] + game.player.nSkill[15][1] + AddFreeze + FMBD);
            if (temp / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (temp / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, temp + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, FMBD + (game.player.nEspecial[3] + game.player.nSkill[15][1]) + "%", false, null, 14, 5);
        }

        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 29); //角色 灼烧
        disp.drawUI(g, disp.uiSTRole, data[0], data[1], 16, 24, null);
        int FMZS = ((game.player.nFurnishment[0][4] > 0 && game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) > 0) ? game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[0][4] + game.player.nFMOffset - 1, 8, 0, null, false) : 0);
        if (AddDot > 0) {
            // Burn is nEspecial[5] plus the enchant bonus and preview.
            short zs = (short) (game.player.nEspecial[5] + AddDot + FMZS);
            if (zs / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (zs / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, zs + "$@", false, null, 17, 5);
        } else if (AddDot < 0) {
            short zs = (short) (game.player.nEspecial[5] + AddDot + FMZS);
            if (zs / 100 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$$%", false, null, 14, 5);
            } else if (zs / 10 > 0) {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$$%", false, null, 14, 5);
            } else {
                game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, "$%", false, null, 14, 5);
            }
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, zs + "$@", false, null, 18, 5);
        } else {
            game.disp.drawString(g, data[0] + 25 + xFix, data[1] + 2, FMZS + game.player.nEspecial[5] + "%", false, null, 14, 5);
        }
        short jx = -1;
        short jy = -1;
        // Draws the nine slot frames and remembers the focused one's centre, which also seeds the
        // bag cursor below.
        for (int i = 0; i < 9; i++) {
            data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 8 + i); //装备格子
            disp.drawUI(g, disp.uiMenu, data[0], data[1], 4, 4, null);
            if (i == nGoodsType) {
                jx = data[0];
                jy = data[1];
            }
            // Filled slots 0 to 7 show the icon stored in field 10 of the equipped row; slot 8
            // always shows icon 8 whether or not it holds anything.
            if (game.player.nShortData[i + 15] > 0 && i != 8) {
                disp.drawUI(g, disp.uiSTRole, data[0] - 7, data[1] - 7, 9, game.player.nFurnishment[i][10], null);
            }
            if (i == 8) {
                disp.drawUI(g, disp.uiSTRole, data[0] - 7, data[1] - 7, 9, 8, null);
            }
        }
        // The slot cursor blinks: (nGameStatus[0] / 4) % 2 flips between images 11 and 12 every
        // four frames, and it is shown only while the slot row has focus in the inventory.
        if (jy != -1 && jx != -1 && nUIStatus == 0 && nUILayer == 1) {
            int temp = (game.nGameStatus[0] / 4) % 2;
            disp.drawUI(g, disp.uiMenu, jx, jy, temp + 11, -1, null);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 17); //金钱进度条
        short mx = data[0];
        short my = data[1];
        disp.drawUI(g, disp.uiSTRole, mx, my, 21, 0, null);
        game.disp.drawString(g, data[0] + 16, data[1] + 4, game.player.nMoney + "", false, null, 14, 5);
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 20); // 背包左栏
        x = data[0];
        y = data[1];
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 21); // 背包右栏
        int item_space = nByteDataWH[2];
        int vline = nByteDataWH[0];
        // Left margin that centres the grid between the left and right bag frames. marginY does the
        // same vertically.
        int marginX = (data[0] - x - ((vline - 1) * item_space) - 16) / 2 - 2;
        int marginY = (data[1] - y - ((nByteDataWH[1] - 1) * item_space) - 16) / 2;
        // Rows in use, rounded up and capped at the grid height as in doKey's touch path; the page
        // start below uses the same per-page size.
        vline = nGoodsTotal / vline + (nGoodsTotal % vline + (vline - 1)) / vline;
        if (vline > nByteDataWH[1]) {
            vline = nByteDataWH[1];
        }
        int pageStart = nGoodsSel / (vline * nByteDataWH[0]); //查找格子起始寻址位
        pageStart = pageStart * (vline * nByteDataWH[0]);

        int temp = 0;
        // 选中光标坐标，初始为装备格子的光标位置
        int temp_ux = jx;
        int temp_uy = jy;
        int cellY = y + marginY + 0;
        for (int i = 0; i < vline; i++) {
            for (int j = 0; j < nByteDataWH[0]; j++) {
                // Absolute item index of the cell: page start plus row × 8 + column.
                temp = pageStart + ((nByteDataWH[0] * i) + j);
                int cellX = marginX + (j * item_space + x);
                // Drawing stops at nGoodsTotal cells, so a partly filled last page shows only its
                // cells; the check after the inner loop ends the row loop as well.
                if (temp >= nGoodsTotal) {
                    break;
                }

                disp.drawUI(g, disp.uiMenu, cellX + 8, cellY + 8, 4, 4, null);

                // Icon and count appear only for rows that exist in nTempGoods; a two-digit count
                // starts 5 pixels further left than a one-digit one so both stay inside the cell.
                if (this.nTempGoods != null && temp < this.nTempGoods.length) {
                    disp.drawUI(g, disp.uiSTRole, cellX + 1, cellY + 1, 9, this.nTempGoods[temp][10], null);
                    if (this.nTempGoods[temp][2] > 9) {
                        game.disp.drawString(g, cellX + 6, cellY + 7, this.nTempGoods[temp][2] + "", false, null, 6, 5);
                    } else {
                        game.disp.drawString(g, cellX + 11, cellY + 7, this.nTempGoods[temp][2] + "", false, null, 6, 5);
                    }

                }
                if (temp == nGoodsSel) {
                    temp_ux = cellX + 8;
                    temp_uy = cellY + 8;
                }
            }
            if (temp >= nGoodsTotal) {
                break;
            }
            cellY += item_space;
        }
        if (temp_ux != -1 && temp_uy != -1 && nUIStatus == 1 && nUILayer == 1) {
            int imgId = (game.nGameStatus[0] / 4) % 2;
            disp.drawUI(g, disp.uiMenu, temp_ux, temp_uy, 11 + imgId, -1, null);
        }
        // The scrollbar appears only when items exceed one 16-cell page. pageCount = total / 16
        // rounded down; the thumb sits at 0 on the first page, 22 on the last and otherwise at 22
        // / (pageCount - 1) × page with integer division first: 48 items give pageCount 3, and
        // page 1 puts it at 11.
        if (nGoodsTotal > nByteDataWH[0] * nByteDataWH[1]) {
            int pageCount = nGoodsTotal / (nByteDataWH[0] * nByteDataWH[1]);
            int thumbY = 0;
            if (pageStart / (vline * nByteDataWH[0]) == 0) {
                thumbY = 0;
            } else if ((pageStart / (vline * nByteDataWH[0])) == pageCount - 1) {
                thumbY = 22;
            } else {
                thumbY = 22 / (pageCount - 1) * (pageStart / (vline * nByteDataWH[0]));
            }
            disp.drawUI(g, disp.uiSTStatus, (data[0] - 25), (data[1] - 52), 12, 2, null);
            disp.drawUI(g, disp.uiSTStatus, (data[0] - 25), (data[1] - 52), 12, 3, null);
            disp.drawUI(g, disp.uiSTStatus, (data[0] - 25), (data[1] - 52), 12, 0, null);
            disp.drawUI(g, disp.uiSTStatus, (data[0] - 25), (data[1] - 52 + thumbY), 12, 1, null);
        }
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 18); // 背包上横框
        x = data[0];
        y = data[1];
        disp.drawUI(g, disp.uiSTRole, (MainDisp.decWidth - 443) / 2, data[1], 5, 7, null);
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 19); // 背包下横框
        String itemName = "";
        // The name comes from the bag row when the bag has focus, otherwise from the focused slot.
        itemName = getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType);
        temp = 0;
        // The same column 13 value that JingLian multiplies picks the name colour; bag items of
        // types 9 to 14 read it from nPotionsData, types 15 and above keep 0, and values above 6
        // leave the current colour unchanged.
        if (nUIStatus == 0) {
            if (game.player.nShortData[nGoodsType + 15] > 0 && nGoodsType != 8) {
                temp = disp.vecGetSetData(disp.nFurnishmentData, game.player.nShortData[nGoodsType + 15] - 1, 13, 0, null, false);
            }
        } else if (nUIStatus == 1) {
            if (this.nTempGoods != null && nGoodsSel < this.nTempGoods.length) {
                if (this.nTempGoods[nGoodsSel][3] < 15) {
                    temp = this.disp.vecGetSetData(this.nTempGoods[nGoodsSel][3] < 9 ? this.disp.nFurnishmentData : this.disp.nPotionsData, this.nTempGoods[nGoodsSel][0], 13, 0, null, false);
                }
            }
        }
        switch (temp) {
            case 0:
            case 1:
                g.setColor(0X000000);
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
                g.setColor(0XFF0000);
                break;
            default:
                break;
        }

        // Name and description appear only in the inventory layer, and the description only for a
        // filled slot other than 8 or an existing bag row.
        if (nUILayer == 1) {
            g.drawString(itemName, MainDisp.decWidth / 2, y + 2 + 2, Graphics.HCENTER | Graphics.TOP);
            if ((nUIStatus == 0 && game.player.nShortData[nGoodsType + 15] > 0 && nGoodsType != 8) || (nUIStatus == 1 && this.nTempGoods != null && nGoodsSel < this.nTempGoods.length)) {
                String menpai = "";
                // Type-1 items and slot 0 get an enchant line: part 1 of the enchant row's text,
                // or 无 when no enchant is stored.
                if ((nUIStatus == 0 && nGoodsType == 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][3] == 1)) {
                    String[] strTemp = {""};
                    if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) > 0) {
                        this.disp.vecGetSetData(this.disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 0, 0, strTemp, false);
                        strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                    } else {
                        strTemp[0] = "无";
                    }
                    menpai += "\n附魔：" + strTemp[0];
                }

                // One line per hole, read from fields 5 onward of the item; the hole lines are
                // skipped for bag items of type 9 and above.
                int baoshi_num = checkHole(nUIStatus == 1 ? this.nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);

                if (baoshi_num > 0 && ((nUIStatus == 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][3] < 9))) {
                    for (int i = 0; i < baoshi_num; i++) {
                        String[] strTemp = {""};
                        if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) > 0) {
                            this.disp.vecGetSetData(this.disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 0, 0, strTemp, false);
                            strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                        } else {
                            strTemp[0] = "无";
                        }
                        menpai += "\n孔" + (i + 1) + "：" + strTemp[0];
                    }
                }
                // The refine line shows column 13 × level for non-weapons, so column 13 = 4 at
                // level 2 gives +8 defence; for weapons the multiplier is CountAdd(level) and the
                // product is tripled.
                if ((nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][8] > 0)) {
                    menpai += "\n精炼:+";
                    if (nUIStatus == 0) {
                        int jiacheng = this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nShortData[nGoodsType + 15] - 1, 13, 0, null, false) * ((nGoodsType == 0) ? game.CountAdd(game.player.nFurnishment[nGoodsType][8]) : game.player.nFurnishment[nGoodsType][8]);
                        menpai += (nGoodsType == 0 ? jiacheng * 3 : jiacheng) + ((nGoodsType == 0) ? "攻击" : "防御");
                    } else {
                        int jiacheng = this.disp.vecGetSetData(this.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 13, 0, null, false) * ((this.nTempGoods[nGoodsSel][3] == 1) ? game.CountAdd(this.nTempGoods[nGoodsSel][8]) : this.nTempGoods[nGoodsSel][8]);
                        menpai += (this.nTempGoods[nGoodsSel][3] == 1 ? jiacheng * 3 : jiacheng) + ((this.nTempGoods[nGoodsSel][3] == 1) ? "攻击" : "防御");
                    }
                }

                // The text is wrapped to the width between the two strip frames and stored in
                // itemInfo.
                itemInfo = disp.splitString(getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + menpai, data[0] - x + 0, false, 0, true);
                // Clipping confines the marquee text to the strip, so lines scrolled above it are
                // hidden.
                g.setClip((MainDisp.decWidth / 2) - ((data[0] - x) / 2) + 0, ((data[1] - y) / 2) + y + 1 - 25, data[0] - x + 0, ((data[1] - y) / 2) - 2 + 15);
                int h = data[1] - y;
                int offset = (((data[1] - y) / 2) - disp.nLineH) / 2 + 2;
                for (int i = 0; i < h; i++) {
                    if (i < itemInfo.length) {
                        MainDisp.drawDString(itemInfo[i], (MainDisp.decWidth / 2) - ((data[0] - x) / 2) + 0 + 1, (((data[1] + y) / 2) + offset - MoveStr) - 35, g, 5912108, 13669736, 20);
                    }
                    offset += disp.nLineH;
                }
                // Marquee for texts longer than two lines while no panel is open: with nLineH 20,
                // frames 1 to 20 pause, frames 21 to 40 scroll one pixel each, and frame 41
                // restarts the count; once MoveStr exceeds (lines - 2) × 20 the text returns to
                // its start.
                if (itemInfo.length > 2 && nSelDetailed == 0) {
                    MoveTime++;
                    if (MoveTime > disp.nLineH) {
                        if (MoveTime <= disp.nLineH * 2) {
                            MoveStr += 1;
                        } else {
                            MoveTime = 0;
                        }
                    }
                    if (MoveStr > (itemInfo.length - 2) * disp.nLineH) {
                        MoveTime = 0;
                        MoveStr = 0;
                    }
                }
            }
        }

        // Clipping is reset so the panels below draw over the whole screen.
        g.setClip(0, 0, MainDisp.decWidth, MainDisp.decHeight);
        if (nSelDetailed == 1) { //多选菜单
            // The menu frame height is 30 pixels per entry plus one row for its buttons, matching
            // the hit rows doKey builds.
            short h = (short) ((Button.length + 1) * 30);
            short w = 120;
            disp.drawFrame(g, MainDisp.decWidth / 2 - w / 2 - 5, (MainDisp.decHeight / 2 - h / 2), w + 10, h, 15196085, 16, 16, 1, 5, 3);
            drawButton(g, MainDisp.decWidth / 2 - w / 2, MainDisp.decHeight / 2 + h / 2, 3);
            disp.RectX = MainDisp.decWidth / 2 - w / 2;
            disp.RectY = (MainDisp.decHeight / 2 - h / 2) + 5;
            disp.RectY2 = (MainDisp.decHeight / 2 - h / 2) + 60 + 5;
            disp.RectW = w;
            disp.RectH = 20;
            for (int i = 0; i < Button.length; i++) {
                disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2, ((MainDisp.decHeight / 2 - h / 2) + 5) + 3 + (i * 30), 22, Button[i], null);
                if (i == nGoodsSelY) {
                    // ((nGameStatus[0] / 2) % 3) + 1 cycles through 1, 2 and 3, changing every two
                    // frames, and shifts the marker diagonally to make it bob.
                    int nTemp = ((game.nGameStatus[0] / 2) % 3) + 1;
                    disp.drawUI(g, disp.uiSTRole, MainDisp.decWidth / 2 + 6 + nTemp, (((MainDisp.decHeight / 2 - h / 2) + 5 + (i * 30)) + 10) + nTemp, 5, 2, null);
                }
            }
        }
        // Details panel: the text gets the item name as a header, is wrapped to 230 pixels and
        // drawn from nOffset; this overwrites itemInfo, so doKey's scrolling limit follows this
        // panel's line count rather than the strip's.
        if (nSelDetailed == 2) { //查看背包内物品
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 125), 250, 250, 15196085, 16, 16, 1, 5, 3);
            String extraInfo = "";
            if ((nUIStatus == 0 && nGoodsType == 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][3] == 1)) {
                String[] strTemp = {""};
                if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) > 0) {
                    this.disp.vecGetSetData(this.disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 0, 0, strTemp, false);
                    strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                } else {
                    strTemp[0] = "无";
                }
                extraInfo += "\n附魔：" + strTemp[0];
            }
            int baoshi_num = checkHole(nUIStatus == 1 ? this.nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
            if (baoshi_num > 0 && ((nUIStatus == 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][3] < 9))) {
                for (int i = 0; i < baoshi_num; i++) {
                    String[] strTemp = {""};
                    if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) > 0) {
                        this.disp.vecGetSetData(this.disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 0, 0, strTemp, false);
                        strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                    } else {
                        strTemp[0] = "无";
                    }
                    extraInfo += "\n孔" + (i + 1) + "：" + strTemp[0];
                }
            }
            if ((nUIStatus == 0 && game.player.nFurnishment[nGoodsType][8] > 0) || (nUIStatus == 1 && this.nTempGoods[nGoodsSel][8] > 0)) {
                extraInfo += "\n精炼:+";
                if (nUIStatus == 0) {
                    int jiacheng = this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nShortData[nGoodsType + 15] - 1, 13, 0, null, false) * ((nGoodsType == 0) ? game.CountAdd(game.player.nFurnishment[nGoodsType][8]) : game.player.nFurnishment[nGoodsType][8]);
                    extraInfo += (nGoodsType == 0 ? jiacheng * 3 : jiacheng) + ((nGoodsType == 0) ? "攻击" : "防御");
                } else {
                    int jiacheng = this.disp.vecGetSetData(this.disp.nFurnishmentData, this.nTempGoods[nGoodsSel][0], 13, 0, null, false) * ((this.nTempGoods[nGoodsSel][3] == 1) ? game.CountAdd(this.nTempGoods[nGoodsSel][8]) : this.nTempGoods[nGoodsSel][8]);
                    extraInfo += (this.nTempGoods[nGoodsSel][3] == 1 ? jiacheng * 3 : jiacheng) + ((this.nTempGoods[nGoodsSel][3] == 1) ? "攻击" : "防御");
                }
            }

            itemInfo = disp.splitString(getItemName(nUIStatus == 1 ? nGoodsSel : nGoodsType) + "：\n" + getItemInfo(nUIStatus == 1 ? nGoodsSel : nGoodsType) + extraInfo, 250 - 20, false, 0, true);
            // Visible lines use the same 240 / nLineH as doKey, so the down arrow shows exactly
            // while doKey still allows scrolling.
            int nMaxCur = 240 / disp.nLineH;
            Dialog.getInstance(game).drawMessage(g, MainDisp.decWidth / 2 - 120 + 5, MainDisp.decHeight / 2 - 125 + 5, 250, 245, itemInfo, nOffset, null, 5912108, 13669736, false);
            if (nOffset > 0) {
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 20, MainDisp.decHeight / 2 + 125 - 10, 4, 2, null);
            }
            if (nMaxCur + nOffset < itemInfo.length) {
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 12, MainDisp.decHeight / 2 + 125 - 10, 4, 3, null);
            }
            drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 125, 2);
        }

        // Hole panel: one 35-pixel row per hole with the stored BaoShi's icon and name, or 无 for
        // an empty hole.
        if (nSelDetailed == 3) { //镶嵌宝石
            byte baoshi_num = 0;
            baoshi_num += checkHole(nUIStatus == 1 ? this.nTempGoods[nGoodsSel][0] : game.player.nShortData[nGoodsType + 15] - 1);
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 87), 250, 175, 15196085, 16, 16, 1, 5, 3);
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 87 + 20 + 105, 17, -1, null);
            short x1 = (short) (MainDisp.decWidth / 2 - 120 + 50);
            short y1 = 0;
            for (int i = 0; i < baoshi_num; i++) {
                y1 = (short) (MainDisp.decHeight / 2 - 87 + 25 + (i * 35));
                disp.drawUI(g, disp.uiSTRole, x1, y1, 8, 29, null);
                if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) > 0) {
                    // The icon comes from column 14 of the BaoShi row, found at the stored id plus
                    // nBaoshiOffset - 1.
                    temp = (byte) this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 14, 0, null, false);
                    disp.drawUI(g, disp.uiSTRole, x1 - 7, y1 - 7, 9, temp, null);
                    String strTemp[] = {""};
                    this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][i + 5] : this.nTempGoods[nGoodsSel][i + 5]) + game.player.nBaoshiOffset - 1, 0, 0, strTemp, false);
                    strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                    MainDisp.drawDString(strTemp[0], x1 + 20, y1 - 9, g, 5912108, 13669736, Graphics.TOP | Graphics.LEFT);
                } else {
                    MainDisp.drawDString("无", x1 + 20, y1 - 9, g, 5912108, 13669736, Graphics.TOP | Graphics.LEFT);
                }
                // The highlighted hole's description, part 1 of its text, is shown at the bottom
                // of the panel when that hole is filled.
                if ((nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : this.nTempGoods[nGoodsSel][nGoodsSelX + 5]) > 0) {
                    String strTemp[] = {""};
                    this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] : this.nTempGoods[nGoodsSel][nGoodsSelX + 5]) + game.player.nBaoshiOffset - 1, 0, 0, strTemp, false);
                    strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                    MainDisp.drawDString(strTemp[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 + 87 - 35, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                }

                if (i == nGoodsSelX) {

                    temp = (byte) (((game.nGameStatus[0] / 2) % 3) + 1);
                    disp.drawUI(g, disp.uiSTRole, x1 + temp, y1 + temp, 5, 2, null);

                }
            }
            drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 87, 3);
        }
        // Enchant panel: a single slot holding the current enchant's icon, name (part 0) and
        // description (part 1), always with the bobbing marker because there is nothing else to
        // select.
        if (nSelDetailed == 4) { //附魔
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 52), 250, 105, 15196085, 16, 16, 1, 5, 3);
            disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 17, -1, null);
            short x1 = (short) (MainDisp.decWidth / 2 - 120 + 50);
            short y1 = 0;
            y1 = (short) (MainDisp.decHeight / 2 - 52 + 25);
            disp.drawUI(g, disp.uiSTRole, x1, y1, 8, 29, null);
            if ((nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) > 0) {
                temp = (byte) this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 14, 0, null, false);
                disp.drawUI(g, disp.uiSTRole, x1 - 7, y1 - 7, 9, temp, null);
                String strTemp[] = {""};
                this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 0, 0, strTemp, false);
                strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                MainDisp.drawDString(strTemp[0], x1 + 20, y1 - 9, g, 5912108, 13669736, Graphics.TOP | Graphics.LEFT);
                this.disp.vecGetSetData(disp.nPotionsData, (nUIStatus == 0 ? game.player.nFurnishment[0][4] : this.nTempGoods[nGoodsSel][4]) + game.player.nFMOffset - 1, 0, 0, strTemp, false);
                strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                MainDisp.drawDString(strTemp[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 52 + 25 + 35 + 5, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);

            } else {
                MainDisp.drawDString("无", x1 + 20, y1 - 9, g, 5912108, 13669736, Graphics.TOP | Graphics.LEFT);
            }
            temp = (byte) (((game.nGameStatus[0] / 2) % 3) + 1);
            disp.drawUI(g, disp.uiSTRole, x1 + temp, y1 + temp, 5, 2, null);
            drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 52, 3);
        }
        // BaoShi list: up to four rows from nOffset, each showing part 0 of the name and the
        // count, the highlighted row's description at the bottom, and arrows when rows lie above
        // or below the highlight. An empty list shows 没有材料 with a reduced button set.
        if (nSelDetailed == 5) { //镶嵌宝石材料选择
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 105), 250, 210, 15196085, 16, 16, 1, 5, 3);

            if (game.player.HadBaoShiNum != 0) {
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 8 + 140, 17, -1, null);
                for (int i = 0; i < game.player.HadBaoShiNum; i++) {
                    // The i <= 3 test limits drawing to four rows; each row shows entry nOffset +
                    // i, which doKey keeps inside the list.
                    if (i <= 3) {
                        short x1 = (short) (MainDisp.decWidth / 2);
                        short y1 = 0;
                        y1 = (short) (MainDisp.decHeight / 2 - 105 + 8 + (i * 35));
                        String strTemp[] = {""};
                        this.disp.vecGetSetData(disp.nPotionsData, game.player.BaoShi[nOffset + i][0], 0, 0, strTemp, false);
                        strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                        MainDisp.drawDString(strTemp[0] + "   " + game.player.BaoShi[nOffset + i][1] + "", x1, y1, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                        if (nOffset + i == nGoodsSelY) {
                            strTemp[0] = "";
                            this.disp.vecGetSetData(disp.nPotionsData, game.player.BaoShi[nOffset + i][0], 0, 0, strTemp, false);
                            strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                            MainDisp.drawDString(strTemp[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 18 + 140, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                            temp_ux = MainDisp.decWidth / 2 - 5;
                            temp_uy = y1 + 5;
                        }
                    }
                }
                // The cursor reuses temp_ux and temp_uy from the bag; it moves to the list only
                // when the highlighted row is among the four shown.
                if (temp_ux != -1 && temp_uy != -1 && nUILayer == 1) {
                    int nTemp = ((game.nGameStatus[0] / 2) % 3) + 1;
                    disp.drawUI(g, disp.uiSTRole, temp_ux + nTemp, temp_uy + nTemp, 5, 2, null);
                }
                if (game.player.HadBaoShiNum > 1) {
                    if (nGoodsSelY > 0) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 20, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 2, null);
                    }
                    if (nGoodsSelY + 1 < game.player.HadBaoShiNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 12, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 3, null);
                    }
                }
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 3);
            } else {
                MainDisp.drawDString("没有材料", MainDisp.decWidth / 2, (MainDisp.decHeight / 2 - (disp.font.getHeight() / 2)), g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 2);
            }

        }
        // JuanZhou list: the same layout and rules as the BaoShi list, reading
        // game.player.JuanZhou and HadJuanZhouNum.
        if (nSelDetailed == 6) { //附魔卷轴选择
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 105), 250, 210, 15196085, 16, 16, 1, 5, 3);
            disp.RectX = ((MainDisp.decWidth / 2 - 120));
            disp.RectY = (MainDisp.decHeight / 2 - 105 + 4);
            disp.RectW = (240);
            disp.RectH = (disp.nLineH + 4);
            if (game.player.HadJuanZhouNum != 0) {
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 8 + 140, 17, -1, null);
                for (int i = 0; i < game.player.HadJuanZhouNum; i++) {
                    if (i <= 3) {
                        short x1 = (short) (MainDisp.decWidth / 2);
                        short y1 = 0;
                        y1 = (short) (MainDisp.decHeight / 2 - 105 + 8 + (i * 35));
                        String strTemp[] = {""};
                        this.disp.vecGetSetData(disp.nPotionsData, game.player.JuanZhou[nOffset + i][0], 0, 0, strTemp, false);
                        strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                        MainDisp.drawDString(strTemp[0] + "   " + game.player.JuanZhou[nOffset + i][1] + "", x1, y1, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                        if (nOffset + i == nGoodsSelY) {
                            strTemp[0] = "";
                            this.disp.vecGetSetData(disp.nPotionsData, game.player.JuanZhou[nOffset + i][0], 0, 0, strTemp, false);
                            strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                            MainDisp.drawDString(strTemp[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 18 + 140, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                            temp_ux = MainDisp.decWidth / 2 - 5;
                            temp_uy = y1 + 5;
                        }
                    }
                }
                if (temp_ux != -1 && temp_uy != -1 && nUILayer == 1) {
                    int nTemp = ((game.nGameStatus[0] / 2) % 3) + 1;
                    disp.drawUI(g, disp.uiSTRole, temp_ux + nTemp, temp_uy + nTemp, 5, 2, null);
                }
                if (game.player.HadJuanZhouNum > 1) {
                    if (nGoodsSelY > 0) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 20, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 2, null);
                    }
                    if (nGoodsSelY + 1 < game.player.HadJuanZhouNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 12, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 3, null);
                    }
                }
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 3);
            } else {
                MainDisp.drawDString("没有材料", MainDisp.decWidth / 2, (MainDisp.decHeight / 2 - (disp.font.getHeight() / 2)), g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 2);
            }

        }
        // Refine list: the same layout again, reading game.player.JingLian and HadJingLianNum,
        // with a different frame colour value.
        if (nSelDetailed == 7) { //精炼
            disp.drawFrame(g, MainDisp.decWidth / 2 - 120 - 5, (MainDisp.decHeight / 2 - 105), 250, 210, 16771517, 16, 16, 1, 5, 3);
            disp.RectX = ((MainDisp.decWidth / 2 - 120));
            disp.RectY = (MainDisp.decHeight / 2 - 105 + 4);
            disp.RectW = (240);
            disp.RectH = (disp.nLineH + 4);
            if (game.player.HadJingLianNum != 0) {
                disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 8 + 140, 17, -1, null);
                for (int i = 0; i < game.player.HadJingLianNum; i++) {
                    if (i <= 3) {
                        short x1 = (short) (MainDisp.decWidth / 2);
                        short y1 = 0;
                        y1 = (short) (MainDisp.decHeight / 2 - 105 + 8 + (i * 35));
                        String strTemp[] = {""};
                        this.disp.vecGetSetData(disp.nPotionsData, game.player.JingLian[nOffset + i][0], 0, 0, strTemp, false);
                        strTemp[0] = game.disp.splitString(strTemp[0], '/')[0];
                        MainDisp.drawDString(strTemp[0] + "   " + game.player.JingLian[nOffset + i][1] + "", x1, y1, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                        if (nOffset + i == nGoodsSelY) {
                            strTemp[0] = "";
                            this.disp.vecGetSetData(disp.nPotionsData, game.player.JingLian[nOffset + i][0], 0, 0, strTemp, false);
                            strTemp[0] = game.disp.splitString(strTemp[0], '/')[1];
                            MainDisp.drawDString(strTemp[0], MainDisp.decWidth / 2, MainDisp.decHeight / 2 - 105 + 18 + 140, g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                            temp_ux = MainDisp.decWidth / 2 - 5;
                            temp_uy = y1 + 5;
                        }
                    }
                }
                if (temp_ux != -1 && temp_uy != -1 && nUILayer == 1) {
                    int nTemp = ((game.nGameStatus[0] / 2) % 3) + 1;
                    disp.drawUI(g, disp.uiSTRole, temp_ux + nTemp, temp_uy + nTemp, 5, 2, null);
                }
                if (game.player.HadJingLianNum > 1) {
                    if (nGoodsSelY >= 1) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 - 20, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 2, null);
                    }
                    if (nGoodsSelY + 1 < game.player.HadJingLianNum) {
                        disp.drawUI(g, disp.uiMenu, MainDisp.decWidth / 2 + 12, MainDisp.decHeight / 2 + 105 - 10 - 5, 4, 3, null);
                    }
                }
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 3);
            } else {
                MainDisp.drawDString("没有材料", MainDisp.decWidth / 2, (MainDisp.decHeight / 2 - (disp.font.getHeight() / 2)), g, 5912108, 13669736, Graphics.TOP | Graphics.HCENTER);
                drawButton(g, MainDisp.decWidth / 2 - 120, MainDisp.decHeight / 2 + 105, 2);
            }

        }
        // The softkey labels are placed mirrored from frame 1, at decWidth minus its x.
        data = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, nDrawClass, 1); // 控制文字坐标
        drawButton(g, MainDisp.decWidth - data[0], data[1], 3);
        // Clearing bUpdate marks the screen as painted until doKey requests the next redraw.
        game.bUpdate = 0;
    }

    /**
     * Counts type-11 rows in nTempNoEquipGoods, returning 0 when the list is null; unlike
     * getHadJingLian it does not build a selection array, which doKey builds itself before opening
     * the list.
     */
    protected short getHadBaoShi() {
        int baoshiNum = 0;
        if (this.nTempNoEquipGoods != null) {
            for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                if (this.nTempNoEquipGoods[i][3] == 11) {
                    baoshiNum++;
                }
            }
        }
        return (short) baoshiNum;
    }

    /**
     * Counts type-13 rows and, when there are any, rebuilds game.player.JingLian with one [id,
     * count, index] row each, the layout that JingLian and drawUI read through nGoodsSelY and
     * nOffset. With no matches the previous array is kept and 0 is returned.
     */
    protected short getHadJingLian() {
        int JingLianNum = 0;
        if (this.nTempNoEquipGoods != null) {
            for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                if (this.nTempNoEquipGoods[i][3] == 13) {
                    JingLianNum++;
                }
            }
            if (JingLianNum > 0) {
                game.player.JingLian = new short[JingLianNum][3];
                int k = 0;
                for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                    if (this.nTempNoEquipGoods[i][3] == 13) {
                        game.player.JingLian[k][0] = this.nTempNoEquipGoods[i][0];
                        game.player.JingLian[k][1] = this.nTempNoEquipGoods[i][2];
                        game.player.JingLian[k][2] = (short) i;
                        k++;
                    }
                }
            }
            return (short) JingLianNum;
        } else {
            return 0;
        }
    }

    /**
     * Counts type-12 rows in nTempNoEquipGoods, returning 0 when the list is null; doKey fills
     * game.player.JuanZhou from the same rows.
     */
    protected short getHadJuanZhou() {
        int JuanZhouzNum = 0;
        if (this.nTempNoEquipGoods != null) {
            for (int i = 0; i < this.nTempNoEquipGoods.length; i++) {
                if (this.nTempNoEquipGoods[i][3] == 12) {
                    JuanZhouzNum++;
                }
            }
        }
        return (short) JuanZhouzNum;
    }

    /**
     * Returns the description, part 1 of the item's '/'-separated column 0 text, or part 2 when
     * field 9 is positive: text "A/B/C" gives "B" normally and "C" for such items. An empty slot,
     * slot 8 or an unknown bag category returns "".
     */
    String getItemInfo(int savePos) {
        String info[] = {""};
        if (nUIStatus == 0) {
            if (game.player.nShortData[savePos + 15] > 0 && savePos != 8) {
                if (game.player.nFurnishment[savePos][9] > 0) {
                    this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nShortData[savePos + 15] - 1, 0, 0, info, false);
                    info[0] = game.disp.splitString(info[0], '/')[2];
                } else {
                    this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nShortData[savePos + 15] - 1, 0, 0, info, false);
                    info[0] = game.disp.splitString(info[0], '/')[1];
                }
            }
        } else if (nUIStatus == 1) {
            if (this.nTempGoods != null && savePos < this.nTempGoods.length) {
                // Field 1 selects the table: 2 uses nItemData at the id minus nGoodsOffset, 1 uses
                // nPotionsData, and 0 uses nFurnishmentData; only furnishment items have the
                // part-2 variant.
                if (this.nTempGoods[savePos][1] == 2) {
                    this.disp.vecGetSetData(this.disp.nItemData, this.nTempGoods[savePos][0] - game.player.nGoodsOffset, 0, 0, info, false);
                    info[0] = game.disp.splitString(info[0], '/')[1];
                } else {
                    if (this.nTempGoods[savePos][1] == 1) {
                        this.disp.vecGetSetData(this.disp.nPotionsData, this.nTempGoods[savePos][0], 0, 0, info, false);
                        info[0] = game.disp.splitString(info[0], '/')[1];
                    } else {
                        if (this.nTempGoods[savePos][1] == 0) {
                            if (this.nTempGoods[savePos][9] > 0) {
                                this.disp.vecGetSetData(this.disp.nFurnishmentData, this.nTempGoods[savePos][0], 0, 0, info, false);
                                info[0] = game.disp.splitString(info[0], '/')[2];
                            } else {
                                this.disp.vecGetSetData(this.disp.nFurnishmentData, this.nTempGoods[savePos][0], 0, 0, info, false);
                                info[0] = game.disp.splitString(info[0], '/')[1];
                            }

                        }
                    }
                }
            }
        }
        return info[0];
    }

    /**
     * Returns part 0 of the item's text with prefixes added in order, so a level-3 item with
     * positive field 9 reads "+3卓越的" followed by the name; an empty slot or slot 8 returns "".
     */
    String getItemName(int savePos) {
        String info[] = {""};
        if (nUIStatus == 0) {
            if (game.player.nShortData[savePos + 15] > 0 && savePos != 8) {
                this.disp.vecGetSetData(this.disp.nFurnishmentData, game.player.nShortData[savePos + 15] - 1, 0, 0, info, false);
                info[0] = game.disp.splitString(info[0], '/')[0];
                if (game.player.nFurnishment[savePos][9] > 0) {
                    info[0] = "卓越的" + info[0];
                }
                if (game.player.nFurnishment[savePos][8] > 0) {
                    info[0] = "+" + game.player.nFurnishment[savePos][8] + info[0];
                }
            }
        } else if (nUIStatus == 1) {
            if (this.nTempGoods != null && savePos < this.nTempGoods.length) {
                // Here any bag category other than 1 and 2 falls through to nFurnishmentData,
                // while getItemInfo requires category 0 for that table.
                if (this.nTempGoods[savePos][1] == 2) {
                    this.disp.vecGetSetData(this.disp.nItemData, this.nTempGoods[savePos][0] - game.player.nGoodsOffset, 0, 0, info, false);
                    info[0] = game.disp.splitString(info[0], '/')[0];
                } else {
                    if (this.nTempGoods[savePos][1] == 1) {
                        this.disp.vecGetSetData(this.disp.nPotionsData, this.nTempGoods[savePos][0], 0, 0, info, false);
                        info[0] = game.disp.splitString(info[0], '/')[0];
                    } else {
                        this.disp.vecGetSetData(this.disp.nFurnishmentData, this.nTempGoods[savePos][0], 0, 0, info, false);
                        info[0] = game.disp.splitString(info[0], '/')[0];
                        if (this.nTempGoods[savePos][9] > 0) {
                            info[0] = "卓越的" + info[0];
                        }
                        if (this.nTempGoods[savePos][8] > 0) {
                            info[0] = "+" + this.nTempGoods[savePos][8] + info[0];
                        }
                    }
                }
            }
        }
        return info[0];
    }

    /**
     * Stores BaoShiID in hole nGoodsSelX of the focused item and consumes one unit of the type-11
     * row chosen by nGoodsSelY in game.player.BaoShi; wzPos is used only for bag items. BaoShiID
     * is column 2 of the chosen row's potion data.
     */
    public void setBaoShi(int wzPos, int BaoShiID) {
        if (nUIStatus == 0) {
            // For an equipped item, the old stone's bonuses are removed before the new id is
            // stored and its bonuses added, so a swap leaves the totals consistent. Columns 3 to 5
            // go to nShortData[7] to [9] (column 5 also changes nIntData[1] by five times the
            // value), 6 to nEspecial[0], 7 to nShortData[24] plus five times into nShortData[6],
            // and 8 to nEspecial[4].
            if (game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] > 0) {
                for (int j = 0; j < 6; j++) {
                    // The stone row is the stored id plus nBaoshiOffset - 1; columns with value 0
                    // are skipped.
                    short data = (short) game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nBaoshiOffset - 1, j + 3, 0, null, false);
                    if (data != 0) {
                        if (j < 3) {
                            game.player.nShortData[j + 7] -= data;
                            if (j == 2) {
                                // Example: a column 5 value of 4 removes 4 from nShortData[9] and
                                // 20 from nIntData[1] here; the same value is added back by the
                                // loop below when such a stone is inserted.
                                game.player.nIntData[1] -= data * 5;
                            }
                        } else {
                            if (j == 3) {
                                game.player.nEspecial[0] -= data;
                            } else {
                                if (j == 5) {
                                    game.player.nEspecial[4] -= data;
                                } else {
                                    game.player.nShortData[24] -= data;
                                    game.player.nShortData[6] -= data * 5;
                                }
                            }
                        }
                    }
                }
            }
            game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] = (short) BaoShiID;

            for (int j = 0; j < 6; j++) {
                short data = (short) game.disp.vecGetSetData(game.disp.nPotionsData, game.player.nFurnishment[nGoodsType][nGoodsSelX + 5] + game.player.nBaoshiOffset - 1, j + 3, 0, null, false);
                if (data != 0) {
                    if (j < 3) {
                        game.player.nShortData[j + 7] += data;
                        if (j == 2) {
                            game.player.nIntData[1] += data * 5;
                        }
                    } else {
                        if (j == 3) {
                            game.player.nEspecial[0] += data;
                        } else {
                            if (j == 5) {
                                game.player.nEspecial[4] += data;
                            } else {
                                game.player.nShortData[24] += data;
                                game.player.nShortData[6] += data * 5;
                            }
                        }
                    }
                }
            }
        } else if (nUIStatus == 1) {
            // Bag items only record the id, in nTempGoods and in the matching game.player.nGoods
            // entry; player stats are not touched here.
            nTempGoods[wzPos][nGoodsSelX + 5] = (short) BaoShiID;
            for (int j = 0; j < game.player.nGoods.size(); j++) {
                if (nTempEquipGoodsID[wzPos] == j) {
                    ((short[]) game.player.nGoods.elementAt(j))[nGoodsSelX + 5] = (short) BaoShiID;
                }
            }
        }
        // Removes one unit of the selected type-11 row, located through column 2 of
        // game.player.BaoShi, then reloads the bag.
        deleteItem(this.nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][0], this.nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][3], -1, this.nTempNoEquipGoods[game.player.BaoShi[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
        getSetTempGoods(2, nGoodsType);
    }

    /**
     * Stores enchant id FM on slot 0, whatever nGoodsType is, or on bag row wzPos and its
     * game.player.nGoods entry, then consumes one unit of the type-12 row chosen by nGoodsSelY. No
     * stats are adjusted here; drawUI reads the enchant bonuses from the stored id every frame.
     */
    public void setFM(int wzPos, int FM) {
        if (nUIStatus == 0) {
            game.player.nFurnishment[0][4] = (short) FM;
        } else if (nUIStatus == 1) {
            nTempGoods[wzPos][4] = (short) FM;
            for (int j = 0; j < game.player.nGoods.size(); j++) {
                if (nTempEquipGoodsID[wzPos] == j) {
                    ((short[]) game.player.nGoods.elementAt(j))[4] = (short) FM;
                }
            }
        }
        deleteItem(this.nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][0], this.nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][3], -1, this.nTempNoEquipGoods[game.player.JuanZhou[nGoodsSelY][2]][1], 0, 0, 0, 0, 0, 0);
        getSetTempGoods(2, nGoodsType);
    }

}
