/*
 * Shows a static message screen: it sets the title and the layout and has no logic of its own.
 */
package com.syravan.feeder.act.setting;

import android.os.Bundle;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;

public class MessageActivity extends BleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(AppResources.Strings.message);
        setContentView(AppResources.Layouts.message);
    }
}
