package cn.galridor.fruitcup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.user.UserManager;
import cn.galridor.fruitcup.database.FruitcupDatabase;
import cn.galridor.model.User;
import cn.galridor.stubs.JuicerEndpoints;
import cn.galridor.stubs.StandInCamera;
import cn.galridor.stubs.StandInCloud;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** A user signed in on the stand-in cloud, and the juice cup's screens started as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public abstract class JuiceCupTestBase {
    protected StandInCloud cloud;
    protected JuicerEndpoints juicer;
    protected StandInCloud.Account account;
    protected Application app;

    @Before
    public void signIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the helper is one per process; each test's app has its own database
        ReflectionHelpers.setStaticField(FruitcupDatabase.class, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        cloud = StandInCloud.start();
        juicer = JuicerEndpoints.of(cloud);
        account = cloud.addAccount("mum@example.com", "secret1");
        final Object[] signedIn = new Object[1];
        UserManager.getInstance().login("1", "mum@example.com", "secret1", (status, data) -> signedIn[0] = data);
        await(() -> signedIn[0] != null);
        BaseApplication.getInstance().setCurrentUser((User) signedIn[0]);
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    /** The user bound a cup earlier, so the home page asks for none. */
    protected void cupBound() {
        juicer.addCup("JC-0001-0001", "7");
        juicer.bound.put(account.id, "JC-0001-0001");
        FeedUtils.saveConfig(app, "SN", "JC-0001-0001");
    }

    /** Lets background work finish and the main thread take its answers, until done (5 s at most). */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets the answers of requests that change nothing visible arrive. */
    protected static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The juice cup's home page, started as the hub's card starts it. */
    protected MainActivity openHome() {
        return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
    }

    /** The screen the given one started last (plain or for a result). */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        return followController(from, type).get();
    }

    protected static <T extends Activity> ActivityController<T> followController(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The texts a user sees on the screen, in order. */
    protected static List<String> texts(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
