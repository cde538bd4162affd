/*
 * Stores typed-input entries through LitePal. Every add or update sets createdAt to now, and that
 * timestamp drives the newest-first order of queryAll.
 */
package ciwi.browser.mini.controllers;

import ciwi.browser.mini.models.InputHistory;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class InputHistoryController {

    public void add(InputHistory inputHistory) {
        inputHistory.setCreatedAt(new Date());
        inputHistory.save();
    }

    public void update(InputHistory inputHistory) {
        inputHistory.setCreatedAt(new Date());
        inputHistory.save();
    }

    public InputHistory queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(InputHistory.class);
    }

    /**
     * The order string names the createdat column, which is the one add and update refresh.
     */
    public List<InputHistory> queryAll() {
        return LitePal.order("createdat desc").find(InputHistory.class);
    }
}
