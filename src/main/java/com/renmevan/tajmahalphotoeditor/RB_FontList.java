/*
 * Holds one font name, which the font adapter also uses to find fonts/<name>.ttf.
 */
package com.renmevan.tajmahalphotoeditor;

public class RB_FontList {

    public String FontName;
    public RB_FontList(String fName) {
        this.FontName=fName;
    }
    public String getFontName() {
        return FontName;
    }

}
