// Stands in for the cocos2d-x engine's GL view: a plain surface view, no EGL or renderer.
package org.cocos2dx.lib;

import android.content.Context;
import android.view.SurfaceView;

public class Cocos2dxGLSurfaceView extends SurfaceView {
    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    // Nothing renders in the stand-in, so the requested EGL config is not used.
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) {
    }
}
