/*
 * Provides a Quick Settings tile that opens the memo editor when tapped. It collapses the panel
 * and tells the editor whether the keyguard was locked at that moment. Each time the tile starts
 * listening, it is set active and labelled with the app name.
 */
package com.teltario.quickmemo;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.util.Log;

import com.teltario.quickmemo.activities.edit.MemoEditActivity;
import com.teltario.quickmemo.helper.KeyguardUtils;

@TargetApi(Build.VERSION_CODES.N)
public class QuickMemoTileService extends TileService {

    @Override
    public void onTileAdded() {
        Log.d("TileService", "Tile added");
        super.onTileAdded();
    }

    @Override
    public void onTileRemoved() {
        Log.d("TileService", "Tile removed");
        super.onTileRemoved();
    }

    @Override
    public void onClick() {
        Log.d("TileService", "Tile tapped");
        super.onClick();
        launchMemoEditor();
    }

    @Override
    public void onStartListening() {
        Log.d("TileService", "Start listening");
        getQsTile().setState(Tile.STATE_ACTIVE);
        getQsTile().setLabel(getResources().getString(R.string.app_name));
        // The state and label changes above only show on the tile after this call.
        getQsTile().updateTile();
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    private void launchMemoEditor() {
        Intent intent = new Intent();
        intent.setClassName(this, "com.teltario.quickmemo.activities.edit.MemoEditActivity");
        // A Service has no activity task of its own, so the activity needs a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The lock state is read at tap time, not when the tile was added.
        intent.putExtra(MemoEditActivity.fromLockScreenExtra, KeyguardUtils.isKeyguardLocked(this));
        startActivityAndCollapse(intent);
    }
}
