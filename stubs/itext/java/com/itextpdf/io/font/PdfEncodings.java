/* Stand-in of iText 7's PdfEncodings that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.io.font;

public final class PdfEncodings {
    public static final String IDENTITY_H = "Identity-H";

    private PdfEncodings() {
    }
}
