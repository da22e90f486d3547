// Stand-in for the Unity engine's player view: a frame whose first child is the game's GL surface.
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.BLACK);
		addView(new GLSurfaceView(context));
	}
}
