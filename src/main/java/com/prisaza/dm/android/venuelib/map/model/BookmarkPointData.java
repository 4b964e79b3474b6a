/*
 * Draws the bookmark icon as a textured square with OpenGL ES 1.1, so it must run on a thread with
 * a current GL context. The first draw builds the texture once from the styled bookmark drawable,
 * centred on a larger power-of-two canvas, and records that canvas size. Each draw then recomputes
 * four corners around the given point, scaled by display density and a zoom-dependent divisor, and
 * draws them as a triangle fan with alpha blending. The vertex buffer views static memory shared
 * by every instance, so each draw rewrites the corners just before using them.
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

public class BookmarkPointData {

    private static final String TAG = "SponsorIconData";
    private FloatBuffer labelVertexBuffer;
    private FloatBuffer sTexBuffers;
    /**
     * 48 bytes hold four vertices of three 4-byte floats. Because it is static, every instance's
     * labelVertexBuffer reads and writes this same memory.
     */
    private final static ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect(3 * 4*4);
    private MapDataHolder mapDataHolder;
    private int sTexture;
    private float iconHeight;
    private float iconWidth;
    private Context mContext;
    /**
     * Depth given to all four corners. It is public, so callers can move the quad in depth between
     * draws.
     */
    public float pointZ = -0.102f;

    /**
     * Whether the texture has already been created.
     */
    private boolean isCreated = false;

    static {
        // Runs once when the class loads, before any constructor takes a float view. Direct
        // buffers passed to GL must use the platform's native byte order, or the floats are read
        // wrongly.
        BYTE_BUFFER.order(ByteOrder.nativeOrder());
    }

    public BookmarkPointData(Context context, MapDataHolder holder) {
    	mContext = context;
        // -1 means no texture name yet; createTexture replaces it with the generated name.
        sTexture = -1;
        labelVertexBuffer = BYTE_BUFFER.asFloatBuffer();
        this.mapDataHolder = holder;
        setsTexBuffers();
    }

    /**
     * Texture creation comes first because it sets the icon size that setLabelVertexBuffer scales.
     * All GL state enabled here is disabled again at the end, so drawing that follows is not
     * textured or blended by accident.
     */
    public void DrawBookMarkPoint(Point3F point3f) {
        createTexture();
        setLabelVertexBuffer(point3f);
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
		// Vertex count is 12 floats / 3 = 4, one per corner written by setLabelVertexBuffer.
		GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0,
        		labelVertexBuffer.capacity() / 3);
        GLES11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        GLES11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisable(GL11.GL_BLEND);
        GLES11.glDisable(GL11.GL_TEXTURE_2D);
        // clear() only resets position and limit; the coordinates stay and are reused on the next
        // draw.
        sTexBuffers.clear();
        GLES11.glBindTexture(GL11.GL_TEXTURE_2D, 0);
    }

    /**
     * Creates the texture.
     */
    private void createTexture() {
        // If an OutOfMemoryError is caught, isCreated stays false and the next draw tries again.
        if (!isCreated) {
            try {
            	Bitmap iconBitmap = Utility
	            				.drawableToBitmap(mapDataHolder.getOverlayStyling()
	            						.get(mapDataHolder.mapSettings.CUSTOM_ICON_FEATURE_TYPE)
	            							.getIconDrawable (mapDataHolder.mapSettings.BOOKMARK_SUBFEATURE_TYPE));

                // The texture side is 2 to an exponent derived from log2 of the icon side.
                // Example: a 16-pixel side gives log 4, which is even, so (int)2 + 4 = 6 and the
                // side is 64. A 32-pixel side gives log 5, which is odd, so (int)2.5 + 5 = 7 and
                // the side is 128. A 48-pixel side gives about 5.58, which is not even, so
                // (int)2.79 + 5 = 7, again 128.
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

                // Nearest sampling when shrinking and linear when enlarging; clamping keeps the
                // edge texels from wrapping onto the opposite side.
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

                // GL_REPLACE takes colour and alpha straight from the texture.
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
                // The icon is drawn centred, so the margins of the larger canvas stay transparent.
                // The recorded size is the canvas size, not the icon size. If the icon can't be
                // drawn, the sizes keep their earlier values, which are 0 on a first attempt.
                if(iconBitmap != null && !iconBitmap.isRecycled()){
                    targetCanvas.drawBitmap(iconBitmap, (nBGWidth - iconBitmap.getWidth()) / 2,
                            (nBGHeight - iconBitmap.getHeight()) / 2, targetPaint);
                    setIconHeight(bitmap.getHeight());
                    setIconWidth(bitmap.getWidth());
                }
                // Uploads to the bound texture at mip level 0. GL keeps its own copy, which is why
                // both bitmaps can be recycled right after.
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
        // These are the canvas sizes recorded in createTexture, in pixels.
        float sponsorTextHeight = getIconHeight();
        float sponsorTextWidth = getIconWidth();
        
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		float mScaleDensity = dm.scaledDensity;
		
    	// The divisor depends on zoom. A scaleFactor at or above zoomLevelTwo uses detailIconSize;
    	// anything lower uses overviewIconSize. Example: height 128, scaledDensity 2 and a divisor
    	// of 64 give a height of 4, so the corners sit at y ± 2.
    	if(mapDataHolder.scaleFactor >= mapDataHolder.mapSettings.zoomLevelTwo){
    		sponsorTextHeight = sponsorTextHeight * mScaleDensity / mapDataHolder.mapSettings.detailIconSize;
    		sponsorTextWidth = sponsorTextWidth * mScaleDensity  / mapDataHolder.mapSettings.detailIconSize;
    	}else{
    		sponsorTextHeight = sponsorTextHeight * mScaleDensity / mapDataHolder.mapSettings.overviewIconSize;
    		sponsorTextWidth = sponsorTextWidth * mScaleDensity / mapDataHolder.mapSettings.overviewIconSize;
    	}
          
        // Corners run top-left, bottom-left, bottom-right, top-right, matching the texture
        // coordinates in setsTexBuffers. The top-left corner gets (0,0), the first row of the
        // uploaded bitmap, which is its top.
        labelVertexBuffer.put(new float[]{
        		x - sponsorTextWidth / 2,
                y + sponsorTextHeight / 2,
                pointZ,
                //
                x - sponsorTextWidth / 2,
                y - sponsorTextHeight / 2,
                pointZ,
                //
                x + sponsorTextWidth / 2,
                y - sponsorTextHeight / 2,
                pointZ,
                //
                x + sponsorTextWidth / 2,
                y + sponsorTextHeight / 2,
                pointZ,
        });
        // Rewinds so GL reads from the first corner.
        labelVertexBuffer.position(0);
    }

    private void setsTexBuffers() {
        // 32 bytes hold four (s,t) pairs of floats. Unlike the vertex buffer, this buffer is owned
        // by each instance.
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
