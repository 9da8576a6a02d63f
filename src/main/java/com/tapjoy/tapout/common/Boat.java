package com.tapjoy.tapout.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.tapjoy.tapout.common.bean.Piece;
import com.tapjoy.tapout.common.utility.TapOutConfig;

/**
 * A piece on the board, in board units (a cell is TapOutConstants.blockSize). Its graphic's width
 * and height are its extent. After a release it slides to its target cell, one step per frame; the
 * sailor's boat's exit run carries it off the right edge.
 */
public class Boat {

	/** Board units moved per frame. */
	private static final int STEP = 10;

	/**
	 * Top-left corner in board units. Cell (3,1) is x 159, y 53.
	 */
	private int x;
	private int y;
	private final int size;
	private final boolean horizontal;
	private final boolean magicPiece;
	private boolean buoy;
	private final Bitmap graphic;

	/** Lane limits, set when the boat is grabbed. */
	private int toLeft;
	private int toRight;
	private int toUp;
	private int toDown;

	/** Last finger position that drag() measures from. */
	private int oldX;
	private int oldY;

	/** Where the current drag began. */
	private int startingX;
	private int startingY;

	private boolean movingForward;
	private boolean movingBackward;
	private boolean animateToEnd;
	private boolean animationStarted;
	private boolean endAnimationStarted;
	private int targetX;
	private int targetY;

	public Boat(Piece piece, Context context) {
		x = piece.getX() * TapOutConstants.blockSize;
		y = piece.getY() * TapOutConstants.blockSize;
		size = piece.getSize();
		horizontal = piece.isHorizontal();
		magicPiece = piece.isMagicPiece();
		buoy = piece.isBuoy();
		TapOutConfig config = TapOutConfig.getTapOutConfig(context);
		// Buoy is checked first, so a piece flagged both buoy and magic draws as a buoy.
		if (buoy) {
			graphic = config.getBuoyBitmap();
		} else if (magicPiece) {
			graphic = config.getMagicBoat();
		} else if (size == 4) {
			graphic = horizontal ? config.getHorizontalBoatSize4() : config.getVerticalBoatSize4();
		} else if (size == 3) {
			graphic = horizontal ? config.getHorizontalBoatSize3() : config.getVerticalBoatSize3();
		} else {
			// Any other size, such as 1 or 5, gets the size-2 graphic.
			graphic = horizontal ? config.getHorizontalBoatSize2() : config.getVerticalBoatSize2();
		}
	}

	/**
	 * Starts the release slide. A flick goes to the lane's end in the direction of the drag
	 * (forward is right or up); otherwise the boat snaps to the next cell when it is more than
	 * blockSizeHalf into it, else back to the cell it is in.
	 */
	public void initAnimation() {
		// Starting from the current position keeps the axis the boat cannot move on unchanged.
		targetX = x;
		targetY = y;
		if (horizontal) {
			if (animateToEnd && movingForward) {
				// Subtracting the width lands the right edge on toRight. With toRight 320 and
				// width 106 the target is 214.
				targetX = toRight - graphic.getWidth();
			} else if (animateToEnd && movingBackward) {
				targetX = toLeft;
			} else {
				targetX = snap(x);
			}
		} else {
			if (animateToEnd && movingForward) {
				targetY = toUp;
			} else if (animateToEnd && movingBackward) {
				targetY = toDown - graphic.getHeight();
			} else {
				targetY = snap(y);
			}
		}
		animationStarted = true;
	}

	private static int snap(int position) {
		// With blockSizeHalf 26, 80 has remainder 27 and snaps on to 106, while 79 has remainder
		// 26 and goes back to 53.
		int remainder = position % TapOutConstants.blockSize;
		int cell = position - remainder;
		// Strictly greater, so a remainder equal to blockSizeHalf stays in the current cell. The
		// value read is whatever the last drag wrote.
		return remainder > TapOutConstants.blockSizeHalf ? cell + TapOutConstants.blockSize : cell;
	}

	/**
	 * Moves one step toward the target and returns true while under way. On arrival it ends the
	 * slide, counts a move when the boat ends in another cell than where the drag began, and
	 * returns false.
	 */
	public boolean hasStep(Canvas canvas, Context context) {
		// Arrival is checked before stepping, so the move counts on the call after the last step.
		if (x == targetX && y == targetY) {
			animationStarted = false;
			// Compared with the drag's start, so a tap or a drag that snaps back counts no move.
			if (x != startingX || y != startingY) {
				TapOutConfig config = TapOutConfig.getTapOutConfig(context);
				config.setMoves(config.getMoves() + 1);
			}
			return false;
		}
		// Clamped to the distance left, so it never overshoots. 23 units away takes steps of 10,
		// 10 and 3.
		x += Math.max(-STEP, Math.min(STEP, targetX - x));
		y += Math.max(-STEP, Math.min(STEP, targetY - y));
		return true;
	}

	/** True once the exit run has carried the boat past the board's right edge. */
	public boolean reachedEnd() {
		// Strictly past 320, so the left edge itself has left the board.
		return x > TapOutConstants.screenWidth;
	}

	public void onDraw(Canvas canvas, Context context) {
		if (endAnimationStarted) {
			// The exit run moves one STEP per drawn frame, so its speed follows the draw rate.
			x += STEP;
		}
		canvas.save();
		// Scales base units to device pixels. save and restore keep the scale from piling up
		// across boats.
		canvas.scale(TapOutConstants.DEVICE_FACTOR_X, TapOutConstants.DEVICE_FACTOR_Y);
		canvas.drawBitmap(graphic, x, y, null);
		canvas.restore();
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getSize() {
		return size;
	}

	public boolean isHorizontal() {
		return horizontal;
	}

	public boolean isMagicPiece() {
		return magicPiece;
	}

	public boolean isBuoy() {
		return buoy;
	}

	public void setBuoy(boolean buoy) {
		this.buoy = buoy;
	}

	public Bitmap getGraphic() {
		return graphic;
	}

	public int getToLeft() {
		return toLeft;
	}

	public void setToLeft(int toLeft) {
		this.toLeft = toLeft;
	}

	public int getToRight() {
		return toRight;
	}

	public void setToRight(int toRight) {
		this.toRight = toRight;
	}

	public int getToUp() {
		return toUp;
	}

	public void setToUp(int toUp) {
		this.toUp = toUp;
	}

	public int getToDown() {
		return toDown;
	}

	public void setToDown(int toDown) {
		this.toDown = toDown;
	}

	public int getOldX() {
		return oldX;
	}

	public void setOldX(int oldX) {
		this.oldX = oldX;
	}

	public int getOldY() {
		return oldY;
	}

	public void setOldY(int oldY) {
		this.oldY = oldY;
	}

	public void setStartingX(int startingX) {
		this.startingX = startingX;
	}

	public void setStartingY(int startingY) {
		this.startingY = startingY;
	}

	public void setMovingForward(boolean movingForward) {
		this.movingForward = movingForward;
	}

	public void setMovingBackward(boolean movingBackward) {
		this.movingBackward = movingBackward;
	}

	public void setAnimateToEnd(boolean animateToEnd) {
		this.animateToEnd = animateToEnd;
	}

	public boolean isAnimationStarted() {
		return animationStarted;
	}

	public boolean isEndAnimationStarted() {
		return endAnimationStarted;
	}

	public void setEndAnimationStarted(boolean endAnimationStarted) {
		this.endAnimationStarted = endAnimationStarted;
	}
}
