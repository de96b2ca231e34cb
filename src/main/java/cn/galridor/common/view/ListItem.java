package cn.galridor.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galridor.common.R;

/**
 * Settings row: an icon, the title with an optional second line (title3) under it, a value text
 * (title2), and at the end an arrow or an on/off switch. The layout gives the title, icon and
 * end through the comm_ListItem attributes; screens set the texts and the switch from code and
 * listen for taps on the whole row.
 */
public class ListItem extends LinearLayout {

    /**
     * Whether the row's switch is on. Follows the switch when the user flips it.
     */
    public boolean switchOn;

    private ImageView icon1;
    private CircleImageView icon1Circle;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private ImageView arrow;
    private SwitchView switchView;

    public ListItem(Context context) {
        this(context, null);
    }

    public ListItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f, getResources().getDisplayMetrics()));
        LayoutInflater.from(context).inflate(R.layout.comm_list_item, this, true);

        icon1 = (ImageView) findViewById(R.id.comm_item_icon1);
        icon1Circle = (CircleImageView) findViewById(R.id.comm_item_icon1_circle);
        title1 = (TextView) findViewById(R.id.comm_item_title1);
        title2 = (TextView) findViewById(R.id.comm_item_title2);
        title3 = (TextView) findViewById(R.id.comm_item_title3);
        arrow = (ImageView) findViewById(R.id.comm_item_arrow);
        switchView = (SwitchView) findViewById(R.id.comm_item_switch);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.comm_ListItem);
        title1.setText(typedArray.getString(R.styleable.comm_ListItem_comm_title));
        Drawable icon = typedArray.getDrawable(R.styleable.comm_ListItem_comm_icon);
        boolean hasSwitch = typedArray.getBoolean(R.styleable.comm_ListItem_comm_hasSwitch, false);
        boolean hasArrow = typedArray.getBoolean(R.styleable.comm_ListItem_comm_hasArrow, true);
        typedArray.recycle();

        if (icon != null) {
            icon1.setImageDrawable(icon);
            icon1.setVisibility(VISIBLE);
        }
        switchView.setVisibility(hasSwitch ? VISIBLE : GONE);
        arrow.setVisibility(hasArrow && !hasSwitch ? VISIBLE : GONE);

        // The switch has no click listener, so a tap flips it, and switchOn follows.
        switchView.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
            @Override
            public void onCheckChanged(boolean check) {
                switchOn = check;
            }
        });
    }

    public void setIsSwitchOn(boolean on) {
        switchOn = on;
        switchView.setOn(on);
    }

    public void setTitle2Text(String text) {
        title2.setText(text);
    }

    /**
     * Shows or hides the line under the title, with the given text.
     */
    public void setTitle3(boolean visible, String text) {
        title3.setText(text);
        title3.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Shows the drawable cut to a circle in place of the icon, e.g. an avatar.
     */
    public void setItem_icon1_cicle(Drawable drawable) {
        icon1Circle.setImageDrawable(drawable);
        icon1Circle.setVisibility(VISIBLE);
        icon1.setVisibility(GONE);
    }
}
