/*
 * Describes one level: an id, a board fixed at 6 wide and 7 high by the constructor, and the list
 * of pieces placed on it, all exposed through plain getters and setters.
 */
package com.tapjoy.tapout.common.bean;

import java.util.ArrayList;

public class TapOutLevel 
{
	int id = 0;
	final int width;	
	final int height;
	ArrayList<Piece> pices;
	
	public TapOutLevel() 
	{
		width = 6;
				
		height = 7;
		
		pices = new ArrayList<Piece>();
	}
	
	public int getId() {
		return id;
	}
	public void setId(int level) {
		this.id = level;
	}
	public ArrayList<Piece> getPices() {
		return pices;
	}
	public void setPices(ArrayList<Piece> pices) {
		this.pices = pices;
	}
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
