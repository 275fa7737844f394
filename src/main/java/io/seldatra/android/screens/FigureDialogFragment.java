/*
 * Shows one figure in a dialog. The figure arrives through the key_figure argument and is read in
 * onCreate. onCreateDialog wraps its HTML content in a page that links a stylesheet from the app's
 * assets and loads that page into a web view. A close button dismisses the dialog, and onDestroy
 * destroys the web view. It extends the framework DialogFragment from android.app, not the
 * androidx one.
 */
package io.seldatra.android.screens;

import static io.seldatra.android.DebugLog.logCall;
import static io.seldatra.android.DebugLog.logFormat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import io.seldatra.android.model.Figure;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.sociology.R;

public class FigureDialogFragment extends DialogFragment {
    private Context         context;
    private CustomWebView   webView;
    private Figure          figure;


    //--------------------------------------------------------------------------------
    // Boilerplate

    public static FigureDialogFragment newInstance(Figure figure) {
        logCall();

        FigureDialogFragment figureDialogFragment = new FigureDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_figure", figure);
        figureDialogFragment.setArguments(args);

        return figureDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity serves as the context for the builder and the inflater in
        // onCreateDialog, which runs after onCreate.
        context = getActivity();

        Bundle bundle = getArguments();
        if (bundle != null) {
            figure = bundle.getParcelable("key_figure");
        }

        logFormat("Figure: %s", figure);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        logCall();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_figure, null);

        webView = dialogView.findViewById(R.id.web_content);
        // The figure content goes in as raw HTML inside a figure_dialog div, so the linked
        // stylesheet can target it by that class.
        String html = "<html>" +
                        "<head>" +
                            "<link rel=\"stylesheet\" href=\"file:///android_asset/study/style.css\">" +
                        "</head>" +
                        "<body>" +
                            "<div class=\"figure_dialog\">" +
                                figure.content +
                            "</div>" +
                        "</body>" +
                    "</html>";
        // The asset root is the base URL, so relative paths inside the figure content resolve
        // against the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/",html, null, null, null);

        ImageButton closeButton = dialogView.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logCall();
                // Dismisses without throwing even if the host's state has already been saved.
                dismissAllowingStateLoss();
            }
        });

        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logCall();

        // Guarded because onCreateDialog may never have run, which leaves webView null.
        if (webView != null) {
            webView.destroy();
        }
    }
}
