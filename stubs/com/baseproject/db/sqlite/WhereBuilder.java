// Stands in for the maker's base library (com.baseproject.db, an ORM over SQLite): a WHERE clause with its values.
package com.baseproject.db.sqlite;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Values go in as SQL parameters; "in" / "not in" take an array or a collection. Names are quoted
 * with backticks: SQLite reads an unknown double-quoted name as a string, hiding the error.
 */
public class WhereBuilder {
    private final StringBuilder sql = new StringBuilder();
    private final List<Object> args = new ArrayList<Object>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        WhereBuilder wb = new WhereBuilder();
        wb.append(columnName, op, value);
        return wb;
    }

    private void append(String column, String op, Object value) {
        sql.append('`').append(column).append("` ");
        String o = op.trim().toLowerCase();
        if (value == null && ("=".equals(o) || "<>".equals(o) || "!=".equals(o))) {
            sql.append("=".equals(o) ? "IS NULL" : "IS NOT NULL");
        } else if ("in".equals(o) || "not in".equals(o)) {
            List<Object> values = new ArrayList<Object>();
            if (value instanceof Collection) {
                values.addAll((Collection<?>) value);
            } else if (value != null && value.getClass().isArray()) {
                for (int i = 0; i < Array.getLength(value); i++) {
                    values.add(Array.get(value, i));
                }
            } else {
                values.add(value);
            }
            sql.append(o.toUpperCase()).append(" (");
            for (int i = 0; i < values.size(); i++) {
                sql.append(i == 0 ? "?" : ",?");
            }
            sql.append(')');
            args.addAll(values);
        } else {
            sql.append(op).append(" ?");
            args.add(value);
        }
    }

    public String getSql() {
        return sql.toString();
    }

    public List<Object> getArgs() {
        return args;
    }
}
