/*
 * Builds XPopup popups in builder style. The setters record options, and asCustom copies them onto
 * any BasePopupView it is given and returns it; asBottomList builds the private ListPopup and
 * passes it through asCustom. None of these methods shows the popup; the caller must show the
 * returned view.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lxj.xpopup.core.AttachPopupView;
import com.lxj.xpopup.core.BasePopupView;
import com.valbevel.base.R;

import java.util.Arrays;

/**
 * Shows the app's popups (on the XPopup core).
 */
public class PopupBuilder {
    public static class Builder {
        private final Context context;
        /**
         * The boxed flags stay null until set, and asCustom overwrites a popup's own value only
         * when one was given.
         */
        private Boolean hasShadowBg;
        private Boolean dismissOnTouchOutside;
        /**
         * A primitive defaulting to false, so a list popup hides its title unless
         * setHasTitle(true) was called.
         */
        private boolean hasTitle;
        private Boolean dismissOnBackPressed;
        private Boolean autoOpenSoftInput;
        private PopupCallback popupCallback;
        /**
         * atView and the offsets reach only AttachPopupView instances, and the offsets default to
         * 0.
         */
        private View atView;
        private int offsetX;
        private int offsetY;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(Boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        public Builder dismissOnTouchOutside(Boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        public Builder dismissOnBackPressed(Boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        public Builder autoOpenSoftInput(Boolean autoOpenSoftInput) {
            this.autoOpenSoftInput = autoOpenSoftInput;
            return this;
        }

        public Builder setPopupCallback(PopupCallback popupCallback) {
            this.popupCallback = popupCallback;
            return this;
        }

        /** The view an attached popup is placed at, moved by offsetX/offsetY. */
        public Builder atView(View atView) {
            this.atView = atView;
            return this;
        }

        public Builder offsetX(int offsetX) {
            this.offsetX = offsetX;
            return this;
        }

        public Builder offsetY(int offsetY) {
            this.offsetY = offsetY;
            return this;
        }

        // Window styling and options the XPopup core here has no use for: they change nothing.
        public Builder hasStatusBarShadow(boolean hasStatusBarShadow) {
            return this;
        }

        public Builder hasStatusBar(Boolean hasStatusBar) {
            return this;
        }

        public Builder hasNavigationBar(Boolean hasNavigationBar) {
            return this;
        }

        public Builder isDarkTheme(boolean isDarkTheme) {
            return this;
        }

        public Builder isLightNavigationBar(boolean isLightNavigationBar) {
            return this;
        }

        /** A dismissed popup is dropped either way. */
        public Builder isDestroyOnDismiss(boolean isDestroyOnDismiss) {
            return this;
        }

        public Builder isRequestFocus(boolean isRequestFocus) {
            return this;
        }

        public Builder enableDrag(boolean enableDrag) {
            return this;
        }

        public Builder moveUpToKeyboard(boolean moveUpToKeyboard) {
            return this;
        }

        /** Whether a list popup shows its title line. */
        public Builder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        /**
         * Call it after the setters, because setter calls made afterwards do not reach a popup
         * already passed through here.
         */
        public BasePopupView asCustom(BasePopupView popup) {
            if (hasShadowBg != null) {
                popup.hasShadowBg = hasShadowBg;
            }
            if (dismissOnTouchOutside != null) {
                popup.dismissOnTouchOutside = dismissOnTouchOutside;
            }
            if (dismissOnBackPressed != null) {
                popup.dismissOnBackPressed = dismissOnBackPressed;
            }
            if (autoOpenSoftInput != null) {
                popup.autoOpenSoftInput = autoOpenSoftInput;
            }
            // Assigned even when null, so without setPopupCallback any callback the popup already
            // held is replaced by null.
            popup.xPopupCallback = popupCallback;
            // Other popup types ignore atView and the offsets.
            if (popup instanceof AttachPopupView) {
                ((AttachPopupView) popup).atView = atView;
                ((AttachPopupView) popup).offsetX = offsetX;
                ((AttachPopupView) popup).offsetY = offsetY;
            }
            return popup;
        }

        /**
         * A list of items; a tap closes it and reports the item. bindLayoutId holds a RecyclerView
         * "recyclerView" and a title TextView "tv_title"; each item, bindItemLayoutId, a TextView
         * "tv_text". No icons or checked item are shown (iconIds, checkedPosition).
         */
        public BasePopupView asBottomList(String title, String[] items, int[] iconIds, int checkedPosition, BottomListListener listener, int bindLayoutId, int bindItemLayoutId) {
            return asCustom(new ListPopup(context, hasTitle, title, items, listener, bindLayoutId, bindItemLayoutId));
        }
    }

    /**
     * List popup whose layouts come from the caller but whose inner views are looked up by fixed
     * ids. If a layout lacks one of those ids, findViewById returns null and onCreate throws.
     */
    private static class ListPopup extends BasePopupView {
        private final boolean hasTitle;
        private final String title;
        private final String[] items;
        private final BottomListListener listener;
        private final int layoutId;
        private final int itemLayoutId;

        ListPopup(@NonNull Context context, boolean hasTitle, String title, String[] items, BottomListListener listener, int layoutId, int itemLayoutId) {
            super(context);
            this.hasTitle = hasTitle;
            this.title = title;
            this.items = items;
            this.listener = listener;
            this.layoutId = layoutId;
            this.itemLayoutId = itemLayoutId;
        }

        @Override
        protected int getImplLayoutId() {
            // XPopup inflates this caller-given layout before onCreate runs, which is why the
            // views can be looked up there.
            return layoutId;
        }

        @Override
        protected void onCreate() {
            TextView titleTv = findViewById(R.id.tv_title);
            titleTv.setText(title);
            // GONE rather than INVISIBLE, so the list moves up into the title's space.
            titleTv.setVisibility(hasTitle ? View.VISIBLE : View.GONE);
            // Arrays.asList wraps the array without copying it, and a null items array throws
            // here.
            BaseQuickAdapter<String, BaseViewHolder> adapter = new BaseQuickAdapter<String, BaseViewHolder>(itemLayoutId, Arrays.asList(items)) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, String item) {
                    holder.setText(R.id.tv_text, item);
                }
            };
            adapter.setOnItemClickListener((a, view, position) -> {
                // Dismisses before reporting. For example, a tap on the third row of {"A","B","C"}
                // gives onSelect(2, "C").
                dismiss();
                listener.onSelect(position, items[position]);
            });
            RecyclerView recyclerView = findViewById(R.id.recyclerView);
            // LinearLayoutManager lays rows out vertically by default.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
        }
    }
}
