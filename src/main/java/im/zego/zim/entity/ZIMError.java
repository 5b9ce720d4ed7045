package im.zego.zim.entity;

import im.zego.zim.enums.ZIMErrorCode;

/**
 * Pairs a ZIMErrorCode with a message; a new instance reports SUCCESS with an empty message until
 * the setters change it.
 */
public class ZIMError {
    public ZIMErrorCode code = ZIMErrorCode.SUCCESS;
    public String message = "";

    public void setCode(ZIMErrorCode code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
