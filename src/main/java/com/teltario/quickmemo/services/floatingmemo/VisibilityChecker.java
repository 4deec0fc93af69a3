/*
 * Query for whether the floating memo content is currently shown.
 */
package com.teltario.quickmemo.services.floatingmemo;

public interface VisibilityChecker {
    boolean isContentVisible();
}
