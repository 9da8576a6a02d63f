package com.tapjoy.tapout;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/** The host's surface for the board: lockCanvas gives a canvas over a bitmap, as a device would. */
@Implements(SurfaceView.class)
public class ShadowBoardSurface extends ShadowSurfaceView {
	/** Set while the surface is not valid: lockCanvas then gives null, as a device's does. */
	static boolean noSurface;

	private final SurfaceHolder holder = new FakeSurfaceHolder() {
		private final Canvas canvas = new Canvas(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return noSurface ? null : canvas;
		}
	};

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}
}
