/*
 * Builds a titleless dialog from dialog_sweet_alert: the constructor wires both buttons to click,
 * and the chained setters fill in the texts, the cancel button's visibility and the listeners
 * before show.
 */
package com.norvotia.fbwormmonitor.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvotia.fbwormmonitor.R;

/**
 * A confirmation dialog: a title, a text, and a confirm and an optional cancel button. A button
 * without a listener closes the dialog.
 */
public class SweetAlertDialog extends Dialog {
    /**
     * The only type that shows the warning image; any other type hides it.
     */
    public static final int WARNING_TYPE = 3;

    private final TextView titleView;
    private final TextView contentView;
    private final TextView cancelView;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        // requestWindowFeature has to come before setContentView, which installs the window's
        // content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_sweet_alert);
        titleView = findViewById(R.id.tv_alert_title);
        contentView = findViewById(R.id.tv_alert_content);
        cancelView = findViewById(R.id.tv_alert_cancel);
        findViewById(R.id.img_alert_warning).setVisibility(alertType == WARNING_TYPE ? View.VISIBLE : View.GONE);
        // The listener fields are read at click time, so they may be set after construction.
        findViewById(R.id.tv_alert_confirm).setOnClickListener(v -> click(confirmListener));
        cancelView.setOnClickListener(v -> click(cancelListener));
    }

    private void click(OnSweetClickListener listener) {
        if (listener == null) {
            dismiss();
        } else {
            // A listener replaces the dismiss, so it has to close the dialog itself, through the
            // dialog it is given, if the dialog should go away.
            listener.onClick(this);
        }
    }

    /**
     * Each setter returns this so calls chain, e.g. new SweetAlertDialog(ctx,
     * WARNING_TYPE).setTitleText(t).setContentText(c).show().
     */
    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
