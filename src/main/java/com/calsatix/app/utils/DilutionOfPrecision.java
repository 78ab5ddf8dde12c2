/*
 * Holds the three dilution values, fixed at construction; only the position value has a getter.
 */
package com.calsatix.app.utils;

/**
 * The dilutions of precision of a GSA sentence.
 */
public class DilutionOfPrecision {
    private double positionDop;
    private double horizontalDop;
    private double verticalDop;

    public DilutionOfPrecision(double positionDop, double horizontalDop, double verticalDop) {
        this.positionDop = positionDop;
        this.horizontalDop = horizontalDop;
        this.verticalDop = verticalDop;
    }

    public double getPositionDop() {
        return positionDop;
    }
}
