/* Stand-in of iText 7's PdfWriter that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.pdf;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PdfWriter {
    final OutputStream out;

    public PdfWriter(String filename) throws FileNotFoundException {
        this(new FileOutputStream(filename));
    }

    public PdfWriter(OutputStream out) {
        this.out = out;
    }

    public void close() throws IOException {
        out.close();
    }
}
