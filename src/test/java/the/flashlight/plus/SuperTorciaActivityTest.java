/*
 * Drives SuperTorciaActivity through its launcher intent in Robolectric and checks what it does
 * through the camera's flash mode, window attributes, sound pool, vibrator, dialogs, toasts and
 * started intents. Camera parameters from torch() and settings from settings() must be written
 * before launch(), which creates the activity. The light changes from a background task, so
 * assertions on it go through within(), which pumps the main looper in real time. Every launched
 * activity is kept, and endLights stops each one's task after every test so none carries over.
 */
package the.flashlight.plus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SuperTorciaActivityTest {

    /**
     * Default preferences written through settings() are stored for this application and read by
     * every later launch in the same test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keeps every activity of the test, not only the latest, because each launch() replaces
     * controller and activity while older tasks may still run.
     */
    private final List<SuperTorciaActivity> launched = new ArrayList<SuperTorciaActivity>();
    private ActivityController<SuperTorciaActivity> controller;
    private SuperTorciaActivity activity;

    /** A camera that cannot be opened, as when another app holds it. */
    @Implements(Camera.class)
    public static class ShadowNoCamera extends ShadowCamera {
        /**
         * Every attempt to open the camera fails with a RuntimeException; only the test that names
         * this shadow in its Config uses it.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("camera in use");
        }
    }

    private void launch() {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() takes the activity through create, start, resume and visible, so the light may
        // begin switching as soon as this returns.
        controller = Robolectric.buildActivity(SuperTorciaActivity.class, intent).setup();
        activity = controller.get();
        launched.add(activity);
    }

    private SharedPreferences.Editor settings() {
        return PreferenceManager.getDefaultSharedPreferences(app).edit();
    }

    /** Gives the camera a torch LED in the given flash mode; the app's camera shares these parameters. */
    private static Camera.Parameters torch(String flashMode) {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        shadowOf(parameters).setSupportedFlashModes("off", "torch");
        parameters.setFlashMode(flashMode);
        camera.setParameters(parameters);
        // The camera is released at once; tests keep the returned Parameters and read
        // getFlashMode() on it to see what the app set.
        camera.release();
        return parameters;
    }

    /** Runs the main looper in real time, for the light task's updates, until the condition holds. */
    private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while checks the condition at least once even for a zero wait, and a timeout
        // returns false instead of failing, so assertFalse(within(...)) proves a state never
        // appears during the whole window.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private float brightness() {
        // 1f is full brightness set by the app, while BRIGHTNESS_OVERRIDE_NONE (-1) leaves the
        // window on the system brightness.
        return activity.getWindow().getAttributes().screenBrightness;
    }

    private boolean keepsScreenOn() {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private boolean played(int sound) {
        // Private fields are read by name, so renaming soundPool, strobeTask or mCamera in the
        // activity breaks these tests only at run time.
        SoundPool soundPool = ReflectionHelpers.getField(activity, "soundPool");
        return shadowOf(soundPool).wasResourcePlayed(sound);
    }

    private void press(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Ends each light the test left on: a running task would hold up every later test's light. */
    @After
    public void endLights() throws InterruptedException {
        for (SuperTorciaActivity each : launched) {
            final StrobeTask task = ReflectionHelpers.getField(each, "strobeTask");
            if (task != null) {
                task.chiudi();
                // A task still running after three seconds fails the test that left it on.
                assertTrue(within(3000, () -> task.getStatus() == AsyncTask.Status.FINISHED));
            }
        }
    }

    @Test
    public void launchWithoutTorchTurnsTheWhiteScreenOn() throws InterruptedException {
        launch();
        assertTrue(within(2000, () -> view(R.id.panelTorcia2).getVisibility() == View.VISIBLE && brightness() == 1f));
        assertEquals(View.GONE, view(R.id.framePrincipale).getVisibility());
    }

    @Test
    public void cameraAlreadyInTorchModeCountsAsNoTorch() throws InterruptedException {
        // The flash is already in torch mode before launch, and the test expects the same white
        // screen as with no torch LED.
        torch("torch");
        launch();
        assertTrue(within(2000, () -> view(R.id.panelTorcia2).getVisibility() == View.VISIBLE));
    }

    @Test
    public void switchTurnsTheTorchOnAndOffWithSoundAndVibration() throws InterruptedException {
        final Camera.Parameters camera = torch("off");
        // With led_on_start false the light waits for the switch; left at its default, the light
        // comes on by itself at launch, as in the level test.
        settings().putBoolean("led_on_start", false).commit();
        launch();
        assertEquals("off", camera.getFlashMode());

        view(R.id.light_switch).performClick();
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));
        assertTrue(keepsScreenOn());
        assertTrue(played(R.raw.snd));
        // 50 is the vibration length in milliseconds; the silent test expects 0, meaning the
        // vibrator was never started.
        assertEquals(50, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        view(R.id.light_switch).performClick();
        assertTrue(within(3000, () -> "off".equals(camera.getFlashMode())));
        assertFalse(keepsScreenOn());
    }

    @Test
    public void switchIsSilentAndStillWithSoundAndVibrationOff() throws InterruptedException {
        final Camera.Parameters camera = torch("off");
        settings().putBoolean("led_on_start", false).putBoolean("sound_on", false).putBoolean("vibration_on", false).commit();
        launch();

        view(R.id.light_switch).performClick();
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));
        assertFalse(played(R.raw.snd));
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void chosenLevelShowsItsNumberAndMakesTheLightBlink() throws InterruptedException {
        final Camera.Parameters camera = torch("off");
        launch();
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));
        // At level 0 the light stays steadily on: no moment off in 1.5 seconds.
        assertFalse(within(1500, () -> !"torch".equals(camera.getFlashMode())));

        // the gallery starts on position 1073741830, level 0; one to the left wraps to level 9
        ((Gallery) view(R.id.gallery_strobe)).setSelection(1073741829);
        // Runs the gallery's selection callback before the number is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9", ((TextView) view(R.id.strobeNumber)).getText().toString());
        // Level 9 blinks, so the light goes off and then back on within the given windows.
        assertTrue(within(2500, () -> "off".equals(camera.getFlashMode())));
        assertTrue(within(1000, () -> "torch".equals(camera.getFlashMode())));
    }

    @Test
    public void strobeLevelsSetTheBlinkInterval() {
        // setLevel only computes durata, so no camera or activity is needed: level 1 gives 1000,
        // level 9 gives 200 and level 0 gives 0, a light that does not blink.
        StrobeTask task = new StrobeTask(null, null);
        task.setLevel(1);
        assertEquals(1000, task.durata);
        task.setLevel(9);
        assertEquals(200, task.durata);
        task.setLevel(0);
        assertEquals(0, task.durata);
    }

    @Test
    public void closingTheWhiteScreenBringsBackTheMainScreenAndStopsTheLight() throws InterruptedException {
        final float earlier = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        launch();
        assertTrue(within(2000, () -> brightness() == 1f));

        view(R.id.bottoneChiudi).performClick();
        assertEquals(View.GONE, view(R.id.panelTorcia2).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.framePrincipale).getVisibility());
        // Closing restores BRIGHTNESS_OVERRIDE_NONE at once, and the 2.5-second check shows no
        // late update from the task raises it to 1f again.
        assertEquals(earlier, brightness(), 0);
        assertFalse(within(2500, () -> brightness() != earlier));
    }

    @Test
    public void settingUncheckedInTheSettingsScreenKeepsTheLightOffAtTheNextStart() throws InterruptedException {
        launch();
        // The menu key opens the settings screen as the next started activity.
        press(KeyEvent.KEYCODE_MENU);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreferenzeActivity.class.getName(), next.getComponent().getClassName());

        PreferenzeActivity preferenze = Robolectric.buildActivity(PreferenzeActivity.class, next).setup().get();
        ListView list = preferenze.getListView();
        // The row is found by its key, not its position, and clicking it flips the checkbox and
        // writes the value to the default preferences.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("led_on_start".equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                shadowOf(list).performItemClick(i);
            }
        }

        launch();
        assertFalse(within(1500, () -> view(R.id.panelTorcia2).getVisibility() == View.VISIBLE));
    }

    private Dialog launchUntilRateDialog() {
        // one launch in ten shows it: 400 launches without it would happen once in 10^18 runs
        for (int i = 0; i < 400; i++) {
            launch();
            // getLatestDialog can return a dialog from an earlier launch, so only one that is
            // still showing counts.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                return dialog;
            }
        }
        // Null after 400 launches; callers assert it is not null.
        return null;
    }

    @Test
    public void rateDialogOpensTheStoreRemindsLaterOrStopsForGood() {
        settings().putBoolean("led_on_start", false).commit();
        launch();
        // The first launch never shows the dialog.
        assertNull(ShadowDialog.getLatestDialog());

        Dialog dialog = launchUntilRateDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.remindBtn).performClick();
        assertFalse(dialog.isShowing());

        dialog = launchUntilRateDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.rateBtn).performClick();
        assertFalse(dialog.isShowing());
        // The rate button starts an ACTION_VIEW intent at the store page of the app's package.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=the.flashlight.plus", store.getDataString());

        dialog = launchUntilRateDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.noThanksBtn).performClick();
        assertFalse(dialog.isShowing());
        // Once a dialog has been shown, getLatestDialog is never null here; at one launch in ten,
        // 60 launches would miss a dialog that was still active only about 0.2% of the time.
        for (int i = 0; i < 60; i++) {
            launch();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void backKeyTurnsTheLightOffAndCloses() throws InterruptedException {
        final Camera.Parameters camera = torch("off");
        launch();
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));

        press(KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        assertTrue(within(3000, () -> "off".equals(camera.getFlashMode())));
    }

    @Test
    public void pauseTurnsTheLightOffAndReturnTurnsItBackOn() throws InterruptedException {
        final Camera.Parameters camera = torch("off");
        launch();
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));
        Camera opened = ReflectionHelpers.getField(activity, "mCamera");

        controller.pause();
        // Pausing turns the flash off synchronously, with no wait, and stopping releases the
        // camera.
        assertEquals("off", camera.getFlashMode());
        controller.stop();
        assertTrue(shadowOf(opened).isReleased());

        // Resuming opens a new camera, so mCamera is read again rather than reusing the released
        // one.
        controller.restart().resume();
        Camera reopened = ReflectionHelpers.getField(activity, "mCamera");
        assertFalse(shadowOf(reopened).isReleased());
        assertTrue(within(2000, () -> "torch".equals(camera.getFlashMode())));
    }

    @Test
    @Config(shadows = ShadowNoCamera.class)
    public void previewWithoutCameraShowsTheErrorAndCloses() {
        launch();
        SurfaceView surfaceView = (SurfaceView) view(R.id.surfaceview);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
        // The fake holder's callbacks are called by hand to start the preview, which opens the
        // camera and so hits the failing shadow.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertEquals(activity.getString(R.string.error_led), ShadowToast.getTextOfLatestToast());
        // After the error toast, the activity finishes.
        assertTrue(activity.isFinishing());
    }
}
