/*
 * Adapts the base driver to BigQuery connections. configure replaces the settings with defaults
 * that turn on dialect syntax and quoting. executeQuery runs every query with batching off and a
 * filter mode of 2 when none was chosen. createTempTable optionally drops the temp table and then
 * creates it with the original table's layout through NativeQuery, while getDataTypeInfo reports a
 * fixed list of types plus UUID when the connection's own metadata lists it.
 */
package MideNia;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Vector;

public class GoogleBigQueryDialect extends BaseDriver {
    public GoogleBigQueryDialect(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    @Override
    public String getDriverName() {
        return "GoogleBigQuery";
    }

    @Override
    protected void configure(boolean forceReconfigure) throws Exception {
        // Base configuration runs before the settings are replaced, so the dialect settings are
        // the ones in effect after configure.
        super.configure(forceReconfigure);
        applyConnectionSettings();
    }

    /**
     * Returns false for a null or empty URL; otherwise true when either fragment appears, so a URL
     * containing googlebigquery returns true.
     */
    public static boolean isGoogleBigQueryUrl(String url) {
        return !StringUtils.isNullOrEmpty(url)
                && (StringUtils.contains(url, "googlebigquery", true)
                || StringUtils.contains(url, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver", true));
    }

    private void applyConnectionSettings() {
        // A fresh settings object is created on every configure call, so any earlier changes to
        // settings are discarded.
        settings = createDefaultSettings();
        // Both flags are set on the fresh defaults each time, so they hold after every
        // reconfigure.
        settings.useDialectSyntax = true;
        settings.useDialectQuoting = true;
    }

    @Override
    public KeywordSet getReservedWords() {
        // These five names go into a new set on each call, so a caller that changes the returned
        // set does not affect later calls.
        String[] words =
                new String[]{"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};
        KeywordSet keywordList = new KeywordSet();
        keywordList.addAll(words);
        return keywordList;
    }

    @Override
    public QueryResult executeQuery(QueryRequest queryRequest, TableName elementPath,
                                    QueryOptions queryOptions) throws Exception {
        // Changes are made on the object returned by copy(), and the argument passed in is never
        // assigned to.
        QueryOptions copy = queryOptions.copy();
        copy.batchEnabled = false;
        // Only a filter mode of 0 is replaced: 0 becomes 2, while a mode of 1 set by the caller
        // stays 1.
        if (copy.filterMode == 0) {
            copy.filterMode = 2;
        }
        return super.executeQuery(queryRequest, elementPath, copy);
    }

    @Override
    public TableName createTempTable(TableName originalTable,
                        TableName tempTable,
                        boolean dropExisting,
                        QueryOptions queryOptions) throws Exception {
        // Each part of the temp name is normalized before quoting, and the normalized name is what
        // the method returns, so callers must use it rather than the name they passed.
        String normalizedValue = normalizeName(tempTable.getValue());
        TableName normalizedTable = TableName.withParts(
                        normalizeName(tempTable.getName()),
                        normalizeName(tempTable.getPrefix()),
                        normalizedValue)
                .build();
        String quotedTempTable = formatTableName(normalizedTable);
        // A failed drop is logged at level 2 with its stack trace and ignored, so creation is
        // still tried when the table did not exist or could not be dropped.
        if (dropExisting) {
            String dropSql = StringUtils.format("DROP TABLE IF EXISTS {0}", quotedTempTable);
            SqlCommand sqlCommand = new SqlCommand(dropSql, null, SqlCommandType.UNKNOWN);
            try {
                executeCommand(new ExecutableCommand(sqlCommand, 1), null, 0);
            } catch (Exception e) {
                logMessage(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{
                        quotedTempTable, StringUtils.stackTraceOf(e)});
            }
        }
        // Both the original table and the normalized temp table need a non-empty value part, or
        // the method throws before any CREATE is sent.
        if (originalTable == null
                || StringUtils.isNullOrEmpty(originalTable.getValue())
                || normalizedTable == null
                || StringUtils.isNullOrEmpty(normalizedTable.getValue())) {
            throw new Exception("Lack of the original table name or temp table name.");
        }
        // The CREATE TABLE ... LIKE statement travels as text inside NativeQuery, with both names
        // already quoted by formatTableName; a temp t1 like src gives SELECT * FROM
        // NativeQuery('CREATE TABLE quoted t1 LIKE quoted src').
        String createSql = "SELECT * FROM NativeQuery('CREATE TABLE " + quotedTempTable + " LIKE " + formatTableName(originalTable) + "')";
        SqlCommand createCommand = new SqlCommand(createSql, null, SqlCommandType.CREATE);
        // Unlike the drop, this call gets an empty parameter list and any failure propagates to
        // the caller.
        executeCommand(new ExecutableCommand(createCommand, 1), new ParameterList(0),
                0);
        return normalizedTable;
    }

    @Override
    protected Vector<TypeInfo> getDataTypeInfo() throws SQLException {
        // Entries are added in a fixed order, each a new TypeInfo; variable-length types carry
        // Integer.MAX_VALUE as precision and take their length through the {0} placeholder of
        // createFormat.
        Vector<TypeInfo> vector = new Vector();
        TypeInfo typeInfo = new TypeInfo();
        typeInfo.typeName = "VARCHAR";
        typeInfo.dataType = Types.VARCHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "VARCHAR({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "VARCHAR";
        typeInfo.fixedSize = false;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "CHAR";
        typeInfo.dataType = Types.CHAR;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "CHAR({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "CHAR";
        typeInfo.fixedSize = false;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "BIT";
        // BIT is reported with the JDBC BOOLEAN type code and a precision of 1.
        typeInfo.dataType = Types.BOOLEAN;
        typeInfo.precision = 1;
        typeInfo.createFormat = "BIT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIT";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "BINARY";
        typeInfo.dataType = Types.BINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "BINARY({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "BINARY";
        typeInfo.fixedSize = false;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "VARBINARY";
        typeInfo.dataType = Types.VARBINARY;
        typeInfo.precision = Integer.MAX_VALUE;
        typeInfo.createFormat = "VARBINARY({0})";
        typeInfo.createParams = "length";
        typeInfo.localTypeName = "VARBINARY";
        typeInfo.fixedSize = false;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "BIGINT";
        typeInfo.dataType = Types.BIGINT;
        typeInfo.precision = 19;
        typeInfo.createFormat = "BIGINT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "BIGINT";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "INTEGER";
        typeInfo.dataType = Types.INTEGER;
        typeInfo.precision = 10;
        typeInfo.createFormat = "INTEGER";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "INTEGER";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "SMALLINT";
        typeInfo.dataType = Types.SMALLINT;
        typeInfo.precision = 5;
        typeInfo.createFormat = "SMALLINT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "SMALLINT";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "FLOAT";
        typeInfo.dataType = Types.FLOAT;
        typeInfo.precision = 24;
        typeInfo.createFormat = "FLOAT";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "FLOAT";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "DOUBLE";
        typeInfo.dataType = Types.DOUBLE;
        typeInfo.precision = 53;
        typeInfo.createFormat = "DOUBLE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DOUBLE";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "DECIMAL";
        typeInfo.dataType = Types.DECIMAL;
        typeInfo.precision = 38;
        // DECIMAL takes precision and scale through {0} and {1}, defaults to precision 9 and scale
        // 0, and allows at most precision 38 and scale 0.
        typeInfo.createFormat = "DECIMAL({0},{1})";
        typeInfo.createParams = "precision, scale";
        typeInfo.localTypeName = "DECIMAL";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.maxPrecision = "38";
        typeInfo.maxScale = "0";
        typeInfo.defaultPrecision = "9";
        typeInfo.defaultScale = "0";
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "DATE";
        typeInfo.dataType = Types.DATE;
        typeInfo.precision = 3;
        typeInfo.createFormat = "DATE";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "DATE";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "TIME";
        typeInfo.dataType = Types.TIME;
        typeInfo.precision = 5;
        typeInfo.createFormat = "TIME";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIME";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        typeInfo.typeName = "TIMESTAMP";
        // TIMESTAMP uses a custom dataType. Its baseDataType of 93 maps it back to a standard
        // TIMESTAMP.
        typeInfo.dataType = 132184;
        typeInfo.baseDataType = Types.TIMESTAMP;
        typeInfo.precision = 8;
        typeInfo.createFormat = "TIMESTAMP";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIMESTAMP_TZ";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);
        typeInfo = new TypeInfo();
        // DATETIME carries the standard TIMESTAMP type code and the local name TIMESTAMP, while
        // the TIMESTAMP entry above carries the custom code.
        typeInfo.typeName = "DATETIME";
        typeInfo.dataType = Types.TIMESTAMP;
        typeInfo.precision = 8;
        typeInfo.createFormat = "DATETIME";
        typeInfo.createParams = null;
        typeInfo.localTypeName = "TIMESTAMP";
        typeInfo.fixedSize = true;
        typeInfo.supported = true;
        typeInfo.defaultPrecision = null;
        typeInfo.defaultScale = null;
        vector.add(typeInfo);

        ResultSet resultSet;
        try {
            // If the connection's metadata cannot be read, only the fixed list is returned and no
            // UUID check is made.
            resultSet = jdbc.getMetaData().getTypeInfo();
        } catch (Exception e) {
            return vector;
        }
        ArrayList typeNames = new ArrayList();
        if (resultSet != null) {
            while (resultSet.next()) {
                // Type names are upper-cased so that a lower-case uuid from the driver still
                // matches the check below.
                typeNames.add(resultSet.getString("TYPE_NAME").toUpperCase());
            }
            resultSet.close();
        }
        // UUID is added last and only when the driver reports it, marked unsupported and not fixed
        // size.
        if (typeNames.contains("UUID")) {
            TypeInfo uuidType = new TypeInfo();
            uuidType.typeName = "UUID";
            uuidType.dataType = 66647;
            uuidType.precision = 16;
            uuidType.createFormat = "UUID";
            uuidType.createParams = null;
            uuidType.localTypeName = "UUID";
            uuidType.fixedSize = false;
            uuidType.supported = false;
            uuidType.defaultPrecision = null;
            uuidType.defaultScale = null;
            vector.add(uuidType);
        }
        return vector;
    }
}
