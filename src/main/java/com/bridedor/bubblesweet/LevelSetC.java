package com.bridedor.bubblesweet;

/**
 * Layouts of levels 201 to 300, past levelTotal (120): no level uses them.
 */
class LevelSetC {

    static final int[][][] layouts = new int[101][12][10];
}
