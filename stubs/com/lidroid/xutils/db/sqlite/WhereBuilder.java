// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils.db.sqlite), written from the app's
// calls: one condition "column op value", the value bound as a parameter ("==" means "=").
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {

    private final String sql;
    private final String[] args;

    private WhereBuilder(String sql, String[] args) {
        this.sql = sql;
        this.args = args;
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        if ("==".equals(op)) {
            op = "=";
        }
        String column = "\"" + columnName + "\"";
        if (value == null) {
            // "=" never matches NULL in SQL, so a null value asks for IS NULL ("!=": IS NOT NULL).
            return new WhereBuilder(column + ("=".equals(op) ? " IS NULL" : " IS NOT NULL"), null);
        }
        return new WhereBuilder(column + " " + op + " ?", new String[] { String.valueOf(value) });
    }

    public String getSql() {
        return sql;
    }

    public String[] getArgs() {
        return args;
    }
}
