/*
 * Lets the user tick one or more juice varieties, optionally set a time of day, and save them. The
 * choices are four fixed rows plus one free-text entry. Selections live in the records map, keyed
 * by the displayed variety text; toggleOption adds or removes an entry and updates its check mark
 * and text colour, and initViews pre-selects the first fixed row. On save, every selected record
 * is stamped with the user id and written to the local database, and the batch is uploaded as a
 * JSON array through ApiClient. A successful upload sets result code 1, so the screen that opened
 * this one reloads its list.
 */
package cn.galridor.fruitcup.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galridor.common.TipDialogs;
import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.util.Logger;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.PickerView;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.R;
import cn.galridor.fruitcup.api.ApiClient;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import cn.galridor.fruitcup.model.AlarmInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加记录
 */

public class RecordAddActivity extends BaseActivity implements TextWatcher,View.OnClickListener{
    private TextView timeText;
    private TextView warmWaterText;
    private TextView tuiReTieText;
    private TextView coldWetText;
    private TextView iceText;
    private Button saveButton;
    private EditText otherEdit;

    private ImageView wetWaterCheck;
    private ImageView tuiReTieCheck;
    private ImageView coldWetCheck;

    private ImageView iceCheck;
    private ImageView otherCheck;

     /**
      * Holds the text of the last fixed row that was tapped. It starts as the notiec_item1 string,
      * and the picker's confirm button copies it into selectedRecord.
      */
     String selectedVariety;
    /**
     * Holds the tap time given to the next record toggleOption creates. This time is kept unless a
     * picked time of day replaces it on save.
     */
    private long timestamp;
    /**
     * Holds the last free text that was toggled or saved. afterTextChanged uses it to find the
     * entry to drop when the text field changes.
     */
    String otherVariety;

    private RelativeLayout wetWaterRow;
    private RelativeLayout tuiReTieRow;
    private RelativeLayout coldWetRow;
    private RelativeLayout iceRow;
    private RelativeLayout otherRow;

    private AlarmInfo selectedRecord;
    /**
     * Each variety text appears at most once. The presence of a key is what marks the matching row
     * as checked.
     */
    private Map<String, AlarmInfo> records = new HashMap<>();

    private PopupWindow popupWindow;

    private View popupView;
    private PickerView pvHour, pvMinute;
    private Button btnDetermine, btnCancel;
    /**
     * Holds "HH:mm" after the picker is confirmed and is null before that. While it is null,
     * saveRecords keeps each record's own tap time.
     */
    private String selectedTime;

    /**
     * If the variety is absent, adds a record with the given timestamp, shows the check mark and
     * darkens the text; if present, removes it, hides the mark and greys the text. Tapping the
     * same row twice therefore leaves the map as it was.
     */
    private void toggleOption(String variety, long timestamp, ImageView checkView, TextView textView) {
        if (records.get(variety) == null) {
            checkView.setVisibility(View.VISIBLE);
            AlarmInfo record = new AlarmInfo(timestamp,variety);
            records.put(variety, record);
            textView.setTextColor(getResources().getColor(R.color.gray_333));
        } else {
            AlarmInfo info = records.get(variety);
            if (info == null) {
                return;
            }
            checkView.setVisibility(View.GONE);
            records.remove(variety);
            textView.setTextColor(getResources().getColor(R.color.gray_999));
        }
    }

    /**
     * Prefixes one "0" to strings shorter than two characters, so "7" becomes "07" and "12" is
     * returned unchanged.
     */
    private String padTwoDigits(String str) {
        String result = "";
        if (str.length() < 2) {
            result = "0" + str;
        } else {
            result = str;
        }

        return result;
    }

    /**
     * Shows a progress dialog, which the upload callback dismisses on either outcome. It then
     * turns every entry in records into a local row and a JSON object.
     */
    private void saveRecords(){
        final DialogManager dialog = new DialogHelper();
        dialog.showProgressDialog(this,getResources().getString(R.string.watting));

        JSONArray recordArray = new JSONArray();

        for (Map.Entry<String, AlarmInfo> entry : records.entrySet()) {
            JSONObject jsonObject = new JSONObject();
            AlarmInfo info = entry.getValue();
            // user is the signed-in user held by the base activity. Its id ties each locally saved
            // row to that account.
            info.setUserId(user.getId());
            // A picked time of day replaces the tap time, on the record's own day.
            if (selectedTime != null)
                info.setTime(FeedUtils.parseDateTime(FeedUtils.formatDate(FeedUtils.dateFormat, info.getTime()) + " " + selectedTime + ":00").getTime());
            try {
                // title + "" turns a null title into the text "null". A record that fails to
                // serialise is left out of the upload but is still saved locally below.
                jsonObject.put("variety", info.getTitle() + "");
                jsonObject.put("time", FeedUtils.formatDate(FeedUtils.dateTimeFormat,info.getTime()));
                recordArray.put(jsonObject);

            } catch (JSONException e) {

                e.printStackTrace();
            }

            // The local write happens before the upload and does not depend on its outcome, so
            // records are stored even when the upload fails.
            FruitcupDatabase.getInstance(this).saveNursingDetail(info);

        }

        // The callback runs on the main thread, which lets it dismiss the dialog and show tips
        // directly.
        ApiClient.getInstance().uploadJuiceRecords(recordArray.toString(), new ApiClient.ResultCallback() {
            @Override
            public void onResult(String status, Object data) {
                dialog.dismiss();
                // Result code 1 is what RecordDetailActivity checks before reloading. Any other
                // status, including "" for a local parse failure, shows the upload-failed tip and
                // leaves the result unset.
                if(status.equals("1")){
                    String msg = getString(R.string.save_ok);
                    TipDialogs.showConfirmDialog(RecordAddActivity.this, R.mipmap.success, msg);
                    RecordAddActivity.this.setResult(1);
                } else {
                    TipDialogs.showConfirmDialog(RecordAddActivity.this, 0, getString(R.string.therm_upload_fail));
                }
            }
        });
    }

    /**
     * Builds the popup and its listeners only on the first call and reuses them afterwards. The
     * wheels are set to the current hour and minute only at that first build, so later openings
     * show the last chosen values.
     */
    private void showTimePicker(){
        if (popupWindow == null) {
            // 通过layoutinflater将布局映射为view
            popupView = getLayoutInflater().inflate(R.layout.juicecup_toast_view_alertdialog, null);
            pvHour = (PickerView) popupView.findViewById(R.id.when_time);
            pvMinute = (PickerView) popupView.findViewById(R.id.points_time);
            btnDetermine = (Button) popupView.findViewById(R.id.btn_determine);
            btnCancel = (Button) popupView.findViewById(R.id.btn_cancel);


            pvHour.setDataType(1);
            pvMinute.setDataType(2);

            SimpleDateFormat formatterCurDate = new SimpleDateFormat("HH");
            String hour = formatterCurDate.format(Calendar.getInstance().getTime());
            formatterCurDate = new SimpleDateFormat("mm");
            String minute = formatterCurDate.format(Calendar.getInstance().getTime());

            pvHour.setValue(hour);
            pvMinute.setValue(minute);

            btnDetermine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pads each wheel value to two digits, so hour "9" and minute "5" give
                    // "09:05". saveRecords later applies this time of day to every record, each on
                    // its own date.
                    selectedTime = padTwoDigits(pvHour.getValue()) + ":" + padTwoDigits(pvMinute.getValue());
                    timeText.setText(selectedTime);
                    selectedRecord = new AlarmInfo();
                    selectedRecord.setTitle(selectedVariety);
                    popupWindow.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel leaves selectedTime and the label as they were.
                    popupWindow.dismiss();
                }
            });
            // 设置宽度和高度
            popupWindow = new PopupWindow(popupView,
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // With a background drawable set and focus and outside touch enabled, a tap outside the
        // popup or the back key dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        //获取屏幕宽度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int widthScreen = display.getWidth();
        int offsetX = widthScreen / 2 - popupWindow.getWidth() / 2;

        popupWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Dims the activity to 0.3 while the popup shows. The dismiss listener restores 1.0, so
        // confirm, cancel and an outside tap all undim it.
        setWindowAlpha(0.3f);//改变背景透明度
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Changes the alpha of this activity's whole window, which dims everything behind the popup.
     */
    public void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.alpha = alpha;
        this.getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.juicecup_record_cold);
        setTitle(R.string.add);

        initViews();

        hideSoftKeyboard();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.log("hh","onTextChanged:"+s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Logger.log("hh","bef:"+s);
    }

    /**
     * Clearing the field removes the entry stored under otherVariety, the last text that was
     * toggled. Other non-empty text removes that entry too and shows the check mark. The record
     * itself is added by a row tap or on save.
     */
    @Override
    public void afterTextChanged(Editable s) {
        Logger.log("hh","afterTextChanged:"+s.toString());
        if(s.length()<=0){
            if (records.get(otherVariety) == null) {
                return;
            }else{
                records.remove(otherVariety);
                otherCheck.setVisibility(View.GONE);
                otherEdit.setTextColor(getResources().getColor(R.color.gray_999));
            }
        }else{
            // For example, if "ab" was toggled and the user then types "abc", the "ab" entry is
            // dropped. The check mark still shows, although nothing is stored until the row is
            // tapped or save is pressed.
            if (!s.toString().equals(otherVariety))
                records.remove(otherVariety);
            otherCheck.setVisibility(View.VISIBLE);
            otherEdit.setTextColor(getResources().getColor(R.color.gray_333));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each fixed row toggles the variety named by its own label, using the current time as
        // that record's timestamp.
        if(id==R.id.wet_water_rl){
            selectedVariety = warmWaterText.getText().toString();
            timestamp = System.currentTimeMillis();
            toggleOption(selectedVariety, timestamp, wetWaterCheck, warmWaterText);
        }else if(id==R.id.tuiretie_rl){
            selectedVariety = tuiReTieText.getText().toString();
            timestamp = System.currentTimeMillis();
            toggleOption(selectedVariety, timestamp, tuiReTieCheck, tuiReTieText);
        }else if(id==R.id.cold_wet_apply_rl){
            selectedVariety = coldWetText.getText().toString();
            timestamp = System.currentTimeMillis();
            toggleOption(selectedVariety, timestamp, coldWetCheck, coldWetText);
        }else if(id==R.id.ice_packs_rl){
            selectedVariety = iceText.getText().toString();
            timestamp = System.currentTimeMillis();
            toggleOption(selectedVariety, timestamp, iceCheck, iceText);
        }else if(id==R.id.other_rl){
            // Blank or whitespace-only text is ignored, so no empty variety can be toggled in.
            if(TextUtils.isEmpty(otherEdit.getText().toString().trim())){
                return;
            }
            // The untrimmed text is the key, so "apple " and "apple" count as different varieties.
            otherVariety = otherEdit.getText().toString();
            timestamp = System.currentTimeMillis();
            toggleOption(otherVariety, timestamp, otherCheck, otherEdit);
        }else if(id==R.id.save_record) {
            // Non-blank free text counts as a selection at save time, even if its row was never
            // tapped.
            if(!TextUtils.isEmpty(otherEdit.getText().toString().trim())){
                otherVariety = otherEdit.getText().toString();
                timestamp = System.currentTimeMillis();
                // 已选中时不再切换，避免保存时把它移除
                if (records.get(otherVariety) == null) {
                    toggleOption(otherVariety, timestamp, otherCheck, otherEdit);
                }
            }
            // With nothing selected, a prompt is shown and neither the database nor the server is
            // touched.
            if (records.size() > 0) {

                saveRecords();
            }else{
                TipDialogs.showConfirmDialog(RecordAddActivity.this,0, getResources().getString(R.string.select));
            }

        }else if(id==R.id.time_txt){
            showTimePicker();
        }
    }

    public void initViews(){
        timeText = (TextView) findViewById(R.id.time_txt);
        timeText.setOnClickListener(this);
        otherRow = (RelativeLayout) findViewById(R.id.other_rl);
        otherEdit = (EditText) findViewById(R.id.other_edit);

        // The label starts at the current time in hour24MinuteFormat. It is display only, and
        // records keep their tap time unless the picker is confirmed.
        String currentTime = FeedUtils.formatDate(FeedUtils.hour24MinuteFormat,System.currentTimeMillis());
        timeText.setText(currentTime);

        warmWaterText = (TextView) findViewById(R.id.warm_water_txt);

        tuiReTieText = (TextView) findViewById(R.id.tuiretie_txt);
        coldWetText = (TextView) findViewById(R.id.cold_wet_through_txt);

        iceText = (TextView) findViewById(R.id.ice_packs_txt);
        tuiReTieRow = (RelativeLayout) findViewById(R.id.tuiretie_rl);
        wetWaterRow = (RelativeLayout) findViewById(R.id.wet_water_rl);
        coldWetRow = (RelativeLayout) findViewById(R.id.cold_wet_apply_rl);
        iceRow = (RelativeLayout) findViewById(R.id.ice_packs_rl);

        tuiReTieCheck = (ImageView) findViewById(R.id.tuiretie_ck);
        wetWaterCheck = (ImageView) findViewById(R.id.wet_water_ck);
        coldWetCheck = (ImageView) findViewById(R.id.cold_wet_apply_ck);
        iceCheck = (ImageView) findViewById(R.id.ice_packs_ck);
        otherCheck = (ImageView) findViewById(R.id.other_ck);
        otherEdit = (EditText) findViewById(R.id.other_edit);

        saveButton = (Button) findViewById(R.id.save_record);

        wetWaterRow.setOnClickListener(this);
        tuiReTieRow.setOnClickListener(this);
        coldWetRow.setOnClickListener(this);
        iceRow.setOnClickListener(this);
        otherRow.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        otherEdit.addTextChangedListener(this);

        // A later tap on the warmWaterText row removes this entry only if that row's text equals
        // this string. Otherwise the tap adds a second entry.
        selectedVariety = getResources().getString(R.string.notiec_item1);

        timestamp = System.currentTimeMillis();
        toggleOption(selectedVariety, timestamp, wetWaterCheck, warmWaterText);
    }
}
