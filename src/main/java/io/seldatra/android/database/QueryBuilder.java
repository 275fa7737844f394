/*
 * Builds the arguments of one SQLiteDatabase call. The caller sets a table and stacks selection
 * clauses with their bound values. It then runs query, update or delete, and all three read the
 * same accumulated selection.
 */
package io.seldatra.android.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One table and a selection for a single query, update or delete. Each setSelection call adds a
 * clause that is ANDed with the earlier ones, with its values bound as arguments.
 */
public class QueryBuilder
{
    private String table;
    private final StringBuilder selection = new StringBuilder();
    /**
     * Arguments are kept in call order, which must match the order of the ? placeholders across
     * all clauses.
     */
    private final ArrayList<String> selectionArgs = new ArrayList<>();

    public void setTable(String table)
    {
        this.table = table;
    }

    /**
     * A null or empty clause adds nothing, so a caller's missing selection leaves the route's own.
     */
    public void setSelection(String clause, String... args)
    {
        if (TextUtils.isEmpty(clause))
            return;

        if (selection.length() > 0)
            selection.append(" AND ");
        // Each clause is bracketed so an OR stays inside it. For example, "unit_id = ?" with "4",
        // then "a = ? OR b = ?" with "1" and "2", gives "(unit_id = ?) AND (a = ? OR b = ?)" with
        // args 4, 1, 2.
        selection.append('(').append(clause).append(')');

        if (args != null)
            Collections.addAll(selectionArgs, args);
    }

    private String getSelection()
    {
        // This returns null rather than an empty string, so the statement has no WHERE clause and
        // acts on every row of the table.
        return selection.length() > 0 ? selection.toString() : null;
    }

    private String[] getSelectionArgs()
    {
        return selectionArgs.toArray(new String[0]);
    }

    public Cursor query(SQLiteDatabase db, boolean distinct, String[] columns, String orderBy, String limit)
    {
        return db.query(distinct, table, columns, getSelection(), getSelectionArgs(), null, null, orderBy, limit);
    }

    public int update(SQLiteDatabase db, ContentValues values)
    {
        return db.update(table, values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase db)
    {
        return db.delete(table, getSelection(), getSelectionArgs());
    }
}
