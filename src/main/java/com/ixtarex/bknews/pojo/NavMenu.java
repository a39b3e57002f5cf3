/*
 * Immutable pair of a drawer title and its drawable resource id; HomeActivity builds these in code
 * rather than parsing them.
 */
package com.ixtarex.bknews.pojo;

public class NavMenu {

    private final String title;
    private final int image;

    public NavMenu(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    public int getImage() {
        return image;
    }
}
