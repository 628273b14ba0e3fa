/*
 * Drives MainActivity under Robolectric through the chooser, the detector screen, the ads and the
 * stored settings. Each test launches the activity from the package's launch intent, and most then
 * open the detector by clicking the first choice. Helpers idle the main looper after a click so
 * that posted fragment commits and ad callbacks finish before the assertions. Magnetic readings
 * are faked through a shadow sensor registered before each test. Vibration and sound are read back
 * from the shadow vibrator and the fragment's sound pool.
 */
package com.misatra.metaldetector;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Context app = RuntimeEnvironment.getApplication();
    private ShadowSensorManager sensors;
    /**
     * The same sensor object is registered with the sensor manager and used to build every fake
     * reading in field.
     */
    private Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
    private ShadowVibrator vibrator;

    /**
     * Runs before each test, so every activity launched in it sees a sensor manager that lists the
     * magnetic sensor. The vibrator shadow is kept to read back patterns, repeats and cancels.
     */
    @Before
    public void addMagneticSensor() {
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(magnetic);
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** Starts MainActivity as the launcher does. */
    private MainActivity launch() throws Exception {
        // The class is resolved from the manifest's launch intent, so the test drives whatever
        // activity the launcher would start. asSubclass throws ClassCastException if that class is
        // not a MainActivity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends MainActivity> main = Class.forName(intent.getComponent().getClassName())
                .asSubclass(MainActivity.class);
        // setup runs the activity through create, start and resume. Fragment commits are posted,
        // so the idle below is needed before the first fragment can be found in the container.
        MainActivity activity = Robolectric.buildActivity(main, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private MainActivity openDetector() throws Exception {
        MainActivity activity = launch();
        // Callers expect the detector screen to be shown once this click and its idle have run.
        click(activity, R.id.choose1);
        return activity;
    }

    private static void click(MainActivity activity, int id) {
        // performClick calls the click handler at once. The idle then runs the work it posted, so
        // callers see the finished screen.
        activity.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private static void touch(View view, int action) {
        // Builds an event at point 10,10 with a zero down time and sends it through the view's
        // normal dispatch, so touch listeners run as they would on a device.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, 10, 0));
    }

    private static Object shown(MainActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    private static int image(MainActivity activity, int id) {
        // getCreatedFromResId returns the drawable resource the image was loaded from, which lets
        // tests tell which icon a button shows.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private void field(float x, float y) {
        // Sends one reading with the given x and y and a zero z to every registered listener. The
        // first detector test expects 30 and 40 to show as 50, the length of that vector.
        sensors.sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(magnetic, new float[] {x, y, 0}).build());
    }

    private static int plays(MainActivity activity) {
        // Reads the fragment's private soundPool field by reflection and counts how often the
        // detector sound resource was played on it.
        Object pool = ReflectionHelpers.getField(shown(activity), "soundPool");
        return shadowOf((SoundPool) pool).getResourcePlaybacks(R.raw.metaldetector).size();
    }

    @Test
    public void startsOnChooserWithBannerAndInterstitial() throws Exception {
        MainActivity activity = launch();

        assertTrue(shown(activity) instanceof ChooseFragment);
        assertEquals(2, ((NonSwipeableViewPager) activity.findViewById(R.id.chooser)).getAdapter().getCount());
        // AdView.loadAd gives the banner a background color, so a ColorDrawable background shows
        // that the banner was loaded.
        assertTrue(activity.findViewById(R.id.adv_bottom).getBackground() instanceof ColorDrawable);
        // The ad tests below rely on the interstitial being loaded after launch, because showing
        // it flips isLoaded to false.
        assertTrue(activity.gAdv.interstitial.isLoaded());
    }

    @Test
    public void pageControlsTurnTheChooserAndSwipesDoNot() throws Exception {
        MainActivity activity = launch();
        NonSwipeableViewPager chooser = activity.findViewById(R.id.chooser);

        // A drag from x 300 to x 10 over 100 ms would turn a normal ViewPager to the next page.
        // This pager must stay on page 0.
        int[] swipe = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < swipe.length; i++) {
            chooser.dispatchTouchEvent(MotionEvent.obtain(0, 50 * i, swipe[i], i == 0 ? 300 : 10, 100, 0));
        }
        assertEquals(0, chooser.getCurrentItem());
        // The next and prev buttons each move one page through setCurrentItem.
        click(activity, R.id.next);
        assertEquals(1, chooser.getCurrentItem());
        click(activity, R.id.prev);
        assertEquals(0, chooser.getCurrentItem());
    }

    @Test
    public void openChoiceShowsAdAndOpensItsDetector() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.next);

        // There is no idle yet. show clears the loaded flag at once and only posts the close, so
        // the ad is seen as showing before the detector opens.
        activity.findViewById(R.id.choose6).performClick();
        assertFalse("the interstitial shows", activity.gAdv.interstitial.isLoaded());
        // Idling runs the posted close. After it, the detector screen shows the sixth detector's
        // image and a fresh interstitial is loaded.
        shadowOf(getMainLooper()).idle();

        assertTrue(shown(activity) instanceof GameFragment);
        assertEquals(R.drawable.detector_6, image(activity, R.id.metalldetector));
        assertTrue("closing it loads the next", activity.gAdv.interstitial.isLoaded());
    }

    @Test
    public void lockedChoiceFollowsItsStoredValue() throws Exception {
        // The eighth choice is tried with no stored value, "1" and "2". The lock overlay is hidden
        // only for "1".
        String[] stored = {"", "1", "2"};
        int[] overlay = {View.VISIBLE, View.INVISIBLE, View.VISIBLE};
        for (int i = 0; i < stored.length; i++) {
            // The value is written before each launch, and each pass launches a fresh activity.
            new SFun(app).setVar("choose8", stored[i]);
            MainActivity activity = launch();
            assertEquals(overlay[i], activity.findViewById(R.id.choose8_lock).getVisibility());

            activity.findViewById(R.id.choose8).performClick();
            // If isLoaded stays true, no ad was shown. With no stored value the click shows the
            // popup instead of an ad or the detector, while "1" and "2" both show the ad and open
            // the detector.
            assertEquals("an ad only when it passes", i == 0, activity.gAdv.interstitial.isLoaded());
            shadowOf(getMainLooper()).idle();
            assertEquals(i > 0, shown(activity) instanceof GameFragment);
            if (i == 0) {
                View popup = activity.findViewById(R.id.popup);
                assertEquals(View.VISIBLE, popup.getVisibility());
                click(activity, R.id.popup_close);
                assertEquals(View.GONE, popup.getVisibility());
            }
        }
    }

    @Test
    public void pressLightensUntilReleaseAndRebuiltChooserShowsNoneLightened() throws Exception {
        MainActivity activity = launch();
        View choice = activity.findViewById(R.id.choose1);
        ImageView detector = (ImageView) ((ViewGroup) choice).getChildAt(0);

        // Press and release on the choice layout first set and then clear the color filter on its
        // first child image.
        touch(choice, MotionEvent.ACTION_DOWN);
        assertNotNull(detector.getDrawable().getColorFilter());
        touch(choice, MotionEvent.ACTION_UP);
        assertNull(detector.getDrawable().getColorFilter());

        // Pressed again while the tap opens the detector.
        touch(choice, MotionEvent.ACTION_DOWN);
        // This idle runs the click posted by the earlier release, which opens the detector while
        // the choice is left pressed.
        shadowOf(getMainLooper()).idle();
        ImageView vibro = activity.findViewById(R.id.vibro);
        touch(vibro, MotionEvent.ACTION_DOWN);
        assertNotNull(vibro.getDrawable().getColorFilter());
        // ACTION_CANCEL clears the tint just as ACTION_UP does.
        touch(vibro, MotionEvent.ACTION_CANCEL);
        assertNull(vibro.getDrawable().getColorFilter());

        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        ViewGroup rebuilt = activity.findViewById(R.id.choose1);
        // After Back the chooser is built anew, and its image must carry no tint even though the
        // old one was left pressed.
        assertNull(((ImageView) rebuilt.getChildAt(0)).getDrawable().getColorFilter());
    }

    @Test
    public void fieldOverTheLimitVibratesAndLoopsOneSoundUntilItDrops() throws Exception {
        MainActivity activity = openDetector();
        field(30, 40);
        assertEquals(50, ((ProgressBar) activity.findViewById(R.id.progressbar)).getProgress());

        ((SeekBar) activity.findViewById(R.id.seek_value)).setProgress(50);
        // With the seek bar at 50 the limit is 150: a reading of exactly 150 does not trigger, and
        // 151 does.
        field(150, 0);
        assertFalse("the limit itself is not over", vibrator.isVibrating());
        field(151, 0);
        // The pattern waits 0 ms, vibrates 150 ms and pauses 300 ms, and a repeat index of 0 loops
        // it from the start.
        assertArrayEquals(new long[] {0, 150, 300}, vibrator.getPattern());
        assertEquals(0, vibrator.getRepeat());
        // reset clears the recorded pattern. A null pattern after a further high reading therefore
        // shows vibrate was not called again, and the sound was played only once.
        ShadowVibrator.reset();
        field(200, 0);
        assertNull("the running pattern is not restarted", vibrator.getPattern());
        assertEquals(1, plays(activity));

        // Dropping back to the limit cancels the vibration. Rising over it again restarts the
        // vibration and plays the sound a second time.
        field(150, 0);
        assertTrue(vibrator.isCancelled());
        field(151, 0);
        assertTrue(vibrator.isVibrating());
        assertEquals("a new loop after the drop", 2, plays(activity));

        // The fragment is kept so its fields can be checked after Back removes it. Leaving the
        // screen cancels the vibration and sets its soundPool field to null.
        Object game = shown(activity);
        activity.onBackPressed();
        assertTrue(vibrator.isCancelled());
        assertNull(ReflectionHelpers.getField(game, "soundPool"));
    }

    @Test
    public void vibrationToggleStopsStoresAndIsRestored() throws Exception {
        MainActivity activity = openDetector();
        // 250 is above the default limit of 200 stored on first open, so the vibration is running
        // when the button is clicked.
        field(250, 0);
        click(activity, R.id.vibro);
        assertTrue(vibrator.isCancelled());
        assertEquals("0", activity.sFun.getVar("vibro"));
        assertEquals(R.drawable.button_vibration_off, image(activity, R.id.vibro));

        // A second openDetector launches a new activity, which must read the stored "0" back: the
        // off icon shows, and a reading over the limit plays the sound but does not vibrate.
        activity = openDetector();
        assertEquals(R.drawable.button_vibration_off, image(activity, R.id.vibro));
        field(250, 0);
        assertFalse(vibrator.isVibrating());
        assertEquals(1, plays(activity));

        click(activity, R.id.vibro);
        assertEquals("1", activity.sFun.getVar("vibro"));
        assertEquals(R.drawable.button_vibration_on, image(activity, R.id.vibro));
    }

    @Test
    public void soundToggleStopsStoresAndIsRestored() throws Exception {
        MainActivity activity = openDetector();
        field(250, 0);
        click(activity, R.id.sound);
        // Turning sound off resets the fragment's playedSound field to 0.
        assertEquals(0, (int) ReflectionHelpers.getField(shown(activity), "playedSound"));
        assertEquals("0", activity.sFun.getVar("sound"));
        assertEquals(R.drawable.button_sound_off, image(activity, R.id.sound));

        activity = openDetector();
        assertEquals(R.drawable.button_sound_off, image(activity, R.id.sound));
        field(250, 0);
        assertEquals(0, plays(activity));
        assertTrue(vibrator.isVibrating());

        click(activity, R.id.sound);
        assertEquals("1", activity.sFun.getVar("sound"));
        // Once sound is back on, the next reading over the limit plays it exactly once.
        field(260, 0);
        assertEquals(1, plays(activity));
    }

    @Test
    public void seekBarSetsTheLimitWithinRangeAndStoresItOnRelease() throws Exception {
        MainActivity activity = openDetector();
        // Opening the detector stores a default limit of "200".
        assertEquals("200", activity.sFun.getVar("sensovalue"));
        SeekBar seek = activity.findViewById(R.id.seek_value);
        ProgressBar bar = activity.findViewById(R.id.progressbar);

        // The seek bar sets the progress bar's max, which runs from 120 at progress 0 to 360 at
        // progress 100.
        seek.setProgress(0);
        assertEquals(120, bar.getMax());
        seek.setProgress(100);
        assertEquals(360, bar.getMax());
        // setProgress does not call onStopTrackingTouch, so the release is simulated by calling
        // the listener directly. Only then is the limit stored, "300" at progress 100, and a
        // reopened detector restores progress 100.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals("300", activity.sFun.getVar("sensovalue"));
        assertEquals(100, ((SeekBar) openDetector().findViewById(R.id.seek_value)).getProgress());

        // The next open must not fail on a stored value that is not a number, and the test expects
        // the seek bar at 66 in that case.
        activity.sFun.setVar("sensovalue", "loud");
        assertEquals(66, ((SeekBar) openDetector().findViewById(R.id.seek_value)).getProgress());
    }

    @Test
    public void backGoesFromDetectorToChooserThenLeaves() throws Exception {
        MainActivity activity = openDetector();

        // The first Back pops the detector off the back stack. The second finds the stack empty
        // and falls through to the default Back, which finishes the activity.
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof ChooseFragment);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void interstitialShowsAtOnceOrAfterTheDelay() throws Exception {
        GAdv ads = launch().gAdv;
        // A zero delay shows the ad at once, and idling runs the close, which loads the next ad.
        ads.showAD(0);
        assertFalse(ads.interstitial.isLoaded());
        shadowOf(getMainLooper()).idle();
        assertTrue(ads.interstitial.isLoaded());

        long start = SystemClock.uptimeMillis();
        ads.showAD(1000);
        // The ad stays loaded until the delayed show runs. runOneTask advances the paused looper's
        // clock to each task's time, so the loop stops right after the show, with the clock at
        // start plus 1000. The cap of 100 tasks stops the loop if the ad never shows.
        for (int task = 0; task < 100 && ads.interstitial.isLoaded(); task++) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals("shown at the delay", start + 1000, SystemClock.uptimeMillis());
    }

    @Test
    public void permissionAnswerReachesTheDetectorScreen() throws Exception {
        MainActivity activity = openDetector();
        GameFragment game = (GameFragment) shown(activity);
        String[] camera = {Manifest.permission.CAMERA};

        // Without the grant, requestPermission returns false and asks the activity for the
        // permission under REQUEST_CAMERA.
        assertFalse(game.requestPermission(camera, game.REQUEST_CAMERA));
        assertEquals(game.REQUEST_CAMERA, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The activity forwards each answer to the shown fragment. A result of 0 is
        // PERMISSION_GRANTED, and an empty result array counts as not granted.
        activity.onRequestPermissionsResult(game.REQUEST_CAMERA, camera, new int[] {0});
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(game.REQUEST_RECORD, camera, new int[0]);
        assertEquals(app.getString(R.string.permission_notgranted), ShadowToast.getTextOfLatestToast());
        // REQUEST_WRITE yields no toast, so the count stays at the two shown above.
        activity.onRequestPermissionsResult(game.REQUEST_WRITE, camera, new int[] {0});
        assertEquals("no toast for another code", 2, ShadowToast.shownToastCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the app holds the permission, requestPermission returns true.
        assertTrue(game.requestPermission(camera, game.REQUEST_CAMERA));
    }
}
