/*
 * Fills a contact card row from FileMsgUtils.getCardInfo: the pair's first value loads the card
 * image and the second becomes the title.
 */
package unnamed;

import android.util.Pair;

import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.im.chat.viewholder.MessageCardHolder;
import com.valbevel.imsdk.netty.model.MsgBean;

/** Binds a contact card row (type 6): the card's avatar and name. */
public class CardViewCallback implements ViewHolderRegistry.BindCallback {
    public final int viewType;

    public CardViewCallback(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public void onBind(BaseMessageHolder holder, MsgBean msg) {
        // holder must be a MessageCardHolder, or the cast throws ClassCastException.
        Pair<String, String> card = FileMsgUtils.getCardInfo(msg, false);
        ((MessageCardHolder) holder).loadCardImage(card.first);
        ((MessageCardHolder) holder).setCardTitle(card.second);
    }
}
