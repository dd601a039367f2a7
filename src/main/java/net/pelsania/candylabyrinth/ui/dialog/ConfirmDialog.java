/*
 * An AlertDialog that shows a message with OK and cancel image buttons from the dialog_popup
 * layout. Each button calls the matching listener method, if a listener was given, and then
 * dismisses the dialog. Button visibility can be set before or after the views exist. The setters
 * store a flag that onCreate applies, and they also update the button at once when it has already
 * been found.
 */
package net.pelsania.candylabyrinth.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.pelsania.candylabyrinth.R;

public class ConfirmDialog extends AlertDialog {

    private String message;
    /**
     * Both buttons show by default. These flags hold a visibility choice made before onCreate has
     * found the buttons.
     */
    private boolean shouldDisplayPositiveButton = true;
    private boolean shouldDisplayNegativeButton = true;

    private ConfirmDialogListener listener;
    private TextView messageText;
    private ImageButton positiveButton;
    private ImageButton negativeButton;

    public ConfirmDialog(Context context, String message, ConfirmDialogListener listener){
        super(context);
        this.message = message;
        this.listener = listener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_popup);
        positiveButton = (ImageButton)findViewById(R.id.btn_ok);
        negativeButton = (ImageButton)findViewById(R.id.btn_cancel);
        messageText = (TextView) findViewById(R.id.txt_popupMessage);

        messageText.setText(message);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; with a null listener the button still closes the
                // dialog.
                if(listener!=null){
                    listener.onPositiveButtonClick();
                }
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onNegativeButtonClick();
                }
                dismiss();
            }
        });
        // Applies setter calls that ran before the views were inflated, while the button fields
        // were still null.
        if(!shouldDisplayNegativeButton){
            negativeButton.setVisibility(View.GONE);
        }
        if(!shouldDisplayPositiveButton){
            positiveButton.setVisibility(View.GONE);
        }
    }

    public void setNegativeButtonVisibility(boolean visibility){
        this.shouldDisplayNegativeButton = visibility;
        // Before onCreate the button is null, so only the flag is kept, and onCreate applies it
        // later.
        if(negativeButton!=null){
            negativeButton.setVisibility(visibility?View.VISIBLE:View.GONE);
        }
    }

    public void setPositiveButtonVisibility(boolean visibility){
        this.shouldDisplayPositiveButton = visibility;
        if(positiveButton!=null){
            positiveButton.setVisibility(visibility?View.VISIBLE:View.GONE);
        }
    }

    public static interface ConfirmDialogListener {
        public void onPositiveButtonClick();
        public void onNegativeButtonClick();
    }
}
