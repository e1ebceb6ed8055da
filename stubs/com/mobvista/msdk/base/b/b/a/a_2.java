// Stand-in for the Mobvista ad SDK's response handler: a(Object) gets a parsed answer, a(int) an
// error code, and c() is called when the request starts.
package com.mobvista.msdk.base.b.b.a;

public abstract class a_2 {
    public abstract void a(Object response);

    public abstract void a(int errorCode);

    public void c() {
    }

    public String c(int errorCode) {
        switch (errorCode) {
            case -1:
                return "network error";
            case -2:
                return "timeout";
            default:
                return "error code " + errorCode;
        }
    }
}
