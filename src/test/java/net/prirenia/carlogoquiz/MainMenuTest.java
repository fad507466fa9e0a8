/*
 * Robolectric tests that drive the main menu activity: which screens its buttons start, progress
 * reloaded from the quiz database on return, the rating dialog routed by which view intents
 * resolve, the other-apps dialog, and the daily coin bonus. The other-apps tests answer https
 * requests inside the JVM through CatalogHandler. It reads the catalog JSON from a system property
 * and icons from the static ICONS map, and the FLAGS_ICON latch holds back one icon. A URL stream
 * handler factory can be installed only once per JVM, so every test after the first reuses the
 * first handler, with the property and map as their shared state.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.TestSupport.context;
import static net.prirenia.carlogoquiz.TestSupport.idleUntil;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Clicks a button and pops the intent the shadow recorded for it, so each call sees only the
     * screen that click started.
     */
    private static Intent started(MainMenuActivity menu, int button) {
        menu.findViewById(button).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheirScreensAndAReturnShowsNewProgress() {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class).setup();
        MainMenuActivity menu = controller.get();
        assertEquals(LevelListActivity.class.getName(), started(menu, R.id.playButton).getComponent().getClassName());
        assertEquals(SettingsActivity.class.getName(), started(menu, R.id.settingsImageButton).getComponent().getClassName());
        assertEquals(ChooseGameModeActivity.class.getName(), started(menu, R.id.otherGameModesButton).getComponent().getClassName());

        // Marks quiz numbers 1 to 165 as guessed directly in the app database, outside the menu,
        // so the menu can only learn of it by reloading.
        ExternalDbOpenHelper helper = new ExternalDbOpenHelper(context(), IConst.DB_NAME);
        helper.openDataBase().execSQL("update Car set ca_is_guessed = ? where ca_number_in_quiz <= ?", new Object[]{1, 165});
        helper.close();
        // Takes the activity through stop and restart, as a return from another screen would; the
        // asserts below expect the new counts to be read at this point.
        controller.pause().stop().restart().start().resume();
        // 165 of the 330 questions guessed gives 165/330, 50% and a progress of 50.
        assertEquals("165/330", text(menu, R.id.currentNumberOfGuessedQuestionsInGameTextView));
        assertEquals("50%", text(menu, R.id.percentageOfGuessedQuestionsInGameTextView));
        assertEquals(50, ((ProgressBar) menu.findViewById(R.id.numberOfGuessedQuestionsInGameProgressBar)).getProgress());
    }

    /** Rates in the main menu's dialog; 0 leaves the stars as the dialog sets them. */
    private static void rate(MainMenuActivity menu, float stars) {
        menu.findViewById(R.id.rateImageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (stars > 0) ((RatingBar) dialog.findViewById(R.id.dialogRatingBar)).setRating(stars);
        dialog.findViewById(R.id.rankDialogButton).performClick();
        // The dialog's button both submits the rating and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * Registers a fake activity that resolves a view intent for this exact URI, so that with
     * activity checking on, starting that intent succeeds instead of failing.
     */
    private static void installApp(String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "store.or.browser";
        info.activityInfo.name = "Viewer";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    @Test
    public void rateDialogOpensTheStoreForFiveStarsAndThanksForThree() {
        String pkg = context().getPackageName();
        // With activity checking on, starting an intent that no registered activity resolves
        // fails, so which URIs are installed decides where the rating leads.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp("market://details?id=" + pkg);
        installApp("http://play.google.com/store/apps/details?id=" + pkg);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();

        // The preset rating leads to the store app's market link, which is preferred while both
        // links resolve.
        rate(menu, 0);
        assertEquals("market://details?id=" + pkg, shadowOf(menu).getNextStartedActivity().getDataString());

        // Three stars start nothing and only thank the player with a toast.
        rate(menu, 3);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(menu.getString(R.string.thanks_for_rate), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rateFallsBackToTheWebPageWithoutAStoreApp() {
        // Only the web page resolves here, so a four-star rating must fall back to it.
        String page = "http://play.google.com/store/apps/details?id=" + context().getPackageName();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        installApp(page);
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        rate(menu, 4);
        assertEquals(page, shadowOf(menu).getNextStartedActivity().getDataString());
    }

    /** The catalog server, answered inside this JVM: the system property holds its JSON, absent means unreachable. */
    private static final String CATALOG = "test.catalog.json";
    /** The catalog's icons by path; Flags' answers only once FLAGS_ICON is counted down. */
    private static final Map<String, byte[]> ICONS = new ConcurrentHashMap<>();
    /**
     * Starts at one; the Flags icon request waits on it until the test counts it down.
     */
    private static final CountDownLatch FLAGS_ICON = new CountDownLatch(1);

    private static final class CatalogHandler extends URLStreamHandler {
        /**
         * For the handler that gets installed, the constructor runs before the factory exists, so
         * this URL keeps the JVM's default https handler.
         */
        private final URL plain = new URL("https://localhost/");

        /**
         * Declares IOException because building the field's URL can throw MalformedURLException.
         */
        CatalogHandler() throws IOException {
        }

        @Override
        protected URLConnection openConnection(URL u) throws IOException {
            // Any other host is re-parsed against plain and inherits its default handler, so those
            // requests are served as usual rather than looping back here.
            if (!"catalog.example".equals(u.getHost())) return new URL(plain, u.toString()).openConnection();
            // A connection that never touches the network: both the response code and the stream
            // come from body().
            return new HttpURLConnection(u) {
                // Serves a known icon path first. Otherwise only /ourapps/apps.json is answered,
                // and only while the property holds JSON; every other case fails as an unreachable
                // server.
                private byte[] body() throws IOException {
                    byte[] icon = ICONS.get(u.getPath());
                    if (icon != null) {
                        try {
                            // Holds the Flags answer until the test releases it, so a row can be
                            // rebound before that icon arrives.
                            if (u.getPath().endsWith("/Flags.png")) FLAGS_ICON.await();
                        } catch (InterruptedException e) {
                            // Turns the interruption into an IOException, the only checked
                            // exception this method may throw.
                            throw new InterruptedIOException();
                        }
                        return icon;
                    }
                    String json = System.getProperty(CATALOG);
                    if (json == null || !u.getPath().equals("/ourapps/apps.json")) throw new ConnectException("unreachable");
                    return json.getBytes(StandardCharsets.UTF_8);
                }

                // Nothing to open or close, as every answer is already in memory.
                @Override public void connect() {}
                @Override public void disconnect() {}
                @Override public boolean usingProxy() { return false; }
                // Computes the body only for its failure, so an unreachable catalog fails here
                // too, before any stream is read.
                @Override public int getResponseCode() throws IOException { body(); return 200; }
                @Override public InputStream getInputStream() throws IOException {
                    return new ByteArrayInputStream(body());
                }
            };
        }
    }

    /**
     * Set by openOtherApps so a test can check what the menu started.
     */
    private MainMenuActivity menu;

    private Dialog openOtherApps(String json) throws Exception {
        try {
            CatalogHandler handler = new CatalogHandler();
            // The factory can be set once per JVM; a second call throws Error, which is caught
            // below.
            URL.setURLStreamHandlerFactory(p -> "https".equals(p) ? handler : null);
        } catch (Error alreadySet) {
            // set by an earlier test of this JVM; it reads the same property
        }
        // Null removes the property, which makes the catalog request fail as unreachable.
        if (json == null) System.clearProperty(CATALOG); else System.setProperty(CATALOG, json);
        menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        menu.findViewById(R.id.otherAppsButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView list = dialog.findViewById(R.id.otherOurAppsListListView);
        View needInternet = dialog.findViewById(R.id.otherOurAppsNeedInternetConnectionTextView);
        // Waits for either outcome of loading: a list adapter or the visible need-internet text.
        idleUntil(() -> list.getAdapter() != null || needInternet.getVisibility() == View.VISIBLE);
        // Cleared once loading has settled so no later test sees this catalog; icons come from
        // ICONS and are not affected.
        System.clearProperty(CATALOG);
        return dialog;
    }

    /**
     * Builds one catalog entry whose image lies on the catalog host, at the /ourapps/<name>.png
     * path that the ICONS keys use.
     */
    private static String app(String name, String id) {
        return "{\"name\":\"" + name + "\",\"applicationId\":\"" + id + "\",\"imagePath\":\"https://catalog.example/ourapps/" + name + ".png\"}";
    }

    /** A PNG icon whose size tells it apart. */
    private static byte[] png(int size) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank square image; only its side length matters.
        ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    /**
     * Reads back the side length of the shown bitmap, to tell which icon a view holds.
     */
    private static int iconSize(ImageView icon) {
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void otherAppsListsTheCatalogWithoutThisAppAndCloses() throws Exception {
        ICONS.put("/ourapps/Flags.png", png(8));
        ICONS.put("/ourapps/Birds.png", png(4));
        // Three entries, the middle one carrying this app's own package id, which the list must
        // leave out.
        Dialog dialog = openOtherApps("{\"apps\":[" + app("Flags", "net.example.flags") + ","
                + app("Self", context().getPackageName()) + "," + app("Birds", "net.example.birds") + "]}");
        ListView list = dialog.findViewById(R.id.otherOurAppsListListView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Flags", ((TextView) adapter.getView(0, null, list).findViewById(R.id.ourAppNameTextView)).getText().toString());
        assertEquals("Birds", ((TextView) adapter.getView(1, null, list).findViewById(R.id.ourAppNameTextView)).getText().toString());
        // Tapping Birds' row opens the store's market link for its id.
        adapter.getView(1, null, list).performClick();
        assertEquals("market://details?id=net.example.birds", shadowOf(menu).getNextStartedActivity().getDataString());
        assertEquals(View.GONE, dialog.findViewById(R.id.otherOurAppsNeedInternetConnectionTextView).getVisibility());

        // a row reused for Birds before Flags' icon answers shows Birds' icon only; a rebound row is cleared first
        View row = adapter.getView(0, null, list);
        // Built for Flags, whose icon request now waits on FLAGS_ICON.
        ImageView icon = row.findViewById(R.id.ourAppImageView);
        // The same row rebound to Birds; Birds' 4-pixel icon arrives while Flags' is still held.
        adapter.getView(1, row, list);
        idleUntil(() -> icon.getDrawable() != null);
        // Releases the Flags answer, which must not land in the row that now shows Birds, so that
        // row still reports width 4 below.
        FLAGS_ICON.countDown();
        ImageView flagsIcon = adapter.getView(0, null, list).findViewById(R.id.ourAppImageView);
        idleUntil(() -> flagsIcon.getDrawable() != null);
        assertEquals(8, iconSize(flagsIcon));
        assertEquals(4, iconSize(icon));
        // Rebinding to Flags empties the image at once, before any icon loads.
        adapter.getView(0, row, list);
        assertNull(icon.getDrawable());

        dialog.findViewById(R.id.otherOurAppsDialogCloseImageButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void otherAppsShowsTheNeedInternetTextWhenUnreachableOrWithoutApps() throws Exception {
        // Two failing cases: no server at all, and a catalog with an empty "applications" array.
        for (String json : new String[]{null, "{\"applications\":[]}"}) {
            Dialog dialog = openOtherApps(json);
            // The JSON, or null, labels which case failed.
            assertEquals(json, View.VISIBLE, dialog.findViewById(R.id.otherOurAppsNeedInternetConnectionTextView).getVisibility());
            assertEquals(json, View.GONE, dialog.findViewById(R.id.otherOurAppsListListView).getVisibility());
            dialog.dismiss();
        }
    }

    @Test
    public void dailyBonusIsGrantedAgainOnAnotherDay() {
        // Marks the last start as yesterday, taken as day 365 when today is January 1, and sets 30
        // coins.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        context().getSharedPreferences(IConst.APP_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putInt(IConst.USER_DATE_OF_LAST_GAME_START, today == 1 ? 365 : today - 1)
                .putInt(IConst.USER_COINS_BALANCE, 30).commit();
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        // 30 coins plus the daily bonus of 50 gives 80, and the bonus dialog is showing.
        assertEquals("80", text(menu, R.id.currentCoinsBalanceTextView));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
