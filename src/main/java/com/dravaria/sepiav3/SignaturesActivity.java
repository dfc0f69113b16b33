/*
 * Captures a finger-drawn signature for the vehicle selected in SessionState and stores it. The
 * activity's bitmap, canvas, path and paint fields are shared: the inner SignatureView creates the
 * bitmap and canvas, touch events grow the path and draw it into the bitmap, the clear button
 * resets both, and the accept button saves the bitmap. On accept the bitmap becomes a JPEG in the
 * app's files directory, and a FloorcheckVehicle with one linked Image is written in a single
 * database transaction. After that the synchronization service is started and the screen closes.
 */
package com.dravaria.sepiav3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dravaria.sepiav3.dbModel.AuditObjectStatus;
import com.dravaria.sepiav3.dbModel.FloorcheckVehicle;
import com.dravaria.sepiav3.dbModel.Image;
import com.dravaria.sepiav3.dbModel.Server2;
import com.dravaria.sepiav3.dbModel.gen.DaoSession;
import com.dravaria.sepiav3.dbModel.gen.FloorcheckVehicleDao;
import com.dravaria.sepiav3.dbModel.gen.ImageDao;
import com.dravaria.sepiav3.dbModel.gen.Server2Dao;
import com.dravaria.sepiav3.model.Vehicle;
import com.dravaria.sepiav3.synchronization.SynchronizationService;

import logging.Logger;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.greendao.database.Database;

import app.alternative2.form.NfcUtils;
import app.alternative2.form.SessionState;

/**
 * Allows to capture signatures by touch.
 * 
 */
public class SignaturesActivity extends Activity {

	private Bundle extras;
	
	private SignatureView signatureView;
	
	private RelativeLayout contentLayout;
	/**
	 * Offscreen image that holds the signature and is the one saved on accept; it is recycled and
	 * set to null after a successful save.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	private Paint paint;
	/**
	 * One Path shared by every stroke; it grows with each touch event and is emptied only by the
	 * clear button.
	 */
	private Path path;
	
	private ImageButton acceptButton;
	private ImageButton clearButton;
	
	/**
	 * A new session is opened from the application's DaoMaster on each onCreate; both DAOs below
	 * come from it.
	 */
	private DaoSession daoSession;
	private FloorcheckVehicleDao floorcheckVehicleDao;
	private ImageDao imageDao;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signatures);
		
		// try recovering of the state
		if (savedInstanceState != null) {
			// After a recreation the restored Bundle takes the place of the intent extras.
			extras = savedInstanceState;
		}
		else {
			extras = getIntent().getExtras();
		}
		
		// The views, drawing objects, DAOs and button listeners are set up on every start; after a
		// recreation the signature view is rebuilt empty.
		if (savedInstanceState != null) {
			Logger.log("signatures activity", "savedInstanceState is not null");
		}
		{
			Logger.log("signatures activity", "initializing signatures activity");
			
			// Needs a vehicle to be selected in SessionState before this activity starts.
			setTitle(SessionState.getInstance().getSelectedVehicle().desc);
			
			contentLayout = (RelativeLayout) findViewById(R.id.relativeLayoutContent);
			acceptButton = (ImageButton) findViewById(R.id.buttonAccept);
			clearButton = (ImageButton) findViewById(R.id.buttonClear);

			// get width and height of content
			final View rootView = findViewById(android.R.id.content);
			
			if (rootView.getViewTreeObserver().isAlive()) {
				
				// Sizes are measured only after the first layout pass, because before that they
				// read as zero.
				rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						// removing listener, since we only want to get real content width and height one time
						rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						RelativeLayout signaturesLayout = (RelativeLayout)findViewById(R.id.relativeLayoutSignatures);
						LinearLayout buttonsRow = (LinearLayout)findViewById(R.id.linearLayoutSignaturesButtonsRow);
						int width = signaturesLayout.getMeasuredWidth();
						// The buttons row is taken off so the bitmap covers only the drawing area,
						// e.g. a 1200 px layout with a 150 px row gives a 1050 px high bitmap.
						int height = signaturesLayout.getMeasuredHeight()-buttonsRow.getMeasuredHeight();
						signatureView = new SignatureView(SignaturesActivity.this, width, height);

						paint = new Paint();
						path = new Path();
						
						contentLayout.addView(signatureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));						
						
						paint.setDither(true);
						paint.setColor(Color.parseColor("#000000"));
						paint.setStyle(Paint.Style.STROKE);
						paint.setStrokeJoin(Paint.Join.ROUND);
						paint.setStrokeCap(Paint.Cap.ROUND);
						paint.setStrokeWidth(4);
					}
				});
			} else {
				
				// If the observer is no longer alive, no measurement is possible, so a fixed 1080
				// by 1920 bitmap is used.
				signatureView = new SignatureView(SignaturesActivity.this, 1080, 1920);
				paint = new Paint();
				path = new Path();
				
				contentLayout.addView(signatureView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				
				paint.setDither(true);
				paint.setColor(Color.parseColor("#000000"));
				paint.setStyle(Paint.Style.STROKE);
				paint.setStrokeJoin(Paint.Join.ROUND);
				paint.setStrokeCap(Paint.Cap.ROUND);
				paint.setStrokeWidth(4);
			}
			
			daoSession = ((SepiaApplication)getApplication()).getDaoMaster().newSession();
			floorcheckVehicleDao = daoSession.getFloorcheckVehicleDao();
			imageDao = daoSession.getImageDao();
			
			acceptButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Vehicle partialVehicle = SessionState.getInstance().getSelectedVehicle();
	
					// save signature image to filesystem
					try {
						// The name is built from the vehicle oid with index 0, so saving again for
						// the same oid overwrites the earlier file.
						File signatureFile = new File(getFilesDir(), "/FCcar-" + partialVehicle.oid + "_" + 0 + ".jpg");
						FileOutputStream outFile = new FileOutputStream(signatureFile);
						// JPEG keeps no alpha; the bitmap was filled with opaque white when
						// created, so the background stays white.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outFile);
						outFile.flush();
						outFile.close();

						// The coordinates and accuracy stay 0.0 when SessionState holds no last
						// location.
						double zLat = 0.0, zLon = 0.0, zAcc = 0.0;
						Location currentLocation = SessionState.getInstance().getLastLocation();
						if (currentLocation != null) {
							zLat = SessionState.getInstance().getLastLocation().getLatitude();
							zLon = SessionState.getInstance().getLastLocation().getLongitude(); 
							zAcc = SessionState.getInstance().getLastLocation().getAccuracy();
						}
						
						// save entities to database
						Database db = daoSession.getDatabase();
						try {
							// begin transaction
							db.beginTransaction();

							Server2Dao server2Dao = daoSession.getServer2Dao();
							QueryBuilder<Server2> qb = server2Dao.queryBuilder();
							qb.where(Server2Dao.Properties.Selected.eq(true));
							// If no server is marked selected, slist.get(0) throws; the catch
							// below then rolls back and shows the error message.
							List<Server2> slist = qb.list();
							
							// The last argument is "O" while the vehicle flow is active and "D"
							// otherwise.
							FloorcheckVehicle floorcheckVehicle = new FloorcheckVehicle(null,
																						AuditObjectStatus.READYTOSYNC, 
																						slist.get(0).getServerId(), 
																						partialVehicle.fgnr, 
																						partialVehicle.desc,
																						partialVehicle.checked_in, 
																						"Z",
																						new Date(),
																						partialVehicle.oid,
																						"",
																						SessionState.getInstance().getFcLocOid(),
																						zLat, 
																						zLon, 
																						zAcc,
																						"",
																						"",
																						"",
																						"",
																						SessionState.getInstance().isVehicleFlow() == true ? "O" : "D");
							// greenDAO's insert writes the generated key back into the entity,
							// which the Image below needs as its parent id.
							floorcheckVehicleDao.insert(floorcheckVehicle);
							
							Image image = new Image(null, floorcheckVehicle.getFloorcheckVehicleId(), signatureFile.getPath(), AuditObjectStatus.READYTOSYNC, "Z", new Date(), 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, zLat, zLon, zAcc);
							imageDao.insert(image);
							// The new image is also added to the vehicle's images list before the
							// vehicle is updated.
							floorcheckVehicle.getImages().add(image);
							floorcheckVehicleDao.update(floorcheckVehicle);
							
							// mark transaction as successful
							db.setTransactionSuccessful();

							Logger.log("signatures activity", "Signature saved successfully to '" + signatureFile.getPath() + "'.");
						}
						catch (Exception e) {
							// Without setTransactionSuccessful, the endTransaction call in finally
							// rolls back everything inserted so far.
							Logger.log("signatures activity", "Exception while saving to database: " + e.getMessage());
							// Nothing was saved: the screen stays open with the signature, to try again.
							NfcUtils.showMessage(getString(R.string.general_processing_error), SignaturesActivity.this);
							// Returning here skips the status change, the sync start and finish().
							return;
						}
						finally {
							if (db != null) {
								// end transaction
								db.endTransaction();
							}
						}
						
						// Status 1 is set once the database write succeeded.
						partialVehicle.status = 1;

						// The bitmap is released only after the database write succeeded.
						bitmap.recycle();
						bitmap = null;
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
						Logger.log("signatures activity", "Exception while creating image file: " + e.getMessage());
					}
				
					// This point is also reached after a file error caught above, but not after a
					// database error, which returns earlier.
					SynchronizationService.increaseSynchronizationCounter();
					Intent synchronizationService = new Intent(SignaturesActivity.this, SynchronizationService.class);
					startService(synchronizationService);
					Logger.log("signatures activity", "Started synchronization for signature");
					
					SignaturesActivity.this.finish();
				}
			});
			
			clearButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Clearing empties the shared path, redraws the view and paints the bitmap
					// white; the strokes list is kept, but its entries now point to the empty
					// path.
					path.reset();
					signatureView.invalidate();
					bitmap.eraseColor(Color.WHITE);
				}
			});
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the menu has no items.
		return true;
	}

	/**
	 * Represents a stroke from a users finger-scribble.
	 * 
	 * 
	 */
	private class Stroke {
		
		private Path path;
		private Paint paint;
		
		public Paint getPaint() {
			return paint;
		}
		
		public Path getPath() {
			return path;
		}
		
		public void setPaint(Paint paint) {
			this.paint = paint;
		}
		
		public void setPath(Path path) {
			this.path = path;
		}
	}
	
	/**
	 * Simple canvas based on a view.
	 * 
	 * 
	 */
	private class SignatureView extends View {
		
		/**
		 * Every entry refers to the same path and paint objects, so the last entry alone draws the
		 * whole signature since the last clear.
		 */
		private ArrayList<Stroke> strokes;
		
		public SignatureView(Context context, int width, int height) {
			super(context);
			
			strokes = new ArrayList<Stroke>();
			
			// The Canvas drawn into on touch events targets this bitmap, not the view's own
			// canvas.
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(bitmap);
			canvas.drawARGB(255, 255, 255, 255);
			
			this.setBackgroundColor(Color.WHITE);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			
			// Nothing is drawn before the first move event has added a stroke.
			if (strokes.size() > 0) {
				canvas.drawPath(strokes.get(strokes.size()-1).getPath(), strokes.get(strokes.size()-1).getPaint());
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			Stroke newStroke = new Stroke();
			
			// The path is drawn into the bitmap before this event's point is added, so the bitmap
			// holds the path as of the previous touch event.
			canvas.drawPath(path, paint);

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// moveTo starts a new contour at the touch point, so a new stroke is not joined to
				// the end of the previous one.
				path.moveTo(event.getX(), event.getY());
				path.lineTo(event.getX(), event.getY());				
			}
			else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				path.lineTo(event.getX(), event.getY());
				newStroke.setPath(path);
				newStroke.setPaint(paint);
				strokes.add(newStroke);
			}
			
			invalidate();
			
			// Returning true keeps the view receiving the rest of the gesture's events.
			return true;
		}

	}
	
}
