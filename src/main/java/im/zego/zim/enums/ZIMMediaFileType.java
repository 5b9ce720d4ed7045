/*
 * Selects a media file variant, coded 1 to 4: the original file, large image, thumbnail or video
 * first frame.
 */
package im.zego.zim.enums;

public enum ZIMMediaFileType {
    ORIGINAL_FILE(1),
    LARGE_IMAGE(2),
    THUMBNAIL(3),
    VIDEO_FIRST_FRAME(4);

    private final int value;

    ZIMMediaFileType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * Returns the matching constant by linear search, or null for any code outside 1 to 4.
     */
    public static ZIMMediaFileType getZIMMediaFileType(int value) {
        for (ZIMMediaFileType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
