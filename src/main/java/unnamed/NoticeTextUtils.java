/*
 * Turns a group notice into display text, giving an empty string both for a null notice and for
 * one without content.
 */
package unnamed;

import com.valbevel.imsdk.db.greendao.GroupEntity;

/**
 * The text a group notice shows (the chat banner, the notice detail): its content, or nothing for
 * no notice.
 */
public class NoticeTextUtils {
    public static CharSequence format(GroupEntity.GroupNoticeDTO notice) {
        return notice == null || notice.getContent() == null ? "" : notice.getContent();
    }
}
