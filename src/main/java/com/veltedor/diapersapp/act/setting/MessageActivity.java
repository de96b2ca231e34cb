/*
 * Shows a message screen that only inflates its layout and sets its title; all other behaviour
 * comes from BleBaseActivity.
 */
package com.veltedor.diapersapp.act.setting;

import android.os.Bundle;

import com.veltedor.diapersapp.AppResources;
import com.veltedor.diapersapp.base.BleBaseActivity;

public class MessageActivity extends BleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.xuxu_message);
        setTitle(AppResources.string.message);
    }
}
