/*
 * Adds sync calls to the shared sign-in screen: after sign-in it sets the sign-in act for the
 * email, after registration it fetches it, and in both cases a code of "1" passes the returned
 * data to handleUserData. At creation it registers with MainBroadcastReceiver. When SyncManager
 * reports a sign-in act, it fetches the client's links; otherwise it marks the configuration
 * loaded at once. The links are kept so onViewReset can show them again.
 */
package com.syravan.feeder.act;

import android.os.Bundle;

import cn.galridor.common.user.ui.BaseSignInActivity;
import com.syravan.feeder.sync.SyncManager;

import org.json.JSONObject;

/**
 * Sets and fetches the user's sign-in act on sign-in and registration, and shows the brief and
 * detail links fetched at start-up.
 */
public class SignInActivity extends BaseSignInActivity {

    private String briefUrl = "";
    private String detailUrl = "";

    @Override
    protected void onSignedIn(String email) {

        super.onSignedIn(email);
        SyncManager.getInstance(SignInActivity.this).setUserSignInAct(email, new SyncManager.ResultCallback() {
            @Override
            public void onResult(String code, Object data) {

                // The loading dialog is dismissed whatever the code; only then is the sync outcome
                // shown.
                loadingDialog.dismiss();
                if (code.equals("1")) {
                    showSyncResult(true);
                    handleUserData(data);
                } else {
                    showSyncResult(false);
                }
            }
        });
    }

    @Override
    protected void onRegistered() {
        super.onRegistered();
        SyncManager.getInstance(SignInActivity.this).fetchUserSignInAct(new SyncManager.ResultCallback() {
            @Override
            public void onResult(String code, Object data) {
                // Unlike sign-in, a failed fetch after registration shows no result and only
                // dismisses the loader.
                loadingDialog.dismiss();
                if (code.equals("1")) {
                    handleUserData(data);
                }
            }
        });
    }

    @Override
    protected void onViewReset() {
        super.onViewReset();
        // Both links stay empty until fetchClientSignInAct succeeds, so a reset restores them only after
        // that.
        if (!briefUrl.equals("") && !detailUrl.equals("")) {
            showLinks(briefUrl, detailUrl);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainBroadcastReceiver.getInstance().setActivity(SignInActivity.this);
        if (SyncManager.getInstance(SignInActivity.this).hasSignInAct()) {
            SyncManager.getInstance(SignInActivity.this).fetchClientSignInAct(new SyncManager.ResultCallback() {
                @Override
                public void onResult(String code, Object data) {

                    // Marked loaded before the code is checked, so a failed fetch still lets the
                    // screen go on.
                    configLoaded = true;
                    onConfigLoaded();
                    if (code.equals("1")) {
                        try {
                            JSONObject o = (JSONObject) data;
                            // getString throws on a missing key before anything is shown or
                            // stored, so both links then stay empty.
                            String url1 = o.getString("briefURL");
                            String url2 = o.getString("detailURL");
                            showLinks(url1, url2);
                            briefUrl = url1;
                            detailUrl = url2;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            });
        } else {
            configLoaded = true;
            onConfigLoaded();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
