/* Stand-in of iText 7's PdfException that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel;

public class PdfException extends RuntimeException {
    public PdfException(String message, Throwable cause) {
        super(message, cause);
    }
}
