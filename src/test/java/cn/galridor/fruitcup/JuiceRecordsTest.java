/*
 * Runs the juice-record screens on a bound cup. The home page's record entry opens
 * RecordDetailActivity, and its add button opens RecordAddActivity, where juices are ticked, a
 * time is picked on two PickerViews in a popup, and the record is saved. Results are read from the
 * list's visible texts, where each juice name comes right after its time and below a date heading.
 * Records are saved through the cloud, kept on the phone when there is no network, and refused
 * when nothing is ticked.
 */
package cn.galridor.fruitcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import cn.galridor.common.view.PickerView;
import cn.galridor.fruitcup.data.RecordAddActivity;
import cn.galridor.fruitcup.data.RecordDetailActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Adding juice records and seeing them listed, with the cloud and without a network. */
public class JuiceRecordsTest extends JuiceCupTestBase {

    @Before
    public void bound() {
        cupBound();
    }

    private RecordDetailActivity openRecords() {
        MainActivity home = openHome();
        home.findViewById(R.id.record_layout).performClick();
        return follow(home, RecordDetailActivity.class);
    }

    private static RecordAddActivity tapAdd(RecordDetailActivity list) {
        list.findViewById(R.id.tv_add).performClick();
        return follow(list, RecordAddActivity.class);
    }

    /** Picks the time of day on the popup's wheels. */
    private void pickTime(RecordAddActivity add, String hour, String minute) {
        // Tapping the time text opens the popup, which is the newest popup window; its confirm
        // button must write hour and minute back joined by a colon.
        add.findViewById(R.id.time_txt).performClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((PickerView) popup.getContentView().findViewById(R.id.when_time)).setValue(hour);
        ((PickerView) popup.getContentView().findViewById(R.id.points_time)).setValue(minute);
        popup.getContentView().findViewById(R.id.btn_determine).performClick();
        assertEquals(hour + ":" + minute, ((TextView) add.findViewById(R.id.time_txt)).getText().toString());
    }

    @Test
    public void recordsAreSavedWithThePickedTimeAndListedFromTheCloud() throws Exception {
        RecordDetailActivity list = openRecords();
        RecordAddActivity add = tapAdd(list);
        // Apple juice starts chosen; the user adds carrot juice and a juice of their own, renamed after ticking it
        add.findViewById(R.id.cold_wet_apply_rl).performClick();
        ((EditText) add.findViewById(R.id.other_edit)).setText("Kiwi");
        // The custom name is typed both before and after its row is ticked; only the later text
        // should be saved, which the last assert checks.
        add.findViewById(R.id.other_rl).performClick();
        ((EditText) add.findViewById(R.id.other_edit)).setText("Kiwi smoothie");
        pickTime(add, "07", "45");
        add.findViewById(R.id.save_record).performClick();
        // The add screen sets result code 1 once the save succeeds.
        await(() -> shadowOf(add).getResultCode() == 1);
        assertEquals(1, shadowOf(add).getResultCode());
        assertEquals(app.getString(R.string.save_ok), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        // The list is given result 1 as if the add screen had returned, which should make it load
        // the records again.
        shadowOf(list).receiveResult(add.getIntent(), 1, null);
        // Today's date in yyyy-MM-dd form is expected as the heading above the new records.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        await(() -> texts(list).contains("Kiwi smoothie"));
        List<String> shown = texts(list);
        for (String juice : new String[] {"Apple juice", "Carrot juice", "Kiwi smoothie"}) {
            // Each juice name must directly follow 07:45, so every ticked juice is listed as its
            // own row with the picked time.
            assertEquals(juice + " in " + shown, "07:45", shown.get(shown.indexOf(juice) - 1));
            assertTrue("under today's date: " + shown, shown.indexOf(today) < shown.indexOf(juice));
        }
        assertFalse(shown.contains("Orange juice"));
        assertFalse("the text first chosen is not kept: " + shown, shown.contains("Kiwi"));
    }

    @Test
    public void withoutANetworkRecordsAreKeptOnThePhoneAndListedFromThere() throws Exception {
        // With no active network and the cloud stopped, the save has to fall back to the phone's
        // own storage.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        cloud.stop();
        RecordDetailActivity list = openRecords();
        RecordAddActivity add = tapAdd(list);
        // These two taps leave orange juice ticked and apple juice not, as the asserts below
        // expect.
        add.findViewById(R.id.wet_water_rl).performClick();
        add.findViewById(R.id.tuiretie_rl).performClick();
        pickTime(add, "16", "05");
        add.findViewById(R.id.save_record).performClick();
        // The dialog shown right after saving is the progress wait; once it closes, the newest
        // dialog holds the upload-failure message.
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        assertFalse("the wait ends with the failed upload", progress.isShowing());
        assertEquals(app.getString(R.string.therm_upload_fail), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());

        // Reopening the list while still offline must show the record kept on the phone.
        List<String> shown = texts(openRecords());
        assertEquals(shown.toString(), "16:05", shown.get(shown.indexOf("Orange juice") - 1));
        assertFalse(shown.contains("Apple juice"));
    }

    @Test
    public void savingWithNoJuiceChosenAsksForOneAndSendsNothing() throws Exception {
        RecordDetailActivity list = openRecords();
        RecordAddActivity add = tapAdd(list);
        // This tap leaves no juice ticked.
        add.findViewById(R.id.wet_water_rl).performClick();
        add.findViewById(R.id.save_record).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.select), ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        // Once the requests settle, the cloud's call log shows the list's fetch but no add, so the
        // refusal happens before any request is sent.
        settle();
        assertFalse(cloud.calls.contains("juicer/add_juice_record"));
        assertTrue(cloud.calls.contains("juicer/get_juice_record"));
    }
}
