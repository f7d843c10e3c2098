package cn.ixbenix.instrument.vibration.common.model;

/**
 * Success flag of a write or upload step, with the reason when it failed.
 */
public class BooleanResultObj {

    private boolean success;
    private String msg;

    public BooleanResultObj(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
