/*
 * Renders video frames into a GLSurfaceView, either as three planar Y, U and V byte buffers (mode
 * 2) or as a Bitmap (mode 1), and hands the actual drawing to GLProgram. Callers first call init
 * with the mode and frame size, which allocates the plane buffers and textures, then push frames
 * with updateYuv or updateBmp; each push requests a render, and onDrawFrame draws the stored data
 * on the GL thread. The renderer's own monitor guards the plane buffers and bitmap shared between
 * the feeding thread and the GL thread. Scale and offsets reach the program through change() only
 * when they differ.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView mTargetSurface;
    private GLProgram glProgram = new GLProgram(0);
    private Bitmap m_lastBmp;
    private int mVideoWidth, mVideoHeight;

    /**
     * 存放缓存
     */
    private ByteBuffer yBuff;
    private ByteBuffer uBuff;
    private ByteBuffer vBuff;
    /**
     * Y、U、V三个分量的缓存数组
     */
    private Buffer[] yuvBuffer;
    /**
     * Public zoom and pan values; they are read by change() on every drawn frame and written by
     * callers without locking.
     */
    public float m_rate=0,m_transX=0,m_transY=0;
    private int m_frag_mode;

     /**
     * 通过{@link #updateYuv(byte[], byte[], byte[])}及{@link #updateBmp(Bitmap)}方法来更新数据.<br>
     * TSurface 动态数据显示view
     */
    public GLFrameRenderer(GLSurfaceView TSurface) {
        mTargetSurface = TSurface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1);
        // Builds the program and vertex buffers only when glProgram reports none built yet.
        if (!glProgram.isProgramBuilt()) {
            glProgram.buildProgram();
            glProgram.createBuffers(GLProgram.squareVertices);
 
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        GLES20.glViewport(0, 0, width, height);
    }

    private final void change(){
    	// Copies only on a real difference, so glProgram.isChange is raised just when zoom or pan
    	// moved.
    	if(glProgram.m_rate!=m_rate || glProgram.transX!=m_transX || glProgram.transY!=m_transY){
    		glProgram.isChange=true;
    		glProgram.m_rate=m_rate;
    		glProgram.transX=m_transX;
    		glProgram.transY=m_transY;    		
    	}    	    	
    }
       
    @Override
    public void onDrawFrame(GL10 gl) {
    	 synchronized(this){
	        if(m_frag_mode==2){
		        if (yuvBuffer != null) {
		            // Positions go back to 0 because updateYuv's put leaves them at the end of the
		            // written data, and drawFrame must read each plane from its start.
		            yBuff.position(0);
		            uBuff.position(0);
		            vBuff.position(0);
		            change();
		            glProgram.drawFrame(m_frag_mode,null, yuvBuffer, mVideoWidth, mVideoHeight);
		        } else {
		        	Log.e("updateMoreYUVFrame","GLFrameRenderer yuvBuffer = null");
		        }
	        }else{
	        	// Bitmap mode draws only once a bitmap has been supplied; any other mode draws
	        	// nothing.
	        	if(m_frag_mode==1 && m_lastBmp!=null){
		        	change();
		        	glProgram.drawFrame(m_frag_mode,m_lastBmp, null, mVideoWidth, mVideoHeight);
	        	}
	        }
    	}
    }

    /**
     * 渲染初始化
     * @param frag_mode 使用模式
     * @param picWidth 视频宽度
     * @param picHeight 视频高度
     */
    public void init(int frag_mode,int picWidth, int picHeight) {
        m_frag_mode=frag_mode;
    	// The mode is kept even for a non-positive size, but then no buffers or textures are set
    	// up.
    	if(picWidth<=0 || picHeight<=0) return;
        mVideoWidth = picWidth;
        mVideoHeight = picHeight;
 
        if(frag_mode==2){
	        int yarraySize = picWidth * picHeight;
	        // Chroma planes are a quarter of luma: 640x480 gives 307200 Y bytes and 76800 bytes
	        // each for U and V.
	        int uvarraySize = yarraySize / 4;
	 	    //初始化y数组
	        synchronized(this){
			    yBuff = ByteBuffer.allocate(yarraySize);
			    //初始化u数组
			    uBuff = ByteBuffer.allocate(uvarraySize);
			    //初始化v数组
			    vBuff = ByteBuffer.allocate(uvarraySize);
	
			    // Textures and buffers are replaced under the lock so onDrawFrame never sees a
			    // half-built set.
			    glProgram.updateGenTexture();
	        	yuvBuffer = new Buffer[]{yBuff, uBuff, vBuff};
	        }
        }else{
          	if(frag_mode==1){
        		synchronized(this){
    			    glProgram.updateGenTexture(); 
          		}
        	}
        }

    }

	public void updateYuv(byte[] ydat,byte[] udat, byte[] vdat) {
         synchronized(this){
		    // Before init in mode 2 the data is dropped, yet a render is still requested.
		    if (yBuff != null) {
	             yBuff.clear();
	             uBuff.clear();
	             vBuff.clear();
	             // An array longer than the capacity set by init makes put throw
	             // BufferOverflowException; a shorter one leaves earlier bytes past its length in
	             // place.
	             yBuff.put(ydat, 0, ydat.length);
	             uBuff.put(udat, 0, udat.length);
	             vBuff.put(vdat, 0, vdat.length);
	        }
         }
	     mTargetSurface.requestRender();           
    }

    public void updateBmp(Bitmap bitmap) {
    	synchronized(this){
			m_lastBmp=bitmap;
    	}
        mTargetSurface.requestRender();
    }
    /**
     * 清空原来的残留画面
     */
    public void clearRenderer(boolean isOnlyClear){
        // Switches to bitmap mode and shows a 1x1 RGB_565 bitmap so the next draw covers the old
        // picture; isOnlyClear is not read.
        m_frag_mode=1;
    	updateBmp(Bitmap.createBitmap(1,1, Bitmap.Config.RGB_565));
    	glProgram.clearAll();
    }
    
}
