package galnofen.unity.androidbridge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** What the start and the tests do as the user, the device or the game's scripts would. */
public class Screens {

    /** Runs the main thread's work until the condition holds, as background results arrive. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
        }
    }

    /** Opens the activity that the given one started last, and destroys the given one if it is finishing. */
    public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent);
        }
        from.pause();
        ActivityController<T> to = Robolectric.buildActivity(type, intent).setup();
        if (from.get().isFinishing()) {
            from.stop().destroy();
        }
        return to;
    }

    /** The texts shown in the activity, buttons' words included. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        for (TextView view : shown(activity)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Taps the view that shows the text, or the row that holds it. */
    public static void tap(Activity activity, String text) {
        for (TextView view : shown(activity)) {
            if (view.getText().toString().equals(text)) {
                (view.hasOnClickListeners() ? view : (View) view.getParent()).performClick();
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    private static List<TextView> shown(Activity activity) {
        List<TextView> views = new ArrayList<TextView>();
        collect(activity.getWindow().getDecorView(), views);
        return views;
    }

    private static void collect(View view, List<TextView> into) {
        if (view instanceof TextView && view.isShown()) {
            into.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
