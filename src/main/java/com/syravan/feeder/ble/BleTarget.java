/*
 * Marker type without members, used as the target argument of ValueSink.setValue.
 */
package com.syravan.feeder.ble;

public interface BleTarget {


}
