/*
 * Checks the pack list, the level grid of a pack, saving and rebuilding a game left mid-level, and
 * the parser's failure cases, through Robolectric activities and the shared TapOutConfig
 * singleton. Tests seed the preference strings the screens read, open an activity, then assert on
 * its views, on the intent it started through assertStarted, and on config values. Setting
 * TapOutConfig.tapOutConfig to null makes the next getTapOutConfig build a new config, which is
 * how the tests show state surviving as it would in a new process.
 */
package com.tapjoy.tapout;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.tapout.common.Boat;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.TapOutLevelPackParser;
import com.tapjoy.tapout.common.bean.Piece;
import com.tapjoy.tapout.common.bean.TapOutLevel;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The level packs, the Levels screens, and a game saved mid-level. */
public class LevelsTest extends TapOutTestCase {

	@Test
	public void packListShowsDefaultThenUnlockedPacksAndOpensTheTappedOne() {
		// With Outrageous unlocked, the list holds Beginner then Outrageous, and each label
		// carries two leading spaces as the adapter renders it.
		prefs().edit().putString(TapOutConstants.unlockedLevelPacks, "::Outrageous").commit();
		Intent intent = new Intent(context(), TapOutLevelPacks.class).putExtra(TapOutConstants.playbackgroundMusic, TapOutConstants.playMenuMusic);
		TapOutLevelPacks packs = Robolectric.buildActivity(TapOutLevelPacks.class, intent).setup().get();
		ListView list = packs.findViewById(R.id.LevelPacksListView);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("  Beginner", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("  Outrageous", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

		// Tapping position 1 starts the Levels screen with loadLevel 1, the pack's index, plus a
		// flag saying it came from the pack list, and finishes the pack list.
		list.getOnItemClickListener().onItemClick(list, null, 1, 1);
		Intent levels = assertStarted(packs, TapOutLevels.class);
		assertEquals(1, levels.getIntExtra(TapOutConstants.loadLevel, -1));
		assertTrue(levels.getBooleanExtra(TapOutConstants.loadedFromlevelPackScreen, false));
		assertTrue(packs.isFinishing());
	}

	@Test
	public void levelsScreenMarksBeatenLevelsAndPlaysTheTappedLevelFromZero() {
		// Beaten levels are stored as numbers joined by "::" inside commas; level 2 is in the
		// list, so its button shows the beaten image and level 1's does not.
		prefs().edit().putString(TapOutConstants.beatedLevels, ",2::5::30,").commit();
		Intent intent = new Intent(context(), TapOutLevels.class).putExtra(TapOutConstants.loadLevel, 0)
				.putExtra(TapOutConstants.playbackgroundMusic, TapOutConstants.playMenuMusic);
		TapOutLevels levels = Robolectric.buildActivity(TapOutLevels.class, intent).setup().get();
		assertEquals("Beginner", ((TextView) levels.findViewById(R.id.LevelPackNameImage)).getText().toString());
		LinearLayout rows = levels.findViewById(R.id.LevelsButtonLayOut);
		// Buttons are laid out in rows of five labelled with the level number, so child 1 of the
		// first row is level 2 and child 3 is level 4.
		assertEquals(2, rows.getChildCount());
		LinearLayout firstRow = (LinearLayout) rows.getChildAt(0);
		assertEquals(5, firstRow.getChildCount());
		Button two = (Button) firstRow.getChildAt(1);
		assertEquals("2", two.getText().toString());
		assertEquals(R.drawable.beatedlevel, org.robolectric.Shadows.shadowOf(two.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.unbeatedlevel, org.robolectric.Shadows.shadowOf(firstRow.getChildAt(0).getBackground()).getCreatedFromResId());

		// Moves and time are set to 9 and 99 before the tap, so the checks that follow show that
		// starting level 4 resets them: moves to 0, and time to 1 after the timer's first tick.
		TapOutConfig.getTapOutConfig(context()).setMoves(9);
		TapOutConfig.getTapOutConfig(context()).setTime(99);
		firstRow.getChildAt(3).performClick();
		assertStarted(levels, TapOutGame.class);
		// The started intent is not launched by Robolectric, so the game is built here; the config
		// then holds level 4 of Beginner.
		Robolectric.buildActivity(TapOutGame.class).setup();
		TapOutConfig config = TapOutConfig.getTapOutConfig(context());
		assertEquals(4, config.getTapOutLevel().getId());
		assertEquals("Beginner", config.getName());
		assertEquals(0, config.getMoves());
		assertEquals("the game timer's first tick comes at its start", 1, config.getTime());

		// A new Levels screen opened with the same intent consumes the back key and returns to the
		// pack list.
		levels = Robolectric.buildActivity(TapOutLevels.class, intent).setup().get();
		assertTrue(levels.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertStarted(levels, TapOutLevelPacks.class);
	}

	@Test
	public void gameLeftMidLevelIsSavedAndRebuiltFromItsLevelString() throws Exception {
		// The first boat is moved down one block, blockSize pixels, and pausing the game saves the
		// board to preferences under the tapOutGame key.
		ActivityController<TapOutGame> game = Robolectric.buildActivity(TapOutGame.class).setup();
		TapOutGameView view = game.get().findViewById(R.id.gameView);
		ArrayList<Boat> boats = view.get_boatList();
		Boat moved = boats.get(0);
		moved.setY(moved.getY() + TapOutConstants.blockSize);
		game.pause();

		String saved = prefs().getString(TapOutConstants.tapOutGame, null);
		// Pieces are stored in grid cells, so each piece's x and y times blockSize must equal its
		// boat's pixel position, with size, orientation and flags matching in the same order.
		TapOutLevel level = new TapOutLevelPackParser().parseTapoutLevelFromString(context(), saved);
		assertEquals(boats.size(), level.getPices().size());
		for (int i = 0; i < boats.size(); i++) {
			Piece piece = level.getPices().get(i);
			Boat boat = boats.get(i);
			assertEquals(boat.getX(), piece.getX() * TapOutConstants.blockSize);
			assertEquals(boat.getY(), piece.getY() * TapOutConstants.blockSize);
			assertEquals(boat.getSize(), piece.getSize());
			assertEquals(boat.isHorizontal(), piece.isHorizontal());
			assertEquals(boat.isMagicPiece(), piece.isMagicPiece());
			assertEquals(boat.isBuoy(), piece.isBuoy());
		}

		// With the config cleared, a new game is built from the saved string, and the moved boat
		// keeps its moved position.
		TapOutConfig.tapOutConfig = null;
		TapOutGameView resumed = Robolectric.buildActivity(TapOutGame.class).setup().get().findViewById(R.id.gameView);
		assertEquals(boats.size(), resumed.get_boatList().size());
		assertEquals(moved.getY(), resumed.get_boatList().get(0).getY());
		assertEquals(moved.getX(), resumed.get_boatList().get(0).getX());
	}

	@Test
	public void parserThrowsOnMissingOrMalformedPacksAndTheConfigKeepsThePlaceholder() {
		// The first string stops mid-tag and the second is a level with no id element; each must
		// throw, and fail(levelString) names whichever did not.
		String[] malformed = {"<TapOutLevel><id>1</id><piece r=\"H\"", "<TapOutLevel><piece r=\"H\" s=\"2\" x=\"0\" y=\"2\" m=\"1\" /></TapOutLevel>"};
		for (String levelString : malformed) {
			try {
				new TapOutLevelPackParser().parseTapoutLevelFromString(context(), levelString);
				fail(levelString);
			} catch (Exception expected) {
			}
		}
		try {
			TapOutLevelPackParser.parseLevelPackByName(context(), "No Such Pack");
			fail();
		} catch (Exception expected) {
		}
		TapOutConfig config = TapOutConfig.getTapOutConfig(context());
		// Before any unlock, only Beginner is in the config's pack list.
		assertFalse(TapOutLevelPackParser.checkInLevelPackList(config, "Advanced"));
		assertTrue(TapOutLevelPackParser.checkInLevelPackList(config, "Beginner"));

		prefs().edit().putString(TapOutConstants.unlockedLevelPacks, "::Advanced").commit();
		// The wrapper hands out the system's assets, which hold none of the game's pack files, so
		// Advanced cannot be loaded; the config still ends its pack list with an unlocked Advanced
		// entry that has no levels.
		Context withoutPacks = new ContextWrapper(context()) {
			@Override
			public AssetManager getAssets() {
				return Resources.getSystem().getAssets();
			}
		};
		config.initDownloadableLevelPacks(withoutPacks);
		TapOutLevelPack placeholder = config.getTapOutLevelPacks().get(config.getTapOutLevelPacks().size() - 1);
		assertEquals("Advanced", placeholder.getName());
		assertTrue(placeholder.isUnlocked());
		assertEquals(0, placeholder.getTapOutLevels().size());
	}
}
