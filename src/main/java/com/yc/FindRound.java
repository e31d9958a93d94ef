/*
 * Finds a grid path with A* between two cells. Cells are blocked where bit 0 of nMAP is set;
 * setMapInit, setMap and setClearMap write that bit. startInit resets the preallocated Node grid,
 * seeds the open list with the start, then calls searchPath and result. On success, Result holds
 * short[]{x, y} steps ordered from the first move to the target. A FindRound object can be reused
 * for new searches through startInit, or emptied through release.
 */
package com.yc;

import java.util.Vector;

public class FindRound{
    short _x1, _y1, _x2, _y2;
    Vector open;
    Vector close;
    Vector Result;
    protected short nMDir[][];
    protected int nMAP[][];
    /**
     * One Node per cell, reused across searches. Node.in is 0 when untouched, 1 when on the open
     * list and 2 when closed.
     */
    protected Node[][] _node;
    Node current;
    Vector C_drawObjs;
    protected Games game;
    
    public FindRound(Games game, short nX1, short nY1, short nX2, short nY2, short nMDir[][],int Wid,int Hid){
    	this._x1 = nX1;
    	this._y1 = nY1;
    	this._x2 = nX2;
    	this._y2 = nY2;
    	this.game = game;
    	this.nMDir = nMDir;
    	nMAP = new int[Hid][Wid];
        open = new Vector(10);
        close = new Vector(10);
        Result = new Vector();
        _node = new Node[nMAP.length][nMAP[0].length];

        for(short i=0;i<nMAP.length;i++){
        	for(short j=0;j<nMAP[0].length;j++){
        		_node[i][j] = new Node(null,j,i);
        	}
        }
        current = new Node(null,nX1, nY1);
    }
    /**
     * The open list is not kept fully sorted. A node goes to the front if its f is no greater than
     * the current front's f, otherwise to the back. getLowestNode returns the front.
     */
    private void addOpenNode(Node node) {
        node.in = 1;
        if (open.size() == 0) open.addElement(node);
        else{
        	Node temp = (Node)open.elementAt(0);
            if (node.f <= temp.f) open.insertElementAt(node,0);
            else open.addElement(node);
        }
    }
    private Node getLowestNode() {
		if (open.size() == 0) return null;
	    return (Node)open.elementAt(0);
    }
    private void setFHG(Node node) {
		// Manhattan distance to the target, with each move costing 1 in g.
		int h = Math.abs(Math.abs(node.x - _x2) + Math.abs(node.y - _y2));
		node.g = (node.father.g + 1);
		node.f = (h + node.g);
    }
    /**
     * true drops all references; false only empties the three lists.
     */
    void release(boolean bSwitch) {
    	if(bSwitch){
	        open = null;
	        close = null;
	        Result = null;
	        _node = null;
	        current = null;
	        nMDir = null;
	        nMAP = null;
    	}else{
    		open.removeAllElements();
            open.trimToSize();
            close.removeAllElements();
            close.trimToSize();
            Result.removeAllElements();
            Result.trimToSize();
    	}
    }

	/**
	 * Runs only if the target was closed. It walks father links back from the target, inserting
	 * each cell at the front, and stops at the start node, which has no father. So the start cell
	 * is not part of Result.
	 */
	void result() {
        short[] step;
		Node node = _node[_y2][_x2];
		if((int)_node[_y2][_x2].in==2){
			while (node.father != null) {
				step = new short[2];
			    step[0] = node.x;
			    step[1] = node.y;
			    Result.insertElementAt(step,0);
			    node=node.father;
			}
		}
	}
	/**
	 * Ends when current is the target, closing it if needed. It returns early, with the target not
	 * closed, if the open list runs out.
	 */
	public void searchPath() {				//nMAP第0位为1的位置不能走
		while (true) {
			if ((current.x == _x2) && (current.y == _y2)) {
				if (current.in != 2) {
					current.in = 2;
					close.addElement(current);
				}
				break;
			}

			for (int i = 0; i < nMDir.length; i++) {
				short x = (short)(nMDir[i][0] + current.x);
		        short y = (short)(nMDir[i][1] + current.y);
		        
		        // A neighbour is accepted only if it lies inside the grid, differs from the
		        // current cell and has bit 0 clear.
		        if ((x >= 0) && (x < nMAP[0].length) && (y >= 0) && (y < nMAP.length) && !((x == current.x) && (y == current.y))&& ((nMAP[y][x]>>0&1) != 1))  {
					Node n = _node[y][x];
					if (n.in != 2) {
						if (n.in == 0) {
							n.in = 1;
							n.father = current;
							setFHG(n);
							addOpenNode(n);
						}else{
							// For a node already on the open list, the new father is kept if the
							// resulting f is not worse, and the node is then re-queued. Otherwise
							// the old father and scores are restored.
							Node old_father = n.father;
							n.father = current;
							int old_f = n.f;
							setFHG(n);
							if (n.f > old_f) {
							    n.father = old_father;
							    setFHG(n);
							}else{
								open.removeElement(n);
								addOpenNode(n);
							}
						}
					}
				}
		    }
			open.removeElement(current);
		    if (open.size() == 0) return;
			close.addElement(current);
			current.in = 2;				//采过的节点换成二
			current = getLowestNode();
		}
	}
	void setClearMap(int Xid,int Yid){
		nMAP[Yid][Xid] = (nMAP[Yid][Xid] & (~(1<<0)));
	}
	
	void setMap(int Xid,int Yid){
		nMAP[Yid][Xid] = (nMAP[Yid][Xid] | (1<<0));
	}
	/** 根据地图数据标记不可通行的格子 */
	void setMapInit(int nMapD[][]) {
		int id;
		short[]item;
		// Marks blocked cells, skipping the outer border of the map. Ground id below 2 (empty) is
		// blocked. Otherwise the low four bits of mapItem[id-1] decide: any set bit blocks the
		// cell.
		for(int i=1;i<nMapD.length-1;i++){
			for(int j=1;j<nMapD[0].length-1;j++){
				id = ((nMapD[i][j]>>game.mapInfo[1])&game.nMask[0])*2;
				if(id<2){
					this.nMAP[i][j] |= (1<<0);
				}else{
					item = game.mapItem;
					if((item[id-1]&0x000F)!=0){
						this.nMAP[i][j] |= (1<<0);
					}
				}
			}
		}
	}
	
	/**
	 * Must be called with the same nMAP size as the constructor, since the Node grid is not
	 * reallocated here.
	 */
	void startInit(short nX1, short nY1, short nX2, short nY2, short nMDir[][]){
		
		Result.removeAllElements();
		open.removeAllElements();
		close.removeAllElements();
		
		_x1 = nX1;
		_y1 = nY1;
		_x2 = nX2;
		_y2 = nY2;
    	this.nMDir = nMDir;
		
		for(short i=0;i<nMAP.length;i++){
	    	for(short j=0;j<nMAP[0].length;j++){
	    		_node[i][j].father = null;
	    		_node[i][j].x = j;
	    		_node[i][j].y = i;
	    		_node[i][j].in = 0;
	    	}
	    }
		current = new Node(null,nX1, nY1);
		// The start node's f is set to the maximum so its first neighbour always goes to the front
		// of the open list. Its g stays 0, so neighbours start at g 1.
		current.f = Integer.MAX_VALUE;
		addOpenNode(current);

		searchPath();
		result();
	}
	class Node {
		Node father;
		short in = 0;
		short x;
		short y;
		int f = 0;
		int g = 0;
		
		public Node(Node father, short x, short y) {
			this.father = father;
			this.x = x;
			this.y = y;
		}
	}
}
