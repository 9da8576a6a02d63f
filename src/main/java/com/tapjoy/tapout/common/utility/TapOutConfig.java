/*
 * Holds the game's session state as a lazily created singleton: the decoded boat and buoy bitmaps,
 * the playable level packs, the current pack and 1-based level, and the moves and time of the
 * level in play. Construction parses the default pack into index 0 of the playable list, loads its
 * first level, then appends each stored unlocked pack after it. fetchNextLevel, updateLevelPack
 * and loadGameState move through packs and levels. The progress methods read and rewrite per-pack
 * records kept in shared preferences as comma-led ",id::moves::time" entries, under the base key
 * for the default pack and the base key plus "_" and the pack name for the others.
 */
package com.tapjoy.tapout.common.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import com.tapjoy.tapout.R;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.TapOutLevelPackParser;
import com.tapjoy.tapout.common.bean.TapOutLevel;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;

import java.util.ArrayList;
import java.util.HashMap;

public final class TapOutConfig 
{	
	private String TAG = "TapOutConfig";
	/**
	 * 1-based position of the current level within tapOutLevelPack; loadGameState reads index
	 * level-1, so it must stay between 1 and the pack's level count.
	 */
	private int level = 1;
	private TapOutLevel tapOutLevel;	
	/**
	 * Moves and time of the level in play; loadGameState resets both to 0.
	 */
	private int moves = 0;
	private long time = 0;
	/**
	 * Sums filled by getLevelPackSummary from the stored records of the current pack, zeroed at
	 * the start of each summary.
	 */
	private int totalMoves = 0;
	private long totalTime = 0;
	
	/**
	 * Chooses which preferences key holds the current pack's progress: the base beatedLevels key
	 * when true, that key plus "_" and the pack name when false.
	 */
	private boolean playingDefaultLevelPack = true;
	/**
	 * Index of tapOutLevelPack inside tapOutLevelPacks; fetchNextLevel and gameCompleted decide by
	 * it, and only fetchNextLevel, currentLevelPackIndex() and the setter change it.
	 */
	private int currentLevelPackIndex = 0;
	/**
	 * Set by totalNumberOfMoves: true when the finished level beat its stored move count.
	 */
	private boolean levelBestUpdated = false;
	private boolean isBuoyDialogShow = false;
	private String name;
	
	/**
	 * Single shared instance, created by getTapOutConfig(Context) and null until then.
	 */
	public static TapOutConfig tapOutConfig = null;
	private HashMap<String, TapOutLevelPack> tapOutLevelPacksMap;
	/**
	 * Playable packs: the default pack at index 0, then each unlocked pack in levelPackTitles
	 * order.
	 */
	private ArrayList<TapOutLevelPack> tapOutLevelPacks;
	/**
	 * One entry per title in levelPackTitles, locked or not, each carrying its cost.
	 */
	private ArrayList<TapOutLevelPack> downloadableLevelPacks;
	private TapOutLevelPack tapOutLevelPack;
	
	//Bitmaps for boats
	private Bitmap verticalBoatSize2;
	private Bitmap horizontalBoatSize2;
	
	private Bitmap verticalBoatSize3;
	private Bitmap horizontalBoatSize3;
	
	private Bitmap verticalBoatSize4;
	private Bitmap horizontalBoatSize4;
	
	private Bitmap magicBoat;
	
    private Bitmap buoyBitmap;
    
    private String primaryColor = null;
    
    /**
     * Parallel arrays: the title at index i costs levelPackCost[i]; the title is also passed to
     * the pack parser and forms the suffix of that pack's progress key.
     */
    private String []levelPackTitles = {"Advanced", "Outrageous", "Simply Commendable"};
    private int []levelPackCost = {90, 100, 110};

	private TapOutConfig(Context context) 
	{
		
		// With inScaled false, BitmapFactory keeps each drawable at its stored pixel size instead
		// of scaling it to the screen density.
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inScaled = false;
		
		tapOutLevelPacksMap = new HashMap<String, TapOutLevelPack>();
		tapOutLevelPacks = new ArrayList<TapOutLevelPack>();
		downloadableLevelPacks = new ArrayList<TapOutLevelPack>();
		
		verticalBoatSize2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.vboat2, op);
		horizontalBoatSize2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.hboat2, op);
		
		verticalBoatSize3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.vboat3, op);
		horizontalBoatSize3 = BitmapFactory.decodeResource(context.getResources(), R.drawable.hboat3, op);
		
		verticalBoatSize4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.vboat4,op);
		horizontalBoatSize4 = BitmapFactory.decodeResource(context.getResources(), R.drawable.hboat4,op);
		
		magicBoat = BitmapFactory.decodeResource(context.getResources(), R.drawable.magicboat, op);
		
		Log.i("info", "width: "+ magicBoat.getWidth()+"  height: "+ magicBoat.getHeight());
		buoyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.buoy, op);
		
		// Order matters: fetchCurrentLevel sets tapOutLevelPack, which loadGameState reads, and
		// unlocked packs are appended only afterwards so the default pack stays at index 0.
		fetchCurrentLevel(context);
		
		loadGameState();
		
		initDownloadableLevelPacks(context);
		
	}
	
	
	
	/**
	 * Advances one level, moving to the next playable pack past the last level and wrapping to the
	 * default pack after the last pack. For a 5-level pack at level 5, level becomes 6, which
	 * exceeds 5, so the next pack starts at level 1; at the last index it resets to pack 0. The
	 * choice uses currentLevelPackIndex, so that index must match tapOutLevelPack.
	 */
	public void fetchNextLevel() 
	{
		TapOutLog.i("currentLevelPackIndex", currentLevelPackIndex+"");
		level++;
		
		if(level <= tapOutLevelPack.getTapOutLevels().size()) 
		{
			TapOutLog.i("level","nextLevel"+level);
			TapOutLog.i("level2", name+" in");
			loadGameState();
		}
		else 
		{
			if(currentLevelPackIndex == tapOutLevelPacks.size()-1) 
			{
				currentLevelPackIndex = 0;
				tapOutLevelPack = tapOutLevelPacks.get(0);
				name = tapOutLevelPack.getName();
				TapOutLog.i("LevelPackName", name+" out");
				level = 1;
				playingDefaultLevelPack = true;
				TapOutLog.i("level2", name+" in if");
			}	
			else 
			{
				playingDefaultLevelPack = false;
				currentLevelPackIndex++;
				level = 1;
				tapOutLevelPack = tapOutLevelPacks.get(currentLevelPackIndex);
				name = tapOutLevelPack.getName();
				TapOutLog.i("level2", name+"");
			}

			TapOutLog.i("level","previousLevel"+level);
			loadGameState();
		}
		
	
	}
	
	/**
	 * Switches the current pack by its index in tapOutLevelPacks; level, currentLevelPackIndex and
	 * the loaded TapOutLevel stay as they were until a reload.
	 */
	public void updateLevelPack(int levlPackId) 
	{
			tapOutLevelPack = tapOutLevelPacks.get(levlPackId);
			name = tapOutLevelPack.getName();
	}
	
	/**
	 * Case-insensitive match on the pack name. The loop does not stop at a match, so with
	 * duplicate names the last one wins, and with no match the current pack is kept; level and
	 * currentLevelPackIndex are left unchanged.
	 */
	public void updateLevelPack(String levelPackName) 
	{ 
			for (int i = 0; i < tapOutLevelPacks.size(); i++) 
			{
				if(tapOutLevelPacks.get(i).getName().equalsIgnoreCase(levelPackName)) 
				{
					tapOutLevelPack = tapOutLevelPacks.get(i);
					name = tapOutLevelPack.getName();
				}		
			}
	}
	
	/**
	 * Restarts the current level: zeroes moves and time and reloads the same TapOutLevel.
	 */
	public void loadSameLevelAgain() 
	{
		loadGameState();
	
	}
	
	
	
	/**
	 * Runs after each change of level or pack: resets the per-level counters, picks the level at
	 * index level-1 and refreshes name; a level outside 1..size throws IndexOutOfBoundsException.
	 */
	private void loadGameState() 
	{	
		moves = 0;
		time = 0;
		tapOutLevel = tapOutLevelPack.getTapOutLevels().get(level-1);
		name = tapOutLevelPack.getName();
		TapOutLog.i("level", "array size "+tapOutLevelPack.getTapOutLevels().size());
		TapOutLog.i("level", "id "+tapOutLevel.getId());
	}
	
	/**
	 * Recomputes currentLevelPackIndex from the first playable pack whose name equals the current
	 * one exactly, case-sensitive unlike updateLevelPack(String); with no match the old index is
	 * kept.
	 */
	public void currentLevelPackIndex() 
	{
		for (int i = 0; i < tapOutLevelPacks.size(); i++) 
		{
			TapOutLevelPack tapOutLevelPack = tapOutLevelPacks.get(i);
			if(this.tapOutLevelPack.getName().equals(tapOutLevelPack.getName())) 
			{
				currentLevelPackIndex = i;
				break;
			}
		}
	}
	
	/**
	 * Creates the singleton on the first call only; later calls ignore the context and return the
	 * same instance.
	 */
	public static TapOutConfig getTapOutConfig(Context context)
	{
		if(tapOutConfig == null)
			tapOutConfig = new TapOutConfig(context);
		
		return tapOutConfig;
	}
	
	
	/**
	 * Returns null until getTapOutConfig(Context) has run once.
	 */
	public static TapOutConfig getTapOutConfig() 
	{
		return tapOutConfig;
	}
	

	public int getLevel() 
	{
		return level;
	}

	public void setLevel(int level) 
	{
		this.level = level;
	}

	public int getMoves() 
	{
		return moves;
	}

	public void setMoves(int moves) 
	{
		this.moves = moves;
	}


	public boolean isPlayingDefaultLevelPack() {
		return playingDefaultLevelPack;
	}

	public void setPlayingDefaultLevelPack(boolean playingDefaultLevelPack) {
		this.playingDefaultLevelPack = playingDefaultLevelPack;
	}

	/**
	 * Parses the default pack, makes it current and appends it to tapOutLevelPacks; the
	 * constructor runs it while the list is empty, so it lands at index 0.
	 */
	public void fetchCurrentLevel(Context context) 
	{	
		TapOutLevelPackParser tapOutLevelPackParser = new TapOutLevelPackParser();
		tapOutLevelPack = tapOutLevelPackParser.parseDefaultLevelPack(context);
		tapOutLevelPacks.add(tapOutLevelPack);
	}



	public Bitmap getHorizontalBoatSize2() {
		return horizontalBoatSize2;
	}



	public Bitmap getVerticalBoatSize2() {
		return verticalBoatSize2;
	}



	public TapOutLevel getTapOutLevel() {
		return tapOutLevel;
	}



	public Bitmap getMagicBoat() {
		return magicBoat;
	}



	public void setMagicBoat(Bitmap magicBoat) {
		this.magicBoat = magicBoat;
	}



	public Bitmap getHorizontalBoatSize3() {
		return horizontalBoatSize3;
	}



	public Bitmap getHorizontalBoatSize4() {
		return horizontalBoatSize4;
	}



	public Bitmap getVerticalBoatSize3() {
		return verticalBoatSize3;
	}



	public Bitmap getVerticalBoatSize4() {
		return verticalBoatSize4;
	}



	public Bitmap getBuoyBitmap() {
		return buoyBitmap;
	}



	public long getTime() {
		return time;
	}



	public void setTime(long time) {
		this.time = time;
	}



	public void setTapOutLevel(TapOutLevel tapOutLevel) {
		this.tapOutLevel = tapOutLevel;
	}



	public String getName() 
	{
		return name;
	}



	public HashMap<String, TapOutLevelPack> getTapOutLevelPacksMap() {
		return tapOutLevelPacksMap;
	}



	public ArrayList<TapOutLevelPack> getTapOutLevelPacks() {
		return tapOutLevelPacks;
	}



	/**
	 * True only when the player is on the last level of the default pack and that pack is not yet
	 * fully beaten.
	 */
	public boolean showUnbeatenlevels(Context context) 
	{
		if(!isLevelPackCompleted(context) && tapOutLevelPack.getTapOutLevels().size() == level && playingDefaultLevelPack) 
		{
			return true;
		}
		else 
		{
			return false;
		}
		
	}
	
	/**
	 * Checks every playable pack against its stored record: pack 0 uses the base key, each other
	 * pack the key plus "_" and its name. A pack fails if its record is empty or lacks ",id::" for
	 * any of its levels; the leading comma keeps id 3 from matching inside ",13::". An empty list
	 * returns true; a null list or any exception returns false.
	 */
	public boolean allLevelpacksBeated(Context context) 
	{
		SharedPreferences sharedPreferences = null;
		int k= 0;
		ArrayList<TapOutLevelPack> tapOutLevelPacks = this.tapOutLevelPacks;
		try 
		{
			if(tapOutLevelPacks != null) 
			{
				
				for (; k < tapOutLevelPacks.size(); k++) 
				{				
					if(k == 0) 
					{
						sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
						String beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels, "");
						if(beatedLevels.equals("")) 
						{
							return false;
						}	
						else 
						{
							for (int i = 0; i < this.tapOutLevelPacks.get(k).getTapOutLevels().size(); i++) 
							{
								TapOutLevel tapOutLevel = this.tapOutLevelPacks.get(k).getTapOutLevels().get(i);
								if(!beatedLevels.contains(","+tapOutLevel.getId()+"::")) 
								{
									return false;
								}
								else 
								{
									TapOutLog.i("bug", tapOutLevel.getId()+"");
								}
							}
							
						}
					}
					else 
					{
						sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
						String beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels+"_"+this.tapOutLevelPacks.get(k).getName(), "");
						if(beatedLevels.equals("")) 
						{
							return false;
						}
						else 
						{
							for (int i = 0; i < this.tapOutLevelPacks.get(k).getTapOutLevels().size(); i++) 
							{
								TapOutLevel tapOutLevel = this.tapOutLevelPacks.get(k).getTapOutLevels().get(i);
								if(!beatedLevels.contains(","+tapOutLevel.getId()+"::")) 
								{
									return false;
								}
							}
						}
					}
				}
				return true;
			}
			else 
			{
				return false;
			}
			
		}
		catch(Exception e) 
		{
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Same test as allLevelpacksBeated, but for the current pack alone, with the key chosen by
	 * playingDefaultLevelPack rather than by list index.
	 */
	public boolean isLevelPackCompleted(Context context) 
	{
		SharedPreferences sharedPreferences = null;
		String beatedLevels;

		if(playingDefaultLevelPack) 
		{
			sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
			beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels, "");
			if(beatedLevels.equals("")) 
			{
				return false;
			}	
			else 
			{
				for (int i = 0; i < tapOutLevelPack.getTapOutLevels().size(); i++) 
				{
					TapOutLevel tapOutLevel = tapOutLevelPack.getTapOutLevels().get(i);
					if(!beatedLevels.contains(","+tapOutLevel.getId()+"::")) 
					{
						return false;
					}
					else 
					{
						TapOutLog.i("bug", tapOutLevel.getId()+"");
					}
				}
				
				return true;
			}
		}
		else 
		{
			sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
			beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels+"_"+tapOutLevelPack.getName(), "");
			if(beatedLevels.equals("")) 
			{
				return false;
			}
			else 
			{
				for (int i = 0; i < tapOutLevelPack.getTapOutLevels().size(); i++) 
				{
					TapOutLevel tapOutLevel = tapOutLevelPack.getTapOutLevels().get(i);
					if(!beatedLevels.contains(","+tapOutLevel.getId()+"::")) 
					{
						return false;
					}
				}
				return true;
			}
		}
	}



	public boolean isLevelBestUpdated() {
		return levelBestUpdated;
	}



	public void setLevelBestUpdated(boolean levelBestUpdated) {
		this.levelBestUpdated = levelBestUpdated;
	}



	/**
	 * True when currentLevelPackIndex points at the last playable pack; with only the default pack
	 * loaded, size-1 is 0, so it is true at index 0.
	 */
	public boolean gameCompleted() 
	{
		if(currentLevelPackIndex == tapOutLevelPacks.size()-1) 
		{
			return true;
		}
		else 
		{
			return false;
		}
		
	}



	public void setGameCompleted(boolean gameCompleted) 
	{
		
	}
	
	public TapOutLevelPack getTapOutLevelPack() {
		return tapOutLevelPack;
	}
	
	
	public void setTapOutLevelPack(TapOutLevelPack tapOutLevelPack) {
		this.tapOutLevelPack = tapOutLevelPack;
	}



	/**
	 * Totals moves and time over the stored records of the current pack and returns them as
	 * {moves, time} strings, also leaving them in totalMoves and totalTime.
	 */
	public String[] getLevelPackSummary(Context context) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
		String beatedLevels = "";
		if(isPlayingDefaultLevelPack()) 
		{
			 beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels, "");
		}
		else 
		{
			 beatedLevels = sharedPreferences.getString(TapOutConstants.beatedLevels +"_"+tapOutLevelPack.getName(), "");
		}
		totalMoves = 0; 
		totalTime = 0; 
		if(!beatedLevels.equals("")) 
		{
			// Each record is stored as ",id::moves::time"
			String level;
			// Each comma starts a record running to the next comma or the end:
			// ",1::12::30,2::8::45" yields ",1::12::30" and ",2::8::45", giving 20 moves and 75
			// time; a comma at the very end is skipped by the continue.
			for (int i = 0; i < beatedLevels.length(); i++) 
			{
				if(beatedLevels.charAt(i) == ',') 
				{
					int indexStart = i;
					int indexEnd = indexStart;
					if(indexEnd < beatedLevels.length()-1) 
					{
						indexEnd++;
					}
					else 
					{
						continue;
					}
				
				
					for(; indexEnd <= beatedLevels.length()-1 && beatedLevels.charAt(indexEnd) != ','; indexEnd++) 
					{
					}
						
					TapOutLog.i("Level", beatedLevels.substring(indexStart, indexEnd));
					level = beatedLevels.substring(indexStart, indexEnd);
					updateMovesAndTime(level);
				}
			}
		}
		String[] movesAndTime = new String[] {String.valueOf(totalMoves),String.valueOf(totalTime)};
		return movesAndTime; 
	}
	
	/**
	 * Splits a record on "::" into the comma-led id, moves and time and adds the last two to the
	 * totals; text without "::" is ignored. From ",2::8::45" it adds 8 and 45.
	 */
	public void updateMovesAndTime(String levelString) 
	{
		TapOutLog.i("Level", "level1 "+levelString);
		String[] string = levelString.split("::");
		if(string.length > 1) 
		{
			TapOutLog.i("Level", "level "+string[0]+" "+string[1]+" "+string[2]);
			totalMoves += Integer.parseInt(string[1]);
			totalTime += Long.parseLong(string[2]);
		}
	}
	
	/**
	 * Formats seconds with a leading space; 3725 gives 1 hour, 2 minutes, 5 seconds, rendered
	 * " 01:02:05", and 65 gives " 01:05".
	 */
	public String convertToTimeFormat(final long time) 
	{
		long seconds = time;
		long sec;
		long min;
		long hours;
		String timeFormat = "";

		// For 3725 this gives sec 5 and min 62, then hours 1 and min 2. Minutes always print; when
		// hours and minutes are both 0 the seconds branch replaces the text, so 5 gives " 00:05".
		sec = seconds % 60;
		min = (seconds - sec) / 60;
		hours = min / 60;
	
		min = min % 60;

		if (hours > 9) {
			timeFormat = " " + hours;
		} else if (hours > 0) {
			timeFormat = " 0" + hours;
		}

		if (min > 9) {
			if (hours != 0) {
				timeFormat = timeFormat + (":" + min);
			} else {
				timeFormat = " " + min;
			}
		} else if (min >= 0) {
			if (hours != 0) {
				timeFormat = timeFormat + (":0" + min);
			} else {
				timeFormat = " 0" + min;
			}
		}

		if (sec > 9) {
			if (min != 0 || hours != 0) {
				timeFormat = timeFormat + (":" + sec);
			} else {
				timeFormat = " 00:" + sec;
			}
		} else if (sec >= 0) {
			if (min != 0 || hours != 0) {
				timeFormat = timeFormat + (":0" + sec);
			} else {
				timeFormat = " 00:0" + sec;
			}
		}
		return timeFormat;
	}


	public int getTotalMoves() {
		return totalMoves;
	}



	public void setTotalMoves(int totalMoves) {
		this.totalMoves = totalMoves;
	}



	public long getTotalTime() {
		return totalTime;
	}



	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}



	
	public int getCurrentLevelPackIndex() {
		return currentLevelPackIndex;
	}



	public void setCurrentLevelPackIndex(int currentLevelIndex) {
		this.currentLevelPackIndex = currentLevelIndex;
	}



	public void setName(String name) {
		this.name = name;
	}



	public boolean isBuoyDialogShow() {
		return isBuoyDialogShow;
	}



	public void setBuoyDialogShow(boolean isBuoyDialogShow) {
		this.isBuoyDialogShow = isBuoyDialogShow;
	}



	/**
	 * Compares the finished level's moves with its stored record and rewrites that record when the
	 * new count is lower, setting levelBestUpdated to match; it returns 1 on every path. It reads
	 * state through the static singleton, so that instance must already exist.
	 */
	public long totalNumberOfMoves(Context context) {
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = (sharedPreferences).edit();
		
		
		String record = "";
		String previousLevelRecord = "";
		
		if(tapOutConfig.isPlayingDefaultLevelPack()) 
		{
			previousLevelRecord = sharedPreferences.getString(TapOutConstants.beatedLevels, "");
		}
		else 
		{
			previousLevelRecord = sharedPreferences.getString(TapOutConstants.beatedLevels +"_"+tapOutConfig.getName(), "");
		}
		
		if (!previousLevelRecord.equals("")) 
		{
			TapOutLog.i("difference", "Record for this level there "+previousLevelRecord+"  ");
			// Splitting on ","+level+":" leaves the text after this level's record start in
			// element 1. With ",1::12::30,2::8::45" and level 1 that is ":12::30,2::8::45";
			// cutting at the next comma gives ":12::30", and previous becomes ",1::12::30" when
			// the level id is 1.
			final String[] currentBeatedLevels = previousLevelRecord.split(","+tapOutConfig.getLevel()+":");
			String previous = "";
			if(currentBeatedLevels.length > 1) 
			{
				if(currentBeatedLevels[1] != null) 
				{
					for (int i = 0; i < currentBeatedLevels[1].length(); i++) 
					{
						if(currentBeatedLevels[1].charAt(i) == ',') 
						{
							
							currentBeatedLevels[0] = currentBeatedLevels[1].substring(0, i);
							previous = ","+tapOutConfig.getTapOutLevel().getId()+":"+currentBeatedLevels[0];
							break;
						}
					}
					
					TapOutLog.i("difference", "previous       "+previous);
					// Cuts out the stored move count: the first ':' past index 1 in ":12::30" is
					// at index 3, leaving "12".
					for(int i = 0;i<currentBeatedLevels[0].length();i++)
					{
						if(i>1)
						{
							if(currentBeatedLevels[0].charAt(i) == ':')
							{
								currentBeatedLevels[0] = currentBeatedLevels[0].substring(1,i);
							}
						}
					}
					TapOutLog.i("difference", "moves"+currentBeatedLevels[0]+" ");
					
					// Only a strictly lower move count rewrites the record. previous is built from
					// the level id while the split used the level number, so the replace finds the
					// record only when the two are equal.
					if(tapOutConfig.getMoves() < Integer.parseInt(currentBeatedLevels[0])) 
					{
						String replacement = "";
					 	replacement = ","+tapOutConfig.getLevel()+"::"+tapOutConfig.getMoves()+"::"+tapOutConfig.getTime();
						record = previousLevelRecord.replace(previous, replacement);
						TapOutLog.i("difference", "replacement "+replacement);
						
						if(tapOutConfig.isPlayingDefaultLevelPack()) 
						{
							editor.putString(TapOutConstants.beatedLevels, record);
						}
						else 
						{
							editor.putString(TapOutConstants.beatedLevels +"_"+tapOutConfig.getName(), record);
						}
						
						editor.commit();
						tapOutConfig.setLevelBestUpdated(true);
						return 1;
					}
					else 
					{
						tapOutConfig.setLevelBestUpdated(false);
						return 1;
					}	
				}	
			}
		}
		
		return 1;
	}
	
	/**
	 * Builds a 40-stop gradient from primaryColor, read as three 3-digit decimal channels; each
	 * stop adds 4 to every channel, capped at 255. For "100050000" the first stop is (104, 54, 4)
	 * and the last (255, 210, 160). Returns null when primaryColor is null, and isRound adds a
	 * 10-pixel corner radius.
	 */
	public GradientDrawable createTheme(Boolean isTopBottom, Boolean isRound) {
		int nbColu = 40;
		int pixelInc = 4;
		GradientDrawable dButton = null;
		if(primaryColor != null) {
			 int intR = Integer.valueOf(primaryColor.substring(0, 3));
			 int intG = Integer.valueOf(primaryColor.substring(3, 6));
			 int intB = Integer.valueOf(primaryColor.substring(6, 9));
			 int[] colors = new int[nbColu];
			 
			 for (int i = 0, sz = colors.length; i < sz; i++) {
				 intR+=pixelInc;
				 intB+=pixelInc;
				 intG+=pixelInc;
				 if(intR > 255)
					 intR = 255;
				 
				 if(intG > 255)
					 intG = 255;
				 if(intB > 255 )
					 intB = 255;
				 int clr = Color.argb(255, intR, intG, intB);
				 colors[i] = clr;
			 }

			 
			 if(isTopBottom)
			 dButton = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,colors);
			 else
			 dButton = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,colors);
			 
			 dButton.setShape(GradientDrawable.RECTANGLE);
			 if (isRound)
				 dButton.setCornerRadius(10);
		}
		
		
		return dButton;
	}
    
	/**
	 * Builds one downloadable entry per title, with its cost. A title counts as unlocked when the
	 * stored unlocked string contains it; such packs are parsed, marked unlocked and also appended
	 * to the playable list. If parsing throws, the placeholder holding only the name is used
	 * instead.
	 */
	public void initDownloadableLevelPacks(Context context) 
	{
		TapOutLevelPack tapOutLevelPack;
		SharedPreferences sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
		String unlockedLevelPacks = sharedPreferences.getString(TapOutConstants.unlockedLevelPacks, "");

		for(int i=0;i<levelPackTitles.length;i++) 
		{
			tapOutLevelPack = new TapOutLevelPack();
			
			String levelTitle = levelPackTitles[i];
			tapOutLevelPack.setName(levelTitle);
			
			if(unlockedLevelPacks.contains(levelTitle)) 
			{
				try 
				{
					tapOutLevelPack = TapOutLevelPackParser.parseLevelPackByName(context, levelTitle);
					
				} 
				catch (Exception e) 
				{
					TapOutLog.e(TAG, "Error parsing level");
				}
				
				tapOutLevelPack.setUnlocked(true);
				tapOutLevelPacks.add(tapOutLevelPack);
			}
			else 
			{
				tapOutLevelPack.setUnlocked(false);
			}
			
			tapOutLevelPack.setCost(levelPackCost[i]);
			downloadableLevelPacks.add(tapOutLevelPack);
		}
	}

	public ArrayList<TapOutLevelPack> getDownloadableLevelPacks() {
		return downloadableLevelPacks;
	}
	
	/**
	 * Marks the downloadable pack at position as unlocked and appends "::"+name to the stored
	 * string that initDownloadableLevelPacks tests with contains. It neither parses the pack nor
	 * adds it to tapOutLevelPacks; that happens only when initDownloadableLevelPacks runs again.
	 */
	public void setLevePackUnlocked(Context context, int position) 
	{
		TapOutLevelPack tapOutLevelPack = downloadableLevelPacks.get(position);
		tapOutLevelPack.setUnlocked(true);
		
		SharedPreferences sharedPreferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = (sharedPreferences).edit();
		String unlockedLevelPacks = sharedPreferences.getString(TapOutConstants.unlockedLevelPacks, "");
		
		unlockedLevelPacks += "::"+tapOutLevelPack.getName();
		editor.putString(TapOutConstants.unlockedLevelPacks, unlockedLevelPacks);
		editor.commit();
	}
	
}
