/* Stand-in of iText 7's Cell that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.lowagie.text.pdf.PdfPCell;
import java.util.ArrayList;
import java.util.List;

public class Cell {
    private final List<Paragraph> paragraphs = new ArrayList<>();
    private PdfFont font;
    private DeviceRgb fontColor;
    private DeviceRgb backgroundColor;

    public Cell add(Paragraph paragraph) {
        paragraphs.add(paragraph);
        return this;
    }

    public Cell setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Cell setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Cell setBackgroundColor(DeviceRgb backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /** A cell with OpenPDF's default 0.5pt black box border and 2pt padding, as in iText. */
    PdfPCell toOpenPdf(PdfFont tableFont, float boxWidth, float boxHeight) {
        PdfPCell cell = new PdfPCell();
        if (backgroundColor != null) {
            cell.setBackgroundColor(backgroundColor.toOpenPdf());
        }
        for (Paragraph paragraph : paragraphs) {
            cell.addElement(paragraph.toOpenPdf(font != null ? font : tableFont, fontColor, boxWidth, boxHeight));
        }
        return cell;
    }
}
