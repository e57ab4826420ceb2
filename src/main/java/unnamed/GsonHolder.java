/*
 * One Gson instance shared by the whole process; Gson is thread-safe, so callers may use it
 * concurrently.
 */
package unnamed;

import com.google.gson.Gson;

/** The app's shared Gson. */
public class GsonHolder {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
