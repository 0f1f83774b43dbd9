/*
 * Stand-in for the BGAQRCode scanner view (not served). The camera is a device that this
 * stand-in does not drive: starting the camera reports that it can't be opened. Decoding is in
 * ZXingView.
 */
package cy.utils.barcodescanner.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class QRCodeView extends RelativeLayout {
    protected Delegate delegate;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    /** no camera here: reports the open error */
    public void startCamera() {
        if (delegate != null) {
            delegate.onScanQRCodeOpenCameraError();
        }
    }

    public void startSpotAndShowRect() {
    }

    public void stopCamera() {
    }

    public void onDestroy() {
        delegate = null;
    }

    public interface Delegate {
        void onScanQRCodeSuccess(String result);

        void onCameraAmbientBrightnessChanged(boolean isDark);

        void onScanQRCodeOpenCameraError();
    }
}
