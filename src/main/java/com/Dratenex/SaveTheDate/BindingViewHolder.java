/*
 * Wraps a data binding as a RecyclerView holder whose item view is the binding's root, and keeps
 * the last Glide request assigned through the RequestHolder methods. At construction the holder
 * also hands itself to its binding as a variable. It keeps a public, initially empty set of
 * HolderObserver objects that other code fills.
 */
package com.Dratenex.SaveTheDate;

import android.databinding.ViewDataBinding;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.request.Request;

import java.util.Set;

public final class BindingViewHolder extends RecyclerView.ViewHolder implements RequestHolder {

    /**
     * observers trace
     */
    public Set<HolderObserver> observers = new ArraySet<>();

    /**
     * Glide request.
     */
    private Request request;

    /**
     * Holder binding.
     */
    public final ViewDataBinding binding;

    /**
     * Holder constructor.
     *
     * @param binding The item binding
     */
    public BindingViewHolder(ViewDataBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
        // Stores this holder in the binding under variable id 49, so the bound layout can refer
        // back to its holder.
        this.binding.setVariable(49, this);
    }

    /**
     * @return The Glide request
     */
    @Override
    public final Request getRequest() {
        // Null until setRequest has been called.
        return this.request;
    }

    /**
     * Sets the Glide request
     *
     * @param request The request
     */
    @Override
    public final void setRequest(Request request) {
        this.request = request;
    }

}
