package com.teltario.quickmemo.services.floatingmemo;

/**
 * Forwards drags to the owner's memo window. Moves pass the position on, while start and end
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
    public void onDragStart(DragPosition position) {
        owner.memoWindow.onDragStart();
    }

    @Override
    public void onDragEnd(DragPosition position) {
        owner.memoWindow.onDragEnd();
    }
}
