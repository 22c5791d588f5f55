// Stand-in for the SuperRewards SDK's offer wall (obfuscated name e, as the callers use it): a(..) opens nothing and never credits.
package com.playerize.superrewards;

import android.app.Activity;
import android.content.res.Resources;

public class e {
    public e(Resources resources, String packageName) {
    }

    public void a(Activity activity, String appHash, String userId) {
    }
}
