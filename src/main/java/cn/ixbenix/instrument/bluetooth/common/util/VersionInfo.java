package cn.ixbenix.instrument.bluetooth.common.util;

/**
 * One entry of version.json, filled by gson; errMsg is set instead when the check failed.
 */
public class VersionInfo {

    private String packageName;
    private String errMsg;

    public String getPackageName() {
        return packageName;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
