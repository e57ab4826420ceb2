/*
 * Holds the emoji panel's data for the signed-in user. The built-in package is rebuilt from
 * EmojiRegistry on each request, while the single collected-sticker package lives in this
 * singleton. init drops the previous user's stickers when the uid changes. loadPackages replaces
 * the collection with the server's list, and addCollectedSticker appends one sticker and notifies
 * the registered listeners. getBigPackages hands out that same package object, so the panel sees
 * changes without fetching again.
 */
package unnamed;

import android.content.Context;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;
import com.valbevel.base.http.HttpData;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.api.StickersCollectListApi;
import com.valbevel.im.chat.bean.BigEmojiPackage;
import com.valbevel.im.chat.bean.EmojiBean;
import com.valbevel.im.chat.bean.EmojiPackage;
import com.valbevel.im.chat.bean.StickersBean;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The emoji panel's packages: the built-in emojis, and the signed-in user's collected stickers
 * (as the server last gave them, with those collected since). Listeners hear when they change.
 */
public class EmojiManager {
    private static final EmojiManager INSTANCE = new EmojiManager();

    /**
     * Copy-on-write, so a listener may add or remove itself while listeners are being notified
     * without a ConcurrentModificationException.
     */
    private final List<EmojiModifyListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * One package object shared with every caller of getBigPackages. Its sticker list is cleared
     * and refilled but never replaced.
     */
    private final BigEmojiPackage collected = new BigEmojiPackage("collect", StringUtils.getString(R.string.emoji_package_collect));
    private String userUid;

    public static EmojiManager getInstance() {
        return INSTANCE;
    }

    /** Another user than before starts with an empty collection. */
    public void init(Context context, String userUid) {
        // Calling again with the same uid keeps the stickers. userUid must not be null, because
        // equals is called on it.
        if (!userUid.equals(this.userUid)) {
            this.userUid = userUid;
            collected.stickers.clear();
        }
    }

    /** A new list holding the built-in emoji package (its emojis, then the delete key). */
    public static List<EmojiPackage> getDefaultPackages() {
        EmojiPackage emoji = new EmojiPackage("emoji", StringUtils.getString(R.string.emoji_package_emoji));
        // Type 1 marks a built-in emoji. Its index i matches its code in EmojiRegistry.emojiNames,
        // so the first image gets index 0.
        for (int i = 0; i < EmojiRegistry.emojiIds.length; i++) {
            emoji.emojis.add(new EmojiBean(EmojiRegistry.emojiIds[i], 1, i));
        }
        // The delete key goes last, with type 2 and index -1, since it has no code.
        emoji.emojis.add(new EmojiBean(R.drawable.ic_emoji_delete, 2, -1));
        List<EmojiPackage> packages = new ArrayList<>();
        packages.add(emoji);
        return packages;
    }

    /** The packages shown without the tab bar: the built-in emojis. */
    public static List<EmojiPackage> getFavoritePackages() {
        // Returns a fresh list on each call, with the same content as getDefaultPackages.
        return getDefaultPackages();
    }

    public List<BigEmojiPackage> getBigPackages() {
        List<BigEmojiPackage> packages = new ArrayList<>();
        packages.add(collected);
        return packages;
    }

    /** Fetches the user's collected stickers from the server; the callback hears whether that worked. */
    public void loadPackages(Utils.Consumer<Boolean> callback) {
        // The request is posted with an empty listener, so no progress is shown.
        HttpHelper.post(null, new StickersCollectListApi(), new HttpCallback<HttpData<List<StickersBean>>>(new EmptyHttpListener<>()) {
            @Override
            public void onSucceed(HttpData<List<StickersBean>> data) {
                // The server's list replaces the whole collection, including any stickers added
                // locally since the last load.
                collected.stickers.clear();
                collected.stickers.addAll(data.getData());
                // Only the callback hears of the reload; listeners are not notified here.
                callback.accept(true);
            }

            @Override
            public void onFail(Exception e) {
                callback.accept(false);
            }
        });
    }

    public void addCollectedSticker(StickersBean sticker) {
        collected.stickers.add(sticker);
        // Listeners hear onEmojiPageChanged; nothing in this class calls onPackagesChanged.
        for (EmojiModifyListener listener : listeners) {
            listener.onEmojiPageChanged();
        }
    }

    public void addOnEmojiModifyListener(EmojiModifyListener listener) {
        listeners.add(listener);
    }

    public void removeOnEmojiModifyListener(EmojiModifyListener listener) {
        listeners.remove(listener);
    }

    public interface EmojiModifyListener {
        void onPackagesChanged();

        void onEmojiPageChanged();
    }
}
