package net.pelsania.candylabyrinth.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.pelsania.candylabyrinth.R;

/**
 * Popup with a message and an OK button, which reports to the optional listener as its positive
 * button and then dismisses the dialog.
 */
public class InfoDialog extends AlertDialog {

    private String message;
    private ConfirmDialog.ConfirmDialogListener listener;

    public InfoDialog(Context context, String message, ConfirmDialog.ConfirmDialogListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_info);
        ((TextView) findViewById(R.id.txt_popupMessage)).setText(message);
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveButtonClick();
                }
                dismiss();
            }
        });
    }
}
