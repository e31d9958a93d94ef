/*
 * Holds static game-wide flags; the constructor stores itself as the instance, clears MoreGame and
 * sets MainDisp.bSleepThread.
 */
package com.yc;

public class MainMIDlet{

	/**初始化全局变量**/
	public static boolean doGame = false;
	public static boolean MoreGame = false ;
	/**跳过Logo动画**/
	public static final boolean NOLOGO = false ;
	public static MainMIDlet instance ;
	/**最根本的，负责所有界面刷新、绘图处理的画布**/
	public static MainDisp disp ;
	
	public MainMIDlet() {
		/*****初始化 代码*****/
			instance = this ;
			MoreGame = false ;
			MainDisp.bSleepThread = true ;

	}
	private int feeMode = -1;
}
