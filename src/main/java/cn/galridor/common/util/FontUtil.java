/*
 * Applies a typeface loaded from app assets to every TextView under an activity's content view,
 * walking view groups recursively.
 */
package cn.galridor.common.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontUtil {

    /**
     * Set by the first loadTypeface call and kept for the process; later calls return it whatever
     * file they name.
     */
    public static Typeface cachedTypeface;

    public static Typeface loadTypeface(Context context, String file) {
        if (cachedTypeface == null) {
            cachedTypeface = Typeface.createFromAsset(context.getAssets(), file);
        }
        return cachedTypeface;
    }

    public static View getContentView(Activity activity) {
        // Returns the first child of the content frame, which is the root of the layout the
        // activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static void applyFont(Activity activity, String file) {
        applyFontToView(getContentView(activity), file);
    }

    public static void applyFontToView(View view, String file) {
        if (view == null)
            return;
        if (TextUtils.isEmpty(file))
            return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Keeps each view's bold or italic style and uses NORMAL when the view has no typeface
            // yet.
            int style = textView.getTypeface() != null ? textView.getTypeface().getStyle() : Typeface.NORMAL;
            textView.setTypeface(FontUtil.loadTypeface(view.getContext(), file), style);
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                applyFontToView(viewGroup.getChildAt(i), file);
            }
        }
    }

}
