/*
 * Notification settings screen with a switch, stored as "1" or "0" under NOTICE_SWITCH, and a
 * five-row interval list whose selected index is stored under NOTICE_TIME. onCreate builds the
 * options, wires both listeners, then restores both stored values. The adapter has no selection of
 * its own and reads and writes the activity's selectedIndex. A click or setSelected followed by
 * notifyDataSetChanged therefore moves the check mark.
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
import com.syravan.feeder.base.BleBaseActivity;
import cn.galridor.common.view.SwitchView;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class NoticeSettingActivity extends BleBaseActivity {

    private SwitchView switchView;

    private ListView listView;

    private List<String> options;

    private int selectedIndex = 0;

    NoticeSettingAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

        setContentView(Layouts.notice_setting2);

        this.setTitle(Strings.notice_setting);

        switchView = (SwitchView) findViewById(Ids.swichView);

        listView = (ListView) findViewById(Ids.notice_listView);

        // List order is the stored value: index 0 is half an hour, and indexes 1 to 4 are that
        // many hours formatted into the some_hour string.
        options = new ArrayList<String>();
        options.add(getString(Strings.half_hour));
        options.add(MessageFormat.format(getString(Strings.some_hour), "1"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "2"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "3"));
        options.add(MessageFormat.format(getString(Strings.some_hour), "4"));

        adapter = new NoticeSettingAdapter(this, options);
        listView.setAdapter(adapter);

        // Saves the tapped index at once, with no confirm step, then redraws so the check mark
        // follows the tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                selectedIndex = pos;
                FeederUtils.saveIntPref(NoticeSettingActivity.this, "NOTICE_TIME" , selectedIndex );
                adapter.notifyDataSetChanged();
            }
        });

        // Stores the switch state in the application context as the string "1" or "0", the form
        // the restore step below compares against.
        switchView.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean check) {
                if (check){
                    FeederUtils.saveStringPref(NoticeSettingActivity.this.getApplicationContext(), "NOTICE_SWITCH", "1");
                }else {
                    FeederUtils.saveStringPref(NoticeSettingActivity.this.getApplicationContext(), "NOTICE_SWITCH", "0");
                }
            }
        });

        // Only the exact string "1" turns the switch on; any other stored value shows it off.
        String noticeSwitch = FeederUtils.getStringPref(NoticeSettingActivity.this, "NOTICE_SWITCH" );
        if(noticeSwitch.equals("1")){
            switchView.setOn(true);
        }else{
            switchView.setOn(false);
        }

        // The stored index goes through the adapter so the list redraws with that row checked; a
        // stored 2, for example, checks the two-hour row.
        int timerIndex = FeederUtils.getIntPref(NoticeSettingActivity.this , "NOTICE_TIME");
        adapter.setSelected(timerIndex);

	}

	class NoticeSettingAdapter extends BaseAdapter {
        private Context context;
        private List<String> options;

        public NoticeSettingAdapter(Context context,List<String> timers){
            this.context = context;
            this.options = timers;
        }

        /**
         * Writes the outer activity's field, so the click listener and this method share one
         * selection.
         */
        public void setSelected(int selectedIndex){
            NoticeSettingActivity.this.selectedIndex = selectedIndex;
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
            NoticeSettingActivity.NoticeSettingItemHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(Layouts.feeder_notice_setting_list_item, null);
                vh = new NoticeSettingActivity.NoticeSettingItemHolder();
                vh.iconLeft = (ImageView) convertView.findViewById(Ids.item_icon1);
                vh.titleView = (TextView) convertView.findViewById(Ids.item_title1);
                vh.subtitleView = (TextView) convertView.findViewById(Ids.item_title2);
                vh.checkIcon = (ImageView) convertView.findViewById(Ids.item_icon2);
                convertView.setTag(vh);
            } else {
                vh = (NoticeSettingActivity.NoticeSettingItemHolder) convertView.getTag();
            }

            // Hides the left icon and subtitle on every bind, because each row uses this same
            // layout and only the title and check icon are used.
            vh.iconLeft.setVisibility(View.GONE);
            vh.subtitleView.setVisibility(View.GONE);
            vh.titleView.setText(options.get(position));
            // The selected row is black with its check icon shown; every other row is gray with
            // the icon gone, which also resets recycled rows.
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
     * Caches the four views of a row layout so recycled rows skip findViewById.
     */
    static class NoticeSettingItemHolder{
        ImageView iconLeft;
        TextView titleView;
        TextView subtitleView;
        ImageView checkIcon;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
