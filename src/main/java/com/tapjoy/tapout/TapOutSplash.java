/*
 * Splash screen that loads the saved mute settings into the shared sound manager, plays the start
 * sound, and opens the main menu after a five-second countdown. The check flag is true only
 * between onCreate and the next onPause. The first resume therefore leaves the already running
 * timer alone, while a resume after a pause restarts the full countdown.
 */
package com.tapjoy.tapout;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutSplash extends Activity {

	private TapOutSoundManager tapOutSoundManager;
	boolean check = false;
	SplashCounter counter;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		TapOutLog.i("TapOut", "TapOutSplash onCreate called");
		setContentView(R.layout.splash);
		// The tick interval equals the duration, and onTick is empty, so only onFinish matters.
		counter = new SplashCounter(5000, 5000);
		counter.start();

		tapOutSoundManager = TapOutSoundManager.getTapOutConfigInstance(this);
		SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
		if (settings.getBoolean(TapOutConstants.muteBgMusic, false)) {
			tapOutSoundManager.setMuteBgMusic(true);
		} else {
			tapOutSoundManager.setMuteBgMusic(false);
		}

		if (settings.getBoolean(TapOutConstants.muteGameSounds, false)) {
			tapOutSoundManager.setMuteGameSounds(true);
		} else {
			tapOutSoundManager.setMuteGameSounds(false);
		}

		tapOutSoundManager.playGameStartMusic(this);
		check = true;
	}

	protected void onPause() {
		super.onPause();
		if (counter != null) {
			counter.cancel();
		}
		check = false;
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onResume() {
		super.onResume();
		if (!check) {
			if (counter != null) {
				// Restarts from the full 5000 ms, not from where the timer was cancelled.
				counter.start();
			}
		}
	}

	class SplashCounter extends CountDownTimer {
		public SplashCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			// Finishing first removes the splash from the back stack, so back from the main menu
			// does not return here.
			finish();
			Intent newActivity = new Intent(getApplicationContext(), TapOutMainMenu.class);
			startActivity(newActivity);
		}

		public void onTick(long millisUntilFinished) {
		}
	}
}
