/*
 * Home screen with three entries (menu page, records, notices) and an action button that opens
 * ScanCodeActivity. On creation it sends the stored SN and the user ID to fetchIdentifier and
 * saves any SN returned. It also fetches the menu URL and bind status; a bind status other than
 * "1" prompts the user to scan.
 */
package cn.galridor.fruitcup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.galridor.common.base.BaseActivity;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.util.AppUtils;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.common.view.DialogManager.DialogButtonListener;
import cn.galridor.fruitcup.api.ApiClient;
import cn.galridor.fruitcup.data.RecordDetailActivity;
import cn.galridor.fruitcup.expand.FeedNoticeActivity;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout foodLayout;
    private LinearLayout recordLayout;
    private LinearLayout noticeLayout;
    /**
     * Null until fetchMenu reports status "1", so tapping the menu entry earlier opens
     * HtmlActivity with a null URL.
     */
    private String menuUrl;
    /**
     * "1" means no prompt is needed; any other non-null value shows the scan dialog.
     */
    private String bindStatus;

    @Override
    public void onClick(View v) {
        Intent intent;
        // Only the three entry layouts register this listener; any other id returns without
        // starting anything.
        int id = v.getId();
        if (id == R.id.food_layout) {
            intent = new Intent(this, HtmlActivity.class);
            intent.putExtra("title", "");
            intent.putExtra("url", menuUrl);
        } else if (id == R.id.record_layout) {
            intent = new Intent(this, RecordDetailActivity.class);
        } else if (id == R.id.notice_layout) {
            intent = new Intent(this, FeedNoticeActivity.class);
        } else {
            return;
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.juice_app_name);
        setContentView(R.layout.juicecup_main);

        foodLayout = (LinearLayout) findViewById(R.id.food_layout);
        recordLayout = (LinearLayout) findViewById(R.id.record_layout);
        noticeLayout = (LinearLayout) findViewById(R.id.notice_layout);

        foodLayout.setOnClickListener(this);
        recordLayout.setOnClickListener(this);
        noticeLayout.setOnClickListener(this);

        // The action button is one way into ScanCodeActivity; the bind dialog below is the other.
        setActionButtonImage(R.drawable.feeder_home_scan);
        setActionButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ScanCodeActivity.class);
                startActivity(intent);
            }
        });



        // On status "1" the callback overwrites the stored SN with the server's value, as
        // ScanCodeActivity does after a successful scan.
        String sn = FeedUtils.getConfig(this, "SN");
        ApiClient.getInstance().fetchIdentifier(sn, AppUtils.getUserId(this),
                "1.0.0", new ApiClient.ResultCallback() {

            @Override
            public void onResult(String status, Object extraData) {
                if (status.equals("1")) {
                    String sn = (String) extraData;
                    FeedUtils.saveConfig(MainActivity.this, "SN", sn);
                }
            }
        });

        ApiClient.getInstance().fetchMenu(new ApiClient.ResultCallback() {

            @Override
            public void onResult(String status, Object extraData) {
                // Only status "1" carries the Bundle with "menuURL" and "bindStatus"; a failed
                // request leaves the page as it is.
                if (!status.equals("1"))
                    return;
                Bundle bundle = (Bundle) extraData;
                menuUrl = (String) bundle.get("menuURL");
                bindStatus = (String) bundle.get("bindStatus");
                // A missing bindStatus is treated the same as "1", so no dialog appears.
                if (bindStatus == null || bindStatus.equals("1"))
                    return;

                    // onFirstButtonClick opens the scanner, while onSecondButtonClick does nothing
                    // here.
                    DialogManager dialogHelper = new DialogHelper();
                    dialogHelper.showHintDialog(MainActivity.this, 0, getString(R.string.scan_to_bind),
                            getString(R.string.cancel), getString(R.string.scan));
                    dialogHelper.setButtonListener(new DialogButtonListener() {

                        @Override
                        public void onSecondButtonClick(View v) {
                        }

                        @Override
                        public void onFirstButtonClick(View v) {
                            Intent intent = new Intent(MainActivity.this, ScanCodeActivity.class);
                            startActivity(intent);
                        }
                    });
            }
        });

        finishSetup();
    }

}
