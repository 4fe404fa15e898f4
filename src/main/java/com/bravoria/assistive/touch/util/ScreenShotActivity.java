/*
 * Takes one screenshot through MediaProjection. onCreate asks the user for capture consent. On
 * approval, onActivityResult stores the result, finishes the activity and posts captureAndSave 250
 * ms later. captureAndSave obtains a projection, makes the save folder and mirrors the screen into
 * an ImageReader through a virtual display. The first frame the reader delivers is cropped,
 * written to a timestamped file and announced in a notification and to the media scanner, after
 * which the display and projection are torn down. A rotation during capture rebuilds the display
 * at the new size.
 */
package com.bravoria.assistive.touch.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.widget.Toast;

import com.bravoria.assistive.touch.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenShotActivity extends Activity {
	/**
	 * Lets onActivityResult recognise the answer from the system consent screen.
	 */
	private static final int REQUEST_MEDIA_PROJECTION = 100;
	private MediaProjection mediaProjection;
	private MediaProjectionManager projectionManager;

	private NotificationManager notificationManager;

	private Display display;
	private int densityDpi;

	private ImageReader imageReader;
	private VirtualDisplay virtualDisplay;
	private RotationListener rotationListener;

	private int screenWidth;
	private int screenHeight;
	/**
	 * Last rotation handled by RotationListener; it starts at 0, so the first differing rotation
	 * triggers a rebuild.
	 */
	private int lastRotation;

	private static boolean mediaProjectionSupported;

	private String saveDirectory;
	/**
	 * Frames delivered since the display was set up; a frame is saved only while this is 0.
	 */
	private int imageCount = 0;

	private DisplayMetrics displayMetrics;

	private final String displayName = "screencap";
	private int displayFlags = DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY | DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC;

	/**
	 * Consent result kept from onActivityResult; a code of 0 or null data makes captureAndSave
	 * return at once.
	 */
	private int resultCode = 0;
	private Intent resultData = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		displayMetrics = getResources().getDisplayMetrics();
		densityDpi = displayMetrics.densityDpi;
		display = getWindowManager().getDefaultDisplay();

		rotationListener = new RotationListener(this);

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mediaProjectionSupported = true;
		} else {
			mediaProjectionSupported = false;
		}

		// startScreen capture.
		if (mediaProjectionSupported) {
			projectionManager = (MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE);

			requestScreenCapture();
		}

	}

	/**
	 * Reuses an existing projection. captureAndSave stops any earlier one first, so a fresh one is
	 * made from the stored consent.
	 */
	private void obtainMediaProjection() {
		if (mediaProjection == null) {
			mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
		}
	}

	private void requestScreenCapture() {
		Log.i("ScreenShotActivity", "Requesting confirmation");

		startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
	}

	public void setupVirtualDisplay() {
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		screenHeight = size.y;
		Log.d("ScreenShotActivity", "Size: " + screenWidth + " " + screenHeight);

		// The reader of an earlier capture or rotation is closed before its replacement.
		if (imageReader != null) {
			imageReader.close();
		}
		// RGBA_8888 gives four bytes per pixel, matching the ARGB_8888 bitmap copy. maxImages 2
		// lets acquireLatestImage drop an older frame while holding the newest.
		imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
		// The virtual display, sized like the screen, draws into the reader's surface, so each
		// mirrored frame arrives at imageReader.
		virtualDisplay = mediaProjection.createVirtualDisplay(displayName, screenWidth, screenHeight, densityDpi, displayFlags, imageReader.getSurface(),	null, null);
		// Reset so that the first frame from this new display is the one saved.
		imageCount = 0;

		// With a null handler, callbacks run on the looper of the thread making this call.
		imageReader.setOnImageAvailableListener(new ImageAvailableListener(), null);

	}

	private class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
		@Override
		public void onImageAvailable(ImageReader reader) {
			Log.i("ScreenShotActivity", "in OnImageAvailable");

			FileOutputStream fileOutputStream = null;
			Image image = null;
			Bitmap bitmap = null;

			try {
				image = imageReader.acquireLatestImage();
				if (image != null) {
					Image.Plane[] planes = image.getPlanes();
					ByteBuffer buffer = planes[0].getBuffer();
					int pixelStride = planes[0].getPixelStride();
					int rowStride = planes[0].getRowStride();
					// Rows may be padded. For example, width 1080 with pixelStride 4 and rowStride
					// 4352 gives 4352 - 4320 = 32 padding bytes, so the bitmap is made 1080 + 32/4
					// = 1088 pixels wide to take the buffer unchanged and is later cropped back to
					// 1080.
					int rowPadding = rowStride - pixelStride * screenWidth;

					bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
					bitmap.copyPixelsFromBuffer(buffer);
					if (image != null) {
						image.close();
					}
					// only the first frame is saved
					if (imageCount == 0) {
						String imagePath = saveDirectory + "/Screenshot_" + buildTimestamp() + ".png";
						fileOutputStream = new FileOutputStream(imagePath);
						try {
							// Crops away the padding columns added above.
							Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);

							// Encodes as JPEG at quality 100. A false return is turned into an
							// IOException so that the catch below reports it.
							if (!newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) {
								throw new IOException("the screenshot was not written");
							}
							image.close();
							imageCount++;

							showSavedNotification(imagePath);

							// Only one shot is wanted, so the display and projection are stopped
							// once the file is written.
							releaseVirtualDisplay();
							stopProjection();

							// refresh gallery
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + imagePath)));

							imageCount = 0;
						} catch (Exception e) {
							e.printStackTrace();
							// A failed save is told, and the capture stops as after a saved one.
							Toast.makeText(ScreenShotActivity.this, "Screenshot failed", Toast.LENGTH_SHORT).show();
							releaseVirtualDisplay();
							stopProjection();
						} finally {
							try {
								fileOutputStream.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
							if (bitmap != null) {
								bitmap.recycle();
							}
							if (image != null) {
								image.close();
							}
						}

					}
					// Raised after each frame so that later frames from the same display are
					// skipped.
					imageCount++;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// This cleanup runs on every path, including failures before the inner block
				// opened anything.
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (IOException ioe) {
						ioe.printStackTrace();
					}
				}
				if (bitmap != null) {
					bitmap.recycle();
				}
				if (image != null) {
					image.close();
				}
			}
		}
	}

	/**
	 * Local time down to the second, used in the file name.
	 */
	public String buildTimestamp() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
		return sdf.format(Calendar.getInstance().getTime());
	}

	/**
	 * Posts under the fixed id 123, cancelling the previous notification first, so only the newest
	 * screenshot is shown. Tapping it opens the file in an image viewer.
	 */
	private void showSavedNotification(String pathToImage) {
		// get bitmap for notification
		Bitmap notificationBitmap = BitmapFactory.decodeFile(pathToImage);

		// build intents for notification content
		Intent viewIntent = new Intent(Intent.ACTION_VIEW);

		File f = new File(pathToImage);
		Uri contentUri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			contentUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", f);
		} else {
			contentUri = Uri.fromFile(f);
		}
		
		viewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		viewIntent.setDataAndType(contentUri, "image/*");
 
		PendingIntent viewPendingIntent = PendingIntent.getActivity(this, 0, viewIntent, 0);

		Notification.Builder notificationBuilder = new Notification.Builder(this);
		notificationBuilder.setSmallIcon(R.drawable.ic_crop_original_white_24dp);
		notificationBuilder.setContentTitle("Screenshot captured");
		notificationBuilder.setContentText("Tab to view screenshot.");
		notificationBuilder.setLargeIcon(notificationBitmap);
		notificationBuilder.setContentIntent(viewPendingIntent);
		notificationBuilder.setAutoCancel(true);

		Notification.BigPictureStyle notificationStyle = new Notification.BigPictureStyle(notificationBuilder);
		notificationStyle.bigLargeIcon(notificationBitmap);
		notificationStyle.bigPicture(notificationBitmap);
		notificationStyle.setBigContentTitle("Screenshot captured");

		notificationManager.cancel(123);
		notificationManager.notify(123, notificationStyle.build());

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_MEDIA_PROJECTION) {
			Log.e("ScreenShotActivity", "onActivityResult " + resultCode + " " + (data != null));
			// On denial nothing has been set up yet, so the release and stop calls find null
			// fields before the activity finishes.
			if (resultCode != Activity.RESULT_OK) {
				// user cancelled
				Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();

				releaseVirtualDisplay();
				stopProjection();
				finish();

				return;
			}

			// Kept for obtainMediaProjection, which turns them into a MediaProjection.
			resultData = data;
			this.resultCode = resultCode;

			// capture shortly after this activity has finished
			new Handler().postDelayed(new CaptureRunnable(), 250);
			// The activity finishes at once, while the posted runnable still runs on this thread's
			// looper and reads this object's stored fields.
			finish();
			Log.e("ScreenShotActivity", "onActivityResult " + this.resultCode + " " + (this.resultData != null));
		}
		return;

	}

	class CaptureRunnable implements Runnable {
		@Override
		public void run() {
			captureAndSave();
		}
	}

	/**
	 * Returns without an approved consent. Otherwise it replaces any running projection, makes
	 * sure the folder on external storage exists and builds the virtual display. If the folder
	 * cannot be created, it tears down and returns without capturing.
	 */
	public void captureAndSave() {
		Log.e("ScreenShotActivity", "saveAndExData " + resultCode + " " + (resultData != null));
		if (resultCode == 0 || (resultData == null)) {
			return;
		}
		if (mediaProjection != null) {
			stopProjection();
		}

		obtainMediaProjection();

		if (mediaProjection != null) {
			saveDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Screenshots by Assistive Touch/";
			File storeDirectory = new File(saveDirectory);
			if (!storeDirectory.exists()) {
				boolean success = storeDirectory.mkdirs();

				if (!success) {
					Log.e("ScreenShotActivity", "failed to create file storage directory.");
					releaseVirtualDisplay();
					stopProjection();
					return;
				}
			}

			setupVirtualDisplay();

			// Rotation tracking runs only when the sensor can report orientation; otherwise the
			// display keeps its first size.
			if (rotationListener.canDetectOrientation()) {
				rotationListener.enable();
			}
		}

	}

	/**
	 * Clearing the listener stops frames from being handled once the display is gone. The reader
	 * stays open until setupVirtualDisplay replaces it.
	 */
	private void releaseVirtualDisplay() {
		if (virtualDisplay != null) {
			virtualDisplay.release();
			virtualDisplay = null;
			if (imageReader != null) {
				imageReader.setOnImageAvailableListener(null, null);
			}
		}
	}

	private void stopProjection() {
		if (mediaProjection != null) {
			mediaProjection.stop();
			mediaProjection = null;
		}
		// Without a projection, a rotation has no display to rebuild.
		rotationListener.disable();

	}

	/**
	 * Called on every orientation sensor change but acts only when the display's rotation value
	 * changes, for example from ROTATION_0 to ROTATION_90. It then releases the old display, and
	 * setupVirtualDisplay rebuilds it with the new width and height and a zero frame count, so the
	 * next frame is saved.
	 */
	private class RotationListener extends OrientationEventListener {

		public RotationListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// Locks on the listener so that two callbacks cannot rebuild the display at the same
			// time.
			synchronized (this) {
				int newRotation = display.getRotation();
				if (newRotation != lastRotation) {
					lastRotation = newRotation;
					try {
						if (virtualDisplay != null) {
							virtualDisplay.release();
						}
						if (imageReader != null) {
							imageReader.setOnImageAvailableListener(null, null);
						}
						setupVirtualDisplay();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}

	}

}
