/*
 * Draws the career icon as a textured square with OpenGL ES 1.1, so it needs a current GL context
 * on the calling thread. On first use it converts the styled career drawable to a bitmap and
 * centres it on a power-of-two canvas. It uploads that canvas as a texture and records the canvas
 * size. Every draw then recomputes a square around the point, scaled by display density and a
 * divisor chosen by zoom level, and draws it as a blended triangle fan. The vertex memory is
 * static and shared across instances, so corners are rewritten on each draw before GL reads them.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLES10;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.common.util.Utility;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class CareerPointData {

    private static final String TAG = "SponsorIconData";
    private FloatBuffer labelVertexBuffer;
    private FloatBuffer sTexBuffers;
    /**
     * Four vertices × three floats × 4 bytes = 48 bytes. It is static, so all instances share it
     * through labelVertexBuffer.
     */
    private final static ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect(3 * 4*4);
    private MapDataHolder mapDataHolder;
    private int sTexture;
    private float iconHeight;
    private float iconWidth;
    private Context mContext;
    
    /**
     * Depth for all four corners; public, so it can be changed between draws.
     */
    public float pointZ = -0.102f; 

    /**
     * Whether the texture has already been created.
     */
    private boolean isCreated = false;

    static {
        // Runs once at class load, before any instance creates its float view. GL needs native
        // byte order to read these floats.
        BYTE_BUFFER.order(ByteOrder.nativeOrder());
    }

    public CareerPointData(Context context, MapDataHolder mapDataHolder) {
    	mContext = context;
        // -1 stands for "no texture yet" until createTexture assigns a generated name.
        sTexture = -1;
        labelVertexBuffer = BYTE_BUFFER.asFloatBuffer();
        this.mapDataHolder = mapDataHolder;
        setsTexBuffers();
    }

    /**
     * Creating the texture first supplies the size used for the corners. Everything enabled below
     * is disabled again, so later drawing isn't textured or blended.
     */
    public void DrawCareerPoint(Point3F point) {
        createTexture();        
        setLabelVertexBuffer(point);
        GLES11.glEnable(GL11.GL_TEXTURE_2D);
        GLES11.glEnable(GL11.GL_BLEND);
        GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
        GLES11.glBindTexture(GL11.GL_TEXTURE_2D, sTexture);
        GLES11.glBlendFunc(GL11.GL_SRC_ALPHA, GL11.GL_ONE_MINUS_SRC_ALPHA);
        GLES11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glVertexPointer(3, GL11.GL_FLOAT, 0,
        		labelVertexBuffer);
        GLES11.glTexCoordPointer(2, GL11.GL_FLOAT, 0, sTexBuffers);
		GLES11.glColor4f(0.f, 0.f, 0.f, 0.f);
		// 12 floats / 3 = 4 vertices.
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0,
        		labelVertexBuffer.capacity() / 3);
        GLES11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        GLES11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisable(GL11.GL_BLEND);
        GLES11.glDisable(GL11.GL_TEXTURE_2D);
        // Resets position and limit only; the coordinates are kept for the next draw.
        sTexBuffers.clear();
        GLES11.glBindTexture(GL11.GL_TEXTURE_2D, 0);

    }

    /**
     * Creates the texture.
     */
    private void createTexture() {
        // After a caught OutOfMemoryError, isCreated remains false and creation is attempted again
        // on the next draw.
        if (!isCreated) {
            try {
            	Bitmap iconBitmap = Utility
	            				.drawableToBitmap(mapDataHolder.getOverlayStyling()
	            						.get(mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE)
	            							.getIconDrawable (mapDataHolder.mapSettings.CAREER_SUBFEATURE_TYPE));

                // Each side becomes 2 to an exponent from its log2. An even log adds 4 to half the
                // log; any other value adds 5 to the truncated half. Example: width 64 gives log
                // 6, so 3 + 4 = 7 and the texture is 128 wide. Width 20 gives about 4.32, so
                // (int)2.16 + 5 = 7, also 128.
                double logWidth = Math.log(iconBitmap.getWidth()) / Math.log(2);
                double logHeight = Math.log(iconBitmap.getHeight()) / Math.log(2);
                int textureWidth = 0, textureHeight = 0;
                if (logWidth % 2 == 0) {
                    textureWidth = (int) (logWidth / 2) + 4;
                } else {
                    textureWidth = (int) (logWidth / 2) + 5;
                }
                if (logHeight % 2 == 0) {
                    textureHeight = (int) (logHeight / 2) + 4;
                } else {
                    textureHeight = (int) (logHeight / 2) + 5;
                }

                Bitmap bitmap = Bitmap.createBitmap((int) Math.pow(2, textureWidth),
                        (int) Math.pow(2, textureHeight),
                        Bitmap.Config.ARGB_4444);
                GLES11.glEnable(GL11.GL_TEXTURE_2D);
            	GLES11.glEnable(GL11.GL_BLEND);

                int[] textures = new int[1];
                GLES11.glGenTextures(1, textures, 0);
                sTexture = textures[0];
                GLES11.glActiveTexture(GL11.GL_TEXTURE0);
                GLES11.glBindTexture(GL11.GL_TEXTURE_2D, textures[0]);
                GLES11.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);

                // Nearest sampling when minifying, linear when magnifying, edges clamped so the
                // texture doesn't wrap.
                GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_MIN_FILTER,
                        GL11.GL_NEAREST);
                GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_MAG_FILTER,
                        GL11.GL_LINEAR);
                GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_WRAP_S,
                        GL11.GL_CLAMP_TO_EDGE);
                GLES11.glTexParameterf(GL11.GL_TEXTURE_2D,
                        GL11.GL_TEXTURE_WRAP_T,
                        GL11.GL_CLAMP_TO_EDGE);

                // In REPLACE mode the texture alone supplies colour and alpha.
                GLES11.glTexEnvf(GL11.GL_TEXTURE_ENV,
                        GL11.GL_TEXTURE_ENV_MODE,
                        GL11.GL_REPLACE);

                Paint targetPaint = new Paint();
                targetPaint.setAntiAlias(true);
                targetPaint.setColor(Color.BLACK);
                Canvas targetCanvas = new Canvas(bitmap);
                final float nBGWidth = bitmap.getWidth();
                final float nBGHeight = bitmap.getHeight();
                targetPaint.getFontMetrics();
                // The icon is centred and the rest of the canvas stays transparent. The stored
                // size is the canvas size, so the quad covers the transparent margin too. If the
                // icon can't be drawn, the previous sizes remain, which are 0 the first time.
                if(iconBitmap != null && !iconBitmap.isRecycled()){
                    targetCanvas.drawBitmap(iconBitmap, (nBGWidth - iconBitmap.getWidth()) / 2,
                            (nBGHeight - iconBitmap.getHeight()) / 2, targetPaint);
                    setIconHeight(bitmap.getHeight());
                    setIconWidth(bitmap.getWidth());
                }
                // Uploads level 0 to the bound texture; GL holds the pixels, so both bitmaps are
                // recycled afterwards.
                GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

                bitmap.recycle();
                iconBitmap.recycle();
                isCreated = true;
            } catch (OutOfMemoryError e) {
            	com.prisaza.dm.android.common.util.Logs.e(TAG, "" + e.toString());
            }
        }
    }

    /**
     * Sets the LabelVertex Buffer.
     */
    private void setLabelVertexBuffer(Point3F point3f) {
        float x = point3f.getX();
        float y = point3f.getY();
        float sponsorTextHeight = getIconHeight();
        float sponsorTextWidth = getIconWidth();
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float mScaleDensity = dm.scaledDensity;
		
    	// At or above zoomLevelTwo the divisor is detailIconSize, otherwise overviewIconSize.
    	// Example: width 128, scaledDensity 1.5 and a divisor of 48 give 128 × 1.5 / 48 = 4, so
    	// the corners are x ± 2.
    	if(mapDataHolder.scaleFactor >= mapDataHolder.mapSettings.zoomLevelTwo){
    		sponsorTextHeight = sponsorTextHeight * mScaleDensity / mapDataHolder.mapSettings.detailIconSize;
    		sponsorTextWidth = sponsorTextWidth * mScaleDensity  / mapDataHolder.mapSettings.detailIconSize;
    	}else{
    		sponsorTextHeight = sponsorTextHeight * mScaleDensity / mapDataHolder.mapSettings.overviewIconSize;
    		sponsorTextWidth = sponsorTextWidth * mScaleDensity / mapDataHolder.mapSettings.overviewIconSize;
    	}
          
        // Order is top-left, bottom-left, bottom-right, top-right; it must match setsTexBuffers so
        // the icon isn't flipped.
        labelVertexBuffer.put(new float[]{
        		x - sponsorTextWidth / 2, y + sponsorTextHeight / 2,pointZ,
                x - sponsorTextWidth / 2, y - sponsorTextHeight / 2,pointZ,

                x + sponsorTextWidth / 2, y - sponsorTextHeight / 2,pointZ,
                x + sponsorTextWidth / 2, y + sponsorTextHeight / 2,pointZ,
        });
        // Position back to 0 so GL reads from the first vertex.
        labelVertexBuffer.position(0);
    }

    private void setsTexBuffers() {
        // 32 bytes: four (s,t) float pairs, owned by this instance.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(2 * 4*4);
        byteBuffer.order(ByteOrder.nativeOrder());
        sTexBuffers = byteBuffer.asFloatBuffer();
        sTexBuffers.put(new float[]{
                0, 0,
                0, 1,
                1, 1,
                1, 0
        });

        sTexBuffers.position(0);
    }

    public int getsTexture() {
        return sTexture;
    }

    public void setsTexture(int sTexture) {
        this.sTexture = sTexture;
    }

	public float getIconWidth() {
		return iconWidth;
	}

	public void setIconWidth(float iconWidth) {
		this.iconWidth = iconWidth;
	}

	public float getIconHeight() {
		return iconHeight;
	}

	public void setIconHeight(float iconHeight) {
		this.iconHeight = iconHeight;
	}
    
}
