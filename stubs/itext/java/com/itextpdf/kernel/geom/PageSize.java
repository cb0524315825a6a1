/* Stand-in of iText 7's PageSize that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.geom;

import com.lowagie.text.Rectangle;

public class PageSize {
    public static final PageSize B5 = new PageSize(com.lowagie.text.PageSize.B5);

    private final Rectangle rectangle;

    private PageSize(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    /** Not iText API: the OpenPDF page rectangle, for the layout stand-ins. */
    public Rectangle toOpenPdf() {
        return rectangle;
    }
}
