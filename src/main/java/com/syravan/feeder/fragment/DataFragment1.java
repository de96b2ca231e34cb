/*
 * Hosts three data pages in a `ViewPager`, with three tab labels and a cursor image that slides
 * under the selected tab. Tab clicks and swipes both end in `highlightTab`. A tab click moves the
 * pager, which triggers `PageChangeListener.onPageSelected`. That method animates the cursor from
 * its previous slot and updates `currentIndex`. Setup happens in `onViewCreated` once the base
 * view exists.
 */
package com.syravan.feeder.fragment;

import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.FeederApplication;
import com.syravan.feeder.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class DataFragment1 extends BaseFragment {

    private ViewPager viewPager;
    private ImageView cursorImage;
    private TextView oneTab;
    private TextView twoTab;
    private TextView threeTab;
    private List<Fragment> fragments;
    private List<TextView> tabTitles;

    /**
     * The index of the last selected page, which sets where the next cursor animation starts.
     */
    private int currentIndex = 0;
    /**
     * The width of one tab slot in pixels, used for every cursor position.
     */
    private int tabWidth;
    private Animation animation = null; 

    /**
     * Colours the label at `currIndex` orange and the rest gray. An index outside 0 to 2 turns all
     * labels gray.
     */
    private void highlightTab(int currIndex) {
        for (int i = 0; i < tabTitles.size(); i++) {
            if(i==currIndex) {
                tabTitles.get(i).setTextColor(getActivity().getResources().getColor(AppResources.Colors.orange));
            }else {
                tabTitles.get(i).setTextColor(getActivity().getResources().getColor(AppResources.Colors.gray));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitleRes(AppResources.Strings.data);
        setContentLayout(AppResources.Layouts.data1);

        viewPager = (ViewPager) view.findViewById(AppResources.Ids.viewpager);
        cursorImage = (ImageView) view.findViewById(AppResources.Ids.imageView);

        oneTab = (TextView) view.findViewById(AppResources.Ids.textViewOne);
        twoTab = (TextView) view.findViewById(AppResources.Ids.textViewTwo);
        threeTab = (TextView) view.findViewById(AppResources.Ids.textViewThree);
        
		tabTitles = new ArrayList<TextView>();
		tabTitles.add(oneTab);
		tabTitles.add(twoTab);
		tabTitles.add(threeTab);
		
		oneTab.setOnClickListener(new TabClickListener(0));
		twoTab.setOnClickListener(new TabClickListener(1));
		threeTab.setOnClickListener(new TabClickListener(2));

        fragments = new ArrayList<Fragment>();
        fragments.add(new DataOneFragment());
        fragments.add(new DataTwoFragment());
        fragments.add(new DataThreeFragment());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        FragmentsPagerAdapter adapter = new FragmentsPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        
        viewPager.setCurrentItem(0);
        // The first tab is highlighted directly, so its colour does not depend on a page-change
        // callback for the initial item.
        highlightTab(0);

        // 计算Tab宽度  
        tabWidth = FeederApplication.screenWidth / 3;
        // 设置动画初始位置  
        cursorImage.setMinimumWidth(tabWidth);
        Matrix matrix = new Matrix();  
        // An identity translation places the cursor at the first slot.
        matrix.postTranslate(0, 0);  
        cursorImage.setImageMatrix(matrix);  
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * The animation always starts one slot away from the target. With `tabWidth` 360, a jump
         * from page 0 to page 2 animates from x=360 to x=720.
         */
        @Override
        public void onPageSelected(int position) {  
            if (position > currentIndex) {  
            	currentIndex = position;
            	animation = new TranslateAnimation(tabWidth * (currentIndex - 1),  
                        tabWidth * currentIndex, 0, 0);  
            } else {  
            	currentIndex = position;
            	animation = new TranslateAnimation(tabWidth * (currentIndex + 1),  
                        tabWidth * currentIndex, 0, 0);   
            }
            currentIndex = position;
            // `setFillAfter` keeps the cursor at its end slot after the 200 ms animation, instead
            // of snapping back.
            animation.setFillAfter(true);
            animation.setDuration(200);
            cursorImage.startAnimation(animation);
            
            highlightTab(currentIndex);
        }
    }

    /**
     * Highlights the tab at once, then moves the pager, which triggers `onPageSelected` to animate
     * the cursor.
     */
    class TabClickListener implements View.OnClickListener {
    	private int tabIndex = 0;

        public TabClickListener(int tabIndex) {
            this.tabIndex = tabIndex;
        }
        
        @Override
        public void onClick(View v) {
            Log.d("lx", "onClick " + tabIndex);
            highlightTab(tabIndex);
            viewPager.setCurrentItem(tabIndex);
        }
    }

    /**
     * `FragmentPagerAdapter` keeps created pages in the fragment manager by position, so `getItem`
     * is only asked for a position that does not exist yet.
     */
    class FragmentsPagerAdapter extends FragmentPagerAdapter {

        List<Fragment> fragments;

        public FragmentsPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
