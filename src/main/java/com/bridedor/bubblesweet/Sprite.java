/*
 * Holds a selection flag, a transform matrix and a position.
 */
package com.bridedor.bubblesweet;

import android.graphics.Matrix;

public class Sprite {

    boolean selected = false;
    Matrix matrix = new Matrix();

    double posX = 0.0;
    double posY = 0.0;

}
