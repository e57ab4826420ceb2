/*
 * Turns a server error code into display text. It looks up, at runtime, a string resource named
 * "business_code_" plus the code, so adding such a resource is enough to give that code its own
 * text.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.valbevel.base.R;

/**
 * The text of a server error code: the string "business_code_&lt;code&gt;" when the app has one,
 * else the server's own message, else the bare code.
 */
public class ErrorCodes {
    private static final ErrorCodes INSTANCE = new ErrorCodes();

    public static ErrorCodes getInstance() {
        return INSTANCE;
    }

    public String getMessage(int code, String fallback) {
        Context context = MessageStore.getInstance().getContext();
        // getIdentifier returns 0 when no resource has that name, which selects the fallback.
        int resId = context.getResources().getIdentifier("business_code_" + code, "string", context.getPackageName());
        if (resId != 0) {
            return context.getString(resId);
        }
        // A null or empty fallback gives the generic unknown-code string, formatted with the code.
        return TextUtils.isEmpty(fallback) ? context.getString(R.string.error_code_unknown, code) : fallback;
    }
}
