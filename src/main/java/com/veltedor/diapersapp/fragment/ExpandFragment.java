/*
 * Serves the expand tab. It uses the xuxu_expand layout and title and shows two list items that
 * open the testing screen or the anti-lost screen. initViews attaches this fragment as the
 * listener of both, and onClick picks the activity from the tapped view's id.
 */
package com.veltedor.diapersapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.veltedor.diapersapp.R;
import com.veltedor.diapersapp.act.expand.LostActivity;
import com.veltedor.diapersapp.act.expand.TestingActivity;
import com.veltedor.diapersapp.base.BaseFragment;

/**
 * 拓展Fragment
 */
public class ExpandFragment extends BaseFragment implements View.OnClickListener {

    private ListItem testingItem;
    private ListItem antiLostItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The layout is set before initViews, which looks the two items up in the returned view.
        setContentLayout(R.layout.xuxu_expand);
        setTitleRes(R.string.expand);

        initViews(view);

        return view;
    }

    public void initViews(View view) {
        testingItem = (ListItem) view.findViewById(R.id.testing_rl);
        antiLostItem = (ListItem) view.findViewById(R.id.antilost_rl);
        testingItem.setOnClickListener(this);
        antiLostItem.setOnClickListener(this);
    }

    /**
     * 单击事件
     *
     * @param v 当前项View
     */
    @Override
    public void onClick(View v) {
        // Only testing_rl and antilost_rl lead to a screen. The intent uses the host activity as
        // its context and is started from the fragment.
        int id = v.getId();
        Intent i = null;
        if (id == R.id.testing_rl){
            // Go to Testing Page
            i = new Intent(getActivity(), TestingActivity.class);
        } else if (id == R.id.antilost_rl) {
            // Go to Anti-Lost Page
            i = new Intent(getActivity(), LostActivity.class);
        } else {
            // Any other id returns before startActivity(i), so startActivity(i) never gets a null intent.
            return;
        }
        startActivity(i);
    }

}
