/*
 * An AlertDialog built from the dialog_level_end layout. It shows a message, an image taken from
 * the LevelGroup, and retry and menu buttons. Each button calls its listener method and then
 * dismisses the dialog. The dialog cannot be cancelled, so one of the two buttons is the way out.
 */
package net.pelsania.candylabyrinth.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import net.pelsania.candylabyrinth.R;
import net.pelsania.candylabyrinth.manager.dataElement.LevelGroup;

public class EndGameDialog extends AlertDialog {

    private String message;

    private EndGameDialogListener listener;
    private TextView messageText;
    private ImageButton positiveButton;
    private ImageButton negativeButton;
    private LevelGroup levelGroup;

    public EndGameDialog(Context context, LevelGroup levelGroup, String message, EndGameDialogListener listener){
        super(context);
        this.message = message;
        this.listener = listener;
        this.levelGroup = levelGroup;
        // Because the dialog is not cancelable, the back key and outside touches do not close it,
        // and the user has to pick retry or menu.
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_level_end);
        positiveButton = (ImageButton)findViewById(R.id.btn_retry);
        negativeButton = (ImageButton)findViewById(R.id.btn_menu);
        messageText = (TextView) findViewById(R.id.txt_popupMessage);
        // If loading the image throws IOException, the stack trace is printed and the ImageView
        // keeps whatever image the layout gave it.
        try {
            ((ImageView)findViewById(R.id.iw_sad_player)).setImageDrawable(levelGroup.getSadPlayer(this.getContext()));
        } catch (IOException e) {
            e.printStackTrace();
        }
        messageText.setText(message);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check on the listener here, so a listener must be passed to the
                // constructor.
                listener.onRetryButtonClick();
                dismiss();
            }
        });
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMenuButtonClick();
                dismiss();
            }
        });
    }


    public static interface EndGameDialogListener {
        public void onRetryButtonClick();
        public void onMenuButtonClick();
    }
}
