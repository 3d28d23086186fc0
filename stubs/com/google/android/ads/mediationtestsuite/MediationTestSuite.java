// Stands in for AdMob's mediation test suite: launch() starts the suite's home screen by its explicit component.
package com.google.android.ads.mediationtestsuite;

import android.content.Context;
import android.content.Intent;

public class MediationTestSuite {
    public static void launch(Context context) {
        context.startActivity(new Intent().setClassName(context,
                "com.google.android.ads.mediationtestsuite.activities.HomeActivity"));
    }
}
