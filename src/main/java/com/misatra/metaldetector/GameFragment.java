/*
 * Turns the phone's magnetometer into a metal detector screen. Each reading's field magnitude
 * drives a progress bar, and readings above a user-set limit start a looping vibration and a
 * looping sound that last until a reading falls back under the limit. The vibration and sound
 * settings and the limit are kept in the activity's sFun store under "vibro", "sound" and
 * "sensovalue". The sensor listener is registered in onResume and removed in onPause, while onStop
 * releases the SoundPool, which onSensorChanged reloads when it next needs it.
 */
package com.misatra.metaldetector;

import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

public class GameFragment extends Fragment implements SensorEventListener {
    public static String LOG_TAG;
    private View currentView;

    private SensorManager mSensorManager;
    private Sensor mSensor;
    private ProgressBar progressBar;
    private SeekBar seekValue;
    public Vibrator vibrator;
    /**
     * Pattern for Vibrator.vibrate: wait 0 ms, vibrate 150 ms, pause 300 ms; with repeat index 0
     * it loops until cancel is called.
     */
    private long  [] vibroPattern = { 0, 150, 300 };
    /**
     * Set while the repeating pattern runs, so later over-limit readings do not restart it.
     */
    private boolean vibrating = false;
    private ImageView vibroImg;
    private ImageView soundImg;
    private boolean vibro = true;
    private boolean snd = true;
    private SoundPool soundPool;
    private int sound = 0;
    /**
     * Stream id returned by SoundPool.play for the looping alarm, or 0 when nothing is playing.
     */
    private int playedSound = 0;
    /**
     * Threshold in microtesla that each reading's magnitude is compared with; default 200.
     */
    private int sensorLimit = 200;


    public final int REQUEST_CAMERA = 1;
    public final int REQUEST_WRITE = 2;
    public final int REQUEST_READ = 3;
    public final int REQUEST_RECORD = 4;

    public GameFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = getClass().getSimpleName();

        mSensorManager = (SensorManager)getActivity().getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        vibrator = (Vibrator)getActivity().getSystemService(Context.VIBRATOR_SERVICE);

        loadSound();

        initViews(view);
    }

    private void loadSound(){
        // Allows up to 5 simultaneous streams on the music stream. Loading is asynchronous, so the
        // returned sound id plays only once loading completes.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            }
        });
        sound = soundPool.load(getActivity(), R.raw.metaldetector, 1);
    }

    public void initViews(View view) {
        currentView = view;
        currentView.findViewById(R.id.progressbar).setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.scanner_line_1, null));

        // Picks the detector image by name from MainActivity.choose, e.g. 3 gives the drawable
        // "detector_3".
        int res = getResources().getIdentifier("detector_" + MainActivity.choose, "drawable",
                getActivity().getPackageName());
        ((ImageView) currentView.findViewById(R.id.metalldetector)).setImageResource(res);

        vibroImg = currentView.findViewById(R.id.vibro);
        soundImg = currentView.findViewById(R.id.sound);
        progressBar = currentView.findViewById(R.id.progressbar);
        progressBar.setProgress(0);

        seekValue = currentView.findViewById(R.id.seek_value);

        seekValue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The bar maximum is the limit plus a fifth, so a limit of 200 gives a maximum of
                // 240 and sits at about 83% of the bar.
                sensorLimit = SFun.range(progress,100, 300);
                progressBar.setMax(sensorLimit + sensorLimit/5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The limit is stored only when the user lets go of the bar, not on every progress
            // change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ((MainActivity)getActivity()).sFun.setVar("sensovalue", String.valueOf(sensorLimit));
            }
        });

        startCheck();
    }

    private void startCheck(){
        // An empty value counts as on, so vibration and sound start enabled when nothing is
        // stored.
        if(((MainActivity)getActivity()).sFun.getVar("vibro").equals("") || ((MainActivity)getActivity()).sFun.getVar("vibro").equals("1")){
            vibro = true;
            vibroImg.setImageResource(R.drawable.button_vibration_on);
        } else {
            vibro = false;
            vibroImg.setImageResource(R.drawable.button_vibration_off);
        }

        if(((MainActivity)getActivity()).sFun.getVar("sound").equals("") || ((MainActivity)getActivity()).sFun.getVar("sound").equals("1")){
            snd = true;
            soundImg.setImageResource(R.drawable.button_sound_on);
        } else {
            snd = false;
            soundImg.setImageResource(R.drawable.button_sound_off);
        }

        // A missing limit is seeded with 200 and stored; a value that fails to parse leaves
        // sensorLimit unchanged.
        if(((MainActivity)getActivity()).sFun.getVar("sensovalue").equals("")){
            sensorLimit = 200;
            ((MainActivity)getActivity()).sFun.setVar("sensovalue", String.valueOf(sensorLimit));
        } else {
            try {
                // Checking if string is a valid number
                sensorLimit = Integer.parseInt(((MainActivity)getActivity()).sFun.getVar("sensovalue"));
            } catch (NumberFormatException e) {
                System.out.println("Could not parse " + e);
            }
        }

        // Making seekbar in proportional range
        seekValue.setProgress(sensorLimit*100/300);
        // setProgress above maps the limit onto the bar, e.g. 200*100/300 = 66 with integer
        // division. When the value changes, it fires onProgressChanged, which recomputes
        // sensorLimit through SFun.range. This line then sizes the progress bar from whatever
        // sensorLimit now holds.
        progressBar.setMax(sensorLimit + sensorLimit/5);
    }

    /**
     * Flips vibration and stores "1" or "0". Any running vibration is cancelled either way, and
     * clearing vibrating lets the next over-limit reading start the pattern again if vibration is
     * on.
     */
    public void checkVibro(){
        if(vibro){
            vibro = false;
            vibroImg.setImageResource(R.drawable.button_vibration_off);
            ((MainActivity)getActivity()).sFun.setVar("vibro", "0");
        } else {
            vibro = true;
            vibroImg.setImageResource(R.drawable.button_vibration_on);
            ((MainActivity)getActivity()).sFun.setVar("vibro", "1");
        }

        if(vibrator != null && vibrator.hasVibrator()) {
           vibrator.cancel();
        }
        vibrating = false;
    }

    /**
     * Flips sound and stores "1" or "0". Turning it off stops the looping stream, while turning it
     * on plays nothing until the next over-limit reading.
     */
    public void checkSound(){
        if(snd){
            snd = false;
            soundImg.setImageResource(R.drawable.button_sound_off);
            ((MainActivity)getActivity()).sFun.setVar("sound", "0");

            if(playedSound > 0 && soundPool != null) soundPool.stop(playedSound);
            playedSound = 0;

        } else {
            snd = true;
            soundImg.setImageResource(R.drawable.button_sound_on);
            ((MainActivity)getActivity()).sFun.setVar("sound", "1");
        }
    }

    /**
     * Stops both alarms and frees the SoundPool; soundPool is set to null so onSensorChanged knows
     * it must reload it.
     */
    private void resetAll(){
        if(vibrator != null && vibrator.hasVibrator()) {
            vibrator.cancel();
        }
        vibrating = false;

        if(soundPool != null && playedSound > 0) {
            soundPool.stop(playedSound);
        }
        playedSound = 0;

        if(soundPool != null) soundPool.release();
        soundPool = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(this, mSensor);
    }

    @Override
    public void onStop() {
        super.onStop();
        resetAll();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){
            // Magnitude of the field vector; for example, readings (30, 40, 0) give 50, which also
            // becomes the progress value after truncation to int.
            double fieldStrength = Math.sqrt(event.values[0] * event.values[0]
                    + event.values[1] * event.values[1] + event.values[2] * event.values[2]);

            progressBar.setProgress((int)fieldStrength);

            if(fieldStrength > sensorLimit) {
                if(vibro && !vibrating && vibrator != null && vibrator.hasVibrator()) {
                    // Starts the repeating pattern once. Later over-limit events leave it running.
                    vibrator.vibrate(vibroPattern, 0);
                    vibrating = true;
                }

                if(snd) {
                    // The pool may have been released in onStop. Right after a reload the sample
                    // may not be ready, so play returns 0 and the next over-limit reading tries
                    // again.
                    if(soundPool == null) loadSound();

                    if (playedSound == 0)  {
                        // A loop count of -1 repeats the sound until stop is called.
                        playedSound = soundPool.play(sound, 1, 1, 0,-1, 1f);
                    }
                }

            } else {
                // Dropping back under the limit stops both alarms and clears their flags, so the
                // next crossing starts them afresh.
                if(playedSound > 0 && soundPool != null) soundPool.stop(playedSound);
                playedSound = 0;

                if(vibrator != null && vibrator.hasVibrator()) {
                    vibrator.cancel();
                }
                vibrating = false;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Returns true at once if the first permission in the array is already granted. Otherwise it
     * asks for all of them and returns false, and the answer arrives later through a permission
     * callback.
     */
    public boolean requestPermission(String [] permissions, int code) {
        int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), permissions[0]);
        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        ActivityCompat.requestPermissions(getActivity(),
                permissions,
                code);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant result is checked; REQUEST_WRITE and any other code fall through to
        // the default branch.
        switch (requestCode)  {

            case REQUEST_CAMERA:
            case REQUEST_READ:
            case REQUEST_RECORD: {

                // If request is cancelled, the result call backs are empty
                if (grantResults.length > 0  && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    resultRequest(requestCode);

                    Toast.makeText(getActivity(), R.string.permission_granted, Toast.LENGTH_SHORT).show();
                }
                else {

                    Toast.makeText(getActivity(), R.string.permission_notgranted, Toast.LENGTH_SHORT).show();
                }
                return;
            }

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void resultRequest(int code) {
        switch (code)  {

        }
    }

}
