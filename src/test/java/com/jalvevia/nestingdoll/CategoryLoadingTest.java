/*
 * Robolectric tests for how CategoryActivity's man and women buttons load lists: the offline
 * dialog, fetching and storing on an empty cache, choosing cache or server by the stored API
 * version, failure handling, the parsers' empty results and the avatar screen's rows. Loading is
 * not done when the click returns, so most tests click and then poll for the started activity.
 * CategoryActivity keeps loaded lists in static fields that outlive a single test, so every test
 * starts by clearing them.
 */
package com.jalvevia.nestingdoll;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvevia.nestingdoll.database.DatabaseManager;
import com.jalvevia.nestingdoll.parser.CategoryParser;
import com.jalvevia.nestingdoll.parser.SubCategoryParser;
import com.jalvevia.nestingdoll.subCategory.CategoryWork;
import com.jalvevia.nestingdoll.subCategory.SubCategorySingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Runs against the content server stand-in that Maven serves from stubs/content. */
@RunWith(RobolectricTestRunner.class)
public class CategoryLoadingTest {
    /**
     * The category names the man category file is expected to hold, in order.
     */
    private static final String[] MAN_NAMES = {"Hair", "Beard", "Shirt"};

    @Before
    public void resetLoadedLists() {
        // Without this reset, lists loaded by an earlier test would make the button skip loading.
        CategoryActivity.categoryWork_MAN_ = null;
        CategoryActivity.categoryWork_WOMEN_ = null;
        CategoryActivity.subCategory_MAN_SingletonList = null;
        CategoryActivity.subCategory_WOMEN_SingletonList = null;
    }

    private Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores one man category, "Cached", and the given stored API version. */
    private void cacheManList(int apiVersion) {
        // Writes the rows straight through DatabaseManager, so the activity finds a non-empty
        // cache.
        DatabaseManager.getInstance().insertCate_SubCateData(DatabaseManager.getInstance().openDatabase(),
                new CategoryWork(new String[]{"Cached"}, new String[]{"c1"}), "ManCategory",
                new ArrayList<>(Arrays.asList(new SubCategorySingleton(new String[]{"cached-link"}))), "ManSubCategory");
        // commit, unlike apply, writes the version synchronously, so it is in place before the
        // click reads it. The tests treat 2 as the served version and 1 as older.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("ApiVersionMAN", apiVersion).commit();
    }

    /** Opens the home screen and clicks one of its category buttons. */
    private CategoryActivity clickCategory(int buttonId) {
        // setup takes the activity through create, start and resume, so its buttons are attached
        // and clickable.
        CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        activity.findViewById(buttonId).performClick();
        return activity;
    }

    /** Clicks a category button and waits, boundedly, for the activity that it starts. */
    private Intent clickAndWaitForStart(int buttonId) throws InterruptedException {
        return waitForStart(clickCategory(buttonId));
    }

    private Intent waitForStart(CategoryActivity activity) throws InterruptedException {
        // Each of up to 500 rounds runs what is queued on the main looper, returns the next
        // started activity if there is one, and otherwise waits 20 ms. That gives roughly ten
        // seconds before returning null.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    private CategoryWork storedManCategories() {
        return DatabaseManager.getInstance().retrieveCategoryData(DatabaseManager.getInstance().openDatabase(), "ManCategory");
    }

    @Test
    public void noNetworkShowsDialogAndStartsNothing() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isNetworkAvailable returns false, so the click must stop at the
        // dialog.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        CategoryActivity activity = clickCategory(R.id.manCategory);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No internet connection!", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void emptyCacheFetchesAndStoresManLists() throws InterruptedException {
        // On a fresh database the click must fetch from the server, store the lists and then start
        // the man avatar screen.
        assertEquals(AvatarActivityMAN.class.getName(), clickAndWaitForStart(R.id.manCategory).getComponent().getClassName());
        CategoryWork stored = storedManCategories();
        assertArrayEquals(MAN_NAMES, stored.cateName);
        // Links are read back through the stored categories, so index 1 is the second category,
        // and its two links must come back in stored order.
        ArrayList<SubCategorySingleton> links = DatabaseManager.getInstance().retrieveSubCategoryData(
                DatabaseManager.getInstance().openDatabase(), "ManSubCategory", stored);
        assertArrayEquals(new String[]{"http://localhost:8642/image/m2-1.png", "http://localhost:8642/image/m2-2.png"},
                links.get(1).subCateLink);
    }

    @Test
    public void currentCacheIsLoadedFromDatabase() throws InterruptedException {
        // A stored version equal to the served one means the cached rows are used instead of the
        // server's three categories.
        cacheManList(2);
        assertEquals(AvatarActivityMAN.class.getName(), clickAndWaitForStart(R.id.manCategory).getComponent().getClassName());
        assertArrayEquals(new String[]{"Cached"}, CategoryActivity.categoryWork_MAN_.cateName);
        assertArrayEquals(new String[]{"cached-link"}, CategoryActivity.subCategory_MAN_SingletonList.get(0).subCateLink);
    }

    @Test
    public void olderCacheIsReplacedByServerLists() throws InterruptedException {
        // An older stored version makes the activity fetch again, replace the rows and save the
        // new version.
        cacheManList(1);
        assertEquals(AvatarActivityMAN.class.getName(), clickAndWaitForStart(R.id.manCategory).getComponent().getClassName());
        assertArrayEquals(MAN_NAMES, storedManCategories().cateName);
        // The default of 1 would show here if the version was never saved.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(context()).getInt("ApiVersionMAN", 1));
    }

    @Test
    public void listsLoadedInThisProcessOpenAtOnce() {
        // A non-null list, even an empty one, marks the man lists as loaded, and the avatar screen
        // is expected at once, with no waiting or fetch.
        CategoryActivity.subCategory_MAN_SingletonList = new ArrayList<>();
        CategoryActivity activity = clickCategory(R.id.manCategory);
        assertEquals(AvatarActivityMAN.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void womenButtonFetchesWomenLists() throws InterruptedException {
        assertEquals(AvatarActivityWOMEN.class.getName(), clickAndWaitForStart(R.id.womenCategory).getComponent().getClassName());
        assertArrayEquals(new String[]{"Hair", "Dress"}, CategoryActivity.categoryWork_WOMEN_.cateName);
        assertEquals(2, CategoryActivity.subCategory_WOMEN_SingletonList.size());
        // The women click must leave the man list unloaded.
        assertNull(CategoryActivity.subCategory_MAN_SingletonList);
    }

    @Test
    public void failedWomenFetchAfterManLoadClosesProgressDialog() throws InterruptedException {
        CategoryActivity activity = clickCategory(R.id.manCategory);
        waitForStart(activity);
        // Renaming the women category file makes the server answer that request as missing, so
        // only the women fetch fails. The paths are relative to the working directory.
        File women = new File("stubs/content/category/6.json");
        File hidden = new File("stubs/content/category/6.json.hidden");
        women.renameTo(hidden);
        try {
            // The latest dialog right after the click is taken to be the progress dialog shown
            // while loading.
            activity.findViewById(R.id.womenCategory).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Polls until the dialog closes or 500 rounds pass; it must close even though nothing
            // is started.
            for (int i = 0; i < 500 && progress.isShowing(); i++) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertFalse(progress.isShowing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Restores the file even when an assertion fails, so later tests still find it.
            hidden.renameTo(women);
        }
    }

    @Test
    public void missingServerFilesGiveNothingToLoad() {
        // Tag 7 has no file, so the parser returns 0. Any non-man tag would write the women field,
        // yet that field must stay null.
        assertEquals(0, new CategoryParser().getCategoryName(context(), 7));
        assertNull(CategoryActivity.categoryWork_WOMEN_);
        // A missing sub-category file gives an empty link array, not null.
        assertEquals(0, new SubCategoryParser().getSubCategoryLink(context(), "missing").subCateLink.length);
    }

    @Test
    public void avatarScreenShowsOneRowPerCategory() {
        // The statics are set before the activity is built, because the avatar screen reads them
        // while it is being constructed.
        CategoryActivity.categoryWork_WOMEN_ = new CategoryWork(new String[]{"Hair", "Dress"}, new String[]{"w1", "w2"});
        CategoryActivity.subCategory_WOMEN_SingletonList = new ArrayList<>(Arrays.asList(
                new SubCategorySingleton(new String[]{"link-a"}), new SubCategorySingleton(new String[]{"link-b"})));
        AvatarActivityWOMEN avatar = Robolectric.buildActivity(AvatarActivityWOMEN.class).setup().get();
        // The ListView given to setContentView is the only child of the content frame.
        ListView listView = (ListView) ((ViewGroup) avatar.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, listView.getAdapter().getCount());
        // Row 1 is the second category: its name, a newline, then its one link.
        assertEquals("Dress\nlink-b", listView.getAdapter().getItem(1));
    }
}
