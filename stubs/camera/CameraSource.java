// Stands in for Google Mobile Vision's CameraSource (no camera here): its frames come from the image
// file that the system property "laundry.camera.image" names, read again for every frame, shown on
// the preview and handed to the detector at the requested frame rate.
package camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import barcode.BarcodeDetector;

public class CameraSource {

    static final String IMAGE_PROPERTY = "laundry.camera.image";

    private final BarcodeDetector detector;
    private final float fps;
    private Thread frames;

    private CameraSource(Builder builder) {
        detector = builder.detector;
        fps = builder.fps;
    }

    /** Starts the frames; fails as a camera that can't open when no readable image is named. */
    public synchronized void start(ImageView display) throws IOException {
        if (frames != null) {
            return;
        }
        File image = new File(System.getProperty(IMAGE_PROPERTY, ""));
        if (!image.isFile() || readFrame(image) == null) {
            throw new IOException("no camera image: set system property " + IMAGE_PROPERTY);
        }
        Handler main = new Handler(Looper.getMainLooper());
        frames = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    Bitmap frame = readFrame(image);
                    if (frame != null) {
                        main.post(() -> display.setImageBitmap(frame));
                        detector.receiveFrame(frame);
                    }
                    Thread.sleep((long) (1000 / fps));
                }
            } catch (InterruptedException e) {
                // stopped
            }
        }, "camera-frames");
        frames.start();
    }

    /** The image as it is now, or null when it can't be read or decoded. */
    private static Bitmap readFrame(File image) {
        try {
            byte[] bytes = Files.readAllBytes(image.toPath());
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IOException e) {
            return null;
        }
    }

    public synchronized void stop() {
        if (frames != null) {
            frames.interrupt();
            frames = null;
        }
    }

    public void release() {
        stop();
        detector.release();
    }

    /** An image file has no flash, so no mode is taken. */
    public boolean setFlashMode(String mode) {
        return false;
    }

    public static class Builder {
        private final BarcodeDetector detector;
        private float fps = 30f;

        public Builder(Context context, BarcodeDetector detector) {
            this.detector = detector;
        }

        public Builder setFacing(int facing) {
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            return this;
        }

        public Builder setRequestedFps(float fps) {
            this.fps = fps;
            return this;
        }

        /** Focus and flash don't apply to an image file. */
        public Builder setFocusMode(String mode) {
            return this;
        }

        public Builder setFlashMode(String mode) {
            return this;
        }

        public CameraSource build() {
            return new CameraSource(this);
        }
    }
}
