/*
 * Send options; priority defaults to LOW and pushConfig starts null.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessagePriority;

public class ZIMMessageSendConfig {
    public ZIMMessagePriority priority = ZIMMessagePriority.LOW;
    public ZIMPushConfig pushConfig;
}
