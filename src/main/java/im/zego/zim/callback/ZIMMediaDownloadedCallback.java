/*
 * Two-method listener: one method reports completion with an error, the other reports progress as
 * current and total sizes in longs.
 */
package im.zego.zim.callback;

import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMMediaMessage;

public interface ZIMMediaDownloadedCallback {
    void onMediaDownloaded(ZIMMediaMessage message, ZIMError errorInfo);
    /**
     * Both counts are longs, so files larger than 2 GB do not overflow; the fraction done is
     * currentFileSize / totalFileSize.
     */
    void onMediaDownloadingProgress(ZIMMediaMessage message, long currentFileSize, long totalFileSize);
}
