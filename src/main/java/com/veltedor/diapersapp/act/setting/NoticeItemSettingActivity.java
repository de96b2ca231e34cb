/*
 * Lets the user pick one alarm option: type, time, sound or frequency. The "itemIndex" extra sent
 * by NoticeSettingActivity chooses which one. onCreate builds label lists from the AppUtils
 * string-resource arrays, loads the stored index for the chosen setting and gives one list to
 * ItemAdapter. Taps change the shared selectedIndex and preview a sound or vibration. onPause
 * writes selectedIndex back under the same preference key it was read from. The adapter and the
 * activity share selectedIndex, so the highlighted row is the value that gets saved.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.galridor.common.util.FileUtils;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;
import com.veltedor.diapersapp.sound.SoundPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NoticeItemSettingActivity extends BleBaseActivity {
    /**
     * Says which setting this screen edits: 0 type, 1 time, 2 sound, 3 frequency. It indexes
     * titleIds and chooses the list and preference key in onCreate and onPause.
     */
    private int itemIndex = 0;
    /**
     * The row currently chosen. ItemAdapter.setSelectedIndex sets it from the stored value, each
     * tap changes it, and onPause saves it.
     */
    private int selectedIndex = 0;
    private int typeValue;
    private int frequencyValue;
    private int timeValue;
    private int soundValue;

    /**
     * Title resources in itemIndex order, so itemIndex must be 0 to 3 when setTitle reads this
     * array.
     */
    private int[] titleIds = new int[]{AppResources.string.alarm_type, AppResources.string.alarm_time, AppResources.string.alarm_sound,
            AppResources.string.alarm_mode
    };

    private List<String> typeNames;
    private List<String> frequencyNames;
    private List<String> timeNames;
    private List<String> soundNames;
    private ItemAdapter adapter;
    private ListView listView;
    private SoundPlayer soundPlayer;
    /**
     * Folder path of the serial-specific sound. It is set only when the serial number has at least
     * six characters, and it is played for sound rows at index 5 and above.
     */
    String soundPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.xuxu_notice_item_setting);

        if (getIntent() != null) {
            // Falls back to 0 (alarm type) when the extra is absent.
            itemIndex = getIntent().getIntExtra("itemIndex", 0);
        }
        setTitle(titleIds[itemIndex]);
        soundPlayer = new SoundPlayer(this);
        // Each label list matches its AppUtils resource array position for position, so a list
        // index equals the stored preference value.
        frequencyNames = new ArrayList<String>();
        for (int i = 0; i < AppUtils.ALARM_FREQUENCY_NAMES.length; i++) {
            frequencyNames.add(getString(AppUtils.ALARM_FREQUENCY_NAMES[i]));
        }
        typeNames = new ArrayList<String>();
        for (int i = 0; i < AppUtils.ALARM_TYPE_NAMES.length; i++) {
            typeNames.add(getString(AppUtils.ALARM_TYPE_NAMES[i]));
        }
        timeNames = new ArrayList<String>();
        for (int i = 0; i < AppUtils.ALARM_TIME_NAMES.length; i++) {
            timeNames.add(getString(AppUtils.ALARM_TIME_NAMES[i]));
        }
        soundNames = new ArrayList<String>();
        for (int i = 0; i < AppUtils.ALARM_SOUND_NAMES.length; i++) {
            soundNames.add(getString(AppUtils.ALARM_SOUND_NAMES[i]));
        }
        // An extra sound file stored per serial-number prefix adds a sixth option
        String sn=AppUtils.getStringValue(this,"SN");
        if(sn.length()>=6){
            // Characters at positions 3, 4 and 5 pick the sound folder. For example, serial
            // "ABCDEF12" gives segment "DEF" and the path <dir>/DEF/sound.
            String snSegment=sn.substring(3,6);
            if(!snSegment.equals("")){
                soundPath=FileUtils.getDirPath(this,"Xuxukou")+
                        "/"+snSegment+"/sound";
                File file=new File(soundPath);
                // The extra option is added only when the file exists, and it goes after the
                // built-in names, so it takes the next index.
                if(file.exists()){
                    soundNames.add(getString(AppResources.string.thebell_six));
                }
            }
        }
        listView = (ListView) findViewById(AppResources.id.notice_listView);
        // The stored index is loaded into the adapter before the list is attached, so the first
        // draw highlights it.
        if (itemIndex == 0) {
            adapter = new ItemAdapter(this, typeNames);
            typeValue = AppUtils.getIntValue(this, "ALARM_TYPE");
            adapter.setSelectedIndex(typeValue);
        } else if (itemIndex == 1) {
            adapter = new ItemAdapter(this, timeNames);
            timeValue = AppUtils.getIntValue(this, "ALARM_TIME");
            adapter.setSelectedIndex(timeValue);
        } else if (itemIndex == 2) {
            adapter = new ItemAdapter(this, soundNames);
            soundValue = AppUtils.getIntValue(this, "ALARM_SOUND");
            Log.d("lx", "current_alarm_sound " + soundValue);
            adapter.setSelectedIndex(soundValue);
        } else if (itemIndex == 3) {
            adapter = new ItemAdapter(this, frequencyNames);
            frequencyValue = AppUtils.getIntValue(this, "ALARM_FREQUENCY");
            adapter.setSelectedIndex(frequencyValue);
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the in-memory choice changes here; onPause stores it.
                selectedIndex = position;
                adapter.notifyDataSetChanged();
                // Sound screen: previews the tapped row. Rows below 5 play through
                // SoundPlayer.playSound, and the rest play the file at soundPath.
                if (itemIndex == 2) {
                    if (position < 5) {
                        soundPlayer.playSound(position);
                    }else{
                        soundPlayer.playFile(soundPath);
                    }
                    // Any row except the first sets SET_SOUND to true; picking row 0 leaves the
                    // flag unchanged.
                    if (position != 0) {
                        AppUtils.putBooleanValue(NoticeItemSettingActivity.this, "SET_SOUND", true);
                    }
                } else if(itemIndex==0){
                    // The saved sound is read again on each tap, because the sound screen may have
                    // changed it since this screen opened.
                    soundValue = AppUtils.getIntValue(NoticeItemSettingActivity.this, "ALARM_SOUND");
                    if(position==0){
                        soundPlayer.reset();
                        if(soundValue<5) soundPlayer.playSound(soundValue); else soundPlayer.playFile(soundPath);
                        soundPlayer.vibrate();
                    }else if(position==1){
                        soundPlayer.reset();
                        if(soundValue<5) soundPlayer.playSound(soundValue); else soundPlayer.playFile(soundPath);
                    }else if(position==2){
                        soundPlayer.reset();
                        soundPlayer.vibrate();
                    }else if(position==3){
                        soundPlayer.reset();
                        soundPlayer.stop();
                    }
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves under the key onCreate loaded from. onPause runs whenever the screen is left, so
        // the choice is kept without a confirm step.
        if (itemIndex == 0) {
            AppUtils.putIntValue(this, "ALARM_TYPE", selectedIndex);
        } else if (itemIndex == 1) {
            AppUtils.putIntValue(this, "ALARM_TIME", selectedIndex);
        } else if (itemIndex == 2) {
            AppUtils.putIntValue(this, "ALARM_SOUND", selectedIndex);
        } else if (itemIndex == 3) {
            AppUtils.putIntValue(this, "ALARM_FREQUENCY", selectedIndex);
        }
        // Stops any preview still playing; a failure here is only printed, so pausing carries on.
        try {
            soundPlayer.stop();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Caches the four row views so that recycled rows skip findViewById.
     */
    static class ItemHolder {
        ImageView icon1;
        TextView title1;
        TextView title2;
        ImageView icon2;
    }

    /**
     * Adapter over one label list. It reads and writes the outer activity's selectedIndex instead
     * of keeping its own.
     */
    class ItemAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        public ItemAdapter(Context context, List<String> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Writes through to the activity field and redraws, so the highlight follows the stored
         * value.
         */
        public void setSelectedIndex(int selectedIndex) {
            NoticeItemSettingActivity.this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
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
            ItemHolder holder;

            // A row is inflated only when no recycled view is passed in; otherwise the holder kept
            // in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(AppResources.layout.xuxu_list_item1, null);
                holder = new ItemHolder();
                holder.icon1 = (ImageView) convertView
                        .findViewById(AppResources.id.item_icon1);
                holder.title1 = (TextView) convertView
                        .findViewById(AppResources.id.item_title1);
                holder.title2 = (TextView) convertView
                        .findViewById(AppResources.id.item_title2);
                holder.icon2 = (ImageView) convertView
                        .findViewById(AppResources.id.item_icon2);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // icon1 and title2 are hidden on every bind, so only the label and the check icon
            // show.
            holder.icon1.setVisibility(View.GONE);
            holder.title2.setVisibility(View.GONE);
            holder.title1.setText(items.get(position));
            // The selected row is black with icon2 shown, and the others are gray with icon2
            // hidden. Both branches set both properties, so a recycled view never keeps the look
            // of its previous row.
            if (position == selectedIndex) {
                holder.title1.setTextColor(context.getResources().getColor(AppResources.color.black));
                holder.icon2.setVisibility(View.VISIBLE);
            } else {
                holder.title1.setTextColor(context.getResources().getColor(AppResources.color.gray));
                holder.icon2.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
