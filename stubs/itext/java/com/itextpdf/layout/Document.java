/* Stand-in of iText 7's Document that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout;

import com.itextpdf.kernel.PdfException;
import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.Paragraph;
import com.itextpdf.layout.element.Table;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;

public class Document {
    private static final float MARGIN = 36;

    private final PdfDocument pdfDoc;
    private final com.lowagie.text.Document document;
    private final float width;
    private final float height;

    /** OpenPDF always writes content out as it is added, so immediateFlush needs no handling. */
    public Document(PdfDocument pdfDoc, PageSize pageSize, boolean immediateFlush) {
        Rectangle page = pageSize.toOpenPdf();
        this.pdfDoc = pdfDoc;
        document = pdfDoc.toOpenPdf();
        document.setPageSize(page);
        document.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        document.open();
        width = page.getWidth() - 2 * MARGIN;
        height = page.getHeight() - 2 * MARGIN;
    }

    /**
     * Unlike iText, whose Document.add takes any block element, this stub accepts only a Paragraph
     * or a Table, so an image can only reach the page inside a paragraph.
     */
    public Document add(Paragraph paragraph) {
        return add(paragraph.toOpenPdf(null, null, width, height));
    }

    public Document add(Table table) {
        return add(table.toOpenPdf(width, height));
    }

    private Document add(Element element) {
        try {
            document.add(element);
        } catch (DocumentException e) {
            throw new PdfException("Cannot add to the PDF", e);
        }
        return this;
    }

    public void close() {
        pdfDoc.close();
    }
}
