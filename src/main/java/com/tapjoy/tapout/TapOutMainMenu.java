/*
 * Runs the main menu, where a button row and a matching options menu each open the game, the level
 * screen, the pack list, the pack store, settings or help. A mute button switches background music
 * and game sounds together and stores both flags in shared preferences. On creation it asks for a
 * Tapjoy "AppOpen" placement, and content arriving before the user has moved on is shown while the
 * menu buttons are disabled. onResume picks the "New Game" or "Resume" look from stored flags,
 * finishes the menu when a quit flag is set, and fetches the sound manager that the other handlers
 * use. Before each navigation the sound manager's home-pressed flag is cleared, so onPause stops
 * menu music only on an outside exit.
 */
package com.tapjoy.tapout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutMainMenu extends TapOutBaseActivity implements
		OnClickListener, TJPlacementListener {

	private Button playGameBtn;
	private Button levelsBtn;
	private Button buyLevelsBtn;
	private Button settingsBtn;
	private Button helpBtn;
	private Button muteBtn;
	private String TAG = "TapOutMainMenu";
	/**
	 * Set by any button click and reset in onResume, so placement content that arrives after the
	 * user has moved on is not shown.
	 */
	private boolean isTransitioning;
	private TapOutSoundManager tapOutSoundManager;
	/**
	 * The mute button's current background is compared with these two instances to read its state.
	 */
	Drawable muteDrawable;
	Drawable unMuteDrawable;
	/**
	 * Used as the title of options item 1, so the menu matches the big button.
	 */
	String topButtonText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		TapOutLog.i("TapOut", "TapOutMainMenu onCreate called");
		isTransitioning = false;
		muteDrawable = getResources().getDrawable(R.drawable.mute);
		unMuteDrawable = getResources().getDrawable(R.drawable.unmute);
		playGameBtn = (Button) findViewById(R.id.newgame);
		playGameBtn.setOnClickListener(TapOutMainMenu.this);
		levelsBtn = (Button) findViewById(R.id.levels);
		levelsBtn.setOnClickListener(TapOutMainMenu.this);
		buyLevelsBtn = (Button) findViewById(R.id.morelevels);
		buyLevelsBtn.setOnClickListener(TapOutMainMenu.this);
		settingsBtn = (Button) findViewById(R.id.settings);
		settingsBtn.setOnClickListener(TapOutMainMenu.this);
		helpBtn = (Button) findViewById(R.id.help);
		helpBtn.setOnClickListener(TapOutMainMenu.this);
		muteBtn = (Button) findViewById(R.id.mute);
		muteBtn.setOnClickListener(TapOutMainMenu.this);


		// Create TapJoy placement for app open
		TJPlacement placement = new TJPlacement(this, "AppOpen", this);
		// The request is asynchronous, and its result arrives through the TJPlacementListener
		// callbacks below.
		placement.requestContent();
		Tapjoy.trackEvent("AppOpen");
	}

	@Override
	public void onClick(View v) {
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
		SharedPreferences prefs = getSharedPreferences(
				TapOutConstants.tapOutGameState, MODE_PRIVATE);
		if (v instanceof Button) {
			isTransitioning = true;
			Button button = (Button) v;
			switch (button.getId()) {
			case R.id.newgame:
				tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				// When showUnbeatenLevels is set, "new game" opens the level screen for the stored
				// pack instead of the game itself.
				boolean toshow = prefs.getBoolean(
						TapOutConstants.showUnbeatenLevels, false);
				if (!toshow) {
					tapOutSoundManager.setHomePressed(false);
					Intent intent = new Intent(getApplicationContext(),
							TapOutGame.class);
					startActivity(intent);					break;
				} else {
					tapOutSoundManager.setHomePressed(false);
					// Selects the stored pack by name, so that getTapOutLevelPack below returns
					// it.
					tapOutConfig.updateLevelPack(prefs.getString(TapOutConstants.levelPackName, null));
					Intent intent = new Intent(getApplicationContext(),
							TapOutLevels.class);
					intent.putExtra(TapOutConstants.playbackgroundMusic,
							TapOutConstants.playMenuMusic);
					// False makes Back on the level screen close it rather than open the pack
					// list.
					intent.putExtra(
							TapOutConstants.loadedFromlevelPackScreen, false);
					// indexOf yields -1 when the pack is not in the list, and the level screen
					// then shows no buttons.
					intent.putExtra(TapOutConstants.loadLevel, tapOutConfig
							.getTapOutLevelPacks().indexOf(
									tapOutConfig.getTapOutLevelPack()));
					startActivity(intent);
					break;
				}
			case R.id.levels:
				tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				tapOutSoundManager.setHomePressed(false);
				Intent intent2 = new Intent(getApplicationContext(),
						TapOutLevelPacks.class);
				intent2.putExtra(TapOutConstants.playbackgroundMusic,
						TapOutConstants.playMenuMusic);
				startActivity(intent2);
				TapOutLog.i("TapOut", "Levels Btn Clicked");
				break;
			case R.id.morelevels:
				tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				tapOutSoundManager.setHomePressed(false);
				Intent intent4 = new Intent(getApplicationContext(),
						TapOutBuyLevelPack.class);
				intent4.putExtra(TapOutConstants.playbackgroundMusic,TapOutConstants.playMenuMusic);
				startActivity(intent4);
				TapOutLog.i("TapOut", "MoreLevels Btn Clicked");
				break;
			case R.id.settings:
				tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				tapOutSoundManager.setHomePressed(false);
				Intent intent5 = new Intent(getApplicationContext(),
						TapOutSetting.class);
				startActivity(intent5);
				TapOutLog.i("TapOut", "Settings Btn Clicked");
				break;
			case R.id.help:
				tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				tapOutSoundManager.setHomePressed(false);
				Intent intent6 = new Intent(getApplicationContext(),
						TapOutHelp.class);
				startActivity(intent6);
				break;
			case R.id.mute:
				// The muteDrawable background means sound is on, so a tap mutes both channels and
				// swaps to unMuteDrawable, and the reverse case unmutes. Identity with the cached
				// instances decides this, and onResume sets them.
				if (v.getBackground().equals(muteDrawable)) {
					v.setBackgroundDrawable(unMuteDrawable);
					tapOutSoundManager.setMuteBgMusic(true);
					tapOutSoundManager.setMuteGameSounds(true);
					tapOutSoundManager.stopMenuMusic();
				} else if (v.getBackground().equals(unMuteDrawable)) {
					v.setBackgroundDrawable(muteDrawable);
					tapOutSoundManager.setMuteBgMusic(false);
					tapOutSoundManager.setMuteGameSounds(false);
					tapOutSoundManager.playMenuMusic(TapOutMainMenu.this);
					tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
				}
				// Persists the new state at once so other screens and a later onResume read it.
				prefs = getSharedPreferences(TapOutConstants.tapOutGameState,
						MODE_PRIVATE);
				Editor sharedPrefs = prefs.edit();
				sharedPrefs.putBoolean(TapOutConstants.muteBgMusic,
						tapOutSoundManager.isMuteBgMusic());
				sharedPrefs.putBoolean(TapOutConstants.muteGameSounds,
						tapOutSoundManager.isMuteGameSounds());
				sharedPrefs.commit();
				TapOutLog.i("drawable", v.getBackground() + "  " + muteDrawable
						+ "  " + unMuteDrawable);

			// The mute case has no break and falls into default, which only breaks.
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the shared static config reference when the menu is destroyed.
		TapOutConfig.tapOutConfig = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isTransitioning = false;
		SharedPreferences prefs = getSharedPreferences(
				TapOutConstants.tapOutGameState, MODE_PRIVATE);
		Editor name = prefs.edit();
		// Another screen can set quitGame to close the app through the menu; the flag is reset
		// here before finishing so the next launch opens normally.
		if (prefs.getBoolean(TapOutConstants.quitGame, false) == false) {
			if (prefs
					.getBoolean(TapOutConstants.firstRun, true)) {
				playGameBtn.setBackgroundResource(R.drawable.newgamefile);
				topButtonText = "New Game";
			} else {
				playGameBtn.setBackgroundResource(R.drawable.resumebuttonstates);
				topButtonText = "Resume";
			}
		} else {
			name.putBoolean(TapOutConstants.quitGame, false);
			name.commit();
			finish();
		}
		// Fetched here rather than in onCreate; click, key, focus and pause handlers use it, and
		// Android runs onResume before any of them.
		tapOutSoundManager = TapOutSoundManager
				.getTapOutConfigInstance(TapOutMainMenu.this);
		tapOutSoundManager.setHomePressed(true);
		// The muted icon appears only when both channels are muted, and any other mix shows the
		// sound-on icon.
		if(tapOutSoundManager.isMuteBgMusic() && tapOutSoundManager.isMuteGameSounds()){
			muteBtn.setBackgroundDrawable(unMuteDrawable);
		}else{
			muteBtn.setBackgroundDrawable(muteDrawable);
		}
	}

	protected void onPause() {
		super.onPause();
		// Cleared flag means another app screen is opening, so the music keeps playing.
		if (tapOutSoundManager.isHomePressed()) {
			tapOutSoundManager.stopMenuMusic();
		}
		SharedPreferences prefs = getSharedPreferences(
				TapOutConstants.tapOutGameState, MODE_PRIVATE);
		Editor sharedPrefs = prefs.edit();
		// The mute flags are saved on every pause, not only when toggled.
		sharedPrefs.putBoolean(TapOutConstants.muteBgMusic,
				tapOutSoundManager.isMuteBgMusic());
		sharedPrefs.putBoolean(TapOutConstants.muteGameSounds,
				tapOutSoundManager.isMuteGameSounds());
		sharedPrefs.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clears the flag so onPause does not stop the music a second time after the explicit
			// stop.
			tapOutSoundManager.setHomePressed(false);
			tapOutSoundManager.stopMenuMusic();
			TapOutMainMenu.this.finish();
			return true;
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
		SharedPreferences prefs = getSharedPreferences(
				TapOutConstants.tapOutGameState, MODE_PRIVATE);
		switch (item.getItemId()) {
		// Item ids match those added in onPrepareOptionsMenu, and each case mirrors the button
		// handler.
		case 1:
			tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
			boolean toshow = prefs.getBoolean(
					TapOutConstants.showUnbeatenLevels, false);
			if (!toshow) {
				tapOutSoundManager.setHomePressed(false);
				Intent intent = new Intent(getApplicationContext(),
						TapOutGame.class);
				startActivity(intent);				break;
			} else  {
				tapOutSoundManager.setHomePressed(false);
				tapOutConfig.updateLevelPack(prefs.getString(TapOutConstants.levelPackName, null));
				Intent intent = new Intent(getApplicationContext(),
						TapOutLevels.class);
				intent.putExtra(TapOutConstants.playbackgroundMusic,
						TapOutConstants.playMenuMusic);
				intent.putExtra(
						TapOutConstants.loadedFromlevelPackScreen, false);
				intent.putExtra(TapOutConstants.loadLevel, tapOutConfig
						.getTapOutLevelPacks().indexOf(
								tapOutConfig.getTapOutLevelPack()));
				startActivity(intent);				break;
			}
		case 2:
			tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
			tapOutSoundManager.setHomePressed(false);
			Intent intent2 = new Intent(getApplicationContext(),
					TapOutLevelPacks.class);
			intent2.putExtra(TapOutConstants.playbackgroundMusic,
					TapOutConstants.playMenuMusic);
			startActivity(intent2);
			TapOutLog.i("TapOut", "Levels Btn Clicked");
			break;
		case 3:
			tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
			tapOutSoundManager.setHomePressed(false);
			Intent intent4 = new Intent(getApplicationContext(),
					TapOutBuyLevelPack.class);
			intent4.putExtra(TapOutConstants.playbackgroundMusic,
					TapOutConstants.playMenuMusic);
			startActivity(intent4);
			TapOutLog.i("TapOut", "MoreLevels Btn Clicked");
			break;
		case 5:
			tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
			tapOutSoundManager.setHomePressed(false);
			Intent intent5 = new Intent(getApplicationContext(),
					TapOutSetting.class);
			startActivity(intent5);
			TapOutLog.i("TapOut", "Settings Btn Clicked");
			break;
		case 6:
			tapOutSoundManager.playButtonMusic(TapOutMainMenu.this);
			tapOutSoundManager.setHomePressed(false);
			Intent intent6 = new Intent(getApplicationContext(),
					TapOutHelp.class);
			startActivity(intent6);
			break;
		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilt on every open so item 1 takes the topButtonText value last set in onResume.
		menu.clear();
		menu.add(Menu.NONE, 1, Menu.NONE, topButtonText);
		menu.add(Menu.NONE, 2, Menu.NONE, "Levels");
		menu.add(Menu.NONE, 3, Menu.NONE, "Get More Levels");
		menu.add(Menu.NONE, 5, Menu.NONE, "Settings");
		menu.add(Menu.NONE, 6, Menu.NONE, "Help");
		return super.onPrepareOptionsMenu(menu);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			tapOutSoundManager.playMenuMusic(TapOutMainMenu.this);
		}
		super.onWindowFocusChanged(hasFocus);
	}


	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		TapOutLog.i(TAG, "onRequestFailure");
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		// Content is shown only when available and only while the user is still on the menu.
		if (placement.isContentAvailable() && !isTransitioning) {
			placement.showContent();
		}
		TapOutLog.i(TAG, "sendEventCompleted");
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		// Re-enables the buttons that onContentShow disabled.
		enableAllButtons(true);
		TapOutLog.i(TAG, "onContentDismiss");
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		enableAllButtons(false);
		TapOutLog.i(TAG, "contentDidShow");
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		TapOutLog.i(TAG, "onContentReady for placement " + placement.getName());
		return;
	}	
	
	@Override
	public void onPurchaseRequest(TJPlacement placement,
			TJActionRequest request, String productId) {}
	@Override
	public void onRewardRequest(TJPlacement placement,
			TJActionRequest request, String itemId, int quantity) {}

	/**
	 * Covers the five navigation buttons; the mute button is left enabled.
	 */
	private void enableAllButtons(boolean b) {
		playGameBtn.setEnabled(b);
		levelsBtn.setEnabled(b);
		buyLevelsBtn.setEnabled(b);
		settingsBtn.setEnabled(b);
		helpBtn.setEnabled(b);	
	}
}
