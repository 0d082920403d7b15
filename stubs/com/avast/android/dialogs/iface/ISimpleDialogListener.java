// Stand-in for StyledDialogs' com.avast.android.dialogs.iface.ISimpleDialogListener: the host (activity or
// target fragment) told which button of a simple dialog was pressed, by request code.
package com.avast.android.dialogs.iface;

public interface ISimpleDialogListener extends IPositiveButtonDialogListener {

    void onNegativeButtonClicked(int requestCode);

    void onNeutralButtonClicked(int requestCode);
}
