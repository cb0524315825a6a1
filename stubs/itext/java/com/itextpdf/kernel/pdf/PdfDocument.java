/* Stand-in of iText 7's PdfDocument that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.PdfException;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;

import java.io.IOException;

public class PdfDocument {
    private final Document document = new Document();
    private final PdfWriter writer;
    private boolean closed;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
        try {
            // Closing the document closes the writer's stream too, as in iText. Strict image
            // sequence keeps content after an image that moves to the next page after it.
            com.lowagie.text.pdf.PdfWriter.getInstance(document, writer.out).setStrictImageSequence(true);
        } catch (DocumentException e) {
            throw new PdfException("Cannot start the PDF", e);
        }
    }

    public PdfWriter getWriter() {
        return writer;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Finishes the PDF if it was opened, and closes the writer's stream in any case. */
    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (document.isOpen()) {
                document.close();
            }
        } catch (RuntimeException e) {
            throw new PdfException("Cannot close the document", e);
        } finally {
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Not iText API: the OpenPDF document, not yet opened, for the layout stand-ins. */
    public Document toOpenPdf() {
        return document;
    }
}
