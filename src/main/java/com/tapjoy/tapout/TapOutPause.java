/*
 * Pause screen that shows the saved move count and elapsed time, the player's record for the
 * current level, and a reset option. All figures come from the game-state preferences, and the
 * record is cut out of the beaten-levels string for the current level pack. The shared sound
 * manager's home-pressed flag is set true on create and resume, and cleared just before this
 * screen returns to the game, so onPause stops the game music only when the app is left some other
 * way.
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutPause extends TapOutBaseActivity {

	private TextView noOfMovesText;
	private TextView timeText;

	private Button resetLevelBtn;

	TapOutSoundManager tapOutSoundManager;

	/**
	 * Asks for confirmation before wiping the level's saved progress.
	 */
	View.OnClickListener resetlevelClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			tapOutSoundManager.playButtonMusic(TapOutPause.this);

			android.app.AlertDialog alert2 = new AlertDialog.Builder(TapOutPause.this).setMessage(
					"Are you sure you wish to reset this level?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();

					SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Overwrites the saved time and moves with -1 and nulls the saved game before
					// relaunching the game activity.
					editor.putLong(TapOutConstants.time, -1);
					editor.putInt(TapOutConstants.noOfMoves, -1);
					editor.putString(TapOutConstants.tapOutGame, null);
					editor.commit();

					TapOutPause.this.finish();
					// Cleared after finish() is requested but before onPause runs, so onPause does
					// not stop the game music on the way back to the game.
					tapOutSoundManager.setHomePressed(false);

					Intent resumeActivityIntent = new Intent(getApplicationContext(), TapOutGame.class);
					startActivity(resumeActivityIntent);

				}

			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}

			}).create();

			if (!(alert2.isShowing())) {
				alert2.show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pause);
		TapOutLog.i("TapOut", "TapOutPause onCreate called");

		tapOutSoundManager = TapOutSoundManager.getTapOutConfigInstance(this);
		tapOutSoundManager.setHomePressed(true);

		noOfMovesText = (TextView) findViewById(R.id.NumberOfMovesText);
		timeText = (TextView) findViewById(R.id.TimeTakenText);

		resetLevelBtn = (Button) findViewById(R.id.resetlevelbtn);
		resetLevelBtn.setOnClickListener(resetlevelClickListener);

		noOfMovesText.setSelected(true);

		SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
		if (settings != null) {
			// Missing values read as 0, so a fresh state shows zero time and " 0" moves.
			Long goingtime = settings.getLong(TapOutConstants.time, 0);
			displayTime(goingtime);

			noOfMovesText.setText(" " + settings.getInt(TapOutConstants.noOfMoves, 0));

			TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
			String beatedlevels;
			// The default pack uses the plain key; other packs add "_" and the pack name, so each
			// pack keeps its own record list.
			if (tapOutConfig.isPlayingDefaultLevelPack()) {
				beatedlevels = settings.getString(TapOutConstants.beatedLevels, "");
			} else {
				beatedlevels = settings.getString(TapOutConstants.beatedLevels + "_" + tapOutConfig.getName(), "");
			}
			if (!beatedlevels.equals("")) {
				// Splits on ",<level>:", so more than one piece means the current level has an
				// entry. For ",3:a12:40,7:..." at level 3, the second piece is "a12:40,7:...".
				String[] beatedLevelsSplitted = beatedlevels.split("," + settings.getInt(TapOutConstants.level, -1) + ":");

				if (beatedLevelsSplitted.length > 1 && beatedLevelsSplitted[1] != null) {
					TapOutLog.i("beatedLevels", "first " + beatedLevelsSplitted[0] + " ");

					int i;
					// Keeps the text before the first comma, for example "a12:40". If there is no
					// comma, piece 0 keeps the text that came before the match.
					for (i = 0; i < beatedLevelsSplitted[1].length(); i++) {
						if (beatedLevelsSplitted[1].charAt(i) == ',') {
							beatedLevelsSplitted[0] = beatedLevelsSplitted[1].substring(0, i);
							break;
						}
					}

					// At a colon at index 2 or later, keeps the characters from index 1 up to that
					// colon, so "a12:40" becomes "12". The loop then runs on against the shortened
					// string.
					for (i = 0; i < beatedLevelsSplitted[0].length(); i++) {
						if (i > 1) {
							if (beatedLevelsSplitted[0].charAt(i) == ':') {
								beatedLevelsSplitted[0] = beatedLevelsSplitted[0].substring(1, i);
							}
						}
					}

					noOfMovesText.append(" (Your record: " + beatedLevelsSplitted[0] + ")");
				} else {
					noOfMovesText.append(" (Your record: -)");
				}
			} else {
				noOfMovesText.append(" (Your record: -)");
			}
		}
	}

	public void displayTime(Long goingTime) {
		String goingTimeStringObj = TapOutConfig.getTapOutConfig(this).convertToTimeFormat(goingTime);
		timeText.setText(goingTimeStringObj);
	}

	// Override the onKeyDown method to listen for the back key
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed. It resumes the game with the music flag cleared. Any
		// other key returns false without calling super.
		boolean handledOK = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			tapOutSoundManager.setHomePressed(false);
			finish();

			Intent resumeActivityIntent = new Intent(getApplicationContext(), TapOutGame.class);
			startActivity(resumeActivityIntent);
			handledOK = true;
		}
		return handledOK;
	}

	protected void onPause() {
		super.onPause();
		if (tapOutSoundManager.isHomePressed())
			tapOutSoundManager.stopGameMusic();
	}

	protected void onResume() {
		super.onResume();
		tapOutSoundManager.setHomePressed(true);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Fires each time focus returns, including after the reset dialog closes, so game
			// music restarts here rather than in onResume.
			tapOutSoundManager.playGameMusic(TapOutPause.this);
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
