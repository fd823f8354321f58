/*
 * Callback before a call starts: when it is ready, and when Bluetooth connects.
 */
package by.zenvelia.uaround.interfaces;

public interface IPreCall {
    void onReady();

    void onBluetoothConnected();
}
