/*
 * obtain keeps the path, which is transient and so not serialized, takes the file name, and reads
 * the length from the file's media metadata.
 */
package com.valbevel.imsdk.netty.model;

import android.media.MediaMetadataRetriever;

import java.io.File;

/**
 * The content of a voice message (type 4): the recording and its length in ms (0 when the
 * recording cannot be read).
 */
public class VoiceMsgContent {
    transient String path;
    private String fileName;
    private long duration;

    public static VoiceMsgContent obtain(String path) {
        VoiceMsgContent content = new VoiceMsgContent();
        content.path = path;
        content.fileName = new File(path).getName();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A bad path makes setDataSource throw, and missing metadata comes back null, on which
            // parseLong throws NumberFormatException. Both land in the catch, so the duration is
            // 0.
            content.duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            content.duration = 0;
        }
        return content;
    }
}
