/* Stand-in for Brigadier, Mojang's command library that a server bundles (no registry here serves it): one completion. */
package com.mojang.brigadier.suggestion;

import com.mojang.brigadier.context.StringRange;

public class Suggestion {
    private final String text;

    /**
     * The text replaces the range of the typed text; the stand-in keeps only the text.
     */
    public Suggestion(StringRange range, String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
