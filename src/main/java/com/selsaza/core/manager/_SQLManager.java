/*
 * Persists plain objects in one SQLite file through reflection. Each class maps to a table named
 * after its simple name, with an autoincrement _id and one column per stored field. Saving,
 * clearing and querying are queued on a single background thread, so they run one at a time in
 * submission order, and query results are posted back to the main thread. getDatabase opens the
 * file lazily and runs CREATE TABLE IF NOT EXISTS before each use, so a table appears the first
 * time its class is touched. Reading builds objects through a no-argument constructor, or else
 * through a constructor whose parameters match the fields in order.
 */
package com.selsaza.core.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;

import com.selsaza.core.ZsxApplicationManager;
import com.selsaza.core.debug.LogUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 简单的 SQLite 存储: 每个实体类一张表 (表名为类名), 列为类的字段
 * <p>
 * 支持 String, 数字, boolean 类型的字段; 数据库操作在一个后台线程中按顺序执行, 结果回调在主线程
 */
public class _SQLManager {

    private static final String DB_NAME = "_sql_manager.db";
    /**
     * With one thread, a save followed by a query sees the saved row, because the tasks never
     * overlap.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Opened on first use and then kept open for the rest of the process.
     */
    private static SQLiteDatabase database;

    public interface ListCallback<T> {
        void onResult(List<T> list);
    }

    public static <T> Query<T> query(Context context, Class<T> cls) {
        // Keeps the application context, so a pending query does not hold on to an Activity.
        return new Query<>(context.getApplicationContext(), cls);
    }

    // 保存一条数据
    public static void saveAsync(final Object entity) {
        // Read on the caller's thread, so ZsxApplicationManager must be built before saving.
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    SQLiteDatabase db = getDatabase(context, entity.getClass());
                    ContentValues values = new ContentValues();
                    // Each value is stored by its runtime type: Boolean as 1 or 0, Double and
                    // Float as a double, any other Number as a long, and anything else as its
                    // toString text.
                    for (Field field : getFields(entity.getClass())) {
                        Object value = field.get(entity);
                        if (value == null) {
                            values.putNull(field.getName());
                        } else if (value instanceof Boolean) {
                            values.put(field.getName(), (Boolean) value ? 1 : 0);
                        } else if (value instanceof Double || value instanceof Float) {
                            values.put(field.getName(), ((Number) value).doubleValue());
                        } else if (value instanceof Number) {
                            values.put(field.getName(), ((Number) value).longValue());
                        } else {
                            values.put(field.getName(), value.toString());
                        }
                    }
                    // Every save inserts a new row with a fresh _id, so saving the same object
                    // twice stores two rows.
                    db.insert(tableName(entity.getClass()), null, values);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    // 清空某个实体类的所有数据
    public static void clearAllAsync(final Class<?> cls) {
        final Context context = ZsxApplicationManager.getApplication();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null where clause deletes every row of the class's table, but the table
                    // itself remains.
                    getDatabase(context, cls).delete(tableName(cls), null, null);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    public static class Query<T> {
        private final Context context;
        private final Class<T> cls;
        private String orderBy;
        private String limit;

        private Query(Context context, Class<T> cls) {
            this.context = context;
            this.cls = cls;
        }

        // 按某个字段倒序, 字段名必须是实体类的字段
        public Query<T> orderDesc(String column) {
            // Accepting only names of stored fields keeps the ORDER BY text to one of the table's
            // column names; an unknown name throws at once on the caller's thread. A second call
            // replaces the earlier order.
            for (Field field : getFields(cls)) {
                if (field.getName().equals(column)) {
                    orderBy = column + " DESC";
                    return this;
                }
            }
            throw new IllegalArgumentException(cls.getName() + " has no field " + column);
        }

        public Query<T> limit(int offset, int count) {
            // SQLite reads "offset,count" as a LIMIT with the offset first. Example: limit(20, 10)
            // skips 20 rows and returns the next 10.
            limit = offset + "," + count;
            return this;
        }

        // 查询结果在主线程回调
        public void list(final ListCallback<T> callback) {
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // Created before the try, so a failed query still delivers the rows read so
                    // far (possibly none) instead of skipping the callback.
                    final List<T> list = new ArrayList<>();
                    try {
                        SQLiteDatabase db = getDatabase(context, cls);
                        List<Field> fields = getFields(cls);
                        Cursor cursor = db.query(tableName(cls), null, null, null, null, null, orderBy, limit);
                        try {
                            while (cursor.moveToNext()) {
                                list.add(toEntity(cursor, cls, fields));
                            }
                        } finally {
                            // Closed even when building an entity throws partway through the rows.
                            cursor.close();
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(list);
                        }
                    });
                }
            });
        }
    }

    private static String tableName(Class<?> cls) {
        // Uses the simple name only, so two classes with the same simple name in different
        // packages share one table.
        return cls.getSimpleName();
    }

    // 参与存储的字段: 非 static, 非 transient, 非合成
    private static List<Field> getFields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        // getDeclaredFields excludes inherited fields, so superclass fields are neither stored nor
        // read; constructor matching relies on the order of this list.
        for (Field field : cls.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                continue;
            }
            // Lets private fields be read when saving and written when loading.
            field.setAccessible(true);
            list.add(field);
        }
        return list;
    }

    /**
     * synchronized makes the lazy open happen once even if two threads call this at the same time.
     */
    private static synchronized SQLiteDatabase getDatabase(Context context, Class<?> cls) {
        if (database == null) {
            database = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        }
        // IF NOT EXISTS makes this safe to repeat on every call, but a table that already exists
        // keeps its old columns, so a field added to the class later gets no column.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(tableName(cls)).append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getFields(cls)) {
            // Example: a class Note with fields String title and int count yields CREATE TABLE IF
            // NOT EXISTS Note (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, count INTEGER).
            sql.append(", ").append(field.getName()).append(" ").append(columnType(field.getType()));
        }
        database.execSQL(sql.append(")").toString());
        return database;
    }

    private static String columnType(Class<?> type) {
        if (type == double.class || type == float.class || type == Double.class || type == Float.class) {
            return "REAL";
        }
        // Boolean is listed separately because it is not a Number; primitive boolean is already
        // covered by isPrimitive.
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return "INTEGER";
        }
        return "TEXT";
    }

    private static <T> T toEntity(Cursor cursor, Class<T> cls, List<Field> fields) throws Exception {
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int index = cursor.getColumnIndex(field.getName());
            // A missing column (index -1) and SQL NULL both give null.
            values[i] = index < 0 || cursor.isNull(index) ? null : readValue(cursor, index, field.getType());
        }
        T entity = newInstance(cls, fields, values);
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            // Primitive fields are skipped when the value is null, because Field.set cannot unbox
            // null into them; they keep the value the constructor gave.
            if (values[i] != null || !field.getType().isPrimitive()) {
                field.set(entity, values[i]);
            }
        }
        return entity;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) return cursor.getString(index);
        if (type == long.class || type == Long.class) return cursor.getLong(index);
        if (type == int.class || type == Integer.class) return cursor.getInt(index);
        if (type == short.class || type == Short.class) return cursor.getShort(index);
        // Cursor has no getByte, so the value is read as an int and narrowed.
        if (type == byte.class || type == Byte.class) return (byte) cursor.getInt(index);
        if (type == double.class || type == Double.class) return cursor.getDouble(index);
        if (type == float.class || type == Float.class) return cursor.getFloat(index);
        if (type == boolean.class || type == Boolean.class) return cursor.getInt(index) != 0;
        // Any other field type, such as char or a nested object, reads back as null.
        return null;
    }

    // 优先用无参构造; 没有时用参数与字段一一对应的构造 (例如 Kotlin 的主构造)
    @SuppressWarnings("unchecked")
    private static <T> T newInstance(Class<T> cls, List<Field> fields, Object[] values) throws Exception {
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            // Field values are written afterwards by toEntity, so this path needs no arguments.
            if (constructor.getParameterTypes().length == 0) {
                constructor.setAccessible(true);
                return (T) constructor.newInstance();
            }
        }
        for (Constructor<?> constructor : cls.getDeclaredConstructors()) {
            Class<?>[] types = constructor.getParameterTypes();
            if (types.length != fields.size()) continue;
            boolean match = true;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length && match; i++) {
                // Types must match exactly, so an int parameter does not match an Integer field;
                // the loop stops at the first mismatch.
                match = types[i] == fields.get(i).getType();
                // Nulls are replaced by type defaults so that primitive parameters never receive
                // null.
                args[i] = values[i] != null ? values[i] : defaultValue(types[i]);
            }
            if (match) {
                constructor.setAccessible(true);
                return (T) constructor.newInstance(args);
            }
        }
        // Thrown into Query.list's catch, which logs it and still delivers the rows built before.
        throw new InstantiationException("no usable constructor in " + cls.getName());
    }

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive()) return null;
        if (type == boolean.class) return false;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type == float.class) return 0f;
        if (type == char.class) return (char) 0;
        if (type == short.class) return (short) 0;
        if (type == byte.class) return (byte) 0;
        // Reached only for int, which gets an Integer 0.
        return 0;
    }
}
