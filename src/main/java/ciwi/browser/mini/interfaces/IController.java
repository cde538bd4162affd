/*
 * Declares operations for clearing, deleting, updating, listing and adding Site records.
 */
package ciwi.browser.mini.interfaces;

import ciwi.browser.mini.models.Site;

import java.util.List;

public interface IController {

    void deleteAll();

    void delete(Site site);

    void update(Site site);

    List queryAll();

    void add(Site site);
}
