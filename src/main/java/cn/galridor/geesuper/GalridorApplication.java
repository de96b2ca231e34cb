package cn.galridor.geesuper;

import cn.galridor.common.BaseApplication;

/**
 * The suite's Application. It extends com.syravan.feeder.FeederApplication once the feeder module
 * compiles (FeederApplication needs FeederUtils, which reaches the feeder's BLEService and screens).
 */
public class GalridorApplication extends BaseApplication {
}
