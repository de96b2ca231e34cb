package cn.galridor.geesuper;

import com.syravan.feeder.FeederApplication;

/**
 * The suite's Application: the feeder's, so every module's getApplication() cast holds.
 */
public class GalridorApplication extends FeederApplication {
}
