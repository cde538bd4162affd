/*
 * Pairs a title string with an int icon value; each can be read and replaced through getters and
 * setters.
 */
package ciwi.browser.mini.models;

public class BottomMenu {

    public String title;
    public int icon;

    public BottomMenu(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
