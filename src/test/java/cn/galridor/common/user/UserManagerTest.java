/*
 * Drives UserManager's login, loadUserData and logout against a StandInCloud server started before
 * and stopped after each test. The shared callback keeps the last status and data; await sleeps
 * and idles the main looper until a status arrives, so results posted to the main thread are seen.
 * The statuses checked are 1 on success, 2 for a wrong password, 3 when loading with no user
 * signed in and empty text when the server is down.
 */
package cn.galridor.common.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import cn.galridor.common.BaseApplication;
import cn.galridor.common.db.UserDao;
import cn.galridor.model.User;
import cn.galridor.stubs.StandInCloud;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Signing in and loading the user's data through UserManager against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {
    private StandInCloud cloud;
    private String status;
    private Object data;
    private final UserManager.UserCallback callback = (s, d) -> {
        status = s;
        data = d;
    };

    @Before
    public void start() throws Exception {
        cloud = StandInCloud.start();
    }

    @After
    public void stop() {
        cloud.stop();
    }

    private void await() throws InterruptedException {
        // At most 200 rounds of 10 ms, about two seconds, after which the assert sees the old
        // null.
        for (int i = 0; i < 200 && status == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void logInLoadsTheUserAndAWrongPasswordIsRefused() throws Exception {
        StandInCloud.Account account = cloud.addAccount("mum@example.com", "secret1");
        account.year = "2025";
        account.nickName = "Bean";

        UserManager.getInstance().login("1", "mum@example.com", "nope", callback);
        await();
        assertEquals("2", status);

        // Reset before each call, since await stops at the first non-null status.
        status = null;
        UserManager.getInstance().login("1", "mum@example.com", "secret1", callback);
        await();
        assertEquals("1", status);
        User user = (User) data;
        assertEquals(account.id, user.getId());
        assertEquals(account.token, user.getAccessToken());
        BaseApplication.getInstance().setCurrentUser(user);

        // Changed on the server after login so the assert below shows loadUserData fetched fresh
        // data.
        account.nickName = "Little Bean";
        status = null;
        UserManager.getInstance().loadUserData(RuntimeEnvironment.getApplication(), callback);
        await();
        assertEquals("1", status);
        assertEquals("Little Bean", UserManager.currentUser.getNickName());
        // The year reaches the local UserDao copy as well.
        assertEquals("2025", UserDao.getInstance(RuntimeEnvironment.getApplication()).getUser(account.id).getYear());

        UserManager.getInstance().logout();
        assertNull(UserManager.currentUser.getId());
        status = null;
        UserManager.getInstance().loadUserData(RuntimeEnvironment.getApplication(), callback);
        await();
        assertEquals("3", status);
    }

    @Test
    public void noServerGivesEmptyStatus() throws Exception {
        // Stopped before the call, so login cannot connect.
        cloud.stop();
        UserManager.getInstance().login("1", "mum@example.com", "secret1", callback);
        await();
        assertEquals("", status);
    }
}
