// Stand-in for the Mobvista ad SDK's Frame: a group of campaigns shown together.
package com.mobvista.msdk.out;

import java.util.ArrayList;
import java.util.List;

public class Frame {
    private final List<Campaign> campaigns = new ArrayList<Campaign>();

    public List<Campaign> getCampaigns() {
        return campaigns;
    }
}
