/* Stand-in of iText 7's Image that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;
import com.itextpdf.layout.property.UnitValue;

public class Image {
    private final ImageData data;
    private UnitValue width;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image setWidth(UnitValue width) {
        this.width = width;
        return this;
    }

    /**
     * A scaled copy: a percent of the content width if set, else the natural size; in either
     * case shrunk to fit the content box, keeping the aspect ratio.
     */
    com.lowagie.text.Image toOpenPdf(float boxWidth, float boxHeight) {
        com.lowagie.text.Image image = com.lowagie.text.Image.getInstance(data.toOpenPdf());
        float w = width != null ? boxWidth * width.getValue() / 100 : image.getPlainWidth();
        float h = w * image.getPlainHeight() / image.getPlainWidth();
        float fit = Math.min(1, Math.min(boxWidth / w, boxHeight / h));
        image.scaleAbsolute(w * fit, h * fit);
        return image;
    }
}
