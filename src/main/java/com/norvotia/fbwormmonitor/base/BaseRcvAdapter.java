/*
 * onCreateViewHolder inflates the single layoutId into a BaseViewHolder. onBindViewHolder sets the
 * optional click listener, then lets the subclass fill the row through convert. Because the
 * caller's list is held directly, the caller must refill it and then notify the adapter.
 */
package com.norvotia.fbwormmonitor.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A list adapter over the caller's own list (never a copy: callers refill it in place), one
 * layout per row, rows filled by convert.
 */
public abstract class BaseRcvAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context context;
    private final int layoutId;
    private final List<T> list;
    /**
     * Optional. Rows bound before it is set get no click handler until they are bound again.
     */
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BaseRcvAdapter(Context context, int layoutId, List<T> list) {
        this.context = context;
        this.layoutId = layoutId;
        this.list = list;
    }

    public abstract void convert(BaseViewHolder holder, int position, T item);

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (onItemClickListener != null) {
            // The position is read at click time, not taken from the bind, so it stays right after
            // items move. During a removal it can be RecyclerView.NO_POSITION (-1).
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, holder.getAdapterPosition()));
        }
        convert(holder, position, list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called and list.get is never
        // reached.
        return list == null ? 0 : list.size();
    }
}
