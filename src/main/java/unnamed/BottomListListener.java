/*
 * Receives both the chosen row's index and its shown text.
 */
package unnamed;

/**
 * The pick in a list popup (PopupBuilder.Builder.asBottomList).
 */
public interface BottomListListener {
    void onSelect(int position, String text);
}
