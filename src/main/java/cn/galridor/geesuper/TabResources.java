package cn.galridor.geesuper;

import cn.galridor.common.brand.BrandChecker;

/**
 * The bottom bar of a channel build that has only the equipment and me tabs.
 */
public class TabResources {

    public static final int[] TAB_TITLES = new int[] { R.string.equipment, R.string.me };

    public static final int[] TAB_ICONS_SELECTED = new int[] { R.drawable.galridor_equipment_f, R.drawable.galridor_me_f };

    public static final int[] TAB_ICONS = new int[] { R.drawable.galridor_equipment, R.drawable.galridor_me };

    /** Whether this is the maker's build for the given channel (brand). */
    public static boolean isGalridorChannel(String channel) {
        return BrandChecker.isBrand("galridor", channel);
    }
}
