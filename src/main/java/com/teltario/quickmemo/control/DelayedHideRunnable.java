package com.teltario.quickmemo.control;

final class DelayedHideRunnable implements Runnable {
    
    final InputModeSwitcher owner;
    
    DelayedHideRunnable(InputModeSwitcher inputModeSwitcher) {
        this.owner = inputModeSwitcher;
    }
    
    @Override
    public final void run() {
        // Runs 500 ms after scheduleDelayedHide, on the thread that owns that Handler.
        this.owner.inputPanel.showKeyboard();
    }
}
