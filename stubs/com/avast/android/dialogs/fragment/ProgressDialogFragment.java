// Stand-in for StyledDialogs' com.avast.android.dialogs.fragment.ProgressDialogFragment: a dialog with a
// spinning progress bar beside its message.
package com.avast.android.dialogs.fragment;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.avast.android.dialogs.core.BaseDialogBuilder;
import com.avast.android.dialogs.core.BaseDialogFragment;

public class ProgressDialogFragment extends BaseDialogFragment {

    public static ProgressDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new ProgressDialogBuilder(context, fragmentManager);
    }

    @Override
    protected Builder build(Builder builder) {
        // The row is built in code, unlike the library, which inflates its own progress layout.
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(getActivity()));
        TextView message = new TextView(getActivity());
        message.setText(getArguments().getCharSequence(BaseDialogBuilder.ARG_MESSAGE));
        message.setPadding(Math.round(16 * getResources().getDisplayMetrics().density), 0, 0, 0);
        row.addView(message);
        return builder.setTitle(getArguments().getCharSequence(BaseDialogBuilder.ARG_TITLE)).setView(row);
    }

    public static class ProgressDialogBuilder extends BaseDialogBuilder<ProgressDialogBuilder> {

        protected ProgressDialogBuilder(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager, ProgressDialogFragment.class);
        }

        @Override
        protected ProgressDialogBuilder self() {
            return this;
        }
    }
}
