/*
 * Common base for the RecyclerView adapters. It holds the context, the view callback and the
 * items, and inflates one layout per adapter whatever the view type, leaving binding and the
 * holder type to subclasses.
 */
package com.elnero.javmodel.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elnero.javmodel.view.contract.BaseView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseAdapter<T extends BaseView, E, G extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected T callback;
    List<E> items;

    public BaseAdapter(Context context, List<E> items, T callback) {

        this.callback = callback;
        // The items are copied into a new list, so later changes to the caller's list don't show
        // here. A null list gives an empty adapter.
        this.items = new ArrayList<>();
        if (items != null)
            this.items.addAll(items);

        this.context=context;
    }


    @Override
    public int getItemCount() {
        // Guards against a subclass that assigns null to items.
        return (this.items == null) ? 0 : this.items.size();
    }


    protected abstract int getLayoutId();

    protected abstract G createViewHolder(View parent);

    @Override
    public G onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(this.context);
        // attachToRoot is false because RecyclerView adds the view itself. The parent is still
        // passed so the layout params are resolved against it.
        View v = inflater.inflate(getLayoutId(), parent, false);
        return createViewHolder(v);
    }

}
