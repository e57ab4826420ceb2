/*
 * Gives onDismiss an empty body, so a subclass overrides it only when it needs to react to
 * dismissal.
 */
package unnamed;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.XPopupCallback;

/**
 * Hears a popup's events (given to PopupBuilder.Builder.setPopupCallback); override what you need.
 */
public class PopupCallback implements XPopupCallback {
    @Override
    public void onDismiss(BasePopupView popupView) {
    }
}
