/*
 * Image message built on ZIMMediaMessage. The constructor fixes the type to IMAGE and hands the
 * local file path to the parent. The class adds URLs, local paths and dimensions for the thumbnail
 * and large image. Only the two download URLs have a getter and a setter; the other added fields
 * have no accessors in this class.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMImageMessage extends ZIMMediaMessage {
    private String thumbnailDownloadUrl;
    private String thumbnailLocalPath;
    private String largeImageDownloadUrl;
    private String largeImageLocalPath;
    private int originalImageWidth;
    private int originalImageHeight;
    private int largeImageWidth;
    private int largeImageHeight;
    private int thumbnailWidth;
    private int thumbnailHeight;

    public ZIMImageMessage(String fileLocalPath) {
        super(ZIMMessageType.IMAGE, fileLocalPath);
    }

    public String getThumbnailDownloadUrl() {
        return thumbnailDownloadUrl;
    }

    public void setThumbnailDownloadUrl(String thumbnailDownloadUrl) {
        this.thumbnailDownloadUrl = thumbnailDownloadUrl;
    }

    public String getLargeImageDownloadUrl() {
        return largeImageDownloadUrl;
    }

    public void setLargeImageDownloadUrl(String largeImageDownloadUrl) {
        this.largeImageDownloadUrl = largeImageDownloadUrl;
    }
}
