package backend;

import com.google.gson.JsonObject;

/**
 * Stand-in for the translation service (part of the backend stand-in). Nothing is translated:
 * {@code translate/text {text, targetLang}} answers the text marked with the target language,
 * "[targetLang] text".
 */
public final class TranslateService {
    public TranslateService(BackendServer backend, JsonObject seed) {
        backend.route("translate/text", request ->
                "[" + request.required("targetLang") + "] " + request.required("text"));
    }
}
