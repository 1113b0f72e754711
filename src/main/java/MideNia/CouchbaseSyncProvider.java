package MideNia;

import java.sql.SQLException;
import java.util.Vector;

public class CouchbaseSyncProvider extends BaseDialect {

    public CouchbaseSyncProvider(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    @Override
    public String getDriverName() {
        return "SyncCouchbase";
    }

    public static boolean isSyncCouchbaseName(String name) {
        // True only for a non-empty name that equals "SyncCouchbase" or the driver class name,
        // ignoring case.
        return !(StringUtils.isNullOrEmpty(name) || !StringUtils.equalsIgnoreCase(name, "SyncCouchbase") && !StringUtils.equalsIgnoreCase(name, "cdata.jdbc.couchbasesync.CouchbaseSyncDriver"));
    }

    @Override
    public ConnectionOptions getOptions() {
        // Sync mode is switched on for every connection of this provider.
        ConnectionOptions options = super.getOptions(); options.useSyncMode = true; return options;
    }

    @Override
    public String getSchemaSql(boolean onlyTypes) throws Exception { return ""; }

    @Override
    protected Vector getDataTypeInfo() throws SQLException {
        Vector types = new Vector();
        TypeInfo t1 = new TypeInfo(); t1.typeName = "VARCHAR"; t1.dataType = 12; t1.precision = Integer.MAX_VALUE; t1.createFormat = "VARCHAR({0})"; t1.createParams = "length"; t1.localTypeName = "VARCHAR"; t1.fixedSize = false; t1.nullable = true; t1.literalPrefix = null; t1.literalSuffix = null; types.add(t1);
        TypeInfo t2 = new TypeInfo(); t2.typeName = "BIT"; t2.dataType = 16; t2.precision = 1; t2.createFormat = "BIT"; t2.createParams = null; t2.localTypeName = "BIT"; t2.fixedSize = true; t2.nullable = true; t2.literalPrefix = null; t2.literalSuffix = null; types.add(t2);
        TypeInfo t3 = new TypeInfo(); t3.typeName = "INTEGER"; t3.dataType = 4; t3.precision = 10; t3.createFormat = "INTEGER"; t3.createParams = null; t3.localTypeName = "INTEGER"; t3.fixedSize = true; t3.nullable = true; t3.literalPrefix = null; t3.literalSuffix = null; types.add(t3);
        TypeInfo t4 = new TypeInfo(); t4.typeName = "DATE"; t4.dataType = 91; t4.precision = 3; t4.createFormat = "DATE"; t4.createParams = null; t4.localTypeName = "DATE"; t4.fixedSize = true; t4.nullable = true; t4.literalPrefix = null; t4.literalSuffix = null; types.add(t4);
        TypeInfo t5 = new TypeInfo(); t5.typeName = "TIME"; t5.dataType = 92; t5.precision = 5; t5.createFormat = "TIME"; t5.createParams = null; t5.localTypeName = "TIME"; t5.fixedSize = true; t5.nullable = true; t5.literalPrefix = null; t5.literalSuffix = null; types.add(t5);
        // TIMESTAMP keeps a provider-specific data type code, with 93, the JDBC TIMESTAMP code,
        // kept separately as its JDBC type.
        TypeInfo t6 = new TypeInfo(); t6.typeName = "TIMESTAMP"; t6.dataType = 132184; t6.baseDataType = 93; t6.precision = 8; t6.createFormat = "TIMESTAMP"; t6.createParams = null; t6.localTypeName = "TIMESTAMP_TZ"; t6.fixedSize = true; t6.nullable = true; t6.literalPrefix = null; t6.literalSuffix = null; types.add(t6);
        return types;
    }

    @Override
    public void createTable(TableName table, boolean isTemp) throws Exception {
        // Any failure while reading columns is treated as the table not existing, so nothing is
        // run.
        boolean tableExists = false;
        try {
            ColumnInfo[] cols = getColumns(table.getName(), table.getPrefix(), table.getValue(), null);
            tableExists = (cols != null && cols.length > 0);
        } catch (Exception ignored) {}

        if (tableExists) {
            // When the table already has columns, a select on it is built and executed; no table
            // is created here.
            SelectCommand sel = new SelectCommand(null);
            sel.setTable(table);

            SqlBuilder builder = SqlBuilder.create();
            builder.setNode(sel);

            ExecutableCommand dropCmd = new ExecutableCommand(SqlCommand.parse(builder.build()), 1);
            executeCommand(dropCmd, null, 0);
        }
    }
}
