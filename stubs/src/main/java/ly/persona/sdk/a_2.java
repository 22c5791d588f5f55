// Stand-in for the Persona SDK's main class (obfuscated name a_2, as the callers use it): a(..) initialises, h() shows the offers; it opens nothing and never credits.
package ly.persona.sdk;

import android.content.Context;

public class a_2 {
    public static void a(Context context, String appKey, String userId) {
    }

    public static void h() {
    }
}
