/*
 * Shows a dialog whose content layout the caller picks through the "layout_id" argument; either
 * button dismisses it and reports to the listener with that same id, so one listener can tell
 * several dialogs apart.
 */
package com.calsatix.app.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calsatix.app.R;

/**
 * Shows the layout in the "layout_id" argument, which holds a confirm and a cancel button, and
 * reports the click with that layout id.
 */
public class Dialog_Confirm extends DialogFragment implements View.OnClickListener {

    public interface onDialogClickListener {
        void onDialogSureClick(int id);

        void onDialogCancelClick(int id);
    }

    /**
     * May be null; a click then only dismisses the dialog.
     */
    private onDialogClickListener dialogClickListener;

    public void setDialogClickListener(onDialogClickListener dialogClickListener) {
        this.dialogClickListener = dialogClickListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Arguments must be set and hold "layout_id", or getArguments returns null and this
        // throws.
        View view = inflater.inflate(getArguments().getInt("layout_id"), container, false);
        // The layout must contain btn_confirm and btn_cancel, or findViewById returns null and the
        // call throws.
        view.findViewById(R.id.btn_confirm).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = getArguments().getInt("layout_id");
        // Dismissed first, whether or not a listener is set.
        dismiss();
        if (dialogClickListener == null)
            return;
        // Any view other than btn_confirm counts as cancel.
        if (v.getId() == R.id.btn_confirm)
            dialogClickListener.onDialogSureClick(id);
        else
            dialogClickListener.onDialogCancelClick(id);
    }
}
