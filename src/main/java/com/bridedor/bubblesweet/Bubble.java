/*
 * Adds a type, a value, an ARGB colour and a pop timer to Cell. setType picks the colour from the
 * type, resets the timer and marks the cell active through Cell's active field, while tick counts
 * the frames that getTicks reports.
 */
package com.bridedor.bubblesweet;

/**
 * A Cell whose type chooses a fixed ARGB colour.
 */
class Bubble extends Cell{

    private int type, value, alpha, red, green, blue;
    private int popTimer = 0;

    public Bubble() {}

    int getType() {
        return type;
    }

    // The opacity, lowered as the popup fades
    void setAlpha(int a) {
        alpha = a;
    }

    public void setType(int type, int value){

        this.type = type;

        this.value = value;

        // Restarting at zero lets a reused Bubble count its pop time from this call.
        popTimer = 0;

        active = true;

        // Types 1 to 6 set full opacity and a colour; any other type leaves the previous colour
        // and alpha untouched, so a fresh Bubble stays all zero.
        switch(type){
            case 1:
                alpha = 255;
                red = 255;
                green = 255;
                blue = 255;
                break;
            case 2:
                alpha = 255;
                red = 237;
                green = 20;
                blue = 71;
                break;
            case 3:
                alpha = 255;
                red = 97;
                green = 237;
                blue = 20;
                break;
            case 4:
                alpha = 255;
                red = 48;
                green = 238;
                blue = 218;
                break;
            case 5:
                alpha = 255;
                red = 255;
                green = 126;
                blue = 22;
                break;
            case 6:
                alpha = 255;
                red = 245;
                green = 49;
                blue = 243;
                break;
        }
    }

    int getAlpha() { return alpha; }
    int getRed() { return red; }
    int getGreen() { return green; }
    int getBlue() { return blue; }

    int getValue() { return value; }

    int getTicks() { return popTimer; }

    // Advances the pop timer
    public void tick(){
        popTimer++;
    }
}
