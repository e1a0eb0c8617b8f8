package com.prirara.chat.presentation.messenger;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.RequestManager;
import com.prirara.chat.R;

/**
 * The conversation list. Rows show through the search list's row holder (thread_view), and add the
 * unread count, failed marker and selection. A tap opens the conversation, or toggles the row
 * while rows are selected; a long press selects.
 */
public class MessengerAdapter extends RecyclerView.Adapter<MessengerAdapter.ViewHolder>
        implements MessengerContract.AdapterView {

    private final MessengerPresenter mPresenter;
    private final RequestManager mGlideManager;
    /**
     * Gives the row holders; made with the first row, since it needs the list's context.
     */
    private SearchAdapter mRows;

    public MessengerAdapter(MessengerPresenter presenter, RequestManager glideManager) {
        mPresenter = presenter;
        mGlideManager = glideManager;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thread_view, parent, false);
        if (mRows == null) {
            mRows = new SearchAdapter(mPresenter, mGlideManager, parent.getContext(), null, false, null);
        }
        return new ViewHolder(view, mRows.new ViewHolder(view));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        mPresenter.populateViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mPresenter.getAdapterCount();
    }

    @Override
    public void updateAdapterView() {
        notifyDataSetChanged();
    }

    @Override
    public void updateAdapterView(int position) {
        notifyItemChanged(position);
    }

    @Override
    public void addToAdapterView() {
        notifyItemInserted(0);
    }

    class ViewHolder extends RecyclerView.ViewHolder implements MessengerContract.ViewHolder,
            View.OnClickListener, View.OnLongClickListener {

        private final SearchAdapter.ViewHolder mRow;

        ViewHolder(View view, SearchAdapter.ViewHolder row) {
            super(view);
            mRow = row;
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mPresenter.isSelectionMode()) {
                mPresenter.selectItem(getAdapterPosition());
            } else {
                mPresenter.showChatScreen(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            mPresenter.selectItem(getAdapterPosition());
            return true;
        }

        @Override
        public void displayTitle(String title) {
            mRow.displayTitle(title);
        }

        @Override
        public void displayTime(String time) {
            mRow.displayTime(time);
        }

        @Override
        public void displayMessage(String message) {
            mRow.displayMessage(message);
        }

        @Override
        public void setAvatarUnknown() {
            mRow.setAvatarUnknown();
        }

        @Override
        public void setAvatarText(String initial, int colorIndex) {
            mRow.setAvatarText(initial, colorIndex);
        }

        @Override
        public void setAvatarImageFromUri(String uri) {
            mRow.setAvatarImageFromUri(uri);
        }

        @Override
        public void setAvatarImageFromId(String personId, String firstLetter, int colorIndex) {
            mRow.setAvatarImageFromId(personId, firstLetter, colorIndex);
        }

        @Override
        public void showError() {
            mRow.mNotifierLayout.setVisibility(View.VISIBLE);
            mRow.mUnreadBubble.setVisibility(View.GONE);
            mRow.mMessageFailed.setVisibility(View.VISIBLE);
        }

        @Override
        public void showUnreadBubble(String count) {
            mRow.mNotifierLayout.setVisibility(View.VISIBLE);
            mRow.mMessageFailed.setVisibility(View.GONE);
            mRow.mUnreadBubble.setVisibility(View.VISIBLE);
            mRow.mUnreadBubble.setText(count);
        }

        @Override
        public void hideNotifierLayout() {
            mRow.mNotifierLayout.setVisibility(View.GONE);
        }

        @Override
        public void setSelected() {
            mRow.mAvatarTextView.setVisibility(View.INVISIBLE);
            mRow.mAvatarImageView.setVisibility(View.VISIBLE);
            mRow.mAvatarImageView.setImageResource(R.drawable.ic_selected_tick);
        }
    }
}
