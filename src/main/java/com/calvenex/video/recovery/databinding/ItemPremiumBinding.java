/*
 * Finds the item's image button and title once, when the binding is built, so a holder can reuse
 * them for every bind.
 */
package com.calvenex.video.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.video.recovery.R;

/**
 * View binding for item_premium.xml, written out as Android's view binding would generate it.
 */
public final class ItemPremiumBinding {

    private final View rootView;
    public final ImageView imgBtn;
    public final TextView title;

    private ItemPremiumBinding(View rootView) {
        this.rootView = rootView;
        imgBtn = rootView.findViewById(R.id.img_btn);
        title = rootView.findViewById(R.id.title);
    }

    public View getRoot() {
        return rootView;
    }

    public static ItemPremiumBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating with attach false and adding by hand keeps root as the inflated item, whereas
        // inflate with attach true would return the parent. parent may be null only when
        // attachToParent is false.
        View root = inflater.inflate(R.layout.item_premium, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemPremiumBinding(root);
    }
}
