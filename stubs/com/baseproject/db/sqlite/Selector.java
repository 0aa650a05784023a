// Stands in for the maker's base library (com.baseproject.db, an ORM over SQLite): a query on one entity's table.
package com.baseproject.db.sqlite;

public class Selector {
    private final Class<?> entityType;
    private WhereBuilder where;
    private String orderBy;
    private int limit = -1;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder where) {
        this.where = where;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy = "`" + columnName + "`" + (desc ? " DESC" : " ASC");
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public WhereBuilder getWhere() {
        return where;
    }

    /** " ORDER BY ... LIMIT n" or "". */
    public String getTail() {
        return (orderBy != null ? " ORDER BY " + orderBy : "") + (limit >= 0 ? " LIMIT " + limit : "");
    }
}
