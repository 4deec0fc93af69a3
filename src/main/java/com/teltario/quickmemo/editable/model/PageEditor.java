/*
 * Declares an empty class with no fields or behavior of its own.
 */
package com.teltario.quickmemo.editable.model;

public class PageEditor {
}
