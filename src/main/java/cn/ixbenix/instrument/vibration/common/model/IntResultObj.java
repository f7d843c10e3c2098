package cn.ixbenix.instrument.vibration.common.model;

/**
 * Result of an upload or export step: result 0 means success, 1 to 3 are error codes, and msg
 * carries the reason (or, on success, an optional note such as "File:" and a path).
 */
public class IntResultObj {

    private int result;
    private String msg;

    public IntResultObj(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }
}
