/*
 * Serves the data tab. It builds its screen through the base fragment, sets the xuxu_data layout
 * and title, and opens one of four screens when a list item is tapped. initViews wires every item
 * to this fragment's onClick, which maps the tapped view's id to an activity class and starts it.
 */
package com.veltedor.diapersapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.data.DiaperChange2Activity;
import com.veltedor.diapersapp.act.data.DistributionActivity;
import com.veltedor.diapersapp.act.data.ForecastActivity;
import com.veltedor.diapersapp.act.data.StatisticsActivity1;
import com.veltedor.diapersapp.base.BaseFragment;

public class DataFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The four items are kept as fields but used only in initViews, to attach the click listener.
     */
    private ListItem urineStatisticsItem;
    private ListItem diaperChangeItem;
    private ListItem urinePointDistributionItem;
    private ListItem pointPredictionItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The layout is set before initViews, which looks up the four items by id in the returned
        // view.
        setContentLayout(R.layout.xuxu_data);
        setTitleRes(R.string.data);
        initViews(view);
        return view;
    }

    /**
     * Each found view is cast to ListItem. If an id were missing from the layout, findViewById
     * would return null and the setOnClickListener call that follows would throw.
     */
    public void initViews(View view) {
        urinePointDistributionItem = (ListItem) view.findViewById(R.id.urine_point_distribution_rl);
        urinePointDistributionItem.setOnClickListener(this);
        diaperChangeItem = (ListItem) view.findViewById(R.id.diaper_change_rl);
        diaperChangeItem.setOnClickListener(this);
        urineStatisticsItem = (ListItem) view.findViewById(R.id.urine_statistics_rl);
        urineStatisticsItem.setOnClickListener(this);
        pointPredictionItem = (ListItem) view.findViewById(R.id.point_prediction);
        pointPredictionItem.setOnClickListener(this);
    }

    /**
     * 单击事件
     *
     * @param v 当前项View
     */
    @Override
    public void onClick(View v) {
        Intent i = null;
        // The branch is picked by view id, so each item must keep its layout id to open the right
        // screen. For example, a tap on point_prediction starts ForecastActivity.
        int id = v.getId();
        if (id == R.id.urine_statistics_rl){
            // Go to URINE_STATISTICS
            i = new Intent(getActivity(), StatisticsActivity1.class);
        } else if (id == R.id.point_prediction){
            // Go to POINT_PREDICTION
            i = new Intent(getActivity(), ForecastActivity.class);
        } else if (id == R.id.diaper_change_rl){
            // Go to DIAPER_CHANGE
            i = new Intent(getActivity(), DiaperChange2Activity.class);
        } else if (id == R.id.urine_point_distribution_rl){
            // Go to URINE_POINT_DISTRIBUTION
            i = new Intent(getActivity(), DistributionActivity.class);
        } else {
            // Ids other than the four items return here, so startActivity(i) is never reached with a null
            // intent.
            return;
        }
        startActivity(i);
    }

    /**
     * This only defers to the base class, so nothing on this screen is refreshed on return.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

}
