package com.velvera.base.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter whose holders report row and child clicks, with the position the row was bound at, to
 * one item click listener.
 */
public abstract class BaseAdapter<VH extends BaseAdapter.BaseViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    /**
     * One listener receives both row clicks and child clicks.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public void onDataChanged() {
        // Rebuilds every row.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        // A wrapping adapter binds through here, so this is the position in this adapter's data.
        holder.position = position;
        super.onBindViewHolder(holder, position, payloads);
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        protected final BaseAdapter<?> adapter;
        /**
         * Stays NO_POSITION until the first bind, so clicks made before then are dropped.
         */
        int position = RecyclerView.NO_POSITION;

        public BaseViewHolder(@NonNull View itemView, BaseAdapter<?> adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        public View getView(@IdRes int id) {
            // Returns null when the row has no view with this id.
            return itemView.findViewById(id);
        }

        public TextView getTextView(@IdRes int id) {
            // The cast happens at the return, so an id that names a non-TextView throws
            // ClassCastException.
            return itemView.findViewById(id);
        }

        public ImageView getImageView(@IdRes int id) {
            return itemView.findViewById(id);
        }

        /**
         * Row clicks are off until a holder calls this; the clicked view passed on is itemView.
         */
        public void setOnClickListener() {
            itemView.setOnClickListener(this::performClick);
        }

        /** A click on the child is reported to the item listener with the child as the view. */
        public void addOnChildClickListener(@IdRes int id) {
            // The id must exist in the row, or getView returns null and this throws.
            getView(id).setOnClickListener(this::performClick);
        }

        /**
         * The position comes from the last bind, not the holder's current adapter position.
         */
        private void performClick(View view) {
            if (adapter.onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                adapter.onItemClickListener.onItemClick(view, position);
            }
        }
    }
}
