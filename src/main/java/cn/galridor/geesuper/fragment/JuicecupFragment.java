/*
 * Drives a juice cup card whose connected look depends only on whether a value is stored under the
 * "SN" config key. onResume checks that key and applies the result through setConnectionState,
 * which also toggles item 3 of the parent EquipmentFragment. onActivityCreated starts the alarm
 * service through AlarmUtils. The scan icon pauses the parent's children and opens
 * ScanCodeActivity, and a tap elsewhere opens the MainActivity imported from cn.galridor.fruitcup.
 */
package cn.galridor.geesuper.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galridor.common.util.DebouncedClickListener;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.MainActivity;
import cn.galridor.fruitcup.ScanCodeActivity;
import cn.galridor.fruitcup.service.AlarmUtils;
import cn.galridor.geesuper.R;

public class JuicecupFragment extends BaseSubFragment implements View.OnClickListener {

    /**
     * Tag for the lifecycle logs in onCreate, onDestroyView and onDestroy.
     */
    private String logTag = "super_juicecup";

    /**
     * Scan icon found under R.id.iv_ble, which is the id that onClick checks.
     */
    private ImageView scanIcon;
    private ImageView bgImage;
    private TextView tempTv;
    private TextView alarmTv;
    private TextView medicTv;
    private TextView coldTv;
    private ImageView leftImage;
    private ImageView middleImage;
    private ImageView rightImage;

    private EquipmentFragment equipmentFragment;

    /**
     * Swaps icons and text colour between the active and inactive set and toggles item 3 of
     * equipmentFragment, which is assigned in onCreate(Bundle).
     */
    private void setConnectionState(boolean connected) {
        if (connected) {
            scanIcon.setImageResource(R.drawable.galridor_scan_icon_activate);
            bgImage.setImageResource(R.drawable.galridor_juice_cup);
            tempTv.setTextColor(getResources().getColor(R.color.mainColor));
            leftImage.setImageResource(R.drawable.galridor_record_icon);
            middleImage.setImageResource(R.drawable.galridor_recipe_icon);
            rightImage.setImageResource(R.drawable.galridor_remind_icon);
        } else {
            scanIcon.setImageResource(R.drawable.galridor_scan_icon_normal);
            bgImage.setImageResource(R.drawable.galridor_juice_cup_gray);
            tempTv.setTextColor(getResources().getColor(R.color.gray));
            leftImage.setImageResource(R.drawable.galridor_record_icon_normal);
            middleImage.setImageResource(R.drawable.galridor_recipe_iconnormal);
            rightImage.setImageResource(R.drawable.galridor_remind_icon_normal);
        }
        equipmentFragment.setItemExpanded(3, connected);
    }

    private void refreshWarmStatus() {
    }

    private void refreshNotice() {
    }

    private void initReceivers() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout parameters are not resolved
        // against container.
        View view = inflater.inflate(R.layout.juicecup_content, null);
        scanIcon = (ImageView) view.findViewById(R.id.iv_ble);
        bgImage = (ImageView) view.findViewById(R.id.bgImageView);
        tempTv = (TextView) view.findViewById(R.id.temp_tv);
        alarmTv = (TextView) view.findViewById(R.id.alarm_tv);
        coldTv = (TextView) view.findViewById(R.id.cold_tv);
        medicTv = (TextView) view.findViewById(R.id.medic_tv);
        leftImage = (ImageView) view.findViewById(R.id.left_iv);
        middleImage = (ImageView) view.findViewById(R.id.middle_iv);
        rightImage = (ImageView) view.findViewById(R.id.right_iv);

        // The scan icon goes through this fragment's onClick, and any other tap on the card opens
        // MainActivity. Both go through DebouncedClickListener.
        scanIcon.setOnClickListener(new DebouncedClickListener(this));
        view.setOnClickListener(new DebouncedClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), MainActivity.class);
                startActivity(i);
            }
        }));
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The default handling runs first, and then the parent gets the same request code, result
        // code and data.
        super.onActivityResult(requestCode, resultCode, data);
        getParentFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(logTag, "onCreate");
        // The parent must be an EquipmentFragment or the cast throws. The field is assigned before
        // onResume first calls setConnectionState.
        equipmentFragment = (EquipmentFragment) getParentFragment();

    }

    /**
     * Adds nothing to the base loadData; this card's state is set in onResume instead.
     */
    @Override
    public void loadData() {
        super.loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The alarm service is started from onActivityCreated(), separately from the UI refresh in onResume().
        AlarmUtils.startLocalService(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(logTag, "onDestroyView");
    }

    @Override
    public void onClick(View v) {
        // Only the scan icon's id is handled, and other views passed here do nothing.
        switch (v.getId()) {
            case R.id.iv_ble:
                EquipmentFragment fragment = (EquipmentFragment) this.getParentFragment();
                // Children are paused before ScanCodeActivity opens with request code 2. The
                // result is passed on to getParentFragment() in onActivityResult.
                fragment.pauseChildren();
                Intent intent = new Intent(getActivity(), ScanCodeActivity.class);
                startActivityForResult(intent, 2);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initReceivers();
        refreshWarmStatus();
        refreshNotice();
        // The state is recomputed from the stored SN on every onResume(), so an SN saved elsewhere shows
        // only after the next onResume().
        boolean isConnected = !TextUtils.isEmpty(FeedUtils.getConfig(getActivity(), "SN"));
        // TextUtils.isEmpty treats both null and an empty string as no SN, so either one shows the
        // disconnected look.
        setConnectionState(isConnected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy");
    }
}
