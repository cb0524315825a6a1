/* Stand-in of iText 7's PdfFont that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.font;

import com.lowagie.text.pdf.BaseFont;

public class PdfFont {
    private final BaseFont baseFont;

    PdfFont(BaseFont baseFont) {
        this.baseFont = baseFont;
    }

    /** Not iText API: the OpenPDF font, for the layout stand-ins. */
    public BaseFont toOpenPdf() {
        return baseFont;
    }
}
