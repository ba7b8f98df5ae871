package net.garravex.vazhehparsi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/** Drives the app in Robolectric the way Android and a user do. */
final class App {

    private App() {
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new process: PrefLab forgets its instance and reads the stored settings again. */
    static PrefLab newProcess() throws Exception {
        Field field = PrefLab.class.getDeclaredField("sPrefLab");
        field.setAccessible(true);
        field.set(null, null);
        return PrefLab.get(context());
    }

    /** Opens the manifest's launcher activity, as Android does when the user starts the app. */
    static ActivityController<MainActivity> launch() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Opens the activity that {@code from} started last, which must be of the given type. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Settings as a save in SettingActivity stores them; rows as stored (shown + 1). */
    static void settings(int rows, int cols, int difLevel, boolean trash, boolean noMusic) throws Exception {
        PrefLab prefs = newProcess();
        prefs.setRows(rows);
        prefs.setCols(cols);
        prefs.setDifLevel(difLevel);
        prefs.setTrashColumn(trash);
        prefs.setNoMusic(noMusic);
        prefs.setInitialized();
        prefs.setLastGame(null);
    }

    static SweetAlertDialog sweetDialog() {
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** True when a TextView under {@code view} shows exactly {@code text}. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text(view).equals(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Touches {@code word} to start its drag, drops it on {@code target} if the target takes the
     * drag, and ends the drag; returns whether the target took it.
     */
    static boolean drag(View word, View target) {
        View source = (View) word.getParent();
        word.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        String label = word.getTag().toString();
        ClipData data = ClipData.newPlainText(label, label);
        source.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, word, data));
        boolean accepted = target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_STARTED, word, data));
        if (accepted) {
            target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENTERED, word, data));
            target.dispatchDragEvent(event(DragEvent.ACTION_DROP, word, data));
        }
        source.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, word, data));
        target.dispatchDragEvent(event(DragEvent.ACTION_DRAG_ENDED, word, data));
        return accepted;
    }

    private static DragEvent event(int action, View word, ClipData data) {
        return DragEventBuilder.newBuilder().setAction(action).setLocalState(word)
                .setClipDescription(data.getDescription()).setClipData(data).build();
    }
}
