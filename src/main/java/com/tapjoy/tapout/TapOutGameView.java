/*
 * Runs a sliding-boat puzzle board on a SurfaceView. The constructor picks which level to show
 * from the saved game state in shared preferences and from TapOutConfig, then turns that level's
 * pieces into the Boat list. A touch-down grabs a boat and works out how far it may slide along
 * its lane, each move event slides it within those limits, and a release turns the drag speed into
 * a snap animation. Every frame is drawn through renderGui, which locks the holder's canvas and
 * calls onDraw, and touch handling and drawing both lock on the same SurfaceHolder. onDraw steps
 * animations, saves a win through updateBeatedLevels when the magic boat reaches the exit, and
 * opens the end screen.
 */
package com.tapjoy.tapout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tapjoy.tapout.common.Boat;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.TapOutLevelPackParser;
import com.tapjoy.tapout.common.bean.TapOutLevel;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

import java.util.ArrayList;

public class TapOutGameView extends SurfaceView implements SurfaceHolder.Callback {

	/** Context the view was created with (the hosting activity)*/
	private Context context;
	
	/** Logcat tag name*/
	private String TAG = "TapOutGameView";
	
	/**
	 * The dragged boat's X (horizontal boat) or Y (vertical boat) at touch-down, compared with
	 * endPosition on release to get the drag speed.
	 */
	private long startPosition=0;
	
	private long endPosition=0;
	
	/**
	 * Touch-down event time divided by 10, so the velocity computed on release is in pixels per 10
	 * ms.
	 */
	private long startTime = 0;
	
	private long endTime=0;
	
	/**
	 * List to store all the boats.
	 */
	private ArrayList<Boat> _boatList = new ArrayList<Boat>();
	
	/** The object of current boat being dragged*/
	private Boat _currentBoat = null;
	
	/** Canvas instance for rendering*/
	Canvas c; 
	
	/** X position of last touched position*/
	float oldX=0;
	
	/** Y position of last touched position*/
	float oldY=0;
	
	/** Background image for the game*/
	Bitmap bit=null;
	
	/** Exit marker image for the game*/
	Bitmap exitImage;
	
	/**
	 * When true, surfaceCreated skips its first render; set through setThreadState and reset to
	 * false in surfaceDestroyed.
	 */
	boolean suspendThread=false;
	
	int ii=0;
	
	/** Set once the game end screen has been launched; touches are ignored afterwards */
	boolean isEndScreenShowing = false;
	
	/** Event time of the last touch-down on the board */
	long time=0;
	
	boolean firstTimeScreenTouched=false;
	
	/** Boolean to check whether to play boat drag music or not*/
	boolean playBoatSound=true;
	
	/** class object to play music and manage music. */
	TapOutSoundManager tapOutSoundManager;
	/**
	 * Constructor for the class 
	 * @param context
	 * @param attribute
	 */
	
	public TapOutGameView(Context context, AttributeSet attribute)
	{
		super(context,attribute);
		this.context = context;
		
		tapOutSoundManager = TapOutSoundManager.getTapOutConfigInstance(context);
		
		isEndScreenShowing = false;
		
		try{ 
			//which will avoid the scaling
			BitmapFactory.Options op = new BitmapFactory.Options(); 
	        // Bitmaps are decoded at their pixel size, not scaled for screen density, so their
	        // widths and heights are in board units; onDraw scales the canvas by the device
	        // factors instead.
	        op.inScaled = false; 
			
	        // Registers this view for surfaceCreated, surfaceChanged and surfaceDestroyed on its
	        // own holder.
	        getHolder().addCallback(this);
	        
	        TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(context);
	        
	        // background image
			bit=BitmapFactory.decodeResource(getResources(),R.drawable.water,op);
			
			exitImage = BitmapFactory.decodeResource(context.getResources(),R.drawable.exit_image,op);
			
			// Shared preferences hold the saved game: level pack, level, moves, time, the
			// serialized board and the one-time flags read below.
			SharedPreferences preferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);

			boolean playingFromLevelScreen = preferences.getBoolean(TapOutConstants.playingFromLevelScreen, false);
			
			// A level picked on the level screen starts fresh: saved moves, time and board are
			// cleared and the flag is written back to false, so the next construction resumes
			// normally.
			if(playingFromLevelScreen)
			{
				int levelId = tapOutConfig.getLevel();
				int levelPackId = tapOutConfig.getCurrentLevelPackIndex();
				// -1 means no level is selected, and then no boats are built.
				if(levelId !=-1){
				
					// updating level pack before level
					if(levelPackId > 0){
						tapOutConfig.setPlayingDefaultLevelPack(false);
					}
					else{
						tapOutConfig.setPlayingDefaultLevelPack(true);
						
					}
					
					SharedPreferences.Editor editor = preferences.edit();
					
					editor.putBoolean(TapOutConstants.isLevelCompleted, false);
					editor.putInt(TapOutConstants.noOfMoves, 0);
					editor.putLong(TapOutConstants.time, 0);
					editor.putString(TapOutConstants.tapOutGame, null);
					editor.putBoolean(TapOutConstants.playingFromLevelScreen, false);
					editor.commit();
					
					tapOutConfig.updateLevelPack(levelPackId);
					tapOutConfig.setLevel(levelId);
					tapOutConfig.loadSameLevelAgain();
					
					buildBoardFromXml();
				}
				TapOutLog.i("LevelPackName", "in playingfromlevelscreen");
			}
			else {
				
				// An unfinished game is resumed from preferences, and a finished one moves on to
				// the next level in the else branch.
				boolean isLevelCompleted = preferences.getBoolean(TapOutConstants.isLevelCompleted, false);
				
				if(!isLevelCompleted){
					
					if(preferences!=null){
								
						tapOutConfig.setPlayingDefaultLevelPack(preferences.getBoolean(TapOutConstants.isDefaultLevelPack, tapOutConfig.isPlayingDefaultLevelPack()));
					}
					
					// Each key is restored only when it is present; -1 or null is the "not saved"
					// value and leaves the config as it is.
					if(preferences.getInt(TapOutConstants.currentLevelPackId, -1)!=-1){
						tapOutConfig.setCurrentLevelPackIndex(preferences.getInt(TapOutConstants.currentLevelPackId, -1));
					}
					
					if(preferences.getString(TapOutConstants.levelPackName, null)!=null){
						tapOutConfig.updateLevelPack(preferences.getString(TapOutConstants.levelPackName,null));
					}
					
					if(preferences.getInt(TapOutConstants.level, -1)!=-1){
						tapOutConfig.setLevel(preferences.getInt(TapOutConstants.level, -1));
					}
					
					// Moves and time fall back to 0 when nothing was saved.
					if(preferences.getInt(TapOutConstants.noOfMoves, -1)!=-1){
						tapOutConfig.setMoves(preferences.getInt(TapOutConstants.noOfMoves, -1));
					}
					else{
						tapOutConfig.setMoves(0);
					}
					if(preferences.getLong(TapOutConstants.time, -1)!=-1){
						tapOutConfig.setTime(preferences.getLong(TapOutConstants.time, -1));
					}
					else{
						tapOutConfig.setTime(0);
					}
						
					// A saved board string is parsed back into a level, so boats reappear where
					// they were left; without one, the current level is reloaded from its start.
					if(preferences.getString(TapOutConstants.tapOutGame, null)!=null){
						
						TapOutLevelPackParser tapOutLevelPackParser = new TapOutLevelPackParser();
						TapOutLevel currentTapOutLevel= tapOutLevelPackParser.parseTapoutLevelFromString(context, preferences.getString(TapOutConstants.tapOutGame, null));
						tapOutConfig.setTapOutLevel(currentTapOutLevel);
					}
					else{
						
						SharedPreferences.Editor editor = preferences.edit();
						editor.putBoolean(TapOutConstants.isLevelCompleted, false);
						editor.commit();
						
						tapOutConfig.loadSameLevelAgain();
					}
					buildBoardFromXml();
					
				}else{
					
					if(preferences!=null){
						
						tapOutConfig.setPlayingDefaultLevelPack(preferences.getBoolean(TapOutConstants.isDefaultLevelPack, tapOutConfig.isPlayingDefaultLevelPack()));
					}
					
					if(preferences.getInt(TapOutConstants.currentLevelPackId, -1)!=-1){
						tapOutConfig.setCurrentLevelPackIndex(preferences.getInt(TapOutConstants.currentLevelPackId, -1));
					}
					
					if(preferences.getString(TapOutConstants.levelPackName, null)!=null){
						tapOutConfig.updateLevelPack(preferences.getString(TapOutConstants.levelPackName,null));
					}
					
					if(preferences.getInt(TapOutConstants.level, -1)!=-1){
						tapOutConfig.setLevel(preferences.getInt(TapOutConstants.level, -1));
					}
					
					// The completion flag is cleared before moving on, so the next construction
					// resumes this new level instead of skipping ahead again.
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean(TapOutConstants.isLevelCompleted, false);
					editor.commit();
							
					tapOutConfig.fetchNextLevel();
					
				buildBoardFromXml(); 
				}
			}
			// buildBoardFromXml sets firstTimeBuoy to true when a buoy exists and the flag is not
			// yet stored; writing false here means the hint is shown only once. Example: key
			// absent → getBoolean default true → stored true → dialog shown → stored false, and
			// later builds read false and never store true again.
			if(preferences.getBoolean(TapOutConstants.firstTimeBuoy, false))
			{
				showBuoyDialog();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putBoolean(TapOutConstants.firstTimeBuoy, false);
				editor.commit();
			}
			
	        this.setFocusable(true);
	        this.requestFocus();
	        this.setFocusableInTouchMode(true);
		}
		catch(Exception e)
		{
			// Any failure during setup is only printed, so the view can still appear with an empty
			// or partial board.
			e.printStackTrace();
		}
	}
	
	/**
	 * This will build boats using XML which was parsed previously.
	 */
	private void buildBoardFromXml()
	{
		// Appends one Boat per level piece without clearing _boatList first, so it is called at
		// most once per constructor path.
		TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(context);
		
		TapOutLevel currentLevel = tapOutConfig.getTapOutLevel();
		
		// use levels to build the board
		for(int pieceIndex = 0; pieceIndex < currentLevel.getPices().size(); ++pieceIndex)
		{
			Boat newBoat = new Boat(currentLevel.getPices().get(pieceIndex), context);
			
			// A buoy piece also marks firstTimeBuoy, so the constructor knows to show the buoy
			// hint.
			if(currentLevel.getPices().get(pieceIndex).isBuoy()){
				SharedPreferences preferences = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = preferences.edit();
				
				if(preferences.getBoolean(TapOutConstants.firstTimeBuoy, true))
				{ 
					editor.putBoolean(TapOutConstants.firstTimeBuoy, true);
					editor.commit();
				}
				newBoat.setBuoy(true);
			}
			else{
				newBoat.setBuoy(false);
			} 
			_boatList.add(newBoat);
		}
			
	}
	
	/**
	 * Marks the buoy dialog as showing in the config while it is open, and the OK button clears
	 * that mark.
	 */
	public void showBuoyDialog() {
		 final TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(context);
		 // Builder used to create alert dialog.
		 AlertDialog dialog  = new AlertDialog.Builder(context) .setMessage("Watch out for buoys. They block the way and can't be moved in any direction.").setPositiveButton("OK", new DialogInterface.OnClickListener() 
		 {
			/* OK button closes the buoy hint. */
			public void onClick(DialogInterface dialog, int which) 
			{
				tapOutConfig.setBuoyDialogShow(false);
				dialog.cancel();  
			} } )
			.create(); 
			dialog.show(); 
			tapOutConfig.setBuoyDialogShow(true);
	} 
	 
	
	@Override 
	public boolean onTouchEvent(MotionEvent event) {

		/**
		 *  If tapOutEnd screen is showing then ignore touch.
		 */
		if(isEndScreenShowing){
			TapOutLog.i("run3","run3");
			return false;
		}
		
		// The same holder lock is taken in renderGui; Java locks are reentrant, so the renderGui
		// calls made while this block holds it do not deadlock.
		synchronized (getHolder()) {
			
			// Touches are refused while the current boat is still animating.
			if(_currentBoat != null && (_currentBoat.isAnimationStarted() || _currentBoat.isEndAnimationStarted()))
				return false;
						
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				grab(event);
			}
			else if(event.getAction() == MotionEvent.ACTION_MOVE)
			{
				drag(event);
			}
			else if(event.getAction() == MotionEvent.ACTION_UP)
			{
				
				if(_currentBoat != null){
					
					playBoatSound=true;
					
					if(_currentBoat.isHorizontal()){
						endPosition=_currentBoat.getX();
					}
					else{
						endPosition=_currentBoat.getY();
					}
					// Example: a horizontal boat grabbed at X 100 at time unit 50 and released at
					// X 40 at unit 60 gives (100-40)/10 = 6, above 4, so it is a fling. Moving 30
					// px in the same time gives 3 by long division, which is not a fling.
					endTime = event.getEventTime()/10;
					long velocity=0;
					
					// Down and up inside the same 10 ms unit would divide by zero, so the velocity
					// stays 0 and counts as a slow release.
					if(endTime-startTime!=0){
						velocity=(startPosition - endPosition) / (endTime-startTime);
					}
					TapOutLog.i("Velocity",velocity+"");
					
					if(velocity<0){
						velocity *=-1;
					}
					// Only the speed matters, not the direction, because the sign was removed
					// above.
					if(velocity > 4){
						_currentBoat.setAnimateToEnd(true);
					}
					else{
						_currentBoat.setAnimateToEnd(false);
					}
					
					_currentBoat.initAnimation();
					
					// These loops redraw until onDraw finishes the animation, either by setting
					// _currentBoat to null or by finishing the end animation, and they block this
					// thread until that happens. The second loop covers the end animation that
					// onDraw starts when the magic boat stops at the exit.
					while(_currentBoat != null && _currentBoat.isAnimationStarted()){
						renderGui();
					}
					
					while(_currentBoat != null && _currentBoat.isEndAnimationStarted()){
						renderGui();
					}
				}
			}
			// Returning true keeps MOVE and UP events coming for this gesture.
			return true;
		}
	}
	
	
	
	/**
	 * This function will finalize the current boat for movement and 
	 * update the to-left, to-right, to-up and to-down limits of the boat.
	 * @param event
	 */
	private void grab(MotionEvent event) {

		time=event.getEventTime();
		
		// Screen coordinates are divided by the device factors to get board units, the same units
		// as boat positions, because onDraw scales the canvas by those factors.
		int x = (int)(event.getX() / TapOutConstants.DEVICE_FACTOR_X);
		int y = (int)(event.getY() / TapOutConstants.DEVICE_FACTOR_Y);
		
		oldX = x;
		oldY = y;
		
		boolean firstBoatSelected = false;
		
		// Hit test with inclusive edges; when boats overlap a point, the first one in list order
		// wins.
		for(Boat eachBoat : _boatList)
		{
			if(x >= eachBoat.getX() && x <= eachBoat.getX()+eachBoat.getGraphic().getWidth()&&
					y >= eachBoat.getY() && y <= eachBoat.getY()+eachBoat.getGraphic().getHeight())
			{
				// Touching a buoy selects nothing, and _currentBoat keeps whatever value it had
				// before.
				if(eachBoat.isBuoy()){
					// buoys can't be moved
					firstBoatSelected = false;
				}
				else{
					_currentBoat = eachBoat;
					// Removing the boat here keeps it out of the neighbour scan below; it is added
					// back at the end of the list, so it is drawn last.
					_boatList.remove(_currentBoat);
					firstBoatSelected = true;
				}
				// The break must follow the remove, because changing the list inside the for-each
				// loop would throw on the next iteration.
				break;
			}
		}
		
		if(firstBoatSelected)
		{
			if(_currentBoat != null){
				
				//******************************************************************************************//
				/*
				 * Create a rect covering the whole lane of the touched boat
				 */
				Rect _currentGraphicRect;	
				// The lane is the full-width strip of the boat's rows (horizontal boat) or the
				// full-height strip of its columns (vertical boat).
				if(_currentBoat.isHorizontal())
				{
					_currentGraphicRect = new Rect(0, 
							_currentBoat.getY(), 
							TapOutConstants.screenWidth, 
							_currentBoat.getY()+_currentBoat.getGraphic().getHeight());
				}
				else
				{
					_currentGraphicRect = new Rect(_currentBoat.getX(), 
							0, 
							_currentBoat.getX()+_currentBoat.getGraphic().getWidth(), 
							TapOutConstants.screenHeight);
				}
				
				//******************************************************************************************//
				
				ArrayList<Boat> tempIntersectedGraphicObjects = new ArrayList<Boat>();
				
				// Rect.intersects needs real overlap, so a boat whose edge only touches the lane
				// does not limit the slide.
				for(Boat eachBoat : _boatList)
				{
					Rect r1 = new Rect(eachBoat.getX(), 
							eachBoat.getY(), 
							eachBoat.getX()+eachBoat.getGraphic().getWidth(), 
							eachBoat.getY()+eachBoat.getGraphic().getHeight());
					if(Rect.intersects(_currentGraphicRect, r1))
					{
						tempIntersectedGraphicObjects.add(eachBoat);
					}
				}
				
				// Horizontal case: the blocker on the right is the lane boat with the smallest X
				// greater than the current X, and the blocker on the left is the one with the
				// largest X at or below it. Example: boat at X 100 with width 80, left blocker at
				// X 20 with width 40, right blocker at X 200 → toLeft 60, toRight 200, so X can
				// range from 60 to 120.
				if(_currentBoat.isHorizontal())
				{
					//******************************************************************************************//
					
					Boat tempEachLeftBoat = null;
					Boat tempEachRightBoat = null;
					
					for(int count = 0; count < tempIntersectedGraphicObjects.size(); count++)
					{
						Boat tempEachBoat = tempIntersectedGraphicObjects.get(count);
						
							if(tempEachBoat.getX() > _currentBoat.getX())
							{
								if(tempEachRightBoat == null)
								{
									tempEachRightBoat =tempEachBoat;
								}
								
								else if(tempEachBoat.getX() < tempEachRightBoat.getX())
								{
									tempEachRightBoat =tempEachBoat;
								}
								
							}
							else
							{
								if(tempEachLeftBoat == null)
								{
									tempEachLeftBoat =tempEachBoat;
								}
								
								else if(tempEachBoat.getX() > tempEachLeftBoat.getX())
								{
									tempEachLeftBoat =tempEachBoat;
								}
							}
					}
					
					if(tempEachLeftBoat != null)
					{
						if(tempEachLeftBoat.isHorizontal())
						{
							_currentBoat.setToLeft(tempEachLeftBoat.getX()+tempEachLeftBoat.getGraphic().getWidth());
						}
						else
						{
							_currentBoat.setToLeft(tempEachLeftBoat.getX()+tempEachLeftBoat.getGraphic().getWidth());
						}
					}
					else
					{
						_currentBoat.setToLeft(0);
					}
					
					if(tempEachRightBoat != null)
					{
						if(tempEachRightBoat.isHorizontal())
						{
							_currentBoat.setToRight(tempEachRightBoat.getX());
						}
						else
						{
							_currentBoat.setToRight(tempEachRightBoat.getX());
						}
					}
					else
					{
						// With nothing on the right, the limit is just short of the screen width.
						_currentBoat.setToRight(TapOutConstants.screenWidth-2);
					}
					
					
					//******************************************************************************************//
					
					_currentBoat.setOldX(x);
					
					startPosition=_currentBoat.getX();
				}
				else
				{
					//******************************************************************************************//
					
					Boat tempEachLeftBoat = null;
					Boat tempEachRightBoat = null;
					
					for(int count = 0; count < tempIntersectedGraphicObjects.size(); count++)
					{
						Boat tempEachBoat = tempIntersectedGraphicObjects.get(count);
						
							if(tempEachBoat.getY() < _currentBoat.getY())
							{
								if(tempEachLeftBoat == null)
								{
									tempEachLeftBoat =tempEachBoat;
								}
								
								else if(tempEachBoat.getY() > tempEachLeftBoat.getY())
								{
									tempEachLeftBoat =tempEachBoat;
								}
								
							}
							else
							{
								if(tempEachRightBoat == null)
								{
									tempEachRightBoat =tempEachBoat;
								}
								
								else if(tempEachBoat.getY() < tempEachRightBoat.getY())
								{
									tempEachRightBoat =tempEachBoat;
								}
							}
					}
					
					if(tempEachRightBoat != null)
					{
						_currentBoat.setToDown(tempEachRightBoat.getY());
					}
					else
					{
						_currentBoat.setToDown(TapOutConstants.screenHeight);
					}
					
					if(tempEachLeftBoat != null)
					{
						_currentBoat.setToUp(tempEachLeftBoat.getY()+tempEachLeftBoat.getGraphic().getHeight());
					}
					else
					{
						_currentBoat.setToUp(0);
					}
					
					//******************************************************************************************//
					
					_currentBoat.setOldY(y);
					
					startPosition=_currentBoat.getY();
				}
				
				tempIntersectedGraphicObjects.clear();
				
				// The boat's position at grab time is stored on the boat before any drag moves it.
				_currentBoat.setStartingX(_currentBoat.getX());
				_currentBoat.setStartingY(_currentBoat.getY());
			}
			
			// Adding the boat back even when no new boat was grabbed is skipped by the if above,
			// so the list gets no duplicate from a miss.
			_boatList.add(_currentBoat);
			
			// The start time is taken only when a boat was grabbed, so a release after a miss uses
			// the earlier start values.
			startTime=event.getEventTime()/10;
		}
	}
	
	/**
	 * This function will move the current boat in left, right, up and down directions, and 
	 * check if user has moved the magic boat to the exit on the right. If so the end animation is started. <br/>
	 * <br />
	 * *Follow following steps for moving the boat, forward direction: <br />
	 * 1) get the difference between current touch pointer value and old touch pointer value. This will give the exact value of change <br/>
	 * 2) add this difference value to the X value of boat if it stays within the to-right value<br/>
	 * 3) assign new added value to the oldX variable<br/>
	 * <br/>
	 * *Follow following steps for moving the boat, back-forward direction: <br/>
	 * 1) get the difference between current touch pointer value and old touch pointer value. This will give the exact value of change <br/>
	 * 2) remove difference from current position value if it stays within the to-left / to-up value<br/>
	 * 3) assign new value to the old position variable<br/>
	 * @param event
	 */
	private void drag(MotionEvent event) {

		if(_currentBoat != null)
		{

			Boat eachBoat = _currentBoat;
			// Floats are used here, but each step below moves the boat by a whole-pixel
			// difference.
			float x = event.getX() / TapOutConstants.DEVICE_FACTOR_X;
			float y = event.getY() / TapOutConstants.DEVICE_FACTOR_Y;
			
			if(eachBoat.isHorizontal())
			{
					// The direction comes from comparing the touch with the boat's touch
					// reference, not with the boat's position.
					if((x) > eachBoat.getOldX())
				{
					
					if(playBoatSound){
						playBoatSound=false;
						tapOutSoundManager.playBoatMoveMusic(context);
					} 
					
					// A shared static is set to 10 for rightward and downward moves and to 42 for
					// leftward and upward moves.
					TapOutConstants.blockSizeHalf = 10;
					eachBoat.setMovingForward(true);
					eachBoat.setMovingBackward(false);
					// Only the integer part of the move is applied, and oldX moves by that same
					// amount, so the fraction carries over. Example: oldX 100, touch 103.7 → move
					// 3, oldX 103; next touch 104.5 → move 1.
					int diffX1 = (int)(x - eachBoat.getOldX()); 
					
					// When the right edge would pass toRight, the boat is placed flush against it
					// and the reference is set to the boat's new X.
					if(eachBoat.getX() + eachBoat.getGraphic().getWidth() + diffX1 <= eachBoat.getToRight())
					{
						eachBoat.setX(eachBoat.getX() + diffX1); 
						eachBoat.setOldX(eachBoat.getOldX() + diffX1);
					}
					else
					{
						eachBoat.setX(eachBoat.getToRight() - eachBoat.getGraphic().getWidth());
						eachBoat.setOldX(eachBoat.getToRight() - eachBoat.getGraphic().getWidth());
					}
				}
				else 
				{
					if(playBoatSound){
						playBoatSound = false;
						tapOutSoundManager.playBoatMoveMusic(context);
					}
					eachBoat.setMovingForward(false);
					eachBoat.setMovingBackward(true);
					TapOutConstants.blockSizeHalf = 42;
					int diffX1 = (int)(eachBoat.getOldX() - x);
					// This branch also runs when the touch equals oldX, giving a zero move. When
					// clamped at toLeft, only X changes and oldX stays where it was.
					if(eachBoat.getX() - diffX1 >= eachBoat.getToLeft())
					{
						eachBoat.setX(eachBoat.getX() - diffX1);
						eachBoat.setOldX(eachBoat.getOldX() - diffX1);

					}
					else
					{
						eachBoat.setX(eachBoat.getToLeft());
					}
				}
				
				// magic boat reached the exit with nothing blocking on its right
				if(eachBoat.isMagicPiece() && eachBoat.getX()+eachBoat.getGraphic().getWidth()>=286 && (eachBoat.getToRight()== 318))
				{
					// true adds one to the move count before the record is saved; the release path
					// in onDraw passes false.
					updateBeatedLevels(true);
					eachBoat.setEndAnimationStarted(true);
					
					// Redraws until onDraw sees reachedEnd, starts the end screen and sets
					// _currentBoat to null.
					while(_currentBoat != null && _currentBoat.isEndAnimationStarted()){
						renderGui();
					}
				}
				}
			else
			{
				// Vertical boats react only while the touch is inside 0 < y ≤ screenHeight.
				if(y>0 && (y<= TapOutConstants.screenHeight)){
					if(y < eachBoat.getOldY())
					{
						if(playBoatSound){
							playBoatSound=false;
							tapOutSoundManager.playBoatMoveMusic(context);
						}
						eachBoat.setMovingForward(true);
						eachBoat.setMovingBackward(false);
						TapOutConstants.blockSizeHalf = 42;
						int diffY1 = (int)(eachBoat.getOldY() - y);
						if(eachBoat.getY() - diffY1 >= eachBoat.getToUp())
						{
							eachBoat.setY(eachBoat.getY() - diffY1);
							eachBoat.setOldY(eachBoat.getOldY() - diffY1);

						}
						else
						{
							// Unlike the horizontal clamp, clamping at toUp resets the reference
							// to the finger's y.
							eachBoat.setY(eachBoat.getToUp());
							eachBoat.setOldY((int)y);
						}
					}
					else
					{
						if(playBoatSound){
							playBoatSound=false;
							tapOutSoundManager.playBoatMoveMusic(context);
						}
						
						TapOutConstants.blockSizeHalf = 10;
						// When y equals oldY, only the sound flag and the shared static change,
						// and the boat does not move.
						if(y > eachBoat.getOldY())
						{
							eachBoat.setMovingForward(false);
							eachBoat.setMovingBackward(true);
							int diffY1 = (int)(y - eachBoat.getOldY());
							if(eachBoat.getY() + eachBoat.getGraphic().getHeight() + diffY1 <= eachBoat.getToDown())
							{
								eachBoat.setY(eachBoat.getY() + diffY1);
								eachBoat.setOldY(eachBoat.getOldY() + diffY1);
							}
							else
							{
								eachBoat.setY(eachBoat.getToDown() - eachBoat.getGraphic().getHeight());
								eachBoat.setOldY(eachBoat.getToDown() - eachBoat.getGraphic().getHeight());
							}
						}
					}
				}
			}
			// Every move event redraws the whole board at once.
			renderGui();
			
			
		}
	}
	
	@Override
	public void onDraw (Canvas canvas) {
		
		Paint paint = new Paint();
		paint.setAntiAlias(false);
		paint.setFilterBitmap(true);
		paint.setDither(false);
		canvas.save();
		// The board is drawn in board units, and this scale maps them to the device's pixels.
		canvas.scale(TapOutConstants.DEVICE_FACTOR_X,TapOutConstants.DEVICE_FACTOR_Y);
		canvas.drawBitmap(bit, 0, 0, paint);
        canvas.restore();
		
		if(exitImage!=null){
			canvas.save();
			canvas.scale(TapOutConstants.DEVICE_FACTOR_X, TapOutConstants.DEVICE_FACTOR_Y);
			canvas.drawBitmap(exitImage, 252.0F, 105.0F, paint);
			canvas.restore();
		}

		if(_currentBoat!=null){
		// if level is completed and if last move was final : Ending Animation
			if(_currentBoat.isAnimationStarted())
			{
				// hasStep draws one animation step and returns false when the animation is over.
				// At that point the magic boat at the exit is recorded (no extra move) and starts
				// its end animation; any other boat is released, which ends the redraw loops in
				// onTouchEvent.
				boolean animationStart = _currentBoat.hasStep(canvas,context);
				if(!animationStart){
					
					if(_currentBoat.isMagicPiece() && _currentBoat.getX()+_currentBoat.getGraphic().getWidth()>=286 && (_currentBoat.getToRight()== 318))
					{

						updateBeatedLevels(false);
						_currentBoat.setEndAnimationStarted(true);
					}else
						_currentBoat=null;
				}
			}
			else if(_currentBoat.isEndAnimationStarted()){
				
				// After the end animation, the exit sound plays and the end screen opens; clearing
				// _currentBoat ends the loops waiting on it.
				if(_currentBoat.reachedEnd())
				{
						TapOutLog.i("check1", "end animation");
						tapOutSoundManager.setHomePressed(false);
						tapOutSoundManager.playBoatExitMusic(context);
						launchGameEndActivity();
						_currentBoat = null;
				}
			}
			
		}
		// The current boat is drawn here too, because grab added it back to the list.
		for(Boat eachBoat : _boatList)
		{
			if(eachBoat != null)
				eachBoat.onDraw(canvas,context);
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Draws the first frame once the surface exists, unless drawing is suspended.
		if(!suspendThread)
		{
			renderGui();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		suspendThread = false;
	}

	public void launchGameEndActivity() {

		// The guard makes sure the end screen starts only once, and the same flag makes
		// onTouchEvent ignore touches afterwards. The host activity is finished before the end
		// activity is started for a result.
		if(!isEndScreenShowing)
		{
			isEndScreenShowing = true;
			
			Activity activity = (Activity)context;
			activity.finish();
			
			Intent tapOutEnd = new Intent(context,TapOutGameEnd.class);
			((Activity)context).startActivityForResult(tapOutEnd,1);
		}
	}
	
	
	/**
	 * update beated levels and difference between best and current moves for the current level.
	 */

	public void updateBeatedLevels(boolean addMove)
	{
			// Records are saved as ",id::moves::time,id::moves::time," under beatedLevels for the
			// default pack, or under beatedLevels_<pack name> for other packs.
			TapOutConfig tapOutConfig = TapOutConfig.getTapOutConfig(context);
			SharedPreferences levelsAttempted = context.getSharedPreferences(TapOutConstants.tapOutGameState, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = levelsAttempted.edit();
			
			StringBuilder currentBeatedLevels = new StringBuilder();
			String previousBeatedLevelString ="";

			if(tapOutConfig.isPlayingDefaultLevelPack()){
				previousBeatedLevelString = levelsAttempted.getString(TapOutConstants.beatedLevels, "");
			}
			else{
				previousBeatedLevelString = levelsAttempted.getString(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), "");
			}
			
			if(addMove){
				tapOutConfig.setMoves(tapOutConfig.getMoves()+1);
			}
			// With no saved string, a new string ",id::moves::time," is written.
			if(previousBeatedLevelString.equals("")){
				
				currentBeatedLevels.append(","+tapOutConfig.getTapOutLevel().getId() + "::" + tapOutConfig.getMoves() +"::"+tapOutConfig.getTime()+",");
				
				if(tapOutConfig.isPlayingDefaultLevelPack()){
					editor.putString(TapOutConstants.beatedLevels, currentBeatedLevels.toString());
				}
				else{
					editor.putString(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), currentBeatedLevels.toString());
				}
				editor.commit();
				TapOutLog.i("difference","previous no record"+currentBeatedLevels.toString());
			}
			else if(!previousBeatedLevelString.contains(","+tapOutConfig.getTapOutLevel().getId()+":")){
				currentBeatedLevels.append(previousBeatedLevelString);
				currentBeatedLevels.append(tapOutConfig.getTapOutLevel().getId()+"::" + tapOutConfig.getMoves() +"::"+tapOutConfig.getTime()+",");
				
				if(tapOutConfig.isPlayingDefaultLevelPack()){
					editor.putString(TapOutConstants.beatedLevels, currentBeatedLevels.toString());
				}
				else{
					editor.putString(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), currentBeatedLevels.toString());
				}
				editor.commit();
				
				tapOutConfig.setLevelBestUpdated(true);
				TapOutLog.i("difference","Record for this level not there "+currentBeatedLevels.toString());
			}
			else{
				TapOutLog.i("difference","Record for this level there "+previousBeatedLevelString+"  ");

				int startingIndex;
				String prevoiusIndexString="";
				// The level already has a record. Splitting on ",level:" leaves part [1] starting
				// with ":moves::time,"; the first loop cuts it at the first comma, giving
				// ":moves::time", and builds the full old entry ",id::moves::time" to replace
				// later.
				String[] previousBeatedLevelWithMoreInfoString = previousBeatedLevelString.split(","+tapOutConfig.getLevel()+":");
				if(previousBeatedLevelWithMoreInfoString.length > 1 && previousBeatedLevelWithMoreInfoString[1]!=null){

					for(int count = 0; count < previousBeatedLevelWithMoreInfoString[1].length(); count++){
						if(previousBeatedLevelWithMoreInfoString[1].charAt(count) == ','){
							previousBeatedLevelWithMoreInfoString[0] = previousBeatedLevelWithMoreInfoString[1].substring(0, count);
							prevoiusIndexString = ","+tapOutConfig.getTapOutLevel().getId()+":"+previousBeatedLevelWithMoreInfoString[0];
							break;
						}
					}

					TapOutLog.i("difference","previous       "+prevoiusIndexString);
					// extract the stored move count from ":moves::time"
					for(int count = 0; count < previousBeatedLevelWithMoreInfoString[0].length(); count++){
						if(count > 1 && previousBeatedLevelWithMoreInfoString[0].charAt(count) == ':'){
							previousBeatedLevelWithMoreInfoString[0] = previousBeatedLevelWithMoreInfoString[0].substring(1, count);
						}

					}
					TapOutLog.i("difference","moves"+previousBeatedLevelWithMoreInfoString[0]+" ");
					// A new best replaces the old entry, and the difference counter grows by the
					// moves saved. Example: old 12 and new 9 add 3 to the stored total. Equal or
					// worse results only clear the level-best flag.
					if(tapOutConfig.getMoves() < Integer.parseInt(previousBeatedLevelWithMoreInfoString[0])){

						String removeIndex=","+tapOutConfig.getLevel()+"::"+tapOutConfig.getMoves() +"::"+tapOutConfig.getTime();
						previousBeatedLevelString=previousBeatedLevelString.replace(prevoiusIndexString,removeIndex);

						TapOutLog.i("difference","replacement "+removeIndex);
						if(tapOutConfig.isPlayingDefaultLevelPack()){
							editor.putString(TapOutConstants.beatedLevels, previousBeatedLevelString);
							startingIndex = levelsAttempted.getInt(TapOutConstants.beatedLevels + TapOutConstants.difference, 0);
							editor.putInt(TapOutConstants.beatedLevels + TapOutConstants.difference, Integer.parseInt(previousBeatedLevelWithMoreInfoString[0]) - tapOutConfig.getMoves() + startingIndex);
						}
						else{
							editor.putString(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName(), previousBeatedLevelString);
							startingIndex = levelsAttempted.getInt(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName() + TapOutConstants.difference, 0);
							editor.putInt(TapOutConstants.beatedLevels+"_"+tapOutConfig.getName() + TapOutConstants.difference, Integer.parseInt(previousBeatedLevelWithMoreInfoString[0]) - tapOutConfig.getMoves() + startingIndex);
						}
						editor.commit();
						
						tapOutConfig.setLevelBestUpdated(true);
					} else{
						tapOutConfig.setLevelBestUpdated(false);
					}
					TapOutLog.i("difference","in difference"+currentBeatedLevels.toString());
				}
		
			}	
	}
	
	// Locks the surface canvas and redraws the whole board
	public void renderGui(){
		c = null;
		try{
			// lockCanvas can return null, for example when the surface is not ready, so the board is
			// drawn and the canvas posted only when it was obtained. The finally block unlocks it
			// even if drawing throws.
			c= this.getHolder().lockCanvas(null);
			if(c!=null)
			{
				// Takes the same holder lock as onTouchEvent, so a frame is never drawn in the
				// middle of touch handling.
				synchronized(this.getHolder()){
					this.onDraw(c);
				}
			}
		}
		finally{
			if(c!=null)
			{
				this.getHolder().unlockCanvasAndPost(c);
			}
		}
	}
	
	/**
	 * @return the _boatList
	 */
	public ArrayList<Boat> get_boatList() {
		// Returns the live list, not a copy, so changes made by callers affect the board.
		return _boatList;
	}

	/**
	 * @return the threadState
	 */
	public boolean isThreadState() {
		// Reports whether surfaceCreated will skip its first render.
		return suspendThread;
	}

	/**
	 * @param threadState the threadState to set
	 */
	public void setThreadState(boolean threadState) {
		// Only surfaceCreated reads this flag, and surfaceDestroyed resets it to false.
		suspendThread = threadState;
	}
}
