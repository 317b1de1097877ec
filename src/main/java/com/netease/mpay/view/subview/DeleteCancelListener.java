/*
 * Cancel handler for the delete confirmation; its onClick does nothing, so popup entries and the
 * header account are left as they were.
 */
package com.netease.mpay.view.subview;

import android.content.DialogInterface;

class DeleteCancelListener implements DialogInterface.OnClickListener {
    final UserDeleteClickListener parent;

    DeleteCancelListener(UserDeleteClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
