/*
 * Keeps one process-wide instance that owns the game's MediaPlayer objects: two looping background
 * tracks (menu and game) and several one-shot effects. Starting either background track stops the
 * other, and currentBGMusic records which one started last. Each effect player is created fresh
 * for each play and is stopped, released and nulled by its completion listener, so a finished
 * sound holds no player. The mute flags are checked only when a sound is asked to play; changing
 * them does not stop what is already playing.
 */
package com.tapjoy.tapout.sound;

import android.content.Context;
import android.media.MediaPlayer;

import com.tapjoy.tapout.R;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.utility.TapOutLog;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * TapOutSoundManager - To control Sounds in game
 * 
 */
public class TapOutSoundManager {
	Context context = null;
	/**
	 * Shared instance; it stays null until getTapOutConfigInstance(Context) runs, so the
	 * no-argument getters can return null before that.
	 */
	static TapOutSoundManager config = null;
	public MediaPlayer gameStartPlayer = null;
	public MediaPlayer mainMenuPlayer = null;
	public MediaPlayer gamePlayer = null;
	public MediaPlayer buttonClickPlayer = null;
	public MediaPlayer boatMovePlayer = null;
	public MediaPlayer boatExitPlayer = null;
	public MediaPlayer gameEndPlayer = null;
	public ArrayList playerList = new ArrayList(); // to track all player objects
	private boolean homePressed = false;
	private boolean muteBgMusic = false;
	private boolean muteGameSounds = false;
	/**
	 * Set to TapOutConstants.menuMusicPlaying or gameMusicPlaying when that track starts; it
	 * starts at 0.
	 */
	private int currentBGMusic = 0;

	private TapOutSoundManager(Context context) {
		this.context = context;
	}

	public static TapOutSoundManager getTJCConfig() {
		return config;
	}

	/**
	 * Only the first call creates the instance, so the context passed on later calls is ignored;
	 * setContext replaces it.
	 */
	public static TapOutSoundManager getTapOutConfigInstance(Context context) {
		if (config == null) {
			config = new TapOutSoundManager(context);
		}
		return config;
	}

	public static TapOutSoundManager getTapOutConfigInstance() {
		return config;
	}

	
	/**
	 * Stops and releases the menu player and nulls the field, so playMenuMusic builds a new one
	 * next time; with no player it does nothing.
	 */
	public void stopMenuMusic() {
		if (this.mainMenuPlayer != null) {
			this.mainMenuPlayer.stop();
			this.mainMenuPlayer.release();
			this.mainMenuPlayer = null;
		}
	}

	public void playMenuMusic(Context context) {
		// A player is created only when none exists or the current one is not playing, so repeated
		// calls while the music runs keep a single track going.
		if ((this.mainMenuPlayer == null) || (!this.mainMenuPlayer.isPlaying())) {
			if (!muteBgMusic) {
				// create returns null when the sound cannot be loaded; the menu then stays silent.
				this.mainMenuPlayer = MediaPlayer.create(context, R.raw.menumusic);
				if (this.mainMenuPlayer != null) {
					this.mainMenuPlayer.setLooping(true);
					this.currentBGMusic = TapOutConstants.menuMusicPlaying;
					this.mainMenuPlayer.start();
					// Game music is stopped only after menu music has started, so a failed load
					// leaves the game track playing.
					stopGameMusic();
				}
			}
		}
	}

	/**
	 * Each listener calls the matching stop method when its one-shot sound ends, which releases
	 * that player and clears its field.
	 */
	MediaPlayer.OnCompletionListener boatMoveMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopBoatMoveMusic();
		};
	};

	MediaPlayer.OnCompletionListener gameStartMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopGameStartMusic();
		};
	};

	MediaPlayer.OnCompletionListener boatExitMusicCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopboatExit();
		};
	};

	MediaPlayer.OnCompletionListener buttonClickCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopButtonMusic();
		};
	};

	MediaPlayer.OnCompletionListener gameEndCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			stopGameEndMusic();
		};
	};

	public void stopGameStartMusic() {
		if (this.gameStartPlayer != null) {
			this.gameStartPlayer.stop();
			this.gameStartPlayer.release();
			this.gameStartPlayer = null;
		}
	}

	public void playGameStartMusic(Context context) {
		if (!muteGameSounds) {
			// Any earlier instance is stopped first, so a repeated request restarts the sound from
			// the beginning instead of overlapping it.
			stopGameStartMusic();
			this.gameStartPlayer = MediaPlayer.create(context, R.raw.gamestart);
			if (this.gameStartPlayer != null) {
				this.gameStartPlayer.setLooping(false);
				gameStartPlayer.setOnCompletionListener(this.gameStartMusicCompletionListener);
				this.gameStartPlayer.start();
			}

		}

	}

	public void playGameMusic(Context context) {
		if ((this.gamePlayer == null) || (!this.gamePlayer.isPlaying())) {
			if (!muteBgMusic) {
				this.gamePlayer = MediaPlayer.create(context, R.raw.gamemusic);
				if (this.gamePlayer != null) {
					this.gamePlayer.setLooping(true);
					this.currentBGMusic = TapOutConstants.gameMusicPlaying;
					this.gamePlayer.start();
					stopMenuMusic();
				}
				// Logged whenever music is not muted, even if the player could not be created.
				TapOutLog.i("gamemusic", "play music");
			}
		}
	}

	public void stopGameMusic() {
		if (this.gamePlayer != null) {
			this.gamePlayer.stop();
			this.gamePlayer.release();
			this.gamePlayer = null;
			TapOutLog.i("gamemusic", "in stop");
		}
	}

	public void playBoatExitMusic(Context context) {
		if (!muteGameSounds) {
			stopboatExit();
			this.boatExitPlayer = MediaPlayer.create(context, R.raw.boatexit);
			if (this.boatExitPlayer != null) {
				this.boatExitPlayer.setLooping(false);
				boatExitPlayer.setOnCompletionListener(this.boatExitMusicCompletionListener);
				this.boatExitPlayer.start();
			}

		}
	}

	public void stopboatExit() {
		if (this.boatExitPlayer != null) {
			this.boatExitPlayer.stop();
			this.boatExitPlayer.release();
			this.boatExitPlayer = null;
		}
	}

	public void playBoatMoveMusic(Context context) {
		if (!muteGameSounds) {
			// Unlike the other effects, a boat-move request is dropped while the previous
			// boat-move sound is still playing.
			if ((this.boatMovePlayer == null) || (!this.boatMovePlayer.isPlaying())) {
				this.boatMovePlayer = MediaPlayer.create(context, R.raw.boatmove);
				if (this.boatMovePlayer != null) {
					this.boatMovePlayer.setLooping(false);
					boatMovePlayer.setOnCompletionListener(this.boatMoveMusicCompletionListener);
					this.boatMovePlayer.start();
				}
			}
		}
	}

	public void stopBoatMoveMusic() {
		if (this.boatMovePlayer != null) {
			this.boatMovePlayer.stop();
			this.boatMovePlayer.release();
			this.boatMovePlayer = null;
		}
	}

	public void playButtonMusic(Context context) {
		if (!muteGameSounds) {
			stopButtonMusic();
			this.buttonClickPlayer = MediaPlayer.create(context, R.raw.menupress);
			if (this.buttonClickPlayer != null) {
				this.buttonClickPlayer.setLooping(false);
				buttonClickPlayer.setOnCompletionListener(this.buttonClickCompletionListener);
				this.buttonClickPlayer.start();
			}

		}
	}

	public void stopButtonMusic() {
		if (this.buttonClickPlayer != null) {
			this.buttonClickPlayer.stop();
			this.buttonClickPlayer.release();
			this.buttonClickPlayer = null;
		}
	}

	public void playGameEndMusic(Context context) {
		if (!muteGameSounds) {
			stopGameEndMusic();
			this.gameEndPlayer = MediaPlayer.create(context, R.raw.gameend);
			if (this.gameEndPlayer != null) {
				this.gameEndPlayer.setLooping(false);
				gameEndPlayer.setOnCompletionListener(this.gameEndCompletionListener);
				this.gameEndPlayer.start();
			}

		}

	}

	public void stopGameEndMusic() {
		if (this.gameEndPlayer != null) {
			this.gameEndPlayer.stop();
			this.gameEndPlayer.release();
			this.gameEndPlayer = null;
		}
	}

	/**
	 * Clears the shared instance so the next getTapOutConfigInstance(Context) builds a new one,
	 * then stops, releases and removes each player in playerList that is playing; players held in
	 * the named fields are not touched here.
	 */
	public void releaseTJCConfigInstance() {
		config = null;

		Iterator itr = this.playerList.iterator();
		while (itr.hasNext()) {
			MediaPlayer mp = (MediaPlayer) itr.next();
			if (mp != null && mp.isPlaying()) {
				mp.stop();
				mp.release();
				itr.remove();
			}
		}
	}

	public MediaPlayer getGamePlayer() {
		return this.gamePlayer;
	}

	/**
	 * Replaces the reference without stopping or releasing the previous game player.
	 */
	public void setGamePlayer(MediaPlayer gamePlayer) {
		this.gamePlayer = gamePlayer;
	}
	/**
	 * The play and stop methods here do not consult this flag.
	 */
	public boolean isHomePressed() {
		return this.homePressed;
	}

	public void setHomePressed(boolean homePressed) {
		this.homePressed = homePressed;
	}

	public boolean isMuteBgMusic() {
		return this.muteBgMusic;
	}

	public void setMuteBgMusic(boolean muteBgMusic) {
		this.muteBgMusic = muteBgMusic;
	}

	public boolean isMuteGameSounds() {
		return this.muteGameSounds;
	}

	public void setMuteGameSounds(boolean muteGameSounds) {
		this.muteGameSounds = muteGameSounds;
	}

	public Context getContext() {
		return this.context;
	}

	/**
	 * Replaces the stored context; the play methods use the context passed to them, not this one.
	 */
	public void setContext(Context context) {
		this.context = context;
	}

	public int getCurrentBGMusic() {
		return this.currentBGMusic;
	}

	public void setCurrentBGMusic(int currentBGMusic) {
		this.currentBGMusic = currentBGMusic;
	}

}
