/*
 * Add-milk form where the user picks a segment from 1 to 4 and a temperature from 30 to 70 ℃ in a
 * picker dialog that slides up from the bottom. Both text views open the same showValuePicker,
 * which writes the chosen value back into the tapped view and turns its text black. Save shows a
 * success toast and closes the screen; the picked values remain only in the two text views.
 */
package com.syravan.feeder.act;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.galridor.common.util.ScreenUtils;

import com.syravan.feeder.AppResources;
import com.syravan.feeder.base.BleBaseActivity;
import cn.galridor.common.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class MilkAddActivity extends BleBaseActivity {
    private TextView segmentTextView, tempTextView;

    /**
     * pickerType 0 writes to segmentTextView and any other value writes to tempTextView; onCreate
     * must set both views before a picker opens.
     */
    private void showValuePicker(List<String> data, final int pickerType) {
        LayoutInflater inflater = LayoutInflater.from(MilkAddActivity.this);
        View pickView = inflater.inflate(AppResources.Layouts.pick_layout, null);
        final PickerView picker = (PickerView) pickView.findViewById(AppResources.Ids.picker);
        picker.setCount(3);
        picker.setDataType(0);
        picker.setData(data);

        final Dialog dialog = new Dialog(MilkAddActivity.this, AppResources.Styles.transparentFrameWindowStyle);
        dialog.setContentView(pickView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));


        Window window = dialog.getWindow();
        window.setWindowAnimations(AppResources.Styles.popup_window_animstyle);
        WindowManager.LayoutParams lp = window.getAttributes();
        // x at 0, y at the full screen height and a width matching the parent place the dialog at
        // the bottom edge; these attributes take effect through onWindowAttributesChanged below.
        lp.x = 0;
        lp.y = ScreenUtils.getScreenHeight(this);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        TextView okButton = (TextView) pickView.findViewById(AppResources.Ids.ok_tv);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView tv = null;
                if (pickerType == 0) {
                    // Shows the value with its unit: "3" followed by the segment string, or "45"
                    // as "45℃".
                    segmentTextView.setText(picker.getValue() + MilkAddActivity.this.getString(AppResources.Strings.segment));
                    tv = segmentTextView;
                } else {
                    tempTextView.setText(picker.getValue() + "℃");
                    tv = tempTextView;
                }
                tv.setTextColor(MilkAddActivity.this.getResources().getColor(AppResources.Colors.black));
                dialog.dismiss();
            }
        });
        dialog.onWindowAttributesChanged(lp);
        // Touching outside the dialog closes it and leaves the text unchanged.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layouts.milk_add);

        setTitle(AppResources.Strings.add_milk);
        setRightText(getString(AppResources.Strings.save));
        // Save only shows the toast and finishes; nothing from the pickers is passed on here.
        setRightTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MilkAddActivity.this, AppResources.Strings.set_ok, Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        segmentTextView = (TextView) findViewById(AppResources.Ids.milk_segemnt_tv);
        tempTextView = (TextView) findViewById(AppResources.Ids.temp_tv);

        segmentTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> data = new ArrayList<String>();
                data.add("1");
                data.add("2");
                data.add("3");
                data.add("4");
                showValuePicker(data, 0);
            }
        });
        tempTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> data = new ArrayList<String>();
                // The range 30 to 70 inclusive gives 41 entries.
                for (int i = 30; i <= 70; i++) {
                    data.add("" + i);
                }
                showValuePicker(data, 1);
            }
        });
    }
}
