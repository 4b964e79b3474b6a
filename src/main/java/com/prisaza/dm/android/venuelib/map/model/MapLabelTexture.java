/*
 * Renders one point-of-interest's text as a textured quad in a GLES 1.1 map view. The constructor
 * looks up styling through the MapDataHolder, sizes the label from the POI's bounds or its
 * styling, reads the offset and fills texture coordinates. The bitmap and GL texture are built
 * lazily by createLabel on the first drawLabel call, so they are made while the GL context is
 * current. Each later drawLabel checks the map mode, rewrites the shared vertex buffer around the
 * label's offset and draws a four-vertex fan. The isCreated and hasTexture flags gate all of this:
 * a failure during setup marks the label created without a texture, and it is then never drawn.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.text.TextUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.application.VenueApp;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.styling.GenericStyling;
import com.prisaza.dm.android.venuelib.map.styling.OverlayStyling;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MapLabelTexture {

    private final String TAG = "MapLabelTexture";
    /**
     * Set once creation has succeeded or been given up; while false, createLabel tries again on
     * every draw.
     */
    private boolean isCreated = false;
    /**
     * Only set after a texture upload, which needs styling found in the constructor, so needToDraw
     * can dereference styling.
     */
    private boolean hasTexture = false;
    public float rotation = 0;
    /**
     * GL texture name from glGenTextures; stays -1 until createLabel uploads the bitmap.
     */
    private int sTexture = -1;
    private FloatBuffer sTexBuffers;
    public PoiData poiData;
    private String label;
    public GenericStyling styling;
    /**
     * World-space quad size: first the POI bounds or a styling default, then replaced in
     * createLabel by the rotated size fitted to the bitmap's aspect.
     */
    public SizeFloat labelSize;
    public float textZ = -0.911f;
    private MapDataHolder mapDataHolder;

    /**
     * Quad centre offset; stays at (0,0) when the constructor returns before the styling offset is
     * read.
     */
    private PointF labelCoordinate = new PointF();

    public MapLabelTexture(PoiData poiData, MapDataHolder mapDataHolder) {
        this.poiData = poiData;
        this.label = poiData.getPoiLable();
        this.mapDataHolder = mapDataHolder;

            // Either lookup failure marks the label done without a texture, so createLabel and
            // drawing are skipped and labelSize is never set.
            try {
                styling = mapDataHolder.getGenericStyling(poiData.getFeatureType(), poiData.getFeatureSubType());
                if (null == styling) {
                    Logs.e("Styling not found for " + poiData.getFeatureType() + "  " + poiData.getFeatureSubType());
                    hasTexture = false;
                    isCreated = true;
                    return;
                }
            } catch (Exception e) {
                Logs.e("Styling error for " + poiData.getFeatureType() + "  " + poiData.getFeatureSubType());
                hasTexture = false;
                isCreated = true;
                return;
            }
            checkLabelSize();
            this.labelCoordinate = OverlayStyling.getStylingOffset(poiData, styling);

        setsTexBuffers();

    }

    public void drawLabel() {
        createLabel();
        if (hasTexture) {
            if (needToDraw()) {
                // Refilled on every draw because the vertex memory behind labelVertexBuffer is
                // shared by all labels.
                setLabelVertexBuffer();
                GLES11.glEnable(GLES11.GL_TEXTURE_2D);
                GLES11.glEnable(GLES11.GL_BLEND);
                GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
                GLES11.glBindTexture( GLES11.GL_TEXTURE_2D, sTexture );
                GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
                GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
                GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, labelVertexBuffer);
                GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, sTexBuffers);

                // Booths with subtype 0 take the configured RGBA booth colour; every other label
                // uses zero colour.
                if (poiData.getFeatureType() == VenueApp.getMapSettings().BOOTH_FEATURE_TYPE && poiData.getFeatureSubType() == 0) {
                    GLES11.glColor4f(VenueApp.getMapSettings().boothLabelColor[0], VenueApp.getMapSettings().boothLabelColor[1], VenueApp.getMapSettings().boothLabelColor[2], VenueApp.getMapSettings().boothLabelColor[3]);
                } else {
                    GLES11.glColor4f(0, 0, 0, 0);
                }
                // capacity()/3 is 12/3 = 4 vertices, one per quad corner.
                GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0, labelVertexBuffer.capacity() / 3);

                GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
                GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
                GLES11.glDisable(GLES11.GL_BLEND);
                GLES11.glDisable(GLES11.GL_TEXTURE_2D);

                // clear() only resets position and limit; the coordinates stay for the next draw.
                sTexBuffers.clear();

                GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);
            }
        }
    }

    private void createLabel() {
        if (!isCreated) {
            // An OutOfMemoryError leaves isCreated false, so the next drawLabel retries.
            try {
            // A null or empty label is finished without a texture and never drawn.
            if (TextUtils.isEmpty(label)) {
                hasTexture = false;
                isCreated = true;
                return;
            }

            if (styling != null) {
                rotation = styling.labelRotation;
            }

            // Text is first measured at size 24 to size the bitmap; the final font size is chosen
            // later by calculateTextSize.
            Paint painter = new Paint();
            Rect textBounds = new Rect();
            painter.setAlpha(0);
            painter.setAntiAlias(true);
            painter.setColor(Color.parseColor(getTextColor()));
            painter.setTextAlign(Paint.Align.CENTER);
            painter.setSubpixelText(true);
            painter.setTextSize(24);
            painter.setFilterBitmap(true);
            painter.setStyle(Paint.Style.STROKE);
            painter.getTextBounds(label, 0, label.length(), textBounds);

            // For text bounds 100 wide and 20 high at rotation 0 this gives a 128 by 32 bitmap; at
            // 90 degrees, 32 wide by 128 high.
            SizeInt rotatedSize = calculateRotateSize(textBounds.height(), textBounds.width(), rotation);
            labelSize = calculateLabelRotateSize(labelSize.height, labelSize.width, rotation);
            // Shrinks labelSize to the bitmap's aspect so the texture is not stretched on the
            // quad.
            expandToBound(rotatedSize.width, rotatedSize.height, labelSize.width, labelSize.height);

            // Sides are powers of two because GLES 1.1 textures need them.
            Bitmap bitmap =  Bitmap.createBitmap(rotatedSize.width, rotatedSize.height,
                    Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(bitmap);
            float[] canvasSize = {rotatedSize.width, rotatedSize.height};
            float fontSize = calculateTextSize(painter, canvasSize[0], textBounds);
            painter.setTextSize(fontSize);
            Paint.FontMetrics fm = painter.getFontMetrics();

            Matrix matrix = new Matrix();
            // Rotates about the bitmap centre so the text stays centred.
            matrix.postRotate(rotation, rotatedSize.width/2, rotatedSize.height/2);
            canvas.save();
            canvas.setMatrix(matrix);
            // The ascent is negative, so the baseline sits half the ascent below the middle; with
            // height 32 and ascent -20 it is at y = 26.
            canvas.drawText(label, canvasSize[0] / 2, (canvasSize[1] - fm.ascent)/2, painter);
            canvas.restore();

            // The upload copies the pixels into GL, so the bitmap can be recycled right after.
            sTexture = loadGLTextureFromBitmap(bitmap);
            bitmap.recycle();
            isCreated = true;
            hasTexture = true;

            } catch (OutOfMemoryError e) {
                Logs.e(TAG, "" + e.toString());
            }
        }
    }

    /**
     * Only a POI whose bounds collapse to a point falls back to the styling label size, or 8 by 4
     * if that is zero in both sides.
     */
    private void checkLabelSize() {

        try {
            float labelHeight = poiData.getMaxCoordinate().y - poiData.getMinCoordinate().y;
            float labelWidth = poiData.getMaxCoordinate().x - poiData.getMinCoordinate().x;
            if ((labelHeight == 0.0) && (labelWidth == 0.0)) {
                labelSize = new SizeFloat();
                if ((labelSize.width < 1) || (labelSize.height < 1)) {
                    if (styling != null) {
                        if ((styling.labelSize.width == 0) && (styling.labelSize.height == 0)) {
                            labelSize.width = 8;
                            labelSize.height = 4;
                        } else {
                            labelSize.width = styling.labelSize.width;
                            labelSize.height = styling.labelSize.height;
                        }
                    } else {
                        labelSize.width = 8;
                        labelSize.height = 4;
                    }
                }
            } else {
                // Arguments go height first, as in every other SizeFloat construction here.
                labelSize = new SizeFloat(labelHeight, labelWidth);
            }
        } catch (Exception e) {
            Logs.e("Styling null for " + poiData.getFeatureType() + "  " + poiData.getFeatureSubType());
            hasTexture = false;
            isCreated = true;
        }
    }

    private boolean needToDraw() {
        // 1110: styling drawn in every map mode
        return styling.modeToDraw == MapConstants.MAP_MODE_ALL || styling.modeToDraw == mapDataHolder.getCurrentMapMode();
    }

    /**
     * Labels under four characters keep size 24; longer ones are scaled to fill the width, e.g.
     * text 3 px wide at size 1 in a 128-wide bitmap gives about 42.7, then capped by maxTextSize
     * unless it is -1.
     */
    private float calculateTextSize(Paint painter, float width, Rect textBounds) {
        float fontSize;
        if (label.length() < 4 ) {
            fontSize = 24;
        } else {
            painter.setTextSize(1);
            painter.getTextBounds(label, 0, label.length(), textBounds);
            fontSize = width / textBounds.width();
            int maxSize = VenueApp.getMapSettings().maxTextSize;
            if ((maxSize != -1) && (fontSize > maxSize)) {
                fontSize = maxSize;
            }
        }
        return fontSize;
    }


    /**
     * Room for 4 vertices of 3 floats of 4 bytes; being static, every instance's labelVertexBuffer
     * views this same memory.
     */
    private static final ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect( 3*4*4 );
    static
    {
        BYTE_BUFFER.order( ByteOrder.nativeOrder() );
    }
    private FloatBuffer labelVertexBuffer = BYTE_BUFFER.asFloatBuffer();

    private void setLabelVertexBuffer() {
        labelVertexBuffer.put( new float[]{
                -labelSize.width/2 + labelCoordinate.x, labelSize.height/2 + labelCoordinate.y, textZ,
                -labelSize.width/2 + labelCoordinate.x, -labelSize.height/2 + labelCoordinate.y, textZ,
                labelSize.width/2 + labelCoordinate.x, -labelSize.height/2 + labelCoordinate.y, textZ,
                labelSize.width/2 + labelCoordinate.x, labelSize.height/2 + labelCoordinate.y, textZ
        } );
        // Rewinding lets GL read from the start and lets the next put overwrite; without it a
        // second put would overflow the 12-float buffer.
        labelVertexBuffer.position( 0 );
    }

    /**
     * Example: bitmap 128 by 32 and required 8 by 4 give ratios 0.0625 and 0.125, so the min
     * yields 8 by 2; labels under four characters shrink by 1.5 more to about 5.33 by 1.33. A zero
     * side leaves its ratio 0, giving a zero size.
     */
    private void expandToBound(float orignalWidth, float orignalHeight, float requiredWidth, float requiredHeight) {
        float ratioW = 0;
        float ratioH = 0;
        if (orignalWidth != 0) {
            ratioW = requiredWidth / (orignalWidth);
        }
        if (orignalHeight != 0) {
            ratioH = requiredHeight / (orignalHeight);
        }
        float ratio = Math.min(ratioW, ratioH);
        if ((label.length() < 4)) {
            labelSize.width = orignalWidth * ratio / 1.5f;
            labelSize.height = orignalHeight * ratio / 1.5f;
        } else {
            labelSize.width = orignalWidth * ratio;
            labelSize.height = orignalHeight * ratio;
        }
    }

    /**
     * Pairs with the vertex order top-left, bottom-left, bottom-right, top-right; v runs 0.1 to
     * 1.1, so the image is sampled shifted a tenth down and clamps to its bottom row past 1.0.
     */
    private void setsTexBuffers() {
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(8*4);
            byteBuffer.order(ByteOrder.nativeOrder());
            sTexBuffers = byteBuffer.asFloatBuffer();
            sTexBuffers.put(new float[]{
                    0, 0.100f,
                    0, 1.1f,
                    1.0f, 1.1f,
                    1.0f, 0.100f
            });
            sTexBuffers.position(0);
        } catch (OutOfMemoryError e) {
            Logs.e(TAG, "" + e.toString());
        }
    }

    /**
     * Leaves the new texture bound and sets the blend function, edge clamping and REPLACE texture
     * mode as current GL state.
     */
    public int loadGLTextureFromBitmap(Bitmap bitmap) {
        GLES11.glEnable( GLES11.GL_TEXTURE_2D );
        GLES11.glEnable(GLES11.GL_BLEND);
        int[] texture = new int[1];
        GLES11.glGenTextures(1, texture, 0);
        GLES11.glActiveTexture( GLES11.GL_TEXTURE0 );
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, texture[0]);
        GLES11.glBlendFunc( GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA );

        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexParameterf( GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
        GLES11.glTexEnvf( GLES11.GL_TEXTURE_ENV, GLES11.GL_TEXTURE_ENV_MODE, GLES11.GL_REPLACE);
        GLUtils.texImage2D( GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
        return texture[0];
    }


    private String getTextColor() {
        return (styling != null) ? styling.labelColor : "#000000";
    }

    /**
     * Smears the highest set bit into every lower bit, then adds one: 100 becomes 99, then 127,
     * then 128; an exact power such as 64 stays 64, and 0 returns 0.
     */
    public int getNextHighestPO2(int n){
        n -= 1;
        n = n | (n >> 1);
        n = n | (n >> 2);
        n = n | (n >> 4);
        n = n | (n >> 8);
        n = n | (n >> 16);
        n = n | (n >> 32);
        return n + 1;
    }
    /**
     * Centres the drawable in size: a 40 by 20 image in 64 by 64 gets bounds (12, 22, 52, 42).
     */
    private void setImageBound(Drawable image, SizeInt size) {
        int diffHeight = (size.height - image.getIntrinsicHeight()) / 2;
        int diffWidth = (size.width - image.getIntrinsicWidth()) / 2;

        image.setBounds(diffWidth, diffHeight, size.width
                - diffWidth, size.height - diffHeight);
    }

    /**
     * Returns power-of-two sides of the rotated box; at 90 degrees, 100 wide by 20 high gives
     * height 128 and width 32, since the tiny cosine term truncates away.
     */
    private SizeInt calculateRotateSize(int originalHeight, int originalWidth,
                                        double rotation) {
        SizeInt size = new SizeInt();
        if (rotation != 0) {
            rotation = Math.toRadians(rotation);
            size.height = getNextHighestPO2((int)(Math.abs(originalWidth
                    * Math.sin(rotation))
                    + Math.abs(originalHeight * Math.cos(rotation))));
            size.width = getNextHighestPO2((int)(Math.abs(originalWidth
                    * Math.cos(rotation))
                    + Math.abs(originalHeight * Math.sin(rotation))));
        } else {
            size = new SizeInt(getNextHighestPO2(originalHeight), getNextHighestPO2(originalWidth));
        }
        return size;
    }

    /**
     * Computes the bounding box of the rotated rectangle, |w sin| + |h cos| by |w cos| + |h sin|.
     * A rotation of 0 keeps the size unchanged.
     */
    private SizeFloat calculateLabelRotateSize(float originalHeight, float originalWidth,
                                        double rotation) {
        SizeFloat size = new SizeFloat();
        if (rotation != 0) {
            rotation = Math.toRadians(rotation);
            // Example: 8 wide by 4 high at 90 degrees becomes 8 high and about 4 wide.
            size.height = (float)(Math.abs(originalWidth
                    * Math.sin(rotation))
                    + Math.abs(originalHeight * Math.cos(rotation)));
            size.width = (float)(Math.abs(originalWidth
                    * Math.cos(rotation))
                    + Math.abs(originalHeight * Math.sin(rotation)));
        } else {
            size = new SizeFloat(originalHeight, originalWidth);
        }
        return size;
    }
}
