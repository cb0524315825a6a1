/* Stand-in of iText 7's Paragraph that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.element;

import com.itextpdf.kernel.colors.DeviceRgb;
import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.layout.property.TextAlignment;
import com.lowagie.text.Chunk;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class Paragraph {
    private final List<Object> parts = new ArrayList<>();
    private PdfFont font;
    private DeviceRgb fontColor;
    private float fontSize = 12;
    private TextAlignment textAlignment = TextAlignment.LEFT;

    public Paragraph() {
    }

    public Paragraph(String text) {
        parts.add(text);
    }

    public Paragraph add(Image image) {
        parts.add(image);
        return this;
    }

    public Paragraph setFont(PdfFont font) {
        this.font = font;
        return this;
    }

    public Paragraph setFontColor(DeviceRgb fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public Paragraph setFontSize(float fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public Paragraph setTextAlignment(TextAlignment textAlignment) {
        this.textAlignment = textAlignment;
        return this;
    }

    /**
     * Not iText API: the OpenPDF paragraph. Font and colour not set here come from the
     * enclosing cell or table, then Helvetica and black; images fit the given box.
     */
    public com.lowagie.text.Paragraph toOpenPdf(PdfFont parentFont, DeviceRgb parentColor, float boxWidth, float boxHeight) {
        PdfFont f = font != null ? font : parentFont;
        DeviceRgb c = fontColor != null ? fontColor : parentColor;
        Color color = c != null ? c.toOpenPdf() : Color.BLACK;
        Font pdfFont = f != null ? new Font(f.toOpenPdf(), fontSize, Font.NORMAL, color)
                : new Font(Font.HELVETICA, fontSize, Font.NORMAL, color);
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
        paragraph.setLeading(0, 1.35f);
        paragraph.setSpacingBefore(4);
        paragraph.setSpacingAfter(4);
        // Only CENTER is honoured here: any other alignment is laid out on the left, while iText
        // also sets text and images to the right or justified when asked.
        boolean center = textAlignment == TextAlignment.CENTER;
        paragraph.setAlignment(center ? Element.ALIGN_CENTER : Element.ALIGN_LEFT);
        for (Object part : parts) {
            if (part instanceof Image) {
                com.lowagie.text.Image image = ((Image) part).toOpenPdf(boxWidth, boxHeight);
                image.setAlignment(center ? com.lowagie.text.Image.MIDDLE : com.lowagie.text.Image.LEFT);
                paragraph.add(image);
            } else {
                paragraph.add(new Chunk((String) part, pdfFont));
            }
        }
        return paragraph;
    }
}
