/*
 * Keeps its InputModeSwitcher and, when run, shows the keyboard of that switcher's inputPanel;
 * inputPanel is read at run time, not at construction.
 */
package com.teltario.quickmemo.control;

final class DelayedShowKeyboardRunnable implements Runnable {
    
    final InputModeSwitcher owner;
    
    DelayedShowKeyboardRunnable(InputModeSwitcher inputModeSwitcher) {
        this.owner = inputModeSwitcher;
    }
    
    @Override
    public final void run() {
        // Runs 500 ms after scheduleDelayedShowKeyboard, on the thread that owns that Handler.
        this.owner.inputPanel.showKeyboard();
    }
}
