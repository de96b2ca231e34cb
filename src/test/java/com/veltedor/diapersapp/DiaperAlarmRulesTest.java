/*
 * Checks how the diaper module's alarms and wet threshold follow the stored settings, and how its
 * data screens behave when the cloud does not answer, using the sensor and cloud that DiaperRun
 * provides. A @Before hook records each MediaPlayer's shadow so a test can count alarm sounds and
 * read their source, and vibrating() reads the vibrator's shadow. Each test stores a setting
 * through AppUtils or CoreSettings, drives sensor readings, then idles or waits and reads the
 * result.
 */
package com.veltedor.diapersapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import com.galridor.xuxucorelib.CoreSettings;
import com.veltedor.diapersapp.act.data.DiaperChange2Activity;
import com.veltedor.diapersapp.act.data.DistributionActivity;
import com.veltedor.diapersapp.act.data.ForecastActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the alarm, climate and data jobs rest on: each alarm type and repeat, each climate's threshold, a cloud that does not answer. */
@RunWith(RobolectricTestRunner.class)
public class DiaperAlarmRulesTest extends DiaperRun {
    /**
     * One shadow per player created, so each alarm sound adds one entry.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void listen() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Every source reports a 250 ms length with no prepare delay, so a sound can start and
        // finish under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
    }

    private boolean vibrating() {
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
    }

    /** A fresh diaper, then wet. */
    private void wetAgain() {
        // A change followed by 30.0% and then 70.0% makes a fresh wet crossing, so a new alarm can
        // fire.
        sensor.changeDiaper(0);
        sensor.setReadings(300, 350);
        sensor.setReadings(700, 360);
        idle();
    }

    @Test
    public void eachAlarmTypeRingsVibratesBothOrNeither() throws Exception {
        openConnected();
        sensor.setReadings(700, 360);
        idle();
        // No type is stored yet, so this is the default type.
        assertEquals("the default: sound and vibration", 1, players.size());
        assertEquals(R.raw.xuxu_bell1, players.get(0).getSourceResId());
        assertTrue(vibrating());
        wait(Duration.ofSeconds(5));
        assertFalse("rings 5 seconds by default", vibrating());

        // Type 2 starts no new player but vibrates.
        AppUtils.putIntValue(app, "ALARM_TYPE", 2);
        wetAgain();
        assertEquals(1, players.size());
        assertTrue(vibrating());

        AppUtils.putIntValue(app, "ALARM_TYPE", 3);
        // Waits out the previous 5-second vibration so the check below sees only what type 3 does.
        wait(Duration.ofSeconds(5));
        wetAgain();
        assertEquals(1, players.size());
        assertFalse(vibrating());
        assertEquals("the wet is still told", "Baby has just wet the diaper.", lastDialogText());
    }

    @Test
    public void onceRingsOnceAndEveryThirtyMinutesWaitsThirty() throws Exception {
        AppUtils.putIntValue(app, "ALARM_TYPE", 1);
        openConnected();
        sensor.setReadings(700, 360);
        idle();
        // With no frequency stored, 40 minutes bring no repeat.
        wait(Duration.ofMinutes(40));
        assertEquals(1, players.size());

        AppUtils.putIntValue(app, "ALARM_FREQUENCY", 2);
        wetAgain();
        // Frequency 2 repeats every 30 minutes after the wet: still 2 players at 29 minutes, 3 at
        // 30 and 4 at 60.
        wait(Duration.ofMinutes(29));
        assertEquals(2, players.size());
        wait(Duration.ofMinutes(1));
        assertEquals(3, players.size());
        wait(Duration.ofMinutes(30));
        assertEquals(4, players.size());
    }

    @Test
    public void theWetThresholdFollowsTheClimate() throws Exception {
        openConnected();
        // Readings are in tenths, so 580 is 58.0%.
        sensor.setReadings(580, 360);
        idle();
        assertEquals("normal: 58% is dry", 0, CoreSettings.getInt(app, "pee_index"));
        // Drops to 30.0% before the climate changes, so the next rise is judged under the dry
        // threshold.
        sensor.setReadings(300, 360);
        CoreSettings.setWeatherType(app, 2);
        sensor.setReadings(580, 360);
        idle();
        assertEquals("dry climate: over 50% is wet", 1, CoreSettings.getInt(app, "pee_index"));
        sensor.changeDiaper(0);
        sensor.setReadings(300, 360);
        CoreSettings.setWeatherType(app, 1);
        sensor.setReadings(690, 360);
        idle();
        assertEquals("damp climate: 69% is dry", 0, CoreSettings.getInt(app, "pee_index"));
        // 70.5% is over the damp threshold and counts as wet.
        sensor.setReadings(705, 360);
        idle();
        assertEquals(1, CoreSettings.getInt(app, "pee_index"));
    }

    @Test
    public void dataScreensOnlineTellWhenTheCloudDoesNotAnswer() throws Exception {
        signIn();
        cloud.stop();
        for (Class<? extends android.app.Activity> screen : List.of(ForecastActivity.class, DistributionActivity.class, DiaperChange2Activity.class)) {
            android.app.Activity shown = Robolectric.buildActivity(screen).setup().get();
            // Polls up to 500 times 10 ms, about five seconds of real time, for the screen's
            // failed request to fill data_tv.
            for (int i = 0; i < 500 && text(shown, R.id.data_tv).isEmpty(); i++) {
                Thread.sleep(10);
                idle();
            }
            assertEquals("No network connection", text(shown, R.id.data_tv));
        }
    }
}
