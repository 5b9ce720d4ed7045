/*
 * Message query options: a message to continue from, a count and a reverse flag; they default to
 * null, 0 and false.
 */
package im.zego.zim.entity;

public class ZIMMessageQueryConfig {
    public ZIMMessage nextMessage;
    public int count;
    public boolean reverse;
}
