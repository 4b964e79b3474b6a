/*
 * Draws one POI icon as a textured quad with OpenGL ES 1.1. The constructor finds the styling for
 * the POI's feature type and subtype and fills the fixed texture coordinates. The GL texture is
 * built lazily on the first drawIcons call, so that call needs the GL context current. That build
 * rotates the icon into a power-of-two bitmap, records its on-map sizes and uploads it. On each
 * frame drawIcons checks map mode and zoom against the styling, then writes a quad of detail or
 * overview size depending on whether scaleFactor has reached zoomLevelTwo. The isCreated and
 * hasTexture flags together record whether loading was tried and whether it gave a texture.
 */
package com.prisaza.dm.android.venuelib.map.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.opengl.GLES11;
import android.opengl.GLUtils;

import com.prisaza.dm.android.common.util.Logs;
import com.prisaza.dm.android.venuelib.map.MapConstants;
import com.prisaza.dm.android.venuelib.map.MapDataHolder;
import com.prisaza.dm.android.venuelib.map.styling.OverlayStyling;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class MapIconTexture
{
    /**
     * Stays -1 until loadGLTextureFromResource returns the id from glGenTextures.
     */
    private int sTexture = -1;
    private FloatBuffer sTexBuffers;
    private FloatBuffer labelVertexBuffer;

    private boolean isCreated = false;
    private boolean hasTexture = false;

    private float pointZ = -0.91f;

    private PointF iconCoordinate = new PointF();

    /**
     * Both sizes are null until the texture loads; drawIcons only reads them once hasTexture is
     * true.
     */
    private SizeFloat iconDetailView;

    private SizeFloat iconOverView;


    private static final String TAG = "MapIconTexture";
    // Vertex Buffer
    private static final ByteBuffer BYTE_BUFFER = ByteBuffer.allocateDirect(4 * 12);

    static
    {
        BYTE_BUFFER.order(ByteOrder.nativeOrder());
    }


    private MapDataHolder mapDataHolder;

    private OverlayStyling styling;

    /**
     * If styling is missing or its lookup throws, the icon is marked created without a texture. It
     * then never loads or draws, and setTexBuffers is skipped.
     */
    public MapIconTexture(PoiData poiData, MapDataHolder dataHolder)
    {
        labelVertexBuffer = BYTE_BUFFER.asFloatBuffer();
        this.mapDataHolder = dataHolder;
        this.iconCoordinate = poiData.getCoordinate();
        try
        {
            styling = mapDataHolder.getOverlayStyling(poiData.getFeatureType(), poiData.getFeatureSubType());
            if (styling == null)
            {
                Logs.e(TAG, "Styling not found for " + poiData.getFeatureType() + "  " + poiData.getFeatureSubType());
                hasTexture = false;
                isCreated = true;
                return;
            }
        }
        catch (Exception ex)
        {
            Logs.e(TAG, "Styling error for " + poiData.getFeatureType() + "  " + poiData.getFeatureSubType());
            hasTexture = false;
            isCreated = true;
            return;
        }

        setTexBuffers();
    }


    public void drawIcons()
    {
        // A no-op after the first completed attempt, so the load cost is paid once per icon.
        createIconTexture();
        // No texture means no styling, no icon stream or a load not yet done; such an icon is
        // skipped for this frame.
        if (!hasTexture)
        {
            return;
        }
        if (!needToDraw())
        {
            return;
        }

        // Rebuilt on every frame because the zoom may have switched between detail and overview
        // sizes and because the vertex memory is shared with other icons.
        setIconVertexBuffer();

        GLES11.glEnable(GLES11.GL_TEXTURE_2D);
        GLES11.glEnable(GLES11.GL_BLEND);

        GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, sTexture);
        GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);
        GLES11.glEnableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glEnableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);

        GLES11.glVertexPointer(3, GLES11.GL_FLOAT, 0, labelVertexBuffer);

        GLES11.glTexCoordPointer(2, GLES11.GL_FLOAT, 0, sTexBuffers);

        // 12 floats divided by 3 components gives 4 vertices, one quad as a fan.
        GLES11.glDrawArrays(GLES11.GL_TRIANGLE_FAN, 0, labelVertexBuffer.capacity() / 3);

        GLES11.glDisableClientState(GLES11.GL_VERTEX_ARRAY);
        GLES11.glDisableClientState(GLES11.GL_TEXTURE_COORD_ARRAY);
        GLES11.glDisable(GLES11.GL_BLEND);
        GLES11.glDisable(GLES11.GL_TEXTURE_2D);
        ((Buffer) sTexBuffers).clear();
        // Unbinding leaves texture unit 0 empty for whatever draws next.
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, 0);

    }


    /**
     * An OutOfMemoryError leaves isCreated false, so the load is tried again on the next frame.
     * The stream is closed on every path.
     */
    private void createIconTexture()
    {
        if (isCreated)
        {
            return;
        }

        InputStream is = null;
        try
        {
            is = styling.getIconInputStream();
            if (is == null)
            {
                isCreated = true;
                hasTexture = false;
            }
            else
            {

                sTexture = loadGLTextureFromResource(is);

                isCreated = true;
                hasTexture = true;
            }
        }
        catch (OutOfMemoryError e)
        {
            Logs.e(this, "Our of Memory: " + e);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    Logs.e(TAG, "Icon stream close error: " + e);
                }
            }
        }

    }

    private void setIconVertexBuffer()
    {
        // At or above zoomLevelTwo the detail size is used. For example, a 64-unit-wide texture
        // with detailIconSize 2 gives a width of 32, so x runs from coordinate.x - 16 to
        // coordinate.x + 16.
        if (mapDataHolder.scaleFactor >= mapDataHolder.mapSettings.zoomLevelTwo)
        {
            // Quad of 4 corner points, drawn as a triangle fan
            float vertices[] = {
                    -iconDetailView.width / 2 + iconCoordinate.x, iconDetailView.height / 2 + iconCoordinate.y, pointZ,  // Position 0
                    -iconDetailView.width / 2 + iconCoordinate.x, -iconDetailView.height / 2 + iconCoordinate.y, pointZ,  // Position 1
                    iconDetailView.width / 2 + iconCoordinate.x, -iconDetailView.height / 2 + iconCoordinate.y, pointZ,  // Position 2
                    iconDetailView.width / 2 + iconCoordinate.x, iconDetailView.height / 2 + iconCoordinate.y, pointZ,    // Position 3
            };
            labelVertexBuffer.put(vertices);
            ((Buffer) labelVertexBuffer).position(0);
        }
        else
        {
            float vertices[] = {
                    -iconOverView.width / 2 + iconCoordinate.x, iconOverView.height / 2 + iconCoordinate.y, pointZ,  // Position 0
                    -iconOverView.width / 2 + iconCoordinate.x, -iconOverView.height / 2 + iconCoordinate.y, pointZ,  // Position 1
                    iconOverView.width / 2 + iconCoordinate.x, -iconOverView.height / 2 + iconCoordinate.y, pointZ,  // Position 2
                    iconOverView.width / 2 + iconCoordinate.x, iconOverView.height / 2 + iconCoordinate.y, pointZ,    // Position 3
            };
            labelVertexBuffer.put(vertices);
            ((Buffer) labelVertexBuffer).position(0);
        }

    }


    private void setTexBuffers()
    {
        try
        {
            // 32 bytes hold 8 floats, one (s, t) pair for each of the 4 quad vertices.
            ByteBuffer buf = ByteBuffer.allocateDirect(32);
            buf.order(ByteOrder.nativeOrder());
            sTexBuffers = buf.asFloatBuffer();

            // Texture row t=0 pairs with the vertices at +height/2 and t=1 with those at
            // -height/2, matching the vertex order in setIconVertexBuffer.
            float texture[] = {
                    0, 0, // Position 0
                    0, 1, // Position 1
                    1, 1, // Position 2
                    1, 0 // Position 3
            };

            sTexBuffers.put(texture);
            ((Buffer) sTexBuffers).position(0);
        }
        catch (OutOfMemoryError e)
        {
            Logs.e(this, e.toString());
        }

    }


    /**
     * Mode must be all or the current one. Below zoomLevelTwo an icon styled for the detail view
     * only is hidden; at or above it, one styled for the overview only is hidden. Any other level
     * is drawn at every zoom.
     */
    private boolean needToDraw()
    {
        // 1110 --> drawn in every map mode
        if ((styling.modeToDraw == MapConstants.MAP_MODE_ALL || styling.modeToDraw == mapDataHolder.getCurrentMapMode()))
        {
            if (!(mapDataHolder.scaleFactor < mapDataHolder.mapSettings.zoomLevelTwo)
                    || styling.levelToDraw != MapConstants.DRAW_MODE_DETAILVIEW)
            {
                if (!(mapDataHolder.scaleFactor >= mapDataHolder.mapSettings.zoomLevelTwo)
                        || styling.levelToDraw != MapConstants.DRAW_MODE_OVERVIEW)
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
    }


    private int loadGLTextureFromResource(InputStream is)
    {
        Drawable image = Drawable.createFromStream(is, "src");

        // Calculate the texture size needed for the rotated icon
        SizeInt sizeInt = calculateRotateSize(image.getIntrinsicHeight(), image.getIntrinsicWidth(), styling.iconRotation);

        // Calculate size for drawing icons in two views
        iconDetailView = new SizeFloat(sizeInt.height / styling.detailIconSize, sizeInt.width / styling.detailIconSize);
        iconOverView = new SizeFloat(sizeInt.height / styling.topIconSize, sizeInt.width / styling.topIconSize);

        Bitmap bitmap = Bitmap.createBitmap(sizeInt.width, sizeInt.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Matrix matrix = new Matrix();

        // Rotation is about the bitmap centre, so the icon stays centred in its padded bitmap.
        matrix.postRotate(styling.iconRotation, sizeInt.width / 2, sizeInt.height / 2);
        setImageBound(image, sizeInt);
        canvas.save();
        canvas.setMatrix(matrix);
        image.draw(canvas);
        canvas.restore();

        // texImage2D copies the pixels into GL, so the bitmap can be recycled straight after.
        int textureID = loadGLTextureFromBitmap(bitmap);

        bitmap.recycle();
        return textureID;
    }


    /**
     * Leaves the new texture bound with texturing and blending enabled; drawIcons sets all its own
     * state anyway.
     */
    private int loadGLTextureFromBitmap(Bitmap bitmap)
    {
        // Enable texture mapping
        GLES11.glEnable(GLES11.GL_TEXTURE_2D);

        // Enable blending according to alpha channel
        GLES11.glEnable(GLES11.GL_BLEND);
        int[] textureId = new int[1];

        // Bind texture to openGL
        GLES11.glGenTextures(1, textureId, 0);
        GLES11.glActiveTexture(GLES11.GL_TEXTURE0);
        GLES11.glBindTexture(GLES11.GL_TEXTURE_2D, textureId[0]);

        //Alpha Blending
        GLES11.glBlendFunc(GLES11.GL_SRC_ALPHA, GLES11.GL_ONE_MINUS_SRC_ALPHA);

        // Filtering
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);

        // Repeat
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_REPEAT);
        GLES11.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_REPEAT);

        GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
        return textureId[0];

    }


    /**
     * Spreads the highest set bit into every lower bit, then adds 1. For example, 100 becomes 99,
     * then 127, then 128, while an exact power such as 64 stays 64 and 0 gives 0. For an int, Java
     * masks the shift count to 5 bits, so the final shift by 32 is a shift by 0 and changes
     * nothing.
     */
    private int getNextHighestPO2(int x)
    {
        x = x - 1;
        x = x | (x >> 1);
        x = x | (x >> 2);
        x = x | (x >> 4);
        x = x | (x >> 8);
        x = x | (x >> 16);
        x = x | (x >> 32);
        return x + 1;
    }


    /**
     * Centres the image at its intrinsic size inside the padded bitmap. For example, a 100-wide
     * image in a 128-wide bitmap gets a margin of 14 and spans 14 to 114.
     */
    private void setImageBound(Drawable image, SizeInt sizeInt)
    {
        int diffHeight = (sizeInt.height - image.getIntrinsicHeight()) / 2;
        int diffWidth = (sizeInt.width - image.getIntrinsicWidth()) / 2;
        image.setBounds(diffWidth, diffHeight, sizeInt.width - diffWidth, sizeInt.height - diffHeight);
    }

    /**
     * Uses the bounding box of the rotated rectangle, then rounds each side up to a power of two.
     * For example, 100 wide and 50 high at 90 degrees gives a height of about 100, which becomes
     * 128, and a width of about 50, which becomes 64.
     */
    private SizeInt calculateRotateSize(int height, int width, double angle)
    {
        SizeInt sizes = new SizeInt();
        // Non-zero angles use the rotated bounding box; a zero angle keeps the unrotated size.
        if (angle != 0)
        {
            angle = Math.toRadians(angle);
            sizes.height = getNextHighestPO2((int) (Math.abs(width * Math.sin(angle)) + Math.abs(height * Math.cos(angle))));
            sizes.width = getNextHighestPO2((int) (Math.abs(width * Math.cos(angle)) + Math.abs(height * Math.sin(angle))));
        }
        else
        {
            sizes = new SizeInt(getNextHighestPO2(height), getNextHighestPO2(width));
        }
        return sizes;
    }

}
