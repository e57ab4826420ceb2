/*
 * Gathers the helpers that chat rows use to read and show a message. It reads fields by name from
 * the message's JSON content and finds where its media is: the local file while it still exists,
 * else a server URL. It also sizes and loads images, draws a read-progress ring and fits text into
 * views. field never throws on bad content; a missing, null or unparsable field gives null, and
 * callers turn that into a default such as "", 0 or null.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.blankj.utilcode.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valbevel.im.chat.R;
import com.valbevel.imsdk.netty.model.MsgBean;
import com.valbevel.imsdk.netty.model.TextMsgContent;

/**
 * What the chat screens read from a message's content (file, voice, geo and card fields of its
 * JSON; a card is {uid, nickname, avatar}), where its media is, and how message text is fitted
 * into views.
 */
public class FileMsgUtils {

    /** A still image of a message in its row, between minWidth and maxWidth on each side. */
    public static void display(ImageView iv, View actionLayout, String url, float maxWidth, float minWidth, boolean isOwn) {
        show(iv, actionLayout, url, maxWidth, minWidth, true);
    }

    /** Like display, but an animated image (a sticker) keeps moving. */
    public static void displayAnimated(ImageView iv, View actionLayout, String url, float maxWidth, float minWidth, boolean isOwn) {
        // Both variants share show and differ only in the still flag passed to ImageLoader.
        show(iv, actionLayout, url, maxWidth, minWidth, false);
    }

    /** The image stands alone: the bubble around it (actionLayout) loses its background. */
    private static void show(ImageView iv, View actionLayout, String url, float maxWidth, float minWidth, boolean still) {
        // With equal maximum width and height, adjustViewBounds keeps the aspect ratio inside a
        // maxWidth square, so a wide image with maxWidth 200 is shown 200 wide. The minimums keep
        // tiny images at least minWidth on each side.
        iv.setAdjustViewBounds(true);
        iv.setMaxWidth((int) maxWidth);
        iv.setMaxHeight((int) maxWidth);
        iv.setMinimumWidth((int) minWidth);
        iv.setMinimumHeight((int) minWidth);
        if (actionLayout != null) {
            // The bubble's background is removed before loading, so the image is never shown
            // inside a bubble.
            actionLayout.setBackground(null);
        }
        // The same error icon serves as the placeholder while loading and as the result on
        // failure.
        ImageLoader.getInstance().load(url, still)
                .placeholder(R.drawable.error_image_icon)
                .error(R.drawable.error_image_icon)
                .into(iv);
    }

    /** A ring filled by the share of the recipients who have read the message. */
    public static Bitmap createReadStatusIcon(Context context, int totalCount, int readCount) {
        // A 16dp square in pixels; density 2 gives 32 px and a 4-px stroke.
        int size = (int) (16 * context.getResources().getDisplayMetrics().density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size / 8f);
        // Inset by size/8 on every side, which is more than half the stroke width, so the ring's
        // stroke stays inside the bitmap.
        RectF oval = new RectF(size / 8f, size / 8f, size * 7 / 8f, size * 7 / 8f);
        paint.setColor(Color.LTGRAY);
        canvas.drawOval(oval, paint);
        paint.setColor(Color.parseColor("#34A853"));
        // The arc starts at 12 o'clock (-90°) and sweeps clockwise by the read share, so 3 of 4
        // read gives 270°. A totalCount of 0 divides by 1 instead.
        canvas.drawArc(oval, -90, 360f * readCount / Math.max(totalCount, 1), false, paint);
        return bitmap;
    }

    /**
     * Sets name + suffix, and when that does not fit the view's lines, cuts the name short with
     * an ellipsis, keeping its last keep characters and the whole suffix ("long…me.pdf").
     */
    public static void setNameWithSuffix(TextView tv, String name, String suffix, int keep) {
        name = name == null ? "" : name;
        TextPaint paint = tv.getPaint();
        // The width available is one line's inner width times the line count, an estimate that
        // ignores where lines break; a maxLines below 1 counts as one line. With no line limit
        // set, getMaxLines is Integer.MAX_VALUE, so the width is huge and the full text is always
        // shown.
        float width = (tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight()) * (float) Math.max(1, tv.getMaxLines());
        // The text is left uncut when the view is not laid out yet (width 0), when it fits, or
        // when the name is no longer than keep.
        if (width <= 0 || paint.measureText(name + suffix) <= width || name.length() <= keep) {
            tv.setText(name + suffix);
            return;
        }
        // With name "annual_report_final", keep 3 and suffix ".pdf", the tail is "nal.pdf". The
        // head "annual_report_fi" is ellipsized into the width left after the tail.
        String tail = name.substring(name.length() - keep) + suffix;
        CharSequence head = TextUtils.ellipsize(name.substring(0, name.length() - keep), paint,
                width - paint.measureText(tail), TextUtils.TruncateAt.END);
        tv.setText(head + tail);
    }

    /** The text of a text message; oneLine puts its line breaks on one line. */
    public static String getTextContent(MsgBean msg, boolean oneLine) {
        TextMsgContent content = msg.getTextMsgContent();
        // A missing content object, or content without text, gives "".
        String text = content == null || content.getContent() == null ? "" : content.getContent();
        return oneLine ? text.replace('\n', ' ') : text;
    }

    /** File name and size in bytes of a file message. */
    public static Pair<String, Long> getFileInfo(MsgBean msg) {
        JsonElement size = field(msg, "fileSize");
        JsonElement name = field(msg, "fileName");
        // Fields from the JSON content win. Without fileName the bean's own file name is used, and
        // without fileSize the size is 0.
        return new Pair<>(name != null ? name.getAsString() : msg.getFileName(), size != null ? size.getAsLong() : 0L);
    }

    public static String getGeoAddress(MsgBean msg) {
        JsonElement address = field(msg, "address");
        return address != null ? address.getAsString() : "";
    }

    /** Of a card message: (withUid ? uid : avatar, nickname). */
    public static Pair<String, String> getCardInfo(MsgBean msg, boolean withUid) {
        // When withUid is false, the avatar takes the first place instead of the uid.
        JsonElement first = field(msg, withUid ? "uid" : "avatar");
        JsonElement name = field(msg, "nickname");
        return new Pair<>(first != null ? first.getAsString() : null, name != null ? name.getAsString() : "");
    }

    /** (name, uid) of the card's user when fromCard and it is a card, else of the sender. */
    public static Pair<String, String> getSenderPair(MsgBean msg, boolean fromCard) {
        // Type 6 is read as a card. The card pair is swapped so that both branches return (name,
        // uid).
        if (fromCard && msg.getMessageType() == 6) {
            Pair<String, String> card = getCardInfo(msg, true);
            return new Pair<>(card.second, card.first);
        }
        return new Pair<>(msg.getFromNickName(), msg.getFromRealUid());
    }

    /** (whether it is on this device, the path or URL to play or show). */
    public static Pair<Boolean, String> getMediaPath(MsgBean msg) {
        // A recorded local path whose file has since been deleted falls through to the download
        // URL.
        if (!TextUtils.isEmpty(msg.getLocalFilePath()) && FileUtils.isFileExists(msg.getLocalFilePath())) {
            return new Pair<>(true, msg.getLocalFilePath());
        }
        return new Pair<>(false, toDownloadUrl(msg.getFilePath()));
    }

    public static String getThumbUrl(String thumbPath) {
        return toDownloadUrl(thumbPath);
    }

    /** A stored file's URL: as it is when absolute, else under the server address. */
    public static String toDownloadUrl(String filePath) {
        // A null or empty path, and any path containing "://", is returned unchanged.
        if (TextUtils.isEmpty(filePath) || filePath.contains("://")) {
            return filePath;
        }
        // One leading slash is dropped, so "/img/a.png" becomes the server URL followed by
        // "img/a.png", with no double slash when the server address ends in one.
        return UserSettings.getInstance().getServerUrl() + (filePath.startsWith("/") ? filePath.substring(1) : filePath);
    }

    /** A field of the message's JSON content, or null. */
    private static JsonElement field(MsgBean msg, String name) {
        try {
            // The whole content is parsed on every call. Non-object or malformed content raises a
            // RuntimeException, which is caught below.
            JsonElement value = JsonParser.parseString(msg.getContent()).getAsJsonObject().get(name);
            return value == null || value.isJsonNull() ? null : value;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
