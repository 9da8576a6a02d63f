/*
 * Robolectric tests that play levels through TapOutGame's board view with synthetic touches, then
 * check the saved progress and the end, pause and level screens. Started activities are not
 * launched, so each test builds the next screen itself, and that screen reads what the last one
 * stored in preferences and TapOutConfig. A boat resting on cell (c, r) has its top-left corner at
 * (c*53, r*53).
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.tapout.common.Boat;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board of Beginner level 1: piece 0 a vertical 2 at (3,1), 1 the sailor's boat at (0,2), 2 a
 * horizontal 3 at (0,5), 3 a horizontal 2 at (0,6), 4 a vertical 2 at (4,5). On a 320x480 screen a
 * board unit is one pixel.
 */
@Config(qualifiers = "w320dp-h480dp-mdpi")
public class BoardTest extends TapOutTestCase {

	private static final int CELL = TapOutConstants.blockSize;

	private ActivityController<TapOutGame> game;
	private TapOutGameView board;

	/**
	 * A level above 0 selects that pack and level, as the level list would. With 0 nothing is set,
	 * so the game opens with whatever TapOutConfig and the saved state hold; this is how the tests
	 * follow a screen that started TapOutGame.
	 */
	private void startLevel(String packName, int level) {
		if (level > 0) {
			TapOutConfig config = TapOutConfig.getTapOutConfig(context());
			config.updateLevelPack(packName);
			config.setCurrentLevelPackIndex(config.getTapOutLevelPacks().indexOf(config.getTapOutLevelPack()));
			config.setLevel(level);
			prefs().edit().putBoolean(TapOutConstants.playingFromLevelScreen, true).commit();
		}
		game = Robolectric.buildActivity(TapOutGame.class).setup();
		board = game.get().findViewById(R.id.gameView);
	}

	/**
	 * Matches only an exact cell corner, so a boat that is mid-slide or mid-drag is not found, and
	 * the test fails naming the cell.
	 */
	private Boat boatAt(int cellX, int cellY) {
		for (Boat boat : board.get_boatList()) {
			if (boat.getX() == cellX * CELL && boat.getY() == cellY * CELL) {
				return boat;
			}
		}
		throw new AssertionError("no boat at " + cellX + "," + cellY);
	}

	/** Grabs at (x, y), drags by (dx, dy) over the given milliseconds and lets go. */
	private void drag(float x, float y, float dx, float dy, long millis) {
		// Only the event times carry the duration: there is one move straight to the end point,
		// then a release, both at millis. A value of 1000 reads as a slow drag, while 50 turns a
		// 40-unit pull into a flick.
		board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		board.onTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
		board.onTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	private static int moves() {
		return TapOutConfig.getTapOutConfig(context()).getMoves();
	}

	private String text(int id) {
		return ((TextView) game.get().findViewById(id)).getText().toString();
	}

	/**
	 * Pulling piece 0 up by 60 clears row 2 of column 3, so dragging the sailor's boat 200 to the
	 * right ends the level. game.pause() then saves the game's state, as leaving the activity
	 * would.
	 */
	private TapOutGameEnd finishLevelOne() {
		startLevel("Beginner", 0);
		drag(180, 80, 0, -60, 1000);
		drag(50, 130, 200, 0, 1000);
		assertTrue(game.get().isFinishing());
		assertStarted(game.get(), TapOutGameEnd.class);
		game.pause();
		return Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
	}

	@Test
	public void dragsMoveBoatsAlongTheirLanesSnapToCellsAndCountMovesAndSeconds() {
		// The vertical boat is dragged 100 down and 30 sideways. The sideways part is ignored, so
		// y = 53 + 100 = 153, which is 47 into row 2, and the boat snaps on to row 3 (159).
		startLevel("Beginner", 0);
		assertEquals(5, board.get_boatList().size());
		Boat vertical = boatAt(3, 1);
		drag(180, 80, 30, 100, 1000);
		assertEquals(3 * CELL, vertical.getX());
		assertEquals(3 * CELL, vertical.getY());
		assertEquals(1, moves());

		Boat stopped = boatAt(0, 6);
		// Piece 4 holds column 4 of row 6, so the lane ends at x = 212, and the two-cell boat
		// stops at 212 - 106 = 106.
		drag(20, 340, 200, 0, 1000);
		assertEquals("stopped by the vertical boat at column 4", 2 * CELL, stopped.getX());
		assertEquals(2, moves());

		drag(180, 180, 0, 0, 1000);
		assertEquals("a tap moves nothing", 2, moves());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("2", text(R.id.MovesTextView));
		assertEquals(3, TapOutConfig.getTapOutConfig(context()).getTime());
		assertEquals(" 00:03", text(R.id.TimerTextView));

		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A first run shows a help dialog, and pressing its OK must not start a second timer, so
		// two more seconds add exactly 2.
		long time = TapOutConfig.getTapOutConfig(context()).getTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("OK on the first run's help leaves one timer running", time + 2, TapOutConfig.getTapOutConfig(context()).getTime());
	}

	@Test
	public void releaseSnapsOnPastTenUnitsBackByElevenAndAFlickRunsToTheLaneEnd() {
		// A grab at y=80 hits the boat resting on row 1 (53 to 159), and y=130 hits it on row 2.
		// Down 11 leaves y = 64, 11 into a cell, so it snaps on to 106. Up 10 leaves 96, which
		// returns to 106, while up 11 leaves 95, which snaps to 53. Only the two drags that end in
		// a new cell count as moves.
		startLevel("Beginner", 0);
		Boat vertical = boatAt(3, 1);
		drag(180, 80, 0, 11, 1000);
		assertEquals("pushed on by 11 goes on a cell", 2 * CELL, vertical.getY());
		drag(180, 130, 0, -10, 1000);
		assertEquals("pulled back by 10 stays", 2 * CELL, vertical.getY());
		drag(180, 130, 0, -11, 1000);
		assertEquals("pulled back by 11 goes back a cell", CELL, vertical.getY());
		drag(180, 80, 0, 10, 1000);
		assertEquals("pushed on by 10 stays", CELL, vertical.getY());
		assertEquals(2, moves());

		// At 50 ms the drag is a flick, so the boat runs to the lane's end: the bottom at 371
		// minus its height of 106 gives 265.
		drag(180, 80, 0, 40, 50);
		assertEquals("a flick slides to the board's bottom", 5 * CELL, vertical.getY());
		assertEquals(3, moves());

		// With no canvas from the surface, a grab at y=280 inside the boat (265 to 371) and a move
		// 30 up still shift it to 235.
		ShadowBoardSurface.noSurface = true;
		board.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 180, 280, 0));
		board.onTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 180, 250, 0));
		assertEquals("a drag goes on while the surface gives no canvas", 5 * CELL - 30, vertical.getY());
	}

	@Test
	public void buoysNeverMove() {
		// Beginner level 3's buoy rests on (1,4). Drags right and up from a point on it must leave
		// both the buoy and the move count unchanged.
		startLevel("Beginner", 3);
		assertEquals(3, TapOutConfig.getTapOutConfig(context()).getTapOutLevel().getId());
		Boat buoy = boatAt(1, 4);
		assertTrue(buoy.isBuoy());
		drag(70, 230, 100, 0, 1000);
		drag(70, 230, 0, -100, 1000);
		assertEquals(CELL, buoy.getX());
		assertEquals(4 * CELL, buoy.getY());
		assertEquals(0, moves());
	}

	@Test
	public void sailorLeavingByTheExitStoresTheRecordAndOpensTheEndScreen() {
		// Entries are level::moves::seconds between commas, so level 1 solved in 2 moves and 1
		// second is stored as ',1::2::1,'. Next Level then leads to level 2.
		TapOutGameEnd end = finishLevelOne();
		assertEquals(",1::2::1,", prefs().getString(TapOutConstants.beatedLevels, ""));
		assertNotNull(sound().boatExitPlayer);
		assertEquals(" 1", ((TextView) end.findViewById(R.id.LevelIdText)).getText().toString());
		assertEquals(" 2 (Your record: 2)", ((TextView) end.findViewById(R.id.NumberOfMovesText)).getText().toString());
		assertEquals(" 00:01", ((TextView) end.findViewById(R.id.TimeTakenText)).getText().toString());

		end.findViewById(R.id.NextLevelBtn).performClick();
		assertStarted(end, TapOutGame.class);
		startLevel(null, 0);
		assertEquals(2, TapOutConfig.getTapOutConfig(context()).getTapOutLevel().getId());
	}

	@Test
	public void playAgainReplaysTheSameLevelFromZeroAndTheOptionsMenuLeaves() {
		// Play Again restarts level 1 with no moves and all five boats. Each options item is tried
		// on a fresh end screen and selected by its id alone.
		TapOutGameEnd end = finishLevelOne();
		end.findViewById(R.id.PlayAgainBtn).performClick();
		assertStarted(end, TapOutGame.class);
		startLevel(null, 0);
		assertEquals(1, TapOutConfig.getTapOutConfig(context()).getTapOutLevel().getId());
		assertEquals(0, moves());
		assertEquals(5, board.get_boatList().size());

		end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		assertTrue(end.onOptionsItemSelected(new RoboMenuItem(3)));
		assertStarted(end, TapOutBuyLevelPack.class);
		end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		assertTrue(end.onOptionsItemSelected(new RoboMenuItem(1)));
		assertTrue(end.isFinishing());
		end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		assertTrue(end.onOptionsItemSelected(new RoboMenuItem(4)));
		assertTrue(prefs().getBoolean(TapOutConstants.quitGame, false));
	}

	@Test
	public void nextLevelGoesOnToTheNextPackThenBackToTheDefaultPack() {
		// Advanced is unlocked, and Beginner levels 1 to 5 are stored with 1 to 5 moves and
		// seconds each. The 15 stored on finishing level 6 matches 1+2+3+4+5 plus level 6's 0
		// moves.
		prefs().edit().putString(TapOutConstants.unlockedLevelPacks, "::Advanced")
				.putString(TapOutConstants.beatedLevels, ",1::1::1,2::2::2,3::3::3,4::4::4,5::5::5,").commit();
		startLevel("Beginner", 6);
		board.updateBeatedLevels(false);
		game.pause();
		TapOutGameEnd end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		assertEquals("a completed pack stores its best", 15L, prefs().getLong(TapOutConstants.previousRecord + TapOutConstants.beatedLevels, -1));
		end.findViewById(R.id.NextLevelBtn).performClick();
		startLevel(null, 0);
		TapOutConfig config = TapOutConfig.getTapOutConfig(context());
		assertEquals("Advanced", config.getName());
		assertEquals(1, config.getLevel());

		// After Advanced level 3, Next Level is expected to lead back to Beginner level 1.
		startLevel("Advanced", 3);
		game.pause();
		Robolectric.buildActivity(TapOutGameEnd.class).setup().get().findViewById(R.id.NextLevelBtn).performClick();
		startLevel(null, 0);
		assertEquals("Beginner", config.getName());
		assertEquals(1, config.getLevel());
		assertTrue(config.isPlayingDefaultLevelPack());
	}

	@Test
	public void lastDefaultLevelWithLevelsUnbeatenOffersTheLevelList() {
		// Nothing is stored as beaten, so finishing the default pack's last level leaves unbeaten
		// levels, and Next Level opens the level list at position 0.
		startLevel("Beginner", 6);
		board.updateBeatedLevels(false);
		game.pause();
		TapOutGameEnd end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		Button next = end.findViewById(R.id.NextLevelBtn);
		assertEquals(TapOutConstants.showUnbeatenLevels, next.getTag());
		assertTrue(prefs().getBoolean(TapOutConstants.showUnbeatenLevels, false));
		next.performClick();
		assertEquals(0, assertStarted(end, TapOutLevels.class).getIntExtra(TapOutConstants.loadLevel, -1));
	}

	@Test
	public void congratulationsShowOnceWhenEveryPlayablePackIsBeaten() {
		// Every Beginner level ends up beaten and no other pack is unlocked. Accepting the
		// congratulations stores 1 under levelPacks. After that, another end screen opens no
		// dialog, since the latest dialog is still the same one.
		prefs().edit().putString(TapOutConstants.beatedLevels, ",1::1::1,2::2::2,3::3::3,4::4::4,5::5::5,").commit();
		startLevel("Beginner", 6);
		board.updateBeatedLevels(false);
		game.pause();
		Robolectric.buildActivity(TapOutGameEnd.class).setup();
		AlertDialog congratulations = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Congratulations", shadowOf(congratulations).getTitle().toString());
		assertEquals("You beat Tapout.", shadowOf(congratulations).getMessage().toString());
		assertNotNull(sound().gameEndPlayer);
		congratulations.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, prefs().getInt(TapOutConstants.levelPacks, -1));
		Robolectric.buildActivity(TapOutGameEnd.class).setup();
		assertSame("no second dialog", congratulations, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void recordIsKeptOnAWorseReplayAndReplacedOnABetterOne() {
		// Level 1's record is 5 moves in 10 seconds. A replay in 7 moves changes nothing. A replay
		// in 3 moves and 8 seconds replaces the entry, leaves level 2's entry alone and stores the
		// gain 5 - 3 = 2.
		prefs().edit().putString(TapOutConstants.beatedLevels, ",1::5::10,2::4::4,").commit();
		startLevel("Beginner", 0);
		TapOutConfig config = TapOutConfig.getTapOutConfig(context());
		config.setMoves(7);
		board.updateBeatedLevels(false);
		assertEquals(",1::5::10,2::4::4,", prefs().getString(TapOutConstants.beatedLevels, ""));
		assertFalse(config.isLevelBestUpdated());
		config.setMoves(3);
		config.setTime(8);
		board.updateBeatedLevels(false);
		assertEquals(",1::3::8,2::4::4,", prefs().getString(TapOutConstants.beatedLevels, ""));
		assertEquals(2, prefs().getInt(TapOutConstants.beatedLevels + TapOutConstants.difference, 0));
		assertTrue(config.isLevelBestUpdated());
	}

	@Test
	public void pauseShowsTheSavedGameAndResetAsksBeforeRestartingTheLevel() {
		// One drag parks the boat on row 3 for one move. Pause then finishes the game, and the
		// pause screen shows '-' as the record because level 1 is unbeaten.
		startLevel("Beginner", 0);
		drag(180, 80, 0, 100, 1000);
		game.get().findViewById(R.id.PauseBtn).performClick();
		assertTrue(game.get().isFinishing());
		assertStarted(game.get(), TapOutPause.class);
		game.pause();
		TapOutPause pause = Robolectric.buildActivity(TapOutPause.class).setup().get();
		assertEquals(" 1 (Your record: -)", ((TextView) pause.findViewById(R.id.NumberOfMovesText)).getText().toString());
		assertEquals(" 00:01", ((TextView) pause.findViewById(R.id.TimeTakenText)).getText().toString());

		pause.findViewById(R.id.resetlevelbtn).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Are you sure you wish to reset this level?", shadowOf(ask).getMessage().toString());
		// Declining keeps the saved count of 1. Back then returns to a game that restores that
		// count, with the boat on row 3.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(pause.isFinishing());
		assertEquals(1, prefs().getInt(TapOutConstants.noOfMoves, -1));

		assertTrue(pause.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertStarted(pause, TapOutGame.class);
		startLevel(null, 0);
		assertEquals(1, moves());
		assertEquals(3 * CELL, boatAt(3, 3).getY());

		game.pause();
		pause = Robolectric.buildActivity(TapOutPause.class).setup().get();
		// Confirming the reset on a fresh pause screen restarts level 1, with 0 moves and the boat
		// back on row 1.
		pause.findViewById(R.id.resetlevelbtn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertStarted(pause, TapOutGame.class);
		startLevel(null, 0);
		assertEquals(0, moves());
		assertEquals(CELL, boatAt(3, 1).getY());
	}
}
