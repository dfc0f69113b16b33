/*
 * Shows a non-cancelable message dialog whose content and look come from four strings that
 * newInstance stores in the fragment arguments. The host activity must implement
 * DialogResultListener, because onAttach casts it and any other activity fails with a
 * ClassCastException. STYLE_INFO builds a plain title-and-message dialog, while the other styles
 * inflate a custom layout with an image picked by style. Either way, pressing OK reports "BACK"
 * and the dialog argument to the listener.
 */
package app.sepia.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaria.sepiav3.R;

public class InfoDialogFragment extends DialogFragment {
	DialogResultListener listener;

	private static String messageKey = "MESSAGE";
	private static String titleKey = "TITLE";
	private static String dialogKey = "DIALOG";
	private static String styleKey = "STYLE";
	public static String STYLE_IMAGE_OK = "DIALOG_STYLE_IMAGE_OK";
	public static String STYLE_IMAGE_NOK = "DIALOG_STYLE_IMAGE_NOK";
	public static String STYLE_INFO = "DIALOG_STYLE_INFO";
	public static String STYLE_NO_IMAGE = "DIALOG_STYLE_NO_IMAGE";

	public static InfoDialogFragment newInstance(String message, String title,
			String dialog, String style) {

		InfoDialogFragment f = new InfoDialogFragment();
		Bundle args = new Bundle();
		args.putString(messageKey, message);
		args.putString(titleKey, title);
		args.putString(dialogKey, dialog);
		args.putString(styleKey, style);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (DialogResultListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(R.layout.info_dialog, null);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		// Not cancelable, so the only way out is the OK button, and the listener is always told.
		// The fragment's own flag rules the dialog it shows.
		builder.setCancelable(false);
		setCancelable(false);
		// The style argument must be non-null because equals is called on it; the title is used
		// only by this plain style.
		if (getArguments().getString(styleKey).equals(STYLE_INFO)) {
			return buildSimpleDialog(builder);
		}
		builder.setView(view);

		TextView message = (TextView) view.findViewById(R.id.info_dialog_msg);
		Button okButton = (Button) view.findViewById(R.id.info_dialog_button);
		ImageView imageView = (ImageView) view.findViewById(R.id.info_dialog_img);
		
		
		// An unknown style shows the custom layout with the image as the layout defines it.
		if (getArguments().getString(styleKey).equals(STYLE_IMAGE_OK)) {
			imageView.setImageDrawable(getResources()
					.getDrawable(R.drawable.okicon));
		}
		else if (getArguments().getString(styleKey).equals(STYLE_IMAGE_NOK))
		{
			imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_remove));
		}
		else if (getArguments().getString(styleKey).equals(STYLE_NO_IMAGE))
		{
			imageView.setVisibility(View.GONE);
			// Only this style changes the text of the layout's own button.
			okButton.setText(getResources().getString(R.string.alert_button_ok));
		}
		message.setText(getArguments().getString(messageKey));

		builder.setNeutralButton(getResources().getString(R.string.alert_button_ok), new DialogInterface.OnClickListener() {
	        @Override
	        public void onClick(DialogInterface dialogInterface, int i) {
	        	
	        	// The dialog argument, passed on unchanged, tells the listener which dialog was
	        	// closed.
	        	listener.onDialogResult("BACK", getArguments().getString(dialogKey));
	        	
	        }
	    });
		
		return builder.create();
	}

	/**
	 * Uses the builder's standard title and message instead of the custom layout, with the same OK
	 * handler as the other styles.
	 */
	private Dialog buildSimpleDialog(AlertDialog.Builder builder) {

		builder.setTitle(getArguments().getString(titleKey));
		builder.setMessage(getArguments().getString(messageKey));
		builder.setNeutralButton(getResources().getString(R.string.alert_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						listener.onDialogResult("BACK",getArguments().getString(dialogKey));
					
					}
				});
		
		return builder.create();
	}
}
