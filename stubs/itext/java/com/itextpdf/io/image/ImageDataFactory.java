/* Stand-in of iText 7's ImageDataFactory that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.io.image;

import com.itextpdf.kernel.PdfException;
import com.lowagie.text.BadElementException;
import java.io.IOException;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    /** Decodes PNG or JPEG bytes; their pixel size becomes the image's natural size. */
    public static ImageData create(byte[] bytes) {
        try {
            return new ImageData(com.lowagie.text.Image.getInstance(bytes));
        } catch (BadElementException | IOException e) {
            throw new PdfException("Cannot read the image data", e);
        }
    }
}
