/*
 * Saves and reads History rows through LitePal, stamping createdAt with the current time on every
 * add or update so queryAll lists the most recent first.
 */
package ciwi.browser.mini.controllers;

import ciwi.browser.mini.models.History;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class HistoryController {

    public void add(History history) {
        history.setCreatedAt(new Date());
        history.save();
    }

    public void update(History history) {
        history.setCreatedAt(new Date());
        history.save();
    }

    /**
     * Only the first matching row is returned when a url was saved more than once.
     */
    public History queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(History.class);
    }

    public List<History> queryAll() {
        return LitePal.order("createdat desc").find(History.class);
    }
}
