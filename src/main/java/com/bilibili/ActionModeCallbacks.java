/*
 * Supplies an ActionMode.Callback for views whose text must not be selectable.
 */
package com.bilibili;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

public class ActionModeCallbacks {
    /** A callback that refuses to start the action mode, so no text can be selected. */
    public static ActionMode.Callback disableSelection() {
        return new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Returning false here makes Android abort the action mode before it starts, so no
                // selection menu appears.
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
    }
}
