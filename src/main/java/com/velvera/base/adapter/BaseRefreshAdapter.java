/*
 * Wraps a BaseAdapter and shifts its rows down by one when getHeaderLayout() is non-zero. While
 * the inner adapter is empty, its rows are replaced by a single empty-layout row. Layout resource
 * ids serve directly as view types, so the wrapper inflates header and empty rows itself and
 * passes every other type to the inner adapter. The inner adapter reports each change to the
 * observer registered in the constructor, which then refreshes the whole wrapper.
 */
package com.velvera.base.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

/**
 * Wraps an adapter: an optional header row first, then the inner rows, or one empty-layout row
 * while the inner adapter has none. Any change of the inner adapter refreshes the whole list.
 */
public abstract class BaseRefreshAdapter<A extends BaseAdapter<?>> extends RecyclerView.Adapter<BaseAdapter.BaseViewHolder> {

    private final A adapter;

    public BaseRefreshAdapter(A adapter) {
        this.adapter = adapter;
        // Item-level notifications are not forwarded, because a change can add or remove the empty
        // row and every inner position is offset by the header.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public A getAdapter() {
        return adapter;
    }

    /** Ends a load: the rows, and with them the empty layout, are rebuilt. There is no footer, so noMore changes nothing. */
    public void finishLoadMore(boolean noMore) {
        notifyDataSetChanged();
    }

    public abstract int getEmptyLayoutWhenNoData();

    /** 0 means no header. */
    public abstract int getHeaderLayout();

    public abstract void bindHeader(BaseAdapter.BaseViewHolder holder);

    private int headerCount() {
        return getHeaderLayout() == 0 ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // At least one body row always exists. With a header and no data the count is 2; with a
        // header and 5 items it is 6.
        return headerCount() + Math.max(1, adapter.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            // The header's layout id is its view type, so onCreateViewHolder can inflate it
            // without a lookup.
            return getHeaderLayout();
        }
        if (adapter.getItemCount() == 0) {
            return getEmptyLayoutWhenNoData();
        }
        return adapter.getItemViewType(position - headerCount());
    }

    @NonNull
    @Override
    public BaseAdapter.BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type equal to the header or empty layout id is inflated here, so inner view types
        // must not use those ids.
        if (viewType == getHeaderLayout() || viewType == getEmptyLayoutWhenNoData()) {
            return new BaseAdapter.BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false), adapter);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseAdapter.BaseViewHolder holder, int position) {
        // Goes through the payload overload, so every bind takes the same path.
        onBindViewHolder(holder, position, Collections.emptyList());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Override
    public void onBindViewHolder(@NonNull BaseAdapter.BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // The empty row gets no binding. Inner rows are passed the position less the header,
        // through the raw BaseAdapter overload that stores that position in the holder for click
        // reports.
        if (position < headerCount()) {
            bindHeader(holder);
        } else if (adapter.getItemCount() > 0) {
            ((BaseAdapter) adapter).onBindViewHolder(holder, position - headerCount(), payloads);
        }
    }
}
