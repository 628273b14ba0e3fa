package com.misatra.metaldetector;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;

/**
 * Holds the chooser and the detector screen in one container above the banner, and hands the
 * layouts' clicks and the permission answers to the fragment that is shown.
 */
public class MainActivity extends Activity {
    public static int choose;
    public SFun sFun;
    public GAdv gAdv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sFun = new SFun(this);
        // GAdv looks up the banner, so it is built after the layout is set.
        gAdv = new GAdv(this);
        setFragment(1, false);
    }

    /**
     * 1 is the chooser, 2 the detector screen. With addToBack, Back returns to the one before.
     */
    public void setFragment(int num, boolean addToBack) {
        Fragment fragment = num == 2 ? new GameFragment() : new ChooseFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        if (addToBack) transaction.addToBackStack(null);
        transaction.commit();
    }

    public void showAd() {
        gAdv.showAD(0);
    }

    private Fragment shown() {
        return getFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The choice number is taken from the view's id name "choose<N>".
     */
    public void onChoose(View view) {
        choose = Integer.parseInt(getResources().getResourceEntryName(view.getId()).replace("choose", ""));
        ((ChooseFragment) shown()).setChoose();
    }

    public void onPage(View view) {
        NonSwipeableViewPager chooser = ((ChooseFragment) shown()).chooser;
        chooser.setCurrentItem(chooser.getCurrentItem() + (view.getId() == R.id.next ? 1 : -1));
    }

    public void onClosePopup(View view) {
        findViewById(R.id.popup).setVisibility(View.GONE);
    }

    public void onVibro(View view) {
        ((GameFragment) shown()).checkVibro();
    }

    public void onSound(View view) {
        ((GameFragment) shown()).checkSound();
    }

    /**
     * Back from the detector screen returns to the chooser; from the chooser it leaves the app.
     */
    @Override
    public void onBackPressed() {
        if (!getFragmentManager().popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        shown().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
