package cn.galridor.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import cn.galridor.common.R;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README, "Start"): {@code mvn -B test -Dtest=StartApp}. Starts the stand-in
 * cloud, boots the app under Robolectric from the manifest's MAIN/LAUNCHER intent on the stand-in
 * phone, lets the splash delay pass, prints the screen reached (activity and visible texts) and saves
 * a picture of it as target/start-screen.png. With {@code -Dstart.account=ACCOUNT:PASSWORD} it first
 * makes that account on the stand-in cloud (baby's profile filled in) and signs in with it on the
 * login screen as a user types it, so the run goes on to the main screen. Not a test: the name keeps
 * it out of {@code mvn test}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInLocation.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StandInCloud cloud = StandInCloud.start();
        Phone phone = new Phone(com.syravan.feeder.ble.BLEService.class, com.syravan.thermometer.ble.BLEService.class,
                com.veltedor.diapersapp.ble.BLEService.class, com.syravan.thermometer.service.CloudService.class);
        String account = System.getProperty("start.account", "");
        phone.launch();
        phone.pass(1500);
        if (!account.isEmpty()) {
            String[] parts = account.split(":", 2);
            StandInCloud.Account a = cloud.addAccount(parts[0], parts[1]);
            a.nickName = "Baby";
            a.year = "2024";
            a.month = "5";
            ((EditText) phone.top().findViewById(R.id.account_et)).setText(parts[0]);
            ((EditText) phone.top().findViewById(R.id.password_et)).setText(parts[1]);
            Activity login = phone.top();
            phone.click(R.id.login_btn);
            phone.await(() -> phone.top() != login);
            phone.pass(2500);
        }
        System.out.println("Screen: " + phone.top().getClass().getName());
        for (String text : phone.texts()) System.out.println("  " + text);
        File png = new File("target", "start-screen.png");
        save(phone.top(), Phone.dialog(), png);
        System.out.println("Picture: " + png.getAbsolutePath());
        phone.end();
        cloud.stop();
    }

    /** Draws the screen (and an open dialog over it) as boxes, pictures and texts where the views are laid out. */
    static void save(Activity activity, Dialog dialog, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        BufferedImage image = new BufferedImage(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        draw(root, g, 0, 0);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            g.setColor(new Color(0, 0, 0, 128));
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            draw(d, g, (image.getWidth() - d.getWidth()) / 2, (image.getHeight() - d.getHeight()) / 2);
        }
        file.getParentFile().mkdirs();
        ImageIO.write(image, "png", file);
    }

    private static void draw(View view, Graphics2D g, int dx, int dy) {
        if (view.getVisibility() != View.VISIBLE || view.getWidth() == 0 || view.getHeight() == 0) return;
        int[] at = new int[2];
        view.getLocationInWindow(at);
        int x = at[0] + dx, y = at[1] + dy, w = view.getWidth(), h = view.getHeight();
        paint(view, view.getBackground(), g, x, y, w, h);
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            int p = view.getPaddingLeft();
            paint(view, ((ImageView) view).getDrawable(), g, x + p, y + view.getPaddingTop(), w - 2 * p, h - 2 * view.getPaddingTop());
        }
        CharSequence shown = view instanceof TextView ? Phone.shownText((TextView) view) : "";
        if (shown.length() > 0) {
            TextView t = (TextView) view;
            g.setColor(new Color(t.getText().length() > 0 ? t.getCurrentTextColor() : t.getCurrentHintTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(t.getTextSize())));
            int textY = y + (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
            g.drawString(shown.toString(), x + view.getPaddingLeft(), textY);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) draw(((ViewGroup) view).getChildAt(i), g, dx, dy);
        }
    }

    /** A colour fills its box; a picture from the app's resources is drawn into it; anything else is a light box. */
    private static void paint(View view, Drawable drawable, Graphics2D g, int x, int y, int w, int h) {
        if (drawable == null || w <= 0 || h <= 0) return;
        if (drawable instanceof DrawableContainer && drawable.getCurrent() != drawable) {
            paint(view, drawable.getCurrent(), g, x, y, w, h);
            return;
        }
        if (drawable instanceof ColorDrawable) {
            g.setColor(new Color(((ColorDrawable) drawable).getColor(), true));
            g.fillRect(x, y, w, h);
            return;
        }
        if (drawable instanceof GradientDrawable && ((GradientDrawable) drawable).getColor() != null) {
            g.setColor(new Color(((GradientDrawable) drawable).getColor().getDefaultColor(), true));
            g.fillRect(x, y, w, h);
            return;
        }
        int res = shadowOf(drawable).getCreatedFromResId();
        File png = res <= 0 ? null : new File("src/main/res/drawable", view.getResources().getResourceEntryName(res) + ".png");
        try {
            if (png != null && png.exists()) {
                g.drawImage(ImageIO.read(png), x, y, w, h, null);
                return;
            }
        } catch (Exception ignored) {
        }
        g.setColor(new Color(0xEEEEEE));
        g.fillRect(x, y, w, h);
    }
}
