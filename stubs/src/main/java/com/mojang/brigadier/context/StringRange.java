/* Stand-in for Brigadier, Mojang's command library that a server bundles (no registry here serves it): a span of the typed text. */
package com.mojang.brigadier.context;

public class StringRange {
    private final int start;

    /**
     * The span runs from start to end; the stand-in keeps only the start.
     */
    public StringRange(int start, int end) {
        this.start = start;
    }

    public int getStart() {
        return start;
    }
}
