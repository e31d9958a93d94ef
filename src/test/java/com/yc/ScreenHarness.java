package com.yc;

import static org.junit.Assert.assertTrue;

/** Steps for the role-menu screens: the menu key, keys that lead to a screen, dialogs, NPCs. */
public abstract class ScreenHarness extends Harness {

	/** The menu key, held for a tick as a finger does: the field opens the menu only then. */
	protected void openMenu() throws Exception {
		disp.keyPressed(MainDisp.KEY_SOFTKEY1);
		tick(1);
		disp.keyReleased(MainDisp.KEY_SOFTKEY1);
		// Opening the menu shows no dialog, so the tick after the release ends.
		assertTrue(tick(1));
	}

	/** A key, then a tick more so that a screen it switched to is open; false while a dialog waits. */
	protected boolean key(int k) throws Exception {
		press(k);
		// The second tick lets a screen the key switched to open.
		return tick(2);
	}

	/** The text of the dialog that is waiting. */
	protected String dialog() throws Exception {
		// Fails if no dialog shows within five seconds.
		waitFor(() -> Dialog.strInfo != null, 5000);
		return String.join("", Dialog.strInfo);
	}

	/**
	 * After the alert StrWords[85] (not enough money) the game offers the paid gold pack: a
	 * confirmation screen, answered here with back.
	 */
	protected void declineGoldPack() throws Exception {
		waitFor(() -> screen() instanceof UI_SMS_Confirm, 5000);
		press(MainDisp.KEY_SOFTKEY2);
		assertTrue(finish(3000));
	}

	protected int status() {
		return game.getSetStatus(0, 0, false);
	}

	protected Object screen() {
		// The head of nother is the screen shown; null when none is.
		return game.nother.isEmpty() ? null : game.nother.elementAt(0);
	}

	/** Stands left of the NPC of trigger id, facing it, and presses OK, as a player walking up would. */
	protected void talkTo(int trigger) throws Exception {
		XObj npc = npc(trigger);
		standAt(npc.nByteData[0] - 1, npc.nByteData[1], 1);
		tick(1);
		press(MainDisp.KEY_SOFTKEY3);
	}

	/** Talks to the elder and says yes: his text, his question, then his task offer waits. */
	protected void askElder() throws Exception {
		talkTo(1);
		// Up to 20 ticks; each dialog on the way is answered yes.
		for (int i = 0; i < 20 && !(screen() instanceof UI_Task); i++) {
			if (!tick(1)) {
				answer(MainDisp.KEY_SOFTKEY1);
			}
		}
		assertTrue(screen() instanceof UI_Task);
	}
}
