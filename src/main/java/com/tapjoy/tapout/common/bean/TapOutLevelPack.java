/*
 * Groups the levels of one pack with its name, description, unlock flag and cost; the constructor
 * starts it with empty text, an empty level list, a locked state and zero cost, so callers can
 * fill it one field at a time through the setters.
 */
package com.tapjoy.tapout.common.bean;

import java.util.ArrayList;

public class TapOutLevelPack 
{
	String name;
	String description;
	ArrayList<TapOutLevel> tapOutLevels;
	boolean isUnlocked;
	int cost;
	
	public TapOutLevelPack() {
		name = "";
		description = "";
		tapOutLevels = new ArrayList<TapOutLevel>();
		isUnlocked = false;
		cost = 0;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ArrayList<TapOutLevel> getTapOutLevels() {
		return tapOutLevels;
	}
	public void setTapOutLevels(ArrayList<TapOutLevel> tapOutLevels) {
		this.tapOutLevels = tapOutLevels;
	}
	
	
	public void setUnlocked(boolean isUnlocked) {
		this.isUnlocked = isUnlocked;
	}
	public boolean isUnlocked() {
		return isUnlocked;
	}

	public int getCost() {
		return cost;
	}

	public void setCost(int cost) {
		this.cost = cost;
	}
}
