package ru.jalvitia.konvent.db.upgrader;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;
import android.util.Log;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableInfo;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ru.jalvitia.konvent.db.DatabaseHelper;

abstract class DatabaseUpgrade implements Comparable<DatabaseUpgrade> {
    public static final String TAG = "DatabaseUpgrade";

    /**
     * Always toVersion minus one, so a step targeting 14 still reports 13 as its start.
     */
    private final int fromVersion;
    private final int toVersion;

    public DatabaseUpgrade(int toVersion) {
        this.fromVersion = toVersion - 1;
        this.toVersion = toVersion;
    }

    /**
     * A thrown SQLException ends the whole run in DbUpgrader.
     */
    abstract public void upgrade(SQLiteDatabase db, ConnectionSource connectionSource, DatabaseHelper helper) throws SQLException;

    /**
     * Runs a statement through rawQuery instead of execSQL; the cursor does no work until it is
     * moved, so moveToFirst is what executes the SQL. Failures are logged and swallowed, so the
     * caller continues as if the statement had succeeded.
     */
    public final void execRaw(SQLiteDatabase db, String query) {
        Log.d(TAG, query);

        try {
            Cursor cursor = db.rawQuery(query, null);
            try { cursor.moveToFirst(); } finally { cursor.close(); }
        } catch (SQLiteException e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Recovers column names by parsing the table's CREATE text, and returns null when no such
     * table exists. For "CREATE TABLE `t` (`id` INTEGER PRIMARY KEY , `name` VARCHAR )" the first
     * step keeps the text inside the parentheses. The second turns each " type ... , " run into a
     * comma, giving "`id`,`name`,". After the backticks are stripped, split yields ["id", "name"],
     * since it drops the trailing empty piece.
     */
    public final String[] getColumnNames(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE tbl_name = ? AND type = 'table'", new String[] { table });

        String createTableSQL = null;

        try {
            if (!cursor.moveToFirst()) {
                return null;
            }

            createTableSQL = cursor.getString(0);

        } finally {
            cursor.close();
        }

        return createTableSQL
                .replaceFirst("^[^\\(]+\\(([^\\)]+)\\)", "$1")
                .replaceAll(" [^,]+ ?(, )?", ",")
                .replaceAll("`", "")
                .split(",");
    }

    public boolean isTableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT sql FROM sqlite_master WHERE tbl_name = ? AND type = 'table'", new String[] { table });

        try {
            return cursor.moveToFirst();

        } finally {
            cursor.close();
        }
    }

    /**
     * Treats an absent table as having no columns, so callers see every mapped field as missing
     * instead of getting null.
     */
    private <T> List<String> listExistingColumns(SQLiteDatabase db, Dao<T, ?> dao) throws SQLException {
        String tableName = ((BaseDaoImpl<?, ?>) dao).getTableInfo().getTableName();
        String[] columns = getColumnNames(db, tableName);
        if (columns == null) {
            columns = new String[]{};
        }

        return Arrays.asList(columns);
    }

    /**
     * A missing table is created. An existing one is dropped and created again when drop is set,
     * which loses its rows. With addMissingColumns it is extended in place, first with columns and
     * then with indexes, and its data is kept.
     */
    public <T> void createTable(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz, boolean drop, boolean addMissingColumns) throws SQLException {
        Dao<T, ?> dao = DaoManager.createDao(connectionSource, clazz);

        String tableName = ((BaseDaoImpl<?, ?>) dao).getTableInfo().getTableName();
        boolean tableExists = isTableExists(db, tableName);

        if (!tableExists) {
            TableUtils.createTable(dao);
        } else if (drop) {
            TableUtils.dropTable(connectionSource, clazz, true);
            TableUtils.createTable(dao);
        } else if (addMissingColumns) {
            addMissingColumns(db, connectionSource, dao);
            addMissingIndexes(db, connectionSource, dao);
        } else {
            TableUtils.createTable(dao);
        }
    }

    public final <T> void addMissingColumns(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
        addMissingColumns(db, connectionSource, DaoManager.<Dao<T, ?>, T>createDao(connectionSource, clazz));
    }

    /**
     * Issues one ALTER TABLE ... ADD COLUMN per mapped field whose column name, matched exactly,
     * is not in the live table; existing columns are never altered.
     */
    public final <T> void addMissingColumns(SQLiteDatabase db, ConnectionSource connectionSource, Dao<T, ?> dao) throws SQLException {
        TableInfo<?, ?> tableInfo = ((BaseDaoImpl<?, ?>) dao).getTableInfo();

        List<String> existingCols = listExistingColumns(db, dao);

        ArrayList<FieldType> addedFields = new ArrayList<>();

        for (FieldType fieldType : tableInfo.getFieldTypes()) {
            // A foreign collection field has no column of its own in this table, so it is never
            // added.
            if (fieldType.isForeignCollection()) {
                continue;
            }
            if (!existingCols.contains(fieldType.getColumnName())) {
                addedFields.add(fieldType);
            }
        }
        DatabaseType databaseType = connectionSource.getDatabaseType();
        String tableName = tableInfo.getTableName();
        List<String> additionalArgs = new ArrayList<>();
        List<String> statementsBefore = new ArrayList<>();
        List<String> statementsAfter = new ArrayList<>();
        List<String> queriesAfter = new ArrayList<>();

        StringBuilder sb = new StringBuilder();
        sb.append("ALTER TABLE ");
        databaseType.appendEscapedEntityName(sb, tableName);
        sb.append(" ADD COLUMN ");
        String addCommand = sb.toString();

        for (FieldType fieldType : addedFields) {
            // Add the column.
            sb.replace(0, sb.length(), addCommand);
            // An explicit column definition is used as written after the escaped name; otherwise
            // ORMLite's database type renders the name, type and constraints as it would for
            // CREATE TABLE.
            String columnDefinition = fieldType.getColumnDefinition();
            if (columnDefinition == null) {
                databaseType.appendColumnArg(tableName, sb, fieldType, additionalArgs, statementsBefore, statementsAfter,
                        queriesAfter);
            } else {
                databaseType.appendEscapedEntityName(sb, fieldType.getColumnName());
                sb.append(' ').append(columnDefinition).append(' ');
            }

            Log.d(TAG, sb.toString());
            db.execSQL(sb.toString());
        }
    }

    public final <T> void addMissingIndexes(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
        addMissingIndexes(db, connectionSource, DaoManager.<Dao<T, ?>, T>createDao(connectionSource, clazz));
    }

    /**
     * Creates a single-column index for each field that names one. IF NOT EXISTS lets repeated
     * runs and already-indexed fields pass. For index x on column c of table t the statement is
     * CREATE INDEX IF NOT EXISTS `x` ON `t` ( `c` ).
     */
    public final <T> void addMissingIndexes(SQLiteDatabase db, ConnectionSource connectionSource, Dao<T, ?> dao) throws SQLException {
        TableInfo<?, ?> tableInfo = ((BaseDaoImpl<?, ?>) dao).getTableInfo();

        DatabaseType databaseType = connectionSource.getDatabaseType();

        for(FieldType fieldType: tableInfo.getFieldTypes()) {
            String index = fieldType.getIndexName();
            if (index == null) {
                continue;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("CREATE ");
            sb.append("INDEX ");
            sb.append("IF NOT EXISTS ");
            databaseType.appendEscapedEntityName(sb, fieldType.getIndexName());
            sb.append(" ON ");
            databaseType.appendEscapedEntityName(sb, tableInfo.getTableName());
            sb.append(" ( ");
            databaseType.appendEscapedEntityName(sb, fieldType.getColumnName());
            sb.append(" )");

            Log.d(TAG, sb.toString());
            db.execSQL(sb.toString());
        }
    }
        /**
         * Finds live columns that no mapped field names. Only when there is at least one is the
         * table rebuilt without them through dropColumns; otherwise it is left untouched.
         */
        public final <T> void removeExtraColumns(SQLiteDatabase db, ConnectionSource connectionSource, Class<T> clazz) throws SQLException {
            final Dao<T, ?> dao = DaoManager.createDao(connectionSource, clazz);

            List<String> existingCols = listExistingColumns(db, dao);

            ArrayList<String> dropFields = new ArrayList<>();

            TableInfo<T, ?> tableInfo = ((BaseDaoImpl<T, ?>) dao).getTableInfo();

            for ( String col : existingCols ) {
                boolean exists = false;
                for ( FieldType f : tableInfo.getFieldTypes() ) {
                    if ( f.getColumnName().equals(col) ) {
                        exists = true;
                        break;
                    }
                }
                if ( !exists ) {
                    dropFields.add(col);
                }
            }

            if ( dropFields.size() > 0 ) {
                dropColumns(db, tableInfo.getTableName(), dropFields);
            }
        }

    private void dropColumns(SQLiteDatabase db, String table, Collection<String> columnsToRemove){
        List<String> columnNames = new ArrayList<>();
        List<String> columnDefinitions = new ArrayList<>();
        List<String> primaryKeys = new ArrayList<>();

        // table_info returns one row per column with its name, declared type, notnull flag,
        // default expression and pk position.
        String query = "pragma table_info(" + table + ");";
        // AUTOINCREMENT shows only in the table's CREATE text, not in the pragma.
        boolean autoIncrement = DatabaseUtils.stringForQuery(db, "SELECT sql FROM sqlite_master WHERE type = 'table' AND tbl_name = ?",
                new String[] { table }).toUpperCase(Locale.ROOT).contains("AUTOINCREMENT");

        Cursor cursor = db.rawQuery(query, null);

        while(cursor.moveToNext()){
            String name = cursor.getString(cursor.getColumnIndex("name"));
            if ( columnsToRemove.contains(name) ) {
                continue;
            }
            String type = cursor.getString(cursor.getColumnIndex("type"));

            boolean notNull = cursor.getInt(cursor.getColumnIndex("notnull")) == 1;
            // pk is the column's 1-based position in the primary key and 0 otherwise, so any
            // positive value marks a key column.
            boolean primaryKey = cursor.getInt(cursor.getColumnIndex("pk")) > 0;

            columnNames.add(name);

            // quoted so that SQL keywords like "index" work as column names
            String def = "`" + name + "` " + type + " ";
            // Copies the key's AUTOINCREMENT, the NOT NULL constraint and the declared default of
            // each kept column.
            if(primaryKey && autoIncrement){
                def += " PRIMARY KEY AUTOINCREMENT ";
            }
            if(notNull){
                def += " NOT NULL ";
            }

            // A column without a default has a null dflt_value, which matches none of the
            // branches, so no DEFAULT clause is written.
            int valueType = cursor.getType(cursor.getColumnIndex("dflt_value"));

            // The pragma gives the default as its expression text, quotes included.
            if(valueType == Cursor.FIELD_TYPE_STRING){
                def += " DEFAULT " + cursor.getString(cursor.getColumnIndex("dflt_value")) + " ";
            }else if(valueType == Cursor.FIELD_TYPE_INTEGER){
                def += " DEFAULT " + cursor.getInt(cursor.getColumnIndex("dflt_value")) + " ";
            }else if(valueType == Cursor.FIELD_TYPE_FLOAT){
                def += " DEFAULT " + cursor.getFloat(cursor.getColumnIndex("dflt_value")) + " ";
            }

            columnDefinitions.add(def);
            // With AUTOINCREMENT the key is declared inline on its column. Otherwise key columns
            // are gathered into one table-level PRIMARY KEY clause, which also keeps a
            // multi-column key together.
            if(primaryKey && !autoIncrement){
                primaryKeys.add("`" + name + "`");
            }
        }
        cursor.close();

        // The same list names the columns on both sides of the copy, so each value lands in the
        // same-named column.
        String columnNamesToKeep = TextUtils.join(", ", columnNames);

        if(primaryKeys.size() > 0){
            columnDefinitions.add("PRIMARY KEY(" + TextUtils.join(", ", primaryKeys) + ")");
        }
        // Indexes go with the old table. Those on kept columns are made again: a UNIQUE
        // constraint's, which has no CREATE text, as a table constraint, the others from their
        // text after the copy.
        List<String> createIndexes = new ArrayList<>();
        Cursor indexCursor = db.rawQuery("pragma index_list(" + table + ");", null);
        while(indexCursor.moveToNext()){
            String index = indexCursor.getString(indexCursor.getColumnIndex("name"));
            List<String> indexColumns = new ArrayList<>();
            Cursor infoCursor = db.rawQuery("pragma index_info(`" + index + "`);", null);
            while(infoCursor.moveToNext()){
                indexColumns.add(infoCursor.getString(infoCursor.getColumnIndex("name")));
            }
            infoCursor.close();
            // An index that covers any removed column disappears with the old table and is not
            // recreated.
            if(!Collections.disjoint(indexColumns, columnsToRemove)){
                continue;
            }
            String indexSql = DatabaseUtils.stringForQuery(db, "SELECT sql FROM sqlite_master WHERE type = 'index' AND name = ?", new String[] { index });
            // Built in the same backticked form as the primary-key list so the two can be
            // compared. For key columns a and b both read "`a`, `b`", so that index is skipped
            // because the PRIMARY KEY clause already makes it.
            String unique = "`" + TextUtils.join("`, `", indexColumns) + "`";
            if(indexSql != null){
                createIndexes.add(indexSql);
            }else if(!unique.equals(TextUtils.join(", ", primaryKeys))){
                columnDefinitions.add("UNIQUE(" + unique + ")");
            }
        }
        indexCursor.close();
        String columnDefinitionsWOType = TextUtils.join(", ", columnDefinitions);

        // All the steps share one transaction; if any step throws, nothing is marked successful
        // and the original table is kept.
        db.beginTransaction();
        try{
            // Renaming first frees the name for the new table, and the old rows stay readable
            // under the _old suffix until the copy is done; konvent becomes konvent_old, for
            // example.
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + table + "_old;");
            db.execSQL("CREATE TABLE " + table + " (" + columnDefinitionsWOType  + ");");
            db.execSQL("INSERT INTO " + table + " (" + columnNamesToKeep + ") SELECT "  + columnNamesToKeep + " FROM " + table + "_old;");
            db.execSQL("DROP TABLE " + table + "_old;");
            // Indexes are created only after DROP TABLE, because until then their names still
            // belong to the old table's indexes and index names must be unique in the database.
            for(String createIndex : createIndexes){
                db.execSQL(createIndex);
            }
            db.setTransactionSuccessful();
        }finally{
            db.endTransaction();
        }
    }

    /**
     * Orders ascending by fromVersion, then by toVersion; a 13-to-14 step sorts after an 11-to-12
     * step because 13 > 11.
     */
    @Override
    public int compareTo(DatabaseUpgrade o) {
        if (fromVersion == o.fromVersion) {
            if (toVersion == o.toVersion) {
                return 0;
            } else {
                return toVersion >= o.toVersion ? 1 : -1;
            }
        } else {
            return fromVersion >= o.fromVersion ? 1 : -1;
        }
    }

    public int fromVersion() {
        return fromVersion;
    }

    public int toVersion() {
        return toVersion;
    }
}
