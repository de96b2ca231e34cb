/*
 * Runs cup binding for the account that JuiceCupTestBase signs in. With no cup saved, the home
 * page's dialog leads to ScanCodeActivity. A QR code that JuicerEndpoints knows binds the cup,
 * both in the app's "SN" config and in the cloud's bound map, and the home page's food entry then
 * opens HtmlActivity on the menu URL. The second test has an unknown code refused with the scanner
 * left open, and the home page still opening reminders after the cloud stops.
 */
package cn.galridor.fruitcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import cn.galridor.common.base.HtmlActivity;
import cn.galridor.fruitcup.expand.FeedNoticeActivity;
import cn.galridor.stubs.JuicerEndpoints;
import cn.galridor.stubs.StandInCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** Binding a cup by scanning its code, from the juice cup's home page; the menu page. */
public class BindCupTest extends JuiceCupTestBase {

    /** The camera shows the scanner the code; first the preview surface comes up, as the platform does. */
    private void showCode(ScanCodeActivity scanner, String text) throws Exception {
        // Every callback registered on the holder gets surfaceCreated, so the scanner can start
        // its camera before StandInCamera is given the frame.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        StandInCamera.showFrame(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200));
    }

    @Test
    public void aCupIsBoundByScanningItsCodeAndTheHomePageThenOpensTheMenu() throws Exception {
        juicer.addCup("JC-7788-0001", "7");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);

        MainActivity home = openHome();
        // The bind prompt appears asynchronously after the home page is set up, so the test waits
        // for it instead of reading it at once.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scan_to_bind), ((TextView) ask.findViewById(R.id.tv_msg)).getText().toString());
        TextView scan = ask.findViewById(R.id.tv_ok);
        assertEquals(app.getString(R.string.scan), scan.getText().toString());
        scan.performClick();

        ScanCodeActivity scanner = follow(home, ScanCodeActivity.class);
        showCode(scanner, "JC-7788-0001");
        await(scanner::isFinishing);
        assertTrue(scanner.isFinishing());
        assertEquals(app.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The binding is checked on both sides: the serial saved in the app's config, and the
        // cloud's bound map keyed by the account id.
        assertEquals("JC-7788-0001", FeedUtils.getConfig(app, "SN"));
        assertEquals("JC-7788-0001", juicer.bound.get(account.id));

        // Bound now: the home page asks no more, and its recipes entry opens the vendor's menu page.
        ShadowDialog.reset();
        MainActivity again = openHome();
        Intent[] page = new Intent[1];
        // The tap is repeated on each poll until the started intent carries a url, since that url
        // may only be known once the cloud has answered.
        await(() -> {
            again.findViewById(R.id.food_layout).performClick();
            page[0] = shadowOf(again).getNextStartedActivity();
            return page[0].getStringExtra("url") != null;
        });
        assertEquals(HtmlActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals(JuicerEndpoints.MENU_URL, page[0].getStringExtra("url"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aCodeOfNoCupIsRefusedAndAnUnreachableCloudLeavesTheHomePageWorking() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity home = openHome();
        home.findViewById(R.id.rightImageView).performClick();
        ScanCodeActivity scanner = follow(home, ScanCodeActivity.class);
        showCode(scanner, "NOT-A-CUP");
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.bind_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(scanner.isFinishing());
        // After a refused code the saved SN reads as an empty string.
        assertEquals("", FeedUtils.getConfig(app, "SN"));

        // With the cloud stopped, the home page's requests fail. settle gives them time to do so,
        // and the page must then show no dialog and still open its reminders entry.
        cloud.stop();
        ShadowDialog.reset();
        MainActivity offline = openHome();
        settle();
        assertNull(ShadowDialog.getLatestDialog());
        offline.findViewById(R.id.notice_layout).performClick();
        assertEquals(FeedNoticeActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
    }
}
