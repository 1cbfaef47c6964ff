package com.bridedor.bubblesweet;

/**
 * Layouts of levels 401 to 500, past levelTotal (120): no level uses them.
 */
class LevelSetE {

    static final int[][][] layouts = new int[101][12][10];
}
