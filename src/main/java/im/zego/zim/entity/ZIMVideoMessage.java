/*
 * Video message built on ZIMMediaMessage. The constructor fixes the type to VIDEO, passes the
 * local path up and stores the duration, which has no setter. Of the first-frame fields, only the
 * download URL has a getter and setter; the local path and size have none.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMVideoMessage extends ZIMMediaMessage {
    private long videoDuration;
    private String videoFirstFrameDownloadUrl;
    private String videoFirstFrameLocalPath;
    private int videoFirstFrameWidth;
    private int videoFirstFrameHeight;

    public ZIMVideoMessage(String fileLocalPath, long videoDuration) {
        super(ZIMMessageType.VIDEO, fileLocalPath);
        this.videoDuration = videoDuration;
    }

    public long getVideoDuration() {
        return videoDuration;
    }

    public String getVideoFirstFrameDownloadUrl() {
        return videoFirstFrameDownloadUrl;
    }

    public void setVideoFirstFrameDownloadUrl(String videoFirstFrameDownloadUrl) {
        this.videoFirstFrameDownloadUrl = videoFirstFrameDownloadUrl;
    }
}
