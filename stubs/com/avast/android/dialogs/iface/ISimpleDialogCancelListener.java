// Stand-in for StyledDialogs' com.avast.android.dialogs.iface.ISimpleDialogCancelListener: the host told
// that a dialog was cancelled (back key or outside touch), by request code.
package com.avast.android.dialogs.iface;

public interface ISimpleDialogCancelListener {

    void onCancelled(int requestCode);
}
