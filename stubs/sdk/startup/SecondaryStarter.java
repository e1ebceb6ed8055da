// Stand-in for a third-party start-up SDK that the splash screen starts; it does nothing here.
package sdk.startup;

import android.content.Context;

public class SecondaryStarter {
    public static void start(Context context) {
    }
}
