/*
 * Holds one grid bubble's position, motion, size, colour and state flags, plus links to six
 * neighbours that other code must wire up. The neighbour checks read colorId through these links,
 * where 0 means empty. updateBoundsFlag feeds updateMatched, updateSameColorCount counts equal
 * colours, and hasNeighborOfType looks for colour 30 or for stuck neighbours. touches tests
 * overlap by the distance between centres.
 */
package com.bridedor.bubblesweet;

public class Cell {                    // Base class represents a single bubble cell in the grid

        double x, y;

        double vx, vy;
        float speed, angle;

    int counter = 0;

        float targetX, targetY;
        int radius, sizeSlot;
        int colorId;                        // 0=empty
        int trailIndex;
        boolean active = false;
        boolean selected = false;

    boolean boundsBlocked = false;
    boolean visible = true;
    boolean matched = false;
    boolean stuck = false;
    int age = 0;

    int sameColorCount = 0;
    boolean flag = false;

    /**
     * All six links start null; each must point at a Cell before the neighbour methods run, since
     * they dereference every link they use without a check.
     */
    Cell left = null;
    Cell right = null;
    Cell up = null;
    Cell down = null;
    Cell upLeft = null;
    Cell upRight = null;

    public void incrementAge() {

        age++;
    }

        // Blocked when all six neighbours hold a colour
        public void updateBoundsFlag(){

            // Example: five coloured neighbours and an empty upRight leave the cell unblocked.
            if(left.getColorId() != 0 && right.getColorId() != 0 && up.getColorId() != 0 &&
                    down.getColorId() != 0 && upLeft.getColorId() != 0 && upRight.getColorId() != 0){
                boundsBlocked = true;
            } else {
                boundsBlocked = false;
            }
        }

    int getSameColorCount() { return sameColorCount; }

    // Counts the neighbours that share this cell's colour
    public void updateSameColorCount() {

        int n = 0;

        // Each test also requires this cell to be coloured, so an empty cell scores 0. Example:
        // colour 3 with left and up also 3 gives 2.
        if (this.colorId == left.getColorId() && this.colorId != 0) { n += 1; }
        if (this.colorId == right.getColorId() && this.colorId != 0) { n += 1;  }
        if (this.colorId == up.getColorId() && this.colorId != 0) { n += 1;; }
        if (this.colorId == down.getColorId() && this.colorId != 0) { n += 1; }

        if(this.colorId == upLeft.getColorId() && this.colorId != 0){ n += 1; }
        if(this.colorId == upRight.getColorId() && this.colorId != 0){ n += 1; }

        sameColorCount = n;

    }


    boolean isMatched() { return matched; }

    public void updateMatched(){

        // Reads boundsBlocked as last computed, so updateBoundsFlag has to run first for the
        // result to reflect the current neighbours.
        matched = active && !boundsBlocked;
    }

    boolean isNotVisible() { return !visible; }

    public void clearStuck() {

        // An empty cell keeps its stuck flag, though isStuckWithColor still reports false for it.
        if(getColorId() != 0){
            stuck = false;
        }
    }

    boolean isStuckWithColor() { return stuck && colorId != 0; }

    // True when a side neighbour has colour 30 or any neighbour is stuck with a colour
    boolean hasNeighborOfType() {

        // Colour 30 counts only on the left or right link; the other four links are checked only
        // for being stuck and coloured.
        return (right.getColorId() == 30 || left.getColorId() == 30)
                || (right.isStuckWithColor() || left.isStuckWithColor())
                || (down.isStuckWithColor() || up.isStuckWithColor())
                || (upRight.isStuckWithColor() || upLeft.isStuckWithColor());
        }

    boolean touches(Cell cell) {
            // Uses only this cell's radius, so two cells of different size may disagree. Example:
            // radius 10 with centres 15 apart touch, but 20 apart do not.
            double distance = Math.sqrt((cell.x - x) * (cell.x - x) + (cell.y - y) * (cell.y - y));

            return distance < radius * 2;
    }

    public void setX(double x) { this.x = x; }
    public void setSpeed(float speed) { this.speed = speed; }
    public void setVisible(boolean b) { this.visible = b; }
    public void setY(double y) { this.y = y; }

    public void setAngle(float angle) { this.angle = angle; }
    public void setRadius(int radius) { this.radius = radius; }
    public void setStuck(boolean stuck) { this.stuck = stuck; }
    public void setVx(double vx) { this.vx = vx; }
    public void setTargetX(float targetX) { this.targetX = targetX; }
    public void setSizeSlot(int size) { this.sizeSlot = size; }
    public void setVy(double vy) { this.vy = vy; }
    public void setTargetY(float targetY) { this.targetY = targetY; }
    public void setColorId(int colorId) { this.colorId = colorId; }
    public void setAge(int age) { this.age = age; }
    public void setTrailIndex(int trailIndex) { this.trailIndex = trailIndex; }



    double getX() {
        return x;
    }
    double getY() {
        return y;
    }
    float getSpeed() { return speed; }
    float getAngle() { return angle; }
    double getVx() { return vx; }
    double getVy() { return vy; }

    int getRadius() { return radius; }
    int getSizeSlot() { return sizeSlot; }
    int getColorId() { return colorId; }

    public void select() { selected = true; }
    public void deselect() { selected = false; }
    public boolean isSelected() { return selected; }
    public void activate() { active = true; }

    public void deactivate() {

        // Clearing the count and the match flag stops an inactive cell from carrying stale
        // results.
        active = false;

        sameColorCount = 0;
        matched = false;
    }

    public boolean isActive() {
            return active;
    }

    int getAge() { return age; }

    float getTargetX() {
        return targetX;
    }
    float getTargetY() {
        return targetY;
    }

    int getTrailIndex() { return trailIndex; }

}
