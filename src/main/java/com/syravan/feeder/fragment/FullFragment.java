/*
 * Shows a tap-through guide. Each tap on the fragment's root view swaps its background to the next
 * image in guideImages, and once the images are used up the fragment removes itself with a
 * fragment transaction. The caller must call setLayoutId before the view is built, because
 * onCreateView inflates that id. BuildFlags.shortGuide drops the last two images and also ignores
 * the HASOPEN argument, which otherwise jumps straight to the later pages.
 */
package com.syravan.feeder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.BuildFlags;

public class FullFragment extends Fragment implements View.OnClickListener {
    private int[] guideImages = new int[]{
            AppResources.Flags.feeder_guide_1,
            AppResources.Flags.feeder_guide_2,
            AppResources.Flags.feeder_guide_3,
            AppResources.Flags.feeder_guide_4,
            AppResources.Flags.feeder_guide_5,
            AppResources.Flags.feeder_guide_6,
    };
    /**
     * Index of the image the next tap shows. Because it starts at 1, the first tap shows
     * guideImages[1], not index 0.
     */
    private int currentIndex = 1;
    private int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, null);
        view.setOnClickListener(this);

        if (!BuildFlags.shortGuide) {
            Bundle b = getArguments();
            if (b != null) {
                boolean hasOpen = b.getBoolean("HASOPEN");
                if (hasOpen) {
                    // opened before: start from the fifth guide page
                    currentIndex = 4;
                    // Shows guideImages[4] now and moves the index to 5, so one more tap shows the
                    // last image and the tap after that removes the fragment.
                    view.setBackgroundResource(guideImages[currentIndex++]);
                }
            }
        }

        return view;
    }

    /**
     * Must be called before onCreateView; otherwise layoutId is still 0 when it is inflated.
     */
    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    @Override
    public void onClick(View view) {

        // In the full guide, taps show indexes 1 to 5 and the sixth tap removes the fragment. In
        // the short guide the count is capped at 4, so taps show 1 to 3 and the fourth tap removes
        // it.
        int imageCount = guideImages.length;
        if (BuildFlags.shortGuide) {
            imageCount = imageCount - 2;
        }
        if (currentIndex < imageCount) {
            view.setBackgroundResource(guideImages[currentIndex]);
            currentIndex++;
        } else {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
