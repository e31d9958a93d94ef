package com.yc;

import sevn.android.api.lcdui.Graphics;

/**
 * A spell or bullet, pooled in GamesData.magics. It plays the animation of its object at its
 * pixel position, flying in its direction when the object's speed word gives it a pace, and
 * strikes for its owner on the frames that carry an attack shape. nPos[3] is -1 once it is spent.
 */
public class Magic {
	protected Games game;
	/** [0] column, [1] row, [3] live (>= 0) or free (-1), [11] kept in the sorted list */
	short[] nPos = new short[12];
	/** pixel position; [1] orders the list */
	short[] nPelsPos = new short[2];
	private short[] frames;
	private int objSpeed;
	private int dir;
	private int damagePoint;
	private XObj owner;
	private int frame;
	private int tick;

	public Magic(Games game) {
		this.game = game;
		nPos[3] = -1;
	}

	/**
	 * Starts the magic at (x, y). anim holds its animation rows, one per direction when it has
	 * four or more.
	 */
	void setBullet(int x, int y, short[][] anim, int objSpeed, int flyID, int dir, int damagePoint, XObj owner, int index) {
		nPelsPos[0] = (short) x;
		nPelsPos[1] = (short) y;
		// With fewer than four rows, row 0 serves every direction.
		frames = anim[anim.length >= 4 ? dir & 3 : 0];
		this.objSpeed = objSpeed;
		this.dir = dir & 3;
		this.damagePoint = damagePoint;
		this.owner = owner;
		frame = 0;
		tick = 0;
		nPos[3] = 0;
		nPos[11] = 1;
		game.posToGrid(x, y, nPos, true);
	}

	/** One tick: fly, strike, and advance the animation; the last frame spends it. */
	void run() {
		// The top byte of objSpeed is the pace in pixels per tick, and the low four bits are the
		// frame delay. For example, 0x05000003 flies 5 pixels a tick and steps a frame every 3
		// ticks.
		int pace = (objSpeed >> 24) & 0xff;
		if (pace > 0) {
			short[] p = game.getNewPos(nPelsPos[0], nPelsPos[1], pace, dir);
			game.posToGrid(p[0], p[1], nPos, true);
			// A wall spends the magic before it moves, with no strike that tick.
			if (game.isWall(nPos[0], nPos[1])) {
				nPos[3] = -1;
				return;
			}
			nPelsPos[0] = p[0];
			nPelsPos[1] = p[1];
		}
		int delay = objSpeed & 0xf;
		// A delay of 0 or 1 steps a frame every tick.
		if (delay > 1 && ++tick % delay != 0) {
			return;
		}
		strike();
		// The last frame still strikes before the magic is spent.
		if (++frame >= frames.length) {
			nPos[3] = -1;
		}
	}

	/** Hits what the frame's attack shape covers, as its owner's attack. */
	private void strike() {
		if (owner == null) {
			return;
		}
		int data = game.disp.getKeyFrameData(frames[frame]);
		int shape = (data >> 8) & 0x7ff;
		// -1 means the frame has no data, and shape 0x7ff means no attack shape.
		if (data == -1 || shape == 0x7ff) {
			return;
		}
		int area = game.disp.getArea(shape);
		// The box count is in the top five bits. Box i reads words shape + 2i and shape + 2i + 1,
		// each corner 10 bits biased by 512: for example, 500 gives -12 from the magic's position.
		int n = (area >> 27) & 0x1f;
		for (int i = 0; i < n; i++) {
			int a = game.disp.getArea(shape + i * 2);
			int b = game.disp.getArea(shape + i * 2 + 1);
			short[] rect = { (short) (((a >> 16) & 0x3ff) - 512 + nPelsPos[0]), (short) ((a & 0x3ff) - 512 + nPelsPos[1]),
					(short) (((b >> 16) & 0x3ff) - 512 + nPelsPos[0]), (short) ((b & 0x3ff) - 512 + nPelsPos[1]) };
			owner.RunAttack(rect, damagePoint, (byte) 0);
		}
	}

	void draw(Graphics g, short[] clip) {
		game.disp.drawFrame(g, frames, nPelsPos[0] + game.nWorkData[6], nPelsPos[1] + game.nWorkData[7], frame, -1, clip);
	}
}
