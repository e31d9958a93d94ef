/*
 * Picks one of two modes at construction, from game.nTaskMap. In offer mode it shows task
 * nTaskType and marks it taken on confirm. In list mode it shows every taken or done task with its
 * progress (column 4) out of its goal (column 3), plus the selected task's description. Column 0
 * of a task row holds its state: 1 taken, 2 done.
 */
package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * Tasks. Opened by a script (nTaskMap -1) it offers task nTaskType: confirm accepts it, back
 * declines, and the script goes on. As role-menu tab 5 (status 11) it lists the tasks taken,
 * with their progress.
 */
public class UI_Task extends GameUI {
	private final boolean offer;
	private final int nTask;

	public UI_Task(Games _g) {
		super(_g);
		disp = _g.disp;
		// The mode and task are read once, so changes to nTaskMap or nTaskType while the screen is
		// open are not seen.
		offer = game.nTaskMap == -1;
		nTask = game.nTaskType;
	}

	/** The ids of the tasks taken or done. */
	int[] taken() {
		int n = 0;
		// Collects matching ids in order, then copies them to an array of exact length, which is
		// empty when no task is taken.
		int[] ids = new int[game.nGameTask.length];
		for (int i = 0; i < game.nGameTask.length; i++) {
			if (game.nGameTask[i][0] == 1 || game.nGameTask[i][0] == 2) {
				ids[n++] = i;
			}
		}
		int[] r = new int[n];
		System.arraycopy(ids, 0, r, 0, n);
		return r;
	}

	/** Part k ("name/description") of task t's text. */
	String text(int t, int k) {
		String[] s = { "" };
		disp.vecGetSetData(disp.nTaskData, t, 0, 0, s, false);
		String[] parts = MainDisp.splitString(s[0], '/');
		// A record with fewer parts gives "", so a text with no '/' has an empty description.
		return k < parts.length ? parts[k] : "";
	}

	void doKey(int key, int repeat, int pointer) {
		disp.ClearPointerRect();
		if (pointer != 0) {
			game.disp.playSound(32);
			disp.clearPointer();
			// Offer mode answers taps through the corner buttons, list mode through the role tabs.
			key = offer ? cornerKey(5, pointer >> 16, pointer & 0xffff) : tabTap(5, pointer >> 16, pointer & 0xffff);
		}
		if (offer) {
			if (key == MainDisp.KEY_SOFTKEY1 || key == MainDisp.KEY_NUM5 || key == MainDisp.KEY_SOFTKEY3) {
				// Accepting sets the state to taken and the progress to 0, even for a task that
				// was already under way.
				game.nGameTask[nTask][0] = 1;
				game.nGameTask[nTask][4] = 0;
				ExitGameUI();
				return;
			}
			if (key == MainDisp.KEY_SOFTKEY2) {
				ExitGameUI();
				return;
			}
		} else if (tabKey(key, 5, taken().length)) {
			return;
		}
		disp.clearKey();
		disp.clearPointer();
		nDrawClass = 5;
		game.bUpdate |= 1;
	}

	void drawUI(Graphics g, int clip) {
		drawRole(g, 5, 0);
		short[] pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 5, 2);
		int x = MainDisp.decWidth / 2 - 150;
		int y = pos[1] + 6;
		int lineH = disp.nLineH;
		if (offer) {
			MainDisp.drawDString(text(nTask, 0), x, y, g, 0x5A362C, 0xD09568);
			String[] desc = disp.splitString(text(nTask, 1), 300, false, 0, true);
			for (int i = 0; i < desc.length; i++) {
				MainDisp.drawDString(desc[i], x, y + (i + 1) * lineH, g, 0x5A362C, 0xD09568);
			}
			// An offered task always shows 0 progress toward its goal.
			MainDisp.drawDString("0/" + game.nGameTask[nTask][3], x, y + (desc.length + 1) * lineH, g, 0x5A362C, 0xD09568);
		} else {
			int[] ids = taken();
			for (int i = 0; i < ids.length; i++, y += lineH + 4) {
				byte[] t = game.nGameTask[ids[i]];
				// Done tasks are drawn in green, taken ones in brown.
				MainDisp.drawDString(text(ids[i], 0), x + 10, y, g, t[0] == 2 ? 0x1E7A1E : 0x5A362C, 0xD09568);
				MainDisp.drawDString(t[4] + "/" + t[3], x + 220, y, g, t[0] == 2 ? 0x1E7A1E : 0x5A362C, 0xD09568);
				if (nUILayer == 1 && i == nGoodsSelY) {
					int d = game.nGameStatus[0] / 2 % 3 + 1;
					disp.drawUI(g, disp.uiSTRole, x + 280 + d, y + lineH / 2 + d, 5, 2, null);
				}
			}
			// The check keeps a selection beyond the list from indexing ids; the description
			// continues below the last task row.
			if (nUILayer == 1 && nGoodsSelY < ids.length) {
				String[] desc = disp.splitString(text(ids[nGoodsSelY], 1), 300, false, 0, true);
				for (int i = 0; i < desc.length; i++, y += lineH) {
					MainDisp.drawDString(desc[i], x + 10, y + 4, g, 0x8A5A30, 0xD09568);
				}
			}
		}
		pos = disp.Fin_getFrame(null, disp.uiSTStatus, MainDisp.decWidth / 2, MainDisp.decHeight / 2, 5, 1);
		drawButton(g, MainDisp.decWidth - pos[0], pos[1], offer ? 3 : 2);
		game.bUpdate = 0;
	}
}
