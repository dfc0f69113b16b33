/*
 * Runs a full-screen photo capture that the host activity drives through the CameraController
 * calls. startCamera opens the camera, picks picture and preview sizes, labels and frames the view
 * by design code, and enlarges the preview container. takePicture focuses, hides the preview and
 * shoots. The JPEG is written to the path from the arguments and tagged with the session's last
 * location if there is one. Once the preview signals it is done, the path and the session's
 * accelerometer values go back as the activity result. onPause releases the camera and resets the
 * container so onResume can start over, and the accelerometer listener follows the same pause and
 * resume cycle.
 */
package app.sepia.camera;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.SepiaCameraActivity;

import preview.CameraPreview;
import sensor.AccelerometerListener;
import logging.Logger;
import app.alternative2.form.SessionState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The host activity drives capture through focus, startCamera, toggleLight and takePicture; all
 * but startCamera check the camera field for null first, and startCamera is the one that sets it.
 */
@SuppressWarnings("deprecation")
public class CameraFragment extends Fragment implements OnClickListener,SepiaCameraActivity.CameraController {

	/**
	 * Camera
	 */
	private static Camera sharedCamera = null;

	/**
	 * Camera this instance works with; startCamera sets it from openCamera, and onPause or
	 * onDestroy nulls it after release, which is the signal onResume uses to reopen.
	 */
	private Camera camera;
	/**
	 * Preview Class
	 */
	private CameraPreview preview;
	/**
	 * Callback Buffer
	 */
	private byte[] callbackBuffer;
	/**
	 * Path of Picture to save
	 */
	private String picPath;
	/**
	 * Delay for automatic spy pictures
	 */
	private int delaySpy;
	/**
	 * Design of CameraFragment
	 */
	private int cameraDesign;
	/**
	 * PictureCode, e.g. V for VIN
	 */
	private String picCode;
	/**
	 * Additional info-text for taken photo
	 */
	private String pictureText;

	/**
	 * Sensor
	 */
	private SensorManager sensorManager;
	/**
	 * Stays null when the device reports no accelerometer.
	 */
	private Sensor accelerometer;
	private SensorEventListener sensorListener;

	// returned to the caller as COUNT_SPY
	private static int spyCount = 0;
	private final String logTag = "CAMERA_FRAGMENT";
	/**
	 * Overlay image drawn above the preview; startCamera picks its drawable from cameraDesign and
	 * stretches it over the parent.
	 */
	private ImageView frameView;


	@Override
	public void onClick(final View v)
	{
	}


	/**
	 * Reads the capture settings from the arguments, which must be present because getArguments is
	 * dereferenced without a check, and starts listening to the accelerometer; the camera itself
	 * is opened later by startCamera.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		View view = inflater.inflate(R.layout.fragment_camera, container,
				false);
		// Clears the static reference an earlier instance may have left; openCamera sets it again.
		sharedCamera = null;

		// Get Parameter
		picPath = bundle.getString("PIC_PATH");
		cameraDesign = bundle.getInt("CAMERA_DESIGN");
		delaySpy = bundle.getInt("DELAY_SPY_PIC");
		picCode = bundle.getString("CAMERA_PHOTO_TYPE");
		pictureText =bundle.getString("CAMERA_PICTURE_TEXT");
		Logger.log(logTag,"Delay for Spy Photos: " + delaySpy);
		Logger.log(logTag,"Pic Code in SepiaCamera: " + picCode);

		Logger.log(logTag, "Start Orientation Sensor");
		/**
		 * Use Accelerometer
		 */
		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			accelerometer = sensorManager
					.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

			Logger.log(logTag, "Accelerometer");
		} else {
			Logger.log(logTag,
					"Sorry, there are no accelerometers on your device.");
		}

		// Registered here and again on every onResume; onPause removes it.
		sensorListener = new AccelerometerListener();
		// Register
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		Logger.log(logTag,"Pic Path: " + picPath);
		return view;
	}

	/**
	 * EXIF Position Data
	 */
	private String toExifCoordinate(double coordinate) {

		StringBuffer sb = new StringBuffer();

		// The sign is dropped; the caller writes the hemisphere as the separate N/S or E/W
		// reference tag.
		coordinate = Math.abs(coordinate);
		// Splits decimal degrees into whole degrees, whole minutes and thousandths of seconds,
		// each truncated: 10.5 gives 10 degrees, then 630 minus 600 is 30 minutes, then 1800 minus
		// 1800 is 0, so the result is 10/1,30/1,0/1000, in EXIF rational form.
		int degrees = (int) coordinate;
		coordinate *= 60;
		coordinate -= (degrees * 60.0d);
		int minutes = (int) coordinate;
		coordinate *= 60;
		coordinate -= (minutes * 60.0d);
		int seconds = (int) (coordinate * 1000.0d);

		sb.setLength(0);
		sb.append(degrees);
		sb.append("/1,");
		sb.append(minutes);
		sb.append("/1,");
		sb.append(seconds);
		sb.append("/1000,");
		return sb.toString();
	}

/**
 * Removes this fragment, then finishes the activity unless it is already finishing; callers set
 * the activity result before calling this so it is in place when the activity ends.
 */
private void closeFragment()
{
	// remove fragment
			getActivity().getFragmentManager().beginTransaction()
			.remove(CameraFragment.this).commit();
			Logger.log(logTag,"+++Close Fragment");
			
		if (!getActivity().isFinishing())
		{
			Logger.log(logTag,"+++Close Activity");
			getActivity().finish();
			Logger.log(logTag,"+++Close DONE");
		}
}
	/**
	 * Picture Callback
	 */
	private PictureCallback pictureCallback = new PictureCallback() {
		// Runs once the camera delivers the JPEG bytes of the shot started in takePhoto.
		@Override
		public void onPictureTaken(byte[] data, final Camera camera) {
			Logger.log(logTag, "Start take Pic");
			File pictureFile = new File(picPath);
			Logger.log(logTag, pictureFile.getPath());
			// preview.onPictureTaken runs while the camera preview is stopped, and the preview is
			// restarted before the file is written.
			camera.stopPreview();
			preview.onPictureTaken();
			camera.startPreview();
			try {
				// try-with-resources closes the stream before ExifInterface opens the same path,
				// so the EXIF pass reads the complete JPEG.
				try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
					fos.write(data);
					fos.flush();
				}

				// GPS tags are added only when the session holds a last location; otherwise no GPS
				// tags are written.
				if (SessionState.getInstance().getLastLocation() != null) {
					ExifInterface exif = new ExifInterface(picPath);
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
							toExifCoordinate(SessionState.getInstance().getLastLocation()
									.getLatitude()));
					// The hemisphere comes from the sign because toExifCoordinate writes only the
					// magnitude; exactly zero counts as N, and as E for longitude.
					exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF,
							SessionState.getInstance().getLastLocation().getLatitude() < 0 ? "S" : "N");
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
							toExifCoordinate(SessionState.getInstance().getLastLocation()
									.getLongitude()));
					exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF,
							SessionState.getInstance().getLastLocation().getLongitude() < 0 ? "W" : "E");
					// Altitude is written as the plain decimal string of the location's double
					// value.
					exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
							SessionState.getInstance().getLastLocation().getAltitude() + "");
					// Writes the new tags back into the file at picPath.
					exif.saveAttributes();
				}

				// Carries the spy count, the session's accelerometer readings at this moment, the
				// picture code and the saved path, under the same pic_code and CAMERA_PHOTO_PATH
				// keys that ConfirmationFragment reads from its arguments.
				final Bundle bundleResult = new Bundle();
				bundleResult.putInt("COUNT_SPY", spyCount);
				bundleResult.putFloat("acX", SessionState.getInstance().getAccX());
				bundleResult.putFloat("acY", SessionState.getInstance().getAccY());
				bundleResult.putFloat("acZ", SessionState.getInstance().getAccZ());
				bundleResult.putString("pic_code", picCode);

				bundleResult.putString("CAMERA_PHOTO_PATH",
						pictureFile.getPath());

				// The result is not sent yet; the activity gets RESULT_OK with this bundle only
				// when the preview reports the picture done, and then the fragment and activity
				// close.
				preview.setManualPictureDone(new CameraPreview.PictureDoneListener() {

					@Override
					public void onPictureDone() {

						
						Intent i = new Intent();
						i.putExtras(bundleResult);
						getActivity().setResult(Activity.RESULT_OK, i);
						closeFragment();

					}
				});

			} catch (FileNotFoundException e) {
				// A failed write or EXIF update cancels the result and ends the activity without
				// removing the fragment first.
				Logger.log(logTag,"File not found: " + e.getMessage());
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			} catch (IOException e) {
				Logger.log(logTag,"Error accessing file: " + e.getMessage());
				getActivity().setResult(Activity.RESULT_CANCELED);
				getActivity().finish();
			}
		}
	};

	/**
	 * Fires the shutter with pictureCallback for the JPEG and no raw callback. If the call throws,
	 * the same call is made once more, and a second failure ends the activity with
	 * RESULT_CANCELED.
	 */
	private void takePhoto(Camera camera) {
					try {
						Logger.log(
								logTag,
								"picture resolution: "
										+ camera.getParameters()
												.getPictureSize().width
										+ "x"
										+ camera.getParameters()
												.getPictureSize().height);

						camera.takePicture(new ShutterCallback() {

							@Override
							public void onShutter() {
								Logger.log(logTag, "shutter");
							}
						}, null, pictureCallback);
						Logger.log(logTag, "Geht Normal: " + Build.MODEL + " "
								+ Build.MANUFACTURER + " SDK:"
								+ Build.VERSION.SDK_INT);

					} catch (Exception ex) {
						Logger.log(logTag, "Geht nicht mit leerem Surface");
						try {

							camera.takePicture(new ShutterCallback() {

								@Override
								public void onShutter() {
									Logger.log(logTag, "shutter");
								}
							}, null, pictureCallback);
							Logger.log(logTag, "Geht mit workaround: "
									+ Build.MODEL + " " + Build.MANUFACTURER
									+ " SDK:" + Build.VERSION.SDK_INT);
						}
						catch (Exception ex1) {
							Logger.log(logTag, "Geht auch nicht mit altem Surface");
							ex1.printStackTrace();
							getActivity().setResult(Activity.RESULT_CANCELED);
							getActivity().finish();
						}
					}

	}
	
	/**
	 * Returns null when Camera.open() throws, for example when no camera is present or it is in
	 * use, and then holds no earlier camera either. Callers must check for null.
	 */
	public static Camera openCamera()
	{
		Logger.log("CAMERA_FRAGMENT", "load Camera");
		try {
			Logger.log("CAMERA_FRAGMENT", "create new Kamer");
			sharedCamera = Camera.open();
		} catch (Exception ex) {
			Logger.log("CAMERA_FRAGMENT", ex.toString());
			sharedCamera = null;
		}

		return sharedCamera;
	}
	
	/**
	 * Plays the focus-complete sound only when autofocus succeeds; a failed focus is silent and
	 * nothing else follows.
	 */
	@Override
	public void focus()
	{
		if (camera != null) {
			camera.autoFocus(new AutoFocusCallback() {

				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						MediaActionSound sound = new MediaActionSound();
						sound.play(MediaActionSound.FOCUS_COMPLETE);
						Logger.log(logTag, "FOCUS Done");
					}
				}
			});
		}
		
	}
	
	/**
	 * Configures the camera and builds the view only if opening succeeds; with no camera it only
	 * logs, and the field stays null so the next onResume tries again.
	 */
	@Override
	public void startCamera()
	{
		camera = openCamera();
				
		if (camera != null) {
			Logger.log(logTag, "Kamera vorhanden");
			Parameters params = camera.getParameters();
			// Flash off, like the chosen sizes, takes effect only when setParameters applies these
			// params below.
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

			frameView = (ImageView) getActivity().findViewById(R.id.camera_frame);
			TextView text_right = (TextView) getActivity()
					.findViewById(R.id.textViewRight);

			text_right.setTextSize(18);
			String frame_text = "";
			// Designs 1 to 3 choose the hint text and the overlay; any other value leaves the text
			// empty and the overlay drawable as the layout set it.
			switch(cameraDesign)
			{
			case 1: //VIN
				frame_text = getString(R.string.sepiacamera_infotext_take_vin_pic);
				frameView.setImageResource(R.drawable.sepia_camera_vin);
				break;
			case 2: //Car
				frame_text = getString(R.string.sepiacamera_infotext_take_car_pic);
				frameView.setImageResource(R.drawable.frame);
				break;
			case 3: //Speedometer
				frame_text = getString(R.string.sepiacamera_infotext_take_speedo_pic);
				frameView.setImageResource(R.drawable.frame);
				break;
			default:
				frame_text = "";
				break;
			
			}
			// A non-empty pictureText from the arguments replaces the design's hint text.
			if (pictureText != null && !pictureText.isEmpty())
			{
				frame_text = pictureText;
			}
			text_right.setText(frame_text);
			text_right.setTextColor(0xFFffffff);
			text_right.setPadding(10, 10, 10, 10);
			text_right.setBackgroundColor(0x00000000);

			
			// The overlay is stretched to fill its parent whatever the drawable's aspect ratio.
			LayoutParams frameLayoutParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			frameView.setScaleType(ScaleType.FIT_XY);
			frameView.setLayoutParams(frameLayoutParams);
			
			TextView text_left = (TextView) getActivity()
					.findViewById(R.id.textViewLeft);
			text_left.setTextSize(18);
			text_left.setText("Sepia Camera");
			text_left.setTextColor(0xFFFFFFFF);
			text_left.setPadding(10, 10, 10, 10);
			text_left.setBackgroundColor(0x00000000);
			
			int wantedWidth = 1600;
			int wantedHeight = 1200;

			// pick the picture size closest to 1600x1200 (orientation independent)
			List<Size> cameraSizes = params.getSupportedPictureSizes();
			int out_width = 0;
			int out_height = 0;

			// The first size is always taken, and later ones replace it only with a strictly lower
			// score, so ties keep the earlier size. Among 2048x1536 (448+336=784), 1280x960
			// (320+240=560) and 1600x1200 (0), the last wins, and 1200x1600 would also score 0.
			for (Size size : cameraSizes) {
				int current = Math.abs(wantedWidth - Math.max(out_width, out_height))
						+ Math.abs(wantedHeight - Math.min(out_width, out_height));
				int value = Math.abs(wantedWidth - Math.max(size.width, size.height))
						+ Math.abs(wantedHeight - Math.min(size.width, size.height));
				if (out_height == 0 || value < current) {
					out_width = size.width;
					out_height = size.height;
					Logger.log(logTag,
							"new output resolution: " + size.width + "x"
									+ size.height);
				}
			}
			// largest preview size with the aspect ratio of the picture size
			int pre_width = 0;
			int pre_height = 0;
			int pre_area = 0;

			// The first listed size is always taken; a later one replaces it only if its area is
			// larger and its height equals the picture's height/width ratio times its width,
			// truncated. With a 1600x1200 picture the ratio is 0.75, so 1280x960 qualifies and
			// 1280x720 does not; the first size can remain even if its shape differs.
			for (Size size : params.getSupportedPreviewSizes()) {
				if (pre_height == 0
						|| (pre_area < size.width * size.height
								&& (int) ((float) out_height / out_width * size.width) == size.height)) {

					pre_width = size.width;
					pre_height = size.height;
					pre_area = pre_width * pre_height;
					Logger.log(logTag,
							"new preview resolution: " + size.width + "x"
									+ size.height);
					Logger.log(
							logTag,
							"resolutions aspect ratio comparision: ("
									+ out_height + "/" + out_width + ") * "
									+ size.width + " should be " + size.height
									+ ". But is "
									+ ((int) ((float) out_height / out_width * size.width))
									+ " = " + size.height + "?");
				}
			}
			Logger.log(logTag, out_width + "x" + out_height);
			Logger.log(logTag, "Zoom: " + params.getZoom());

			params.setPreviewSize(pre_width, pre_height);
			params.setPictureSize(out_width, out_height);

			camera.setParameters(params);
			camera.addCallbackBuffer(callbackBuffer);

			// Every occurrence of "add" in the path becomes "s" for the preview; picPath itself is
			// unchanged and still names the file that onPictureTaken writes.
			String photoPath = picPath.replace("add", "s");

			// A delay of -1 maps to 0, and any other delay, 0 included, maps to 1.
			int spy = delaySpy == -1 ? 0 : 1;
						
			if (cameraDesign == 1)
				preview = new CameraPreview(getActivity(), camera, photoPath, spy,  3, 1);
			else
				preview = new CameraPreview(getActivity(), camera, photoPath, spy, 1, 3);
			preview.setVisibility(ViewGroup.VISIBLE);
			
			RelativeLayout controlLayout = (RelativeLayout)getActivity().findViewById(R.id.camera_container);
			
			previewContainer = (FrameLayout) getActivity().findViewById(R.id.camera_preview);

			// onPause removes this view again, so the container holds one preview across pause and
			// resume.
			previewContainer.addView(preview);

			frameView.setVisibility(ViewGroup.VISIBLE);

			// enlarge the preview container once it has been laid out
			previewContainer.getViewTreeObserver().addOnGlobalLayoutListener(
					new OnGlobalLayoutListener() {

						@Override
						public void onGlobalLayout() {
							// The listener removes itself first so it runs once; setLayoutParams
							// below triggers another layout pass, and a listener still attached
							// would enlarge the container again each time.
							previewContainer.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
							FrameLayout.LayoutParams lparams = null;
							int galleryWidth = 0, galleryHeight = 0;
							float fw = 0.0f;
							// Design 1 makes the container three times its laid-out width and
							// height and shifts it left and up by one full width and height, so
							// the middle third fills the original area, a threefold zoom. Other
							// designs grow it by 1.1 and shift it by 5% per side: a 1000-pixel
							// width becomes 1100 with a left margin of -50. ConfirmationFragment
							// scales the saved photo by the same 3 and 1.1 factors.
							if (cameraDesign == 1) {
								lparams = (FrameLayout.LayoutParams) previewContainer
										.getLayoutParams();
								galleryWidth = (int) (previewContainer
										.getWidth() * 1.0f);
								galleryHeight = (int) (previewContainer
										.getHeight() * 1.0f);
								fw = (float) previewContainer.getWidth();
								fw *= 3;
								lparams.width = (int) fw;
								lparams.height = (int) (previewContainer
										.getHeight() * 3.0f);
							} else {
								lparams = (FrameLayout.LayoutParams) previewContainer
										.getLayoutParams();
								galleryWidth = (int) (previewContainer
										.getWidth() * ((1.1f - 1) / 2));
								galleryHeight = (int) (previewContainer
										.getHeight() * ((1.1f - 1) / 2));
								fw = (float) previewContainer.getWidth();
								fw *= 1.1f;
								lparams.width = (int) fw;
								lparams.height = (int) (previewContainer
										.getHeight() * 1.1f);
							}

							lparams.leftMargin = -galleryWidth;
							lparams.topMargin = -galleryHeight;
							previewContainer.setLayoutParams(lparams);

						}

					});

		} else {
			Logger.log(logTag, "Camera not found!");
		}
	}
	
	/**
	 * Switches between torch and off when the camera lists torch among its flash modes; otherwise
	 * it shows a toast.
	 */
	@Override
	public void toggleLight()
	{
	        if (camera != null) {
	        	try
	        	{
	                Camera.Parameters parameters = camera.getParameters();
	                if (parameters.getSupportedFlashModes().contains(
	                        Camera.Parameters.FLASH_MODE_TORCH)) {
	                    parameters
	                            .setFlashMode(parameters.getFlashMode()
	                                    .equals(Camera.Parameters.FLASH_MODE_TORCH) ? Camera.Parameters.FLASH_MODE_OFF
	                                    : Camera.Parameters.FLASH_MODE_TORCH);
	                    camera.setParameters(parameters);
	                    
	                } else {
	                	Toast.makeText(getActivity(), getString(R.string.sepiacamera_toast_torch_not_available), (Toast.LENGTH_SHORT)).show();
	                }
	        	}
	        	catch(Exception ex)
	        	{

	        		// Any failure reading or applying parameters, such as a null flash-mode list
	        		// on a camera without flash, shows the same toast.
	        		Toast.makeText(getActivity(), getString(R.string.sepiacamera_toast_torch_not_available), (Toast.LENGTH_SHORT)).show();
	        	}          
	        }
	}


	/**
	 * Hosts the preview; startCamera adds the preview and enlarges this frame, and onPause removes
	 * the preview and restores match-parent size.
	 */
	private FrameLayout previewContainer;

	/**
	 * The shot is taken only after autofocus succeeds; a failed focus leaves the preview as it was
	 * and takes no picture.
	 */
	@Override
	public void takePicture(String code) {
		Logger.log(logTag, "Take real Picture");

		if (camera != null)
		{
		try {
			camera.autoFocus(new AutoFocusCallback() {
				
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					Logger.log(logTag, "autofocus");
					if (success) {
						// Scaling to 0.0001 hides the preview while it stays in the container, and
						// a text view is shown in its place while the capture runs.
						preview.setScaleX(0.0001f);
						preview.setScaleY(0.0001f);
						TextView display_text = new TextView(getActivity());
						String camera_text = getString(R.string.controller_vehicles_opentaks);
						display_text.setText(camera_text);
						display_text.setGravity(Gravity.CENTER);
						previewContainer.addView(display_text);
						// takePhoto gets the camera handed to this callback.
						CameraFragment.this.takePhoto(camera);
						
					}
					
					
				}
			});
		} catch (Exception ex) {
			// An exception from starting autofocus is only logged; no picture is taken.
			Logger.log(logTag, "Autofocus Exception");
		}
		}
		else
		{
			Logger.log(logTag, "Camera not found");
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		// onPause unregisters the listener, so each resume registers it again.
		sensorManager.registerListener(sensorListener, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);
		// startCamera runs here both on the first resume and after onPause has released the
		// camera.
		if (camera == null) {
			
			startCamera();
			
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();

		// The preview callbacks are detached before release, so no frame arrives on a released
		// camera. The field is then nulled, which lets onResume reopen the camera; the preview
		// leaves its container, back at its laid-out size, for the one that startCamera adds.
		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			preview.getHolder().removeCallback(preview);
			camera.release();
			previewContainer.removeView(preview);
			previewContainer.setLayoutParams(new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

			camera = null;
		}

		sensorManager.unregisterListener(sensorListener);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onDestroy() {
		// Same release sequence as onPause but without touching the views; when onPause has
		// already run, the field is null and only the sensor listener is removed again.
		super.onDestroy();

		if (camera != null) {
			camera.stopPreview();
			camera.setPreviewCallback(null);
			preview.getHolder().removeCallback(preview);
			camera.release();
			camera = null;
		}
		sensorManager.unregisterListener(sensorListener);
	}

}
