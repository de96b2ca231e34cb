/*
 * Shows the expand tab, a titled screen with three list entries, two of which open other screens.
 * newInstance builds the fragment with a string argument. onCreateView lets BaseFragment create
 * the frame, then fills in the title, content layout and top colour, finds the three items and
 * sends their clicks to onClick. onClick maps the clicked view id to an activity and starts it
 * only when one was chosen.
 */
package com.syravan.feeder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galridor.common.view.ListItem;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.act.expand.FeedKnowleageActivity;
import com.syravan.feeder.act.expand.FeedNoticeActivity;
import com.syravan.feeder.base.BaseFragment;

public class ExpandFragment extends BaseFragment implements View.OnClickListener {

    private ListItem acknowledgeItem, remindItem, feedingBottleItem;

    /**
     * Stores str under the key "argument" in the arguments bundle; nothing in this class reads it
     * back.
     */
    public static ExpandFragment newInstance(String str) {
        ExpandFragment fragment = new ExpandFragment();
        Bundle bundle = new Bundle();
        bundle.putString("argument", str);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitleRes(AppResources.Strings.expand);
        setContentLayout(AppResources.Layouts.feeder_expand2);
        setTopBackgroundColor(getResources().getColor(AppResources.Colors.mainColor));
        // The three lookups run after setContentLayout, and each item must be found, because
        // setOnClickListener is called on it right away.
        remindItem = (ListItem) view.findViewById(AppResources.Ids.remind_rl);
        acknowledgeItem = (ListItem) view.findViewById(AppResources.Ids.acknowledge_rl);
        feedingBottleItem = (ListItem) view.findViewById(AppResources.Ids.feedingbottle1_rl);
        remindItem.setOnClickListener(this);
        acknowledgeItem.setOnClickListener(this);
        feedingBottleItem.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View view) {
        // intent stays null for the bottle entry and for any other id, so the check below skips
        // startActivity in those cases.
        Intent intent = null;
        int id = view.getId();
        if (id == AppResources.Ids.remind_rl) {
            intent = new Intent(getActivity(), FeedNoticeActivity.class);
        } else if (id == AppResources.Ids.acknowledge_rl) {
            intent = new Intent(getActivity(), FeedKnowleageActivity.class);
        } else if (id == AppResources.Ids.feedingbottle1_rl) {
            // this entry opens nothing
        }

        if (intent != null) {
            startActivity(intent);
        }
    }

}
