/*
 * Wraps the decoder that BarcodeView would make. Each frame passed to decode is first turned into
 * a thumbnail bitmap and posted to the processing listener, then decoded by the original decoder,
 * whose result and possible result points are returned unchanged. The constructor installs the
 * wrapping factory, and the listener is read again for each frame, so setting or clearing it takes
 * effect from the next frame.
 */
package com.tf1.conso.ui.view.barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.Decoder;
import com.journeyapps.barcodescanner.DecoderFactory;
import com.tf1.conso.ui.view.camera.CameraSourcePreview;

import java.util.List;
import java.util.Map;

/**
 * Barcode scanner view that also hands each frame it decodes, as a small bitmap, to a listener
 * (the scan screens' blurred mask).
 */
public class TCBarcodeView extends BarcodeView {

    private CameraSourcePreview.ProcessedListener mProcessingListener;

    public TCBarcodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDecoderFactory(createDefaultDecoderFactory());
    }

    public void setProcessingListener(CameraSourcePreview.ProcessedListener listener) {
        mProcessingListener = listener;
    }

    @Override
    protected DecoderFactory createDefaultDecoderFactory() {
        final DecoderFactory factory = super.createDefaultDecoderFactory();
        return new DecoderFactory() {
            @Override
            public Decoder createDecoder(Map<DecodeHintType, ?> baseHints) {
                final Decoder decoder = factory.createDecoder(baseHints);
                // The base Decoder gets a null reader. decode and getPossibleResultPoints are
                // forwarded to the inner decoder, which was built with the base hints.
                return new Decoder(null) {
                    @Override
                    public Result decode(LuminanceSource source) {
                        // The frame is published before decoding, so the listener gets it whether
                        // or not a barcode is found.
                        publishFrame(source);
                        return decoder.decode(source);
                    }

                    @Override
                    public List<ResultPoint> getPossibleResultPoints() {
                        return decoder.getPossibleResultPoints();
                    }
                };
            }
        };
    }

    /**
     * Runs on the decoding thread; the listener is called on the main thread.
     */
    private void publishFrame(LuminanceSource source) {
        // Copied to a local, so a listener cleared meanwhile can't become null between the check
        // and the posted call.
        final CameraSourcePreview.ProcessedListener listener = mProcessingListener;
        // Only planar YUV sources are published; frames from any other source are decoded without
        // a thumbnail.
        if (listener != null && source instanceof PlanarYUVLuminanceSource) {
            PlanarYUVLuminanceSource frame = (PlanarYUVLuminanceSource) source;
            // The bitmap is built on the decoding thread, so the main thread only hands it over.
            final Bitmap bitmap = Bitmap.createBitmap(frame.renderThumbnail(), frame.getThumbnailWidth(),
                    frame.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
            // post queues the call on this view's main-thread handler.
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onProcess(bitmap);
                }
            });
        }
    }
}
