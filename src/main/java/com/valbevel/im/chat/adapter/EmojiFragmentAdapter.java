/*
 * Feeds a ViewPager2 with one page fragment per emoji package. Each page created is kept in a
 * SparseArray by position, so refreshAll and refreshPage can push the current package into it
 * again. A page stores its package and listener in bind, which draws at once if the view exists
 * and otherwise leaves drawing to onCreateView; bind and view creation can therefore come in
 * either order. Sticker packages get a 4-column grid that sends a rolled sticker; emoji packages
 * get a 7-column grid where the delete item calls onEmojiDeleted.
 */
package com.valbevel.im.chat.adapter;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.valbevel.im.chat.R;
import com.valbevel.im.chat.bean.BigEmojiPackage;
import com.valbevel.im.chat.bean.EmojiBean;
import com.valbevel.im.chat.bean.EmojiPackage;
import com.valbevel.im.chat.bean.StickersBean;

import java.util.List;

import unnamed.ImageLoader;

/**
 * The emoji panel's pages, one per package: a grid of emojis with the delete key, or of stickers.
 */
public class EmojiFragmentAdapter extends FragmentStateAdapter {
    private final EmojiClickListener listener;
    private final List<EmojiPackage> packages;
    /**
     * Filled by createFragment and never cleared here, so refreshAll reaches every page created so
     * far.
     */
    private final SparseArray<EmojiPageFragment> pages = new SparseArray<>();

    public EmojiFragmentAdapter(AppCompatActivity activity, EmojiClickListener listener, List<EmojiPackage> packages) {
        super(activity);
        this.listener = listener;
        this.packages = packages;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        EmojiPageFragment page = new EmojiPageFragment();
        pages.put(position, page);
        // The page has no view yet, so bind only stores the package until onCreateView draws it.
        page.bind(packages.get(position), listener);
        return page;
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    /** Shows each page's package again. */
    public void refreshAll() {
        for (int i = 0; i < pages.size(); i++) {
            refreshPage(pages.keyAt(i));
        }
    }

    public void refreshPage(int position) {
        EmojiPageFragment page = pages.get(position);
        // Skips positions with no page yet and positions past the end of the current package list.
        if (page != null && position < packages.size()) {
            page.bind(packages.get(position), listener);
        }
    }

    public interface EmojiClickListener {
        void onEmojiSelected(View view, EmojiBean item);

        void onEmojiDeleted();

        void onStickerSelected(StickersBean stickerBean);
    }

    public static class EmojiPageFragment extends Fragment {
        private EmojiPackage emojiPackage;
        private EmojiClickListener listener;
        private RecyclerView recyclerView;

        void bind(EmojiPackage emojiPackage, EmojiClickListener listener) {
            this.emojiPackage = emojiPackage;
            this.listener = listener;
            // The recycler view is null before onCreateView, so binding then only stores the data.
            if (recyclerView != null) {
                show();
            }
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            recyclerView = new RecyclerView(inflater.getContext());
            // A page created before any bind shows an empty list until bind draws it.
            if (emojiPackage != null) {
                show();
            }
            return recyclerView;
        }

        private void show() {
            if (emojiPackage instanceof BigEmojiPackage) {
                List<StickersBean> stickers = ((BigEmojiPackage) emojiPackage).stickers;
                BaseQuickAdapter<StickersBean, BaseViewHolder> adapter = new BaseQuickAdapter<StickersBean, BaseViewHolder>(R.layout.item_emoji, stickers) {
                    @Override
                    protected void convert(@NonNull BaseViewHolder holder, StickersBean item) {
                        ImageLoader.getInstance().load(item.getThumbUrl()).into(holder.getView(R.id.iv_emoji));
                    }
                };
                // The chosen sticker goes through rollGame before reaching the listener.
                adapter.setOnItemClickListener((a, view, position) -> listener.onStickerSelected(stickers.get(position).rollGame()));
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4));
                recyclerView.setAdapter(adapter);
            } else {
                // emojis is both the adapter's data and the list the click reads, so a position
                // maps straight to its item.
                QuickEmojiAdapter adapter = new QuickEmojiAdapter(emojiPackage.emojis);
                adapter.setOnItemClickListener((a, view, position) -> {
                    EmojiBean bean = emojiPackage.emojis.get(position);
                    // An item of itemType 2 is the delete key and sends no emoji.
                    if (bean.itemType == 2) {
                        listener.onEmojiDeleted();
                    } else {
                        listener.onEmojiSelected(view, bean);
                    }
                });
                recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 7));
                recyclerView.setAdapter(adapter);
            }
        }
    }
}
