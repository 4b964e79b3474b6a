/*
 * Hosts the map's OpenGL renderer: it keeps the renderer under its concrete type, draws only when
 * asked, takes touch focus and swallows trackball events.
 */
package com.prisaza.dm.android.venuelib.map.views;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class OpenGLSurface3DView extends GLSurfaceView {
	protected final String TAG = "OpenGLSurface3DView";

	public OpenGLSurface3DViewRenderer mRenderer;

	public OpenGLSurface3DView(Context context) {
		super(context);
		init(context);
	}

	public OpenGLSurface3DView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	@Override
	public void setRenderer(Renderer renderer) {
		super.setRenderer(renderer);
        mRenderer = (OpenGLSurface3DViewRenderer)renderer;
        // Frames are drawn only after requestRender; this call must follow super.setRenderer,
        // which starts the GL thread it needs.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	private void init(Context context) {
		requestFocus();
		setFocusableInTouchMode(true);
		setEGLConfigChooser(true);

	}
	@Override
	public boolean onTrackballEvent(MotionEvent e) {
		return true;
	}
}
