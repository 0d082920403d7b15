/*
 * Wraps an AlertDialog.Builder multi-choice list whose labels and ids come from a category cursor.
 * The constructor copies the cursor into parallel arrays, closes it, and marks ids that are
 * already chosen. show attaches the buttons. The getters then read the checked ids as a
 * comma-separated string, an array or a count. Pressing the negative button or cancelling points
 * the selection back at the snapshot taken when the choices were set.
 */
package com.ralnevel.android.eventedge.maps;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;

import com.ralnevel.android.eventedge.publicis_media2018.R;

public class MultiChoiceDialog {
    /**
     * Parallel to ids: index i is both the dialog row and the position in each array.
     */
    private String[] labels = null;
    private String[] ids = null;
    /**
     * selected is the live checked state handed to the builder; preSelected is the initial state,
     * used to undo changes on cancel.
     */
    private boolean[] selected = null;
    private boolean[] preSelected = null;
    private Context context;
    private AlertDialog.Builder builder;

    /**
     * name and id are column names in the cursor; categoryIDs is a comma-separated list of ids to
     * pre-check. With an empty cursor, ids stays null, the length access in setSelectedCategories
     * throws and is caught here, and selected stays null, so every getter reports nothing.
     */
    public MultiChoiceDialog(Context context, Cursor categories, String name, String id, String categoryIDs) {
        this.context = context;
        builder = new AlertDialog.Builder(context);
        try {
            if (categories.moveToFirst()) {
                int nameIndex = categories.getColumnIndex(name);
                int idIndex = categories.getColumnIndex(id);
                // Starting at -1 lets the pre-increment give index 0 for the first row.
                int i = -1;
                int count = categories.getCount();
                labels = new String[count];
                ids = new String[count];

                do {
                    i++;
                    labels[i] = categories.getString(nameIndex);
                    ids[i] = categories.getString(idIndex);
                } while (categories.moveToNext());
            }
            // The cursor is closed here, so the caller must not use it afterwards.
            categories.close();
            setSelectedCategories(categoryIDs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null is treated as "". For example, "4,9" with ids ["2","4","9"] gives selected
     * [false,true,true]. Both arrays are rebuilt and the items are registered again, so call this
     * before show.
     */
    public void setSelectedCategories(String categoryIDs) {
        categoryIDs = categoryIDs == null ? "" : categoryIDs;
        String[] ids = categoryIDs.split(",");
        selected = new boolean[this.ids.length];
        preSelected = new boolean[this.ids.length];
        for (int i = 0; i < this.ids.length; i++) {
            for (int j = 0; j < ids.length; j++) {
                if (this.ids[i].equals(ids[j])) {
                    selected[i] = true;
                    preSelected[i] = true;
                    break;
                }
            }
        }
        // Keeps selected in step with each check or uncheck at row which.
        builder.setMultiChoiceItems(labels, selected, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (selected != null)
                    selected[which] = isChecked;
            }
        });
    }

    public void setTitle(String title) {
        builder.setTitle(title);
    }

    public void show(String positiveText, final DialogInterface.OnClickListener onPositiveButton) {
        // The negative label is the cancel string resource, with no callback.
        show(positiveText, onPositiveButton, context.getString(R.string.alert_btn_cancel), null);
    }

    public void show(String positiveText, final DialogInterface.OnClickListener onPositiveButton, String negativeText, final DialogInterface.OnClickListener onNegativeButton) {
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (onPositiveButton != null) {
                    onPositiveButton.onClick(dialogInterface, i);
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Discards the checks made in this dialog by pointing selected back at the initial
                // snapshot.
                selected = preSelected;
                if (onNegativeButton != null) {
                    onNegativeButton.onClick(dialogInterface, i);
                }
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                // Cancelling with back or a tap outside discards changes in the same way.
                selected = preSelected;
            }
        });
        // Each call builds and shows a new dialog from the builder.
        builder.show();
    }

    /**
     * Joins the checked ids in row order and drops the trailing comma. For example, selected
     * [true,false,true] with ids ["2","4","9"] gives "2,9". The result is "" when nothing is
     * checked, which is the same format setSelectedCategories accepts.
     */
    public String getSelectionString() {
        String ids_selected = "";
        if (selected == null)
            return ids_selected;
        StringBuilder stringBuffer = new StringBuilder();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                stringBuffer.append(ids[i]).append(",");
            }
        }
        if (stringBuffer.length() > 0) {
            stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        }
        ids_selected = stringBuffer.toString();
        return ids_selected;
    }

    public String[] getSelectionArray() {
        // With nothing selected this returns [""], one empty string, because String.split on ""
        // yields a single element.
        return getSelectionString().split(",");
    }

    /**
     * Returns 0 when selected was never built.
     */
    public int getSelectedCount() {
        int count = 0;
        if (selected != null) {
            for (int i = 0; i < selected.length; i++) {
                if (selected[i]) {
                    count++;
                }
            }
        }
        return count;
    }
}
