/*
 * Each call appends one line, "<now> <text>", to chat.log in the app's files folder; nothing here
 * trims the file.
 */
package unnamed;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * Keeps the chat's send failures, one line each with its time, in the app's file "chat.log".
 */
public class FileLogger {
    public static void log(String text) {
        FileIOUtils.writeFileFromString(new File(Utils.getApp().getFilesDir(), "chat.log"),
                TimeUtils.getNowString() + " " + text + "\n", true);
    }
}
