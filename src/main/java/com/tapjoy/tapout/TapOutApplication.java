package com.tapjoy.tapout;

import android.app.Application;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.Tapjoy;
import com.tapjoy.TapjoyLog;
import com.tapjoy.tapout.common.utility.TapOutLog;

import java.util.Hashtable;

/**
 * Keeps the buoy count for the whole process so screens can compare a fresh balance with the last
 * one seen and fire one-time threshold events.
 */
public class TapOutApplication extends Application implements TJConnectListener {
	
	private String TAG = "TapOutApplication";
	
	/**
	 * Starts at 0 until the first balance response arrives, so a first balance of 100 or more
	 * counts as crossing the threshold.
	 */
	private int buoyCount;
	
	public void setBuoyCount(int amount) {
		this.buoyCount = amount;
	}
	
	public int getBuoyCount() {
		return this.buoyCount;
	}

	private Hashtable<String, Object> segmentationParams = new Hashtable<String, Object>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		//initialize Tapjoy Connect
		if (!Tapjoy.isConnected()) {
			// Connect options are passed as strings, not booleans, so "true" here is text.
			Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
			connectFlags.put("TJC_OPTION_DISABLE_PERSISTENT_IDS", "true");
			
			// REPLACE WITH YOUR TAPJOY APP ID AND SECRET KEY
			Tapjoy.connect(this.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, this);
			
			//TODO: REPLACE THIS WITH YOUR GOOGLE PROJECT NUMBER
			Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		}
		
		// Enable TapOut logging
		TapOutLog.setShowLog(true);
		
		TapjoyLog.i(TAG, "Application onCreate called");
	}
	
	@Override
	public void onConnectFailure() {}

	@Override
	public void onConnectSuccess() {
		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {

			@Override
			public void onGetCurrencyBalanceResponseFailure(String error) {
				TapjoyLog.i(TAG,"Error retreiving buoys: " + error);
			}

			@Override
			public void onGetCurrencyBalanceResponse(String currencyName,
					int pointTotal) {
				// Same threshold check as the screens, so a balance already at 100 when the app
				// connects still fires the event once.
				if (buoyCount < 100 && pointTotal >= 100) {
					Tapjoy.trackEvent("ReachedHundredBuoys");
				}
				buoyCount = pointTotal;
			}
			
		});
	}
	
}
