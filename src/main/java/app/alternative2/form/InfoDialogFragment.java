/*
 * Shows a plain message dialog: newInstance stores the title and message in the argument Bundle,
 * and onCreateDialog reads them back.
 */
package app.alternative2.form;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class InfoDialogFragment extends DialogFragment {
  private static String MESSAGE_KEY = "MESSAGE";
  private static String TITLE_KEY = "TITLE";

  public static InfoDialogFragment newInstance(String message, String title) {
    InfoDialogFragment frag = new InfoDialogFragment();
    Bundle args = new Bundle();
    args.putString(MESSAGE_KEY, message);
    args.putString(TITLE_KEY, title);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    alertDialogBuilder.setTitle(getArguments().getString(TITLE_KEY));
    alertDialogBuilder.setMessage(getArguments().getString(MESSAGE_KEY));
    // The label is the fixed text "Ok", and pressing it only dismisses the dialog, so no result
    // reaches the activity. Unlike the confirmation dialog, this one stays cancellable.
    alertDialogBuilder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        // do nothing
      }
    });
    return alertDialogBuilder.create();
  }
}
