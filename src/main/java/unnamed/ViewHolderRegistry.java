/*
 * Keeps one bind callback per list view type in a static table shared by the whole process, so a
 * row type's behaviour is registered once and then looked up on every bind. isRegistered lets a
 * holder type skip a second registration.
 */
package unnamed;

import android.util.SparseArray;

import com.valbevel.im.chat.viewholder.BaseMessageHolder;
import com.valbevel.imsdk.netty.model.MsgBean;

/**
 * What a row type does on bind, by view type: a holder type registers its callback once, and the
 * chat list hands every row of that type to it.
 */
public class ViewHolderRegistry {
    private static final SparseArray<BindCallback> CALLBACKS = new SparseArray<>();

    public interface BindCallback {
        void onBind(BaseMessageHolder holder, MsgBean msg);
    }

    public static boolean isRegistered(int viewType) {
        return CALLBACKS.get(viewType) != null;
    }

    public static void register(int viewType, BindCallback callback) {
        // SparseArray.put replaces any callback already stored for the type, so the last
        // registration wins.
        CALLBACKS.put(viewType, callback);
    }

    /** Null when no holder type registered one. */
    public static BindCallback get(int viewType) {
        return CALLBACKS.get(viewType);
    }
}
