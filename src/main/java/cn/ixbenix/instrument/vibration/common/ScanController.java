/*
 * Declares the controls for one scan: two state queries, start, stop, and release.
 */
package cn.ixbenix.instrument.vibration.common;

public interface ScanController {
    boolean isScanning();
    boolean isReady();
    void start();
    void stop();
    void release();
}
