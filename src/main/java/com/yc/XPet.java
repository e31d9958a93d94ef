package com.yc;

/**
 * The player's pet: a combatant with the type-47 AI, which follows the player and casts the
 * player's learned pet skills at nearby enemies.
 */
public class XPet extends XObj {
	public XPet(Games game) {
		super(game);
		init(true);
	}
}
