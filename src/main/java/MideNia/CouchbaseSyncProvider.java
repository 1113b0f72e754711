/*
 * Describes the SyncCouchbase driver to the shared dialect layer. It reports the driver name,
 * turns sync mode on in the connection options, returns an empty schema query and supplies a fixed
 * list of six column types. createTable only checks whether the table already has columns. If it
 * does, it runs a plain SELECT against the table; if it does not, nothing is executed.
 */
package MideNia;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public class CouchbaseSyncProvider extends BaseDialect {

    public CouchbaseSyncProvider(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    @Override
    public String getDriverName() {
        return "SyncCouchbase";
    }

    /**
     * True only when the name is non-empty and matches one of the two accepted names, ignoring
     * case. For example, "synccouchbase" gives true, while null or "" gives false.
     */
    public static boolean isSyncCouchbaseName(String name) {
        return !(StringUtils.isNullOrEmpty(name) || !StringUtils.equalsIgnoreCase(name, "SyncCouchbase") && !StringUtils.equalsIgnoreCase(name, "cdata.jdbc.couchbasesync.CouchbaseSyncDriver"));
    }

    @Override
    public ConnectionOptions getOptions() {
        // Sets useSyncMode on the options object returned by the base class before handing it
        // back.
        ConnectionOptions options = super.getOptions(); options.useSyncMode = true; return options;
    }

    /**
     * Returns an empty string whether onlyTypes is true or false.
     */
    @Override
    public String getSchemaSql(boolean onlyTypes) throws Exception { return ""; }

    @Override
    protected Vector getDataTypeInfo() throws SQLException {
        // Types are added in a fixed order: VARCHAR, BIT, INTEGER, DATE, TIME, TIMESTAMP.
        Vector types = new Vector();
        // Precision is Integer.MAX_VALUE, so no length bound is advertised. The {0} in
        // createFormat goes with the single "length" create parameter.
        TypeInfo varcharType = new TypeInfo(); varcharType.typeName = "VARCHAR"; varcharType.dataType = Types.VARCHAR; varcharType.precision = Integer.MAX_VALUE; varcharType.createFormat = "VARCHAR({0})"; varcharType.createParams = "length"; varcharType.localTypeName = "VARCHAR"; varcharType.fixedSize = false; varcharType.nullable = true; varcharType.literalPrefix = null; varcharType.literalSuffix = null; types.add(varcharType);
        // BIT is reported with the JDBC BOOLEAN type code and a precision of 1.
        TypeInfo bitType = new TypeInfo(); bitType.typeName = "BIT"; bitType.dataType = Types.BOOLEAN; bitType.precision = 1; bitType.createFormat = "BIT"; bitType.createParams = null; bitType.localTypeName = "BIT"; bitType.fixedSize = true; bitType.nullable = true; bitType.literalPrefix = null; bitType.literalSuffix = null; types.add(bitType);
        TypeInfo integerType = new TypeInfo(); integerType.typeName = "INTEGER"; integerType.dataType = Types.INTEGER; integerType.precision = 10; integerType.createFormat = "INTEGER"; integerType.createParams = null; integerType.localTypeName = "INTEGER"; integerType.fixedSize = true; integerType.nullable = true; integerType.literalPrefix = null; integerType.literalSuffix = null; types.add(integerType);
        TypeInfo dateType = new TypeInfo(); dateType.typeName = "DATE"; dateType.dataType = Types.DATE; dateType.precision = 3; dateType.createFormat = "DATE"; dateType.createParams = null; dateType.localTypeName = "DATE"; dateType.fixedSize = true; dateType.nullable = true; dateType.literalPrefix = null; dateType.literalSuffix = null; types.add(dateType);
        TypeInfo timeType = new TypeInfo(); timeType.typeName = "TIME"; timeType.dataType = Types.TIME; timeType.precision = 5; timeType.createFormat = "TIME"; timeType.createParams = null; timeType.localTypeName = "TIME"; timeType.fixedSize = true; timeType.nullable = true; timeType.literalPrefix = null; timeType.literalSuffix = null; types.add(timeType);
        // dataType holds a custom code rather than a java.sql.Types constant, and the standard
        // TIMESTAMP code is kept in baseDataType. The local name TIMESTAMP_TZ differs from
        // typeName.
        TypeInfo timestampType = new TypeInfo(); timestampType.typeName = "TIMESTAMP"; timestampType.dataType = 132184; timestampType.baseDataType = Types.TIMESTAMP; timestampType.precision = 8; timestampType.createFormat = "TIMESTAMP"; timestampType.createParams = null; timestampType.localTypeName = "TIMESTAMP_TZ"; timestampType.fixedSize = true; timestampType.nullable = true; timestampType.literalPrefix = null; timestampType.literalSuffix = null; types.add(timestampType);
        return types;
    }

    @Override
    public void createTable(TableName table, boolean isTemp) throws Exception {
        // Any exception from the column lookup is swallowed, which leaves this false. A failed
        // lookup is therefore treated like a missing table, as is a null or empty column array.
        boolean tableExists = false;
        try {
            ColumnInfo[] cols = getColumns(table.getName(), table.getPrefix(), table.getValue(), null);
            tableExists = (cols != null && cols.length > 0);
        } catch (Exception ignored) {}

        if (tableExists) {
            // The null argument leaves the column list unset on a SELECT over the given table.
            SelectCommand sel = new SelectCommand(null);
            sel.setTable(table);

            SqlBuilder builder = SqlBuilder.create();
            builder.setNode(sel);

            // The built SQL text is parsed back into a SqlCommand before being wrapped for
            // execution.
            ExecutableCommand selectCmd = new ExecutableCommand(SqlCommand.parse(builder.build()), 1);
            executeCommand(selectCmd, null, 0);
        }
    }
}
