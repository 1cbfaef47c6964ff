package com.bridedor.bubblesweet;

/**
 * A Cell whose type chooses a fixed RGBA colour.
 */
class Bubble extends Cell{

    private int bubbleType, bubbleSize, red, green, blue, alpha;
    private int popTimer = 0;

    public Bubble() {}

    int getBubbleType() {
        return bubbleType;
    }

    /**
     * This writes the red channel. After it, getRed returns the pop stage, not the colour that
     * setType chose.
     */
    void setPopStage(int p) {
        red = p;
    }

    /**
     * Types 1 to 6 set a colour; any other type keeps the previous channels. Every call resets
     * popTimer and activates the bubble.
     */
    public void setType(int type, int size){

        bubbleType = type;

        bubbleSize = size;

        popTimer = 0;

        active = true;

        switch(type){
            case 1:
                red = 255;
                green = 255;
                blue = 255;
                alpha = 255;
                break;
            case 2:
                red = 255;
                green = 237;
                blue = 20;
                alpha = 71;
                break;
            case 3:
                red = 255;
                green = 97;
                blue = 237;
                alpha = 20;
                break;
            case 4:
                red = 255;
                green = 48;
                blue = 238;
                alpha = 218;
                break;
            case 5:
                red = 255;
                green = 255;
                blue = 126;
                alpha = 22;
                break;
            case 6:
                red = 255;
                green = 245;
                blue = 49;
                alpha = 243;
                break;
        }
    }

    int getRed() { return red; }
    int getGreen() { return green; }
    int getBlue() { return blue; }
    int getAlpha() { return alpha; }

    int getBubbleSize() { return bubbleSize; }

    int getTicks() { return popTimer; }

    // Advances the pop timer
    public void tick(){
        popTimer++;
    }
}
