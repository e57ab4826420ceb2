/*
 * obtain reads the name and size from disk at call time; File.length gives 0 for a missing file.
 * path is transient, so Gson leaves it out, and MsgBean.obtainFileMsg copies it onto the message.
 */
package com.valbevel.imsdk.netty.model;

import java.io.File;

/**
 * The content of a file message (type 5): the file's name and size. The local path goes on the
 * message, not over the wire.
 */
public class FileMsgContent {
    transient String path;
    private String fileName;
    private long fileSize;

    public static FileMsgContent obtain(String path) {
        FileMsgContent content = new FileMsgContent();
        File file = new File(path);
        content.path = path;
        content.fileName = file.getName();
        content.fileSize = file.length();
        return content;
    }
}
