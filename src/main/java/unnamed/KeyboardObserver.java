/*
 * Listens to every global layout of the content view and compares the window's visible frame with
 * the decor view to decide whether the keyboard shows. release must be called to stop listening.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells its listener when the soft keyboard opens or closes over the activity, with the keyboard's
 * height in px (less the listener's offset): the window's visible frame ends above it.
 */
public class KeyboardObserver implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View decorView;
    private final View contentView;
    private KeyboardListener listener;
    private boolean showing;

    public KeyboardObserver(Activity activity, View contentView) {
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect frame = new Rect();
        decorView.getWindowVisibleDisplayFrame(frame);
        // The keyboard height is the part of the decor view below the visible frame: a decor view
        // of 2000 px with a frame bottom of 1200 gives 800.
        int height = decorView.getHeight() - frame.bottom;
        // More than a quarter of the window counts as a keyboard, so a smaller cut such as a
        // navigation bar does not; at 2000 px the cut-off is 500.
        boolean nowShowing = height > decorView.getHeight() / 4;
        // The listener hears only changes between shown and hidden, not each resize while the
        // keyboard stays shown.
        if (nowShowing != showing && listener != null) {
            showing = nowShowing;
            listener.onKeyboardChanged(showing, height - listener.getOffset());
        }
    }

    public void release() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    public interface KeyboardListener {
        void onKeyboardChanged(boolean showing, int offset);

        int getOffset();
    }
}
