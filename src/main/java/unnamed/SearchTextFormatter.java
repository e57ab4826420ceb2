/*
 * Normalises search keywords with two regex passes before they are matched.
 */
package unnamed;

/** Keywords of the text-message history search. */
public class SearchTextFormatter {
    /** Without zero-width spaces, each run of white space (full-width too) as one space, trimmed. */
    public static String formatKeyword(String keyword) {
        return keyword.replaceAll("[\\u200B\\u2060\\uFEFF]", "").replaceAll("[\\s\\p{Z}]+", " ").trim();
    }
}
