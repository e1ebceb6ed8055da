package com.vellelix.cleanmyphone.model;

import com.mobvista.msdk.out.Campaign;

/**
 * One row of the ad list: its view type, its kind and, for ad rows, the campaign.
 */
public class AdListItem {
    public int viewType;
    public int kind;
    public Campaign campaign;
}
