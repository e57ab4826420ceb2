package backend;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the translation service (part of the backend stand-in). Nothing is translated:
 * {@code translate/text {text, targetLang}} answers the text marked with the target language,
 * "[targetLang] text". The user's balance (seed "translateBalance": uid -> characters; none =
 * unlimited) pays for the text; one it does not cover is refused with 40422.
 */
public final class TranslateService {
    private final Map<String, Integer> balances = new ConcurrentHashMap<>();

    public TranslateService(BackendServer backend, JsonObject seed) {
        if (seed.has("translateBalance")) {
            seed.getAsJsonObject("translateBalance").entrySet().forEach(e -> balances.put(e.getKey(), e.getValue().getAsInt()));
        }
        backend.route("translate/text", request -> {
            String text = request.required("text");
            String answer = "[" + request.required("targetLang") + "] " + text;
            if (balances.containsKey(request.uid) && balances.merge(request.uid, -text.length(), Integer::sum) < 0) {
                balances.merge(request.uid, text.length(), Integer::sum);
                throw new BackendServer.ApiError(40422, "translation balance used up");
            }
            return answer;
        });
    }
}
