package com.bridedor.bubblesweet;

/**
 * Layouts of levels 301 to 400, past levelTotal (120): no level uses them.
 */
class LevelSetD {

    static final int[][][] layouts = new int[101][12][10];
}
