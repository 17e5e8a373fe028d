/*
 * Robolectric tests for CategoryActivity's home screen: the banner in its ad container, the screen
 * view sent through the application's tracker, opening the drawer with the menu button, the
 * intents the drawer items start and the back-button sequence. Each test builds a fresh, resumed
 * activity. Opening and closing the drawer is animated, so every drawer action is followed by
 * settleDrawer before the drawer state is checked.
 */
package com.jalvevia.nestingdoll;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private CategoryActivity activity;
    private DrawerLayout drawer;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        drawer = activity.findViewById(R.id.drawer_layout);
    }

    private void settleDrawer() {
        // Lets one second of main-looper time pass, then has the drawer step its settle animation
        // and runs anything that step posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The menu button is taken to be the first child of the man button's parent, so changing that
     * layout order breaks these tests.
     */
    private void openDrawerWithMenuButton() {
        ((ViewGroup) activity.findViewById(R.id.manCategory).getParent()).getChildAt(0).performClick();
        settleDrawer();
    }

    @Test
    public void homeScreenShowsBannerAndSendsScreenView() {
        RelativeLayout container = activity.findViewById(R.id.rl_nativeAdContainer);
        // The banner view is expected as the container's first child.
        assertTrue(container.getChildAt(0) instanceof AdView);
        // getTracker returns the cached tracker, the same object the activity sent its screen view
        // through, so its recorded names can be read here.
        Controller controller = (Controller) activity.getApplication();
        assertEquals("Home Screen",
                controller.getTracker(Controller.TrackerName.APP_TRACKER).sentScreenNames.get(0));
    }

    @Test
    public void menuButtonOpensDrawer() {
        openDrawerWithMenuButton();
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
    }

    private Intent selectDrawerItem(int id) {
        openDrawerWithMenuButton();
        NavigationView navView = activity.findViewById(R.id.nav_view);
        // Runs the item's action as a tap on the menu would; the handler is expected to close the
        // drawer and start one intent.
        navView.getMenu().performIdentifierAction(id, 0);
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Takes and removes the oldest started intent, so each call sees only the intent started
        // by its own item.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void drawerItemsStartTheirIntents() {
        Intent share = selectDrawerItem(R.id.nav_invitefriend);
        // Share and feedback come wrapped in choosers, with the real intent carried in the
        // EXTRA_INTENT extra.
        Intent shareText = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(shareText.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
        // The share text must carry the app name and the store listing id of this package.
        assertTrue(shareText.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.jalvevia.nestingdoll"));

        Intent rate = selectDrawerItem(R.id.nav_rateus);
        // Rate us must open the store's market URI for this package.
        assertEquals("market://details?id=com.jalvevia.nestingdoll", rate.getDataString());

        Intent feedback = selectDrawerItem(R.id.nav_feedback);
        Intent email = feedback.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));

        Intent moreApps = selectDrawerItem(R.id.nav_moreapp);
        assertEquals(Intent.ACTION_VIEW, moreApps.getAction());
        assertTrue(moreApps.getDataString().contains("/developer?id="));
    }

    @Test
    public void backClosesDrawerThenAsksToRateAndLaterFinishes() {
        openDrawerWithMenuButton();
        // The first back press, with the drawer open, only closes the drawer, and no dialog may
        // show.
        activity.onBackPressed();
        settleDrawer();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The second back press, with the drawer closed, asks the user to rate the app.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        assertEquals("Rate this app", title.getText().toString());
        // Declining must finish the activity and clear the static interstitial ad.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(CategoryActivity.interstitialAd);
    }
}
