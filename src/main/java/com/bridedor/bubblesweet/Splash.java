/*
 * Runs a burst of 20 particles. spawn places them all at one point with random speeds and
 * directions in one colour, and update moves them, pulls them down by gravity and ends the burst
 * after 101 updates. setScaleAndGravity must come first, because with scale 0 every particle stays
 * still.
 */
package com.bridedor.bubblesweet;

import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class Splash {

    double originX, originY;
    double[] posXs, posYs;
    double[] velXs, velYs;
    boolean alive;
    int age;
    float scale, gravity;
    Paint paint;

    public Splash(){

        posXs = new double[20];
        posYs = new double[20];
        velXs = new double[20];
        velYs = new double[20];
        alive = false;
        age = 0;

        for(int i = 0; i <= 19; i++) {
            posXs[i] = 0d;
            posYs[i] = 0d;
        }

        paint = new Paint();
    }

    public double computeVelX(double v, double a){

        return Math.cos(a) * v;
    }

    public double computeVelY(double v, double a){

        return Math.sin(a) * v;
    }

    double getParticleX(int i){return posXs[i]; }
    double getParticleY(int i)
    {return posYs[i];}

    public void update(){

        if(isAlive()) {

            age++;

            for (int i = 0; i < 20; i++) {

                posXs[i] = posXs[i] + velXs[i];
                posYs[i] = posYs[i] + velYs[i];

                // Gravity is added after the move, so it changes the next frame's step.
                velYs[i] = velYs[i] + (gravity * 0.06);

            }

            // age reaches 101 on the 101st update after spawn, which then resets it and clears
            // alive.
            if(age > 100){
                age = 0;
                alive = false;
            }

        }
    }

    public void spawn(double x, double y, int colorId){

        originX = x;
        originY = y;

        // The absolute value of a remainder by 4 gives a shade index from 0 to 3. colorId must be
        // at least 1, because the table index is colorId - 1.
        int s = Math.abs(new Random().nextInt() % 4);

        paint.setColor(Color.rgb(GameData.colors[colorId - 1][s][0], GameData.colors[colorId - 1][s][1], GameData.colors[colorId - 1][s][2]));

        alive = true;
        age = 0;

        for(int i = 0; i < 20; i++) {

            double length = Math.random() * 2.4 * scale;
            double angle = Math.random() * 6.3;

            posXs[i] = originX;
            posYs[i] = originY;

            velXs[i] = computeVelX(length, angle);
            velYs[i] = computeVelY(length, angle);

        }
    }

    public void setScaleAndGravity(float s, float g) {
        scale = s;
        gravity = g;
    }

    public void kill() {
        alive = false;
    }

    public boolean isAlive() {
        return alive;
    }

}
