/*
 * Log directory path, empty by default, and a log size of type long, 0 by default.
 */
package im.zego.zim.entity;

public class ZIMLogConfig {
    public String logPath = "";
    public long logSize;
}
