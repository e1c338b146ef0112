/*
 * Callback that receives the exception when the device's advertising ID cannot be obtained.
 */
package nl.taltaro.tweevoortwaalf.services.comscore;

public interface DeviceIdListener {

    void onDeviceIdNotAvailable(Exception e);

}
