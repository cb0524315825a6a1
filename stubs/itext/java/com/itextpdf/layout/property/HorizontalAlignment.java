/* Stand-in of iText 7's HorizontalAlignment that the app calls, handing on to OpenPDF (stubs/itext, see README). */
package com.itextpdf.layout.property;

public enum HorizontalAlignment {
    CENTER
}
