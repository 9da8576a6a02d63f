/*
 * Lists the available level packs by name and opens TapOutLevels for the tapped one, passing its
 * position, a flag saying the pack screen opened it, and the music choice received in this
 * activity's intent. The adapter stores the pack list in the outer tapOutLevelPacks field, and
 * onResume rebuilds the adapter from TapOutConfig on every return. Music follows the shared
 * home-pressed scheme: set on resume, cleared before in-app exits, checked in onPause.
 */
package com.tapjoy.tapout;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

import java.util.ArrayList;

public class TapOutLevelPacks extends  TapOutBaseActivity {
	
	

	private ArrayList<TapOutLevelPack> tapOutLevelPacks;
	
	private LevelPacksListAdapter listAdapter;
	
	private ListView levelPacksList;
	
    /**
     * Read from the launching intent's extras; onWindowFocusChanged uses it to pick game or menu
     * music, and the click listener forwards it.
     */
    String playBackGorundMusic;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.levelpacks);
		TapOutLog.i("TapOut","TapOutLevelPacks onCreate called");
		
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
		
		tapOutSoundManager=TapOutSoundManager.getTapOutConfigInstance(this);
		listAdapter  = new LevelPacksListAdapter(tapOutConfig.getTapOutLevelPacks());
		levelPacksList = (ListView) findViewById(R.id.LevelPacksListView);
		levelPacksList.setAdapter(listAdapter);
		levelPacksList.setOnItemClickListener(itemClickListener);
		
		Bundle extras = getIntent().getExtras();
		if(extras != null){		
			playBackGorundMusic = extras.getString(TapOutConstants.playbackgroundMusic);
		}
		
	}
	
	private class LevelPacksListAdapter extends BaseAdapter{
		
		/**
		 * Writes the list into the outer activity's field rather than its own, so getCount and
		 * getView read whatever list the latest adapter was given.
		 */
		LevelPacksListAdapter(ArrayList<TapOutLevelPack> tapOutLevelPacks){
			
			TapOutLevelPacks.this.tapOutLevelPacks=tapOutLevelPacks;
		}

		@Override
		public int getCount() {
			
			// Returns 0 when the list is null or empty.
			return TapOutLevelPacks.this.tapOutLevelPacks!=null && TapOutLevelPacks.this.tapOutLevelPacks.size()>0 ?TapOutLevelPacks.this.tapOutLevelPacks.size():0;
		}

		@Override
		public Object getItem(int position) {			
			return position;
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView textView =  null;
			if(TapOutLevelPacks.this.tapOutLevelPacks!= null)
			{
				 // A new TextView, with the font loaded from assets, is built for every row
				 // without reusing convertView.
				 textView = new TextView(TapOutLevelPacks.this);
				 
				 textView.setTextSize(25);
				 textView.setTextColor(Color.WHITE);
				 textView.setGravity(Gravity.BOTTOM);
				 Typeface myTypeface=Typeface.createFromAsset(getAssets(), "GrinchedRegular.ttf");
				 textView.setTypeface(myTypeface);
				 TapOutLog.i("size",TapOutLevelPacks.this.tapOutLevelPacks.size()+" "+position);
				 textView.setText("  "+tapOutLevelPacks.get(position).getName());
			}
			return textView;
		}
		
	}
	
	ListView.OnItemClickListener itemClickListener = new ListView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			tapOutSoundManager.setHomePressed(false);
			// finish() only schedules closing, so the new activity still starts; clearing the flag
			// first keeps onPause from stopping the music.
			finish();
						
			Intent i = new Intent(getApplicationContext(),
					TapOutLevels.class);
			i.putExtra(TapOutConstants.playbackgroundMusic, playBackGorundMusic);
			// The row position equals the index in the pack list the adapter shows, which
			// TapOutLevels receives as loadLevel.
			i.putExtra(TapOutConstants.loadLevel, position);
			i.putExtra(TapOutConstants.loadedFromlevelPackScreen, true);
			
			TapOutLevelPacks.this.startActivity(i);
			
		}
		
	};
	
	TapOutSoundManager tapOutSoundManager;
	@Override
	protected void onPause() {
	       super.onPause();
	       if(tapOutSoundManager.isHomePressed())
	         {
	          // Both players are stopped because this screen may be playing either kind, depending
	          // on playBackGorundMusic.
	          tapOutSoundManager.stopGameMusic();
	          tapOutSoundManager.stopMenuMusic();
	         }

	 }
	 
	 protected void onResume() {
		 super.onResume();
		 tapOutSoundManager.setHomePressed(true);
		 TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(this);
			
			// Rebuilt on each resume so the list matches the packs TapOutConfig returns at that
			// point.
			listAdapter  = new LevelPacksListAdapter(tapOutConfig.getTapOutLevelPacks());
			levelPacksList.setAdapter(listAdapter);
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
	 protected void onDestroy() {
		
		 super.onDestroy();
	  }
	  
	
	 public void onWindowFocusChanged(boolean hasFocus)
	 {
		 	
   	
		 	if(hasFocus)
		 	{    		
		 		//check for background playing music after resume 		 		
		 		if(playBackGorundMusic.equalsIgnoreCase(TapOutConstants.playGameMusic))
		 		{
		 			tapOutSoundManager.playGameMusic(this);
		 			
		 		}
		 		else{

		 			tapOutSoundManager.playMenuMusic(this);
			 		}
		 		
			}
   	
   	super.onWindowFocusChanged(hasFocus);
    	
	 }

	 
	
}
