/*
 * Holds which rendering engine a game uses, as one of four integer constants, with one boolean
 * test per constant, and derives from it the rotation value used when drawing captured frames.
 */
package com.bytedance.grecorder.graphics.opengl.impl;

public class GameEngine {

    public static final int ENGINE_GLES = 0;
    public static final int ENGINE_COCOS2DX = 1;
    public static final int ENGINE_LIBGDX = 2;
    public static final int ENGINE_UNITY = 3;

    private int engineType = ENGINE_GLES;

    public int getEngineType() {
        return engineType;
    }

    public void setEngineType(int engineType) {
        this.engineType = engineType;
    }

    public boolean isUnityGame() {
        return engineType == ENGINE_UNITY;
    }

    public boolean isCocos2dXGame() {
        return engineType == ENGINE_COCOS2DX;
    }

    public boolean isGLESGame() {
        return engineType == ENGINE_GLES;
    }

    public boolean isLibGdxGame() {
        return engineType == ENGINE_LIBGDX;
    }

    /**
     * cocos2d和unity游戏需要旋转
     */
    public int getRotation() {
        int rotation;
        // Cocos2d-x and Unity games get rotation 2 and every other value gets 0, including any
        // out-of-range int, since setEngineType accepts any value unchecked.
        if (isCocos2dXGame() || isUnityGame()) {
            rotation = 2;
        } else {
            rotation = 0;
        }
        return rotation;
    }
}
