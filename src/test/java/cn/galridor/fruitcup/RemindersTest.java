/*
 * Drives juice reminders end to end on a bound cup. FeedNoticeActivity lists them,
 * FeedNoticeEditActivity sets time, title, sound, repeat and vibrate, and each save schedules an
 * alarm in Robolectric's AlarmManager. Firing an alarm delivers the app's broadcast, which starts
 * AlarmUtils; the service is then built from that intent, so the notification, the chosen sound's
 * MediaPlayer and the vibrator can be checked. The list is refreshed by pausing and resuming its
 * controller.
 */
package cn.galridor.fruitcup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import cn.galridor.common.view.PickerView;
import cn.galridor.common.view.SwitchView;
import cn.galridor.fruitcup.expand.FeedNoticeActivity;
import cn.galridor.fruitcup.expand.FeedNoticeEditActivity;
import cn.galridor.fruitcup.expand.NoticeItemSettingActivity;
import cn.galridor.fruitcup.service.AlarmUtils;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Adding, editing, switching off and deleting juice reminders, and a reminder going off with its sound. */
public class RemindersTest extends JuiceCupTestBase {
    /**
     * Filled by the create listener in creation order; it is cleared before an alarm fires, so
     * index 0 is then the player that the alarm started.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private ShadowAlarmManager alarms;

    @Before
    public void listenForSounds() {
        cupBound();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ActivityController<FeedNoticeActivity> openReminders() {
        MainActivity home = openHome();
        home.findViewById(R.id.notice_layout).performClick();
        return followController(home, FeedNoticeActivity.class);
    }

    private static FeedNoticeEditActivity tapAdd(FeedNoticeActivity list) {
        list.findViewById(R.id.tv_add).performClick();
        return follow(list, FeedNoticeEditActivity.class);
    }

    /** Sets the time wheels and types the title. */
    private static void fill(FeedNoticeEditActivity edit, String hour, String minute, String title) {
        ((PickerView) edit.findViewById(R.id.hour_pickview)).setValue(hour);
        ((PickerView) edit.findViewById(R.id.min_pickview)).setValue(minute);
        ((EditText) edit.findViewById(R.id.editText_title)).setText(title);
    }

    private static void flip(View listItem) {
        listItem.findViewById(R.id.comm_item_switch).performClick();
    }

    /**
     * Returns the next moment, in seconds, when the clock reads hour:minute:00: today if that is
     * still ahead, otherwise tomorrow. At 10:00, next(9, 30) gives 09:30 tomorrow and next(21, 0)
     * gives 21:00 today. Milliseconds are dropped, which is why alarm times are compared in whole
     * seconds.
     */
    private static long next(int hour, int minute) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DATE, 1);
        return at.getTimeInMillis() / 1000;
    }

    /** The alarm goes off: its broadcast reaches the app, which starts the reminder service. */
    private void goOff(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Robolectric records a started service instead of running it, so after the receiver has
        // run on the idled looper, the service is built from the recorded intent and given a start
        // command here.
        alarms.fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlarmUtils.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AlarmUtils.class, started).create().startCommand(0, 1);
    }

    private ListView rows(FeedNoticeActivity list) {
        // texts is called only to measure and lay out the window, so the ListView has child rows
        // before they are clicked or read.
        texts(list);
        return list.findViewById(R.id.listView);
    }

    @Test
    public void aReminderIsAddedAndRingsWithItsSoundThenEditedSwitchedOffAndDeleted() throws Exception {
        ActivityController<FeedNoticeActivity> listController = openReminders();
        FeedNoticeActivity list = listController.get();
        FeedNoticeEditActivity edit = tapAdd(list);
        fill(edit, "09", "30", "Apple time");
        edit.findViewById(R.id.notice_sound).performClick();
        NoticeItemSettingActivity sounds = follow(edit, NoticeItemSettingActivity.class);
        // Item 2 is the R.raw.xiaole sound, which shows as thebell_two once the result comes back;
        // choosing it plays it once.
        shadowOf((ListView) sounds.findViewById(R.id.notice_listView)).performItemClick(2);
        assertEquals("the sound is played to choose by", R.raw.xiaole, players.get(players.size() - 1).getSourceResId());
        // The sound screen is finished by hand and its result code passed to the edit screen,
        // since the two screens were built separately.
        sounds.finish();
        shadowOf(edit).receiveResult(sounds.getIntent(), shadowOf(sounds).getResultCode(), null);
        assertTrue(texts(edit).contains(app.getString(R.string.thebell_two)));
        // One tap each turns repeat and vibrate on.
        flip(edit.findViewById(R.id.notice_repeat));
        flip(edit.findViewById(R.id.notice_vibrate));
        edit.findViewById(R.id.rightTextView).performClick();
        assertTrue(edit.isFinishing());

        // Pausing and resuming makes the list read the reminders again, so the new row shows.
        listController.pause().resume();
        List<String> shown = texts(list);
        assertEquals("09:30", shown.get(shown.indexOf("Apple time") + 1));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(next(9, 30), alarm.getTriggerAtMs() / 1000);

        // 09:30 comes: a notification, the chosen sound, vibration; a daily one is set for tomorrow
        players.clear();
        goOff(alarm);
        Notification shownNote = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Apple time", shownNote.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.raw.xiaole, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        // Exactly one alarm left after ringing shows the repeating reminder armed itself again.
        assertEquals(1, alarms.getScheduledAlarms().size());

        // edit: a new time and title
        shadowOf(rows(list)).performItemClick(0);
        edit = follow(list, FeedNoticeEditActivity.class);
        assertEquals("Apple time", ((TextView) edit.findViewById(R.id.editText_title)).getText().toString());
        fill(edit, "10", "15", "Apple juice time");
        edit.findViewById(R.id.rightTextView).performClick();
        listController.pause().resume();
        shown = texts(list);
        assertEquals("10:15", shown.get(shown.indexOf("Apple juice time") + 1));
        // Saving the edit replaces the alarm rather than adding one: the count stays at one, now
        // at the new time.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(next(10, 15), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

        // switch off, then delete
        rows(list).getChildAt(0).findViewById(R.id.item_icon2).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        listController.pause().resume();
        ListView rows = rows(list);
        assertFalse(((SwitchView) rows.getChildAt(0).findViewById(R.id.item_icon2)).isOn());
        // The long-click listener is called directly for row 0; it asks with the del_tips dialog
        // and deletes on its OK button.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
        assertEquals(app.getString(R.string.del_tips), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        listController.pause().resume();
        assertFalse(texts(list).contains("Apple juice time"));
    }

    @Test
    public void aReminderNeedsATitleIsArmedAgainWhenTheServiceStartsAndRingsOnceUnlessRepeated() throws Exception {
        ActivityController<FeedNoticeActivity> listController = openReminders();
        FeedNoticeActivity list = listController.get();
        FeedNoticeEditActivity edit = tapAdd(list);
        // A title of only spaces is refused with the input_title toast, and the edit screen stays
        // open.
        fill(edit, "21", "00", "  ");
        edit.findViewById(R.id.rightTextView).performClick();
        assertEquals(app.getString(R.string.input_title), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        fill(edit, "21", "00", "Grape juice");
        edit.findViewById(R.id.rightTextView).performClick();
        listController.pause().resume();

        // editing it without a title keeps it as it was, alarm and all
        shadowOf(rows(list)).performItemClick(0);
        edit = follow(list, FeedNoticeEditActivity.class);
        fill(edit, "22", "00", "");
        edit.findViewById(R.id.rightTextView).performClick();
        assertFalse(edit.isFinishing());
        assertEquals(next(21, 0), alarms.peekNextScheduledAlarm().getTriggerAtMs() / 1000);

        // the phone restarts and forgets its alarms; the hub's card starts the service, which sets them again
        ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.peekNextScheduledAlarm().operation);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        AlarmUtils.startLocalService(app);
        Robolectric.buildService(AlarmUtils.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(next(21, 0), alarm.getTriggerAtMs() / 1000);

        // sound 0 is the phone's alarm sound, heard with the ringer up
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        goOff(alarm);
        // This reminder kept sound 0, so its player plays the default alarm ringtone URI rather
        // than a raw resource.
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM), players.get(0).getSourceUri());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // Repeat was never switched on here, so no alarm is left after ringing, and after a
        // refresh the row's switch shows off.
        assertTrue("once: not set again", alarms.getScheduledAlarms().isEmpty());
        listController.pause().resume();
        assertFalse(((SwitchView) rows(list).getChildAt(0).findViewById(R.id.item_icon2)).isOn());
    }
}
