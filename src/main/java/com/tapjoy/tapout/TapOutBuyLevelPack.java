/*
 * Shows the level packs that can be bought with buoys, the Tapjoy virtual currency, plus a button
 * that earns buoys by watching a video. The list adapter stores the pack list in the activity's
 * own field, and the item click handler reads that field by row position. Tapping a locked pack
 * asks for confirmation and spends its cost through Tapjoy. On success the pack is parsed, added
 * to the config and marked unlocked, a purchase flag is saved, and events are tracked. Each
 * balance response updates the on-screen count and the buoy count held by the Application object,
 * firing an event when a threshold is crossed; the video placement is requested on create and
 * again after every dismissal, and background music follows the focus and pause callbacks through
 * the shared sound manager.
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.TapOutLevelPackParser;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;
import com.tapjoy.tapout.common.utility.TapOutLog;
import com.tapjoy.tapout.sound.TapOutSoundManager;

import java.util.ArrayList;

public class TapOutBuyLevelPack extends TapOutBaseActivity implements
		View.OnClickListener,
		TJPlacementListener,
		TJGetCurrencyBalanceListener {

	private String TAG = "TapOutBuyLevelPack";

	/**
	 * Used both to create the video placement and to match its callbacks, which compare
	 * placement.getName() against this value.
	 */
	private static String DIRECT_PLAY_NAME = "directplay";
	
	private TextView availableBuoys;
	private ListView levelPacksList;

	private LevelPacksListAdapter listAdapter;

	TapOutConfig tapOutConfig;

	/**
	 * Assigned by the adapter constructor, not here; the click handler reads rows from it by
	 * position, so it always matches the list the adapter shows.
	 */
	private ArrayList<TapOutLevelPack> tapOutLevelPacks;

	TapOutSoundManager tapOutSoundManager;

	/**
	 * Stays "" when the launching intent has no music extra; onWindowFocusChanged picks game music
	 * only on a case-insensitive match and menu music for anything else, including "".
	 */
	String playBackGroundMusic = "";

	// Tapjoy buoy offers
	private TJPlacement tjPlacement;
	
	/**
	 * Replaced each time callShowOffers runs.
	 */
	private TJPlacement offerwallPlacement;

	// Tapjoy buoy video offers
	private Button videoButton;
	/**
	 * A new placement is created and requested after each dismissal, so a placement whose video
	 * was shown is not shown again.
	 */
	private TJPlacement videoPlacement;
	
	/**
	 * Set only when a request for the video placement returns available content; reset on
	 * dismissal and checked by the button before showing.
	 */
	private boolean readyToWatchVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buylevelpacks);

		availableBuoys = (TextView) findViewById(R.id.LevelPacksAvailableBuoys);
		tapOutConfig = TapOutConfig.getTapOutConfig(this);
		tapOutSoundManager = TapOutSoundManager
				.getTapOutConfigInstance(TapOutBuyLevelPack.this);
		// The adapter constructor also assigns tapOutLevelPacks, so the list exists before any row
		// can be clicked.
		listAdapter = new LevelPacksListAdapter(this,
				tapOutConfig.getDownloadableLevelPacks());
		levelPacksList = (ListView) findViewById(R.id.LevelPacksListView);
		levelPacksList.setAdapter(listAdapter);
		levelPacksList.setOnItemClickListener(itemClickListener);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			playBackGroundMusic = bundle
					.getString(TapOutConstants.playbackgroundMusic);
		}
		// Asynchronous; the result arrives in onGetCurrencyBalanceResponse, which updates the
		// label and the application's buoy count.
		Tapjoy.getCurrencyBalance(this);
		
		// Video offer button
		videoButton = (Button) findViewById(R.id.watch_to_earn);
		videoButton.setOnClickListener(this);
		
		// The activity is this placement's listener; requestContent starts the fetch, and
		// onRequestSuccess decides whether the button becomes usable.
		videoPlacement = new TJPlacement(this, DIRECT_PLAY_NAME, this);
		videoPlacement.requestContent();
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		TapOutLog.i(TAG, "onRequestSuccess");
		// The button is enabled only when the request really returned content and the placement is
		// the video one.
		if(placement.isContentAvailable() && placement.getName().equals(DIRECT_PLAY_NAME)) {
			readyToWatchVideo = true;
			enableWatchToEarn(true);
		}
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		TapOutLog.i(TAG, "onRequestFailure");
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		TapOutLog.i(TAG, "onContentReady for placement " + placement.getName());
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		TapOutLog.i(TAG, "onContentShow");
		if (placement.getName().equals(DIRECT_PLAY_NAME)) {
			// disable button so that the user cannot click again while a video is playing.
			enableWatchToEarn(false);
		}
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		TapOutLog.i(TAG, "onContentDismiss");
		// After a video closes, a fresh placement is requested; the button stays disabled from
		// onContentShow until that request's onRequestSuccess enables it again.
		if(placement.getName().equals(DIRECT_PLAY_NAME)) {
			videoPlacement = new TJPlacement(this, DIRECT_PLAY_NAME, this);
			videoPlacement.requestContent();
			readyToWatchVideo = false;
		}
		
		// Refreshes the balance, since a watched video may have credited buoys.
		Tapjoy.getCurrencyBalance(this);
	}

	/**
	 * Left empty: this screen acts on no purchase or reward requests from placements.
	 */
	@Override
	public void onPurchaseRequest(TJPlacement placement,
			final TJActionRequest request, final String productId) {
	}

	@Override
	public void onRewardRequest(TJPlacement placement,
			final TJActionRequest request, String itemId, int quantity) {
	}

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int pointTotal) {
		
		// The cast works because the application class is TapOutApplication, which keeps the last
		// known balance for all screens.
		TapOutApplication appContext = (TapOutApplication) getApplicationContext();
		
		//check buoy levels for sync push
		if (appContext.getBuoyCount() < 100 && pointTotal >= 100) {
			// reached 100 buoys push
			Tapjoy.trackEvent("ReachedHundredBuoys");
		}
		// Stored after the comparison so each response is compared with the previous one: stored
		// 90 and a response of 120 fires the event; a later 130 compares against 120 and does not.
		appContext.setBuoyCount(pointTotal);
		updateTextInUI("You have " + pointTotal + " buoys");
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		TapOutLog.i(TAG, "Error retreiving buoys: " + error);
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

			// Position indexes the same list the adapter draws; onResume replaces both the adapter
			// and this list together.
			final TapOutLevelPack level = tapOutLevelPacks.get(position);

			// Locked packs get a purchase confirmation; unlocked ones get only an "already own"
			// notice.
			if (!level.isUnlocked()) {
				final int cost = level.getCost();
				final String name = level.getName();
				String message = "Purchase the " + name + " Level Pack for "
						+ cost + " Buoys?";

				AlertDialog dialog = new AlertDialog.Builder(
						TapOutBuyLevelPack.this)
						.setMessage(message)
						.setPositiveButton("Yes",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The spend is asynchronous: success returns the new
										// total, and any failure is handled as too few buoys.
										Tapjoy.spendCurrency(cost, new TJSpendCurrencyListener() {

											@Override
											public void onSpendCurrencyResponse(
													String currencyName,
													int pointTotal) {
												// purchase successful
												boolean isInLevelPackList = TapOutLevelPackParser
														.checkInLevelPackList(
																tapOutConfig,
																name);
												// A pack already in the config's pack list is not
												// parsed, added or unlocked again, but the balance
												// bookkeeping below still runs.
												if (!isInLevelPackList) {
													try{
														// Parses the pack by name, adds it to the config,
														// then marks it unlocked by the row position in the
														// downloadable list; an exception anywhere here is
														// logged and skips the remaining steps.
														TapOutLevelPack levelPack = TapOutLevelPackParser
																.parseLevelPackByName(
																		TapOutBuyLevelPack.this,
																		name);
														tapOutConfig
																.getTapOutLevelPacks()
																.add(levelPack);
														tapOutConfig
																.setLevePackUnlocked(
																		TapOutBuyLevelPack.this,
																		position);
														// Changes only this row's icon; the next adapter
														// rebuild redraws every row from each pack's
														// isUnlocked.
														unlockLevelImage(view);
														updateTextInUI("You have "
																+ pointTotal
																+ " buoys");
														// Saves in the game-state preferences that the user
														// has bought something; commit writes synchronously.
														SharedPreferences sharedPreferences = getApplicationContext()
																.getSharedPreferences(
																		TapOutConstants.tapOutGameState,
																		Context.MODE_PRIVATE);
														SharedPreferences.Editor sharedPrefsEditor = sharedPreferences
																.edit();
														sharedPrefsEditor
																.putBoolean(
																		TapOutConstants.isUserIAP,
																		true);
														sharedPrefsEditor
																.commit();
														
														Tapjoy.trackEvent("Economy", "LevelPackPurchase", name, null);
														Tapjoy.trackPurchase(name, "USD", cost, null);
													} catch (Exception e) {
														TapOutLog.e(TAG,
																"Error purchasing level pack");
													}
												}
												
												//check buoy levels for sync push
												TapOutApplication appContext = (TapOutApplication) getApplicationContext();
												// Fires once when the balance drops from positive to
												// zero or below: stored 50 and a spend of 50 give
												// pointTotal 0 and fire; the stored 0 stops a later
												// spend from firing again.
												if (appContext.getBuoyCount() > 0 && pointTotal <= 0) {
													Tapjoy.trackEvent("OutOfCurrency");
												}
												appContext.setBuoyCount(pointTotal);
											}

											@Override
											public void onSpendCurrencyResponseFailure(
													String error) {
												// Every spend failure is tracked and handled this
												// way, whatever the error string says.
												Tapjoy.trackEvent("Economy", "NotEnoughCurrencyToPurchase", name, null);
												// not enough
												// currency to
												// buy the level
												// pack, show
												// offers
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// Built and shown inside runOnUiThread so the dialog
														// is created on the UI thread.
														AlertDialog goToOffersDialog = new AlertDialog.Builder(
																TapOutBuyLevelPack.this)
														.setTitle(
																"Not enough Buoys!")
																.setMessage(
																		"Earn more Buoys with Tapjoy?")
																.setPositiveButton(
																		"Yes",
																		new DialogInterface.OnClickListener() {

																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int which) {
																				// Opens the offer wall so the user can earn the
																				// missing buoys.
																				callShowOffers();
																			}

																		})
																		.setNegativeButton(
																				"Cancel",
																				new DialogInterface.OnClickListener() {

																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int which) {
																						dialog.cancel();
																					}

																				})
																				.create();
														if (!goToOffersDialog
																.isShowing()) {
															goToOffersDialog.show();
														} 
													}
												});
											}
											
										});
									}
								})
						.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Cancellation is tracked as an event before the dialog
										// closes.
										Tapjoy.trackEvent("IAPCancelled");
										dialog.cancel();
									}
								}).create();

				if (!dialog.isShowing()) {
					dialog.show();
				}
			} else {
				AlertDialog alreadyDownloadedDialog = new AlertDialog.Builder(
						TapOutBuyLevelPack.this)
						.setMessage("You already own this level pack")
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.cancel();
									}
								}).create();

				if (!alreadyDownloadedDialog.isShowing()) {
					alreadyDownloadedDialog.show();
				}

			}
		}

	};

	/**
	 * Posts the icon swap to the UI thread and changes only the given row view, not the pack data.
	 */
	private void unlockLevelImage(final View view) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ImageView level_lock_image = (ImageView) view
						.findViewById(R.id.level_lock_image);
				level_lock_image.setImageResource(R.drawable.unlockedlevelpack);
			}
		});
	}

	/**
	 * Posts to the UI thread so that balance and spend callbacks can call it, and does nothing if
	 * the label view was not found; size and colour are set again on every call.
	 */
	private void updateTextInUI(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (availableBuoys != null) {
					availableBuoys.setText(text);
					availableBuoys.setTextSize(25);
					availableBuoys.setTextColor(Color.WHITE);
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The flag is set true in onResume and set false only by the back key, so leaving by other
		// means stops both tracks, while going back keeps the music playing.
		if (tapOutSoundManager.isHomePressed()) {
			tapOutSoundManager.stopGameMusic();
			tapOutSoundManager.stopMenuMusic();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		tapOutSoundManager.setHomePressed(true);
		// A local that shadows the field; a fresh downloadable list shows unlock changes made
		// elsewhere, and the new adapter also replaces tapOutLevelPacks.
		TapOutConfig tapOutConfig = TapOutConfig
				.getTapOutConfig(TapOutBuyLevelPack.this);
		listAdapter = new LevelPacksListAdapter(this,
				tapOutConfig.getDownloadableLevelPacks());
		levelPacksList.setAdapter(listAdapter);
		// The balance is fetched again each time the screen returns.
		Tapjoy.getCurrencyBalance(this);
	}
	
	/**
	 * Only the back key is handled: it clears the home flag so onPause leaves the music playing,
	 * then finishes. Other keys return false without calling super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			tapOutSoundManager.setHomePressed(false);
			finish();
			retVal = true;
		}
		return retVal;
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			// Runs on every focus gain, including after a dialog or placement content closes.
			if(playBackGroundMusic.equalsIgnoreCase(TapOutConstants.playGameMusic)){
				tapOutSoundManager.playGameMusic(TapOutBuyLevelPack.this);	
			} else {
				tapOutSoundManager.playMenuMusic(TapOutBuyLevelPack.this);
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**********************************************************/
	/******************** HANDLE ONCLICKS  ********************/
	/**********************************************************/
	@Override
	public void onClick(View v) {
		// Only Button views are handled, and watch_to_earn is the only id matched.
		if (v instanceof Button) {
			Button button = (Button) v;
			int id 		  = button.getId();

			switch (id) {
			case R.id.watch_to_earn:
				// Without a ready video the button shows a notice instead of content.
				if (readyToWatchVideo) {
					videoPlacement.showContent();
				} else {
					AlertDialog	alreadyDownloadedDialog = new AlertDialog.Builder(TapOutBuyLevelPack.this)
					.setMessage("No videos available, please try again later.")
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).create();

					if (!alreadyDownloadedDialog.isShowing()) {
						alreadyDownloadedDialog.show();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Posted to the UI thread because placement callbacks call it.
	 */
	private void enableWatchToEarn(final boolean enable) {
		runOnUiThread(new Runnable() {
			public void run() {
				videoButton.setEnabled(enable);
			}
		});
	}
	
	/**
	 * The constructor writes the activity's list field rather than its own, so the adapter and the
	 * click handler share one list.
	 */
	private class LevelPacksListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		LevelPacksListAdapter(Context context,
				ArrayList<TapOutLevelPack> tapOutLevelPacks) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			TapOutBuyLevelPack.this.tapOutLevelPacks = tapOutLevelPacks;
		}

		@Override
		public int getCount() {
			// Returns 0 for a null or empty list, and the list size otherwise.
			return TapOutBuyLevelPack.this.tapOutLevelPacks != null
					&& TapOutBuyLevelPack.this.tapOutLevelPacks.size() > 0 ? TapOutBuyLevelPack.this.tapOutLevelPacks
					.size() : 0;
		}

		/**
		 * Returns the position, not the pack; packs are read from tapOutLevelPacks directly.
		 */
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

			final View view;
			// Reuses a recycled row when one is given, and otherwise inflates a new row with no
			// parent.
			if (convertView == null)
				view = inflater.inflate(R.layout.buy_levelpacks_list_row, null);
			else
				view = convertView;

			TextView level_pack_name = (TextView) view
					.findViewById(R.id.level_pack_name);
			TextView level_pack_cost = (TextView) view
					.findViewById(R.id.level_pack_cost);
			ImageView level_lock_image = (ImageView) view
					.findViewById(R.id.level_lock_image);

			if (TapOutBuyLevelPack.this.tapOutLevelPacks != null) {
				TapOutLevelPack levelPack = TapOutBuyLevelPack.this.tapOutLevelPacks
						.get(position);
				TextView textView = new TextView(TapOutBuyLevelPack.this);
				textView.setTextSize(25);
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.BOTTOM);
				// OBTAIN ASSETS FOLDER
				AssetManager mgr = getAssets();
				// SETS FONT FROM ASSETS
				Typeface myTypeface = Typeface.createFromAsset(mgr,
						"GrinchedRegular.ttf");
				textView.setTypeface(myTypeface);

				// The asset font, size and colour are applied to the name and cost labels each
				// time a row is bound.
				level_pack_name.setTextSize(25);
				level_pack_name.setTextColor(Color.WHITE);
				level_pack_name.setTypeface(myTypeface);
				level_pack_name.setText(levelPack.getName());

				level_pack_cost.setTextSize(25);
				level_pack_cost.setTextColor(Color.WHITE);
				level_pack_cost.setTypeface(myTypeface);
				level_pack_cost.setText(Integer.toString(levelPack.getCost()));

				// Both icons are set explicitly because a recycled row may still show the other
				// one.
				boolean isUnlocked = levelPack.isUnlocked();
				if (isUnlocked) {
					level_lock_image
							.setImageResource(R.drawable.unlockedlevelpack);
				} else {
					level_lock_image
							.setImageResource(R.drawable.lockedlevelpack);
				}

				TapOutLog.i("size", TapOutBuyLevelPack.this.tapOutLevelPacks
						.size() + " " + position);
				textView.setText("  " + levelPack.getName());
			}
			return view;
		}

	}
	
	/**
	 * Creates a new offer wall placement on each call; its listener shows content as soon as it is
	 * ready and ignores every other callback, so a failed request shows nothing.
	 */
	private void callShowOffers() 
	{
		offerwallPlacement = new TJPlacement(TapOutBuyLevelPack.this, "offerwall", new TJPlacementListener() {

			@Override
			public void onRequestSuccess(TJPlacement placement) {}

			@Override
			public void onRequestFailure(TJPlacement placement, TJError error) {}

			@Override
			public void onContentReady(TJPlacement placement) {
				placement.showContent();
			}

			@Override
			public void onContentShow(TJPlacement placement) {}

			@Override
			public void onContentDismiss(TJPlacement placement) {}

			@Override
			public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
					String productId) {}

			@Override
			public void onRewardRequest(TJPlacement placement, TJActionRequest request,
					String itemId, int quantity) {}
		});
		
		// Starts the fetch; onContentReady above shows the wall.
		offerwallPlacement.requestContent();
	}
}
