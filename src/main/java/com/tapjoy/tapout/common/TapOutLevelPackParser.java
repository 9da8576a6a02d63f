package com.tapjoy.tapout.common;

import android.content.Context;

import com.tapjoy.tapout.common.bean.Piece;
import com.tapjoy.tapout.common.bean.TapOutLevel;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutXmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads level packs from assets/levelpacks/<name>.xml. A pack wraps its levels in
 * <TapOutLevelPack name=".." description="..">, and each level is written the way TapOutGame saves
 * a game in progress, so one routine reads both.
 */
public class TapOutLevelPackParser {

	public static final String DEFAULT_LEVEL_PACK = "Beginner";

	private static final String LEVEL_PACK_FOLDER = "levelpacks/";

	/**
	 * The default pack ships with the game, so failing to read it is a fault of the build.
	 */
	public TapOutLevelPack parseDefaultLevelPack(Context context) {
		try {
			return parseLevelPackByName(context, DEFAULT_LEVEL_PACK);
		} catch (Exception e) {
			// Wraps IOException too, so callers need not declare it.
			throw new IllegalStateException("Default level pack unreadable", e);
		}
	}

	/**
	 * Throws when the pack is missing or malformed, or has no level.
	 */
	public static TapOutLevelPack parseLevelPackByName(Context context, String name) throws Exception {
		// For the default pack this opens levelpacks/Beginner.xml.
		InputStream in = context.getAssets().open(LEVEL_PACK_FOLDER + name + ".xml");
		Document document;
		// The stream is closed even when parsing throws.
		try {
			document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		NodeList packNodes = document.getElementsByTagName("TapOutLevelPack");
		TapOutLevelPack levelPack = new TapOutLevelPack();
		levelPack.setName(TapOutXmlUtil.getNodeAttributeTrimValue(packNodes, "name"));
		levelPack.setDescription(TapOutXmlUtil.getNodeAttributeTrimValue(packNodes, "description"));
		// Searches the whole document in document order, so level ids come out in file order.
		NodeList levelNodes = document.getElementsByTagName("TapOutLevel");
		ArrayList<TapOutLevel> levels = new ArrayList<TapOutLevel>();
		for (int i = 0; i < levelNodes.getLength(); i++) {
			levels.add(parseLevel((Element) levelNodes.item(i)));
		}
		// Checked after the levels are read, so a level without an id throws NumberFormatException
		// first.
		if (levelPack.getName() == null || levels.isEmpty()) {
			throw new IllegalArgumentException("Level pack " + name + " has no name or no level");
		}
		levelPack.setTapOutLevels(levels);
		return levelPack;
	}

	/**
	 * Reads back a level as TapOutGame.onPause writes it.
	 */
	public TapOutLevel parseTapoutLevelFromString(Context context, String levelXml) throws Exception {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(levelXml)));
		// The saved game's root element is the level itself, with no pack wrapper or name check.
		return parseLevel(document.getDocumentElement());
	}

	/**
	 * True when a pack of that name is already among the playable packs.
	 */
	public static boolean checkInLevelPackList(TapOutConfig tapOutConfig, String name) {
		for (TapOutLevelPack levelPack : tapOutConfig.getTapOutLevelPacks()) {
			// Pack names are non-null when they come from parseLevelPackByName. A null name
			// argument gives false.
			if (levelPack.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A level without an id throws NumberFormatException.
	 */
	private static TapOutLevel parseLevel(Element levelElement) {
		TapOutLevel level = new TapOutLevel();
		// Integer.parseInt throws NumberFormatException on null, empty or non-digit text.
		level.setId(Integer.parseInt(TapOutXmlUtil.getNodeTrimValue(levelElement.getElementsByTagName("id"))));
		// Searches only inside this level, so pieces of other levels in the same pack are not
		// mixed in.
		NodeList pieceNodes = levelElement.getElementsByTagName("piece");
		ArrayList<Piece> pieces = new ArrayList<Piece>();
		for (int i = 0; i < pieceNodes.getLength(); i++) {
			pieces.add(TapOutXmlUtil.getPieceValue(pieceNodes.item(i)));
		}
		level.setPices(pieces);
		return level;
	}
}
