// Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry here
// serves. It keeps only the members the app calls; see ConsentInformation for its behaviour.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    /** No region here needs a consent form, so none is shown and no error is reported. */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
            ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
