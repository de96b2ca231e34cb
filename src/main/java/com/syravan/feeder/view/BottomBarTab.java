/*
 * Builds one tab for BottomBar: a centered column holding a 25dp icon and an 11sp white title,
 * plus a small badge laid over the tab for an unread count. The tab keeps two icon resources and
 * swaps them in setSelected, while the title stays white in both states. BottomBar assigns the
 * position through setTabPosition, which also selects the tab at position 0. The unread count is
 * stored only as the badge's text: setUnreadCount writes it and getUnreadCount parses it back.
 */
package com.syravan.feeder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syravan.feeder.AppResources;

public class BottomBarTab extends FrameLayout {


    private ImageView icon;
    private TextView title;
    private TextView badge;
    private int normalIconRes;
    private int selectedIconRes;
    /**
     * Stays -1 until BottomBar calls setTabPosition.
     */
    private int tabPosition = -1;
    private Context context;

    public BottomBarTab(@NonNull Context context, @DrawableRes int normalIconRes, @DrawableRes int selectedIconRes, CharSequence title) {
        this(context, null, normalIconRes, selectedIconRes, title);
    }

    public BottomBarTab(@NonNull Context context, @Nullable AttributeSet attrs, @DrawableRes int normalIconRes, @DrawableRes int selectedIconRes, CharSequence title) {
        this(context, attrs, 0, normalIconRes, selectedIconRes, title);
    }

    public BottomBarTab(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, @DrawableRes int normalIconRes, @DrawableRes int selectedIconRes, CharSequence title) {
        super(context, attrs, defStyleAttr);
        init(context, normalIconRes, selectedIconRes, title);
    }

    /**
     * Converts density-independent pixels to pixels and truncates, so 20dp at density 3.0 gives
     * 60.
     */
    private int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    private void init(Context context, int normalIconRes, int selectedIconRes, CharSequence title) {

        this.context = context;

        // Takes the borderless selectable background from the theme. The TypedArray is recycled
        // right after its single drawable is read.
        TypedArray typedArray = context.obtainStyledAttributes(new int[]{AppResources.attr.selectableItemBackgroundBorderless});
        setBackground(typedArray.getDrawable(0));
        typedArray.recycle();

        LinearLayout linearLayout = new LinearLayout(context);

        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);


        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        linearLayout.setLayoutParams(params);

        icon = new ImageView(context);
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        icon.setImageResource(normalIconRes);
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
        icon.setLayoutParams(iconParams);
        linearLayout.addView(icon);

        this.title = new TextView(context);
        this.title.setText(title);
        LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textViewParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, getResources().getDisplayMetrics());
        this.title.setTextSize(11);
        this.title.setTextColor(ContextCompat.getColor(context, AppResources.Colors.white));
        this.title.setLayoutParams(textViewParams);
        linearLayout.addView(this.title);

        addView(linearLayout);

        // The badge is width pixels tall and at least that wide, so one digit gives a round bubble
        // that widens as digits are added. The left and bottom margins shift it right and up from
        // the tab's center.
        int width = dpToPx(context, 20f);
        int padding = dpToPx(context, 5f);


        badge = new TextView(context);

        badge.setBackgroundResource(AppResources.Flags.bg_msg_bubble);

        badge.setMinWidth(width);
        badge.setTextColor(Color.WHITE);

        badge.setPadding(padding, 0, padding, 0);
        badge.setGravity(Gravity.CENTER);

        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, width);
        badgeParams.gravity = Gravity.CENTER;
        badgeParams.leftMargin = dpToPx(context, 17f);
        badgeParams.bottomMargin = dpToPx(context, 14f);
        badge.setLayoutParams(badgeParams);
        // Stays hidden until setUnreadCount gets a positive count.
        badge.setVisibility(GONE);
        addView(badge);

    }

    public int getTabPosition() {
        return tabPosition;
    }

    /**
     * Reverses setUnreadCount: empty text gives 0, "99+" gives 99, and any text that is not an
     * integer gives 0. Counts above 99 therefore read back as 99, so setUnreadCount(150) followed
     * by getUnreadCount() returns 99.
     */
    public int getUnreadCount() {
        if (TextUtils.isEmpty(badge.getText())) {
            return 0;
        } else {
            if (badge.getText().toString().equals("99+")) {
                return 99;
            } else {
                try {
                    return Integer.valueOf(badge.getText().toString());
                } catch (Exception e) {
                    return 0;
                }
            }
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        this.icon.setImageResource(selected ? selectedIconRes : normalIconRes);
        this.title.setTextColor(ContextCompat.getColor(context, AppResources.Colors.white));
    }

    /**
     * Only position 0 selects itself here; tabs at other positions keep their current selection
     * state.
     */
    public void setTabPosition(int position) {
        this.tabPosition = position;
        if (tabPosition == 0) {
            setSelected(true);
        }
    }

    /**
     * Zero or a negative count hides the badge and leaves "0" as its text, so a later
     * getUnreadCount returns 0. Counts from 1 to 99 show as the number, and anything larger shows
     * "99+".
     */
    public void setUnreadCount(int count) {
        if (count <= 0) {
            badge.setText(String.valueOf(0));
            badge.setVisibility(GONE);
        } else {
            badge.setVisibility(VISIBLE);
            if (count > 99) {
                badge.setText("99+");
            } else {
                badge.setText(String.valueOf(count));
            }
        }
    }
}
