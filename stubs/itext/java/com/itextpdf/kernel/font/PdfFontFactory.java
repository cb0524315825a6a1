/* Stand-in of iText 7's PdfFontFactory that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    /**
     * Loads a TrueType font from the class path (on a phone: from the APK, e.g.
     * "assets/fonts/simhei.ttf"). The font is always embedded, as Identity-H needs.
     */
    public static PdfFont createFont(String path, String encoding, boolean embedded) throws IOException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        InputStream in = loader == null ? null : loader.getResourceAsStream(path);
        if (in == null) {
            in = PdfFontFactory.class.getClassLoader().getResourceAsStream(path);
        }
        if (in == null) {
            throw new IOException("Font not found on the class path: " + path);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[64 * 1024];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        try {
            return new PdfFont(BaseFont.createFont(path, encoding, BaseFont.EMBEDDED, true, bytes.toByteArray(), null));
        } catch (DocumentException e) {
            throw new IOException("Cannot read the font " + path, e);
        }
    }
}
