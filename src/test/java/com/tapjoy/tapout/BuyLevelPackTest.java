/*
 * Drives the Get More Levels screen under Robolectric, checking the buoy label, each pack row's
 * name, cost and lock image, the purchase and not-enough-buoys dialogs, and the placement handlers
 * on the main menu and game-end screens. The private helpers open the screen, build rows from the
 * list's adapter, fire the list's click listener and return the newest AlertDialog, and press
 * dialog buttons and then drain the main looper. Calls to Tapjoy are checked through ShadowLog
 * lines under the "Tapjoy" and "TJPlacement" tags. Each test sets the balance with setBuoys before
 * it opens the screen.
 */
package com.tapjoy.tapout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tapjoy.TJPlacement;
import com.tapjoy.tapout.common.TapOutConstants;
import com.tapjoy.tapout.common.bean.TapOutLevelPack;
import com.tapjoy.tapout.common.utility.TapOutConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Get More Levels: the buoy balance, buying packs, watch-to-earn and the placements' handlers. */
public class BuyLevelPackTest extends TapOutTestCase {

	/**
	 * setup() takes the activity through create, start and resume, so its list, balance label and
	 * placement requests are in place when it returns.
	 */
	private TapOutBuyLevelPack open() {
		Intent intent = new Intent(context(), TapOutBuyLevelPack.class).putExtra(TapOutConstants.playbackgroundMusic, TapOutConstants.playMenuMusic);
		return Robolectric.buildActivity(TapOutBuyLevelPack.class, intent).setup().get();
	}

	private static View row(TapOutBuyLevelPack screen, int position) {
		ListView list = screen.findViewById(R.id.LevelPacksListView);
		// Asks the adapter for a view with nothing to recycle, so the row is built from the
		// current pack state; clickRow is then handed that same row, so later checks on its lock
		// image see what the click changed.
		return list.getAdapter().getView(position, null, list);
	}

	private static int lockImage(View row) {
		// Compares drawable resource ids through Robolectric's drawable shadow rather than
		// comparing bitmaps, so each lock check is an equality on R.drawable values.
		return shadowOf(((ImageView) row.findViewById(R.id.level_lock_image)).getDrawable()).getCreatedFromResId();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static AlertDialog clickRow(TapOutBuyLevelPack screen, View row, int position) {
		ListView list = screen.findViewById(R.id.LevelPacksListView);
		// Calls the listener directly with the position as the id, then takes whichever
		// AlertDialog was shown last, so the result is only correct if the click shows a dialog.
		list.getOnItemClickListener().onItemClick(list, row, position, position);
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// A button's handler can post more work, such as a follow-up dialog or a label update, and
		// idling the main looper runs it before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String tag, String text) {
		// Matches by substring over every message under the tag, so it shows that a line appeared
		// but not how many times; the threshold test counts exact matches for that reason.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void showsBalanceAndThePacksWithCostAndLock() throws Exception {
		setBuoys(25);
		// Unlocked pack names are stored with a "::" before each name; here Outrageous is unlocked
		// before the screen opens.
		prefs().edit().putString(TapOutConstants.unlockedLevelPacks, "::Outrageous").commit();
		TapOutBuyLevelPack screen = open();
		assertEquals("You have 25 buoys", text(screen.getWindow().getDecorView(), R.id.LevelPacksAvailableBuoys));
		// Rows come in the order Advanced, Outrageous, Simply Commendable at 90, 100 and 110
		// buoys, and only Outrageous, the stored one, shows the unlocked image.
		String[] names = {"Advanced", "Outrageous", "Simply Commendable"};
		String[] costs = {"90", "100", "110"};
		int[] locks = {R.drawable.lockedlevelpack, R.drawable.unlockedlevelpack, R.drawable.lockedlevelpack};
		for (int i = 0; i < 3; i++) {
			View row = row(screen, i);
			assertEquals(names[i], text(row, R.id.level_pack_name));
			assertEquals(costs[i], text(row, R.id.level_pack_cost));
			assertEquals(locks[i], lockImage(row));
		}
	}

	@Test
	public void buyingAPackSpendsBuoysUnlocksItAndKeepsItUnlocked() throws Exception {
		// 95 buoys against the 90-buoy Advanced pack leaves 5, which is what the label must read
		// after the purchase.
		setBuoys(95);
		TapOutBuyLevelPack screen = open();
		View row = row(screen, 0);
		AlertDialog ask = clickRow(screen, row, 0);
		assertEquals("Purchase the Advanced Level Pack for 90 Buoys?", shadowOf(ask).getMessage().toString());
		press(ask, DialogInterface.BUTTON_POSITIVE);

		assertEquals("You have 5 buoys", text(screen.getWindow().getDecorView(), R.id.LevelPacksAvailableBuoys));
		assertEquals(R.drawable.unlockedlevelpack, lockImage(row));
		// A purchase also sets the isUserIAP flag and appends "::Advanced" to the stored list,
		// which started empty.
		assertTrue(prefs().getBoolean(TapOutConstants.isUserIAP, false));
		assertEquals("::Advanced", prefs().getString(TapOutConstants.unlockedLevelPacks, ""));
		TapOutConfig config = TapOutConfig.getTapOutConfig(context());
		// The bought pack sits at index 1, after the default pack at index 0; having at least
		// three levels shows it was loaded with its levels, not only named.
		TapOutLevelPack bought = config.getTapOutLevelPacks().get(1);
		assertEquals("Advanced", bought.getName());
		assertTrue(bought.getTapOutLevels().size() >= 3);

		// A second tap on an owned pack shows a notice instead of another purchase prompt.
		AlertDialog owned = clickRow(screen, row, 0);
		assertEquals("You already own this level pack", shadowOf(owned).getMessage().toString());

		// Clearing the static singleton makes getTapOutConfig build a new config, so the checks
		// that follow show the unlock is read back from storage, as in a new process.
		TapOutConfig.tapOutConfig = null;
		config = TapOutConfig.getTapOutConfig(context());
		assertTrue(config.getDownloadableLevelPacks().get(0).isUnlocked());
		assertEquals("Advanced", config.getTapOutLevelPacks().get(1).getName());
	}

	@Test
	public void tooFewBuoysOffersTheOfferwallAndCancelLeavesEverything() throws Exception {
		// 10 buoys is below the 110 cost of Simply Commendable at index 2.
		setBuoys(10);
		TapOutBuyLevelPack screen = open();
		AlertDialog ask = clickRow(screen, row(screen, 2), 2);
		// The negative button closes the prompt and logs IAPCancelled without touching the
		// balance.
		press(ask, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(ask.isShowing());
		assertTrue(logged("Tapjoy", "trackEvent IAPCancelled"));

		// Confirming with too few buoys opens a second dialog titled "Not enough Buoys!" instead
		// of buying; its positive button requests the offerwall placement.
		press(clickRow(screen, row(screen, 2), 2), DialogInterface.BUTTON_POSITIVE);
		AlertDialog offers = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Not enough Buoys!", shadowOf(offers).getTitle().toString());
		press(offers, DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("TJPlacement", "requestContent offerwall"));
		// After cancel, confirm and the offerwall, the balance, the pack's unlock flag and the
		// stored list are all unchanged.
		assertEquals("You have 10 buoys", text(screen.getWindow().getDecorView(), R.id.LevelPacksAvailableBuoys));
		assertFalse(TapOutConfig.getTapOutConfig(context()).getDownloadableLevelPacks().get(2).isUnlocked());
		assertEquals("", prefs().getString(TapOutConstants.unlockedLevelPacks, ""));
	}

	@Test
	public void watchToEarnWithoutVideoSaysSoAfterRequestingDirectPlay() {
		// Opening the screen requests the directplay placement; with no video loaded for it, the
		// watch-to-earn button shows the no-video notice.
		TapOutBuyLevelPack screen = open();
		assertTrue(logged("TJPlacement", "requestContent directplay"));
		screen.findViewById(R.id.watch_to_earn).performClick();
		AlertDialog notice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("No videos available, please try again later.", shadowOf(notice).getMessage().toString());
	}

	@Test
	public void buoyEventsFireOnceAtTheirThresholds() throws Exception {
		TapOutBuyLevelPack screen = open();
		// Both balances, 120 and 150, are at or above 100, yet ReachedHundredBuoys must be logged
		// exactly once; the loop counts exact messages because logged() would miss a repeat.
		screen.onGetCurrencyBalanceResponse("Buoys", 120);
		screen.onGetCurrencyBalanceResponse("Buoys", 150);
		int reached = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tapjoy")) {
			reached += item.msg.equals("trackEvent ReachedHundredBuoys") ? 1 : 0;
		}
		assertEquals(1, reached);

		// Both the Tapjoy balance and the application's cached count are set to 90, the exact cost
		// of Advanced, so buying it takes the balance to 0, which logs OutOfCurrency and leaves
		// the cached count at 0.
		setBuoys(90);
		((TapOutApplication) context()).setBuoyCount(90);
		press(clickRow(screen, row(screen, 0), 0), DialogInterface.BUTTON_POSITIVE);
		assertTrue(logged("Tapjoy", "trackEvent OutOfCurrency"));
		assertEquals(0, ((TapOutApplication) context()).getBuoyCount());
	}

	@Test
	public void placementContentDisablesMenuAndEndScreenButtonsUntilDismissed() {
		TapOutMainMenu menu = Robolectric.buildActivity(TapOutMainMenu.class).setup().get();
		assertTrue(logged("TJPlacement", "requestContent AppOpen"));
		// The handlers are called directly with a new placement: onContentShow disables the
		// screen's buttons and onContentDismiss enables them again.
		TJPlacement placement = new TJPlacement(menu, "AppOpen", menu);
		menu.onContentShow(placement);
		assertFalse(menu.findViewById(R.id.newgame).isEnabled());
		assertFalse(menu.findViewById(R.id.help).isEnabled());
		menu.onContentDismiss(placement);
		assertTrue(menu.findViewById(R.id.newgame).isEnabled());

		// Creates the config singleton before the end screen is built; the placement that screen
		// then requests is named Level1Complete.
		TapOutConfig.getTapOutConfig(context());
		TapOutGameEnd end = Robolectric.buildActivity(TapOutGameEnd.class).setup().get();
		assertTrue(logged("TJPlacement", "requestContent Level1Complete"));
		end.onContentShow(placement);
		assertFalse(end.findViewById(R.id.NextLevelBtn).isEnabled());
		assertFalse(end.findViewById(R.id.PlayAgainBtn).isEnabled());
		end.onContentDismiss(placement);
		assertTrue(end.findViewById(R.id.PlayAgainBtn).isEnabled());
	}
}
