/*
 * Exercises the main menu, settings, help and credits screens and the TapOutSoundManager singleton
 * they share. Each test builds an activity, clicks views or sends menu items and key events, then
 * checks the started intent, whether the screen is finishing, the preferences and the sound
 * manager's players. Mute state is kept both in the sound manager and in preferences, and the
 * tests check both, with the splash screen copying the preferences back into the manager.
 */
package com.tapjoy.tapout;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.tapout.common.TapOutConstants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu, settings, help and credits, and the sound they play. */
public class MenuScreensTest extends TapOutTestCase {

	/**
	 * One back key-down event, passed to every onKeyDown call.
	 */
	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	@Test
	public void mainMenuButtonsAndMenuItemsOpenTheirScreens() {
		TapOutMainMenu menu = Robolectric.buildActivity(TapOutMainMenu.class).setup().get();
		// Three index-aligned arrays pair each button and options item id with the screen it
		// opens; assertStarted takes the started intent off the queue, so each check sees only its
		// own start.
		int[] buttons = {R.id.newgame, R.id.levels, R.id.morelevels, R.id.settings, R.id.help};
		int[] items = {1, 2, 3, 5, 6};
		Class<?>[] screens = {TapOutGame.class, TapOutLevelPacks.class, TapOutBuyLevelPack.class, TapOutSetting.class, TapOutHelp.class};
		for (int i = 0; i < screens.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			assertStarted(menu, screens[i]);
			assertTrue(menu.onOptionsItemSelected(new RoboMenuItem(items[i])));
			assertStarted(menu, screens[i]);
		}

		// With showUnbeatenLevels set and a pack name stored, New Game opens Levels at index 0
		// with the from-pack-list flag false, instead of the game.
		prefs().edit().putBoolean(TapOutConstants.showUnbeatenLevels, true).putString(TapOutConstants.levelPackName, "Beginner").commit();
		menu.findViewById(R.id.newgame).performClick();
		Intent levels = assertStarted(menu, TapOutLevels.class);
		assertEquals(0, levels.getIntExtra(TapOutConstants.loadLevel, -1));
		assertFalse(levels.getBooleanExtra(TapOutConstants.loadedFromlevelPackScreen, true));

		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void muteButtonTogglesBothSoundsImageAndPreferences() {
		TapOutMainMenu menu = Robolectric.buildActivity(TapOutMainMenu.class).setup().get();
		Button mute = menu.findViewById(R.id.mute);
		// One press mutes music and effects, shows the unmute drawable and writes both flags; a
		// second press undoes all three.
		mute.performClick();
		assertTrue(sound().isMuteBgMusic() && sound().isMuteGameSounds());
		assertSame(menu.unMuteDrawable, mute.getBackground());
		assertTrue(prefs().getBoolean(TapOutConstants.muteBgMusic, false));
		assertTrue(prefs().getBoolean(TapOutConstants.muteGameSounds, false));

		mute.performClick();
		assertFalse(sound().isMuteBgMusic() || sound().isMuteGameSounds());
		assertSame(menu.muteDrawable, mute.getBackground());
		assertFalse(prefs().getBoolean(TapOutConstants.muteGameSounds, true));
	}

	@Test
	public void quitFlagClosesTheMenuOnResumeOnce() {
		// A stored quitGame flag makes the menu finish and clears the flag, so the next menu built
		// stays open.
		prefs().edit().putBoolean(TapOutConstants.quitGame, true).commit();
		assertTrue(Robolectric.buildActivity(TapOutMainMenu.class).setup().get().isFinishing());
		assertFalse(prefs().getBoolean(TapOutConstants.quitGame, true));
		assertFalse(Robolectric.buildActivity(TapOutMainMenu.class).setup().get().isFinishing());
	}

	@Test
	public void settingsToggleShowPersistAndTheNextSplashRestoresThem() {
		TapOutSetting settings = Robolectric.buildActivity(TapOutSetting.class).setup().get();
		Button soundFx = settings.findViewById(R.id.soundfxBtn);
		Button music = settings.findViewById(R.id.MusicBtn);
		// Both toggles start on, then one press each turns them off and writes both mute flags.
		assertEquals(R.drawable.btnon, shadowOf(soundFx.getBackground()).getCreatedFromResId());
		soundFx.performClick();
		music.performClick();
		assertEquals(R.drawable.btnoff, shadowOf(soundFx.getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.btnoff, shadowOf(music.getBackground()).getCreatedFromResId());
		assertTrue(prefs().getBoolean(TapOutConstants.muteGameSounds, false));
		assertTrue(prefs().getBoolean(TapOutConstants.muteBgMusic, false));

		// Clearing the manager's flags and then running the splash shows the splash reloads them
		// from preferences.
		sound().setMuteGameSounds(false);
		sound().setMuteBgMusic(false);
		Robolectric.buildActivity(TapOutSplash.class).setup();
		assertTrue(sound().isMuteGameSounds() && sound().isMuteBgMusic());

		// The settings screen is still live, so another press turns effects back on and writes
		// false.
		soundFx.performClick();
		assertFalse(prefs().getBoolean(TapOutConstants.muteGameSounds, true));
		assertEquals(R.drawable.btnon, shadowOf(soundFx.getBackground()).getCreatedFromResId());

		settings.findViewById(R.id.creditBtn).performClick();
		assertStarted(settings, TapOutCredit.class);
	}

	@Test
	public void helpAndCreditsOpenAndBackReturns() {
		TapOutHelp help = Robolectric.buildActivity(TapOutHelp.class).setup().get();
		// The check looks for the phrase in all text under the content view, whichever TextView
		// holds it.
		assertTrue(shownText(help.findViewById(android.R.id.content)).contains("How to play"));
		assertTrue(help.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(help.isFinishing());
		TapOutCredit credit = Robolectric.buildActivity(TapOutCredit.class).setup().get();
		assertTrue(shownText(credit.findViewById(android.R.id.content)).contains("Made by"));
		assertTrue(credit.onKeyDown(KeyEvent.KEYCODE_BACK, BACK));
		assertTrue(credit.isFinishing());
	}

	/**
	 * A TextView, including a Button, gives its own text; a ViewGroup gives its children's text
	 * joined depth first; any other view gives "".
	 */
	private static String shownText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(shownText(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void menuMusicOnMenusGameMusicInGameEffectsOnButtonsNoneWhileMuted() {
		// Focus is given after setup, and the menu music must then be playing.
		ActivityController<TapOutMainMenu> menu = Robolectric.buildActivity(TapOutMainMenu.class).setup().windowFocusChanged(true);
		assertTrue(sound().mainMenuPlayer.isPlaying());
		menu.get().findViewById(R.id.levels).performClick();
		// Two quick clicks: the first click's player is released to the END state and a new one
		// plays.
		MediaPlayer firstClick = sound().buttonClickPlayer;
		menu.get().findViewById(R.id.settings).performClick();
		assertEquals("a quick second tap releases the first click", ShadowMediaPlayer.State.END, shadowOf(firstClick).getState());
		assertTrue(sound().buttonClickPlayer.isPlaying());

		// The game screen plays game music and drops the menu player to null.
		Robolectric.buildActivity(TapOutGame.class).setup().windowFocusChanged(true);
		assertTrue(sound().gamePlayer.isPlaying());
		assertNull(sound().mainMenuPlayer);

		// With game music stopped, the click player cleared and both channels muted, no screen
		// creates any player.
		sound().stopGameMusic();
		sound().buttonClickPlayer = null;
		sound().setMuteBgMusic(true);
		sound().setMuteGameSounds(true);
		menu = Robolectric.buildActivity(TapOutMainMenu.class).setup().windowFocusChanged(true);
		menu.get().findViewById(R.id.levels).performClick();
		Robolectric.buildActivity(TapOutGame.class).setup().windowFocusChanged(true);
		assertNull(sound().mainMenuPlayer);
		assertNull(sound().gamePlayer);
		assertNull(sound().buttonClickPlayer);
	}
}
