/*
 * Replaces characters in place in a StringBuilder, so every index stays valid. Tabs are ISO
 * control characters and become spaces; only \n and \r are kept.
 */
package unnamed;

/**
 * Cleans the text of an outgoing message without changing its length (the mentions are put back
 * at their offsets afterwards): control characters other than line breaks become spaces.
 */
public class TextFilter {
    public static String filter(String text) {
        StringBuilder builder = new StringBuilder(text);
        for (int i = 0; i < builder.length(); i++) {
            char c = builder.charAt(i);
            if (Character.isISOControl(c) && c != '\n' && c != '\r') {
                builder.setCharAt(i, ' ');
            }
        }
        return builder.toString();
    }
}
