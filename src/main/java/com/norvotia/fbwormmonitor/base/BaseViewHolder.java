/*
 * Every setter goes through getView, which caches lookups in a SparseArray keyed by view id. Each
 * id is therefore searched once per holder, and RecyclerView keeps that cache while it rebinds the
 * holder to other rows. Tint and colour-resource setters take a resource id and resolve it against
 * the row's own context.
 */
package com.norvotia.fbwormmonitor.base;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A row of a BaseRcvAdapter; it finds each view once and sets its text, image, colours and
 * visibility.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The caller's target type decides the cast, so a wrong type fails with ClassCastException
     * where the result is assigned. An id missing from the row caches null, so it is searched
     * again on the next call.
     */
    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    public void setVisible(int viewId, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view also gives up its space in the row.
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageView(int viewId, int drawableRes) {
        ImageView view = getView(viewId);
        view.setImageResource(drawableRes);
    }

    public void setImageDrawable(int viewId, Drawable drawable) {
        ImageView view = getView(viewId);
        view.setImageDrawable(drawable);
    }

    public void setBackgroundRes(int viewId, int drawableRes) {
        getView(viewId).setBackgroundResource(drawableRes);
    }

    public void setTextColor(int viewId, int color) {
        TextView view = getView(viewId);
        view.setTextColor(color);
    }

    public void setTextColorRes(int viewId, int colorRes) {
        // colorRes is a resource id. It is resolved to an ARGB colour here before setTextColor.
        setTextColor(viewId, ContextCompat.getColor(itemView.getContext(), colorRes));
    }

    public void setBackgroundTintListColor(int viewId, int colorRes) {
        // View.setBackgroundTintList is available from API 21.
        getView(viewId).setBackgroundTintList(colorList(colorRes));
    }

    public void setImageTintListColor(int viewId, int colorRes) {
        ImageView view = getView(viewId);
        view.setImageTintList(colorList(colorRes));
    }

    private ColorStateList colorList(int colorRes) {
        // valueOf gives one colour for every state, so pressed or disabled views are tinted the
        // same.
        return ColorStateList.valueOf(ContextCompat.getColor(itemView.getContext(), colorRes));
    }
}
