/*
 * Base fragment giving subclasses toast and alert helpers, soft-keyboard control, loader-bundle
 * tagging, an empty-state filler and one reusable progress dialog. The keyboard, dialog and
 * resource-string helpers go through getActivity() or getString(), so they need the fragment to be
 * attached.
 */
package com.ralnevel.android.eventedge;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnevel.android.eventedge.publicis_media2018.R;

public class BaseFragment extends Fragment {

    /**
     * Created along with the fragment, so it posts to the Looper of the thread that constructed
     * it.
     */
    protected Handler handler = new Handler();

    /**
     * Created lazily by showProgressDialog and kept after dismissal, so later calls reuse the same
     * dialog.
     */
    protected ProgressDialog pd;

    /**
     * Shows the toast directly, so the caller must be on the UI thread and pass a non-null
     * activity.
     */
    protected static void showMessage(final FragmentActivity context,
                                      final String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts the toast to the UI thread, so it can be called from worker threads; a null activity
     * is silently ignored.
     */
    protected static void showMessage(final FragmentActivity context,
                                      final int message) {
        if (context != null)
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
    }

    /**
     * The OK listener is empty because an AlertDialog button already dismisses the dialog; being
     * cancelable also lets the back key close it.
     */
    protected static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.alert_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    protected LayoutInflater layoutinflater;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Returns null while detached and throws ClassCastException if the host activity is not a
     * BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void showKeyBoard(EditText edt) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Flags 0 makes this an explicit show request for the given field.
        imm.showSoftInput(edt, 0);
    }

    public void hideKeyBoard(IBinder windowtoken) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // The token picks the window whose keyboard is hidden, for example a view's
        // getWindowToken().
        imm.hideSoftInputFromWindow(windowtoken, 0);
    }

    /**
     * Writes the loader fragment tag and loader id into the given bundle, changing and returning
     * that same object, or into a new bundle when null is passed.
     */
    protected Bundle getObserveringBundle(Bundle bundle, String loaderFragmentTag, int loaderId) {
        bundle = bundle != null ? bundle : new Bundle();
        bundle.putString("tag_loader_fragment", loaderFragmentTag);
        bundle.putInt("loader_id", loaderId);
        return bundle;
    }

    /**
     * The error layout must contain img_blank and txt_err views; that is the drawable resource id
     * shown in the image.
     */
    protected void createEmptyView(LinearLayout error, String message, int that) {
        ImageView img = (ImageView) error.findViewById(R.id.img_blank);

        img.setImageResource(that);
        TextView tv = (TextView) error.findViewById(R.id.txt_err);
        tv.setText(message);

    }

    /**
     * The dialog is bound to the activity attached at the first call; later calls only change the
     * message and show it again.
     */
    public void showProgressDialog(String msg) {
        if (pd == null) {
            pd = new ProgressDialog(getActivity());
        }
        pd.setMessage(msg);
        pd.show();
    }

    public void showProgressDialog(int msg) {
        showProgressDialog(getString(msg));
    }

    /**
     * Does nothing if no dialog was ever created; the instance is kept for reuse.
     */
    public void stopProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
    }

}
