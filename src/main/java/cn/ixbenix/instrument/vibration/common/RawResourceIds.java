/*
 * Holds int identifier constants, one per topic and language suffix; all are compile-time
 * constants except awscredentials, which the static initializer assigns.
 */
package cn.ixbenix.instrument.vibration.common;

public final class RawResourceIds {

  public static final int about_cn = 2131558400;
  public static final int about_cn_vt300 = 2131558401;
  public static final int about_en = 2131558402;
  public static final int about_en_vt300 = 2131558403;
  public static final int about_tw = 2131558404;
  /**
   * A blank final assigned in the static block is not a constant variable in Java, so unlike the
   * others it is not inlined into callers and cannot serve as a switch case label.
   */
  public static final int awscredentials;
  public static final int byte_stream_cn = 2131558406;
  public static final int byte_stream_en = 2131558407;
  public static final int byte_stream_tw = 2131558408;
  public static final int cmd_line_cn = 2131558409;
  public static final int cmd_line_en = 2131558410;
  public static final int cmd_line_tw = 2131558411;
  public static final int key_board_cn = 2131558415;
  public static final int key_board_en = 2131558416;
  public static final int key_board_tw = 2131558417;

  static {
    awscredentials = 2131558405;
  }
}
