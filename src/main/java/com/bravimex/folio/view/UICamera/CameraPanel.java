/*
 * Runs a camera2 preview on the texture view while this panel's page is current, and takes a still
 * JPEG when the shutter is tapped. Page changes arrive as ViewPagerChangeItemEventBus events.
 * Reaching CAMERA_PAGE sets isShown and opens the camera, and leaving the page closes it and logs
 * the visit. CloseCameraEventBus and detach also close the camera. Opening needs both isShown and
 * an available preview surface, so whichever comes last, the page event or
 * onSurfaceTextureAvailable, opens it. mImageReader, mCameraDevice and mSession are built in that
 * order through callbacks on mHandler. closeCamera releases them in reverse, and its null checks
 * let it run at any stage.
 */
package com.bravimex.folio.view.UICamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravimex.folio.R;
import com.bravimex.folio.eventbus.CloseCameraEventBus;
import com.bravimex.folio.eventbus.ViewPagerChangeItemEventBus;
import com.bravimex.folio.helper.FolioConfigurationHelper;
import com.bravimex.folio.helper.TrackingHelper;
import com.bravimex.folio.utils.CameraUtils;
import com.bravimex.folio.utils.FolioPanelDimension;
import com.telmera.foliolibrary.model.foliopanel.Dimension;
import com.telmera.foliolibrary.model.foliopanel.PanelDimension;
import com.telmera.foliolibrary.ui.PanelUI;
import com.telmera.utils.LogUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Camera preview with a shutter button. The camera is held only while this page is shown, because
 * it is exclusive and the torch uses the same hardware. A picture is cropped to the window and
 * shown over the preview; the next shutter tap goes back to the preview.
 */
public class CameraPanel extends PanelUI implements TextureView.SurfaceTextureListener, ImageReader.OnImageAvailableListener {
    private static final String TAG = CameraPanel.class.getSimpleName();
    /**
     * The pager position at which this panel counts as shown.
     */
    private static final int CAMERA_PAGE = 3;

    private final RelativeLayout mContainer;
    private final TextureView mPreview;
    private final ImageView mPicture;
    private final ImageView mShutter;
    // Camera callbacks and pictures are handled on the main thread.
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * True while the pager shows this page. onSurfaceTextureAvailable opens the camera only when
     * this is set.
     */
    private boolean isShown = false;
    /**
     * Set on entering the page and cleared by onStopTracking. It gives at most one camera event
     * per visit and lets actions be logged only during a tracked visit.
     */
    private boolean isTracking = false;
    /**
     * Non-null from openCamera until closeCamera. It also marks that opening has started, which
     * the guard in openCamera and the check in onOpened both rely on.
     */
    private ImageReader mImageReader;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;

    public CameraPanel(Context context) {
        this(context, null);
    }

    public CameraPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.camera_panel, this, true);
        mContainer = (RelativeLayout) findViewById(R.id.camera_container);
        mPreview = (TextureView) findViewById(R.id.camera_preview);
        mPicture = (ImageView) findViewById(R.id.camera_picture);
        mShutter = (ImageView) findViewById(R.id.camera_shutter);
        // Set in the constructor so that the surface becoming ready is reported even if the page
        // event came earlier.
        mPreview.setSurfaceTextureListener(this);
        mShutter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a picture is shown, a tap only goes back to the preview. A new capture is
                // taken only when no picture is shown.
                if (mPicture.getVisibility() == VISIBLE) {
                    mPicture.setVisibility(GONE);
                } else {
                    takePicture();
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        setPoint(mContainer, dimension.point.x, dimension.point.y);
        setSize(mContainer, dimension.size.getWidth(), dimension.size.getHeight());
        PanelDimension panelDimension = FolioConfigurationHelper.getmInstance().getmFolioPanelDimension();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mShutter.getLayoutParams();
        params.width = panelDimension.getCameraButtonWidth();
        params.height = panelDimension.getCameraButtonWidth();
        params.rightMargin = panelDimension.getCameraButtonMarginRight();
        mShutter.setLayoutParams(params);
        // Paired with unregister in onDetachedFromWindow, so each attach registers this panel
        // once.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        // The same teardown as leaving the page, so a detached panel does not keep the camera.
        isShown = false;
        onStopTracking();
        closeCamera();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ViewPagerChangeItemEventBus viewPagerChangeItemEventBus) {
        // On any other page the camera is closed only if this panel was shown. Moving between
        // other pages does nothing and logs nothing.
        if (viewPagerChangeItemEventBus.getPos() == CAMERA_PAGE) {
            isShown = true;
            isTracking = true;
            openCamera();
        } else if (isShown) {
            isShown = false;
            onStopTracking();
            closeCamera();
        }
    }

    /**
     * Posted when the cover opens: the camera is given back at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseCameraEventBus closeCameraEventBus) {
        isShown = false;
        closeCamera();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Covers the case where the page event arrived before the surface was ready.
        if (isShown) {
            openCamera();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        closeCamera();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Opens the first camera (the back one) with a JPEG reader of its largest size. Without a
     * preview surface yet, onSurfaceTextureAvailable opens it later.
     */
    private void openCamera() {
        // Stops a second open while one is running or done. Without a surface, opening waits for
        // onSurfaceTextureAvailable.
        if (mImageReader != null || !mPreview.isAvailable()) return;
        CameraManager manager = (CameraManager) getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = manager.getCameraIdList()[0];
            Size[] sizes = manager.getCameraCharacteristics(cameraId)
                    .get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
            Size largest = sizes[0];
            for (Size size : sizes) {
                // Picks the largest size by pixel area. For example, 4000x3000 (12,000,000 px)
                // beats 4032x2268 (9,144,576 px), even though 4032x2268 is wider.
                if (size.getWidth() * size.getHeight() > largest.getWidth() * largest.getHeight()) {
                    largest = size;
                }
            }
            // maxImages is 1, so the reader holds one picture at a time, and each image must be
            // closed before the next one can be acquired.
            mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 1);
            mImageReader.setOnImageAvailableListener(this, mHandler);
            // Opening is asynchronous, and its result comes to mStateCallback on the main thread.
            manager.openCamera(cameraId, mStateCallback, mHandler);
        } catch (CameraAccessException e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            // Closed again before it opened.
            if (mImageReader == null) {
                camera.close();
                return;
            }
            // Stored before startPreview, which reads it.
            mCameraDevice = camera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            camera.close();
            // Losing the device clears every camera field, so the next entry to the page opens the
            // camera afresh.
            closeCamera();
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            LogUtil.d(TAG, "camera error " + error);
            camera.close();
            // As with a disconnect, an error leaves nothing open, so the guard in openCamera lets
            // a later open try again.
            closeCamera();
        }
    };

    private void startPreview() {
        try {
            // A new Surface wraps the preview's texture each time the preview starts.
            Surface surface = new Surface(mPreview.getSurfaceTexture());
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // The session outputs both the preview surface and the JPEG reader, so still captures
            // run without reconfiguring the session.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession session) {
                            // The camera may have been closed while the session was being
                            // configured. In that case the session is not stored.
                            if (mCameraDevice == null) return;
                            mSession = session;
                            try {
                                // Repeats preview frames with no capture callback. Only the frames
                                // on the preview surface matter here.
                                session.setRepeatingRequest(builder.build(), null, mHandler);
                            } catch (CameraAccessException e) {
                                TrackingHelper.getInstance().logException(e);
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession session) {
                            LogUtil.d(TAG, "preview configuration failed");
                        }
                    }, mHandler);
        } catch (CameraAccessException e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

    /**
     * Nothing happens until the preview runs.
     */
    private void takePicture() {
        if (mSession == null) return;
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            // The capture is asynchronous, and the JPEG arrives in onImageAvailable on the main
            // thread.
            mSession.capture(builder.build(), null, mHandler);
            // The action is logged only within a tracked visit.
            if (isTracking) {
                TrackingHelper.getInstance().logCameraAction();
            }
        } catch (CameraAccessException e) {
            TrackingHelper.getInstance().logException(e);
        }
    }

    @Override
    public void onImageAvailable(ImageReader reader) {
        Image image = reader.acquireLatestImage();
        // A JPEG image has a single plane, which holds the compressed bytes.
        ByteBuffer buffer = image.getPlanes()[0].getBuffer();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);
        // Closed before decoding, so the reader's single slot is free for the next capture.
        image.close();
        showPicture(data);
    }

    /**
     * Crops the JPEG to the window (CameraUtils) and shows it over the preview. A picture that
     * cannot be cropped leaves the preview.
     */
    void showPicture(byte[] data) {
        Dimension dimension = FolioPanelDimension.getFolioPanel(getContext()).getDimension();
        // The crop size is the panel window's width and height.
        Bitmap picture = CameraUtils.cropImage(data, getContext(), dimension.size.getWidth(), dimension.size.getHeight());
        mPicture.setImageBitmap(picture);
        mPicture.setVisibility(picture != null ? VISIBLE : GONE);
    }

    private void closeCamera() {
        // The session closes first, then the device, then the reader. Nulling each field lets the
        // next openCamera pass its guard.
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    /**
     * Logs the visit once and clears the flag, so a second call logs nothing.
     */
    private void onStopTracking() {
        if (isTracking) {
            TrackingHelper.getInstance().logCameraEvent();
        }
        isTracking = false;
    }
}
