package com.tapjoy.tapout.common;

/**
 * Preference and extra keys, music states and the board's geometry in base units of a 320x480
 * screen.
 */
public class TapOutConstants {

	// preferences file and its keys
	public static final String tapOutGameState = "TapOutGameState";
	public static final String tapOutGame = "tapOutGame";
	public static final String level = "level";
	public static final String noOfMoves = "noOfMoves";
	public static final String time = "time";
	public static final String levelPackName = "levelPackName";
	public static final String currentLevelPackId = "currentLevelPackId";
	public static final String isDefaultLevelPack = "isDefaultLevelPack";
	public static final String isLevelCompleted = "isLevelCompleted";
	public static final String playingFromLevelScreen = "playingFromLevelScreen";
	public static final String beatedLevels = "beatedLevels";
	/**
	 * Suffix appended to a key, e.g. beatedLevels + difference.
	 */
	public static final String difference = "_difference";
	/**
	 * Prefix put before a key, e.g. previousRecord + beatedLevels.
	 */
	public static final String previousRecord = "previousRecord_";
	public static final String levelPacks = "levelPacks";
	public static final String unlockedLevelPacks = "unlockedLevelPacks";
	public static final String firstRun = "firstRun";
	public static final String firstTimeBuoy = "firstTimeBuoy";
	public static final String quitGame = "quitGame";
	public static final String muteBgMusic = "muteBgMusic";
	public static final String muteGameSounds = "muteGameSounds";
	public static final String isUserIAP = "isUserIAP";

	// button tags; showUnbeatenLevels is a preference key too
	public static final String nextLevel = "nextLevel";
	public static final String showUnbeatenLevels = "showUnbeatenLevels";

	// intent extras and their values
	public static final String playbackgroundMusic = "playbackgroundMusic";
	public static final String playGameMusic = "playGameMusic";
	public static final String playMenuMusic = "playMenuMusic";
	public static final String loadLevel = "loadLevel";
	public static final String loadedFromlevelPackScreen = "loadedFromlevelPackScreen";

	// background music states
	public static final int menuMusicPlaying = 1;
	public static final int gameMusicPlaying = 2;

	// board geometry: 6 x 7 cells of 53 units
	public static final int blockSize = 53;
	public static final int screenWidth = 320;
	/**
	 * Equals 7 cells of 53, the board's full height and the lower lane limit.
	 */
	public static final int screenHeight = 371;

	/** Snap threshold within a cell, rewritten by each drag for its direction. */
	public static int blockSizeHalf = 26;

	/** Device pixels per base unit, set by TapOutGame from the screen size. */
	public static float DEVICE_FACTOR_X = 1f;
	public static float DEVICE_FACTOR_Y = 1f;
}
