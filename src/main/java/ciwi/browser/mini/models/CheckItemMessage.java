/*
 * Wraps a single mutable int, readable through getNumber and replaceable through setNumber.
 */
package ciwi.browser.mini.models;

public class CheckItemMessage {

    public int number;

    public CheckItemMessage(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
}
