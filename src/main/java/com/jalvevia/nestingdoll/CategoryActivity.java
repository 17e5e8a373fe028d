/*
 * Shows the home screen with a banner ad, a navigation drawer and two category buttons, and loads
 * category and subcategory data before opening the matching avatar screen. A button click first
 * checks the network. It then takes one of three paths: it reuses subcategory lists already held
 * in static fields, or it compares the server's API version with the one saved in preferences to
 * choose between the local SQLite cache and a fresh download, or it downloads directly when the
 * cache table is empty. Downloads run in stages on worker threads, and each stage hands back to
 * the UI thread through myHandler and the shared updateRunnable field. A progress dialog stays up
 * from the click until a stage dismisses it.
 */
package com.jalvevia.nestingdoll;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.jalvevia.nestingdoll.database.DatabaseManager;
import com.jalvevia.nestingdoll.helper.NetworkOperating;
import com.jalvevia.nestingdoll.parser.ApiVersionParser;
import com.jalvevia.nestingdoll.parser.CategoryParser;
import com.jalvevia.nestingdoll.parser.SubCategoryParser;
import com.jalvevia.nestingdoll.subCategory.CategoryWork;
import com.jalvevia.nestingdoll.subCategory.SubCategorySingleton;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class CategoryActivity extends Activity {
    /**
     * Created with no Looper argument while the activity is built on the main thread, so runnables
     * posted here from worker threads run on the UI thread.
     */
    private Handler myHandler = new Handler();
    /**
     * These tags are passed to CategoryParser to select the gender. The category stage's follow-up
     * compares against categoryManTAG only, so any other tag takes the women branch.
     */
    public static final int categoryManTAG = 5;
    private int categoryWomenTAG = 6;
    /**
     * Written by the category worker and read by its follow-up on the UI thread. It is reset to 0
     * each time categoryApiWork starts, so a failed fetch cannot reuse an older count.
     */
    private int cateLength;
    /**
     * The follow-up for the current loading stage. Each stage method reassigns it before starting
     * its worker, and the worker posts whatever the field holds when the worker finishes.
     */
    private Runnable updateRunnable;

    /**
     * Once one of these lists is non-null, a click on that category skips all loading and opens
     * the avatar screen directly. Being static, the lists outlive this activity instance while the
     * process lives.
     */
    static ArrayList<SubCategorySingleton> subCategory_MAN_SingletonList;
    static ArrayList<SubCategorySingleton> subCategory_WOMEN_SingletonList;

    /**
     * Cached API versions read from preferences in onCreate, defaulting to 1. They are compared
     * with the server's version to decide whether the database cache is still usable.
     */
    int apiVersionMAN;
    int apiVersionWOMEN;

    /**
     * Category data for each gender. The apiVersion methods fill it from the database, and the
     * subcategory workers read its subCateId array by index.
     */
    public static CategoryWork categoryWork_MAN_;
    public static CategoryWork categoryWork_WOMEN_;

    /**
     * One dialog shared by every stage; categoryClick shows it as non-cancelable before loading
     * starts.
     */
    private ProgressDialog progress;


    RelativeLayout rl_nativeAdContainer;


    static InterstitialAd interstitialAd;


    AdRequest adRequestInterstitial;
    AdView adView;

    NavigationView nav_view;

    DrawerLayout drawer;
    AdRequest request;

    SharedPreferences sharedPreferences;

    /**
     * Opened once in onCreate and shared by the click handler, the worker threads and every
     * DatabaseManager call in this class.
     */
    SQLiteDatabase sqLiteDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window feature must be requested before setContentView, because requesting it after
        // content is added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Keeps the screen awake while this activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.usenavigation);

        rl_nativeAdContainer = (RelativeLayout) findViewById(R.id.rl_nativeAdContainer);

        // The banner is created in code and added to the container from the layout. Its width is
        // FULL_WIDTH and its height comes from an integer resource.
        adView = new AdView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        adView.setLayoutParams(params);
        rl_nativeAdContainer.addView(adView);
        adView.setBackgroundColor(Color.TRANSPARENT);

        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, getResources().getInteger(R.integer.size250)));
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        request = new AdRequest.Builder().build();
        adView.loadAd(request);

        getResources().getIntArray(R.array.SdkKit);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // On first launch both keys are missing, so both versions start at 1.
        apiVersionMAN = sharedPreferences.getInt("ApiVersionMAN", 1);
        apiVersionWOMEN = sharedPreferences.getInt("ApiVersionWOMEN", 1);

        // The database must be open before any click, because categoryClick queries it
        // immediately.
        sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
        progress = new ProgressDialog(this);

        // The interstitial is kept in a static field and loaded here; the back dialog's Exit and
        // LATER buttons clear it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000002");
        adRequestInterstitial = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequestInterstitial);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        nav_view = (NavigationView) findViewById(R.id.nav_view);

        // Every case closes the drawer before starting its intent. Returning true marks the tapped
        // item as selected.
        nav_view.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {

                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        switch (menuItem.getItemId()) {
                            case R.id.nav_invitefriend:
                                drawer.closeDrawer(GravityCompat.START);
                                String shareBody = "I just love " + getResources().getString(R.string.app_name)
                                        + " App and hope you will love it too." + " \n https://play.google.com/store/apps/details?id=" + getPackageName();
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                                startActivity(Intent.createChooser(sharingIntent, "Share App Via"));
                                break;
                            case R.id.nav_rateus:
                                drawer.closeDrawer(GravityCompat.START);
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity
                                // The market: scheme opens the store app. When no app handles it,
                                // ActivityNotFoundException is caught and the same page opens
                                // through a web URL instead.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("market://details?id=" + appPackageName)));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                                break;
                            case R.id.nav_feedback:
                                drawer.closeDrawer(GravityCompat.START);

                                Intent email = new Intent(Intent.ACTION_SEND);
                                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                                email.putExtra(Intent.EXTRA_SUBJECT, "Feedback");
                                // The message/rfc822 type limits the chooser to apps that handle
                                // email.
                                email.setType("message/rfc822");
                                startActivity(Intent.createChooser(email, "Select Email Client"));
                                break;
                            case R.id.nav_moreapp:
                                drawer.closeDrawer(GravityCompat.START);
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                                } catch (android.content.ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Developer")));
                                }
                                break;
                        }
                        return true;
                    }
                });

        // Casts the Application to Controller, so the app's application class must be Controller
        // or this throws ClassCastException. Each creation of the activity sends one screen-view
        // hit.
        Tracker t = ((Controller) getApplication()).getTracker(Controller.TrackerName.APP_TRACKER);
        t.enableAdvertisingIdCollection(true);
        t.setScreenName("Home Screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open drawer. Only when the drawer is closed does it show
        // the rating dialog instead of leaving.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setTitle("Rate this app")
                    .setMessage("If you enjoy using this app, please rate us!")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=" + appPackageName)));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .setNeutralButton("Exit", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Exit and LATER both drop the static interstitial reference and then
                            // finish this activity.
                            interstitialAd = null;

                            finish();
                        }
                    })
                    .setNegativeButton("LATER", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            interstitialAd = null;

                            finish();

                        }
                    })
                    .show();
        }
    }

    public void menuBarClick(View v) {
        // Opens the drawer from the START edge, which is the edge the navigation listener and
        // onBackPressed also close.
        drawer.openDrawer(GravityCompat.START);
    }

    /**
     * Handles the man and women category buttons.
     */
    public void categoryClick(View view) {
        // Both cases follow the same order. Example for the man button: with the network up and
        // subCategory_MAN_SingletonList null, a ManCategory count of 12 leads to the version
        // check, while a count of 0 leads to a full download.
        switch (view.getId()) {
            case R.id.manCategory: {
                // The cursor is used only for its row count, and it is closed at the end of the
                // case whichever branch ran.
                Cursor cursor_MAN_ = sqLiteDatabase.rawQuery("SELECT * FROM ManCategory", null);

                if (NetworkOperating.isNetworkAvailable(CategoryActivity.this)) {
                    // A non-null static list means the data was loaded earlier in this process, so
                    // no dialog is shown and no query result is needed.
                    if (subCategory_MAN_SingletonList != null) {
                        startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));
                    } else {
                        // Rows in the category table mean a cache exists, so the server version
                        // decides whether it is still current; an empty table goes straight to the
                        // download.
                        if (cursor_MAN_.getCount() != 0) {
                            progress.setMessage("Please wait it will take few seconds...");
                            progress.setCancelable(false);
                            progress.show();

                            apiVersion_MAN();
                        } else {
                            progress.setMessage("Please wait it will take few seconds...");
                            progress.setCancelable(false);
                            progress.show();

                            categoryApiWork(categoryManTAG);
                        }
                    }
                } else {
                    // When offline, nothing is loaded, even if the database already holds cached
                    // rows, because the network check comes before the cache check.
                    new AlertDialog.Builder(CategoryActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("No internet connection!")
                            .setPositiveButton("OK", null)
                            .show();
                }
                cursor_MAN_.close();
                break;
            }
            case R.id.womenCategory: {
                Cursor cursor_WOMEN_ = sqLiteDatabase.rawQuery("SELECT * FROM WomenCategory", null);

                if (NetworkOperating.isNetworkAvailable(CategoryActivity.this)) {
                    // Same flow as the man case, using the women list, table, tag and avatar
                    // screen.
                    if (subCategory_WOMEN_SingletonList != null) {
                        startActivity(new Intent(CategoryActivity.this, AvatarActivityWOMEN.class));
                    } else {
                        if (cursor_WOMEN_.getCount() != 0) {
                            progress.setMessage("Please wait it will take few seconds...");
                            progress.setCancelable(false);
                            progress.show();

                            apiVersion_WOMEN();
                        } else {
                            progress.setMessage("Please wait it will take few seconds...");
                            progress.setCancelable(false);
                            progress.show();

                            categoryApiWork(categoryWomenTAG);
                        }
                    }
                } else {
                    new AlertDialog.Builder(CategoryActivity.this)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setMessage("No internet connection!")
                            .setPositiveButton("OK", null)
                            .show();
                }
                cursor_WOMEN_.close();
                break;
            }
        }
    }

    /**
     * The synchronized lock covers only the setup of the worker and updateRunnable. The worker
     * itself runs after this method returns.
     */
    private synchronized void categoryApiWork(final int categoryTAG) {
        cateLength = 0;
        Thread worker = new Thread(new Runnable() {
            public void run() {
                CategoryParser categoryParser = new CategoryParser();
                // The returned count becomes the loop length of the subcategory stage.
                int categoryLength = categoryParser.getCategoryName(CategoryActivity.this, categoryTAG);
                // cateLength stays 0 when the parser returns zero or less, so the follow-up only
                // closes the progress dialog.
                if (categoryLength > 0) {
                    cateLength = categoryLength;
                }

                // continue on the UI thread
                myHandler.post(updateRunnable);
            }
        });

        // Assigned before the worker starts, so the worker posts this stage's follow-up.
        updateRunnable = new Runnable() {
            public void run() {
                if (cateLength > 0) {
                    // The network is checked again before the next stage. If it was lost during
                    // the category fetch, the dialog is dismissed and loading stops.
                    if (NetworkOperating.isNetworkAvailable(CategoryActivity.this)) {

                        if (categoryTAG == categoryManTAG) {
                            // Example: a count of 4 makes the subcategory worker read subCateId[0]
                            // through subCateId[3].
                            subCategoryApiWorkMAN(cateLength);
                        } else {
                            subCategoryApiWorkWOMEN(cateLength);
                        }
                    } else {
                        progress.dismiss();
                    }
                } else {
                    progress.dismiss();
                }
            }
        };
        worker.start();
    }

    /**
     * Fetches one subcategory entry per category index. categoryWork_MAN_.subCateId must hold at
     * least loopLength entries when the worker runs, or the loop goes out of bounds.
     */
    private synchronized void subCategoryApiWorkMAN(final int loopLength) {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                SubCategoryParser subCategoryParser = new SubCategoryParser();
                ArrayList<SubCategorySingleton> serverAlbums = new ArrayList<SubCategorySingleton>();


                for (int categoryIntIndex = 0; categoryIntIndex < loopLength; categoryIntIndex++) {
                    // An entry is added on every iteration, so after the loop the list size equals
                    // loopLength.
                    serverAlbums.add(subCategoryParser.getSubCategoryLink(CategoryActivity.this,
                            categoryWork_MAN_.subCateId[categoryIntIndex]));
                }

                // The static list and the database are replaced only when loopLength was positive,
                // which leaves an earlier list untouched otherwise.
                if (serverAlbums.size() > 0) {
                    subCategory_MAN_SingletonList = serverAlbums;

                    // Writes both the category and the subcategory tables, so later clicks find
                    // rows and take the version-check path instead of downloading.
                    DatabaseManager.getInstance().insertCate_SubCateData(sqLiteDatabase, categoryWork_MAN_,
                            "ManCategory", subCategory_MAN_SingletonList, "ManSubCategory");
                }

                // Posts the follow-up assigned below, which runs on the UI thread through
                // myHandler.
                myHandler.post(updateRunnable);
            }
        });

        updateRunnable = new Runnable() {
            public void run() {
                // The avatar screen opens and the dialog is dismissed only when the stored list
                // has entries.
                if (subCategory_MAN_SingletonList != null && subCategory_MAN_SingletonList.size() > 0) {


                    startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));

                    progress.dismiss();
                }
            }
        };
        worker.start();
    }

    /**
     * Mirrors subCategoryApiWorkMAN using categoryWork_WOMEN_, the women list and the
     * WomenCategory and WomenSubCategory tables.
     */
    private synchronized void subCategoryApiWorkWOMEN(final int loopLength) {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                SubCategoryParser subCategoryParser = new SubCategoryParser();
                ArrayList<SubCategorySingleton> serverAlbums = new ArrayList<SubCategorySingleton>();


                for (int categoryIntIndex = 0; categoryIntIndex < loopLength; categoryIntIndex++) {

                    serverAlbums.add(subCategoryParser.getSubCategoryLink(CategoryActivity.this,
                            categoryWork_WOMEN_.subCateId[categoryIntIndex]));

                }

                if (serverAlbums.size() > 0) {
                    subCategory_WOMEN_SingletonList = serverAlbums;
                    DatabaseManager.getInstance().insertCate_SubCateData(sqLiteDatabase, categoryWork_WOMEN_
                            , "WomenCategory", subCategory_WOMEN_SingletonList, "WomenSubCategory");
                }

                myHandler.post(updateRunnable);
            }
        });

        updateRunnable = new Runnable() {
            public void run() {
                if (subCategory_WOMEN_SingletonList != null && subCategory_WOMEN_SingletonList.size() > 0) {


                    startActivity(new Intent(CategoryActivity.this, AvatarActivityWOMEN.class));

                    progress.dismiss();
                }
            }
        };
        worker.start();
    }

    /**
     * Example: the server reports 3 and the saved version is 1. Since 3 > 1, the man tables are
     * dropped, 3 is saved and a full download starts. If the server reported 1, then 1 <= 1 and
     * the data loads from the database instead.
     */
    private synchronized void apiVersion_MAN() {
        new Thread(new Runnable() {
            public void run() {
                ApiVersionParser apiVersionParser = new ApiVersionParser();

                int currentApiVersion = apiVersionParser.getApiVersion(CategoryActivity.this);

                // cached data is still current: load from the database, otherwise refetch
                if (currentApiVersion <= apiVersionMAN) {
                    // Loads categories first, because retrieveSubCategoryData takes the loaded
                    // category data as an argument.
                    categoryWork_MAN_ = DatabaseManager.getInstance().retrieveCategoryData(sqLiteDatabase, "ManCategory");
                    subCategory_MAN_SingletonList = DatabaseManager.getInstance().retrieveSubCategoryData
                            (sqLiteDatabase, "ManSubCategory", categoryWork_MAN_);

                    // The avatar screen opens only when the database returned subcategory entries,
                    // but the dialog is dismissed in both cases.
                    if (subCategory_MAN_SingletonList.size() > 0) {
                        startActivity(new Intent(CategoryActivity.this, AvatarActivityMAN.class));
                    }

                    progress.dismiss();
                } else {
                    // The old cached rows are removed before the new version is saved and the
                    // fresh download starts.
                    DatabaseManager.getInstance().dropTableMan(sqLiteDatabase);

                    // commit() writes synchronously, so the new version is stored before the
                    // download stage begins.
                    sharedPreferences.edit().putInt("ApiVersionMAN", currentApiVersion).commit();
                    // Called from this worker thread; categoryApiWork starts its own worker, and
                    // that worker's follow-up still runs on the UI thread through myHandler.
                    categoryApiWork(categoryManTAG);
                }
            }
        }).start();
    }

    /**
     * Mirrors apiVersion_MAN using the women version, the WomenCategory and WomenSubCategory
     * tables, dropTableWomen and the ApiVersionWOMEN key.
     */
    private synchronized void apiVersion_WOMEN() {
        new Thread(new Runnable() {
            public void run() {
                ApiVersionParser apiVersionParser = new ApiVersionParser();

                int currentApiVersion = apiVersionParser.getApiVersion(CategoryActivity.this);

                if (currentApiVersion <= apiVersionWOMEN) {
                    categoryWork_WOMEN_ = DatabaseManager.getInstance().retrieveCategoryData(sqLiteDatabase, "WomenCategory");
                    subCategory_WOMEN_SingletonList = DatabaseManager.getInstance().retrieveSubCategoryData
                            (sqLiteDatabase, "WomenSubCategory", categoryWork_WOMEN_);

                    if (subCategory_WOMEN_SingletonList.size() > 0) {
                        startActivity(new Intent(CategoryActivity.this, AvatarActivityWOMEN.class));
                    }

                    progress.dismiss();
                } else {
                    DatabaseManager.getInstance().dropTableWomen(sqLiteDatabase);

                    sharedPreferences.edit().putInt("ApiVersionWOMEN", currentApiVersion).commit();
                    categoryApiWork(categoryWomenTAG);
                }
            }
        }).start();
    }
}
