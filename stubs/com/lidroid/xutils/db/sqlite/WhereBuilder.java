/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

/** A WHERE clause with its values kept apart as bind parameters. */
public class WhereBuilder {

    private final String sql;
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder(String sql) {
        this.sql = sql;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        WhereBuilder w = new WhereBuilder("\"" + column + "\" " + op + " ?");
        w.args.add(value);
        return w;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getArgs() {
        return args;
    }
}
