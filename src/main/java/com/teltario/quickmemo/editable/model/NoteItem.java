package com.teltario.quickmemo.editable.model;

import java.io.Serializable;

/**
 * <pre>
 *     Describes the operations of a single item in a note.
 * </pre>
 */
public interface NoteItem {
    /**
     * <pre>
     *     The start character position of this note item.
     * </pre>
     */
    int getStart();

    /**
     * Updates the position getStart returns; this interface does not require start to stay at or
     * below end.
     */
    void setStart(int start);

    /**
     * <pre>
     *     The end character position of this note item.
     * </pre>
     */
    int getEnd();

    /**
     * Counterpart of setStart for the position returned by getEnd.
     */
    void setEnd(int end);

    /**
     * <pre>
     *     Returns the text content of the current item.
     * </pre>
     */
    String getText();

    /**
     * <pre>
     *     Use load to initialize note item object with serializable save data.
     * </pre>
     */
    void load(Serializable saveData, PageEditor pageEditorContext);

    /**
     * <pre>
     *     Packs this item's data into a Serializable.
     * </pre>
     */
    Serializable save();

    /**
     * <pre>
     *     NoteItemSaveData represents the data needed to
     *     reconstruct a NoteItem.
     * </pre>
     */
    interface NoteItemSaveData {

        /**
         * @return full name of the outer NoteItem class
         */
        public String getOuterClassName();
    }
}
