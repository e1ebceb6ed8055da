// Stand-in for the Mobvista ad SDK's request base: a subclass adds its parameters in a(l).
package com.mobvista.msdk.base.b.b;

import android.content.Context;

public abstract class a_2 {
    protected final Context a;

    public a_2(Context context, int method) {
        this.a = context;
    }

    protected abstract void a(l params);
}
