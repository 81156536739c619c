/*
 * Looks up the premium screen's subscribe button, continue-with-ads text and back arrow once, when
 * the binding is built, and keeps the inflated layout as its root.
 */
package com.calvenex.video.recovery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvenex.video.recovery.R;

/**
 * View binding for premium_activity.xml, written out as Android's view binding would generate it.
 */
public final class PremiumActivityBinding {

    private final View rootView;
    public final Button btnSubscribe;
    public final TextView tvContinueWithAds;
    public final ImageView ivBack;

    private PremiumActivityBinding(View rootView) {
        this.rootView = rootView;
        btnSubscribe = rootView.findViewById(R.id.btn_subscribe);
        tvContinueWithAds = rootView.findViewById(R.id.tv_continue_with_ads);
        ivBack = rootView.findViewById(R.id.iv_back);
    }

    public View getRoot() {
        return rootView;
    }

    public static PremiumActivityBinding inflate(LayoutInflater inflater) {
        // No parent exists before the activity sets its content, so the layout is inflated with a
        // null root and is not attached anywhere.
        return new PremiumActivityBinding(inflater.inflate(R.layout.premium_activity, null, false));
    }
}
