package com.veltedor.diapersapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import cn.galridor.stubs.Phone;
import com.veltedor.diapersapp.act.data.StatisticsActivity1;
import com.veltedor.diapersapp.ui.view.XuXuChartView1;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The diaper module's screens past its home, from the hub, on the stand-in sensor and cloud. */
@RunWith(RobolectricTestRunner.class)
public class DiaperScreensTest extends DiaperHubRig {

    private static String hm(long t, String pattern) {
        return new java.text.SimpleDateFormat(pattern).format(t);
    }

    /** The texts the four data screens show, in menu order: statistics (today's bar), times, changes, forecast. */
    private List<String> dataScreens() {
        List<String> seen = new ArrayList<>();
        StatisticsActivity1 stats = (StatisticsActivity1) open(R.id.urine_statistics_rl);
        assertTrue(phone.await(() -> ((int[]) ReflectionHelpers.getField(stats.findViewById(R.id.chartview), "datas")).length > 0));
        int[] days = ReflectionHelpers.getField((XuXuChartView1) stats.findViewById(R.id.chartview), "datas");
        seen.add(shown(R.id.time_title) + " " + days[Calendar.getInstance().get(Calendar.DAY_OF_MONTH) - 1]);
        phone.back();
        for (int row : new int[] {R.id.urine_point_distribution_rl, R.id.diaper_change_rl, R.id.point_prediction}) {
            open(row);
            assertTrue(phone.await(() -> shown(R.id.data_tv).length() > 0));
            seen.add(shown(R.id.data_tv));
            phone.back();
        }
        return seen;
    }

    @Test
    public void dataScreensShowTheRunsRecordsOnlineAndOffline() {
        openModule();
        sensor.setReadings(700, 360);
        phone.settle();
        sensor.setReadings(300, 350);
        later(Duration.ofMinutes(1));
        sensor.setReadings(710, 360);
        phone.settle();
        sensor.changeDiaper(20);
        phone.settle();
        long now = System.currentTimeMillis();
        moduleTab(2);

        List<String> online = dataScreens();
        assertEquals(hm(now, "yyyy-MM") + " 2", online.get(0));
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(String.format("%02d:00–%02d:00 wet 2 times", hour, hour + 1), online.get(1));
        assertTrue(online.get(2).endsWith(hm(now, "MM-dd") + " changed 1 times"));
        assertTrue(online.get(3).startsWith("Next wet expected around " + hm(now, "MM-dd")));

        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(online, dataScreens());
    }
}
