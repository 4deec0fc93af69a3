package com.teltario.quickmemo.services.floatingmemo;

/**
 * Forwards drags to the owner's memo window. Moves pass the position on, while end and cancel
 * ignore it.
 */
final class FloatingDragCallback implements DragCallback {

    private final FloatingMemoPresenter owner;

    FloatingDragCallback(FloatingMemoPresenter owner) {
        this.owner = owner;
    }

    @Override
    public void onDragMove(DragPosition position) {
        owner.memoWindow.moveTo(position.getPositionX(), position.getPositionY());
    }

    @Override
    public void onDragEnd(DragPosition position) {
        owner.memoWindow.onDragEnd();
    }

    @Override
    public void onDragCancel(DragPosition position) {
        owner.memoWindow.onDragCancel();
    }
}
