/*
 * Plays a saved GIF as a live wallpaper. Each engine decodes the file from the app's files
 * directory whenever it becomes visible, then redraws it on the main looper about every 40 ms
 * while it stays visible. Each frame picks its animation time from the time elapsed since it
 * became visible, scales the GIF to cover the screen and centres it. Visibility changes and
 * surface destruction cancel the pending frame, so only one redraw chain is ever queued.
 */
package com.prisanex.supercarswallpaper2020.utilities;

import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.File;

/**
 * Live wallpaper that plays the GIF Tools.setGifWallpaper saved, scaled to cover the screen.
 */
public class GifWallpaperService extends WallpaperService {

    /**
     * Tools.setGifWallpaper writes this name, so both sides must keep the same value.
     */
    public static final String FILE_NAME = "live_wallpaper.gif";

    @Override
    public Engine onCreateEngine() {
        return new GifEngine();
    }

    class GifEngine extends Engine {

        /**
         * The main looper runs every draw and every visibility callback, so the visible flag is
         * only touched on that thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable drawFrame = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };
        private Movie movie;
        private long start;
        private boolean visible;

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Dropping the queued frame before drawing again keeps at most one pending; without it
            // a quick hide and show would start a second chain and double the frame rate.
            handler.removeCallbacks(drawFrame);
            if (visible) {
                // read again each time, so a newly saved GIF shows
                movie = Movie.decodeFile(new File(getFilesDir(), FILE_NAME).getPath());
                start = SystemClock.uptimeMillis();
                draw();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawFrame);
        }

        private void draw() {
            // decodeFile gives null for a missing or unreadable file; then no frame is posted and
            // nothing redraws until the next time the wallpaper becomes visible.
            if (movie == null || movie.width() <= 0 || movie.height() <= 0) return;
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                int duration = movie.duration();
                // For example, a duration of 1000 ms and 2350 ms elapsed gives time 350; a zero
                // duration pins a one-frame GIF at 0.
                movie.setTime(duration > 0 ? (int) ((SystemClock.uptimeMillis() - start) % duration) : 0);
                // Taking the larger ratio covers the screen and crops the rest: a 1080x1920 canvas
                // and a 480x480 GIF give max(2.25, 4.0) = 4.0.
                float scale = Math.max((float) canvas.getWidth() / movie.width(), (float) canvas.getHeight() / movie.height());
                canvas.save();
                canvas.scale(scale, scale);
                // The offsets are in unscaled units: (1080/4 - 480)/2 = -105 centres the cropped
                // width, and (1920/4 - 480)/2 = 0.
                movie.draw(canvas, (canvas.getWidth() / scale - movie.width()) / 2f, (canvas.getHeight() / scale - movie.height()) / 2f);
                canvas.restore();
                holder.unlockCanvasAndPost(canvas);
            }
            if (visible) handler.postDelayed(drawFrame, 40);
        }
    }

}
