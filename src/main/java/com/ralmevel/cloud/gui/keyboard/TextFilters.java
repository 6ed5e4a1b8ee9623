/*
 * Supplies one shared filter that deletes every space character from new text; tabs and other
 * whitespace pass through.
 */
package com.ralmevel.cloud.gui.keyboard;

public class TextFilters {

    private static final IInputConnector.TextFilter spaceFilter = new IInputConnector.TextFilter() {

        @Override
        public String accept(CharSequence newString) { return newString.toString().replaceAll(" ", ""); }
    };

    public static IInputConnector.TextFilter ignoreSpaceTextFilter(){ return spaceFilter; }
}
