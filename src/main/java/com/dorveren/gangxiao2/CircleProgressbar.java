/*
 * reStart drops any pending step, zeroes the progress and posts progressChangeTask on the view's
 * handler. Each run adds one to progress under COUNT, redraws, reports the listener's what value
 * with the new progress, and posts itself again until progress reaches 100. onDraw turns that
 * progress into the sweep of the arc, and detaching from the window drops the pending step. The
 * colour and width setters redraw at once, while the type and time setters only take effect on the
 * next step or restart.
 */
package com.dorveren.gangxiao2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Round countdown button of the splash: an outline ring, a filled inner circle and a progress arc
 * whose sweep follows the progress, with its text (seconds left, or "跳过") in the middle.
 */
public class CircleProgressbar extends TextView {

    public enum ProgressType {
        COUNT //进度从0数到100
    }

    public interface OnCountdownProgressListener {
        void onProgress(int what, int progress);
    }

    private int outLineColor = Color.BLACK;
    private int inCircleColor = Color.GRAY;
    private int progressColor = Color.BLUE;
    private int progressLineWidth = 8;
    private ProgressType progressType = ProgressType.COUNT;
    /**
     * Length of a full count: 3000 gives 100 steps of 30 ms each.
     */
    private long timeMillis = 3000;
    private int progress = 0;
    private int listenerWhat = 0;
    private OnCountdownProgressListener countdownProgressListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public CircleProgressbar(Context context) {
        super(context);
    }

    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOutLineColor(int outLineColor) {
        this.outLineColor = outLineColor;
        invalidate();
    }

    public void setInCircleColor(int inCircleColor) {
        this.inCircleColor = inCircleColor;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    public void setProgressLineWidth(int progressLineWidth) {
        this.progressLineWidth = progressLineWidth;
        invalidate();
    }

    public void setProgressType(ProgressType progressType) {
        this.progressType = progressType;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public void setCountdownProgressListener(int what, OnCountdownProgressListener listener) {
        this.listenerWhat = what;
        this.countdownProgressListener = listener;
    }

    /**
     * 从0重新开始计数，每一步用时timeMillis/100
     */
    public void reStart() {
        // Without this, a second reStart would leave two chains posting, and progress would climb
        // twice as fast.
        removeCallbacks(progressChangeTask);
        progress = 0;
        // This is integer division, so a timeMillis below 100 gives a 0 ms delay and the steps run
        // back to back.
        postDelayed(progressChangeTask, timeMillis / 100);
    }

    private final Runnable progressChangeTask = new Runnable() {
        @Override
        public void run() {
            if (progressType == ProgressType.COUNT) {
                progress++;
            }
            invalidate();
            if (countdownProgressListener != null) {
                countdownProgressListener.onProgress(listenerWhat, progress);
            }
            // The run that reaches 100 does not post again, so the listener's last call carries
            // 100.
            if (progress < 100) {
                postDelayed(progressChangeTask, timeMillis / 100);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        // A closed splash stops counting, so it cannot go home a second time.
        removeCallbacks(progressChangeTask);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the stroke width comes off so the ring stays inside the view: a 100x80 view with
        // width 8 gives min(50, 40) - 4 = 36.
        float radius = Math.min(cx, cy) - progressLineWidth / 2f;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(inCircleColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(progressLineWidth);
        paint.setColor(outLineColor);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(progressColor);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is the top and the sweep runs clockwise; progress 25 gives 360 * 25 / 100 =
        // 90 degrees.
        canvas.drawArc(arcRect, -90, 360f * progress / 100, false, paint);

        // The TextView's text is drawn last, so it sits on top of the circles.
        super.onDraw(canvas);
    }
}
