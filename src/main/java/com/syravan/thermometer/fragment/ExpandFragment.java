/*
 * Expand tab screen listing knowledge and reminder rows. onCreateView sets the layout and title,
 * then initViews finds four rows and makes this fragment their click listener. onClick maps three
 * of the row ids to the reminder, physical-cooling and antipyretics activities. On every resume,
 * when the device locale's country is not CN, the cooling and antipyretics rows are hidden and
 * made unclickable.
 */
package com.syravan.thermometer.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.syravan.thermometer.AppResource.IdRes;
import com.syravan.thermometer.AppResource.LayoutIds;
import com.syravan.thermometer.AppResource.StringIds;
import com.syravan.thermometer.act.expand.AntipyreticsActivity;
import com.syravan.thermometer.act.expand.PhysicalCoolingActivity;
import com.syravan.thermometer.act.expand.SetReminderActivity;
import com.syravan.thermometer.base.BaseFragment;

/**
 * 扩展知识页面
 */
public class ExpandFragment extends BaseFragment implements OnClickListener {
    
    /**
     * Set in initViews and read again in onResume, so onResume depends on onCreateView having run
     * first.
     */
    private ListItem setMedicineItem, physicalCoolingItem, antipyreticsItem, pediatricianItem;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(LayoutIds.temp_expand);
        setTitleText(StringIds.expand);
        initViews(view);
        return view;
    }
    
    
    
    /**
     * All four rows share this fragment as their click listener.
     */
    public void initViews(View view) {
        setMedicineItem = (ListItem) view.findViewById(IdRes.set_medicine_rl);
        physicalCoolingItem = (ListItem) view.findViewById(IdRes.physical_cooling_rl);
        antipyreticsItem = (ListItem) view.findViewById(IdRes.antipyretics_rl);
        pediatricianItem = (ListItem) view.findViewById(IdRes.a_pediatrician_rl);
        
        setMedicineItem.setOnClickListener(this);
        physicalCoolingItem.setOnClickListener(this);
        antipyreticsItem.setOnClickListener(this);
        pediatricianItem.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        Intent intent = null;
        // The medicine row opens the reminder-setting screen.
        if (vId == IdRes.set_medicine_rl) {
            intent = new Intent(getActivity(), SetReminderActivity.class);
        } else if (vId == IdRes.physical_cooling_rl) {
            intent = new Intent(getActivity(), PhysicalCoolingActivity.class);
        } else if (vId == IdRes.antipyretics_rl) {
            intent = new Intent(getActivity(), AntipyreticsActivity.class);
        }
        // Ids with no branch above leave intent null and return without starting anything.
        if(intent == null){
        	return;
        }
        startActivity(intent);
    }
    
    @Override
    public void onResume() {
        // Runs on every resume, so the check follows the current locale setting.
        super.onResume();
        
        // 非中国地区隐藏物理降温和退烧药条目
        if (!getResources().getConfiguration().locale.getCountry().toUpperCase().contains("CN")) {
            // The country code is upper-cased before the check, so "cn" keeps the rows and "US"
            // hides them. Nothing here shows the rows again, so once hidden they stay hidden for
            // this view.
            physicalCoolingItem.setVisibility(View.GONE);
            antipyreticsItem.setVisibility(View.GONE);
            // Clicks are turned off as well as the rows being hidden.
            physicalCoolingItem.setClickable(false);
            antipyreticsItem.setClickable(false);
        }
    }
}
