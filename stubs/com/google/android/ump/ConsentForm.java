// Stand-in for the User Messaging Platform's consent form (com.google.android.ump): only the
// dismissal callback the app passes.
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
