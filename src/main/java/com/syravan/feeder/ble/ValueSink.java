/*
 * Declares one callback that hands a named value of any type to a BleTarget.
 */
package com.syravan.feeder.ble;

public interface ValueSink {


	public void setValue(BleTarget target, String name, Object value);

}
