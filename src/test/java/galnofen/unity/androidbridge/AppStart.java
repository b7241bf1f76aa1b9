/*
 * A single Robolectric test that runs the app from start to finish and prints each result with
 * say. It launches GalnofenUnityPlayerNativeActivity and calls the bridge as the game's scripts
 * do. It relaunches to show that opt-outs last, then runs API calls, stored objects and a native
 * view, the tracer, and the native and web offer walls. At the end it closes the launcher through
 * its dialog. API results are read back from the log tag "Unity", and unity() counts them with the
 * traced list.
 */
package galnofen.unity.androidbridge;

import static galnofen.unity.androidbridge.Screens.idleUntil;
import static galnofen.unity.androidbridge.Screens.next;
import static galnofen.unity.androidbridge.Screens.tap;
import static galnofen.unity.androidbridge.Screens.texts;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.igaworks.adpopcorn.cores.tracer.AdPOPcornTracer;
import com.nativex.monetization.activities.HistoryActivity;
import com.nativex.monetization.activities.OfferDescriptionActivity;
import com.nativex.monetization.activities.OfferwallActivity;
import com.nativex.monetization.activities.WebOfferwallActivity;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.manager.ActivityManager;
import com.nativex.monetization.manager.MonetizationSharedDataManager;
import com.nativex.monetization.manager.OfferManager;
import com.nativex.monetization.nonreward.NonRewardManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import galnofen.android.message.TextMessage;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import server.StubServer;

/**
 * The app's start: it starts the stand-in server, launches the launcher activity under Robolectric
 * and makes the calls that the game's scripts would make, printing what comes back. Run it with
 * the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    /**
     * Messages under the "Unity" log tag that unity() has already taken. Its size is where the
     * next wait starts counting.
     */
    private final List<String> traced = new ArrayList<String>();

    private static void say(String what, Object value) {
        // Every line starts with "[start]", so it stands apart from the log lines printed next to
        // it.
        System.out.println("[start] " + what + ": " + value);
    }

    private static void refusal(Activity activity) {
        // Reports the most recent dialog Robolectric has recorded, whether it is showing, and
        // whether the activity is finishing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        say(activity.getClass().getSimpleName() + " licence dialog showing", dialog.isShowing() + ", finishing: " + activity.isFinishing());
    }

    @Test
    public void start() throws Exception {
        StubServer.start();
        // Sends Robolectric's log output to standard output, so the SDK's logs appear between the
        // printed lines.
        ShadowLog.stream = System.out;
        // The device's id, which Robolectric's device leaves unset.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");

        ActivityController<GalnofenUnityPlayerNativeActivity> launcher =
                Robolectric.buildActivity(GalnofenUnityPlayerNativeActivity.class).setup();
        Activity game = launcher.get();
        // Prints the first child of the content view, the game's drawing surface.
        say("Unity surface", ((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        refusal(game);
        // Request code 7 with RESULT_OK and no data, passed through the launcher as the platform
        // would when a child activity returns.
        launcher.get().onActivityResult(7, Activity.RESULT_OK, null);

        // The game's scripts, through the bridge.
        say("isReady", GalnofenBridge.isReady());
        say("getCargo", GalnofenBridge.getCargo());
        say("getDeviceId", GalnofenBridge.getDeviceId());
        // Ad and location tracking are opted out. Usage tracking is left unset, so it reads as
        // false.
        GalnofenBridge.setOptOutAdTracking(true);
        GalnofenBridge.setOptOutLocationTracking(true);
        say("getOptOut", GalnofenBridge.getOptOut());
        // The launcher is destroyed and rebuilt. OptOut keeps its flags in preferences, so the
        // opt-out printed afterwards can be compared with the one above.
        launcher.pause().stop().destroy();
        launcher = Robolectric.buildActivity(GalnofenUnityPlayerNativeActivity.class).setup();
        game = launcher.get();
        // Kept for the last step, where its positive button closes the launcher.
        Dialog launcherRefusal = ShadowDialog.getLatestDialog();
        say("getOptOut after a restart", GalnofenBridge.getOptOut());
        // The bridge's method name is used as it is spelled. Registering "m" before the call means
        // its result has a handler to go to.
        GalnofenBridge.registerApiHanlder("m");
        GalnofenBridge.executeApi("m", "{\"level\": 3}");
        // Waits for the one message this call produces.
        unity(1);
        // The method holds a space and a question mark. Galnofen.call appends the method to the
        // API URL, and a space makes URI.create throw, so this call's message carries an exception
        // instead of a payload.
        GalnofenBridge.registerApiHanlder("no such/method?");
        GalnofenBridge.executeApi("no such/method?", "{}");
        unity(1);
        // Params that are not JSON: after the pause, unity(0) copies whatever arrived without
        // waiting for anything new.
        GalnofenBridge.executeApi("m", "not json");
        // Gives any background work time to finish before the log is read.
        Thread.sleep(300);
        unity(0);

        // retainObject returns a text id by which the bridge finds the object again.
        String text = ObjectManager.getInstance().retainObject(new TextMessage("Welcome back!"));
        say("TextMessage.getText", GalnofenBridge.TextMessage.getText(text, "default"));
        say("TextMessage.getText of an unknown id", GalnofenBridge.TextMessage.getText("unknown", "default"));
        TextView banner = new TextView(game);
        banner.setText("banner");
        String view = ObjectManager.getInstance().retainObject(banner);
        // Places the view at offsets 20 and 40; the printed layout params show them as the left
        // and bottom margins.
        GalnofenBridge.NativeUIView.show(view, 20, 40);
        // The view is attached later on the main thread, so the check waits until it has a parent.
        idleUntil(() -> banner.getParent() != null);
        RelativeLayout.LayoutParams placed = (RelativeLayout.LayoutParams) banner.getLayoutParams();
        say("NativeUIView.show(20, 40)", "left " + placed.leftMargin + ", bottom " + placed.bottomMargin + ", shown " + banner.isShown());
        GalnofenBridge.NativeUIView.show(view, "TOP_CENTER");
        // A new layout params object shows that the anchored placement has been applied.
        idleUntil(() -> banner.getLayoutParams() != placed);
        say("NativeUIView.show(TOP_CENTER) rules", java.util.Arrays.toString(((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()));
        GalnofenBridge.NativeUIView.hide(view);
        // Hiding keeps the view attached but makes it invisible.
        idleUntil(() -> banner.getVisibility() == View.INVISIBLE);
        say("NativeUIView.hide", "visibility " + banner.getVisibility());
        GalnofenBridge.NativeUIView.remove(view);
        idleUntil(() -> banner.getParent() == null);
        say("NativeUIView.remove", "detached");
        // After release, the same id is looked up again to print what the manager now returns.
        ObjectManager.getInstance().releaseObject(view);
        say("ObjectManager after release", ObjectManager.getInstance().getObject(view));

        // Right key with logging, then wrong key with logging, then no device id with logging off.
        // The third run passes answered as false, because no listener call comes without an id.
        tracer(game, "demo-hash-key", true, true);
        tracer(game, "wrong-hash-key", true, true);
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, null);
        tracer(game, "demo-hash-key", false, false);
        // The id is restored for the offer-wall steps that follow.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f2a3b4c5d6e7f");

        offerwall(launcher);
        webOfferwall(game);

        ((AlertDialog) launcherRefusal).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(game::isFinishing);
        say("closing the launcher's licence dialog finishes it", game.isFinishing());
    }

    /** Waits until Unity has received that many more messages, which ShadowLog prints. */
    private void unity(int count) throws InterruptedException {
        // Example: with 1 message already in traced and count 1, this waits until the tag holds at
        // least 2 messages, then copies the second.
        idleUntil(() -> ShadowLog.getLogsForTag("Unity").size() >= traced.size() + count);
        // Only the new entries are appended, so traced stays in step with the log.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity").subList(traced.size(), ShadowLog.getLogsForTag("Unity").size())) {
            traced.add(item.msg);
        }
    }

    private void tracer(Activity game, String hashKey, boolean logging, boolean answered) throws InterruptedException {
        final List<String> results = new ArrayList<String>();
        AdPOPcornTracer tracer = new AdPOPcornTracer("demo-app-key", hashKey, "vendor", "start", game);
        tracer.setEventListener((success, message, code) -> results.add(success + ", " + message + ", " + code));
        tracer.setLog(logging);
        // Read before connect, so the printed difference counts only this run's toasts.
        int toasts = ShadowToast.shownToastCount();
        tracer.connect();
        // Lets the tracer's background work run before the main thread is waited on.
        Thread.sleep(300);
        // When no answer is expected, the condition holds at once and the results are printed as
        // they stand.
        idleUntil(() -> !answered || !results.isEmpty());
        say("tracer with " + hashKey + ", log " + logging, results + ", toasts shown: " + (ShadowToast.shownToastCount() - toasts));
    }

    private void offerwall(ActivityController<?> launcher) throws Exception {
        Activity game = launcher.get();
        // History opened before initialize, to show what an SDK screen does when the SDK has not
        // been started.
        ActivityController<HistoryActivity> early = Robolectric.buildActivity(HistoryActivity.class).setup();
        refusal(early.get());
        say("history opened before the SDK's start is finishing", early.get().isFinishing());
        early.pause().stop().destroy();

        final List<String> heard = new ArrayList<String>();
        // Each result is printed as "action TYPE ended, success FLAG".
        MonetizationSharedDataManager.initialize(game, (type, success) -> heard.add("action " + type + " ended, success " + success));
        ActivityManager.startOfferWallActivity(game);
        ActivityController<OfferwallActivity> wall = next(launcher, OfferwallActivity.class);
        refusal(wall.get());
        // Offers load asynchronously; the wall is printed once the first offer's title shows.
        idleUntil(() -> texts(wall.get()).contains("Castle Builder"));
        say("offer wall", texts(wall.get()));
        tap(wall.get(), "Castle Builder");
        ActivityController<OfferDescriptionActivity> description = next(wall, OfferDescriptionActivity.class);
        refusal(description.get());
        say("offer description", texts(description.get()));
        tap(description.get(), "Proceed");
        // A second Proceed tap, to show that only one click is kept.
        tap(description.get(), "Proceed");
        idleUntil(description.get()::isFinishing);
        say("proceed opened", shadowOf(description.get()).getNextStartedActivity().getData());
        // Same lifecycle order as returning to the previous activity on Android: pause the leaving
        // screen, resume the wall, then stop and destroy.
        description.pause();
        wall.resume();
        description.stop().destroy();

        tap(wall.get(), "History");
        ActivityController<HistoryActivity> history = next(wall, HistoryActivity.class);
        idleUntil(() -> texts(history.get()).contains("Castle Builder"));
        say("history", texts(history.get()));
        tap(history.get(), "Rewards");
        ActivityController<OfferwallActivity> again = next(history, OfferwallActivity.class);
        // Six seconds on the looper clock while the second wall is open; the offer count and the
        // listener's calls are printed next.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        say("offers held 6 s after the first wall closed, another wall open", OfferManager.getInstance().getOffers().size());
        say("result listener while SDK screens followed each other", heard);

        // The third offer becomes the featured, non-reward offer and is handed to a description
        // screen built without an intent.
        OfferBasic featured = OfferManager.getInstance().getOffers().get(2);
        NonRewardManager.setFeaturedOffer(featured);
        OfferDescriptionActivity.transitOffer = featured;
        ActivityController<OfferDescriptionActivity> nonReward = Robolectric.buildActivity(OfferDescriptionActivity.class).setup();
        tap(nonReward.get(), "Proceed");
        idleUntil(nonReward.get()::isFinishing);
        say("featured offer's proceed opened", shadowOf(nonReward.get()).getNextStartedActivity().getData());
        nonReward.pause().stop().destroy();

        tap(again.get(), "Close");
        say("Close, the wall is finishing", again.get().isFinishing());
        again.pause().stop().destroy();
        // Six seconds after the last SDK screen closed; the offers and the listener's calls are
        // printed again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        say("offers held 6 s after the wall closed", OfferManager.getInstance().getOffers().size());
        say("result listener after the last SDK screen closed", heard);
    }

    private void webOfferwall(Activity game) throws Exception {
        // The page URL is built from the SDK's server setting.
        String url = MonetizationSharedDataManager.getSetting("nativex.server_url") + "webwall.html";
        for (int type : new int[] {WebOfferwallActivity.TYPE_REWARD_WEB_OFFERWALL, WebOfferwallActivity.TYPE_NON_REWARD_WEB_OFFERWALL}) {
            Intent intent = new Intent(game, WebOfferwallActivity.class).putExtra("WebDiscoveryWallUrl", url)
                    .putExtra(WebOfferwallActivity.EXTRA_OFFERWALL_TYPE, type);
            ActivityController<WebOfferwallActivity> web = Robolectric.buildActivity(WebOfferwallActivity.class, intent).setup();
            WebView view = web.get().findViewById(WebOfferwallActivity.LAYOUT_WEBVIEW_ID);
            refusal(web.get());
            say("web offer wall loaded", shadowOf(view).getLastLoadedUrl());
            // The progress bar is the second child of the web view's parent.
            View bar = ((android.view.ViewGroup) view.getParent()).getChildAt(1);
            // The renderer's part: it reports the load's progress.
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
            say("progress 40, bar shown", bar.getVisibility() == View.VISIBLE);
            // A quarter of a second on the looper clock between the two progress reports.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
            say("progress 100, bar shown", bar.getVisibility() == View.VISIBLE);
            // Same intent again, to print whether a second wall of this type finishes at once.
            ActivityController<WebOfferwallActivity> second = Robolectric.buildActivity(WebOfferwallActivity.class, intent).setup();
            say("a second web offer wall is finishing", second.get().isFinishing());
            second.pause().stop().destroy();
            if (type == WebOfferwallActivity.TYPE_REWARD_WEB_OFFERWALL) {
                // The user taps the page's links.
                try (InputStream in = new URL(url).openStream()) {
                    Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(new String(in.readAllBytes(), "UTF-8"));
                    while (link.find()) {
                        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link.group(1));
                        // null when the link started no activity.
                        Intent started = shadowOf(web.get()).getNextStartedActivity();
                        say("tapped " + link.group(1), "finishing " + web.get().isFinishing()
                                + (started == null ? "" : ", started " + started.getAction() + " " + started.getData() + " " + started.getExtras()));
                    }
                }
            } else {
                // The non-reward wall instead checks back with no page history.
                web.get().onBackPressed();
                say("back with no page history, finishing", web.get().isFinishing());
            }
            web.pause().stop().destroy();
        }
        // Gives background work started by the walls, such as load timings, time to finish.
        Thread.sleep(300);
    }
}
