// Stand-in for islamkhsh's CardSliderAdapter (library not served here): only the members this app calls.
package com.github.islamkhsh;

import androidx.recyclerview.widget.RecyclerView;

/** A RecyclerView adapter whose cards are bound through bindVH. */
public abstract class CardSliderAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void bindVH(VH holder, int position);

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        bindVH(holder, position);
    }
}
