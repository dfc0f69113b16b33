/*
 * Photo field that counts pictures instead of holding a value. The add button starts the camera
 * activity (request 1); on success the photo goes to the confirmation activity (request 150), and
 * a confirmed photo is compressed, wrapped in a PhotoToUpload and added to the session photo
 * queue, which raises pictureCount and refreshes the label. A cancelled confirmation deletes the
 * file. buildResult returns null because the photos travel through the queue, while hasValue only
 * reflects the count.
 */
package app.alternative2.form;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.SepiaCameraActivity;
import com.dravaria.sepiav3.SepiaConfirmationActivity;
import com.dravaria.sepiav3.dbModel.Alternative2Result;
import com.dravaria.sepiav3.model.PhotoToUpload;

import logging.Logger;

import java.io.File;
import java.util.Random;

public class PictureFormFragment extends AlternativeFormFragment {
	private String title;
	private String recordOid;

	/**
	 * Raised only after a photo was queued without error; nothing here lowers it.
	 */
	private int pictureCount;

	public int getPictureCount() {
		return pictureCount;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_alternative2_form_picture, container, false);

		// The count lives with the fragment, so photos queued before the view is rebuilt still count.
		title = getArguments().getString("title");
		// The record id is read when the view is built and then used in every file name.
		recordOid = SessionState.getInstance().getSelectedVehicle().oid;

		/* title */
		TextView titleField = (TextView) view.findViewById(R.id.alt2form_picture_title);
		titleField.setText(title);

		/* current value */
		TextView valueField = (TextView) view.findViewById(R.id.alt2form_picture_content);
		// Starts from the current count, so a rebuilt view shows the photos already queued.
		valueField.setText(pictureCount + " " + getString(R.string.alternates_pictures));

		/* add button */
		Button addButton = (Button) view.findViewById(R.id.alt2form_picture_add);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				launchCamera();
			}
		});

		return view;
	}

	public void launchCamera() {
		File directory = getActivity().getFilesDir();
		// Name is "/Alt_" + record id + "_" + field id + "_" + count + "_" + a random number 0 to
		// 10000 padded to five digits, e.g. count 2 and random 42 give "..._2_00042.jpg"; a retake
		// after a cancel reuses the count and differs only in the suffix.
		String fileName = "/Alt_" + recordOid + "_" + getFieldId() + "_" + pictureCount + "_" + String.format("%05d", new Random().nextInt(10001)) + ".jpg";
		File file = new File(directory, fileName);

		Intent i = new Intent(getActivity(), SepiaCameraActivity.class);
		i.putExtra("PIC_PATH", Uri.fromFile(file).getPath());
		i.putExtra("CAMERA_PICTURE_TEXT", title);
		i.putExtra("CAMERA_DESIGN", 2);
		i.putExtra("CAMERA_PHOTO_TYPE", "M");
		i.putExtra("DELAY_SPY_PIC", -1);
		// Request code 1 routes the camera's answer to the first case of onActivityResult.
		startActivityForResult(i, 1);
	}

	/* Camera transfer */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 1:
				// Any other camera result does nothing; the image path and sensor values are only
				// passed on when the shot succeeded.
				if (resultCode == Activity.RESULT_OK) {
					try {
						Intent confirmIntent = new Intent(getActivity(), SepiaConfirmationActivity.class);
						confirmIntent.putExtra("CAMERA_PHOTO_PATH",
								data.getExtras().getString("CAMERA_PHOTO_PATH"));
						confirmIntent.putExtra("pic_code", data.getExtras().getString("pic_code"));
						confirmIntent.putExtra("acX", data.getExtras().getFloat("acX"));
						confirmIntent.putExtra("acY", data.getExtras().getFloat("acY"));
						confirmIntent.putExtra("acZ", data.getExtras().getFloat("acZ"));

						// Request code 150 brings the confirmation's answer back to the second
						// case.
						startActivityForResult(confirmIntent, 150);
					} catch (Exception e) {
						Logger.log("ALT2FORM_PIC", "Fehler onResult");
					}
				}
				break;
			case 150:
				/* from confirmation activity */
				String path = data.getExtras().getString("CAMERA_PHOTO_PATH");

				if (resultCode == Activity.RESULT_OK) {
					try {
						Logger.log("ALT2FORM_PIC", "Callback Foto start");
						Uri imageUri = Uri.fromFile(new File(path));
						SepiaUploader su = new SepiaUploader(getActivity());
						PhotoToUpload ptu = new PhotoToUpload();
						// The queued file is the compressed copy returned by the uploader, not the
						// raw capture.
						ptu.setFile(su.compressImage(imageUri));
						ptu.setAcX(data.getExtras().getFloat("acX"));
						ptu.setAcY(data.getExtras().getFloat("acY"));
						ptu.setAcZ(data.getExtras().getFloat("acZ"));
						ptu.setPic_code(data.getExtras().getString("pic_code"));
						// The photo is tied to the vehicle selected at confirmation time.
						ptu.setOid(SessionState.getInstance().getSelectedVehicle().oid);
						// GPS fields stay unset when no location is known, and are stored as
						// strings.
						if (SessionState.getInstance().getLastLocation() != null) {
							ptu.setGps_lat(SessionState.getInstance().getLastLocation().getLatitude() + "");
							ptu.setGps_lon(SessionState.getInstance().getLastLocation().getLongitude() + "");
							ptu.setAccuracy(SessionState.getInstance().getLastLocation().getAccuracy() + "");
						}
						SessionState.getInstance().getPhotoQueue().add(ptu);		// add to upload queue
						// Counted only after the queue add succeeded; an exception before this
						// point logs and leaves the count unchanged.
						pictureCount++;

						TextView valueField = (TextView) getView().findViewById(R.id.alt2form_picture_content);
						valueField.setText(pictureCount + " " + getString(R.string.alternates_pictures));

						Logger.log("ALT2FORM_PIC", "Foto in upload list");
					} catch (Exception e) {
						Logger.log("ALT2FORM_PIC", "Fehler onResult");
					}

				} else if (resultCode == Activity.RESULT_CANCELED) {
					try {
						File toDelete = new File(path);
						// A rejected photo is removed so it does not stay in app storage.
						toDelete.delete();
					} catch (Exception e) {
						Logger.log("readsepia", "discarded picture. Exception when deleting: " + e.getMessage());
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean hasValue() {
		// The field is filled once at least one photo has been queued.
		return getPictureCount() > 0;
	}

	@Override
	public Alternative2Result buildResult() {
		return null;
	}
}
