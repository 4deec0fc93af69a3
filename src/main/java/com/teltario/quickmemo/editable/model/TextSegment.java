/*
 * Groups a note's text ranges with a paragraph style. toArray copies the list's references into a
 * fresh array, while getItems returns the live list.
 */
package com.teltario.quickmemo.editable.model;

import java.util.ArrayList;

public final class TextSegment {

    /**
     * UndoManager searches old text for this one-character string before rebuilding style spans.
     */
    public static final String OBJECT_REPLACEMENT = Character.toString((char) 0xfffc);

    private ArrayList<TextRange> items;
    private int flags = 0;
    private short paragraphStyle = -1;

    public TextSegment() {
        items  = new ArrayList();
        paragraphStyle = -1;
    }

    public TextSegment(ArrayList<TextRange> textStyleItems, short paragraphStyle) {
        // Keeps the caller's list itself, so later changes to that list show through getItems.
        items = textStyleItems;
        this.paragraphStyle = 0;
    }

    public final void setParagraphStyle(short style) {
        paragraphStyle =  style;
    }

    public final TextRange[] toArray() {
        TextRange[] retArr = new TextRange[this.items.size()];
        for(int i = 0; i < this.items.size(); ++i) {
            retArr[i] = this.items.get(i);
        }

        return retArr;
    }

    public final ArrayList<TextRange> getItems() {
        return items;
    }

    public final short getParagraphStyle() {
        return paragraphStyle;
    }
}
