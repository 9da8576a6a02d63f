/*
 * Shows the levels of one level pack as rows of numbered buttons and starts the game at the level
 * the player taps. onCreate reads the pack index, the return target and the background-music
 * choice from the intent extras, then calls showLevels. showLevels marks each button beaten or
 * unbeaten from a string kept in shared preferences. The sound manager's home-pressed flag is set
 * true on create and resume and cleared before each deliberate navigation, so onPause stops music
 * only when the screen is left some other way. onWindowFocusChanged starts game or menu music as
 * the extra asks.
 */
package com.tapjoy.tapout;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.bean.TapOutLevel;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutLevels extends TapOutBaseActivity implements
		OnClickListener {
	private LinearLayout levelsBtnLayOut;
	TapOutSoundManager tapOutSoundManager;
	private TextView levelPackNameImage;
	/**
	 * -1 means no pack was requested, and then no buttons are built.
	 */
	int levelPackId = -1;
	/**
	 * When true, Back reopens the level pack list; the main menu passes false so Back simply
	 * closes this screen.
	 */
	boolean loadedFromLevelPackScreen = true;
	/**
	 * Holds either the game-music or the menu-music constant, read again in onWindowFocusChanged.
	 */
	String playBackGroundMusic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.levels);
		TapOutLog.i("TapOut", "TapOutLevels onCreate called");
		tapOutSoundManager = TapOutSoundManager
				.getTapOutConfigInstance(TapOutLevels.this);
		levelsBtnLayOut = (LinearLayout) findViewById(R.id.LevelsButtonLayOut);
		levelPackNameImage = (TextView) findViewById(R.id.LevelPackNameImage);

		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			levelPackId = extra.getInt(TapOutConstants.loadLevel, -1);
			loadedFromLevelPackScreen = extra
					.getBoolean(
							TapOutConstants.loadedFromlevelPackScreen, true);
			playBackGroundMusic=extra.getString(TapOutConstants.playbackgroundMusic);

			if (levelPackId != -1) {
				TapOutLog.i("levelpackid", levelPackId + "");
				TapOutConfig tapOutConfig = TapOutConfig
						.getTapOutConfig(TapOutLevels.this);
				TapOutLevelPack tapOutLevelPack = tapOutConfig
						.getTapOutLevelPacks().get(levelPackId);
				if (tapOutLevelPack != null) {
					showLevels(tapOutLevelPack);
				}
			}
		}
		// Marks that leaving now would be an outside exit, so onPause stops the music.
		tapOutSoundManager.setHomePressed(true);
	}

	public void showLevels(TapOutLevelPack tapOutLevelPack) {
		levelPackNameImage.setTextSize(25);
		levelPackNameImage.setTextColor(Color.WHITE);
		Typeface myTypeface = Typeface.createFromAsset(getAssets(),
				"GrinchedRegular.ttf");
		levelPackNameImage.setTypeface(myTypeface);
		levelPackNameImage.setText("" + tapOutLevelPack.getName());
		int totalButtonsPerRow = 5;
		// Starting the counter at the row size makes the first pass open a row. With 7 levels, i=0
		// opens row one (count 1), i=1..4 raise it to 5, i=5 opens row two and i=6 makes it 2,
		// giving rows of 5 and 2.
		int buttonsInRow = totalButtonsPerRow;
		// This layout is never added, because the first pass replaces it.
		LinearLayout linearLayout = new LinearLayout(TapOutLevels.this);
		for (int i = 0; i < tapOutLevelPack.getTapOutLevels().size(); i++) {
			// Start a new row once the current one is full
			if (buttonsInRow == totalButtonsPerRow) {
				linearLayout = new LinearLayout(TapOutLevels.this);
				LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				rowLayoutParams.leftMargin = 10;
				rowLayoutParams.topMargin = 10;
				rowLayoutParams.bottomMargin = 10;
				linearLayout.setLayoutParams(rowLayoutParams);
				levelsBtnLayOut.addView(linearLayout);
				buttonsInRow = 1;
			} else
				buttonsInRow++;

			TapOutLevel tapOutLevel = tapOutLevelPack.getTapOutLevels().get(i);
			// A null level gets no button but still uses up a slot in the row.
			if (tapOutLevel != null) {
				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				buttonLayoutParams.rightMargin = 10;
				Button levelBtn = new Button(TapOutLevels.this);
				linearLayout.addView(levelBtn);
				levelBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				levelBtn.setTextColor(Color.WHITE);
				levelBtn.setLayoutParams(buttonLayoutParams);

				// The button text is the bare level id because onClick parses it back to an int,
				// so it must stay numeric.
				levelBtn.setText(tapOutLevel.getId() + "");

				levelBtn.setOnClickListener(this);
				SharedPreferences prefs = getSharedPreferences(
						TapOutConstants.tapOutGameState, MODE_PRIVATE);
				TapOutConfig tapOutConfig = TapOutConfig
						.getTapOutConfig(TapOutLevels.this);
				String beatedlevels;
				// Pack index 0 reads the unsuffixed key, while other packs read the key suffixed
				// with "_" and the pack name.
				if (levelPackId != 0) {
					beatedlevels = prefs.getString(TapOutConstants.beatedLevels
							+ "_" + tapOutLevelPack.getName(), "");
					TapOutLog.i("level2", "beatedlevels downloaded"
							+ beatedlevels);
				} else {
					beatedlevels = prefs.getString(
							TapOutConstants.beatedLevels, "");
					TapOutLog.i("difference", "beatedlevels default "
							+ beatedlevels);
				}

				String levelsArray[];

				if (!beatedlevels.equals("")) {
					// A level counts as beaten when the string holds ",<id>:" followed by more
					// text. For "x,3:120,5:80" and id 3 the split gives two parts, so the button
					// is beaten. An entry with no leading comma, or one whose ",3:" ends the
					// string, leaves one part and the level shows unbeaten.
					levelsArray = beatedlevels.split("," + tapOutLevel.getId()
							+ ":");
					if (levelsArray.length > 1 && levelsArray[1] != null) {
						levelBtn.setBackgroundResource(R.drawable.beatedlevel);
					} else {
						levelBtn.setBackgroundResource(R.drawable.unbeatedlevel);
					}
				} else {
					levelBtn.setBackgroundResource(R.drawable.unbeatedlevel);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof Button) {
			tapOutSoundManager.playButtonMusic(TapOutLevels.this);
			Button button = (Button) v;
			// Reverses the numeric label set in showLevels.
			int clickedLevel = Integer.parseInt(button.getText().toString());
			SharedPreferences prefs = getSharedPreferences(
					TapOutConstants.tapOutGameState, MODE_PRIVATE);
			Editor name = prefs.edit();
			// Tells other screens that the game was started from here.
			name.putBoolean(TapOutConstants.playingFromLevelScreen, true);

			TapOutConfig tapOutConfig = TapOutConfig
					.getTapOutConfig(TapOutLevels.this);
			tapOutConfig.setLevel(clickedLevel);
			tapOutConfig.setCurrentLevelPackIndex(levelPackId);
			// The pack name is looked up by the same list index as levelPackId.
			tapOutConfig.setName(tapOutConfig.getTapOutLevelPacks().get(levelPackId).getName());
			name.putBoolean(TapOutConstants.showUnbeatenLevels, false);
			// Cleared before leaving so onPause keeps the music running through the switch to the
			// game.
			tapOutSoundManager.setHomePressed(false);
			// Commits before finishing and starting the game, so the flags are stored when it
			// starts.
			name.commit();
			TapOutLevels.this.finish();
			Intent intent = new Intent(getApplicationContext(),
					TapOutGame.class);
			startActivity(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is a deliberate exit, so the music is left to the next screen.
			tapOutSoundManager.setHomePressed(false);
			TapOutLevels.this.finish();
			if (loadedFromLevelPackScreen) {
				Intent intent = new Intent(getApplicationContext(),
						TapOutLevelPacks.class);
				// Passes on the music choice so the pack list plays the same track.
				intent.putExtra(TapOutConstants.playbackgroundMusic, playBackGroundMusic);
				startActivity(intent);
			}

			return true;
		}

		return false;
	}

	protected void onPause() {
		super.onPause();
		// Stops music only when no screen change cleared the flag first.
		if (tapOutSoundManager.isHomePressed()) {
			tapOutSoundManager.stopGameMusic();
			tapOutSoundManager.stopMenuMusic();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-armed on return, because a previous navigation may have cleared it.
		tapOutSoundManager.setHomePressed(true);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Regaining focus restarts whichever track the caller asked for.
			if (playBackGroundMusic.equalsIgnoreCase(TapOutConstants.playGameMusic)) {
				tapOutSoundManager.playGameMusic(TapOutLevels.this);
			} else if (playBackGroundMusic
					.equalsIgnoreCase(TapOutConstants.playMenuMusic)) {
				tapOutSoundManager.playMenuMusic(TapOutLevels.this);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}

}
