/*
 * Runs one level of the boat puzzle: onCreate sizes the top and bottom bars and the text from the
 * screen size and builds two repeating timers. onResume fills the bars from the shared
 * TapOutConfig, starts the timers and the music, and shows a help dialog on the first run only.
 * onPause stops the timers and the view thread, then writes the level state, including an XML
 * layout of every boat, to SharedPreferences. The timers and the game view share progress through
 * TapOutConfig: GameTimer adds one to its time each tick, and NoOfMovesTimer copies its move count
 * to the screen. The sound manager is fetched in onResume, so the key, focus and button handlers
 * depend on onResume having run first.
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tapjoy.Tapjoy;
import com.tapjoy.tapout.common.Boat;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

/**
* In this class the entire level is set up
 */
public class TapOutGame extends TapOutBaseActivity {
	private TapOutGameView tapOutGameView;
	private TapOutSoundManager tapOutSoundManager;
	private RelativeLayout topLayout ;
	private LinearLayout bottomLayout ;
	private Button menuBtn,pausebtn;
	/**
	 * textView is only scratch: onCreate reassigns it to each bar label in turn to set that
	 * label's font size.
	 */
	private TextView levelPackNameText,timerText,noOfMovesText,levelText,textView = null;
	/**
	 * Both timers restart themselves in onFinish, so they run until cancel is called; onPause and
	 * the help dialog are the only places that cancel them.
	 */
	private GameTimer gameTimer;
	private NoOfMovesTimer movesTimer;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth =  getWindowManager().getDefaultDisplay().getWidth();
        // When the height is exactly 1280 pixels, 49 is subtracted from the height used to size
        // the bars; every other height subtracts 0.
        int magicFactor = 0;
        
        // setting the device independent factor
        if (screenHeight == 1280) {
        		magicFactor = 49;
		} else {
			magicFactor = 0;
		}
        
        // Scale factors against a 320 by 480 base screen; for example, 480 by 800 gives X = 1.5
        // and Y ≈ 1.667.
        TapOutConstants.DEVICE_FACTOR_X = screenWidth/320f;
        TapOutConstants.DEVICE_FACTOR_Y = screenHeight/480f;
        float scaledDensity = getResources().getDisplayMetrics().density;
        
        Toast.makeText(this, "Factor X = " +TapOutConstants.DEVICE_FACTOR_X + ", Y = " + TapOutConstants.DEVICE_FACTOR_Y, 5000);
        
        // initializing the views here
        setContentView(R.layout.tab_game);
        tapOutGameView = (TapOutGameView) findViewById(R.id.gameView);
        levelPackNameText = (TextView)findViewById(R.id.LevelPackNameText);
        timerText = (TextView)findViewById(R.id.TimerTextView);
        noOfMovesText = (TextView)findViewById(R.id.MovesTextView);
        levelText = (TextView)findViewById(R.id.LevelTextView);
        menuBtn = (Button)findViewById(R.id.MenuBtn);
        pausebtn = (Button)findViewById(R.id.PauseBtn);
        
        // setting bar heights and font sizes based on device independent factor of screens
        topLayout = (RelativeLayout)findViewById(R.id.LinearLayout02);
        ViewGroup.LayoutParams topParam = topLayout.getLayoutParams();
        // The height left over after the scaled game area is split between the bars: the top bar
        // gets 90/115 of it and the footer, below, gets 26/115.
        topParam.height = (int)(90 * ((screenHeight - magicFactor - TapOutConstants.screenHeight * TapOutConstants.DEVICE_FACTOR_Y)/115f)) ;
        
        bottomLayout = (LinearLayout)findViewById(R.id.footerLayout);
        ViewGroup.LayoutParams bottomParam = bottomLayout.getLayoutParams();
        bottomParam.height = (int)(26 * ((screenHeight - magicFactor - TapOutConstants.screenHeight * TapOutConstants.DEVICE_FACTOR_Y)/115f)) ;
        
        textView = (TextView)findViewById(R.id.TextView04);
        // setTextSize takes scaled pixels, so dividing by density turns 14 base pixels times the
        // width factor into sp; for 480 wide at density 1.5 that is 14 * 1.5 / 1.5 = 14.
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity); 

        textView = (TextView)findViewById(R.id.LevelPackNameText);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);        
        
        textView = (TextView)findViewById(R.id.TextView01);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);        

        textView = (TextView)findViewById(R.id.LevelTextView);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);  
        
        textView = (TextView)findViewById(R.id.TextView02);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);
        
        textView = (TextView)findViewById(R.id.TimerTextView);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);  
        
        textView = (TextView)findViewById(R.id.TextView03);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);
        
        textView = (TextView)findViewById(R.id.MovesTextView);
        textView.setTextSize(14 * TapOutConstants.DEVICE_FACTOR_X / scaledDensity);
        
        LinearLayout bottomLay = (LinearLayout)findViewById(R.id.LinearLayout04);
        // For example, 480 wide at density 1.5 gives (480 - 320) / 7.5 = 21 after truncation; a
        // screen narrower than 320 gives a negative value.
        int padding = (int) ((screenWidth - 320) / (5 * scaledDensity));
        bottomLay.setPadding(0, 0, padding, 0);
        
        menuBtn.setOnClickListener(menuBtnClickListener);
        pausebtn.setOnClickListener(pauseBtnClickListener);
        
        // GameTimer ticks every second to count play time, and NoOfMovesTimer ticks every 250 ms
        // to refresh the moves label; each run lasts 20 s before onFinish starts it again.
        gameTimer = new GameTimer(20000, 1000);
        movesTimer = new NoOfMovesTimer(20000, 250);
        
        Log.i("BarHeight","Top: " + topParam.height + "  Footer: " + bottomParam.height);
    }
    
    public void showDialog() {
		// Shown only on the first run, from onResume. Pressing OK restarts both timers from their
		// full 20 s, while the seconds already added to the TapOutConfig time are kept.
		AlertDialog dialogBox = new AlertDialog.Builder(this).setMessage("" +
    			"The objective of the game is to simply drag out the boat with a sailor to the exit. " +
    			"You can move the other boats up and down and left and right in water.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// onResume has already started both timers; cancel them first so that
						// start does not add a second tick chain.
						movesTimer.cancel();
						gameTimer.cancel();
						movesTimer.start();
		    			gameTimer.start();
					}
				}).create();
		dialogBox.show();
	}

    @Override
    protected void onDestroy() {

    	
    	super.onDestroy();
    }
    
    /**
     * 	Saves the current game state and tracks whether the level
     *  was dismissed or completed
     */
    @Override
    protected void onPause() {
    	// The timers are cancelled before the state is read, so no later tick changes the saved
    	// time or move count.
    	gameTimer.cancel();
    	movesTimer.cancel();
    	tapOutGameView.setThreadState(false);
    	
    	// storing the game details in sharedpreferences here
    	SharedPreferences gameSettings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
    	SharedPreferences.Editor gameEditor = gameSettings.edit();
    	
    	// Everything saved here is read from the shared TapOutConfig and the game view's boat list
    	// at the moment of pausing.
    	TapOutConfig tapOutSingletonConfig = TapOutConfig.getTapOutConfig(this);
    	gameEditor.putBoolean(TapOutConstants.isDefaultLevelPack, tapOutSingletonConfig.isPlayingDefaultLevelPack());
    	gameEditor.putInt(TapOutConstants.level, tapOutSingletonConfig.getLevel());
    	gameEditor.putInt(TapOutConstants.noOfMoves, tapOutSingletonConfig.getMoves());
    	gameEditor.putString(TapOutConstants.levelPackName, tapOutSingletonConfig.getName());
    	gameEditor.putInt(TapOutConstants.currentLevelPackId, tapOutSingletonConfig.getCurrentLevelPackIndex());
    	
    	StringBuilder tapOutCoordinates = new StringBuilder();
    	tapOutCoordinates.append("<TapOutLevel>");
    	tapOutCoordinates.append("<id>"+tapOutSingletonConfig.getLevel()+"</id>");
    	// The board size is always written as 6 by 7, whatever the level.
    	tapOutCoordinates.append("<width>6</width><height>7</height>");
    	
    	// Each boat becomes one piece element; for example, a horizontal boat of size 2 at pixel
    	// position (2 * blockSize, blockSize) is written as <piece r="H" s="2" x="2" y="1" />.
    	for(int i=0;i<tapOutGameView.get_boatList().size();i++) {
    		Boat boat = tapOutGameView.get_boatList().get(i);    		
    		tapOutCoordinates.append("<piece ");
    		if (boat.isHorizontal()) {
    			tapOutCoordinates.append("r=\"H\" ");
    		} else {
    			tapOutCoordinates.append("r=\"V\" ");
    		}
    		tapOutCoordinates.append("s=\"" + boat.getSize()+ "\" ");
    		// Pixel positions are divided by blockSize and truncated, so a boat caught between
    		// cells is saved in the lower cell.
    		tapOutCoordinates.append("x=\"" + (int)(boat.getX() / TapOutConstants.blockSize) + "\" ");
    		tapOutCoordinates.append("y=\"" + (int)(boat.getY()/ TapOutConstants.blockSize) + "\" ");
    		
    		if (boat.isMagicPiece()) {
    			tapOutCoordinates.append("m=\"1\" ");
			}
    		// The m attribute marks a magic piece with 1 and a buoy with 2; ordinary boats get no
    		// m.
    		if (boat.isBuoy()) {
        		tapOutCoordinates.append("m=\"2\" ");
    		}
    		tapOutCoordinates.append("/>");
    	}
    	tapOutCoordinates.append("</TapOutLevel>");
    	
    	gameEditor.putString(TapOutConstants.tapOutGame, tapOutCoordinates.toString());
    	gameEditor.putLong(TapOutConstants.time, tapOutSingletonConfig.getTime());
    	TapOutLog.i("tapoutxml", tapOutCoordinates.toString());
    	// commit writes synchronously, so the state is on disk before the activity goes on
    	// pausing.
    	gameEditor.commit();
    	
    	// homePressed is true from onResume until the back key or the menu or pause button clears
    	// it, so the game music stops here only when the screen is left some other way, such as
    	// the home key.
    	if (tapOutSoundManager.isHomePressed()) {
				tapOutSoundManager.stopGameMusic();
		}
    	

    	// The analytics event tells a level completed, when the view is showing its end screen,
    	// from one left unfinished, and both carry the same level, pack name, moves and time.
    	if(!tapOutGameView.isEndScreenShowing){
    		Tapjoy.trackEvent("Game", 
        		  "LevelDismissed",
        		  Integer.toString(tapOutSingletonConfig.getLevel()),
        		  tapOutSingletonConfig.getTapOutLevelPack().getName(),
        		  "Moves",
        		  tapOutSingletonConfig.getMoves(),
        		  "Time",
        		  tapOutSingletonConfig.getTime());
    	}
    	else
    	{
    		Tapjoy.trackEvent("Game", 
    	    		  "LevelComplete",
    	    		  Integer.toString(tapOutSingletonConfig.getLevel()),
    	    		  tapOutSingletonConfig.getTapOutLevelPack().getName(),
    	    		  "Moves",
    	    		  tapOutSingletonConfig.getMoves(),
    	    		  "Time",
    	    		  tapOutSingletonConfig.getTime());
    	}
    	super.onPause();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	TapOutConfig tapOutSingletonConfig = TapOutConfig.getTapOutConfig(this);
    	
    	// setting the background views on the top and bottom with proper generated values
    	levelText.setText("" + tapOutSingletonConfig.getLevel());
    	levelPackNameText.setSelected(true);
    	levelPackNameText.setText(tapOutSingletonConfig.getName());
    	TapOutLog.i("LevelPackName", tapOutSingletonConfig.getName()+ " in");
    	noOfMovesText.setText("" + tapOutSingletonConfig.getMoves());
    	
    	SharedPreferences gameState = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
    	// A missing firstRun key counts as true, so a fresh install sees the help dialog once; the
    	// flag is then stored as false.
    	boolean isFirstTime = gameState.getBoolean(TapOutConstants.firstRun, true);
    	
    	 /* The first time, this will show an info box with some help text
         * Then this won't appear
         */
    	if (isFirstTime) {
			// The help dialog restarts both timers when OK is pressed, and onResume also starts them
			// below. start restarts a CountDownTimer from its full length.
			showDialog();
			timerText.setText("00:00");
			SharedPreferences.Editor editor = gameState.edit();
			editor.putBoolean(TapOutConstants.firstRun, false);
			editor.commit();
		}
    	Tapjoy.trackEvent("Game", 
    			           "LevelShown", 
    			           Integer.toString(tapOutSingletonConfig.getLevel()),
    			           tapOutSingletonConfig.getTapOutLevelPack().getName());
    	// start always resets a timer to its full length, so resuming begins a fresh 20 s run
    	// while the total time in TapOutConfig keeps counting.
    	movesTimer.start();
    	gameTimer.start();
    	// The sound manager is first assigned here, and onPause, onKeyDown, onWindowFocusChanged
    	// and both button listeners use it.
    	tapOutSoundManager = TapOutSoundManager.getTapOutConfigInstance(this);
    	tapOutSoundManager.stopMenuMusic();
    	// Marks the game as still active, so that the next onPause stops the music unless a
    	// handler below clears the flag first.
    	tapOutSoundManager.setHomePressed(true);
    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean ret = false;
    	// Back stops the game music itself and clears homePressed, so onPause does not try to stop
    	// it again, then closes the screen; returning true consumes the key.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		if (tapOutSoundManager.getGamePlayer() != null) {
				tapOutSoundManager.stopGameMusic();
			}
    		tapOutSoundManager.setHomePressed(false);
    		finish();
    		ret = true;
    	}
    	
    	// Any key other than back returns false, so this method does not consume it.
    	return ret;
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    	if (hasFocus) {
			// Music starts each time the window gains focus, which includes the moment the help
			// dialog closes.
			tapOutSoundManager.playGameMusic(this);
		}
    	super.onWindowFocusChanged(hasFocus);
    }
    
    // Listener for the pause button
    View.OnClickListener pauseBtnClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		tapOutSoundManager.playButtonMusic(TapOutGame.this);
    		// finish only marks the activity to close, so the lines below still run and the pause
    		// screen is opened on top.
    		finish();

    		// Clearing homePressed makes onPause leave the game music playing while the pause
    		// screen opens.
    		tapOutSoundManager.setHomePressed(false);
    		Intent intent = new Intent(getApplicationContext(), TapOutPause.class);
    		startActivity(intent);
    		TapOutLog.i("TapOut", "pause Btn Clicked");
    	}
    };
    
    // Listener for the menu button
    View.OnClickListener menuBtnClickListener = new View.OnClickListener() {
    	public void onClick(View v) {
    		tapOutSoundManager.playButtonMusic(TapOutGame.this);
    		// Unlike pause, the menu button stops the game music here before closing.
    		tapOutSoundManager.setHomePressed(false);
			tapOutSoundManager.stopGameMusic();
    		finish();
    		TapOutLog.i("TapOut", "Menu Btn Clicked");
    	}
    };
    
    // counts the elapsed play time once per second and shows it
	class GameTimer extends CountDownTimer {
		public GameTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restarting on finish makes the 20 s countdown repeat without end.
			start();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// Each tick adds one to the stored time, so it counts seconds played for the level
			// across pauses.
			TapOutConfig config = TapOutConfig.getTapOutConfig(TapOutGame.this);
			config.setTime(config.getTime() + 1);
			long time = config.getTime();
			// Worked example for time = 3725: sec = 5, min1 = 3720, hour first holds the 62 total
			// minutes, min = 2, then hour = 1, giving " 01:02:05".
			long sec = time % 60;
			long min1 = time - sec;
			int minOfHour = 60;
			long hour = min1 / minOfHour;
			long min = hour % 60;
			hour = hour / 60;
			
			if (hour > 9) {
				timerText.setText(" " + hour);
			}else if (hour > 0){
				timerText.setText(" 0" + hour);
			}
			
			// With no hours the minutes start the text; for time = 75 this sets " 01" and the
			// seconds append ":15".
			if (min > 9) {
				if (hour != 0) {
					timerText.append(":" + min);
				}else {
					timerText.setText(" "+min);
				}
			}else if (min >= 0) {
				if (hour != 0) {
					timerText.append(":0" + min);
				}else {
					timerText.setText(" 0" +min);
				}
			}
			// When both minutes and hours are 0 the seconds replace the text, so time = 5 shows "
			// 00:05".
			if (sec > 9) {
				if (min != 0 || hour != 0) {
					timerText.append(":"+sec);
				}else {
					timerText.setText(" 00:"+sec);
				}
			}else if (sec >= 0) {
				if (min != 0 || hour != 0) {
					timerText.append(":0"+sec);
				}else {
					timerText.setText(" 00:0"+sec);
				}
			}
           
		}

	}
	
	class NoOfMovesTimer extends CountDownTimer {
		public NoOfMovesTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		@Override
		public void onFinish() {
			// Restarts like GameTimer, so the moves label keeps refreshing until onPause cancels
			// it.
			start();
		}
		@Override
		public void onTick(long millisUntilFinished) {
			// The move count is changed elsewhere, in TapOutConfig; this tick only copies it to
			// the label four times a second.
			noOfMovesText.setText("" + TapOutConfig.getTapOutConfig(TapOutGame.this).getMoves());
		}

	}
}
