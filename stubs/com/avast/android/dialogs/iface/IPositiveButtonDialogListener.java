// Stand-in for StyledDialogs' com.avast.android.dialogs.iface.IPositiveButtonDialogListener.
package com.avast.android.dialogs.iface;

public interface IPositiveButtonDialogListener {

    void onPositiveButtonClicked(int requestCode);
}
