package com.evvavio.views.component;

import android.content.Context;
import android.widget.TextView;

/**
 * Always in focus
 */
public class FocusedTextView extends TextView {
    final RouteHeaderView owner;

    public FocusedTextView(RouteHeaderView owner, Context context) {
        super(context);
        this.owner = owner;
    }

    /**
     * Always reports this view as focused
     */
    @Override
    public boolean isFocused() {
        // TextView marquee scrolling runs only while the view is focused or selected, so this
        // keeps it scrolling without taking real focus.
        return true;
    }
}
