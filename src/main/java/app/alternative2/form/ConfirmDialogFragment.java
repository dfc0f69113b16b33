/*
 * Shows a modal confirmation dialog from a message, a title and a dialog id, which newInstance
 * stores in the fragment's argument Bundle. onAttach takes the host activity as the result
 * listener and keeps its resources. onCreateDialog then builds an AlertDialog whose two buttons
 * report "OK" or "NOK" together with the dialog id, so one activity can tell several confirmations
 * apart.
 */
package app.alternative2.form;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;

import app.sepia.camera.DialogResultListener;

import com.dravaria.sepiav3.R;

public class ConfirmDialogFragment extends DialogFragment {
  private static String MESSAGE_KEY = "MESSAGE";
  private static String TITLE_KEY = "TITLE";
  private static String DIALOG_KEY = "DIALOG";

  DialogResultListener listener;

  private Resources resources;

  /**
   * The values go into the arguments Bundle rather than into fields, so the framework can restore
   * them when it recreates the fragment; a null id is passed back to the listener as null.
   */
  public static ConfirmDialogFragment newInstance(String message, String title, String dialogid) {
    ConfirmDialogFragment frag = new ConfirmDialogFragment();
    Bundle args = new Bundle();
    args.putString(MESSAGE_KEY, message);
    args.putString(TITLE_KEY, title);
    args.putString(DIALOG_KEY, dialogid);
    frag.setArguments(args);
    return frag;
  }


  @SuppressWarnings("deprecation")
  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // The host activity must implement DialogResultListener, or this cast throws
    // ClassCastException during attach.
    listener = (DialogResultListener) activity;
    // Kept because onCreateDialog reads both button labels from these resources, and it runs after
    // attach.
    resources = activity.getResources();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

    // Because it cannot be cancelled, the user must press a button, so the listener is always
    // called with either "OK" or "NOK". The fragment's own flag rules the dialog it shows.
    alertDialogBuilder.setCancelable(false);
    setCancelable(false);
    alertDialogBuilder.setTitle(getArguments().getString(TITLE_KEY));
    alertDialogBuilder.setMessage(getArguments().getString(MESSAGE_KEY));
    alertDialogBuilder.setNeutralButton(resources.getString(R.string.alert_button_ok),
            new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialog, int id) {
                // Reads the id back from the arguments, so the answer carries the id of the dialog
                // that asked.
                listener.onDialogResult("OK", getArguments().getString(DIALOG_KEY));
              }
            });
    alertDialogBuilder.setNegativeButton(resources
            .getString(R.string.general_cancel), new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        listener.onDialogResult("NOK", getArguments().getString(DIALOG_KEY));
      }
    });
    return alertDialogBuilder.create();
  }

}
