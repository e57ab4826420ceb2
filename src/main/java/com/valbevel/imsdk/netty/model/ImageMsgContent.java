/*
 * Like FileMsgContent, plus a thumbnail path. Both paths are transient, so only name and size go
 * into the JSON. MsgBean.obtainImageMsg copies the paths into localFilePath, filePath and
 * localFileThumbPath.
 */
package com.valbevel.imsdk.netty.model;

import java.io.File;

/**
 * The content of an image message (type 1). Without a thumbnail the image itself is shown.
 */
public class ImageMsgContent {
    transient String path;
    transient String thumbPath;
    private String fileName;
    private long fileSize;

    public static ImageMsgContent obtain(String path, String thumbPath) {
        ImageMsgContent content = new ImageMsgContent();
        content.path = path;
        content.thumbPath = thumbPath;
        content.fileName = new File(path).getName();
        content.fileSize = new File(path).length();
        return content;
    }
}
