/*
 * Data tab screen with three list rows, each opening its own detail activity when tapped.
 * onCreateView builds the base view, sets the layout and title, then hands the view to initViews,
 * which finds the rows and makes this fragment their click listener. onClick maps the tapped
 * view's id to an activity class and starts it.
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
import com.syravan.thermometer.act.data.NursingdetailActivity;
import com.syravan.thermometer.act.data.TakingdetailActiviy;
import com.syravan.thermometer.act.data.TemperaturecurveActivity;
import com.syravan.thermometer.base.BaseFragment;

/**
 * 体温数据页面
 */
public class DataFragment extends BaseFragment implements OnClickListener {
    
    /**
     * Found once in initViews. Each row sends its clicks to onClick.
     */
    private ListItem temperatureCurveItem, nursingDetailItem, takingDetailItem;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(LayoutIds.temp_data);
        setTitleText(StringIds.data);
        // Runs after the layout and title are set, because it looks the rows up in the returned
        // view.
        initViews(view);
        return view;
    }
    
    /**
     * 初始化界面控件
     */
    public void initViews(View view) {
        // The casts expect these ids to be ListItem views inside the data layout.
        temperatureCurveItem = (ListItem) view.findViewById(IdRes.temperature_curve_rl);
        nursingDetailItem = (ListItem) view.findViewById(IdRes.nursing_detail_rl);
        takingDetailItem = (ListItem) view.findViewById(IdRes.taking_detail_rl);
        temperatureCurveItem.setOnClickListener(this);
        nursingDetailItem.setOnClickListener(this);
        takingDetailItem.setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        // The view id alone decides which detail screen opens.
        int vId = v.getId();
        Intent intent = null;
        if (vId == IdRes.temperature_curve_rl) {
            intent = new Intent(getActivity(), TemperaturecurveActivity.class);//体温曲线
        } else if (vId == IdRes.nursing_detail_rl) {
        	intent = new Intent(getActivity(), NursingdetailActivity.class);//护理详情
        } else if (vId == IdRes.taking_detail_rl) {
        	intent = new Intent(getActivity(), TakingdetailActiviy.class);//服药详情
        }
        // An id that matches no row leaves intent null, so nothing is started.
        if(intent == null){
        	return;
        }
        startActivity(intent);
    }
    
}
