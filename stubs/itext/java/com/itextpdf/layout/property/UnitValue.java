/* Stand-in of iText 7's UnitValue that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.property;

/** The app only makes percent values, so that is the only kind there is here. */
public class UnitValue {
    private final float value;

    private UnitValue(float value) {
        this.value = value;
    }

    public static UnitValue createPercentValue(float value) {
        return new UnitValue(value);
    }

    public float getValue() {
        return value;
    }
}
