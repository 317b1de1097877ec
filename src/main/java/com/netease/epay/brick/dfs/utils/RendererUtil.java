/*
 * Works as a GLSurfaceView renderer only to reach the GL strings. The three fields stay null until
 * onSurfaceCreated has run on the GL thread, so they are empty before the surface exists.
 */
package com.netease.epay.brick.dfs.utils;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the GPU's vendor, renderer and version once its surface is created.
 */
public class RendererUtil implements GLSurfaceView.Renderer {
    public String gl_vendor;
    public String gl_renderer;
    public String gl_version;

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl_vendor = gl.glGetString(GL10.GL_VENDOR);
        gl_renderer = gl.glGetString(GL10.GL_RENDERER);
        gl_version = gl.glGetString(GL10.GL_VERSION);
    }

    /**
     * Nothing is drawn, because only the surface creation is needed.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
