/*
 * Builds a named PRIMARY KEY constraint clause from the columns flagged as primary keys, quoting
 * names with a copy of the given or default dialect.
 */
package MideNia;

/**
 * Generates a PRIMARY KEY clause from a column list.
 */
class PrimaryKeyConstraint extends NodeOwner {
  private SqlDialect dialect;
  private TableName table;

  public PrimaryKeyConstraint(SqlDialect dialect) {
    if (dialect == null)
      this.dialect = SqlDialect.DEFAULT.copy();
    else
      this.dialect = dialect.copy();
  }

  /**
   * Sets the target table, used in the constraint name.
   *
   * @param table the table path
   */
  public void setTable(TableName table) {
    this.table = table;
  }

  @Override
  public String createConstraint(ObjectList<ColumnSpec> columns) throws Exception {
    StringBuilder keys;
    String txt;

    keys = new StringBuilder();
    for (ColumnSpec col : columns) {
      if (col.isPrimaryKey) {
        // Quoted key names are joined in column order with a comma and a space, so flagged columns
        // a and b give the two quoted names separated by ", ".
        if (keys.length() > 0)
          keys.append(", ");
        keys.append(dialect.quote(col.name));
      }
    }
    if (keys.length() > 0) {
      StringBuilder b = new StringBuilder();
      b.append("CONSTRAINT pk_");
      // The name is pk_, then the first 8 characters of a hash of the rendered table (empty when
      // no table is set) joined by an underscore to the key list, then an underscore and 8
      // characters of a unique suffix.
      b.append(StringUtils.hash((table != null ? table.render() : "") + "_" + keys.toString()).substring(0, 8));
      b.append("_").append(StringUtils.uniqueSuffix().substring(0, 8));
      b.append(" PRIMARY KEY(").append(keys.toString()).append(")");
      txt = b.toString();
    }
    else {
      // When no column is a primary key, the result is null rather than an empty clause.
      txt = null;
    }
    return txt;
  }
}
