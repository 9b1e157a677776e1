/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry serves here: a small working
 * replacement with only the members this app calls. */
package com.lidroid.xutils;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * ORM over SQLite by reflection: a table per bean class (name with '.' as '_'), a column per
 * non-static, non-transient field of a simple type; "id" is the INTEGER PRIMARY KEY AUTOINCREMENT.
 */
public class DbUtils {

    private final SQLiteDatabase db;
    private final Set<Class<?>> tables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    public static DbUtils create(Context context) {
        return new DbUtils(context.openOrCreateDatabase("xUtils.db", Context.MODE_PRIVATE, null));
    }

    /**
     * A bean class with no table yet gets an empty table created and an empty list returned here,
     * whereas xUtils 2 returns null from findAll when the table does not exist.
     */
    public <T> List<T> findAll(Class<T> type) throws DbException {
        List<T> list = new ArrayList<T>();
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM " + table(type), null);
            Constructor<T> ctor = type.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T entity = ctor.newInstance();
                for (Field f : columns(type)) {
                    int i = c.getColumnIndex(f.getName());
                    if (i >= 0 && !c.isNull(i)) {
                        f.set(entity, read(c, i, f.getType()));
                    }
                }
                list.add(entity);
            }
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (c != null) c.close();
        }
        return list;
    }

    /** Inserts when id is 0 and writes the new row id back; otherwise replaces the row with that id. */
    public void saveOrUpdate(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            Field idField = column(type, "id");
            boolean isNew = (Integer) idField.get(entity) == 0;
            StringBuilder names = new StringBuilder();
            StringBuilder marks = new StringBuilder();
            List<Object> args = new ArrayList<Object>();
            for (Field f : columns(type)) {
                if (isNew && f.getName().equals("id")) continue;
                names.append(args.isEmpty() ? "" : ", ").append(q(f.getName()));
                marks.append(args.isEmpty() ? "?" : ", ?");
                args.add(f.get(entity));
            }
            long rowId = exec("INSERT OR REPLACE INTO " + table(type) + " (" + names + ") VALUES (" + marks + ")",
                    args, true);
            if (isNew) {
                idField.set(entity, (int) rowId);
            }
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void update(Object entity, String... columnNames) throws DbException {
        try {
            Class<?> type = entity.getClass();
            StringBuilder sets = new StringBuilder();
            List<Object> args = new ArrayList<Object>();
            for (String name : columnNames) {
                sets.append(args.isEmpty() ? "" : ", ").append(q(name)).append(" = ?");
                args.add(column(type, name).get(entity));
            }
            args.add(column(type, "id").get(entity));
            exec("UPDATE " + table(type) + " SET " + sets + " WHERE " + q("id") + " = ?", args, false);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Object entity) throws DbException {
        try {
            Class<?> type = entity.getClass();
            List<Object> args = new ArrayList<Object>();
            args.add(column(type, "id").get(entity));
            exec("DELETE FROM " + table(type) + " WHERE " + q("id") + " = ?", args, false);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    public void delete(Class<?> type, WhereBuilder where) throws DbException {
        try {
            exec("DELETE FROM " + table(type) + " WHERE " + where.getSql(), where.getArgs(), false);
        } catch (Exception e) {
            throw new DbException(e);
        }
    }

    private long exec(String sql, List<Object> args, boolean insert) {
        SQLiteStatement st = db.compileStatement(sql);
        try {
            for (int i = 0; i < args.size(); i++) {
                DatabaseUtils.bindObjectToProgram(st, i + 1, args.get(i));
            }
            return insert ? st.executeInsert() : st.executeUpdateDelete();
        } finally {
            st.close();
        }
    }

    /** The table's quoted name; creates the table on first use. */
    private String table(Class<?> type) {
        String name = q(type.getName().replace('.', '_'));
        if (!tables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
            for (Field f : columns(type)) {
                if (sql.charAt(sql.length() - 1) != '(') sql.append(", ");
                sql.append(q(f.getName())).append(' ')
                        .append("id".equals(f.getName()) ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(f.getType()));
            }
            db.execSQL(sql.append(')').toString());
            tables.add(type);
        }
        return name;
    }

    private static List<Field> columns(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static Field column(Class<?> type, String name) {
        for (Field f : columns(type)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("no column " + name + " in " + type.getName());
    }

    /**
     * Only int, boolean and String fields become columns in this stub. Fields of any other type,
     * such as long, double or Date, are skipped and never stored or read back, whereas xUtils 2
     * maps those types too.
     */
    private static String sqlType(Class<?> t) {
        if (t == int.class || t == boolean.class) return "INTEGER";
        if (t == String.class) return "TEXT";
        return null;
    }

    private static Object read(Cursor c, int i, Class<?> t) {
        if (t == int.class) return c.getInt(i);
        if (t == boolean.class) return c.getInt(i) != 0;
        return c.getString(i);
    }

    private static String q(String name) {
        return "\"" + name + "\"";
    }
}
