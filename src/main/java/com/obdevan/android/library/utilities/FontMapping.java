/*
 * Plain data holder pairing a font family's display name with its font file name; the no-argument
 * constructor leaves both null until the setters run.
 */
package com.obdevan.android.library.utilities;

public class FontMapping {

    private String fontFamily;

    private String fileName;

    public FontMapping() {
        // Default constructor
    }

    public FontMapping(String fontFamily, String fileName) {
        this.fontFamily = fontFamily;
        this.fileName = fileName;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public void setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
