/*
 * Adds nothing to CustomRightBluePopup: the constructor passes title and content through and
 * leaves the confirm label as the layout's own.
 */
package com.valbevel.base.view.custom;

import android.content.Context;

import androidx.annotation.NonNull;

/**
 * A confirmation: an optional title, the question, Cancel and Confirm, which closes the popup and
 * tells the listener (its OnConfirmClickListener). It looks and acts as CustomRightBluePopup.
 */
public class CustomPopup extends CustomRightBluePopup {
    public CustomPopup(@NonNull Context context, String title, String content) {
        super(context, title, content);
    }
}
