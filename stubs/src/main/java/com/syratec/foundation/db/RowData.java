// Stand-in for the outside foundation library's result row.
package com.syratec.foundation.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * The current row of a select, read by column label. SQL NULL reads as JDBC gives it (0, false,
 * null); a failed read, e.g. an unknown column, throws IllegalStateException.
 */
public class RowData {
    private final ResultSet resultSet;

    RowData(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public String getString(String label) {
        return read(() -> resultSet.getString(label));
    }

    public long getLong(String label) {
        return read(() -> resultSet.getLong(label));
    }

    public byte getByte(String label) {
        return read(() -> resultSet.getByte(label));
    }

    public boolean getBoolean(String label) {
        return read(() -> resultSet.getBoolean(label));
    }

    public float getFloat(String label) {
        return read(() -> resultSet.getFloat(label));
    }

    public int getInt(String label) {
        return read(() -> resultSet.getInt(label));
    }

    public Object getObject(String label) {
        return read(() -> resultSet.getObject(label));
    }

    private interface Reader<T> {
        T get() throws SQLException;
    }

    private static <T> T read(Reader<T> reader) {
        try {
            return reader.get();
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
