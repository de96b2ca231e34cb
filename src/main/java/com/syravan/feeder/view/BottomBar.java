/*
 * Builds a tab strip for the bottom of a screen: a vertical layout holding one horizontal
 * container in which every added tab gets an equal share of the width. addTab numbers each tab by
 * its child index and wires its click to the selection logic, so the child index, the tabs list
 * index and currentPosition all refer to the same tab. A click, whether a tap or one posted by
 * setCurrentItem, is the only path that moves the selection, and it does nothing until a listener
 * is set. The selected index survives recreation through SavedState.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.syravan.feeder.AppResources;

import java.util.ArrayList;
import java.util.List;

public class BottomBar extends LinearLayout {

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private boolean animationEnabled = true;
    private List<BottomBarTab> tabs = new ArrayList<>();

    private LinearLayout tabContainer;
    private LinearLayout.LayoutParams tabParams;

    private int currentPosition = 0;
    private OnTabSelectedListener tabSelectedListener;

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The container fills this view. Every tab shares the one tabParams instance, whose zero width
     * and weight of 1 split the row evenly, so four tabs each get a quarter.
     */
    private void init(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);

        tabContainer = new LinearLayout(context);
        tabContainer.setBackgroundColor(context.getResources().getColor(AppResources.Colors.mainColor));
        tabContainer.setOrientation(HORIZONTAL);
        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        tabParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
        tabParams.weight = 1;
    }

    /**
     * With no listener set, a click is ignored and the selection stays put. Clicking the current
     * tab only reports a reselect. Otherwise onTabChanged(new, old) runs while currentPosition
     * still holds the old index. Then the new tab is selected and onTabSelected fires. Last, the
     * old tab is deselected, found through currentPosition before it is overwritten.
     */
    public void addTab(final BottomBarTab tab) {
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tabSelectedListener == null) return;
                int newPosition = tab.getTabPosition();
                if (currentPosition == newPosition) {
                    tabSelectedListener.onTabReselected(newPosition);
                } else {
                    tabSelectedListener.onTabChanged(newPosition, currentPosition);
                    tab.setSelected(true);
                    tabSelectedListener.onTabSelected(newPosition);
                    tabs.get(currentPosition).setSelected(false);
                    currentPosition = newPosition;
                }
            }
        });
        // The position is the child count before adding, so tabs are numbered 0, 1, 2 in add
        // order. The tab given position 0 selects itself, which matches the initial
        // currentPosition of 0.
        tab.setTabPosition(tabContainer.getChildCount());
        tab.setLayoutParams(tabParams);
        tabContainer.addView(tab);
        tabs.add(tab);
    }

    public int getCurrentItemPosition() {
        return currentPosition;
    }

    /**
     * The saved index must name an existing child. Only the selected look of the two tabs is
     * swapped, and no listener callback fires.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        BottomBar.SavedState savedState = (BottomBar.SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        if (currentPosition != savedState.selectedPosition) {
            tabContainer.getChildAt(currentPosition).setSelected(false);
            tabContainer.getChildAt(savedState.selectedPosition).setSelected(true);
        }
        currentPosition = savedState.selectedPosition;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new BottomBar.SavedState(superState, currentPosition);
    }

    /**
     * Posting defers the click until the container's queue runs it, so it goes through the same
     * handler as a tap. The position must be a valid child index at that time.
     */
    public void setCurrentItem(final int position) {
        tabContainer.post(new Runnable() {
            @Override
            public void run() {
                tabContainer.getChildAt(position).performClick();
            }
        });
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * The parcel constructor reads selectedPosition after the superclass state, in the same order
     * writeToParcel writes it.
     */
    static class SavedState extends BaseSavedState {

        private int selectedPosition;

        public SavedState(Parcel source) {
            super(source);
            selectedPosition = source.readInt();
        }

        public SavedState(Parcelable superState, int selectedPosition) {
            super(superState);
            this.selectedPosition = selectedPosition;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.selectedPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    public interface OnTabSelectedListener {

        void onTabSelected(int position);

        void onTabChanged(int newPosition, int oldPosition);

        void onTabReselected(int position);
    }
}
