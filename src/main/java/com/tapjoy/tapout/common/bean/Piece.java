package com.tapjoy.tapout.common.bean;

/**
 * One piece of a level: a boat of 2 to 4 cells, the sailor's boat, or a one-cell buoy, placed by
 * its top-left cell. Attributes missing from the level file keep these defaults.
 */
public class Piece 
{
	/**
	 * The getters unbox these, so a null passed to a Boolean setter makes the getter throw
	 * NullPointerException.
	 */
	Boolean horizontal = Boolean.TRUE;
	int size = 2;
	int x = 0;
	int y = 0;
	Boolean magicPiece = Boolean.FALSE;
	Boolean buoy = Boolean.FALSE;
	
	public boolean isHorizontal() {
		return horizontal;
	}
	public void setHorizontal(Boolean horizontal) {
		this.horizontal = horizontal;
	}
	public int getSize() {
		return size;
	}
	public void setSize(int size) {
		this.size = size;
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
	public boolean isMagicPiece() {
		return magicPiece;
	}
	public void setMagicPiece(Boolean magicPiece) {
		this.magicPiece = magicPiece;
	}
	public boolean isBuoy() {
		return buoy;
	}
	public void setBuoy(Boolean buoy) {
		this.buoy = buoy;
	}
}
