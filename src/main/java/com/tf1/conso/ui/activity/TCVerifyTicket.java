/*
 * Shows the receipt photos taken so far in a horizontally paged list and lets the user retake the
 * current photo, add more, and then confirm. The first photo's file URI and the retailer arrive as
 * intent extras. Each retaken or added photo comes back through onActivityResult from the
 * scan-ticket activity, which edits the shared mPictureUris list and pushes it to TCVerifyAdapter.
 * On confirm, if an item extra was supplied, every photo is encoded to a string and sent as the
 * snapshots of that item's receipt, after which home opens; without an item, the photos and
 * retailer go on to the product scanning screen.
 */
package com.tf1.conso.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tf1.conso.R;
import com.tf1.conso.adapter.TCVerifyAdapter;
import com.tf1.conso.global.TCConstants;
import com.tf1.conso.global.TCUtils;
import com.tf1.conso.model.TCRetailer;
import com.tf1.conso.model.receipt.TCReceipt;
import com.tf1.conso.model.wallet.TCItem;
import com.tf1.conso.ui.fragment.TCRefundFragment;
import com.tf1.conso.ui.view.TCSimpleHeader;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class TCVerifyTicket extends TCBaseActivity implements View.OnClickListener, TCSimpleHeader.SimpleHeaderListener {

    /**
     * Callers must supply this key and FILE_URI_EXTRA; if either is missing, getExtras closes the
     * activity.
     */
    public static final String RETAILER_EXTRA = "verify_retailer_extra";
    public static final int VERIFY_OK = 111;
    public static final String FILE_URI_EXTRA = "file_uri_extra";
    public static final String SCAN_AGAIN = "verify_ticket_scan_again";
    /**
     * The scan-ticket activity must return this result code for onActivityResult to read the new
     * photo.
     */
    public static final int VERIFY_RESULT = 333;
    /**
     * Once the adapter holds this many pages, the option to scan another photo is hidden.
     */
    private static final int MAX_PHOTO_COUNT = 12;
    /**
     * The request code tells onActivityResult whether to replace the current photo or append a new
     * one.
     */
    private static final int REQUEST_AGAIN = 100;
    private static final int REQUEST_NEXT = 101;
    private ArrayList<Uri> mPictureUris;
    private TCVerifyAdapter mAdapter;
    private TCRetailer mRetailer;
    private ViewPager mViewPager;
    private TextView mScanNextTextView;
    /**
     * When set, confirming uploads the snapshots to this item's receipt instead of moving on to
     * product scanning.
     */
    private TCItem mItem;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_ticket);
        initialize();
        getExtras();
        // getExtras calls killIt when the URI or the retailer is missing; returning here skips
        // view setup and avoids reading the first entry of an empty list.
        if (isFinishing()) {
            return;
        }
        setupViews();
        setupList();
    }

    private void initialize() {
        // This must run before getExtras, which adds the first URI to the list.
        mPictureUris = new ArrayList<>();
    }

    private void getExtras() {
        Uri imageFileUri = Uri.parse(getIntent().getExtras().getString(FILE_URI_EXTRA));
        mRetailer = (TCRetailer) getIntent().getExtras().getSerializable(RETAILER_EXTRA);
        mItem = getIntent().getParcelableExtra(TCRefundFragment.REFUND_EXTRA_ITEM);
        if (imageFileUri != null && mRetailer != null) {
            mPictureUris.add(imageFileUri);
        } else {
            killIt();
        }
    }

    private void setupList() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile only fills in outWidth and outHeight and
        // allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mPictureUris.get(0).getPath(), options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // 250 dp is reserved for the other views and the list takes the rest of the screen height.
        // If that came to 750 px on a 1920 px screen, the list would be 1170 px high.
        final float paddingForOtherViews = TCUtils.convertDpToPixel(250, this);
        final int newListHeight = (int) (size.y - paddingForOtherViews);

        // For example, a 3000 x 4000 picture with a 1170 px list gives pages 3000 / 4000 * 1170 =
        // 877 px wide.
        mViewPager = (ViewPager) findViewById(R.id.verify_activity_pager);
        // Page width keeps the picture's aspect ratio at the list height
        mAdapter = new TCVerifyAdapter(this, (int) ((float) imageWidth / imageHeight * newListHeight), newListHeight);
        mViewPager.setAdapter(mAdapter);
        // With clipping off, the 60 dp side padding lets the neighbouring pages show at the edges,
        // and a 5 dp gap separates the pages.
        mViewPager.setClipToPadding(false);
        int margin = (int) TCUtils.convertDpToPixel(60, this);
        mViewPager.setPadding(margin, 0, margin, 0);
        mViewPager.setPageMargin((int) TCUtils.convertDpToPixel(5, this));
        // The computed height replaces the layout's own height, and requestLayout applies the
        // change.
        mViewPager.getLayoutParams().height = newListHeight;
        mViewPager.requestLayout();
        mAdapter.updateUi(mPictureUris);
    }

    private void setupViews() {
        findViewById(R.id.verify_button).setOnClickListener(this);
        mScanNextTextView = (TextView) findViewById(R.id.verify_activity_scan_next);
        mScanNextTextView.setOnClickListener(this);
        findViewById(R.id.verify_activity_scan_again).setOnClickListener(this);
        TCSimpleHeader simpleHeader = (TCSimpleHeader) findViewById(R.id.verify_activity_header);
        simpleHeader.setSimpleHeaderListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.verify_activity_scan_again:
                startScanTicketActivity(REQUEST_AGAIN);
                break;
            case R.id.verify_activity_scan_next:
                startScanTicketActivity(REQUEST_NEXT);
                break;
            case R.id.verify_button:
                // Whether mItem is present decides between the upload flow and the product
                // scanning flow.
                if(mItem != null) {
                    if (isNetworkAvailable()) {
                        showProgressDialog();
                        // Decoding and encoding every full-size photo happens on a separate
                        // thread; the enqueued call's callback hides the progress dialog.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                receiptCall(createReceipt());
                            }
                        }).start();
                    } else {
                        showNetworkUnavailableDialog();
                    }
                }else {
                    startScanProductsActivity();
                }
                break;
        }
    }

    private void receiptCall(TCReceipt receipt) {
        Call<Void> call = getAPIClient().updateReceipt(getPreferences().getMemberId(),
                String.valueOf(mItem.getReceipt().getId()), receipt.getSnapshots());
        call.enqueue(new retrofit2.Callback<Void>() {

            @Override
            public void onResponse(Call call, Response response) {
                hideProgressDialog();
                // Only HTTP_OK leads home; any other code keeps the user here and shows an error.
                if(response.code() == TCConstants.HTTP_OK) {
                    startHomeActivity();
                }
                else{
                    showNetworkErrorDialog();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                hideProgressDialog();
                showNetworkErrorDialog();
            }
        });
    }

    private void startHomeActivity() {
        Intent intent = new Intent(this, TCHomeActivity.class);
        // VERIFY_OK travels under TCScanProductsActivity's key so that the home screen receives
        // the same signal from this path.
        intent.putExtra(TCScanProductsActivity.VERIFY_OK_EXTRA, VERIFY_OK);
        startActivity(intent);
    }

    private TCReceipt createReceipt() {
        TCReceipt receipt = new TCReceipt();
        ArrayList<String> snapshots = new ArrayList<>();
        // Snapshots keep the page order, one per URI, and each photo is decoded at full size
        // before conversion.
        for(Uri pictureUri : mPictureUris){
            snapshots.add(TCUtils.convertBitMapToString(BitmapFactory.decodeFile(pictureUri.getPath())));
        }
        receipt.setSnapshots(snapshots);
        return receipt;
    }

    private void startScanProductsActivity() {
        Intent intent = new Intent(this, TCScanProductsActivity.class);
        intent.putParcelableArrayListExtra(TCScanProductsActivity.BITMAPS_URIS_EXTRA, mPictureUris);
        intent.putExtra(TCScanProductsActivity.RETAILERS_EXTRA, mRetailer);
        startActivity(intent);
    }

    private void startScanTicketActivity(int request) {
        Intent intent = new Intent(this, TCScanTicketActivity.class);
        intent.putExtra(SCAN_AGAIN, SCAN_AGAIN);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, a cancel for instance, leaves the list as it is.
        if (resultCode == VERIFY_RESULT) {
            Uri imageUri = Uri.parse(data.getExtras().getString(TCVerifyTicket.FILE_URI_EXTRA));
            switch (requestCode) {
                case REQUEST_AGAIN:
                    // Removing and then inserting at the same index swaps the photo in place: [a,
                    // b, c] viewed on page 1 becomes [a, new, c].
                    mPictureUris.remove(mViewPager.getCurrentItem());
                    mPictureUris.add(mViewPager.getCurrentItem(), imageUri);
                    mAdapter.updateUi(mPictureUris);
                    break;
                case REQUEST_NEXT:
                    mPictureUris.add(imageUri);
                    mAdapter.updateUi(mPictureUris);
                    // The index equals the size, one past the last page, and ViewPager clamps it
                    // to the last page, so the new photo is the one shown.
                    mViewPager.setCurrentItem(mPictureUris.size());
                    break;
            }
            // Checked after both branches; only an append can change the count. Once twelve pages
            // exist the link is hidden, and no code here shows it again.
            if (mAdapter.getCount() >= MAX_PHOTO_COUNT) {
                mScanNextTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHeaderBackPressed() {
        killIt();
    }
}
