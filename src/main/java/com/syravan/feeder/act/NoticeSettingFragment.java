/*
 * Fragment form of the notification settings screen, writing the same NOTICE_SWITCH and
 * NOTICE_TIME keys, so a change made here also shows in NoticeSettingActivity. onCreateView lets
 * BaseFragment build the outer view and fills its content area with the same layout. It then wires
 * the list and switch and restores both stored values before returning that outer view. The
 * adapter reads and writes the fragment's selectedIndex.
 */
package com.syravan.feeder.act;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syravan.feeder.AppResources.Colors;
import com.syravan.feeder.AppResources.Ids;
import com.syravan.feeder.AppResources.Layouts;
import com.syravan.feeder.AppResources.Strings;
import com.syravan.feeder.FeederUtils;
import com.syravan.feeder.base.BaseFragment;
import cn.galridor.common.view.SwitchView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NoticeSettingFragment extends BaseFragment {

    private SwitchView switchView;

    private ListView listView;

    private List<String> options;

    private int selectedIndex = 0;

    NoticeFragmentAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view is what gets returned; the content layout is set into it afterwards, and
        // its views are looked up with findContentView rather than on this view.
        View view = super.onCreateView(inflater, container, savedInstanceState);


        setContentLayout(Layouts.notice_setting2);
        setTitleRes(Strings.notice_setting);
        showBackButton();

        switchView = (SwitchView) findContentView(Ids.swichView);

        listView = (ListView) findContentView(Ids.notice_listView);

        // List order is the stored value: 0 is half an hour, and 1 to 4 are that many hours
        // formatted into the some_hour string.
        options = new ArrayList<String>();
        options.add(getString(Strings.half_hour));
        options.add(MessageFormat.format(getString(Strings.some_hour), "1"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "2"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "3"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "4"));

        adapter = new NoticeFragmentAdapter(getActivity(), options);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // Saves the tapped index through the host activity right away, then redraws to
                // move the check mark.
                selectedIndex = pos;
                FeederUtils.saveIntPref(getActivity(), "NOTICE_TIME" , selectedIndex );
                adapter.notifyDataSetChanged();
            }
        });

        // Stores "1" or "0" as a string, matching the exact comparison used when restoring.
        switchView.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean check) {
                if (check){
                    FeederUtils.saveStringPref(getActivity(), "NOTICE_SWITCH", "1");
                }else {
                    FeederUtils.saveStringPref(getActivity(), "NOTICE_SWITCH", "0");
                }
            }
        });

        // Only the string "1" turns the switch on; any other stored value shows it off.
        String noticeSwitch = FeederUtils.getStringPref(getActivity(), "NOTICE_SWITCH" );
        if(noticeSwitch.equals("1")){
            switchView.setOn(true);
        }else{
            switchView.setOn(false);
        }

        // Applies the stored index through the adapter so the matching row is drawn checked; a
        // stored 0 checks the half-hour row.
        int timerIndex = FeederUtils.getIntPref(getActivity() , "NOTICE_TIME");
        adapter.setSelected(timerIndex);


        return view;
    }

    class NoticeFragmentAdapter extends BaseAdapter {
        private Context context;
        private List<String> options;

        public NoticeFragmentAdapter(Context context,List<String> timers){
            this.context = context;
            this.options = timers;
        }

        /**
         * Writes the fragment's field, so clicks and this method share one selection.
         */
        public void setSelected(int selectedIndex){
            NoticeSettingFragment.this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NoticeFragmentItemHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(Layouts.feeder_notice_setting_list_item, null);
                vh = new NoticeFragmentItemHolder();
                vh.iconLeft = (ImageView) convertView.findViewById(Ids.item_icon1);
                vh.titleView = (TextView) convertView.findViewById(Ids.item_title1);
                vh.subtitleView = (TextView) convertView.findViewById(Ids.item_title2);
                vh.checkIcon = (ImageView) convertView.findViewById(Ids.item_icon2);
                convertView.setTag(vh);
            } else {
                vh = (NoticeFragmentItemHolder) convertView.getTag();
            }

            // Left icon and subtitle are hidden on every bind, since only the title and check icon
            // are used.
            vh.iconLeft.setVisibility(View.GONE);
            vh.subtitleView.setVisibility(View.GONE);
            vh.titleView.setText(options.get(position));
            // The selected row is black with the check shown; all others are gray with it hidden,
            // which also resets recycled rows.
            if (position == selectedIndex) {
                vh.titleView.setTextColor(this.context.getResources().getColor(Colors.black));
                vh.checkIcon.setVisibility(View.VISIBLE);
            } else {
                vh.titleView.setTextColor(this.context.getResources().getColor(Colors.gray));
                vh.checkIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views so recycled rows skip findViewById.
     */
    static class NoticeFragmentItemHolder{
        ImageView iconLeft;
        TextView titleView;
        TextView subtitleView;
        ImageView checkIcon;
    }
}
