/* Stand-in of iText 7's Table that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.HorizontalAlignment;
import com.itextpdf.layout.property.UnitValue;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table {
    private final float[] columnWidths;
    private final List<Cell> cells = new ArrayList<>();
    private UnitValue width = UnitValue.createPercentValue(100);
    private HorizontalAlignment horizontalAlignment;
    private PdfFont font;

    /** Columns in the given percents of the table width. */
    public Table(UnitValue[] columnWidths) {
        this.columnWidths = new float[columnWidths.length];
        for (int i = 0; i < columnWidths.length; i++) {
            this.columnWidths[i] = columnWidths[i].getValue();
        }
    }

    /** Columns of equal width. */
    public Table(int numColumns) {
        columnWidths = new float[numColumns];
        Arrays.fill(columnWidths, 1);
    }

    public Table setWidth(UnitValue width) {
        this.width = width;
        return this;
    }

    public Table setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        return this;
    }

    /** Like iText, the font is used by cells and paragraphs that set none, whenever they were added. */
    public Table setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Table addCell(Cell cell) {
        cells.add(cell);
        return this;
    }

    /** Not iText API: the OpenPDF table; rows split over pages as needed. */
    public PdfPTable toOpenPdf(float boxWidth, float boxHeight) {
        PdfPTable table = new PdfPTable(columnWidths);
        table.setWidthPercentage(width.getValue());
        table.setHorizontalAlignment(horizontalAlignment == HorizontalAlignment.CENTER ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
        for (Cell cell : cells) {
            table.addCell(cell.toOpenPdf(font, boxWidth, boxHeight));
        }
        // OpenPDF drops an unfinished last row; iText shows its cells, so fill it with blanks.
        for (int i = cells.size(); i % columnWidths.length != 0; i++) {
            PdfPCell blank = new PdfPCell();
            blank.setBorder(Rectangle.NO_BORDER);
            table.addCell(blank);
        }
        return table;
    }
}
