/*
 * Keeps the tile background in an off-screen image that wraps around in both directions, and draws
 * map objects, sprites and screen effects over it. drawBuffer reads the camera from nWorkData,
 * creates the buffer on first use and calls display, which calls drawMap. drawMap redraws tiles
 * into the buffer through drawMapBuffer only when the visible tile range changes, then copies it
 * to the screen. drawItem draws the object layer and the sprite list row by row, so nearer rows
 * overlap farther ones. init sets the static m_updateBg flag so the next frame redraws the whole
 * buffer and reloads the map size.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;
import sevn.android.api.lcdui.Image;

public class BufferMap {
	/**
	 * Tile range (columns m_prevX0..m_prevX1, rows m_prevY0..m_prevY1) last drawn into mapBuffer;
	 * drawMap compares it with the new range to find the strips to draw. These are static, so all
	 * instances share them.
	 */
	private static int m_prevX0;
	private static int m_prevX1;
	private static int m_prevY0;
	private static int m_prevY1;

	public final int tile_H;
	public final int tile_W;
	private static int cameraL_Pre = 0;
	private static int cameraT_Pre = 0;
	/**
	 * Camera position in map pixels, set to the negated nWorkData[6] and nWorkData[7] on each
	 * drawBuffer call and passed to drawMap.
	 */
	public static int cameraL = 0;
	public static int cameraT = 0;
	public static int shakeVerticalFrame = 0;
	public static int shakeVerticalOffset = 0;


    protected boolean cntShow;      //是否显示
    protected byte cntModel;        //模式
    protected byte cntX; 
    protected byte cntY;
    protected short cntBlackVaule;  //黑屏的值
    protected boolean cntBswitch;
    protected boolean cntBlackScreen; //黑屏
    protected byte cntWScreen;      //白屏
    protected short cntVibrate;     //屏幕震动值
	private boolean isChipModel = false;
    public int mapWidth;			//地图宽
    public int mapHeight;			//地图高
	private int saveMapID = -1;

	/**
	 * Wrap-around tile buffer: map pixel (px, py) is stored at (px % mapBufferW, py % mapBufferH).
	 * Each side is two tiles larger than the view (see drawBuffer), so the whole visible tile
	 * range fits.
	 */
	private Image mapBuffer;
	private Graphics gMapBuffer;
	private int mapBufferW ;
	private int mapBufferH;

	private Games game;
	/**
	 * When true, the next drawBuffer checks whether the map id changed, and the next drawMap
	 * redraws the whole visible range. drawMap clears it.
	 */
	private static boolean m_updateBg = true;
	/**
	 * Vertical screen offset added to every blit destination in drawMap.
	 */
	private static int m_viewT = 0;
	short width;
	short height;

	/**
	 * The view size comes from disp.decWidth and nWorkClip[3]. The buffer image is created on the
	 * first drawBuffer call, not here.
	 */
	public BufferMap(Games game){
		tile_H = 16;
		tile_W = 16;
		mapBuffer = null;
		gMapBuffer = null;
		mapBufferW = 0;
		mapBufferH = 0;
		width = 0;
		height = 0;
		cntShow = false;
		
		this.game = game;
		width = game.disp.decWidth;
		height = game.nWorkClip[3];
	}
	/**
	 * Draws the whole buffer shifted by (px-x, py-y), clipped to a w by h rectangle at (px, py).
	 * The effect is to copy the buffer region at (x, y) to screen position (px, py).
	 */
	private void copyFromBuffer(Graphics g,int x,int y,int w,int h,int px,int py){
		g.setClip(px, py, w, h);
		g.drawImage(mapBuffer, px-x, py-y, 0);
	}
	/**
	 * Converts the camera pixel position to a tile range and updates only the buffer strips that
	 * have scrolled into view. It then copies the view out of the wrapping buffer in one, two or
	 * four pieces.
	 */
	private void drawMap(Graphics g,int _x,int _y) {
		int _x0 = (_x) / tile_W;
		// Example: width 240 gives _x1 = _x0 + 15 + 1, which is 17 columns. That matches the
		// buffer width of (15+2)*16 = 272 pixels.
		int _x1 = _x0 + ((width)/ tile_W) + 1;
		int _y0 = (_y) / tile_H;
		int _y1 = _y0 + ((height)/tile_H) + 1;

	    if (m_updateBg) {
	        m_updateBg = false;
	        drawMapBuffer(gMapBuffer, _x0, _y0, _x1, _y1);
	        m_prevX0 = _x0;
	        m_prevY0 = _y0;
	        m_prevX1 = _x1;
	        m_prevY1 = _y1;
	    }

	    // 显示变动部分
	    if (m_prevX0 != _x0) {
	        int x0,x1;
	        // Scrolling right, the new columns run from past the old right edge to _x1. Scrolling
	        // left, they run from _x0 to before the old left edge. The strip uses the new row
	        // range, and the row strip below uses the new column range, so the corner cell is
	        // drawn too.
	        if (m_prevX0 < _x0) {
	            x0 = m_prevX1 + 1;
	            x1 = _x1;
	        }else{
	            x0 = _x0;
	            x1 = m_prevX0 - 1;
	        }
	        drawMapBuffer(gMapBuffer, x0, _y0, x1, _y1);

	        m_prevX0 = _x0;
	        m_prevX1 = _x1;
	    }
	    if (m_prevY0 != _y0) {
	        int y0,y1;
	        if(m_prevY0 < _y0){
	            y0 = m_prevY1 + 1;
	            y1 = _y1;
	        }
	        else{
	            y0 = _y0;
	            y1 = m_prevY0 - 1;
	        }
	        drawMapBuffer(gMapBuffer, _x0, y0, _x1, y1);

	        m_prevY0 = _y0;
	        m_prevY1 = _y1;
	    }
		// Buffer coordinates of the view's top-left corner and its far edge. When the far edge is
		// not greater than the start, the view crosses the buffer's wrap seam on that axis.
		final int x = _x%mapBufferW;
		final int y = _y%mapBufferH;
		// 拷贝
		final int _x2 = (_x + width)%mapBufferW;
		final int _y2 = (_y + height)%mapBufferH;

		// Example: mapBufferW 272, width 240, _x 100 gives x 100 and _x2 68. Because 68 ≤ 100,
		// buffer columns 100..271 go to screen 0..171 and buffer columns 0..67 go to screen
		// 172..239.
		if (_x2 > x) {
			if (_y2 > y) 
			    copyFromBuffer(g, x, y, width, height, 0, m_viewT);
			else {
			    copyFromBuffer(g, x, y, width, height - _y2, 0, m_viewT);
			    copyFromBuffer(g, x, 0, width, _y2, 0, m_viewT + height - _y2);
			}
		} else {
			if (_y2 > y) {
			    copyFromBuffer(g, x, y, width - _x2, height, 0, m_viewT);
			    copyFromBuffer(g, 0, y, _x2, height, width - _x2, m_viewT);
			}
		    else {
		        copyFromBuffer(g, x, y, width - _x2, height - _y2, 0, m_viewT);
		        copyFromBuffer(g, x, 0, width - _x2, _y2, 0, m_viewT + height - _y2);
		        copyFromBuffer(g, 0, y, _x2, height - _y2, width - _x2, m_viewT);
		        copyFromBuffer(g, 0, 0, _x2, _y2, width - _x2, m_viewT + height - _y2);
		    }
		}
	}
	/**
	 * Draws tiles in the inclusive range, clamped to the map array, at their wrapped buffer
	 * positions. It is given the buffer's own Graphics, never the screen's.
	 */
	private void drawMapBuffer(Graphics g, int _x0, int _y0, int _x1, int _y1) {
	    if (_y0 < 0)
	        _y0 = 0;

	    if (_y1 > game.nMapData.length-1)
	        _y1 = game.nMapData.length-1;

	    if (_x0 < 0)
	        _x0 = 0;

	    if (_x1 > game.nMapData[0].length-1)
	        _x1 = game.nMapData[0].length-1;

	    short[] clip = new short[4];
	    clip[2] = (short)mapBufferW;
		clip[3] = (short)mapBufferH;
		
	    int tx;
	    final int tile_W = this.tile_W;
	    final int tile_H = this.tile_H;
	    // Tile coordinates are wrapped into the buffer once here. Each step then adds one tile
	    // size and subtracts the buffer size on overflow, avoiding a modulo per tile.
	    int ty = (_y0 * tile_H)%mapBufferH;
	    int a,b,id;
		while(_y0 <= _y1){
			tx = (_x0 * tile_W)%mapBufferW;
			for (int k = _x0; k <= _x1; ++k) {
			    a = game.nMapData[_y0][k];
			    b= game.mapInfo[1];
				// Ground id is the masked bit field times two, so it is always even. mapItem is
				// used in pairs: the image is at id-2 here, and FindRound reads the entry at id-1
				// for passability.
				id = ((a>>b)&game.nMask[0])*2;
	            if(id>0 && id<=game.mapItem.length){
		            game.disp.drawImg(g, game.mapItem[id-2], tx+tile_W/2,ty+tile_H/2, null, 0,mapBufferW,mapBufferH);
	            }else{
	    			// Cells with ground id 0, or id past the table, are filled black so stale
	    			// pixels from an earlier wrap do not show.
	    			g.setClip(tx, ty, tile_W, tile_H);
	    			g.setColor(0);
	    			g.fillRect(tx, ty, tile_W, tile_H);
	            }

		        a = game.nMapData[_y0][k];
		        b = game.mapInfo[2];
				id = ((a>>b)&game.nMask[1]);
				// Objects whose speed field ((>>4)&0x3f) is 40 are baked into the background
				// buffer here, clipped to the buffer. drawItem skips exactly these ids.
				if(id>0 && ((game.disp.nObjSpeed[game.nObjItem[0][id-1]] >> 4) & 0x3f)==40)
					game.disp.drawFrame(g,game.disp.nObjPos[game.nObjItem[0][id-1]][0], tx+tile_W/2, ty+tile_H/2, 0,-1,clip);
				tx += tile_W;
				if (tx >= mapBufferW)
		            tx -= mapBufferW;
			}
			_y0++;
	        ty += tile_H;
	        if (ty >= mapBufferH) 
	            ty -= mapBufferH;
		}
	}
	/**
	 * Moves the camera (nTurn, nTurnY) toward the player position on each axis. If the gap is more
	 * than 8, it moves a full step. If the gap is smaller than half a step, it snaps to the
	 * player. Otherwise it moves half a step. Example: speed byte 3 gives step 6 and half 3. A gap
	 * of 20 moves 6, a gap of 5 moves 3, and a gap of 2 moves 2.
	 */
	public void PlayerCenter(XObj player){
		short old_x = game.nTurn;
		short old_y = game.nTurnY;
		
		int step = player.nByteData[22]*2;//移动速率
		int half = step/2;
		
		short d = player.nShortData[0];//玩家水平位置
		if(d>game.nTurn){
			if(d-game.nTurn>8)game.nTurn+=step;
			else if(half>d-game.nTurn)game.nTurn+=(d-game.nTurn);
			else game.nTurn+=half;
		}else if(d<game.nTurn){
			if(d-game.nTurn<-8)game.nTurn-=step;
			else if(half>game.nTurn-d)game.nTurn-=(game.nTurn-d);
			else game.nTurn-=half;
		}
		
		short dY = player.nShortData[1];//玩家垂直位置
		if(dY>game.nTurnY){
			if(dY-game.nTurnY>8)game.nTurnY+=step;
			else if(half>dY-game.nTurnY)game.nTurnY+=(dY-game.nTurnY);
			else game.nTurnY+=half;
		}else if(dY<game.nTurnY){
			if(dY-game.nTurnY<-8)game.nTurnY-=step;
			else if(half>game.nTurnY-dY)game.nTurnY-=(game.nTurnY-dY);
			else game.nTurnY-=half;
		}
		
		// Compares the player with the camera as it was before this call. setCenter runs and bit 2
		// of bUpdate is set whenever the camera was not already on the player.
		if(dY!=old_y||d!=old_x){
			game.setCenter(game.nTurn, game.nTurnY, false,false);
			game.bUpdate|=2;
		}
	}

	public void display(Graphics g){
		drawMap(g, cameraL, cameraT);
	}
	/**
	 * Synchronized on this instance so the buffer and camera state are not changed while a frame
	 * is drawn from them. Afterwards the clip is reset to the full view.
	 */
	public void drawBuffer(Graphics g){
		synchronized(this){
			//初始化地图视口位置
			cameraL = -(game.nWorkData[6]);
			cameraT = -(game.nWorkData[7]);

			if(mapBuffer==null){
				// Two extra tiles per axis let a view that is not tile-aligned plus its partial
				// edge tiles fit without overlapping itself.
				mapBufferW = (width/tile_W+2) * tile_W;
				mapBufferH = (height/tile_H+2) * tile_H;
				mapBuffer = Image.createImage(mapBufferW,mapBufferH);
				gMapBuffer = mapBuffer.getGraphics();
			}

			if(m_updateBg){
                int mapID = game.getSetStatus(2,0,false);
                // Position and size are reloaded only when the map id changes, so
                // reinitialising the same map keeps the existing map dimensions.
                if (saveMapID != mapID) {
                    saveMapID = mapID;
                    mapWidth = game.nWorkData[8]; //地图宽
                    mapHeight = game.nWorkData[9]; //地图高
                    cameraL = -(game.nWorkData[6]);
                    cameraT = -(game.nWorkData[7]);
                }
                cameraL_Pre = cameraL;
                cameraT_Pre = cameraT;
			}
			if(cameraL_Pre != cameraL || cameraT_Pre != cameraT){
				cameraL_Pre = cameraL;
				cameraT_Pre = cameraT;
			}
			//显示背景地图
			display(g);
			g.setClip(0,0,width,height);
		}
	}
	/**
	 * Walks visible grid rows from work[3] to work[5]+5 and columns from work[4]+3 down to
	 * work[2]-3, clamped to the map. gridToPos is given work as its output, and work[0] and
	 * work[1] are then read as the screen position. Screen position is stepped by mapInfo offsets
	 * per column and per row. A second pass over the same cells draws hit effects above everything
	 * from the first pass.
	 */
	public void drawItem(Graphics g){
		if(game.nMapData!=null){
			short[] work = game.nWorkData;

			int endX = work[4]+3;
			if(endX> (game.nMapData[0].length-1))endX = (game.nMapData[0].length-1);
			game.gridToPos(endX, work[3], work);
			int rowX = work[0]+(work[6]);
			int rowY = work[1]+(work[7]);

			int index = 0;
			XObj temp=null;
			int clipX = game.mapInfo[10]>>1;
			int clipY = game.mapInfo[11]>>1;
			int k = work[3];
			int loop = work[5]+5;
			int startX = work[2]-3;
			if(startX<0)startX = 0;
			if(loop> (game.nMapData.length)) loop = game.nMapData.length;
			boolean visibleCell;
			int objIndex=0;
			int magicIndex=0;
			int x,y,a,b,id;
			for(; k<loop; k++,rowX+=game.mapInfo[9],rowY+=game.mapInfo[8]){
				//循环每一行
				y = rowY;
				x = rowX;
				for(int col = endX; col>=startX; col--){
					// A cell counts as visible if its box, half mapInfo[10] wide and half
					// mapInfo[11] high, reaches into nWorkClip widened by 72 px at the sides and
					// 120 px at the bottom.
					visibleCell = ((x+clipX)>game.nWorkClip[0]-72)&&((y+clipY)>game.nWorkClip[1])&&((x-clipX)<game.nWorkClip[2]+72)&&((y-clipY)<game.nWorkClip[3]+120);
					//绘制地图上的物件
					if (visibleCell) {
						a = game.nMapData[k][col];
						b = game.mapInfo[2];
						id = (a>>b)&game.nMask[1];
						// While cntWScreen is a positive even number, or the black screen is on,
						// map objects are not drawn. Odd values of cntWScreen show them, which
						// gives a flashing effect with runWhiteScreen.
						if(id>0&&!cntBlackScreen&&(cntWScreen==0 || cntWScreen%2==1)){
								if(((game.disp.nObjSpeed[game.nObjItem[0][id-1]] >> 4) & 0x3f)!=40) {
									game.disp.drawFrame(g,game.disp.nObjPos[game.nObjItem[0][id-1]][0], x, y, game.nGameStatus[0]/2, -1,game.nWorkClip);
								}
						}
					}
					// objIndex keeps its value across cells, so drawObjs must be ordered the same
					// way as the walk: row ascending, and within a row column descending. A sprite
					// is drawn once the walk reaches its cell; sprites in cells that are not
					// visible are passed over without drawing.
					for(; objIndex<game.drawObjs.size(); objIndex++){
						temp = (XObj)game.drawObjs.elementAt(objIndex);
						if ((temp.nByteData[1] > k) ||
							((temp.nByteData[1] == k) &&
							 (temp.nByteData[0] < col))) {
							break;
						}

						if(visibleCell) {
							// The player is skipped while nDraw is set; otherwise its extra effect
							// layers are drawn around it.
							if(temp == game.player){
								if(!game.player.nDraw){
									temp.drawFuMo(g,game.nWorkClip);	//伏魔效果
									temp.draw(g,game.nWorkClip);		//伏魔之后画player
									temp.drawLingYu(g,game.nWorkClip);	//领域
									temp.drawMagic(g,game.nWorkClip);	//魔法
									temp.drawBiaoQing(g,game.nWorkClip);//表情							
								}
								continue;
							}
							temp.draw(g,game.nWorkClip);
							temp.drawMagic(g,game.nWorkClip);
							temp.drawBiaoQing(g,game.nWorkClip);
						}
					}
					// Magics are interleaved the same way using their nPos cell. An entry with
					// nPos[3] of -1 is passed over and ends magic drawing for this cell; the next
					// cell resumes after it.
					for(;magicIndex<game.gamesData.magics.size();){
						Magic magic = (Magic)game.gamesData.magics.elementAt(magicIndex);
						if(magic.nPos[3]==-1){
							magicIndex++;
							break;
						}
						if((magic.nPos[1]>k) ||
							 (magic.nPos[1]==k)&&(magic.nPos[0]<col))
							break;
						if(visibleCell)
							magic.draw(g,game.nWorkClip);
						magicIndex++;
					}
					
					x -= game.mapInfo[6];
					y += game.mapInfo[7];
				}
			}
			rowX = work[0]+(work[6]);
			rowY = work[1]+(work[7]);
			
			index = 0;
			k = work[3];
			for(; k<loop; k++){
				//循环每一行
				y = rowY;
				x = rowX;
				for(int col = endX; col>=startX; col--,x -= game.mapInfo[6],y += game.mapInfo[7]){
					// Hit effects use a wider margin of 144 px at the sides and 192 px at the
					// bottom.
					visibleCell = ((x+clipX)>game.nWorkClip[0]-144)&&((y+clipY)>game.nWorkClip[1])&&((x-clipX)<game.nWorkClip[2]+144)&&((y-clipY)<game.nWorkClip[3]+192);
					for(; index<game.drawObjs.size(); index++){
						temp = (XObj)game.drawObjs.elementAt(index);
						if ((temp.nByteData[1] > k) ||
								((temp.nByteData[1] == k) &&
								 (temp.nByteData[0] < col))) {
								break;
							}
						
						if(visibleCell) {
							if(temp == game.player){
								if(!game.player.nDraw){
									temp.drawHit(g,game.nWorkClip);
								}
								continue;
							}
							temp.drawHit(g,game.nWorkClip);
						}
					}
				}
				rowX += game.mapInfo[9];
				rowY += game.mapInfo[8];
			}

			// In player states 11, and 12 without nDraw, the player is drawn again on top of all
			// sprites and effects.
			if(game.player.nByteData[10]==11||(game.player.nByteData[10]==12&&!game.player.nDraw)){
				game.player.drawFuMo(g,game.nWorkClip);//伏魔效果
				game.player.draw(g,game.nWorkClip);//伏魔之后画player
			}
		}
	}
	/**
	 * Setting the static m_updateBg makes the next frame redraw the whole buffer and re-check the
	 * map id. The effect counters are also reset to their idle values.
	 */
	public void init(){
		m_updateBg = true;
		cntWScreen = 0;//白屏
		cntBlackScreen = false;//黑屏
		cntVibrate = 0;
		cntModel = 0;
		cntY = 0;
		cntX = 0;
		cntBswitch = false;
		cntBlackVaule = 0;
	}
    /**
     * Fills the view black while cntBlackScreen is set. It returns whether it drew, so the caller
     * knows the view is covered.
     */
    boolean runBlackScreen(Graphics g) {
	    boolean isDraw = false;
	    if (cntBlackScreen) {
	        g.setColor(0);
	        g.fillRect(0, 0, this.width, this.height);
	        isDraw = true;
	    }
	    return isDraw;
    }
    
	/**
	 * Letterbox bars grow by 4 px per call up to 40 while cntBswitch is set, and shrink by 4 px
	 * per call once it is cleared. Starting from 0, the bars reach 40 after ten calls.
	 */
	void runPullBlackScreen(Graphics g) {
	    if (cntBswitch) {
	        if (cntBlackVaule < 40)cntBlackVaule = (short)(cntBlackVaule + 4);
	        g.setColor(0);
	        g.fillRect(0, 0, this.width, cntBlackVaule);
	        g.fillRect(0, game.disp.decHeight - cntBlackVaule, this.width, game.disp.decHeight);
	    } else if (cntBlackVaule > 0){
	        cntBlackVaule = (short)(cntBlackVaule - 4);
	        g.setColor(0);
	        g.fillRect(0, 0, this.width, cntBlackVaule);
	        g.fillRect(0, game.disp.decHeight - cntBlackVaule, this.width, game.disp.decHeight);
	    }
	}

	/**
	 * While cntVibrate is positive, it counts down once per call and shifts g by cntX, cntY, each
	 * (getRand(3)-1)*3. Bit 1 of cntModel keeps the current X offset and bit 2 keeps the current Y
	 * offset. When the count ends, the offsets are set to 0 on that same call, and cntModel is
	 * cleared on the next one.
	 */
	protected void runVibrate(Graphics g) {
	    if(cntVibrate<=0){
	        cntModel = 0;
	    }else{
	        if(cntVibrate>0){cntVibrate--;}
	        if ((cntModel & 1) == 0) {
	            cntX = (byte)((game.getRand(3) - 1) * 3);
	        }
	        if ((cntModel & 2) == 0) {
	            cntY = (byte)((game.getRand(3) - 1) * 3);
	        }
	        if (cntVibrate <= 0) {
	            cntY = 0;
	            cntX = 0;
	        }
	        g.translate(cntX, cntY);
	    }
	}
	/**
	 * Fills the view white on positive even values of cntWScreen and returns whether it drew.
	 */
	boolean runWhiteScreen(Graphics g){
		boolean isDraw = false;
		if(cntWScreen>0&&cntWScreen%2==0){
			g.setColor(0xffffff);
			g.fillRect(0, 0, this.width, this.height);
			isDraw = true;
		}
		return isDraw;
	}
}
