/* Stand-in of iText 7's ImageData that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.io.image;

public class ImageData {
    private final com.lowagie.text.Image image;

    ImageData(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** Not iText API: the decoded OpenPDF image, for the layout stand-ins. */
    public com.lowagie.text.Image toOpenPdf() {
        return image;
    }
}
