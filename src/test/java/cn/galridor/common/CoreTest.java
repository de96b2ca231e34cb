/*
 * Checks, under Robolectric, that HtmlActivity shows its title extra and loads its url extra, that
 * the tip, two-button hint and progress dialogs show their text and react to their buttons, and
 * that the Application brings back a signed-in user saved in UserDao when onCreate runs again.
 * Dialogs are picked up through ShadowDialog.getLatestDialog, so each check reads the dialog
 * opened just before it.
 */
package cn.galridor.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.common.db.UserDao;
import cn.galridor.common.view.DialogHelper;
import cn.galridor.common.view.DialogManager;
import cn.galridor.geesuper.GalridorApplication;
import cn.galridor.model.User;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The app's Application, dialogs and HTML page, started from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * Casts the view found by id to TextView, so a missing id ends in a NullPointerException.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void htmlPageShowsItsTitleAndLoadsItsUrl() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class)
                .putExtra("title", "Brand story").putExtra("url", "https://shop.example/brand");
        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();

        assertEquals("Brand story", ((TextView) page.findViewById(R.id.title)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        // The shadow records the last URL loaded, so nothing is fetched over the network.
        assertEquals("https://shop.example/brand", shadowOf(web).getLastLoadedUrl());
        page.findViewById(R.id.backImageView).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tipHintAndProgressDialogsShowTheirTextAndCallBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        TipDialogs.showTip(activity, 0, "Bottle is full");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals("Bottle is full", text(tip, R.id.tv_msg));
        tip.findViewById(R.id.iv_del).performClick();
        assertFalse(tip.isShowing());

        final List<String> clicks = new ArrayList<>();
        DialogHelper hint = new DialogHelper();
        hint.showHintDialog(activity, 0, "Log out?", "No", "Yes");
        // The listener is set after the dialog is shown and still gets the click, so it is looked
        // up when the button is pressed.
        hint.setButtonListener(new DialogManager.DialogButtonListener() {
            @Override
            public void onFirstButtonClick(View v) {
                clicks.add("yes:" + ((TextView) v).getText());
            }

            @Override
            public void onSecondButtonClick(View v) {
                clicks.add("no:" + ((TextView) v).getText());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Log out?", text(dialog, R.id.tv_msg));
        // tv_ok carries the last text given, "Yes", and calls onFirstButtonClick, which the clicks
        // list shows as yes:Yes.
        dialog.findViewById(R.id.tv_ok).performClick();
        assertEquals("[yes:Yes]", clicks.toString());
        assertFalse(dialog.isShowing());

        TipDialogs.showProgressDialog(activity, "Please wait");
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Please wait", text(progress, R.id.tv_msg));
        // Takes no dialog argument, so TipDialogs keeps hold of the one it showed.
        TipDialogs.dismissProgressDialog();
        assertFalse(progress.isShowing());
    }

    @Test
    public void signedInUserComesBackWhenTheAppStartsAgain() {
        GalridorApplication app = (GalridorApplication) RuntimeEnvironment.getApplication();
        // A fresh app has a current user object whose id is null rather than no user at all.
        assertNull(app.getCurrentUser().getId());

        User user = new User();
        user.setId("u7");
        user.setAccessToken("tok");
        user.setYear("2025");
        UserDao.getInstance(app).saveUser(user);
        TipDialogs.saveUserId(app, "u7");
        // Calling onCreate again stands for a restart: it reads back the saved id and restores
        // that user with the token and year held only in UserDao.
        app.onCreate();
        assertEquals("tok", BaseApplication.getInstance().getCurrentUser().getAccessToken());
        assertEquals("2025", app.getCurrentUser().getYear());

        app.logout();
        // After logout, a restart must not bring the user back.
        app.onCreate();
        assertNull(app.getCurrentUser().getId());
    }
}
