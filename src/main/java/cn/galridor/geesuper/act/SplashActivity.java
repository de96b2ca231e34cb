/*
 * Shows the splash layout edge to edge. After one second it routes to login, profile completion or
 * the main screen depending on the current user, then finishes itself. The back key is swallowed
 * while it shows.
 */
package cn.galridor.geesuper.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.galridor.geesuper.GalridorApplication;
import cn.galridor.geesuper.GalridorSupport;
import cn.galridor.geesuper.R;
import cn.galridor.geesuper.act.user.LoginActivity;
import cn.galridor.geesuper.act.user.UserInfoActivity;
import cn.galridor.model.User;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.gee_splash);

        // Fill the whole screen
        Window window = getWindow();
        // The translucent status bar needs API 19 or higher; older devices keep the normal bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        View rootView = ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        if (rootView != null) {
            // Lets the layout root draw beneath the translucent status bar instead of being padded
            // below it.
            ViewCompat.setFitsSystemWindows(rootView, false);
        }

        // Read once here; the delayed routing uses this snapshot.
        final User user = ((GalridorApplication) getApplication()).getCurrentUser();

        // Enter the next screen after 1 second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent;

                // No user or no id counts as not signed in, so login is opened.
                if (user == null || user.getId() == null) {
                    intent = new Intent(SplashActivity.this, LoginActivity.class);
                } else {
                    // A signed-in user whose year is null or empty completes their info first;
                    // otherwise modules are initialised and MainActivity opens, the only path that
                    // initialises them.
                    if (user.getYear() == null || user.getYear().equals("")) {
                        intent = new Intent(SplashActivity.this, UserInfoActivity.class);
                    } else {
                        // Modules
                        GalridorSupport.initModules(SplashActivity.this);
                        intent = new Intent(SplashActivity.this, MainActivity.class);
                    }
                }

                startActivity(intent);
                // Finishing removes the splash from the back stack.
                finish();
            }
        }, 1000); // 1 second
    }

    @Override
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the splash cannot be left before routing.
            return true; // disable back during splash
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
