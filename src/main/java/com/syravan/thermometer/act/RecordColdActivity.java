/*
 * A screen for recording the cooling steps applied to the current baby. Each option row toggles an
 * entry in selectedRecords, keyed by its label, and a check mark shows while the entry is
 * selected. A time popup picks an hour and minute for today, and that time overrides each record's
 * own time when saving. Saving writes every selected record to DbManager, starts an upload through
 * CloudService and shows a success or failure tip from its callback. The warm-water option is
 * preselected, and the "other" text is stored when the screen is destroyed.
 */
package com.syravan.thermometer.act;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;

import com.syravan.thermometer.AppResource;
import com.syravan.thermometer.SessionManager;
import com.syravan.thermometer.base.BleBaseActivity;
import com.syravan.thermometer.db.DbManager;
import com.syravan.thermometer.model.ColdRecord;
import com.syravan.thermometer.service.CloudService;
import cn.galridor.common.view.PickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class RecordColdActivity extends BleBaseActivity implements TextWatcher,
        View.OnClickListener {
    private RelativeLayout wetWaterRow;
    private RelativeLayout tuiretieRow;
    private RelativeLayout coldWetRow;
    private RelativeLayout icePacksRow;
    private RelativeLayout otherRow;
    private ImageView wetWaterCheck;
    private ImageView tuiretieCheck;
    private ImageView coldWetApplyCheck;
    private ImageView icePacksCheck;
    private ImageView otherCheck;
    private EditText otherEditText;
    private Button saveButton;
    private TextView timeText;
    private TextView warmWaterText;
    private TextView tuiretieText;
    private TextView coldWetText;
    private TextView icePacksText;
    /**
     * Set only once a time has been confirmed in the popup; saving reads only its time.
     */
    private ColdRecord pendingRecord;
    /**
     * The label of the last preset row clicked; it is also given to the record built when a time
     * is confirmed.
     */
    String reasonName;
    private View popupView;
    private PopupWindow timePopup;
    private String selectedTimeText;
    private PickerView hourPicker;
    private PickerView minutePicker;
    private Button confirmButton;
    private Button cancelButton;
    private long selectedTime;
    /**
     * The free-text label under which the "other" entry is keyed; afterTextChanged uses it to
     * remove that entry.
     */
    String otherReason;
    /**
     * Entries are keyed by label, so two options with the same text share one entry. A HashMap
     * gives no fixed save order.
     */
    private Map<String, ColdRecord> selectedRecords = new HashMap<String, ColdRecord>();

    /**
     * 小于10则时前面补0
     */
    private String padTwoDigits(String num) {
        // Pads only strings shorter than two characters: "7" becomes "07" and "12" is unchanged.
        if(num.length() < 2) {
            num = "0" + num;
        }
        return num;
    }

    /**
     * 添加或移除item
     */
    private void toggleRecord(String label, long time, ImageView image) {

        // The first click on a label adds a record with the given time and shows its check mark;
        // the next click removes it and hides the mark.
        ColdRecord rec = selectedRecords.get(label);


        if ( rec == null ) {
            image.setVisibility(View.VISIBLE);

            rec = new ColdRecord(time, label);
            selectedRecords.put(label, rec);
        } else if ( selectedRecords.get(label) != null) {
            image.setVisibility(View.GONE);

            selectedRecords.remove(label);
        }
    }

    /**
     * 保存数据
     */
    private void saveRecords() {

        // The progress dialog is dismissed when the upload callback reports its result.
        DialogManager dialog = new DialogHelper();
        dialog.showProgressDialog(this, getResources().getString(AppResource.StringIds.watting));

        for(Map.Entry<String, ColdRecord> e : selectedRecords.entrySet()) {
            ColdRecord v = e.getValue();
            // Every record gets the baby id from the base activity before it is stored.
            v.setBabyId(baby.getId());
            // A confirmed picker time replaces the click time on every record; otherwise each one
            // keeps the time at which it was toggled.
            if (pendingRecord != null) {
                v.setTime(pendingRecord.getTime());
            }
            // Records are stored locally before the upload starts, so they stay in the database
            // even if the upload fails.
            DbManager.getInstance(this).saveColdRecord(v);
        }

        // The "op" extra tells CloudService which upload to run.
        Intent i = new Intent(this, CloudService.class);
        i.putExtra("op", "upload_cold_data");
        startService(i);

        // The callback is installed on the inherited cloudService after the start request. A
        // result code of "1" counts as success and any other code as failure.
        cloudService.setCallback(new CloudService.Callback() {
            @Override
            public void onResult(String code, String msg) {
                dialog.dismiss();
                if( code.equals("1") ) {
                    String myMessage = getString(AppResource.StringIds.save_ok);
                    TipDialogs.showTip(RecordColdActivity.this,
                            AppResource.DrawableRes.success,
                            myMessage);
                } else {
                    TipDialogs.showTip(RecordColdActivity.this, AppResource.DrawableRes.fail,
                            getString(AppResource.StringIds.upload_fail));
                }
            }
        });
    }

    /**
     * 时间设置
     */
    private void showTimePicker(){
        // The popup is built once and reused. The pickers are set to the current hour and minute
        // only at that point, so reopening shows the last values picked.
        if (timePopup == null) {
            popupView = this.getLayoutInflater().inflate(AppResource.LayoutIds.toast_view_alertdialog, null);
            hourPicker = (PickerView) popupView.findViewById(AppResource.IdRes.when_time);
            minutePicker = (PickerView) popupView.findViewById(AppResource.IdRes.points_time);
            confirmButton = (Button) popupView.findViewById(AppResource.IdRes.btn_determine);
            cancelButton = (Button) popupView.findViewById(AppResource.IdRes.btn_cancel);

            hourPicker.setDataType(1);
            minutePicker.setDataType(2);
            @SuppressLint("SimpleDateFormat") SimpleDateFormat hourFmt = new SimpleDateFormat(
                    "HH");
            String hour = hourFmt.format(Calendar.getInstance().getTime());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat minuteFmt = new SimpleDateFormat(
                    "mm");
            String minute = minuteFmt.format(Calendar.getInstance().getTime());

            hourPicker.setValue(hour);
            minutePicker.setValue(minute);
            confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Example: picker values "9" and "5" give the label "09:05".
                    selectedTimeText = padTwoDigits(hourPicker.getValue()) + ":"
                            + padTwoDigits(minutePicker.getValue());
                    timeText.setText(selectedTimeText);

                    // Keeps today's date, takes the picked hour and minute, and zeroes seconds and
                    // milliseconds; for example, 09:05:00.000 today.
                    Calendar picked = Calendar.getInstance();
                    picked.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourPicker.getValue()));
                    picked.set(Calendar.MINUTE, Integer.parseInt(minutePicker.getValue()));
                    picked.set(Calendar.SECOND, 0);
                    picked.set(Calendar.MILLISECOND, 0);
                    pendingRecord = new ColdRecord(picked.getTimeInMillis(), reasonName);
                    timePopup.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    timePopup.dismiss();
                }
            });

            timePopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        timePopup.setFocusable(true);
        timePopup.setOutsideTouchable(true);
        // With an empty background drawable set, the popup can be dismissed by touches outside it.
        timePopup.setBackgroundDrawable(new BitmapDrawable());

        WindowManager wm=(WindowManager)getSystemService(WINDOW_SERVICE);
        int xPos=wm.getDefaultDisplay().getWidth()/2;
        int width=timePopup.getWidth()/2;
        // Shown centred over the window, whose background is then dimmed to 0.3 alpha.
        timePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,0, 0);
        //调暗背景
        setWindowAlpha(0.3f);
        // Full window alpha is restored however the popup is dismissed, whether by a button or by
        // an outside touch.
        timePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });

    }
    /**
     * 设置窗口透明度
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The alpha applies to the whole activity window, not just to the area behind the popup.
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    @Override
    public void afterTextChanged(Editable s) {

        // Clearing the text removes the "other" entry and hides its check mark. Editing it to
        // other non-empty text leaves the entry keyed by the old text.
        if (s.length() <= 0 && selectedRecords.get(otherReason) != null) {
            selectedRecords.remove(otherReason);
            otherCheck.setVisibility(View.GONE);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The warm-water label comes from a string resource, while the other preset rows use their
        // visible text as the key and record label.
        if (id == AppResource.IdRes.wet_water_rl) {
            Log.d("lx", "tui0");
            reasonName = getResources().getString(AppResource.StringIds.warm_water);
            selectedTime = System.currentTimeMillis();

            toggleRecord(reasonName, selectedTime, wetWaterCheck);
            
        } else if (id == AppResource.IdRes.tuiretie_rl) {

            Log.d("lx", "tui");
            reasonName = tuiretieText.getText().toString();
            selectedTime = System.currentTimeMillis();

            toggleRecord(reasonName,selectedTime, tuiretieCheck);

        } else if (id == AppResource.IdRes.cold_wet_apply_rl) {

            reasonName = coldWetText.getText().toString();
            selectedTime = System.currentTimeMillis();

            toggleRecord(reasonName, selectedTime, coldWetApplyCheck);
            
        } else if (id == AppResource.IdRes.ice_packs_rl) {

            reasonName = icePacksText.getText().toString();
            selectedTime = System.currentTimeMillis();

            toggleRecord(reasonName, selectedTime, icePacksCheck);
            
        } else if (id == AppResource.IdRes.other_rl) {
            // Clicks on the "other" row are ignored while the text is blank or whitespace;
            // otherwise the untrimmed text becomes the key.
            if(TextUtils.isEmpty(otherEditText.getText().toString().trim())) {
                return;
            }
            otherReason =  otherEditText.getText().toString();
            selectedTime = System.currentTimeMillis();

            toggleRecord(otherReason, selectedTime, otherCheck);
            
        } else if (id == AppResource.IdRes.save_record) {

            // Saving needs at least one selected entry; with none, a hint to make a selection is
            // shown instead.
            if ( selectedRecords.size() > 0 ) {
                saveRecords();
            } else {
                //选择不能为空
                String tm = getResources().getString(AppResource.StringIds.select);
                TipDialogs.showTip(this, 0, tm);
            }

        } else if (id == AppResource.IdRes.time_txt) {
            showTimePicker();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResource.LayoutIds.record_cold);
        setTitle(AppResource.StringIds.record_cold);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Whatever is in the "other" field is stored through SessionManager as the screen closes.
        SessionManager.saveOtherText(this, otherEditText.getText().toString());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    public void initViews() {

        timeText = (TextView) findViewById(AppResource.IdRes.time_txt);
        timeText.setOnClickListener(this);

        otherRow = (RelativeLayout) findViewById(AppResource.IdRes.other_rl);
        otherEditText = (EditText) findViewById(AppResource.IdRes.other_edit);

        // Shows the current time in SessionManager's pattern until a time is picked.
        String ctime = SessionManager.formatTime(SessionManager.TIME_PATTERN, System.currentTimeMillis());
        timeText.setText(ctime);

        warmWaterText = (TextView) findViewById(AppResource.IdRes.warm_water_txt);
        tuiretieText = (TextView) findViewById(AppResource.IdRes.tuiretie_txt);
        coldWetText = (TextView) findViewById(AppResource.IdRes.cold_wet_through_txt);
        icePacksText = (TextView) findViewById(AppResource.IdRes.ice_packs_txt);

        tuiretieRow = (RelativeLayout) findViewById(AppResource.IdRes.tuiretie_rl);
        wetWaterRow = (RelativeLayout) findViewById(AppResource.IdRes.wet_water_rl);
        coldWetRow = (RelativeLayout) findViewById(AppResource.IdRes.cold_wet_apply_rl);
        icePacksRow = (RelativeLayout) findViewById(AppResource.IdRes.ice_packs_rl);

        tuiretieCheck = (ImageView) findViewById(AppResource.IdRes.tuiretie_ck);
        wetWaterCheck = (ImageView) findViewById(AppResource.IdRes.wet_water_ck);
        coldWetApplyCheck = (ImageView) findViewById(AppResource.IdRes.cold_wet_apply_ck);
        icePacksCheck = (ImageView) findViewById(AppResource.IdRes.ice_packs_ck);
        otherCheck = (ImageView) findViewById(AppResource.IdRes.other_ck);

        otherEditText = (EditText) findViewById(AppResource.IdRes.other_edit);

        saveButton = (Button) findViewById(AppResource.IdRes.save_record);

        wetWaterRow.setOnClickListener(this);
        tuiretieRow.setOnClickListener(this);
        coldWetRow.setOnClickListener(this);
        icePacksRow.setOnClickListener(this);
        otherRow.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        otherEditText.addTextChangedListener(this);

        // Warm water starts selected with the current time, so the set is never empty on entry;
        // tapping that row once deselects it.
        reasonName = getResources().getString(AppResource.StringIds.warm_water);
        selectedTime = System.currentTimeMillis();

        toggleRecord(reasonName, selectedTime, wetWaterCheck);
    }

}
