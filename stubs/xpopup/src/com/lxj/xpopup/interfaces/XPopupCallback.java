/*
 * Stand-in for XPopup's XPopupCallback (com.lxj.xpopup is not served from any repository): only
 * the dismiss event, the one the app's code listens to.
 */
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);
}
