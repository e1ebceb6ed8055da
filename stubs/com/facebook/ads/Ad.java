// Stand-in for the Facebook Audience Network SDK's Ad: any ad handed to a listener.
package com.facebook.ads;

public interface Ad {
    void destroy();
}
