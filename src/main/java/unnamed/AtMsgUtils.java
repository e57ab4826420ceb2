/*
 * One static check, built on AtUser equality by uid.
 */
package unnamed;

import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

/**
 * Mentions in text messages.
 */
public class AtMsgUtils {
    /** Whether the text message mentions the signed-in user, or everyone ("-1"). */
    public static boolean isAtMe(MsgBean msg) {
        // Null content gives false. Otherwise it is true when the uids match, e.g. mentions ["42"]
        // with signed-in uid "42", or when a "-1" entry is present.
        TextMsgContent content = msg.getTextMsgContent();
        return content != null && (content.getAtUsers().contains(new TextMsgContent.AtUser(CurrentUser.getUid()))
                || content.getAtUsers().contains(new TextMsgContent.AtUser("-1")));
    }
}
