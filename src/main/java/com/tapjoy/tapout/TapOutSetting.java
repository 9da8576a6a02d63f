/*
 * Settings screen that toggles sound effects and background music on the shared sound manager,
 * saves each flag to the game-state preferences, and opens the credits screen. The toggle images
 * are set in onResume from the manager's current flags, not in onCreate. The home-pressed flag is
 * cleared before moving to another screen of the app, so onPause stops the menu music only when
 * the app itself is left.
 */
package com.tapjoy.tapout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutSetting extends TapOutBaseActivity implements View.OnClickListener {

	Button musicToggleBtn;
	Button soundToggleBtn;
	TapOutSoundManager tapOutSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		TapOutLog.i("TapOut", "TapOutSetting onCreate called");

		tapOutSoundManager = TapOutSoundManager.getTapOutConfigInstance(this);

		Button btn = (Button) findViewById(R.id.creditBtn);
		btn.setOnClickListener(this);

		soundToggleBtn = (Button) findViewById(R.id.soundfxBtn);
		soundToggleBtn.setOnClickListener(this);

		musicToggleBtn = (Button) findViewById(R.id.MusicBtn);
		musicToggleBtn.setOnClickListener(this);
	}

	/**
	 * Handles all three buttons, telling them apart by view id.
	 */
	public void onClick(View v) {

		if (v instanceof Button) {
			switch (((Button) v).getId()) {
			case R.id.creditBtn:
				tapOutSoundManager.playButtonMusic(this);
				// Cleared so this activity's onPause leaves the menu music playing into the
				// credits screen.
				tapOutSoundManager.setHomePressed(false);
				Intent creditActivity = new Intent(getApplicationContext(), TapOutCredit.class);
				startActivity(creditActivity);
				break;

			case R.id.soundfxBtn:
				// When unmuting, the click is played after the flag is cleared so it can be heard.
				// When muting, no click is played.
				if (tapOutSoundManager.isMuteGameSounds()) {
					tapOutSoundManager.setMuteGameSounds(false);
					soundToggleBtn.setBackgroundResource(R.drawable.btnon);
					tapOutSoundManager.playButtonMusic(this);
				} else {
					tapOutSoundManager.setMuteGameSounds(true);
					soundToggleBtn.setBackgroundResource(R.drawable.btnoff);
				}

				SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saves the flag read back from the manager. The splash screen loads this key into
				// the manager at startup.
				editor.putBoolean(TapOutConstants.muteGameSounds, tapOutSoundManager.isMuteGameSounds());
				editor.commit();
				break;

			case R.id.MusicBtn:
				// The click plays before the toggle, while the old mute state is still set.
				tapOutSoundManager.playButtonMusic(this);
				if (tapOutSoundManager.isMuteBgMusic()) {
					tapOutSoundManager.setMuteBgMusic(false);
					tapOutSoundManager.playMenuMusic(this);
					musicToggleBtn.setBackgroundResource(R.drawable.btnon);
				} else {
					tapOutSoundManager.setMuteBgMusic(true);
					tapOutSoundManager.stopMenuMusic();
					musicToggleBtn.setBackgroundResource(R.drawable.btnoff);
				}

				SharedPreferences musicEnabledSettings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
				SharedPreferences.Editor musicEnabledEditor = musicEnabledSettings.edit();
				musicEnabledEditor.putBoolean(TapOutConstants.muteBgMusic, tapOutSoundManager.isMuteBgMusic());
				musicEnabledEditor.commit();
				break;

			default:
				break;
			}
		}
	}

	// Override the onKeyDown method to listen for the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handledOK = false;

		// Back just finishes with the flag cleared, so the menu music carries on into the screen
		// underneath.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tapOutSoundManager.setHomePressed(false);
			finish();
			handledOK = true;
		}
		return handledOK;
	}

	protected void onPause() {
		super.onPause();
		if (tapOutSoundManager.isHomePressed())
			tapOutSoundManager.stopMenuMusic();
	}

	protected void onResume() {
		super.onResume();
		tapOutSoundManager.setHomePressed(true);
		// Refreshes both toggle images on every resume, because the mute flags can change while
		// this screen is not showing.
		if (tapOutSoundManager.isMuteBgMusic()) {
			musicToggleBtn.setBackgroundResource(R.drawable.btnoff);
		} else {
			musicToggleBtn.setBackgroundResource(R.drawable.btnon);
		}

		if (tapOutSoundManager.isMuteGameSounds()) {
			soundToggleBtn.setBackgroundResource(R.drawable.btnoff);
		} else {
			soundToggleBtn.setBackgroundResource(R.drawable.btnon);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Starts the menu music each time the window regains focus.
			tapOutSoundManager.playMenuMusic(TapOutSetting.this);
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
