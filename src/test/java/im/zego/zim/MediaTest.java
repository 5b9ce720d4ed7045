/*
 * Checks sending and downloading media messages between alice and bob: an image round trip through
 * a chosen cache folder, upload and download progress steps, audio and video durations, and the
 * errors for a missing file or an unknown URL. Bob's handler puts every received peer or group
 * message into received, and tests read the media message back from there to download it. The sent
 * and downloaded helpers record one row per finished send or download and append each progress
 * report to a caller's list as a current/total pair. Each test writes its source files into a
 * fresh temporary folder.
 */
package im.zego.zim;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import im.zego.zim.callback.ZIMEventHandler;
import im.zego.zim.callback.ZIMMediaDownloadedCallback;
import im.zego.zim.callback.ZIMMediaMessageSentCallback;
import im.zego.zim.entity.ZIMAudioMessage;
import im.zego.zim.entity.ZIMCacheConfig;
import im.zego.zim.entity.ZIMError;
import im.zego.zim.entity.ZIMFileMessage;
import im.zego.zim.entity.ZIMImageMessage;
import im.zego.zim.entity.ZIMMediaMessage;
import im.zego.zim.entity.ZIMMessage;
import im.zego.zim.entity.ZIMVideoMessage;
import im.zego.zim.enums.ZIMConversationType;
import im.zego.zim.enums.ZIMErrorCode;
import im.zego.zim.enums.ZIMMediaFileType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MediaTest extends ZIMTestBase {

    /**
     * Filled by bob's handler in arrival order, and tests index it in send order.
     */
    private final List<ZIMMessage> received = new ArrayList<>();
    private ZIM alice;
    private ZIM bob;
    private File folder;

    private final ZIMEventHandler handler = new ZIMEventHandler() {
        @Override
        public void onReceivePeerMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromUserID) {
            received.addAll(messageList);
        }

        @Override
        public void onReceiveGroupMessage(ZIM zim, ArrayList<ZIMMessage> messageList, String fromGroupID) {
            received.addAll(messageList);
        }
    };

    @Before
    public void twoUsers() throws Exception {
        alice = login("alice", null);
        bob = login("bob", handler);
        folder = Files.createTempDirectory("zim").toFile();
    }

    /**
     * Writes size bytes of i*7 cut to a byte, so the downloaded copy can be compared byte for
     * byte. The size is part of the name, for example photo1000.png, so files of different sizes
     * in one test do not overwrite each other.
     */
    private String file(int size) throws Exception {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            data[i] = (byte) (i * 7);
        }
        File file = new File(folder, "photo" + size + ".png");
        Files.write(file.toPath(), data);
        return file.getPath();
    }

    private ZIMMediaMessageSentCallback sent(List<Long> progress) {
        return new ZIMMediaMessageSentCallback() {
            @Override
            public void onMessageSent(ZIMMediaMessage message, ZIMError errorInfo) {
                // The row holds only whether a download URL was assigned, not the URL itself.
                record("sent", message.getFileDownloadUrl() != null && !message.getFileDownloadUrl().isEmpty(), errorInfo.code);
            }

            @Override
            public void onMediaUploadingProgress(ZIMMediaMessage message, long currentFileSize, long totalFileSize) {
                progress.add(currentFileSize);
                progress.add(totalFileSize);
            }
        };
    }

    private ZIMMediaDownloadedCallback downloaded(List<Long> progress) {
        return new ZIMMediaDownloadedCallback() {
            @Override
            public void onMediaDownloaded(ZIMMediaMessage message, ZIMError errorInfo) {
                record("downloaded", message.getFileLocalPath(), errorInfo.code);
            }

            @Override
            public void onMediaDownloadingProgress(ZIMMediaMessage message, long currentFileSize, long totalFileSize) {
                progress.add(currentFileSize);
                progress.add(totalFileSize);
            }
        };
    }

    @Test
    public void anImageSentIsDownloadedIntoTheCacheFolder() throws Exception {
        String path = file(1000);
        alice.sendMediaMessage(new ZIMImageMessage(path), "bob", ZIMConversationType.PEER, null, sent(new ArrayList<>()));
        idle();
        assertArrayEquals(new Object[] {"sent", true, ZIMErrorCode.SUCCESS}, last());
        ZIMImageMessage image = (ZIMImageMessage) received.get(0);
        // For an image, the large-image URL is the same as the file's download URL.
        assertEquals(image.getFileDownloadUrl(), image.getLargeImageDownloadUrl());

        File cache = new File(folder, "cache");
        ZIMCacheConfig config = new ZIMCacheConfig();
        config.cachePath = cache.getPath();
        // The static cache config is set before the download, so the file lands directly in
        // folder/cache.
        ZIM.setCacheConfig(config);
        bob.downloadMediaFile(image, ZIMMediaFileType.ORIGINAL_FILE, downloaded(new ArrayList<>()));
        idle();
        // last()[1] is the local path and last()[2] is the error code, in the order the downloaded
        // callback records them.
        File downloaded = new File((String) last()[1]);
        assertEquals(ZIMErrorCode.SUCCESS, last()[2]);
        assertEquals(cache, downloaded.getParentFile());
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(downloaded.toPath()));
    }

    @Test
    public void progressEndsAtTheFileSize() throws Exception {
        List<Long> uploading = new ArrayList<>();
        alice.sendMediaMessage(new ZIMFileMessage(file(10000)), "bob", ZIMConversationType.PEER, null, sent(uploading));
        idle();
        // For 10000 bytes there are three reports, at 4096, 8192 and 10000, each followed by the
        // total of 10000. The download reports the same steps.
        assertEquals(List.of(4096L, 10000L, 8192L, 10000L, 10000L, 10000L), uploading);

        List<Long> downloading = new ArrayList<>();
        bob.downloadMediaFile((ZIMMediaMessage) received.get(0), ZIMMediaFileType.ORIGINAL_FILE, downloaded(downloading));
        idle();
        assertEquals(List.of(4096L, 10000L, 8192L, 10000L, 10000L, 10000L), downloading);
        // The downloaded file lands under the application's cache directory here.
        assertTrue(((String) last()[1]).startsWith(RuntimeEnvironment.getApplication().getCacheDir().getPath()));
    }

    @Test
    public void audioAndVideoKeepTheirDurations() throws Exception {
        // Creating the group makes the video go to bob as a group message. Both messages reach
        // received in send order, audio first.
        alice.createGroup(GroupTest.group("g1"), List.of("bob"), (info, members, errors, error) -> { });
        alice.sendMediaMessage(new ZIMAudioMessage(file(10), 3000), "bob", ZIMConversationType.PEER, null, sent(new ArrayList<>()));
        alice.sendMediaMessage(new ZIMVideoMessage(file(20), 9000), "g1", ZIMConversationType.GROUP, null, sent(new ArrayList<>()));
        idle();
        assertEquals(3000, ((ZIMAudioMessage) received.get(0)).getAudioDuration());
        ZIMVideoMessage video = (ZIMVideoMessage) received.get(1);
        assertEquals(9000, video.getVideoDuration());
        // A video's first frame can be downloaded as well as the original file.
        bob.downloadMediaFile(video, ZIMMediaFileType.VIDEO_FIRST_FRAME, downloaded(new ArrayList<>()));
        idle();
        assertEquals(ZIMErrorCode.SUCCESS, last()[2]);
    }

    @Test
    public void missingFilesAndUnknownUrlsFail() {
        // The path names a file that was never written, so the send fails with FILE_NOT_EXIST and
        // no download URL is set.
        alice.sendMediaMessage(new ZIMFileMessage(new File(folder, "none").getPath()), "bob", ZIMConversationType.PEER, null, sent(new ArrayList<>()));
        ZIMFileMessage unknown = new ZIMFileMessage("");
        // No upload produced this URL, so downloading from it gives MEDIA_NOT_EXIST.
        unknown.setFileDownloadUrl("zim-standin://files/99/none");
        bob.downloadMediaFile(unknown, ZIMMediaFileType.ORIGINAL_FILE, downloaded(new ArrayList<>()));
        idle();
        assertArrayEquals(new Object[] {"sent", false, ZIMErrorCode.FILE_NOT_EXIST}, answers.get(0));
        assertEquals(ZIMErrorCode.MEDIA_NOT_EXIST, answers.get(1)[2]);
        // The failed send delivers nothing to bob.
        assertEquals(0, received.size());
    }
}
