/*
 * Shows a highlight tip in a dialog that can be closed only through its close button. A caller may
 * set a DismissListener beforehand. The button calls that listener, if one is set, and then
 * dismisses the fragment. The listener is held only in a field, not in the arguments, so the
 * caller sets it on the instance it shows.
 */
package io.seldatra.android.screens;

import static io.seldatra.android.DebugLog.logCall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import io.seldatra.sociology.R;

public class HighlightTipDialogFragment extends DialogFragment {
    private Context         context;
    private DismissListener listener;

    //--------------------------------------------------------------------------------
    // Boilerplate

    public static HighlightTipDialogFragment newInstance() {
        logCall();
        HighlightTipDialogFragment dialog = new HighlightTipDialogFragment();

        return dialog;
    }

    /**
     * Takes effect for any later press of the close button. A null listener is allowed and is
     * simply skipped.
     */
    public void setListener(DismissListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();

        logCall();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logCall();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_highlight_tip, null);

        ImageButton closeButton = dialogView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logCall();
                if (listener != null) {
                    // Called before dismissal, so the listener runs while the fragment is still
                    // attached.
                    listener.onDismiss();
                }
                dismissAllowingStateLoss();
            }
        });

        builder.setView(dialogView);

        Dialog dialog = builder.create();
        // Back press and outside taps are disabled, so the close button, and with it the listener
        // call, is the only way to dismiss. The fragment's own flag is set, since the fragment
        // applies it to the dialog later.
        setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Callback for the close button, invoked on each press just before dismissAllowingStateLoss.
     */
    public interface DismissListener {
        public void onDismiss();

    }
}
