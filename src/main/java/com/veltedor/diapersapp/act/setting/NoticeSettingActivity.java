/*
 * Shows the alarm settings menu: four rows whose second line gives the saved frequency, type, time
 * and sound names. onResume rereads the four preference indexes every time the screen comes back,
 * so choices made in NoticeItemSettingActivity appear on return. Each row click opens that
 * activity with the matching itemIndex.
 */
package com.veltedor.diapersapp.act.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.galridor.common.view.ListItem;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.AppUtils;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class NoticeSettingActivity extends BleBaseActivity implements View.OnClickListener {

    private ListItem modeItem;
    private ListItem typeItem;
    private ListItem timeItem;
    private ListItem songItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.xuxu_notice_setting);
        setTitle(AppResources.string.alarm_setting);

        modeItem = (ListItem) findViewById(AppResources.id.notice_mode_rl);
        typeItem = (ListItem) findViewById(AppResources.id.notice_type_rl);
        timeItem = (ListItem) findViewById(AppResources.id.notice_time_rl);
        songItem = (ListItem) findViewById(AppResources.id.notice_song_rl);

        modeItem.setOnClickListener(this);
        typeItem.setOnClickListener(this);
        timeItem.setOnClickListener(this);
        songItem.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int modeIndex = AppUtils.getIntValue(this, "ALARM_FREQUENCY");
        int typeIndex = AppUtils.getIntValue(this, "ALARM_TYPE");
        int timeIndex = AppUtils.getIntValue(this, "ALARM_TIME");
        int songIndex = AppUtils.getIntValue(this, "ALARM_SOUND");

        // Stored indexes are used directly as positions in the AppUtils name arrays.
        modeItem.setTitle2Text(getString(AppUtils.ALARM_FREQUENCY_NAMES[modeIndex]));
        typeItem.setTitle2Text(getString(AppUtils.ALARM_TYPE_NAMES[typeIndex]));
        timeItem.setTitle2Text(getString(AppUtils.ALARM_TIME_NAMES[timeIndex]));
        // Index 5 is the extra serial-specific sound, shown with the label
        // NoticeItemSettingActivity gives it rather than looked up in ALARM_SOUND_NAMES.
        if(songIndex==5){
            songItem.setTitle2Text(getString(AppResources.string.thebell_six));
        }else{
            songItem.setTitle2Text(getString(AppUtils.ALARM_SOUND_NAMES[songIndex]));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // pos stays 0 for the type row, whose branch is empty. These values must match the
        // itemIndex order NoticeItemSettingActivity expects.
        int pos = 0;
        Intent i = new Intent(this, NoticeItemSettingActivity.class);
        if (v.getId() == AppResources.id.notice_type_rl) {

        } else if (v.getId() == AppResources.id.notice_time_rl) {
            pos = 1;
        } else if (v.getId() == AppResources.id.notice_song_rl) {
            pos = 2;
        } else if (v.getId() == AppResources.id.notice_mode_rl) {
            pos = 3;
        }
        i.putExtra("itemIndex", pos);
        // The index also serves as the request code. onActivityResult only calls super, and the
        // labels refresh through onResume.
        startActivityForResult(i, pos);
    }
}
