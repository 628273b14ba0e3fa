/*
 * Shows a two-page pager of detector options, marks some options as locked, and either opens a
 * lock popup or moves on when an option is picked. initViews inflates both pages, gives them to a
 * ChooserAdapter on the pager, registers the locked numbers and calls updateViews. Lock state is
 * read from the activity's sFun store under "choose" plus the number. The picked number comes from
 * the static MainActivity.choose.
 */
package com.misatra.metaldetector;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class ChooseFragment extends Fragment {
    public static String LOG_TAG;
    private View currentView;

    public NonSwipeableViewPager chooser;
    public ChooserAdapter adapter;

    private ArrayList<View> pages;
    /**
     * Option numbers that need an unlock entry before they can be picked; initViews appends 3, 4,
     * 5 and 8 each time it runs.
     */
    private ArrayList<Integer> lockedIds = new ArrayList<>();

    public ChooseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_choose, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LOG_TAG = getClass().getSimpleName();
        initViews(view);
    }


    public void initViews(View view) {
        currentView = view;

        /* Create pages */
        pages = new ArrayList<>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Pages are inflated without a parent because the adapter adds them to and removes them
        // from the pager; ChooserAdapter.destroyItem casts each one to RelativeLayout.
        pages.add(inflater.inflate(R.layout.choose_page1, null));
        pages.add(inflater.inflate(R.layout.choose_page2, null));

        chooser = currentView.findViewById(R.id.chooser);
        adapter = new ChooserAdapter(pages);
        chooser.setAdapter(adapter);


        lockedIds.add(3);
        lockedIds.add(4);
        lockedIds.add(5);
        lockedIds.add(8);

        updateViews();
    }

    /**
     * If MainActivity.choose is a locked number whose stored entry is empty, only the popup is
     * shown. For example, choose 4 with "choose4" unset shows the popup, while choose 2 goes
     * straight to the ad and screen 2.
     */
    public void setChoose() {
        /** Check lock **/
        for (int i = 0; i < lockedIds.size(); i++) {
            int num = lockedIds.get(i);
            if(MainActivity.choose == num) {
                if (((MainActivity)getActivity()).sFun.getVar("choose" + MainActivity.choose).equals("")) {
                    currentView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
                    return;
                }
            }
        }
        ((MainActivity) getActivity()).showAd();
        ((MainActivity) getActivity()).setFragment(2, true);
    }

    public void updateViews() {

        /** Update locks **/
        for (int i = 0; i < lockedIds.size(); i++) {
            int num = lockedIds.get(i);
            // Resolves the lock view id by name, e.g. 5 gives "choose5_lock"; the null checks
            // below skip pages without that view.
            int resLock = getResources().getIdentifier("choose" + num + "_lock", "id",
                    getActivity().getPackageName());

            for(int pageNum = 0; pageNum < pages.size(); pageNum ++){
                // The lock icon is hidden only when the stored value is exactly "1"; any other
                // value, empty included, shows it.
                if(((MainActivity) getActivity()).sFun.getVar("choose" + num).equals("1") && pages.get(pageNum).findViewById(resLock) != null){
                    pages.get(pageNum).findViewById(resLock).setVisibility(View.INVISIBLE);
                } else {
                    if(pages.get(pageNum).findViewById(resLock) != null) {
                        pages.get(pageNum).findViewById(resLock).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        /** Reset images **/
        for (int id = 1; id <= 8; id++) {
            for(int pageNum = 0; pageNum < pages.size(); pageNum ++){
                int res = getResources().getIdentifier("choose" + id, "id",
                        getActivity().getPackageName());

                // Looks up choose1 to choose8 on every page and removes the color filters from the
                // ImageView children of each HImageViewParentRelative it finds.
                if(pages.get(pageNum).findViewById(res) != null && pages.get(pageNum).findViewById(res) instanceof HImageViewParentRelative) {
                    HImageViewParentRelative img = pages.get(pageNum).findViewById(res);
                    for (int i = 0; i < img.getChildCount(); i++){
                        View v = img.getChildAt(i);
                        if(v instanceof ImageView){
                            ((ImageView)v).getDrawable().clearColorFilter();
                            v.invalidate();
                        }

                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
