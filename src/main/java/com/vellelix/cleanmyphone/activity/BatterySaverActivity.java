package com.vellelix.cleanmyphone.activity;

/**
 * Opened from the low-battery notification: the process screen, which with "from_notify" stops
 * the background apps by itself to save power.
 */
public class BatterySaverActivity extends ProcessManagerActivity {
}
