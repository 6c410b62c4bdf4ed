// Stand-in for the Facebook SDK: nothing to initialise on this device.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }
}
