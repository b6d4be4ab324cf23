/*
 * An empty final class with only a public no-argument constructor and no state.
 */
package cylalio.mobile.wtk.midp20;

public final class DeviceAdapter {

    public DeviceAdapter() {
    }
}
