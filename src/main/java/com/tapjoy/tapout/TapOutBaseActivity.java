package com.tapjoy.tapout;

import android.app.Activity;

/**
 * The Activity that the game's screens extend.
 */
public class TapOutBaseActivity extends Activity {
}
