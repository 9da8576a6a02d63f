/*
 * Shows the result screen after a level is played. It reads the finished level's number, moves and
 * time from the shared game-state preferences, adds the stored best moves for that level, and
 * decides whether to show the high-score and game-completion dialogs. onCreate binds the views and
 * buttons, requests the Level1Complete TJPlacement for level 1, then calls showLevelRecord, which
 * also writes flags back to the same preferences. Both buttons reset the saved game state before
 * leaving for TapOutGame or TapOutLevels, and they set isTransitioning so a late placement
 * response is not shown. A home-pressed flag on the sound manager, set in onResume and cleared
 * before in-app navigation, decides whether onPause stops the music.
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TapjoyLog;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

/**
 * Acts as the listener for its own placement request, so the callbacks at the end of the class run
 * for the placement created in onCreate.
 */
public class TapOutGameEnd extends TapOutBaseActivity implements TJPlacementListener{
	private TextView timeText;
	private TextView noOfMovesText;
	private TextView levelIdText;
	/**
	 * Set true once either button starts leaving the screen; onRequestSuccess checks it so
	 * placement content is not shown over a screen that is closing.
	 */
	private boolean isTransitioning;
	private Button nextLevelBtn;
	private Button playAgainBtn;
	private String TAG = "TapOutGameEnd";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isTransitioning = false;
		setContentView(R.layout.gameend);
		TapOutLog.i("TapOut","TapOutGameEnd onCreate called");
		tapOutSoundManager=TapOutSoundManager.getTapOutConfigInstance(this);
		timeText = (TextView) findViewById(R.id.TimeTakenText);
		noOfMovesText = (TextView) findViewById(R.id.NumberOfMovesText);
		levelIdText = (TextView) findViewById(R.id.LevelIdText);
		nextLevelBtn = (Button) findViewById(R.id.NextLevelBtn);
		playAgainBtn = (Button) findViewById(R.id.PlayAgainBtn);
		// The tag selects the button's behaviour in nextLevelBtnClickListener; showLevelRecord may
		// later replace it with showUnbeatenLevels.
		nextLevelBtn.setTag(TapOutConstants.nextLevel);
		nextLevelBtn.setOnClickListener(nextLevelBtnClickListener);
	    playAgainBtn.setOnClickListener(playAgainBtnClickListener);
		noOfMovesText.setSelected(true);
		TapOutConfig tapOutConfig= TapOutConfig.getTapOutConfig(this);
	    String levelPack = tapOutConfig.getTapOutLevelPack().getName();
	    TapjoyLog.i(TAG, "level pack " + levelPack);
		int level = tapOutConfig.getTapOutLevel().getId();
		// Only the level whose id is 1 requests content; the response arrives later in
		// onRequestSuccess or onRequestFailure.
		if (level == 1) {
			TJPlacement levelPlacement =  new TJPlacement(this, "Level1Complete", this);
			levelPlacement.requestContent();
		}
		
		// Runs after the views are bound because it writes into timeText, levelIdText and
		// noOfMovesText and may retag nextLevelBtn.
		showLevelRecord();

	}
	View.OnClickListener playAgainBtnClickListener= new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
		
			isTransitioning = true;
			tapOutSoundManager.playButtonMusic(TapOutGameEnd.this);
			tapOutSoundManager.setHomePressed(false);
			
			//Initialize the game state pertaining to the current level as default values
			SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putLong(TapOutConstants.time, -1);
			editor.putInt(TapOutConstants.noOfMoves, -1);
			editor.putInt(TapOutConstants.level, -1);
			editor.putString(TapOutConstants.tapOutGame, null);
			// Play again writes the same reset values as the next-level path; the only difference
			// is isLevelCompleted, which is false here and true there.
			editor.putBoolean(TapOutConstants.isLevelCompleted, false);
			editor.commit();
			
			// finish() only schedules this activity's destruction, so the startActivity call below
			// still runs.
			TapOutGameEnd.this.finish();
			//start the next activity
			Intent i = new Intent(getApplicationContext(),
					TapOutGame.class);
			TapOutGameEnd.this.startActivity(i);
			
			
		
		}
	};
	
	View.OnClickListener nextLevelBtnClickListener= new View.OnClickListener()
	{

		@Override
		public void onClick(View v) 
		{
			isTransitioning = true;
			TapOutConfig tapOutConfig= TapOutConfig.getTapOutConfig(TapOutGameEnd.this);
			tapOutSoundManager.playButtonMusic(TapOutGameEnd.this);
			tapOutSoundManager.setHomePressed(false);
			// The tag is nextLevel unless showLevelRecord swapped it to showUnbeatenLevels; any
			// other tag makes the click do nothing beyond the sound.
			if(v.getTag().equals(TapOutConstants.nextLevel))
			{
				//update the game state pertaining to the current level
				SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putLong(TapOutConstants.time, -1);
				editor.putInt(TapOutConstants.noOfMoves, -1);
				editor.putInt(TapOutConstants.level, -1);
				editor.putString(TapOutConstants.tapOutGame, null);
				editor.putBoolean(TapOutConstants.isLevelCompleted, true);
				editor.commit();
				
				TapOutGameEnd.this.finish();
				//start the game
				Intent i = new Intent(getApplicationContext(),
						TapOutGame.class);
				TapOutGameEnd.this.startActivity(i);
				
			}
			
			else if(v.getTag().equals(TapOutConstants.showUnbeatenLevels))
			{			
				
				//start the next activity
				Intent i = new Intent(getApplicationContext(),
						TapOutLevels.class);
				// Tells TapOutLevels it was opened from this screen rather than from the pack
				// list, and that game music should keep playing.
				i.putExtra(TapOutConstants.loadedFromlevelPackScreen, false);
				i.putExtra(TapOutConstants.playbackgroundMusic,TapOutConstants.playGameMusic);
				
				// Passes the position of the current pack in the pack list; List.indexOf gives -1
				// if that pack is not in the list.
				i.putExtra(TapOutConstants.loadLevel, tapOutConfig.getTapOutLevelPacks().indexOf(tapOutConfig.getTapOutLevelPack()));
				TapOutGameEnd.this.startActivity(i);
				TapOutGameEnd.this.finish();
			}
		}
	};
	
	//display the scores and records
	public void showLevelRecord()
	{
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
		//retrieve the saved game state
		SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		if(settings != null)
		{
			// Shows the stored level, moves and time of the game just finished, each defaulting to
			// 0 when its key is missing.
			levelIdText.setText(" " + settings.getInt(TapOutConstants.level, 0));
			noOfMovesText.setText(" "+ settings.getInt(TapOutConstants.noOfMoves, 0));
			displayTime(settings.getLong(TapOutConstants.time, 0));
			
			String beatedlevels="";
			
			// Records are kept per pack: the default pack uses the beatedLevels key alone, other
			// packs append an underscore and the pack name, so packs with the same level numbers
			// keep separate records.
			if(tapOutConfig.isPlayingDefaultLevelPack())
				beatedlevels = settings.getString(TapOutConstants.beatedLevels, "");
			else
				beatedlevels = settings.getString(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), "");
			
			if(!beatedlevels.equals(""))
			{
			  // Records look like ",<level>::<moves>::<time>,..."; splitting on ",<level>:" leaves
			  // this level's entry at the start of element 1. For example, ",3::12::40,4::9::30,"
			  // with level 3 gives element 1 = ":12::40,4::9::30,".
			  String []beatedLevelsSplitted = beatedlevels.split(","+settings.getInt(TapOutConstants.level, -1)+":");
			  
			  // More than one element means this level's entry was found in the records; otherwise
			  // the record is shown as "-".
			  if(beatedLevelsSplitted.length>1 && beatedLevelsSplitted[1]!=null)
			  {
				  // Keeps only the text before the next comma, so in the example element 0 becomes
				  // ":12::40"; the loop below then keeps the moves, "12".
				  for(int i=0;i<beatedLevelsSplitted[1].length();i++)
					  if(beatedLevelsSplitted[1].charAt(i)==',')
					  {
						  beatedLevelsSplitted[0] = beatedLevelsSplitted[1].substring(0,i);
						  break;
					  }
				  
				  TapOutLog.i("beatedLevels","first "+beatedLevelsSplitted[0]+" ");
				  for(int i=0;i< beatedLevelsSplitted[0].length();i++)
					  if(i>1 && beatedLevelsSplitted[0].charAt(i)==':')
						  beatedLevelsSplitted[0] = beatedLevelsSplitted[0].substring(1,i);
				  noOfMovesText.append(" (Your record: "+beatedLevelsSplitted[0]+")");
				  TapOutLog.i("beatedLevels","first "+beatedLevelsSplitted[0]+" ");
				 
				  
			  }
			  else
				  noOfMovesText.append(" (Your record: "+"-"+")");
			  
			}
			else
			{
				noOfMovesText.append(" (Your record: "+"-"+")");
			}
		}
		// Marks the level completed each time this screen is built, whether or not a record was
		// found.
		editor.putBoolean(TapOutConstants.isLevelCompleted, true);
		editor.commit();
		
		//check if high score should be submitted or not
		String[] movesAndTime = tapOutConfig.getLevelPackSummary(this);
		
		// High-score handling runs only when TapOutConfig reports both that the whole pack is
		// completed and that the level's best was updated.
		if(tapOutConfig.isLevelPackCompleted(this) && tapOutConfig.isLevelBestUpdated())
		{
			//update the high scores leaderboards
	
			Long currentRecord = Long.parseLong(movesAndTime[0]);
			if(tapOutConfig.isPlayingDefaultLevelPack())
			{
				// A stored -1 means no pack record exists yet, so the first completion only stores
				// the record; later completions show the dialog and then overwrite the stored
				// value.
				Long previousRecord = settings.getLong(TapOutConstants.previousRecord+TapOutConstants.beatedLevels, -1);
				if(previousRecord!=-1)
					showSubmitHighScoreDialog();
				// Saved by the commit at the end of this method, together with the other writes.
				editor.putLong(TapOutConstants.previousRecord+TapOutConstants.beatedLevels, currentRecord);
			}
			else
			{
				Long previousRecord = settings.getLong(TapOutConstants.previousRecord+TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), -1);
				if(previousRecord!=-1)
					showSubmitHighScoreDialog();
				editor.putLong(TapOutConstants.previousRecord+TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), currentRecord);
			}
			
		}
		
		// levelPacks is the pack count stored when the game-end dialog was last confirmed. With 5
		// packs, a stored -1 or 4 shows the dialog again and a stored 5 does not, so it returns
		// only when the pack list grows past the stored count.
		int levelPacks = settings.getInt(TapOutConstants.levelPacks, -1);
		if(tapOutConfig.allLevelpacksBeated(this) && (levelPacks == -1 || levelPacks<tapOutConfig.getTapOutLevelPacks().size()))
		{
			showGameEndDialog();
			tapOutSoundManager.playGameEndMusic(this);
		}
		TapOutLog.i("hsitems", movesAndTime[0]+"  "+movesAndTime[1]);
		
		// When TapOutConfig reports unbeaten levels, the next button gets a different background
		// and tag so its click opens TapOutLevels instead of the next game; the flag is saved in
		// both cases.
		if(tapOutConfig.showUnbeatenlevels(this))
		{
			nextLevelBtn.setBackgroundResource(R.drawable.showunbeatenbuttonstates);
			nextLevelBtn.setTag(TapOutConstants.showUnbeatenLevels);
			editor.putBoolean(TapOutConstants.showUnbeatenLevels, true);
			
		}
		else
		{
			editor.putBoolean(TapOutConstants.showUnbeatenLevels, false);
		}
		editor.commit();
	}
	
	public void showGameEndDialog ()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this)
		  .setTitle("Congratulations")
		  .setMessage("You beat Tapout.")
		  .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { 
		    	  SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Storing the current pack count is what keeps showLevelRecord from showing
					// this dialog again until more packs exist.
					editor.putInt(TapOutConstants.levelPacks, TapOutConfig.getTapOutConfig(TapOutGameEnd.this).getTapOutLevelPacks().size());
					editor.commit();
		          dialog.cancel();
		      }
		   }).create();
		alertDialog.show();
		
	}
	
	/**
	 * Reads the stored difference value for the current pack, using the same default-or-pack-name
	 * key scheme as the records.
	 */
	public void showSubmitHighScoreDialog ()
	{
		SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		int difference = 0 ;
		TapOutConfig tapOutConfig= TapOutConfig.getTapOutConfig(this);
		if(tapOutConfig.isPlayingDefaultLevelPack())
			difference = settings.getInt(TapOutConstants.beatedLevels+TapOutConstants.difference, 0);			
		else
			difference = settings.getInt(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName()+TapOutConstants.difference, 0);
	}
	/**
	 * Shows the saved time on timeText in the format produced by TapOutConfig.convertToTimeFormat.
	 */
	public void displayTime(Long secs)
	{
		String time = "";
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
		time = tapOutConfig.convertToTimeFormat(secs);
		timeText.setText(time);	
	}
	
	/**
	 * Assigned in onCreate; every lifecycle, key and menu handler uses it, so none of them can run
	 * correctly before onCreate.
	 */
	TapOutSoundManager tapOutSoundManager;
	
	/**
	 * Item ids match those added in onCreateOptionsMenu; unknown ids return false so the framework
	 * can handle them.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled =true;
		switch (item.getItemId()) 
		{
			// Leaves without clearing the home-pressed flag, so onPause stops the game music.
			case 1://Main menu
			finish();
			break;			
			case 3:
			// Cleared so onPause leaves the game music playing while switching to the purchase
			// screen.
			tapOutSoundManager.setHomePressed(false);
			finish();
			startActivity(new Intent(getApplicationContext(), TapOutBuyLevelPack.class));
			break;
			case 4: //exit
			finish();
			SharedPreferences settings = getSharedPreferences(TapOutConstants.tapOutGameState, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			// Stored in shared preferences so the request to quit outlives this activity.
			editor.putBoolean(TapOutConstants.quitGame, true);
			editor.commit();
			break;
			default:
			handled =false;
			
		}
		
		return handled;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, 1, 0, "Main Menu");
		menu.add(Menu.NONE,3, 0, "Get More Levels");
		menu.add(Menu.NONE, 4, 0, "Quit");
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	boolean handled = false;
    	
    	// Back stops game music directly, then clears the flag so onPause does not stop it again;
    	// other keys return false.
    	if (keyCode == KeyEvent.KEYCODE_BACK) 
    	{
    		if(tapOutSoundManager.getGamePlayer()!=null)
    		{
    			tapOutSoundManager.stopGameMusic();
    		}
    		
    		tapOutSoundManager.setHomePressed(false);
    		finish();
			handled = true;
    	    
    	}

    	return handled;
    }
	
	protected void onPause() {
	       super.onPause();
	       // The flag is still true here only when the screen is left without passing through an
	       // in-app exit that clears it.
	       if(tapOutSoundManager.isHomePressed())
	         tapOutSoundManager.stopGameMusic();

	 }
	 
	 protected void onResume() {
		 super.onResume();
		 // Re-armed on every resume so that leaving from this screen by any route not clearing it
		 // stops the music.
		 tapOutSoundManager.setHomePressed(true);
	 }
	 
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		 	
    	
		 	// Starts the game music each time the window gains focus, including after returning to
		 	// this screen.
		 	if(hasFocus)
		 	{    		
		 		
		 		tapOutSoundManager.playGameMusic(this);
		 		
			}
    	
    	super.onWindowFocusChanged(hasFocus);
    	
	 }
	@Override
	public void onContentDismiss(TJPlacement placement) {
		// The buttons are disabled while placement content is on screen and enabled again when it
		// closes.
		enableAllButtons(true);
		TapOutLog.i(TAG, "onContentDismiss");
	}
	@Override
	public void onContentShow(TJPlacement placement) {
		enableAllButtons(false);
		TapOutLog.i(TAG, "onContentShow");
	}
	@Override
	public void onPurchaseRequest(TJPlacement placement,
			TJActionRequest actionRequest, String productId) 
	{
	}
	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) 
	{
		TapOutLog.i(TAG, "onRequestFailure");
	}
	@Override
	public void onRequestSuccess(TJPlacement placement)
	{
		// Content is shown only if it is available and no button has started leaving the screen.
		if(placement.isContentAvailable() && !isTransitioning)
		{
		  placement.showContent();
		}
		TapOutLog.i(TAG, "onRequestSuccess");
	}
	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest actionRequest,
			String itemId, int quantity) {
		
	}
	@Override
	public void onContentReady(TJPlacement placement) {
		TapOutLog.i(TAG, "onContentReady for placement "+placement.getName());
	}
	private void enableAllButtons(boolean value){
		nextLevelBtn.setEnabled(value);
		playAgainBtn.setEnabled(value);
	}
	
}
