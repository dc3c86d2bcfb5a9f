/*
 * Shows live video for one selected device ID and channel on an OpenGL ES 2 surface, and lets the
 * user pan and zoom it by touch. Frames arrive through the IAVListener callbacks. YUV frames are
 * split into Y, U and V planes and handed to GLFrameRenderer.updateYuv, while Bitmap frames go to
 * updateBmp. When the view has been cleared or the frame size changes, the renderer is
 * re-initialised (mode 2 for YUV, 1 for bitmaps) and the plane buffers are reallocated. Zoom and
 * pan live in the renderer's m_rate, m_transX and m_transY, which the pinch handler, scroll
 * handler, double-tap thread and setZoomOut all read and write.
 */
package com.welteren.gcd10000.core.device.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.welteren.core.FfmpegIF;
import com.welteren.gcd10000.core.P2PInterface.IAVListener;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;
import com.welteren.gcd10000.core.widget.device.GestureDetector;

import java.nio.ByteBuffer;

public class Monitor extends BaseMonitor implements SurfaceHolder.Callback, IAVListener {

    protected final static String TAG = Monitor.class.getSimpleName();

    /**
     * Decides whether onTouchEvent first offers each event to BaseMonitor's own handling and
     * whether the zoom-in listener acts; setZoomOut turns it off.
     */
    public boolean support_zoom = true; //是否支持数字缩放

    /**
     * Border codes for isBorder: UP and RIGHT test the negative limit, DOWN and LEFT the positive
     * one.
     */
    private static final int BORDER_UP = 0x01;
    private static final int BORDER_DOWN = 0x02;
    private static final int BORDER_LEFT = 0x03;
    private static final int BORDER_RIGHT = 0x04;

    //判断当前没有要显示的视频。
    private boolean bIsDisplayFinished = true;

    public boolean isPTZCap = false;

    /**
     * Finger spread seen on the previous two-pointer event; onZoom compares against it to tell a
     * pinch from a spread.
     */
    private float mPreviousDistance = 0.0f;
    /**
     * Set in onScroll when a scroll of more than 70 pushes against a border, and cleared in onZoom
     * on ACTION_UP.
     */
    private boolean isDistan = false;

    /**
     * Each chroma plane is a quarter of the luma plane; yuPlaneSize is the offset where V starts.
     * For 640x480: planeSize 307200, uvPlaneSize 76800, yuPlaneSize 384000, yuvSize 460800.
     */
    private int uvPlaneSize = 0;
    private int yuPlaneSize = 0;
    /**
     * Time of the last double tap that started a zoom animation; taps within 1000 ms of it are
     * swallowed.
     */
    private long lastDoubleTime = 0;

    /**
     * Scales the translation by 80 so it can be compared with the zoom rate, so the allowed pan
     * range grows with zoom. Example: m_rate 8 and transX 0.1 give 8 >= 8, so the left border is
     * reached. At m_rate 0 and translation 0, every case is true, so an unzoomed picture cannot be
     * panned.
     */
    private static boolean isBorder(int type, float src, float dest) {
        boolean flag = false;
        float param = (src * 80);

        switch (type) {
            case BORDER_UP:
                if (param <= -dest)
                    flag = true;
                break;
            case BORDER_DOWN:
                if (param >= dest)
                    flag = true;
                break;
            case BORDER_LEFT:
                if (param >= dest)
                    flag = true;
                break;
            case BORDER_RIGHT:
                if (param <= -dest)
                    flag = true;
                break;
        }
        return flag;
    }

    /**
     * Last non-zero code rate that came with a YUV frame; a report of 0 leaves the old value.
     */
    public int codeRate = 0; // 码率

    // 当前连续多少秒没有收到数据
    public int NotDataTime = 0;

    public GLFrameRenderer glRenderer; // 画面渲染

    protected GestureDetector mGestureDetector;

    /**
     * Scrolling pans the zoomed picture and double tap animates the zoom; single tap and fling are
     * only consumed.
     */
    public GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {

            // Snapshot used for the border test; the pan step itself is applied to the live
            // renderer fields.
            float m_rate = glRenderer.m_rate;

            float m_transX = glRenderer.m_transX;
            float m_transY = glRenderer.m_transY;

            // Each scroll event beyond 5 moves the picture a fixed 0.04, whatever the actual
            // distance, and movements of 5 or less are ignored.
            if (distanceX > 5) {//向左滑动
                if (isBorder(BORDER_LEFT, m_transX, m_rate)) {
                    if (distanceX > 70) {
                        if (!isDistan) {
                            isDistan = true;
                        }
                    }
                } else {
                    glRenderer.m_transX = glRenderer.m_transX + 0.04f;
                }

            } else if (distanceX < -5) { //向右滑动
                if (isBorder(BORDER_RIGHT, m_transX, m_rate)) {
                    if (distanceX < -70) {
                        if (!isDistan) {
                            isDistan = true;
                        }
                    }
                } else {
                    glRenderer.m_transX = glRenderer.m_transX - 0.04f;
                }
            }

            // Vertical pan follows the same rule, checking the DOWN limit for positive distanceY
            // and the UP limit for negative.
            if (distanceY > 5) { //向上滑动
                if (isBorder(BORDER_DOWN, m_transY, m_rate)) {
                    if (distanceY > 70) {
                        if (!isDistan) {
                            isDistan = true;
                        }
                    }
                } else {
                    glRenderer.m_transY = glRenderer.m_transY + 0.04f;
                }

            } else if (distanceY < -5) {//向下滑动
                if (isBorder(BORDER_UP, m_transY, m_rate)) {
                    if (distanceY < -70) {
                        if (!isDistan) {
                            isDistan = true;
                        }
                    }
                } else {
                    glRenderer.m_transY = glRenderer.m_transY - 0.04f;
                }
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Returns true without zooming when less than 1000 ms have passed since the last
            // accepted double tap; otherwise it records the time, starts the animation and returns
            // the superclass result.
            boolean result = false;
            long curTime = System.currentTimeMillis();
            if (curTime - lastDoubleTime < 1000) {
                result = true;
            } else {
                lastDoubleTime = curTime;
                // The zoom steps run on their own thread, so the gesture's thread does not wait
                // for them, and each step asks for a render.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        float m_rate = glRenderer.m_rate;
                        float fDistance = 0;
                        // Below full zoom the rate rises by up to 25 steps, capped at 50; at
                        // exactly 50 it falls back to 0. Examples: 10 goes to 35 in 25 steps, 40
                        // goes to 50 in 10 steps, and 50 takes 50 steps down while recentering.
                        if (m_rate != 50.0f) {
                            fDistance = m_rate + 25;
                            if (fDistance >= 50) {
                                fDistance = 50;
                            }
                            for (float i = m_rate; i < fDistance; i += 1.0f) {
                                glRenderer.m_rate = glRenderer.m_rate
                                        + 1.0f;
                                requestRender();
                                try {
                                    // Each step sleeps 20 ms, so a 25-step zoom takes about
                                    // 500 ms and a full zoom-out from 50 about 1 s.
                                    Thread.sleep(20);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        } else {
                            // Each zoom-out step lowers the rate by 1 and moves each translation
                            // 0.04 toward zero.
                            for (float i = m_rate; i > 0; i -= 1.0f) {

                                glRenderer.m_rate = glRenderer.m_rate
                                        - 1.0f;
                                requestRender();

                                float m_transX = glRenderer.m_transX;
                                float m_transY = glRenderer.m_transY;

                                if (m_transY != 0) {
                                    if (m_transY < 0) {

                                        glRenderer.m_transY = glRenderer.m_transY + 0.04f;
                                    } else if (m_transY > 0) {

                                        glRenderer.m_transY = glRenderer.m_transY - 0.04f;
                                    }
                                }
                                if (m_transX != 0) {
                                    if (m_transX < 0) {

                                        glRenderer.m_transX = glRenderer.m_transX + 0.04f;
                                    } else if (m_transX > 0) {

                                        glRenderer.m_transX = glRenderer.m_transX - 0.04f;
                                    }
                                }

                                try {
                                    Thread.sleep(20);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // Float steps of 0.04 rarely land exactly on zero, so both
                            // translations are forced to 0 once fully zoomed out.
                            glRenderer.m_transX = 0;
                            glRenderer.m_transY = 0;
                        }
                    }
                }).start();
                result = super.onDoubleTap(e);
            }
            return result;
        }
    };

    /**
     * Field initialisers run before this body, so gestureListener already exists when the detector
     * is built. The renderer draws only when a render is requested, not continuously.
     */
    public Monitor(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Same setup as the single-argument constructor, for views inflated from XML attributes.
     */
    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        glRenderer = new GLFrameRenderer(this);
        setRenderer(glRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        mGestureDetector = new GestureDetector(context, gestureListener);
    }

    /**
     * Unselects the channel and device, so the frame callbacks drop incoming data. It also resets
     * the size and bIsDisplayFinished, so the next frame re-initialises the renderer. The optional
     * flag goes to clearRenderer and is false when omitted.
     */
    public void clearDraw(boolean... onlyClear) {
        mchannel = -1; // 当前所选择的频道
        setDID(null);

        m_yuvDatas = null;
        m_width = 0;
        m_height = 0;
        bIsDisplayFinished = true;
        boolean isOnlyClear = false;
        if (onlyClear != null && onlyClear.length > 0) {
            isOnlyClear = onlyClear[0];
        }
        glRenderer.clearRenderer(isOnlyClear);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pinch handling runs on every event before anything else. With zoom support, BaseMonitor
        // gets the event first and the gesture detector sees it only if BaseMonitor did not
        // consume it. Always returning true keeps the rest of the gesture coming to this view.
        onZoom(event);
        if (support_zoom) {
            if (!super.onTouchEvent(event)) {
                if (mGestureDetector != null) {
                    mGestureDetector.setOnZoomInListener(zoomInListener);
                    mGestureDetector.onTouchEvent(event);
                }
            }
        } else {
            if (mGestureDetector != null) {
                mGestureDetector.setOnZoomInListener(zoomInListener);
                mGestureDetector.onTouchEvent(event);
            }
        }
        return true;
    }

    /**
     * When the detector reports a zoom gesture, switches BaseMonitor to ZOOM mode and passes the
     * event straight to BaseMonitor's touch handling through touchSuper.
     */
    private GestureDetector.OnZoomInListener zoomInListener = new GestureDetector.OnZoomInListener() {
        @Override
        public void onZoom(MotionEvent event) {
            if (support_zoom) {
                mode = MODE.ZOOM;
                touchSuper(event);
            }
        }
    };

    /**
     * Works only while exactly two pointers are down. On a move, a spread change of more than 10
     * pixels changes the rate by one step. Example: previous 200 and now 215 gives +1, up to 50;
     * now 185 gives -1 and pulls an out-of-range translation 0.04 back toward the limit.
     */
    private void onZoom(MotionEvent e) {
        float mNowDistance;
        int nCnt = e.getPointerCount();

        // getAction is used unmasked, so ACTION_UP here only matches when the last finger lifts.
        int action = e.getAction();
        mNowDistance = 0;
        if (nCnt == 2) {
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    mNowDistance = 0;
                    int xLen = Math.abs((int) e.getX(0) - (int) e.getX(1));
                    int yLen = Math.abs((int) e.getY(0) - (int) e.getY(1));
                    mNowDistance = (float) Math.sqrt(xLen * xLen + yLen
                            * yLen);
                    float temp = mNowDistance - mPreviousDistance;
                    if (temp > 10) {
                        glRenderer.m_rate += 1.0f;
                        if (glRenderer.m_rate >= 50.0f) {
                            glRenderer.m_rate = 50.0f;
                        }
                    } else if (temp < -10) {
                        float m_rate = glRenderer.m_rate;
                        glRenderer.m_rate -= 1.0f;
                        // The zero clamp tests the rate read before the decrement.
                        if (m_rate <= 0) {
                            glRenderer.m_rate = 0.0f;
                        }
                        float m_transX = glRenderer.m_transX;
                        float m_transY = glRenderer.m_transY;

                        // Compares the translation against the rate from before this step, as
                        // isBorder does with its factor of 80.
                        if ((m_transX * 80) > m_rate) {
                            glRenderer.m_transX = glRenderer.m_transX
                                    - 0.04f;
                        } else if ((m_transX * 80) < -m_rate) {
                            glRenderer.m_transX = glRenderer.m_transX
                                    + 0.04f;
                        }
                        if ((m_transY * 80) > m_rate) {
                            glRenderer.m_transY = glRenderer.m_transY
                                    - 0.04f;
                        } else if ((m_transY * 80) < -m_rate) {
                            glRenderer.m_transY = glRenderer.m_transY
                                    + 0.04f;
                        }
                    }

                    break;
            }
            // Non-move two-pointer events store 0 here, so the first move of a new pinch counts as
            // a spread.
            mPreviousDistance = mNowDistance;
        }
        switch (action) {
            case MotionEvent.ACTION_UP:
                isDistan = false;
                break;
            default:
                break;
        }
    }

    /**
     * Lets the zoom listener reach BaseMonitor's onTouchEvent without going through this class's
     * override and its pinch handling.
     */
    public void touchSuper(MotionEvent event) {
        super.onTouchEvent(event);
    }

    /**
     * Plane buffers reused across frames; operateYUVData reallocates them only when the frame size
     * changes.
     */
    private byte y[];

    private byte u[];

    private byte v[];
    private int yuvSize;
    private int planeSize;

    /**
     * Expects planar 4:2:0 data: the Y plane, then U, then V. Callers must have checked that the
     * array holds at least yuvSize bytes.
     */
    private final void renderData(final byte[] yuvData) {

        System.arraycopy(yuvData, 0, y, 0, planeSize);


        System.arraycopy(yuvData, planeSize, u, 0, uvPlaneSize);

        System.arraycopy(yuvData, yuPlaneSize,
                v, 0, uvPlaneSize);

        glRenderer.updateYuv(y, u, v);
    }

    /**
     * Size of the last frame shown; 0 after clearDraw, which forces a renderer re-init on the next
     * frame.
     */
    public int m_width;
    public int m_height;
    public byte m_yuvDatas[];

    @Override
    public void updateMoreVFrame(String did, int channel, Bitmap bmp) {
        // Bitmap frames are accepted only when a device is set, a channel is selected (0 or more)
        // and the device ID matches, ignoring case.
        if (DID != null) {
            if (mchannel >= 0 && DID.equalsIgnoreCase(did) && mchannel == channel) {
                operateBmpData(bmp);
            }
        }
    }

    @Override
    public void updateMoreYUVFrame(String did, int channel, byte[] yuvDatas, int width, int height, int codeRate, String key) {
        // The YUV path matches the device ID case-sensitively and logs frames meant for another
        // channel or device.
        if (channel != mchannel || !did.equals(DID)) {
            Log.e("updateMoreYUVFrame", "Monitor 接收到其他通道的数据" + ": " + key + "  channel=" + mchannel + " DID:" + DID);
        } else {
            // Zero width or height passes this check. Every accepted frame resets the no-data
            // counter.
            if (yuvDatas != null && width >= 0 && height >= 0) {
                operateYUVData(yuvDatas, width, height);
                if (codeRate != 0) {
                    this.codeRate = codeRate;
                }
                NotDataTime = 0; // 这个麽复位
            } else {
                Log.e("updateMoreYUVFrame", "Monitor 接收到错误的数据的数据" + ": " + key + " width=" + width + " height=" + height);
            }
        }
    }

    /**
     * These callbacks carry no picture, and this view ignores them.
     */
    @Override
    public void updateAVInfo(String did, int channel, int codeInfo, int errCode, String strInfo) {

    }

    @Override
    public void updateMoreDataAVInfo(String did, int channel, byte[] datas,
                                     int nAVDataSize, int iAVflag, int bmpWidth, int bmpHeight, int fps, int codec_id) {

    }

    @Override
    public void updateMoreDataAVInfoDate(String did, int channel, int in_iMsec, byte cPositionId) {

    }

    /**
     * Bitmap frames use renderer mode 1, with the same re-init rule as YUV frames. The GC call
     * after each upload is made per frame.
     */
    public void operateBmpData(Bitmap bmp) {
        if (bmp != null) {
            int width = bmp.getWidth();
            int height = bmp.getHeight();

            if (bIsDisplayFinished || (m_width != width || m_height != height)) {// 如果不相等,从新渲染
                m_width = width; // 更新
                m_height = height;

                bIsDisplayFinished = false;
                glRenderer.init(1, width, height);
            }

            try {
                glRenderer.updateBmp(bmp);
                System.gc();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }


    private void operateYUVData(byte[] yuvData, int width, int height) {
        // A size change or a cleared view re-initialises the renderer in mode 2 and resizes the
        // plane buffers before any copying.
        if (bIsDisplayFinished || (m_width != width || m_height != height)) {// 如果不相等,从新渲染
            m_width = width; // 更新
            m_height = height;

            bIsDisplayFinished = false;
            glRenderer.init(2, width, height);

            planeSize = width * height;
            uvPlaneSize = planeSize / 4;
            yuvSize = width * height * 3 / 2;
            yuPlaneSize = planeSize + uvPlaneSize;
            y = new byte[planeSize];
            u = new byte[uvPlaneSize];
            v = new byte[uvPlaneSize];
        }

        m_yuvDatas = yuvData;
        // A frame shorter than width*height*3/2 is logged and not drawn, although m_yuvDatas
        // already points to it.
        if (m_yuvDatas.length < yuvSize) {
            Log.e("updateMoreYUVFrame", "Wrong arrays size: " + m_yuvDatas.length + "  yuvSize: " + yuvSize);
            return;
        }

        renderData(m_yuvDatas);

    }

    /**
     * Converts a YUV frame to an RGB565 bitmap at 2 bytes per pixel; for 320x240 the buffer is
     * 153600 bytes. It returns null if the conversion or bitmap creation throws.
     */
    public static Bitmap convertBitmap(byte[] yuv_buffer, int width, int height) {
        Bitmap bmp = null;
        int rgb_length = width * height * 2;
        try {
            byte[] out_bmp565 = new byte[rgb_length];

            FfmpegIF.changeYUV2RGB565(yuv_buffer,
                    out_bmp565, width, height);

            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            ByteBuffer bmp565Buf = ByteBuffer.wrap(out_bmp565);
            bmp.copyPixelsFromBuffer(bmp565Buf);


        } catch (Exception e) {
            Log.e("BaseMonitor", e.getMessage(), e);
        }
        return bmp;
    }

    /**
     * Turns off zoom support and sets the renderer back to unzoomed and centered; nothing here
     * requests a render.
     */
    public void setZoomOut() {
        support_zoom = false;
        glRenderer.m_rate = 0f;
        glRenderer.m_transX = 0f;
        glRenderer.m_transY = 0f;
    }
}
