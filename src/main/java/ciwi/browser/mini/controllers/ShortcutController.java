/*
 * Persists home-screen shortcuts through LitePal and builds the list a grid of them displays.
 * Saves stamp createdAt with the current time, and icons are stored as bytes converted from
 * bitmaps. queryAllWithAdd lists the saved shortcuts oldest first and appends an unsaved
 * add-button entry; deletes remove rows by id.
 */
package ciwi.browser.mini.controllers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ciwi.browser.mini.R;
import ciwi.browser.mini.models.Shortcut;
import ciwi.browser.mini.utils.Utils;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class ShortcutController {

    /**
     * Needed only by queryAllWithAdd, to load the add label string and drawable.
     */
    public Context context;

    public ShortcutController(Context context) {
        this.context = context;
    }

    public void add(String title, String url, Bitmap icon) {
        Shortcut shortcut = new Shortcut();
        shortcut.setUrl(url);
        shortcut.setTitle(title);
        // The icon stays unset when no bitmap is given.
        if(icon!=null)
            shortcut.setIcon(Utils.Bitmap2Bytes(icon));
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public void add(Shortcut shortcut) {
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public void update(Shortcut shortcut) {
        shortcut.setCreatedAt(new Date());
        shortcut.save();
    }

    public Shortcut queryByUrl(String url) {
        return LitePal.where("url=?", url).findFirst(Shortcut.class);
    }

    public List<Shortcut> queryAll() {
        return LitePal.order("createdat desc").find(Shortcut.class);
    }

    /**
     * Unlike queryAll this sorts ascending, so the newest shortcut sits just before the add
     * button, which is always the last item. The button is built in memory on each call and never
     * saved, so it gets no database id.
     */
    public List<Shortcut> queryAllWithAdd() {
        List<Shortcut> shortcuts = LitePal.order("createdat").find(Shortcut.class);
        Shortcut addBtn = new Shortcut();
        addBtn.setTitle(context.getString(R.string.add));
        addBtn.setIcon(Utils.Bitmap2Bytes(BitmapFactory.decodeResource(context.getResources(), R.drawable.add_round)));
        // The flag lets the display code tell this entry apart from stored shortcuts.
        addBtn.setAddBtn(true);
        shortcuts.add(addBtn);
        return shortcuts;
    }

    public void delete(Shortcut value) {
        LitePal.delete(Shortcut.class, value.getId());
    }

    public void delete(long id) {
        LitePal.delete(Shortcut.class, id);
    }
}
