/*
 * Span-like range with settable start and end offsets and its text.
 */
package com.teltario.quickmemo.editable.model;

public interface TextRange {
   void setStart(int start);

   void setEnd(int end);

   int getEnd();

   int getStart();

   String getText();
}
