/*
 * Holds the integer codes a strip compares against to choose its item effect.
 */
package com.solvavo.api.ui;

/**
 * The effects of a strip; 0, the default, is none.
 */
public final class EffectType {
    /** Items turn away in 3-D as they leave the centre. */
    public static final int COVER_FLOW = 1;

    private EffectType() {
    }
}
