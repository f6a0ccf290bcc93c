/*
 * Builds a custom dialog without a title from dialog_winner. The greeting comes from TerenApp's
 * current user, and the description and share text come from the match name argument. Share sends
 * that text through the system chooser and close dismisses; a tap outside the dialog also closes
 * it. The caller's bundle becomes the arguments unchanged, so it must carry match_name.
 */
package mobi.eldaren.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import mobi.eldaren.R;
import mobi.eldaren.TerenApp;
import mobi.eldaren.models.User;

/**
 * "You won" dialog for the match named in the "match_name" argument ("host - guest"): greets the
 * current user, names the match and offers to share the win or close.
 */
public class WinnerDialogFragment extends DialogFragment {

    /**
     * The bundle is handed to setArguments before the fragment is shown, which is how match_name
     * reaches onCreateDialog after a recreation too.
     */
    public static WinnerDialogFragment newInstance(Bundle args) {
        WinnerDialogFragment fragment = new WinnerDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String matchName = getArguments().getString("match_name");

        Dialog dialog = new Dialog(getActivity());
        // Inflated with no parent; the dialog's window takes the view in setContentView below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_winner, null);

        TextView usernameView = (TextView) view.findViewById(R.id.winner_username);
        User user = TerenApp.getApp().getCurrentUser();
        // With no user or an empty name the plain greeting is used instead of one with an empty
        // name.
        if (user != null && !TextUtils.isEmpty(user.name)) {
            usernameView.setText(String.format(getString(R.string.winner_congrats_name), user.name));
        } else {
            usernameView.setText(getString(R.string.winner_congrats));
        }
        ((TextView) view.findViewById(R.id.winner_description))
                .setText(String.format(getString(R.string.winner_description), matchName));

        view.findViewById(R.id.winner_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // The share text is built from the match name read when the dialog was created.
                sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(getString(R.string.winner_share_text), matchName));
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_via_app_txt)));
            }
        });
        view.findViewById(R.id.close_winner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // FEATURE_NO_TITLE has to be requested before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // A tap outside the dialog also dismisses it, alongside the close button.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }
}
