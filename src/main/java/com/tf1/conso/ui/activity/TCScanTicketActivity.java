/*
 * Takes a photo of a shopping ticket with the back camera and hands the saved image to
 * TCVerifyTicket. Before the camera is used, the profile must hold payment details; otherwise the
 * payment screen opens for result 333 and is checked again when it returns. The preview starts in
 * onStart once camera permission is granted. The next button disables itself and asks for
 * autofocus, and the focus callback takes the picture. The picture callback stops the camera,
 * writes a JPEG into the tickets cache directory (rotated to its EXIF orientation and scaled
 * down), then closes the activity. mFirst, shared by these steps, decides whether the cache is
 * cleared and whether TCVerifyTicket is started or receives the file as a result.
 */
package com.tf1.conso.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import com.tf1.conso.R;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCDebugLog;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.global.TCXitiTrack;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.login.TCUserProfile;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.ui.fragment.TCRefundFragment;
import com.tf1.conso.ui.view.TCTransparentHeader;
import com.tf1.conso.ui.view.camera.CameraSource;
import com.tf1.conso.ui.view.camera.CameraSourcePreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TCScanTicketActivity extends TCBaseActivity implements View.OnClickListener, TCTransparentHeader.HeaderClickListener
{


    private CameraSourcePreview mCameraPreview;

    private CameraSource mCameraSource;

    private TCRetailer mRetailer;

    /**
     * True when the intent has no SCAN_AGAIN extra. It decides whether the retailer is required,
     * whether the cache directory is wiped, and whether the result starts TCVerifyTicket or is
     * returned to it.
     */
    private boolean mFirst = true;

    private View mScanTicketView;

    /**
     * Set when a refund item came with the intent; the item is then forwarded to TCVerifyTicket on
     * a first scan.
     */
    private boolean mIsFromRefunds;

    private TCItem mItem;

    private boolean mShouldCatchException = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_ticket);
        getExtras();
        setupViews();
        chooseOrStartCamera();
    }

    private void getExtras()
    {
        // A first scan is one launched without SCAN_AGAIN. Only a first scan needs
        // a retailer.
        mFirst = (getIntent().getStringExtra(TCVerifyTicket.SCAN_AGAIN) == null);
        mRetailer = (TCRetailer) getIntent().getSerializableExtra(TCBasketActivity.SELECTED_RETAILER_FROM_BASKET);
        mItem = getIntent().getParcelableExtra(TCRefundFragment.REFUND_EXTRA_ITEM);
        mIsFromRefunds = mItem != null;

        if (mFirst && mRetailer == null)
            killIt();
        else
            TCDebugLog.d(TAG, "FirstScanTicket :" + mFirst);

    }

    private void setupViews()
    {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;

        mCameraPreview = (CameraSourcePreview) findViewById(R.id.scan_ticket_camera_preview);
        // The display size in pixels is the requested preview size, with continuous picture focus
        // for reading printed tickets.
        mCameraSource = new CameraSource.Builder(this)
                .setFacing(Camera.CameraInfo.CAMERA_FACING_BACK)
                .setRequestedFps(30.0f)
                .setRequestedPreviewSize(width, height)
                .setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)
                .build();

        mScanTicketView = findViewById(R.id.scan_ticket_activity_next);
        mScanTicketView.setOnClickListener(this);

        ((TCTransparentHeader) findViewById(R.id.scan_ticket_activity_header)).setHeaderClickListener(this);
    }

    private void startCamera()
    {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {

            try
            {
                mCameraPreview.start(mCameraSource);
                // Re-enables the button that takePhoto disables, 100 ms after the preview starts;
                // a failed start leaves it as it was.
                mScanTicketView.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mScanTicketView.setEnabled(true);
                    }
                }, 100L);
            }
            catch (IOException e)
            {
                TCDebugLog.d(TAG, "Error !!!!");
                e.printStackTrace();
            }
        }
        else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // A denial shows the permission dialog instead of closing the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startCamera();
        else
            showPermissionDialog(Manifest.permission.CAMERA);
    }

    private void chooseOrStartCamera()
    {
        // Without payment details the payment screen opens; its result returns here through
        // onActivityResult, so the check repeats until it passes or is cancelled.
        if (!hasPaymentInfo())
        {
            Intent intent = new Intent(this, TCPaymentInfoActivity.class);
            intent.putExtra(TCPaymentInfoActivity.PAYMENT_EXTRA, TCScanTicketActivity.class.getSimpleName());
            startActivityForResult(intent, 333);

        }
        else
            //payment Info
            //track scan ticket
            TCXitiTrack.trackBasketScanTicket();


    }

    private boolean hasPaymentInfo()
    {
        TCUserProfile profile = getPreferences().getProfile();

        // && binds tighter than ||, so this is true when a PayPal id is set, or when BIC, IBAN and
        // beneficiary are all set. For example, no PayPal id, BIC and IBAN set, beneficiary empty
        // gives false.
        return !(TextUtils.isEmpty(profile.getPaypalId())) || !(TextUtils.isEmpty(profile.getBankBic())) && !(TextUtils.isEmpty(profile.getBankIban())) && !(TextUtils.isEmpty(profile.getBeneficiary()));
    }


    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.scan_ticket_activity_next:
                takePhoto();
                break;
        }
    }

    private CameraSource.AutoFocusCallback mCameraCallback = new CameraSource.AutoFocusCallback()
    {
        @Override
        public void onAutoFocus(boolean success)
        {
            // A takePicture failure is caught, and the catch re-enables the button for another
            // try.
            if (mShouldCatchException)
            {
                try
                {
                    // The picture is taken whatever the success flag says, so a failed focus still
                    // produces a photo.
                    mCameraSource.takePicture(null, mCameraPictureCallback);
                }
                catch (Exception e)
                {
                    TCDebugLog.e(TAG, e.toString());
                    mScanTicketView.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mScanTicketView.setEnabled(true);
                        }
                    }, 100);
                }
            }
            else
                mCameraSource.takePicture(null, mCameraPictureCallback);

        }
    };

    private CameraSource.PictureCallback mCameraPictureCallback = new CameraSource.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data)
        {
            // The camera stops before the file is written. The activity is then closed through
            // startVerifyActivity, or the camera restarts when the file can't be written.
            mCameraSource.stop();
            try
            {
                startVerifyActivity(createTemporaryFile(data));
            }
            catch (IOException e)
            {
                e.printStackTrace();
                startCamera();
            }
        }
    };

    private void takePhoto()
    {
        mScanTicketView.setEnabled(false);
        // Disabling first stops repeated taps from queueing more focus and capture requests before
        // the picture arrives.
        mCameraSource.autoFocus(mCameraCallback);

    }

    private void startVerifyActivity(File file)
    {
        Intent intent = new Intent(this, TCVerifyTicket.class);
        // The image is passed as a file URI string, not as bitmap data.
        intent.putExtra(TCVerifyTicket.FILE_URI_EXTRA, Uri.fromFile(file).toString());

        // A first scan opens the verify screen with the retailer; a rescan returns the file to the
        // verify screen that launched it, as VERIFY_RESULT.
        if (mFirst)
        {
            intent.putExtra(TCVerifyTicket.RETAILER_EXTRA, mRetailer);
            if (mIsFromRefunds)
                intent.putExtra(TCRefundFragment.REFUND_EXTRA_ITEM, mItem);

            startActivity(intent);
        }
        else
            setResult(TCVerifyTicket.VERIFY_RESULT, intent);
        killIt();
    }

    @NonNull
    private File createTemporaryFile(byte[] data) throws IOException
    {
        File root = TCUtils.getTicketsCacheDirectory(this);

        // Only a first scan wipes the cache directory, which drops images from earlier tickets;
        // rescans add files next to the ones already there.
        if (mFirst)
        {
            if (root.exists())
                TCUtils.deleteDir(root);
            root.mkdir();
        }
        // Create an image file name
        File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), null, root);
        OutputStream fileStream = new FileOutputStream(file);
        // The raw camera bytes are written first so ExifInterface can read their orientation tag
        // from the file.
        fileStream.write(data);
        fileStream.flush();
        fileStream.close();

        ExifInterface exif = new ExifInterface(file.getPath());
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

        Matrix matrix = new Matrix();
        // Only the three plain rotations are applied; any other orientation value keeps the
        // identity matrix.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
        {
            matrix.setRotate(90);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
        {
            matrix.setRotate(180);
        }
        else if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
        {
            matrix.setRotate(270);
        }

        Bitmap originalBitmap = BitmapFactory.decodeFile(file.getPath());
        //Rotated Bitmap
        Bitmap bitmapFinale = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        //Resize Bitmap
        bitmapFinale = getResizedBitmap(bitmapFinale, TCConstants.IMAGE_MAX_WIDTH);

        //Bitmap compression
        fileStream = new FileOutputStream(file);

        // The file is overwritten with the rotated, resized image at full JPEG quality, so its
        // pixels already face upright.
        bitmapFinale.compress(Bitmap.CompressFormat.JPEG, 100, fileStream);

        //Free Bitmap
        originalBitmap.recycle();
        bitmapFinale.recycle();

        fileStream.flush();
        fileStream.close();
        return file;
    }

    /**
     * Scales the bitmap down so its width becomes maxSize, keeping the aspect ratio, when the
     * width is at least maxSize. For example, 3000x4000 with a maxSize of 1000 gives a ratio of
     * about 0.333 and a result of about 1000x1333. When the bitmap is resized, the input is
     * recycled.
     */
    private Bitmap getResizedBitmap(Bitmap bitmap, int maxSize)
    {
        int width = bitmap.getWidth();
        if (width >= maxSize)
        {
            float ratio = (float) maxSize / width;
            Matrix matrix = new Matrix();
            matrix.postScale(ratio, ratio);
            Bitmap resized = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            bitmap = resized;
        }
        return bitmap;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The preview starts on every onStart and stops in onStop; without camera permission it
        // is asked for first.
        startCamera();
    }

    @Override
    protected void onStop()
    {
        // Pairs with startCamera in onStart; release happens only in onDestroy.
        mCameraPreview.stop();
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {

        TCDebugLog.d(TAG, "onDestroy");
        if (mCameraPreview != null)
            mCameraPreview.release();
        super.onDestroy();
    }

    @Override
    public void onBackClicked()
    {
        killIt();
    }

    @Override
    public void onManuelClicked()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 333 is the payment screen request from chooseOrStartCamera; other request codes are
        // ignored.
        if (requestCode == 333)
        {
            TCDebugLog.d(TAG, "RESULT_CODE :" + resultCode);
            switch (resultCode)
            {
                case Activity.RESULT_OK:
                    //payment Info
                    //track scan ticket
                    chooseOrStartCamera();
                    break;
                case Activity.RESULT_CANCELED:
                    TCDebugLog.d(TAG, "CANCELED");
                    // Cancelling the payment screen closes this one too, because a ticket cannot
                    // be scanned without payment details.
                    killIt();
                    break;
            }
        }
    }

}
