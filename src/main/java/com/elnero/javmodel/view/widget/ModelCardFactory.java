/*
 * Builds one view per model: inflates the card layout, starts a Glide thumbnail load, sets the
 * name, and wires a tap that asks ModelDatabase for the model's links and passes the model and the
 * links to the callback.
 */
package com.elnero.javmodel.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elnero.javmodel.R;
import com.elnero.javmodel.database.ModelDatabase;
import com.elnero.javmodel.model.Actress;
import com.elnero.javmodel.view.contract.DetailView;

/**
 * Cards for the similar models of the detail view: thumbnail and name; a tap opens that model.
 */
public class ModelCardFactory {

    public static View createCard(Context context, final Actress model, final DetailView callback) {
        // Inflated with no parent, so the layout attributes of the card's root are not applied
        // here.
        View card = LayoutInflater.from(context).inflate(R.layout.item_model_card, null);
        Glide.with(context)
                .load(model.getThumbnailUrl())
                .placeholder(R.drawable.thumb_nopic_s)
                .centerCrop()
                .into((ImageView) card.findViewById(R.id.iv_card));
        ((TextView) card.findViewById(R.id.tv_card)).setText(model.getName());
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Links are looked up by name when the card is tapped, not when it is built.
                callback.openPhoto(model, ModelDatabase.getInstance().searchLinksByName(model.getName()));
            }
        });
        return card;
    }
}
