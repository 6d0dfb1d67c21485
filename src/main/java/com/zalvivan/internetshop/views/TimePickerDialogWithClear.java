/*
 * Adds a neutral button with a fixed label to a standard time picker dialog. Pressing it passes
 * the dialog and the button id to the listener set through setNeutralListener, or does nothing
 * when none is set. The listener is read at click time, so it can be set after construction.
 */
package com.zalvivan.internetshop.views;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

public class TimePickerDialogWithClear extends TimePickerDialog {

    public TimePickerDialogWithClear(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView) {
        super(context, callBack, hourOfDay, minute, is24HourView);
        setButton(BUTTON_NEUTRAL, "Очистить", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(neutralListener != null) {
                    neutralListener.onClick(dialog, which);
                }
            }
        });
    }

    private DialogInterface.OnClickListener neutralListener;

    public void setNeutralListener(DialogInterface.OnClickListener neutralListener) {
        this.neutralListener = neutralListener;
    }
}
