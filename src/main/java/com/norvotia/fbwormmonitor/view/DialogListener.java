package com.norvotia.fbwormmonitor.view;

/**
 * Told when the user confirms a dialog.
 */
public interface DialogListener {
    void onDialogExecute(Object... args);
}
