// Stand-in for the Mobvista ad SDK's request base: a subclass adds its parameters in a(l), and
// params() collects them for the request.
package com.mobvista.msdk.base.b.b;

import android.content.Context;

public abstract class a_2 {
    protected final Context a;

    public a_2(Context context, int method) {
        this.a = context;
    }

    protected abstract void a(l params);

    /** The parameters that this request sends, as its subclass fills them. */
    public l params() {
        l params = new l();
        a(params);
        return params;
    }
}
