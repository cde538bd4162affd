package org.litepal;

import java.util.List;

/**
 * Stand-in for LitePal's FluentQuery (org.litepal), written for this project: the query that
 * LitePal.where and LitePal.order return.
 */
public class FluentQuery {

    /** Where clause first, then its arguments; empty for all rows. */
    String[] conditions = new String[0];
    /** Order clause, or null for row id order. */
    String orderBy;

    /** The matching rows, in order. */
    public <T> List<T> find(Class<T> modelClass) {
        // Unlike LitePal's FluentQuery, this one cannot chain select, order, limit or offset.
        return LitePal.query(modelClass, conditions, orderBy, null);
    }

    /** The first matching row, or null when none matches. */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> list = LitePal.query(modelClass, conditions, orderBy, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
