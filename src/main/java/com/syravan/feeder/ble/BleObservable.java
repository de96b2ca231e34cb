package com.syravan.feeder.ble;

import com.syravan.feeder.FeederUtils;

import java.util.ArrayList;
import java.util.List;

public class BleObservable implements BleTarget {
    private List<ValueSink> listeners = new ArrayList<>();
    /**
     * Process-wide singleton; the constructor is private.
     */
    public static BleObservable instance = new BleObservable();
    private String tag = "BLEObservable";

    private BleObservable() {
        FeederUtils.logPair(tag, "BLEObservable() ");
    }

    public void clearListeners() {
        FeederUtils.logPair(tag, "clear");
        listeners.clear();
    }

    /**
     * Duplicates, compared with equals, are ignored, so a listener is notified once per call.
     */
    public void addListener(ValueSink listener) {
        if(!listeners.contains(listener)) {
            listeners.add(listener);
            FeederUtils.logPair(tag, "add ok " + listeners.size());
        } else {
            FeederUtils.logPair(tag, "add fail");
        }
    }

    /**
     * Null entries are skipped. Listeners run in insertion order on the caller's thread, over a
     * copy of the list, so a listener may add or remove listeners from its callback.
     */
    public void notifyListeners(String param, Object value) {
        for(ValueSink listener : new ArrayList<>(listeners)) {
            if(listener!=null) {
                listener.setValue(this, param, value);
            }
        }
    }

    public void removeListener(ValueSink listener) {
        // Null is ignored without logging.
        if (listener!=null){
            if(listeners.remove(listener)) {
                FeederUtils.logPair(tag, "remove ok");
            } else {
                FeederUtils.logPair(tag, "remove fail");
            }
        }
    }
}
