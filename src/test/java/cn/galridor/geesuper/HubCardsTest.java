/*
 * Drives each card on the equipment tab from a signed-in hub through pairing to opening its
 * module. Each test makes a device object and opens the card's connect screen with connectScreen.
 * It pairs through tapListedDevice, or by a scanned QR code for the juice cup. It then reads the
 * card's drawable resource ids and texts through picture and cardText, and checks which module
 * activity tapCard opens. Device values reach the card only after phone.pass or phone.settle lets
 * queued work run, so each read of the card follows one of those calls.
 */
package cn.galridor.geesuper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import cn.galridor.fruitcup.FeedUtils;
import cn.galridor.fruitcup.ScanCodeActivity;
import cn.galridor.stubs.JuicerEndpoints;
import cn.galridor.stubs.Phone;
import cn.galridor.stubs.StandInBottle;
import cn.galridor.stubs.StandInCamera;
import cn.galridor.stubs.StandInDiaperSensor;
import cn.galridor.stubs.StandInThermometer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

/** Each device card on the equipment tab: live state from its stand-in device, its module and its connect screen. */
@RunWith(RobolectricTestRunner.class)
public class HubCardsTest extends HubRig {

    @Test
    public void feederCardPairsTheBottleShowsItsWaterAndOpensTheFeeder() {
        signIn();
        // The bottle is on before its connect screen opens, and its temperature of 372 is what the
        // paired card later shows as "37℃".
        StandInBottle bottle = StandInBottle.switchOn("C4:7A:11:00:00:01", "Feeder");
        bottle.temperature = 372;
        // Before pairing the card shows the equipment_feeder picture; once paired it switches to
        // bottle_bg and takes mainColor as its background.
        assertEquals(R.drawable.galridor_equipment_feeder, picture(R.id.feeder_layout, R.id.bottleImageView));
        assertTrue(connectScreen(R.id.feeder_layout) instanceof com.syravan.feeder.act.setting.ConnecActivity);
        // 6500 ms passes so the connect screen has listed the bottle, because tapListedDevice
        // requires exactly one row.
        phone.pass(6500);
        tapListedDevice(phone.app.getString(com.syravan.feeder.R.string.connect_success));
        assertTrue(phone.top() instanceof cn.galridor.geesuper.act.MainActivity);
        // The card is read only after another 1500 ms back on the hub, so its paired picture,
        // colour and temperature have been applied.
        phone.pass(1500);
        assertEquals(R.drawable.bottle_bg, picture(R.id.feeder_layout, R.id.bottleImageView));
        assertEquals(phone.app.getResources().getColor(R.color.mainColor), ((ColorDrawable) card(R.id.feeder_layout).getBackground()).getColor());
        assertEquals("37℃", cardText(R.id.feeder_layout, R.id.feeder_temp_tv));
        assertTrue(tapCard(R.id.feeder_layout) instanceof com.syravan.feeder.act.MainActivity);
    }

    @Test
    public void thermometerCardConnectsShowsTheTemperatureAndOpensTheThermometer() {
        signIn();
        StandInThermometer thermometer = new StandInThermometer("C0:FF:EE:00:18:09", "Thermometer");
        // The thermometer advertises only once its connect screen is open, and settle lets that
        // screen's scan list it.
        assertTrue(connectScreen(R.id.therm_layout) instanceof com.syravan.thermometer.act.setting.ConnectingequipmentActivity);
        thermometer.advertise(-62);
        phone.settle();
        // The thermometer's result text is matched as a literal, while the feeder and diaper tests
        // read theirs from their modules' string resources.
        tapListedDevice("Thermometer connected");
        assertEquals(R.drawable.galridor_equipment_smarttemp_f, picture(R.id.therm_layout, R.id.bgImageView));
        thermometer.measure(37.8f);
        phone.settle();
        assertEquals("37.8℃", cardText(R.id.therm_layout, R.id.temp_tv));
        // The alarm text is checked as 38.5℃ even though this test never sets an alarm value.
        assertEquals("38.5℃", cardText(R.id.therm_layout, R.id.alarm_tv));
        assertTrue(tapCard(R.id.therm_layout) instanceof com.syravan.thermometer.act.MainActivity);
    }

    @Test
    public void diaperCardConnectsShowsTheWetnessAndOpensTheDiaperModule() {
        signIn();
        StandInDiaperSensor sensor = new StandInDiaperSensor("C0:FF:EE:00:00:01", "Xuxukou");
        assertTrue(connectScreen(R.id.xuxukou_layout) instanceof com.veltedor.diapersapp.act.setting.ConnectActivity);
        sensor.advertise();
        phone.settle();
        tapListedDevice(phone.app.getString(com.veltedor.diapersapp.R.string.connect_success));
        assertEquals(R.drawable.galridor_equipment_xuxukou_f, picture(R.id.xuxukou_layout, R.id.bgImageView));
        // A diaper change to 35 reaches the card's red_tv as "35%" once settled.
        sensor.changeDiaper(35);
        phone.settle();
        assertEquals("35%", cardText(R.id.xuxukou_layout, R.id.red_tv));
        assertTrue(tapCard(R.id.xuxukou_layout) instanceof com.veltedor.diapersapp.act.MainActivity);
    }

    @Test
    public void juiceCupCardBindsACupByItsCodeAndOpensTheJuiceCup() throws Exception {
        // The cup's code must be known to the cloud before sign-in so that scanning it can bind
        // the cup.
        JuicerEndpoints.of(cloud).addCup("JC-7788-0001", "7");
        signIn();
        // The scan icon is in its normal state until a cup is bound, then shows
        // scan_icon_activate.
        assertEquals(R.drawable.galridor_scan_icon_normal, picture(R.id.juicecup_layout, R.id.iv_ble));
        ScanCodeActivity scanner = (ScanCodeActivity) connectScreen(R.id.juicecup_layout);
        // The test calls surfaceCreated on every callback registered with the preview's holder, as
        // a created surface would, so the scanner is ready before the frame below is shown.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) scanner.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // A 200 by 200 QR matrix of the registered code is handed to the camera as one frame.
        StandInCamera.showFrame(new QRCodeWriter().encode("JC-7788-0001", BarcodeFormat.QR_CODE, 200, 200));
        // Decoding and binding finish asynchronously, so the test waits until the scanner has
        // returned to the hub.
        assertTrue(phone.await(() -> phone.top() instanceof cn.galridor.geesuper.act.MainActivity));
        // The bound cup's code is kept in the fruit cup's config under "SN".
        assertEquals("JC-7788-0001", FeedUtils.getConfig(phone.app, "SN"));
        assertEquals(R.drawable.galridor_scan_icon_activate, picture(R.id.juicecup_layout, R.id.iv_ble));
        assertEquals(R.drawable.galridor_juice_cup, picture(R.id.juicecup_layout, R.id.bgImageView));
        assertTrue(tapCard(R.id.juicecup_layout) instanceof cn.galridor.fruitcup.MainActivity);
    }
}
