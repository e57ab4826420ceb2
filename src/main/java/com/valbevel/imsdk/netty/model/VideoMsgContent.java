/*
 * obtain records both paths, which are transient and so left out of serialization, and reads the
 * video's file name and byte length from disk.
 */
package com.valbevel.imsdk.netty.model;

import java.io.File;

/**
 * The content of a video message (type 2): the video and its first-frame thumbnail.
 */
public class VideoMsgContent {
    transient String path;
    transient String thumbPath;
    private String fileName;
    private long fileSize;

    public static VideoMsgContent obtain(String videoPath, String thumbPath) {
        VideoMsgContent content = new VideoMsgContent();
        content.path = videoPath;
        content.thumbPath = thumbPath;
        // videoPath must be non-null; File.length gives 0 for a missing file.
        content.fileName = new File(videoPath).getName();
        content.fileSize = new File(videoPath).length();
        return content;
    }
}
