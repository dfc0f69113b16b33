/*
 * Sends data collected in the field to a server and shrinks photos before they are sent. Check-in
 * and document records are each turned into JSON and posted as a URL-encoded form. Photos go out
 * as a multipart POST that carries the image and its metadata fields. Each kind of upload runs on
 * an AsyncTask, and every request goes through openUrlConnection. A record or photo is removed
 * from the matching SessionState list only after the server accepts it, so anything that failed
 * stays queued for a later call. The photo and document tasks both report progress through
 * notification id 0, and the photo task also sends local broadcasts.
 */
package app.alternative2.form;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dravaria.sepiav3.R;
import com.dravaria.sepiav3.model.CheckInData;
import com.dravaria.sepiav3.model.PhotoToUpload;
import com.dravaria.sepiav3.model.ServerResponse;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import com.google.gson.Gson;
import logging.Logger;
import notification.Notifications.ProgressNotificationBuilder;
import nfc.CheckInRecord;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SepiaUploader {

	private final String logTag = "Sepia Utils";

	/**
	 * Default shared preferences, loaded in the constructor and read only inside PhotoUploadTask.
	 */
	private SharedPreferences prefs;
	/**
	 * Supplies system services and toasts, and DocumentSendTask builds its notifications from it
	 * because that task holds no context of its own.
	 */
	Context context;
	
	public SepiaUploader(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Joins every line of the stream with the line breaks dropped, so a reply of "a\nb" becomes
	 * "ab". An IOException part way through returns whatever was read before it. The stream is
	 * closed in every case.
	 */
	private String readStream(InputStream is) {
		BufferedReader r = new BufferedReader(new InputStreamReader(is));
		StringBuilder total = new StringBuilder();
		String line;
		try {
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return total.toString();
	}

	/**
	 * Returns true only when there is an active network and it reports itself as connected; no
	 * active network gives false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected())
			return true;
		return false;
	}

	public void logMessage(String message, String type) {
	}
	
	/**
	 * Creates a single folder named sepia directly under the external storage root when none
	 * exists, then logs either its absolute path or a note that it already exists.
	 */
	public void createAppFolder() {
		File sepiaFolder = new File(Environment.getExternalStorageDirectory() + "/sepia");
		String mkdir = null;
		if (!sepiaFolder.exists()) {
			sepiaFolder.mkdir();
			mkdir = sepiaFolder.getAbsolutePath();
		} else {
			mkdir = "Folder already exist";
		}
		Logger.log("MakeDir", mkdir);
	}
	
	/**
	 * Shrinks a photo wider than 1600 px to exactly 1600 px wide and overwrites the original file
	 * with a JPEG at quality 70. It then copies a fixed set of EXIF tags back into the file and
	 * returns the path. Narrower photos are returned unchanged. After an OutOfMemoryError the
	 * original path is returned, and the file may be left untouched.
	 */
	public String compressImage(Uri photoUri) throws IOException {
		int newWidth = 1600;

		long timeUsed = new Date().getTime();
		File resizedFile = null;
		Logger.log(logTag, "start compressing " + photoUri.toString());

		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 1 together with a full decode loads every pixel, which is what makes
		// the OutOfMemoryError branch below reachable on large photos.
		options.inSampleSize = 1;

		options.inJustDecodeBounds = false;
		Bitmap sourceBitmap = BitmapFactory.decodeFile(photoUri.getPath(), options);

		int width = sourceBitmap.getWidth();
		int height = sourceBitmap.getHeight();

		// Holds the width as an integer percentage of 1600, truncated. A width of 4000 gives
		// 400000 / 1600 = 250. Whenever the resize branch runs, width is above 1600, so ratio is
		// at least 100 and never zero.
		int ratio = (width * 100) / newWidth;

		// The path taken for photos of 1600 px or narrower: nothing is written and the input path
		// comes straight back.
		if (width <= newWidth) {
			resizedFile = new File(photoUri.getPath());
            Logger.log(logTag, "No compressing return (orig: " + width + "x" + height + "):" + resizedFile.getPath());
			return resizedFile.getPath();
		}

		// The old tags are read before the file is overwritten. Reading them afterwards would only
		// see the freshly compressed JPEG, which carries no EXIF.
		ExifInterface oldexif = new ExifInterface(photoUri.getPath());

		try {
			// Scales the height by the same truncated percentage. For a 4000x3000 photo, 300000 /
			// 250 gives 1200, so the result is 1600x1200. For 3264x2448, ratio is 204 and the
			// height is 244800 / 204 = 1200.
			int newHeight = (height * 100) / ratio;
            Logger.log(logTag, "ratio:" + ratio + " orig: " + width + "x" + height + " neu:" +  newWidth+"x"+newHeight);
			Bitmap resizedBitmap = Bitmap.createScaledBitmap(sourceBitmap, newWidth, newHeight, false);
			sourceBitmap.recycle();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			resizedBitmap.compress(CompressFormat.JPEG, 70, bytes);
			resizedBitmap.recycle();
			// The target is the source path itself, so the resized image replaces the original on
			// disk.
			resizedFile = new File(photoUri.getPath());
			resizedFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(resizedFile);
			fos.write(bytes.toByteArray());
			fos.close();
			
			Logger.log("DURATION", String.valueOf(new Date().getTime() - timeUsed));
			// Copies model, GPS latitude and longitude, exposure time, date, ISO, white balance
			// and orientation. Each tag is copied only when the old file had it. Any tag not in
			// this set is lost in the resized file.
			ExifInterface exif = new ExifInterface(resizedFile.getPath());
			if (oldexif.getAttribute(ExifInterface.TAG_MODEL) != null) {
				exif.setAttribute(ExifInterface.TAG_MODEL,
						oldexif.getAttribute(ExifInterface.TAG_MODEL));
			}
            if (oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE) != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                        oldexif.getAttribute(ExifInterface.TAG_GPS_LATITUDE));
            }
            if (oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE) != null) {
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                        oldexif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE));
            }
			if (oldexif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME) != null) {
				exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME,
						oldexif.getAttribute(ExifInterface.TAG_EXPOSURE_TIME));
			}
			if (oldexif.getAttribute(ExifInterface.TAG_DATETIME) != null) {
				exif.setAttribute(ExifInterface.TAG_DATETIME,
						oldexif.getAttribute(ExifInterface.TAG_DATETIME));
			}
			if (oldexif.getAttribute(ExifInterface.TAG_ISO) != null) {
				exif.setAttribute(ExifInterface.TAG_ISO,
						oldexif.getAttribute(ExifInterface.TAG_ISO));
			}
			if (oldexif.getAttribute(ExifInterface.TAG_WHITE_BALANCE) != null) {
				exif.setAttribute(ExifInterface.TAG_WHITE_BALANCE,
						oldexif.getAttribute(ExifInterface.TAG_WHITE_BALANCE));
			}
			if (oldexif.getAttribute(ExifInterface.TAG_ORIENTATION) != null) {
				exif.setAttribute(ExifInterface.TAG_ORIENTATION,
						oldexif.getAttribute(ExifInterface.TAG_ORIENTATION));
			}
			
			// Writes the copied tags back into the resized file on disk.
			exif.saveAttributes();

			return resizedFile.getPath();
		} catch (OutOfMemoryError err) {
			Toast.makeText(context.getApplicationContext(),
					"OutOfMemory - No compression done", Toast.LENGTH_SHORT)
					.show();
			sourceBitmap.recycle();
			Logger.log("DURATION", String.valueOf(new Date().getTime() - timeUsed));
			return photoUri.getPath();
		}
	}

	/**
	 * Opens a connection to the URL held in SessionState, without connecting yet. Callers set the
	 * method, the headers and the body themselves.
	 */
	public HttpURLConnection openServerConnection() throws IOException {
		return openUrlConnection(getServerUrl());
	}
	
	/** Opens the connection; a failure to open it is logged and thrown on to the caller. */
	public HttpURLConnection openUrlConnection(String serverURL) throws IOException {
		
		HttpURLConnection urlConnection = null;
		
		// The scheme check is case-sensitive, so only a lowercase "https" prefix takes the HTTPS
		// branch. There, any failure, including a malformed URL, is wrapped in an IOException.
		if (serverURL.startsWith("https")) {
			Logger.log("SSL", "SSL ON");
			try {
				urlConnection = (HttpsURLConnection) new URL(serverURL).openConnection();
			} catch (Exception e) {
				Logger.log("SSL Connection",
						"Exception: " + e.getLocalizedMessage());
				throw new IOException(e);
			}
		} else {
			
			Logger.log("SSL", "SSL OFF");
			try {
				urlConnection = (HttpURLConnection) new URL(serverURL)
						.openConnection();
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
		Logger.log("SSL Connection", "Done");
		return urlConnection;
	}

	/**
	 * Asks for the enabled provider that best fits a low-power, coarse-accuracy request. It
	 * registers a LocationUpdateListener on that provider with no minimum time or distance, then
	 * reads the last known fix. A SecurityException is swallowed and leaves the fix null. The fix
	 * is only printed; the caller gets the LocationManager itself.
	 */
	public LocationManager getLocation() {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);

		// get the best provider (GPS or Network)
		String provider = locationManager.getBestProvider(criteria, true);

		Location location = null;
		try {
			// which provider, how frequently should I receive updates, the
			// minimum distance change to request update, LocationListener
			locationManager.requestLocationUpdates(provider, 0, 0,
					new LocationUpdateListener());
			// get the last location
			location = locationManager.getLastKnownLocation(provider);
		} catch (SecurityException se) {
		}

		if (location != null) {
			System.out.println("Provider " + provider + " has been selected.");
			System.out.println("Latitude: " + location.getLatitude()
					+ " Longitude: " + location.getLongitude());
		} else {
			System.out.println("Latitude: " + "NA" + " Longitude: " + "NA");
		}
		return locationManager;
	}


    public String getServerUrl()
    {
        // Every server request that takes no explicit URL resolves its address here through the
        // SessionState singleton.
        return SessionState.getInstance().getServerUrl();
    }

	/**
	 * Uploads to the session's server URL; the other overload does the actual work.
	 */
	public String uploadMultipart(String post, String filePath, String parameterName) {
		return uploadMultipart(getServerUrl(), post, filePath, parameterName);
	}

	/** Posts the file and the form fields of post to the given server; answers its reply or "error". */
	public String uploadMultipart(String serverUrl, String post, String filePath, String parameterName) {
		
		Logger.log("MultipartRequest", "Start");
		
		String end = "\r\n";
		String twoHyphens = "--";
		// The boundary wraps the current time in milliseconds between asterisks. It has to differ
		// from anything in the body, because each part and the closing marker are written as "--"
		// plus this boundary.
		String boundary = "*****" + Long.toString(System.currentTimeMillis())
				+ "*****";

		// The part's filename is the text after the last slash, so "/x/y/pic.jpg" is sent as
		// "pic.jpg".
		String[] imgPath = filePath.split("/");
		int imgLen = imgPath.length;

		try {
			File uploadFile = new File(filePath);
			FileInputStream fileInputStream = new FileInputStream(uploadFile);
			Logger.log("MultipartRequest", "Load Connection");
			// Opening the file before the connection means a missing file fails with an exception,
			// and the method returns "error" without contacting the server.
			HttpURLConnection connection = openUrlConnection(serverUrl);
			// Allow Inputs & Outputs
			Logger.log("MultipartRequest", "Connection Options");
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches(false);

			// Enable POST method
			connection.setRequestMethod("POST");

			connection.setRequestProperty("User-Agent",
					"Android Multipart HTTP Client 1.0");
			connection.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);

			DataOutputStream outputStream = new DataOutputStream(
					connection.getOutputStream());
			String fileName = imgPath[imgLen - 1];
			outputStream.writeBytes(twoHyphens + boundary + end);
			outputStream
					.writeBytes("Content-Disposition: form-data; name=\""
							+ parameterName + "\"; filename=\"" + fileName + "\"" + end);
			outputStream.writeBytes("Content-Type: image/jpeg" + end);
			outputStream.writeBytes("Content-Transfer-Encoding: binary" + end);
			outputStream.writeBytes(end);

			// create a buffer of maximum size
			int bytesAvailable = fileInputStream.available();
			// This is a cap of 8388608 bytes, so a 3 MB file is read in one pass. Each later chunk
			// is sized from what available() still reports.
			int maxBufferSize = 8 * 1024 * 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];

			// read file and write it into form...
			int bytesRead = -1;

			Logger.log("MultipartRequest", "Start write stream pic");
			// Copies the file into the request until read returns zero or less.
			while ((bytesRead = fileInputStream.read(buffer, 0, bufferSize)) > 0) {
				outputStream.write(buffer, 0, bytesRead);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
			}

			// send multipart form data necesssary after file data...
			outputStream.writeBytes(end);

			// Splits post on "&" into form fields. The values are not decoded, so a value
			// containing "&" or "=" would be cut apart.
			String[] postFields = post.split("&");
			int fieldLen = postFields.length;

			// pass get post params
			Logger.log("MultipartRequest", "Write params");
			for (int i = 0; i < fieldLen; i++) {
				outputStream.writeBytes(twoHyphens + boundary + end);
				// The limit of -1 keeps empty values, so "savePic=" gives ["savePic", ""]. A field
				// with no "=" has no param[1]; the exception that follows ends in "error".
				String[] param = postFields[i].split("=",-1);
				outputStream.writeBytes("Content-Disposition: form-data; name=\""+ param[0] + "\"" + end);
				outputStream.writeBytes("Content-Type: text/plain" + end);
				outputStream.writeBytes(end);
				// writeBytes writes only the low byte of each char, so only Latin-1 text reaches
				// the server unchanged.
				outputStream.writeBytes(param[1]);
				outputStream.writeBytes(end);
			}
			// The closing marker is the boundary with "--" on both sides and ends the multipart
			// body.
			outputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

			Logger.log("MultipartRequest", "Start read inputsream");
			// getInputStream sends the request and waits for the reply. An HTTP error status
			// throws here and ends in "error".
			InputStream is = connection.getInputStream();
			String result = this.readStream(is);
			Logger.log("MultipartRequest", "read finish");
			fileInputStream.close();
			is.close();
			outputStream.flush();
			outputStream.close();
			connection.disconnect();
			Logger.log("MultipartRequest", "Done");
			Logger.log("MultipartRequest", "Result: " + result);
			Logger.log("MultipartRequest", "Delete File " + uploadFile.getAbsolutePath());
			// The local file is deleted only after a full reply has been read. On any failure it
			// stays on disk for another attempt.
			uploadFile.delete();
			return result;
		} catch (SocketTimeoutException e) {
			Logger.logException("MultipartRequest", "Timeout", e);
			return "error";
		} catch (Exception e) {
			Logger.logWarning("MultipartRequest", "Multipart Form Upload Error");
			e.printStackTrace();
			return "error";
		}
	}

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
	 * the percentage.
	 */
	public void sendProgressBroadcast(Context context, int percentage) {
	    Intent intent = new Intent();
	    intent.setAction("com.dravaria.sepiav3.UPLOAD_PROGRESS");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("percentage", percentage);
	    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * A null or empty list starts nothing. Otherwise the task runs on AsyncTask's default serial
	 * executor.
	 */
	public void sendCheckIns(List<CheckInRecord> checkIns) {
		if (checkIns != null && checkIns.size() > 0) {
			CheckInRecord[] cis = checkIns.toArray(new CheckInRecord[checkIns.size()]);
			new CheckInSendTask().execute(cis);
		}
	}
	
	public void sendDocuments(List<CheckInRecord> checkIns) {
		if (checkIns != null && checkIns.size() > 0) {
			CheckInRecord[] cis = checkIns.toArray(new CheckInRecord[checkIns.size()]);
			new DocumentSendTask().execute(cis);
		}
	}

	/**
	 * The thread-pool executor lets several photo tasks run at once. Each photo's running flag
	 * keeps two tasks from sending the same photo.
	 */
	public void uploadPhotos(List<PhotoToUpload> photos, Context context) {
		if (photos != null && photos.size() > 0) {
			PhotoToUpload[] uploads = photos.toArray(new PhotoToUpload[photos.size()]);
			new PhotoUploadTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uploads);
		}
	}

	/**
	 * Posts each check-in record as JSON. A record leaves SessionState's tags-read list only after
	 * an HTTP 200 with a parsed response field. Failures are logged and the loop moves on to the
	 * next record.
	 */
	class CheckInSendTask extends AsyncTask<CheckInRecord, Void, String> {

		@Override
		protected String doInBackground(CheckInRecord... checkIns) {
			Gson json = new Gson();
			int cnt = 0;
			for (CheckInRecord ci : checkIns) {
				cnt += 1;
				Logger.log("Send CI Data:", cnt+ "/" + checkIns.length );
				CheckInData checkInData = new CheckInData();
				
				String uId = ci.getBoxId();
				// Spaces are removed from the box id. A null or empty id is replaced by the fixed
				// value "hallo123".
				checkInData.boxId = uId != null && !uId.isEmpty() ? uId.replace(" ", "") : "hallo123";
			
				// Without a location, latitude, longitude and accuracy are all sent as "0".
				if (ci.getLocation()!= null) {
					checkInData.gpsLat = ci.getLocation().getLatitude() + "";
					checkInData.gpsLng = ci.getLocation().getLongitude() + "";
					checkInData.accuracy = ci.getLocation().getAccuracy() + "";
				} else {
					checkInData.gpsLat = "0";
					checkInData.gpsLng = "0";
					checkInData.accuracy = "0";
				}
				
				checkInData.objId = ci.getObjId();

				if(ci.getNote()  != null)
					checkInData.nokResult = ci.getNote();
				else
					checkInData.nokResult = "";

				String sendParamValue = "";
				try {
					sendParamValue = json.toJson(checkInData).toString();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Logger.log("SendData UID",			checkInData.boxId);
				Logger.log("SendData lat",			checkInData.gpsLat);
				Logger.log("SendData lon",			checkInData.gpsLng);
				Logger.log("SendData Accuracy",		checkInData.accuracy);
				Logger.log("SendData OID",			checkInData.objId);

				// The first field is the bare action "checkIn". Only the JSON param is
				// URL-encoded; the session id is appended as it is.
				String postData = "checkIn&param=" + Uri.encode(sendParamValue) + "&sessionId=" + SessionState.getInstance().getSessionId();

				logMessage(sendParamValue + "\n", "CheckIn");
					HttpURLConnection urlConnection = null;
					try {

						urlConnection = openServerConnection();
						urlConnection.setDoOutput(true);
						urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						OutputStream os = urlConnection.getOutputStream();
						os.write(postData.getBytes());
						os.close();

						Gson jsonMapper = new Gson();
						// Any status other than 200 skips the reply entirely, so the record stays
						// queued.
						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
							InputStream in = urlConnection
									.getInputStream();
							ServerResponse sResp = jsonMapper
									.fromJson(
											new InputStreamReader(in),
											ServerResponse.class);
							// Removal depends on the reply parsing to a ServerResponse whose
							// response field is not null. An empty or unmatched reply keeps the
							// record.
							if (sResp != null && sResp.response != null) {

								// Eintrag aus der liste entfernen
								SessionState.getInstance().getTagsRead().remove(ci);
							} else {
								Logger.log("PerformeCheckIn", "Response nicht vorhanden. Json leer");
							}
							in.close();
						}
						urlConnection.disconnect();

					} catch (MalformedURLException e) {
						Logger.logError("Main", e.toString());
					} catch (IOException e) {
						Logger.logError("Main", e.toString());
					}

				}
			// Returns "OK" whatever happened to the individual records.
			return "OK";
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {

				if (result.equals("OK")) {
					Logger.log("SEND BULD CI DATA", "data gesendet");
				} else {
					Logger.log("SEND BULK CI DATA", "Fehler bei der Daten?bertragung.\nServer Response: "	+ result);
				}
			}
		}
	}

	// ###############################################################
	// ASYNCTASK
	// ###############################################################
	class PhotoUploadTask extends AsyncTask<PhotoToUpload, Integer, String> {

		/**
		 * These are set up in onPreExecute on the UI thread and updated again in onPostExecute.
		 */
		NotificationManager mNotifyManager;
		ProgressNotificationBuilder mBuilder;
		Context context;
		
		/**
		 * Uses the given context for notifications and broadcasts, not the outer SepiaUploader's
		 * context.
		 */
		public PhotoUploadTask(Context context) {
			this.context = context;
		}

		@Override
		protected String doInBackground(PhotoToUpload... photos) {

			String url = prefs.getString("SEPIA_SERVER_URL", "http://203.0.113.10:8030/sepia/services.SEPIA");

			int counter = 0;
			int process = 0;
			// Each photo adds ceil(100 / n) percent, so three photos give 34, 68 and then 102,
			// which is capped to 100. An empty array gives 0.
			int percantagePerImage = photos.length != 0 ? (int) Math.ceil(100.0 / photos.length)	: 0;
			for (PhotoToUpload photo : photos) {
				counter += 1;
				Logger.log("Send Photo Data:", counter + "/" + photos.length);

				File photoFile = new File(photo.getFile());
			
				String uid = "";
				
				
				// A null uid is sent as an empty string, and an empty uid is sent as a single
				// space.
				if(photo.getUid() != null){
					uid = photo.getUid();
					if(uid.equals("")){
						uid = " ";
					}
				}
				
				logMessage("UID:" + uid + " OID: " + photo.getOid()+ " FILE: " + photoFile.getPath() + "\n", "SavePic");
				// The progress counts every photo the loop reaches, including ones that are
				// skipped or fail.
				process = process+percantagePerImage;
				if (process > 100) {
					process = 100;
				}
		
				// Missing GPS values and accuracy are sent as "0.0". A null or empty picture code
				// is sent as "NA".
				String gps_lat = "0.0";
				String gps_lon = "0.0";
				String accuracy = "0.0";
					
				if (photo.getGps_lat() != null) {
					gps_lat = photo.getGps_lat();
				}
				if ( photo.getGps_lon() != null ) {
					gps_lon = photo.getGps_lon() ;
				}
				if (photo.getAccuracy() != null) {
					accuracy = photo.getAccuracy();
				}
				String pcode = "NA";
				if (photo.getPic_code() != null && !photo.getPic_code().isEmpty()) {
					pcode = photo.getPic_code();
				}
				String acX = photo.getAcX() + "";
				String acY = photo.getAcY() + "";
				String acZ = photo.getAcZ() + "";
									
				String picTakenAt = "";

				// A taken-at date that cannot be formatted, such as null, is swallowed and leaves
				// takenAt empty.
				try {
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy.MM.dd HH:mm:ss");

					picTakenAt = sdf.format(photo.getTakenAt());
				} catch (Exception e) {
				}
					
				// Fields are joined unencoded with "&" and "=" because uploadMultipart splits them
				// apart again. The leading "savePic=" becomes a field with an empty value.
				String postData = "savePic=" + "&objId=" + photo.getOid() + "&uid="
					+ uid + "&sessionId=" + SessionState.getInstance().getSessionId() + "&gpsLat="
					+ gps_lat + "&gpsLon=" + gps_lon + "&acu="
					+ accuracy + "&acX=" + acX + "&acY=" + acY + "&acZ=" + acZ 
					+ "&pCode=" + pcode + "&takenAt=" + picTakenAt;

				Logger.log("Send Foto", "post: " + postData);
				Logger.log("Send Foto", "file: " + photo.getFile() + " uid: " + photo.getUid() + " oid: " + photo.getOid());
				Logger.log("Send Foto", "orientation: acX:" + acX + " acY:"+ acY + " acZ:" + acZ);

				try {
					// A photo already marked running is skipped. After a successful send it stays
					// marked, and it is removed from SessionState's photo list.
					if (!photo.isRunning()) {
						photo.setRunning(true);
						String result = uploadMultipart(postData,photoFile.getAbsolutePath(), "image");
				
						if(!result.equals("error")){
							photo.setRunning(true);
							SessionState.getInstance().getPhotoList().remove(photo);
							
							sendProgressBroadcast(context, process);
						}else{
							// Clearing the flag after an "error" reply lets a later task try this
							// photo again.
							photo.setRunning(false);
						}
					}
				} catch (Exception e) {
					// Denkt auch nicht das man sich daraus jetzt irgendwie
					// wieder erholen kann...
					Logger.log("Exception", "beim http dings");
					e.printStackTrace();
					// An unexpected exception stops the loop, so any photos after this one are not
					// attempted in this run.
					return "NOK";
				}
			}
			return "OK";
		}

		@Override
		protected void onPreExecute() {
			// Shows an indeterminate upload notification under id 0 and broadcasts 0 percent
			// before any work starts.
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new ProgressNotificationBuilder(context.getApplicationContext());
			mBuilder.setContentTitle("Picture upload").setContentText("Upload in progress")
			.setSmallIcon(R.drawable.upload);
			mBuilder.setProgress(100, 0, true);
			mNotifyManager.notify(0, mBuilder.build());
			
			sendProgressBroadcast(context, 0);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				Logger.log("Server Response Foto: ", result);

				// On "OK" the notification shows completion and a 100 percent broadcast is sent.
				// On "NOK" it shows an error and no final broadcast is sent.
				if (result.equals("OK")) {
					Logger.log("SEND DATA", "data gesendet");
					mBuilder.setContentText("Upload complete").setProgress(0,0,false).setSmallIcon(R.drawable.accept);
					mNotifyManager.notify(0, mBuilder.build());
					
					sendProgressBroadcast(context, 100);
				} else {
					Logger.log("SEND DATA", "Fehler bei der Daten?bertragung.\nServer Response: " + result);
					mBuilder.setContentText("Upload Error").setProgress(0,0,false).setSmallIcon(R.drawable.no_remove);
					mNotifyManager.notify(0, mBuilder.build());	
				}
			} else {
				
				Toast.makeText(context.getApplicationContext(), "NULL", Toast.LENGTH_SHORT)
				.show();
			}
		}
	}
	
	/**
	 * Works like CheckInSendTask but posts under the "checkDoc" action. Accepted records are
	 * removed from SessionState's tags-pending list. It draws its notification context from the
	 * outer SepiaUploader.
	 */
	class DocumentSendTask extends AsyncTask<CheckInRecord, Integer, String> {

		NotificationManager mNotifyManager;
		ProgressNotificationBuilder mBuilder;
		
		@Override
		protected String doInBackground(CheckInRecord... docmuments) {
			
			Gson mapper = new Gson();
			
			
			Logger.log("Documents Data to send:", docmuments.length + "");
			
			int counter = 0;
			for(CheckInRecord list : docmuments)
			{	
	
					counter += 1;	
					
					Logger.log("Send Document Data:",  counter + "/" + docmuments.length );
					CheckInData data = new CheckInData();
					
					if (list.getNote() != null) {
						data.nokResult = list.getNote();
					}
				
					String uId = list.getBoxId();
					// Spaces are removed from the box id, and a null id is sent as an empty
					// string.
					data.boxId = uId != null ? uId.replace(" ", "") : "";
					list.getCode();
					if (list.getLocation() != null) {
						data.gpsLat = list.getLocation().getLatitude() + "";
						data.gpsLng = list.getLocation().getLongitude() + "";
						data.accuracy = list.getLocation().getAccuracy() + "";
					} else {
						data.gpsLat = "0";
						data.gpsLng = "0";
						data.accuracy = "0";
					}
					
					if (list.getNote() != null) {
						data.nokResult = list.getNote();
					} else {
						data.nokResult = "";
					}
					
					// A missing object id is sent as an empty string, and a missing note is sent
					// as an empty nokResult.
					if (list.getObjId() != null) {
						data.objId = list.getObjId();
					} else {
						data.objId = "";
					}
					if (list.getNote() != null) {
						data.nokResult = list.getNote();
					} else {
						data.nokResult = "";
					}
					
					String sendParamValue = mapper.toJson(data).toString();

					Logger.log("SendData (Document) UID",			data.boxId);
					Logger.log("SendData (Document) lat",			data.gpsLat);
					Logger.log("SendData (Document) lon",			data.gpsLng);
					Logger.log("SendData (Document) lon",			data.accuracy);
					Logger.log("SendData (Document) OID",			data.objId);
					Logger.log("SendData (Document) Nok",			data.nokResult);
					Logger.log("SendData (Document) ID",			SessionState.getInstance().getSessionId());
					
					// Only the JSON param is URL-encoded here, the same as in the check-in form.
					String postData = "checkDoc&param="	+ Uri.encode(sendParamValue) + "&sessionId=" + SessionState.getInstance().getSessionId();

						HttpURLConnection urlConnection = null;
						try {

							urlConnection = openServerConnection();
							urlConnection.setDoOutput(true);
							urlConnection.setRequestProperty("Content-Type",
									"application/x-www-form-urlencoded");

							OutputStream os = urlConnection.getOutputStream();
							os.write(postData.getBytes());
							os.close();

							Gson jsonMapper = new Gson();
							if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
								InputStream in = urlConnection
										.getInputStream();
								ServerResponse sResp = jsonMapper
										.fromJson(
												new InputStreamReader(in),
												ServerResponse.class);
								// Only a parsed reply with a non-null response field removes the
								// record from the pending list; other records stay for a later
								// call.
								if (sResp != null && sResp.response != null) {

									Logger.log("Performe Document FC", "Eine Box gesendet: " + sResp.response);
									// Eintrag aus der liste entfernen	
									SessionState.getInstance().getTagsPending().remove(list);								

								} else {
									Logger.log("Performe Document FC",
											"Response nicht vorhanden. Json leer");
									
								}
								in.close();
							}
							urlConnection.disconnect();

						} catch (MalformedURLException e) {
							Logger.logError("Main",  e.toString());
						} catch (IOException e) {
							Logger.logError("Main",  e.toString());
						}
				
			}
			
			
			// Returns "OK" whether or not each record was accepted.
			return "OK";
		}
		
		
		@Override
		protected void onPreExecute() {
			mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			mBuilder = new ProgressNotificationBuilder(context.getApplicationContext());
			mBuilder.setContentTitle("Data Upload").setContentText("Upload in progress")
			.setSmallIcon(R.drawable.upload);
			// Starts a determinate bar at 0 of 100 under notification id 0. This is the same id
			// the photo task uses, so the two replace each other's notification.
			mBuilder.setProgress(100, 0, false);			
			mNotifyManager.notify(0, mBuilder.build());
			

		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(String result) {
			
			
			// The notification is marked complete before the result is checked, so it shows
			// "Upload complete" in every case.
			mBuilder.setContentText("Upload complete").setProgress(0,0,false).setSmallIcon(R.drawable.accept);
			mNotifyManager.notify(0, mBuilder.build());	
			
			
			if (result != null) {

				// A result of "OK", or any result ending in "CHECKIN", is logged as sent; anything
				// else is logged together with the server response.
				if (result.equals("OK") || result.endsWith("CHECKIN")) {
					Logger.log("SEND DATA - Documents",
							"data gesendet");
				} else {
					Logger.log("SEND DATA Documents",
							"Fehler bei der Daten?bertragung.\nServer Response: "
									+ result);
				}
				Logger.log("Server Response DC: ", result);
			}
		}

		
	
		
	}

}
