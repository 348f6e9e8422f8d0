/*
 * Runs a flashlight screen that lights the camera flash in torch mode or, when no torch is found
 * at launch, a full-brightness white panel. The switch button and the led_on_start preference go
 * through accendiLuce, which starts a StrobeTask; the task calls turnLightOn, turnLightOff and
 * toggleLight on the UI thread, and those keep lightOn, the switch image and the gallery images in
 * step. A wrap-around gallery picks the strobe level pushed into the running task. The camera is
 * opened in onCreate and onStart and released in onStop, and user settings come from default
 * shared preferences.
 */
package the.flashlight.plus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements SurfaceHolder.Callback so the camera gets a preview surface from the layout's
 * SurfaceView.
 */
public class SuperTorciaActivity extends Activity implements SurfaceHolder.Callback {

    /**
     * Keys into soundPoolMap that playSound takes; the same numbers are also passed as load
     * priorities in initSounds.
     */
    public static final int STROBEMOVE = 2;
    public static final int SND = 3;
    public static final int CLICK = 1;
    public static final int CLICKOFF = 5;
    public static final int CLICKON = 6;
    /**
     * Cleared after the first gallery selection, so the selection made by setSelection in onCreate
     * plays no sound.
     */
    boolean firstRun = true;
    int numRetry = 0;
    AdView adView;
    GoogleAnalyticsTracker tracker;
    /**
     * Guards startPreview and stopPreview so each acts only on a change of state.
     */
    private boolean previewOn;
    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Camera mCamera;
    private PowerManager.WakeLock wakeLock;
    private static final String WAKE_LOCK_TAG = "TORCH_WAKE_LOCK";
    FrameLayout framePrincipale;
    LinearLayout panelTorcia2;
    Button switcher;
    RelativeLayout helpPanel;
    Gallery gallery;
    ImageAdapter imageAdapter;
    /**
     * Ten entries make ten strobe levels, 0 to 9; mImageIds2 holds the lit image and must keep the
     * same length, since both are indexed by the same position.
     */
    private Integer[] mImageIds = {R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1,
            R.drawable.strobe_1, R.drawable.strobe_1, R.drawable.strobe_1};
    private Integer[] mImageIds2 = {R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2,
            R.drawable.strobe_2, R.drawable.strobe_2, R.drawable.strobe_2};
    /**
     * Replaced by a new task on each accendiLuce call; the close handlers call it directly, so a
     * task must have been started before they run.
     */
    private StrobeTask strobeTask = null;
    /**
     * True while a task is meant to run; the gallery listener forwards level changes only then.
     */
    private boolean strobe = false;
    private boolean soundON = true;
    private boolean vibrationOn = true;
    private int strobeLevel = 0;
    /**
     * Set once in onCreate from hasLed; it picks flash or white panel for the rest of the
     * activity.
     */
    private boolean ledAttivo = false;
    SharedPreferences mPrefs;
    /**
     * Window brightness captured at creation and restored when the white panel is dimmed or
     * closed.
     */
    float oldBrightness = 1;
    /**
     * Current on/off state of the light, flipped by turnLightOn and turnLightOff and read by
     * ImageAdapter to choose images.
     */
    private boolean lightOn = false;
    /**
     * Whether the switch has started a light session; a switch click ends the session when true
     * and starts one otherwise.
     */
    private boolean buttonPressed = false;
    private boolean daSelettore = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // mPrefs must be set before getFirstRun, setRunned and getShowDialog read it.
        firstRunPreferences();

        if (getFirstRun()) {
            setRunned();
        } else {
            // mostriamo il rate/comment box
            int numEsecuzioni = new Random().nextInt(Costanti.NUMERO_ESECUZIONI_PER_DIALOG);
            // nextInt(10) returns 0 about one time in ten, so the rate dialog appears on roughly
            // one launch in ten after the first, until the user picks No thanks.
            if (numEsecuzioni == 0 && getShowDialog())
                showCommentDialog();
        }

        // hasLed also opens the camera, so mCamera is normally held from here until onStop.
        if (!hasLed()) {
            ledAttivo = false;
        } else {
            ledAttivo = true;
        }

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        soundON = sharedPrefs.getBoolean("sound_on", true);

        // A window brightness below zero means the system setting applies, so restoring this value
        // hands control back to it.
        oldBrightness = getBrightness();

        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        framePrincipale = (FrameLayout) findViewById(R.id.framePrincipale);
        framePrincipale.setVisibility(View.VISIBLE);

        adView = new AdView(this);

        adView.setAdSize(AdSize.SMART_BANNER);

        adView.setAdUnitId(Costanti.ADMOB_ID);

        // The emulator is registered as a test device, so ads requested there are test ads.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        adView.loadAd(adRequest);

        LinearLayout layout = (LinearLayout) findViewById(R.id.adLayout);

        layout.addView(adView);

        tracker = GoogleAnalyticsTracker.getInstance();

        // The 10 is the tracker's dispatch interval in seconds.
        tracker.start(Costanti.ANALYTICS_ID, 10, this);

        // Sounds must be loaded before the gallery listener below can call playSound.
        initSounds();

        final Gallery gallery = (Gallery) findViewById(R.id.gallery_strobe);

        final TextView strobeNumber = (TextView) findViewById(R.id.strobeNumber);

        imageAdapter = new ImageAdapter(this);

        gallery.setAdapter(imageAdapter);

        // start near the middle of the endless list, on level 0
        gallery.setSelection(1073741830);

        // Any position maps to a level by modulo ten, e.g. 1073741833 gives 3 and 1073741839 gives
        // 9. Sound and vibration preferences are reread on every selection, level 0 plays the off
        // click and other levels the move sound, and the new level reaches a running task at once.
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                strobeLevel = position % mImageIds.length;

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SuperTorciaActivity.this);

                soundON = sharedPrefs.getBoolean("sound_on", true);

                vibrationOn = sharedPrefs.getBoolean("vibration_on", true);

                if (vibrationOn) {
                    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(25);
                }

                if (strobeLevel == 0) {
                    if (!firstRun)
                        playSound(CLICKOFF);
                } else {
                    if (!firstRun)
                        playSound(STROBEMOVE);
                }
                strobeNumber.setText("" + strobeLevel);
                if (strobe) {
                    strobeTask.setLevel(strobeLevel);
                }
                firstRun = false;
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        panelTorcia2 = (LinearLayout) findViewById(R.id.panelTorcia2);

        Button bottoneChiudi = (Button) findViewById(R.id.bottoneChiudi);

        // Closes the white panel: restores the saved brightness and asks the task to stop; its
        // last progress update then calls turnLightOff.
        bottoneChiudi.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound(CLICKOFF);
                panelTorcia2.setVisibility(View.GONE);
                framePrincipale.setVisibility(View.VISIBLE);
                setBrightness(oldBrightness);
                strobe = false;
                strobeTask.chiudi();
                buttonPressed = false;
            }
        });

        switcher = (Button) findViewById(R.id.light_switch);

        switcher.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                playSound(SND);
                tracker.trackEvent("SuperTorciaActivity2", "switchLight", "", 0);

                SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(SuperTorciaActivity.this);

                soundON = sharedPrefs.getBoolean("sound_on", true);

                vibrationOn = sharedPrefs.getBoolean("vibration_on", true);

                if (vibrationOn) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(50);
                }

                // A second press stops the session. With the flash, stopping the task makes its
                // final update switch the light off; on the white-panel path the panel's own close
                // button stops the task instead.
                if (buttonPressed) {
                    buttonPressed = false;
                    enablePhoneSleep();
                    if (ledAttivo) {
                        strobe = false;
                        strobeTask.chiudi();
                    }
                } else {
                    accendiLuce();
                }
            }
        });
        
        // led_on_start defaults to true, so the light starts with the activity unless the user
        // turned that off.
        boolean ledOnStart = sharedPrefs.getBoolean("led_on_start", true);
        
        if(ledOnStart){
        	accendiLuce();
        }
    }
    
    /**
     * Starts a light session and keeps the screen on. A fresh StrobeTask is built on each call
     * because an AsyncTask instance can be executed only once, and the current strobeLevel is
     * applied before execute so the first update already uses it.
     */
    private void accendiLuce(){
    	buttonPressed = true;
        disablePhoneSleep();
        if (ledAttivo) {
            strobe = true;
            strobeTask = new StrobeTask(SuperTorciaActivity.this, SuperTorciaActivity.this);
            strobeTask.setLevel(strobeLevel);
            strobeTask.apri();
            strobeTask.execute();
        } else {
            showPanelBianco();
        }
    }

    /**
     * Swaps the main frame for the white panel at full brightness, then starts its own StrobeTask
     * whose updates switch the panel between white and black.
     */
    private void showPanelBianco(){
        panelTorcia2.setVisibility(View.VISIBLE);
        framePrincipale.setVisibility(View.GONE);

        panelTorcia2.setBackgroundColor(COLOR_WHITE);
        setBrightness(1);

        strobe = true;
        strobeTask = new StrobeTask(SuperTorciaActivity.this, SuperTorciaActivity.this);
        strobeTask.setLevel(strobeLevel);
        strobeTask.apri();
        strobeTask.execute();
    }
    
    /**
     * Opens the camera only when none is held; if opening fails the exception is swallowed and
     * mCamera stays null, which turnLightOn, turnLightOff, hasLed and the preview helpers check
     * before use.
     */
    private void getCamera() {
        if (mCamera == null) {
            try {
                mCamera = Camera.open();
            } catch (RuntimeException e) {
            }
        }
    }

    /**
     * The View argument gives this the shape of a click handler; it is ignored.
     */
    public void toggleLight(View view) {
        toggleLight();
    }

    public void toggleLight() {
        if (lightOn) {
            turnLightOff();
        } else {
            turnLightOn();
        }
    }

    /**
     * Marks the light on and refreshes the switch and gallery images even when no hardware change
     * follows. With the flash, torch mode is set only if the camera lists it and is not already in
     * it, and the wake lock is taken only in that case.
     */
    public void turnLightOn() {
        lightOn = true;
        switcher.setBackgroundResource(R.drawable.switchon);
        imageAdapter.notifyDataSetChanged();
        if (!ledAttivo) {
            panelTorcia2.setBackgroundColor(COLOR_WHITE);
            setBrightness(1);
        } else {
            if (mCamera != null) {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters != null) {
                    List<String> flashModes = parameters.getSupportedFlashModes();
                    // Check if camera flash exists
                    if (flashModes != null) {
                        // Turn on the flash
                        String flashMode = parameters.getFlashMode();
                        if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                            if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                mCamera.setParameters(parameters);
                                startWakeLock();
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Black and white alternate on the panel when there is no flash.
     */
    private static final int COLOR_DARK = Color.BLACK;
    private static final int COLOR_WHITE = Color.WHITE;

    /**
     * Always resets the switch and gallery images, but changes the light only if lightOn was set,
     * so repeated calls, as from onPause and the task's final update, don't touch the camera
     * again. The flash branch mirrors turnLightOn and releases the wake lock only when the mode
     * actually changes to off; the panel branch blacks out the panel and restores the saved
     * brightness.
     */
    public void turnLightOff() {
        switcher.setBackgroundResource(R.drawable.switchoff);
        imageAdapter.notifyDataSetChanged();
        if (lightOn) {
            lightOn = false;

            if (ledAttivo || daSelettore) {
                if (daSelettore)
                    daSelettore = false;
                if (mCamera != null) {
                    Camera.Parameters parameters = mCamera.getParameters();
                    if (parameters != null) {
                        List<String> flashModes = parameters.getSupportedFlashModes();
                        // Check if camera flash exists
                        if (flashModes != null) {
                            // Turn off the flash
                            String flashMode = parameters.getFlashMode();
                            if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                                if (flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) {
                                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                    mCamera.setParameters(parameters);
                                    stopWakeLock();
                                }
                            }
                        }
                    }
                }
            } else {
                panelTorcia2.setBackgroundColor(COLOR_DARK);
                setBrightness(oldBrightness);
            }
        }
    }

    /**
     * Returns true only when the camera opened, reports flash modes, lists torch and is not
     * already in torch mode; a null camera, null parameters or a null mode list all give false.
     */
    private boolean hasLed() {
        boolean ret = false;
        getCamera();
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();
                if (flashModes != null) {
                    // Check if the camera supports torch mode
                    String flashMode = parameters.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            ret = true;
                        }
                    }
                }
            }
        }
        return ret;
    }

    private void startPreview() {
        if (!previewOn && mCamera != null) {
            mCamera.startPreview();
            previewOn = true;
        }
    }

    private void stopPreview() {
        if (previewOn && mCamera != null) {
            mCamera.stopPreview();
            previewOn = false;
        }
    }

    /**
     * Creates the partial wake lock once and reuses it; the lock is reference counted by default,
     * so each acquire here needs a matching release in stopWakeLock.
     */
    private void startWakeLock() {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_TAG);
        }
        wakeLock.acquire();
    }

    private void stopWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    public void onRestart() {
        super.onRestart();
    }

    /**
     * Reopens the camera released in onStop and starts its preview; on the first start the camera
     * opened by hasLed is reused.
     */
    public void onStart() {
        super.onStart();

        getCamera();

        startPreview();
    }

    public void onResume() {
        super.onResume();

        if (lightOn) {
            turnLightOn();
        }

        tracker.trackPageView("/SuperTorciaActivity2");
    }

    /**
     * The light is switched off whenever the activity leaves the foreground.
     */
    public void onPause() {
        super.onPause();

        turnLightOff();
    }

    /**
     * Releases the camera and nulls it, so getCamera reopens it in onStart and light calls in
     * between skip the hardware.
     */
    public void onStop() {
        super.onStop();

        if (mCamera != null) {
            stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Frees the camera only if onStop has not already done so, then stops analytics, the ad and
     * the sound pool.
     */
    public void onDestroy() {
        super.onDestroy();

        if (mCamera != null) {
            turnLightOff();
            stopPreview();
            mCamera.release();
        }

        if (tracker != null)
            tracker.stop();

        if (adView != null)
            adView.destroy();

        if (soundPool != null)
            soundPool.release();
    }

    /**
     * Keeps the screen on through the window flag while a session runs; enablePhoneSleep clears
     * it.
     */
    private void disablePhoneSleep() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void enablePhoneSleep() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Loads five clips into a pool allowing up to four overlapping streams and maps each sound
     * constant to the pool's sample id.
     */
    private void initSounds() {
        // Set up the sound pool
        soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
        soundPoolMap = new HashMap<Integer, Integer>();
        soundPoolMap.put(CLICK, soundPool.load(this, R.raw.button_press, 1));
        soundPoolMap.put(STROBEMOVE, soundPool.load(this, R.raw.adjustment_move, 2));
        soundPoolMap.put(SND, soundPool.load(this, R.raw.snd, 3));
        soundPoolMap.put(CLICKOFF, soundPool.load(this, R.raw.click_off, 5));
        soundPoolMap.put(CLICKON, soundPool.load(this, R.raw.click_on, 6));
    }

    /**
     * Rereads sound_on on each call and plays at the music stream's current level scaled to its
     * maximum, e.g. 7 of 15 gives a volume of about 0.47 on both channels.
     */
    public void playSound(int sound) {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        soundON = sharedPrefs.getBoolean("sound_on", true);

        if (soundON) {
            AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            float streamVolumeCurrent = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            float streamVolumeMax = mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;
            soundPool.play(soundPoolMap.get(sound), volume, volume, 1, 0, 1f);
        }
    }

    private SoundPool soundPool;
    private HashMap<Integer, Integer> soundPoolMap;

    private float getBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        return lp.screenBrightness;
    }

    /**
     * Writes the window's brightness override and returns the previous value; callers here ignore
     * that return.
     */
    private float setBrightness(float value) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        float oldValue = lp.screenBrightness;
        lp.screenBrightness = value;
        getWindow().setAttributes(lp);
        return oldValue;
    }

    /**
     * Feeds the gallery an effectively endless list by reporting Integer.MAX_VALUE items and
     * folding each position onto the ten images.
     */
    public class ImageAdapter extends BaseAdapter {
        private int itemBackground;
        private Context context;

        public ImageAdapter(Context c) {
            context = c;
            // Reads the theme's gallery item background; the attribute array is recycled once the
            // value is taken.
            TypedArray typedArray = obtainStyledAttributes(R.styleable.Gallery1);
            itemBackground = typedArray.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 0);
            typedArray.recycle();
        }

        public int getCount() {
            return Integer.MAX_VALUE;
        }

        /**
         * Positions below ten pass through and larger ones wrap, e.g. 23 becomes 3.
         */
        int getPosition(int position) {
            return position >= mImageIds.length ? (position % mImageIds.length) : position;
        }

        public Object getItem(int position) {
            return getPosition(position);
        }

        public long getItemId(int position) {
            return getPosition(position);
        }

        /**
         * Builds a new ImageView on every call, choosing the lit or unlit image from lightOn,
         * which is why the light methods call notifyDataSetChanged.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            // use the image resource to create the most appropriate view we can
            ImageView i = new ImageView(context);
            position = getPosition(position);
            if (lightOn) {
                i.setImageResource(mImageIds2[position]);
            } else {
                i.setImageResource(mImageIds[position]);
            }

            // =========================HD==============================
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Sizes are fixed pixel values per screen density bucket; densities other than low,
            // high and extra-high get 140 by 107.
            if (dm.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
                i.setLayoutParams(new Gallery.LayoutParams(170, 170));
            } else if (dm.densityDpi == DisplayMetrics.DENSITY_LOW) {
                i.setLayoutParams(new Gallery.LayoutParams(70, 70));
            } else if (dm.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                i.setLayoutParams(new Gallery.LayoutParams(100, 100));
            } else {
                // any other density
                i.setLayoutParams(new Gallery.LayoutParams(140, 107));
            }

            i.setScaleType(ImageView.ScaleType.FIT_XY);
            // =========================HD==============================

            return i;
        }
    }

    /**
     * Attaches the camera preview to the surface; if that throws, including when mCamera is null
     * because opening failed, the user sees the LED error and the activity closes.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (Exception e) {
            Toast.makeText(this, getString(R.string.error_led), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Opens the private myAppPrefs store holding the firstRun and showDialog flags, separate from
     * the default preferences used for user settings.
     */
    public void firstRunPreferences() {
        mPrefs = getSharedPreferences("myAppPrefs", MODE_PRIVATE);
    }

    public boolean getFirstRun() {
        return mPrefs.getBoolean("firstRun", true);
    }

    /**
     * commit writes synchronously, so the flag is stored before the launch continues.
     */
    public void setRunned() {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean("firstRun", false);
        edit.commit();
    }

    public boolean getShowDialog() {
        return mPrefs.getBoolean("showDialog", true);
    }

    /**
     * Called only from No thanks, which stops the random rate dialog on later launches.
     */
    public void setShowDialog() {
        SharedPreferences.Editor edit = mPrefs.edit();
        edit.putBoolean("showDialog", false);
        edit.commit();
    }

    /**
     * Menu opens PreferenzeActivity, where the settings read here live; Back stops any strobe task
     * before finishing. Other keys return false so default handling still applies.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            Intent intent = new Intent(this, PreferenzeActivity.class);
            startActivity(intent);

            handled = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (strobeTask != null) {
                strobeTask.chiudi();
            }

            finish();

            handled = true;
        }

        return handled;
    }

    /**
     * Rate opens the store page for PACKAGE_NAME through a market URI, No thanks stores showDialog
     * as false, and Remind me only dismisses, so the random chance applies again on later
     * launches.
     */
    private void showCommentDialog() {
        final Dialog dialog = new Dialog(this);

        dialog.setTitle(getString(R.string.rate_title));

        dialog.setContentView(R.layout.comment);

        Button rateBtn = (Button) dialog.findViewById(R.id.rateBtn);

        rateBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + Costanti.PACKAGE_NAME));
                startActivity(goToMarket);
            }
        });

        Button noThanksBtn = (Button) dialog.findViewById(R.id.noThanksBtn);

        noThanksBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                firstRunPreferences();
                setShowDialog();
                dialog.dismiss();
            }
        });

        Button remindBtn = (Button) dialog.findViewById(R.id.remindBtn);

        remindBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Callback type that passes a single color int.
     */
    public interface OnColorChangedListener {
        void colorChanged(int color);
    }
}
