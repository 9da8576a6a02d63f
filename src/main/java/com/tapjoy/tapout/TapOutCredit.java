/*
 * Shows the credits screen and keeps menu music in step with it through the shared sound manager.
 * Pressing back clears the home flag and closes the screen, while leaving any other way stops the
 * menu music.
 */
package com.tapjoy.tapout;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutCredit extends TapOutBaseActivity {

	TapOutSoundManager tapOutSoundManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit);

		TapOutLog.i("TapOut", "TapOutCredit onCreate called");
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tapOutSoundManager.setHomePressed(false);
			finish();
			retVal = true;
		}
		return retVal;
	};

	@Override
	protected void onPause() {
		super.onPause();
		if (tapOutSoundManager.isHomePressed()) {
			tapOutSoundManager.stopMenuMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is fetched here, so onPause, onKeyDown and the focus callback depend on
		// onResume having run first.
		tapOutSoundManager = TapOutSoundManager
				.getTapOutConfigInstance(TapOutCredit.this);
		tapOutSoundManager.setHomePressed(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			tapOutSoundManager.playMenuMusic(TapOutCredit.this);
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
