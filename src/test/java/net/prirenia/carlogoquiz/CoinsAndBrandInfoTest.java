/*
 * Robolectric tests of the guess-by-letter screen's coin paths and the brand-info screens. The
 * coins dialog is checked with no store present, the rate-the-app offer is checked for when it
 * shows and when it pays, and the brand info and zoomed logo are checked in English and in
 * Russian. Screens are opened with the GuessByLetterTest helpers, and coins are spent through
 * HintsTest.takeHint.
 */
package net.prirenia.carlogoquiz;

import static net.prirenia.carlogoquiz.GuessByLetterTest.coins;
import static net.prirenia.carlogoquiz.GuessByLetterTest.dialogTitle;
import static net.prirenia.carlogoquiz.GuessByLetterTest.open;
import static net.prirenia.carlogoquiz.GuessByLetterTest.start;
import static net.prirenia.carlogoquiz.GuessByLetterTest.type;
import static net.prirenia.carlogoquiz.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CoinsAndBrandInfoTest {

    @Test
    public void coinsDialogPaysForTheVideoAndHidesPurchasesWithoutAStore() {
        GuessImageByLetterActivity game = open(1);
        game.findViewById(R.id.getMoreCoinsImageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        for (int id : new int[]{R.id.buyCoinsButton1, R.id.buyCoinsButton2, R.id.buyCoinsButton3, R.id.offAdsButton}) {
            assertEquals(View.GONE, dialog.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.connectToInternetRequestTextView).getVisibility());
        TextView video = dialog.findViewById(R.id.watchAdsVideoButton);
        assertEquals("Watch a video: +50 coins", video.getText().toString());
        video.performClick();
        assertEquals("150", coins(game));
        assertEquals("Thanks!", dialogTitle());
    }

    @Test
    public void rateOfferShowsOnceUnderFiftyAndPaysOnReturn() {
        // A 10-coin hint takes 55 down to 45, below fifty; a second of looper time later the rate
        // offer must be showing.
        GuessByLetterTest.setCoins(55);
        ActivityController<GuessImageByLetterActivity> controller = start(1);
        GuessImageByLetterActivity game = controller.get();
        HintsTest.takeHint(game, R.id.openFirstClosedLetterHintImageButton, "10");
        assertEquals("45", coins(game));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("Rate the app in the store and get 200 free coins",
                ((TextView) offer.findViewById(R.id.titleOfOfferToRateAppForFreeCoinsTextView)).getText().toString());
        offer.findViewById(R.id.goToGooglePlayOfferToRateAppForFreeCoinsButton).performClick();
        // The store button opens the app's store page through a market: link.
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals("market://details?id=net.prirenia.carlogoquiz", store.getDataString());
        // Leaving and coming back through stop and restart pays the reward: 45 + 200 = 245.
        controller.pause().stop().restart().start().resume();
        assertEquals("245", coins(game));
        assertEquals("Thanks!", dialogTitle());
        // A second return pays nothing more, so the reward is given once.
        controller.pause().resume();
        assertEquals("245", coins(game));

        // With the offer already shown, a later drop to 35 coins brings no new dialog: the latest
        // dialog is the same before and after idling.
        GuessByLetterTest.setCoins(45);
        GuessImageByLetterActivity other = open(2);
        HintsTest.takeHint(other, R.id.openFirstClosedLetterHintImageButton, "10");
        Dialog latest = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void brandInfoAndZoomedLogo() {
        GuessImageByLetterActivity game = open(1);
        // The info button is tapped only after the logo has been answered as FIAT.
        type(game, "FIAT");
        game.findViewById(R.id.showInfoImageButton).performClick();
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Builds the info screen from the intent the button started, so the extras it carries are
        // the ones tested.
        SignInfoActivity info = Robolectric.buildActivity(SignInfoActivity.class, intent).setup().get();
        assertEquals("Fiat", text(info, R.id.carNameTextView));
        assertEquals("Country: Italy", text(info, R.id.countryTextView));
        assertEquals("Headquarters: Italy, Turin", text(info, R.id.headquartersTextView));
        assertEquals("Founded: 1899", text(info, R.id.foundedTextView));
        // Fiat has no closing year, so the defunct line is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.defunctTextView).getVisibility());
        assertEquals("Founder: Giovanni Agnelli", text(info, R.id.founderTextView));
        assertEquals("www.fiat.com", text(info, R.id.websiteTextView));

        // Tapping the logo opens the zoom viewer titled with the brand; the home item then
        // finishes the viewer and the info screen in turn.
        info.findViewById(R.id.signImageView).performClick();
        ScaledImageViewer viewer = Robolectric.buildActivity(ScaledImageViewer.class, shadowOf(info).getNextStartedActivity()).setup().get();
        assertEquals("Fiat", viewer.getTitle().toString());
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        assertTrue(viewer.isFinishing());
        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    @Test
    @Config(qualifiers = "ru")
    public void brandInfoShowsOnlyTheFilledLinesInTheDeviceLanguage() {
        // Opens the info screen directly with a ca_id extra, without going through a game.
        Intent intent = new Intent(TestSupport.context(), SignInfoActivity.class).putExtra("ca_id", "307");
        SignInfoActivity info = Robolectric.buildActivity(SignInfoActivity.class, intent).setup().get();
        assertEquals("Holden", text(info, R.id.carNameTextView));
        assertEquals("Country: Австралия", text(info, R.id.countryTextView));
        assertEquals("Headquarters: Австралия, Мельбурн", text(info, R.id.headquartersTextView));
        assertEquals("Founder: Джеймс Александер Холден", text(info, R.id.founderTextView));
        assertEquals("Defunct: 2021", text(info, R.id.defunctTextView));
        // This brand has no website value, so that line is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.websiteTextView).getVisibility());
    }
}
