package com.solvavo.api.ui;

/**
 * Kinds of scroll request that a container keeps until its view exists (0 is none).
 */
public final class ir {
    public static int Hy = 1;
    public static int Hz = 2;
    public static int HB = 3;

    private ir() {
    }
}
