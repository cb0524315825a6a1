/* Stand-in of iText 7's DeviceRgb that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.colors;

import java.awt.Color;

public class DeviceRgb {
    private final Color color;

    public DeviceRgb(int r, int g, int b) {
        // OpenPDF 2.0.5 takes colours only as java.awt.Color.
        color = new Color(r, g, b);
    }

    /** Not iText API: the OpenPDF colour, for the layout stand-ins. */
    public Color toOpenPdf() {
        return color;
    }
}
