/*
 * Robolectric tests of the native offer wall and its history and description screens, against
 * StubServer. openWall starts the SDK from a plain activity, with a result listener that records
 * "type success" in heard, and opens the wall. Each test then taps through the screens and moves
 * their lifecycles by hand in the order Android uses. It advances the main looper's clock to check
 * when the listener is told and when OfferManager drops its offers.
 */
package com.nativex.monetization.activities;

import static galnofen.unity.androidbridge.Screens.idleUntil;
import static galnofen.unity.androidbridge.Screens.next;
import static galnofen.unity.androidbridge.Screens.tap;
import static galnofen.unity.androidbridge.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.nativex.monetization.communication.ServerRequestManager;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferClickManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.nonreward.NonRewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfferwallActivityTest {
    private final List<String> heard = new ArrayList<String>();
    private ActivityController<Activity> game;

    private ActivityController<OfferwallActivity> openWall() throws Exception {
        StubServer.start();
        game = Robolectric.buildActivity(Activity.class).setup();
        // Record format example: a call with type 1 and success true becomes "1 true", the entry
        // the tests expect after the last wall closes.
        MonetizationSharedDataManager.initialize(game.get(), (type, success) -> heard.add(type + " " + success));
        ActivityManager.startOfferWallActivity(game.get());
        ActivityController<OfferwallActivity> wall = next(game, OfferwallActivity.class);
        // Offers load asynchronously; the wall counts as ready once the first offer's title is
        // shown.
        idleUntil(() -> texts(wall.get()).contains("Castle Builder"));
        return wall;
    }

    private static void idleFor(int seconds) {
        // Runs the main-looper tasks due within the given number of seconds by moving
        // Robolectric's clock, so delays in the SDK pass without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void theWallListsOffersAndSwitchesToHistoryAndBack() throws Exception {
        ActivityController<OfferwallActivity> wall = openWall();
        assertTrue(texts(wall.get()).containsAll(List.of("+250 Gems", "Word Quest", "+120 Gems")));
        tap(wall.get(), "History");
        ActivityController<HistoryActivity> history = next(wall, HistoryActivity.class);
        assertTrue(texts(history.get()).contains("History"));
        tap(history.get(), "Rewards");
        ActivityController<OfferwallActivity> again = next(history, OfferwallActivity.class);
        // Six seconds with the second wall open: the three offers must stay and the listener must
        // stay silent, because an SDK screen is still showing.
        idleFor(6);
        assertEquals(3, OfferManager.getInstance().getOffers().size());
        assertTrue(heard.isEmpty());
        tap(again.get(), "Close");
        assertTrue(again.get().isFinishing());
        Bundle state = new Bundle();
        // State is saved before destroy, so the wall can be rebuilt from it later.
        again.pause().stop().saveInstanceState(state).destroy();
        idleFor(1);
        // One second after the last screen is gone, the listener has been told once.
        assertEquals(List.of("1 true"), heard);
        idleFor(5);
        // Five seconds later, six in all, the offers have been cleared.
        assertTrue(OfferManager.getInstance().getOffers().isEmpty());
        // Rebuilt from the saved state while no offers are held, the wall must load them again.
        ActivityController<OfferwallActivity> restored = Robolectric.buildActivity(OfferwallActivity.class).setup(state);
        idleUntil(() -> texts(restored.get()).contains("Castle Builder"));
        restored.pause().stop().destroy();
    }

    @Test
    public void proceedSavesOneClickAndOpensTheOffer() throws Exception {
        ActivityController<OfferwallActivity> wall = openWall();
        tap(wall.get(), "Word Quest");
        ActivityController<OfferDescriptionActivity> description = next(wall, OfferDescriptionActivity.class);
        assertTrue(texts(description.get()).containsAll(List.of("Install and finish the tutorial.", "+120 Gems")));
        tap(description.get(), "Proceed");
        // A second tap must not start a second activity: after the first started intent, the next
        // check finds none.
        tap(description.get(), "Proceed");
        idleUntil(description.get()::isFinishing);
        assertEquals("market://details?id=com.example.words", shadowOf(description.get()).getNextStartedActivity().getDataString());
        assertNull(shadowOf(description.get()).getNextStartedActivity());
        // Returns to the wall in Android's order: the leaving screen pauses, the wall resumes,
        // then the leaving screen stops and is destroyed.
        description.pause();
        wall.resume();
        description.stop().destroy();
        tap(wall.get(), "History");
        ActivityController<HistoryActivity> history = next(wall, HistoryActivity.class);
        idleUntil(() -> texts(history.get()).contains("Word Quest"));
        // The double tap left exactly one history entry for the offer.
        assertEquals(1, texts(history.get()).stream().filter("Word Quest"::equals).count());
        Bundle state = new Bundle();
        history.pause().stop().saveInstanceState(state).destroy();
        // Six seconds with no SDK screen open lets the offers be dropped, yet the restored history
        // must still show the click.
        idleFor(6);
        ActivityController<HistoryActivity> restored = Robolectric.buildActivity(HistoryActivity.class).setup(state);
        idleUntil(() -> texts(restored.get()).contains("Word Quest"));
        restored.pause().stop().destroy();
    }

    @Test
    public void aFeaturedOfferIsClickedAsNonReward() throws Exception {
        ActivityController<OfferwallActivity> wall = openWall();
        tap(wall.get(), "Word Quest");
        ActivityController<OfferDescriptionActivity> left = next(wall, OfferDescriptionActivity.class);
        tap(left.get(), "Proceed");
        left.get().finish();
        left.pause().stop().destroy();
        wall.resume();
        // The click from Proceed disables clicks for a while; the featured offer is only tapped
        // after they are enabled again.
        idleUntil(() -> !OfferClickManager.isClickDisabled());
        // The third of the three offers is set as both the transit offer and the featured offer. A
        // description screen is then built with no intent.
        OfferDescriptionActivity.transitOffer = OfferManager.getInstance().getOffers().get(2);
        NonRewardManager.setFeaturedOffer(OfferDescriptionActivity.transitOffer);
        ActivityController<OfferDescriptionActivity> featured = Robolectric.buildActivity(OfferDescriptionActivity.class).setup();
        tap(featured.get(), "Proceed");
        idleUntil(featured.get()::isFinishing);
        featured.pause().stop().destroy();
        tap(wall.get(), "History");
        ActivityController<HistoryActivity> history = next(wall, HistoryActivity.class);
        // A non-reward click is listed with a reward of 0, hence "+0 Gems".
        idleUntil(() -> texts(history.get()).contains("+0 Gems"));
        history.pause().stop().destroy();
    }

    @Test
    public void aSecondWallFinishesAtOnceAndLeavesTheOpenOneAlone() throws Exception {
        ActivityController<OfferwallActivity> wall = openWall();
        // Only created: a second wall must finish inside onCreate while the first stays open.
        ActivityController<OfferwallActivity> second = Robolectric.buildActivity(OfferwallActivity.class).create();
        assertTrue(second.get().isFinishing());
        second.destroy();
        idleFor(6);
        assertTrue(heard.isEmpty());
        assertEquals(3, OfferManager.getInstance().getOffers().size());
        // Even a wall that is created and destroyed straight away is finishing.
        assertTrue(Robolectric.buildActivity(OfferwallActivity.class).create().destroy().get().isFinishing());
        wall.get().finish();
        wall.pause().stop().destroy();
    }

    @Test
    public void aScreenOpenedBeforeTheStartFinishesAndDropsPendingRequests() throws Exception {
        final List<String> answers = new ArrayList<String>();
        // Sent before the SDK is initialised; answers collects any reply.
        ServerRequestManager.getInstance().getOffers(answers::add);
        ActivityController<OfferwallActivity> wall = Robolectric.buildActivity(OfferwallActivity.class).setup();
        // Without initialisation, the wall finishes at once.
        assertTrue(wall.get().isFinishing());
        // Gives the request's background work time to run, so the check can show that its answer
        // was dropped.
        Thread.sleep(200);
        idleUntil(() -> true);
        assertTrue(answers.isEmpty());
        wall.pause().stop().destroy();
    }

    @Test
    public void theResultListenerIsNotToldWhileTheNextScreenOpensWithinTheDelay() throws Exception {
        ActivityController<OfferwallActivity> wall = openWall();
        wall.get().finish();
        wall.pause().stop().destroy();
        // The new wall opens before the listener's delay runs out, so the earlier close is not
        // reported.
        ActivityController<OfferwallActivity> again = Robolectric.buildActivity(OfferwallActivity.class).setup();
        idleFor(2);
        assertTrue(heard.isEmpty());
        again.get().finish();
        again.pause().stop().destroy();
        idleFor(2);
        // Reported once, two seconds after the new wall closes.
        assertEquals(List.of("1 true"), heard);
    }
}
