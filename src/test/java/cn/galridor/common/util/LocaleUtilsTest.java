/*
 * Runs under Robolectric with the zh-rTW qualifier, so LocaleUtils sees a Chinese, Taiwan locale,
 * and checks that its language and country join to lower-case "zhtw" and that the locale counts as
 * Chinese.
 */
package cn.galridor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Callers compare language + country with lower-case codes such as "zhtw". */
@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageAndCountryAreLowerCase() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("zhtw", LocaleUtils.getLanguage(context) + LocaleUtils.getCountry(context));
        assertTrue(LocaleUtils.isChineseLocale(context));
    }
}
