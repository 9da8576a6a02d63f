/*
 * Shows the help layout with menu music, using the level-pack purchase screen as its base activity
 * but setting its own content view after the parent's onCreate. Music stops on pause unless the
 * back key cleared the home-pressed flag first, and menu music restarts whenever the window
 * regains focus.
 */
package com.tapjoy.tapout;

import android.os.Bundle;
import android.view.KeyEvent;

import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

public class TapOutHelp extends TapOutBuyLevelPack {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		TapOutLog.i("TapOut","TapOutHelp onCreate called");
		tapOutSoundManager=TapOutSoundManager.getTapOutConfigInstance(this);
	}
	
	protected void onPause() {
	       super.onPause();
	       
	       if(tapOutSoundManager.isHomePressed())
	         tapOutSoundManager.stopMenuMusic();

	 }
	 
	 protected void onResume() {
		 super.onResume();
		 tapOutSoundManager.setHomePressed(true);
	 }
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean handled = false;
    	
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		tapOutSoundManager.setHomePressed(false);
			finish();
			handled = true;
    	    
    	}

    	return handled;
    }
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		 	
   	
		 	if(hasFocus)
		 	{    		
		 		tapOutSoundManager.playMenuMusic(this);

			}
   	
   	super.onWindowFocusChanged(hasFocus);
   	
	 }
    TapOutSoundManager tapOutSoundManager;

}
