/*
 * Audio message whose type is always AUDIO and whose file path and duration are set once in the
 * constructor. The duration is private with a getter only, so it cannot change after construction.
 */
package im.zego.zim.entity;

import im.zego.zim.enums.ZIMMessageType;

public class ZIMAudioMessage extends ZIMMediaMessage {
    private long audioDuration;

    public ZIMAudioMessage(String fileLocalPath, long audioDuration) {
        super(ZIMMessageType.AUDIO, fileLocalPath);
        this.audioDuration = audioDuration;
    }

    public long getAudioDuration() {
        return audioDuration;
    }
}
