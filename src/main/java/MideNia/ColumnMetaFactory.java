package MideNia;

import java.sql.Types;

/**
 * Turns column metadata into DDL column specs.
 */
public final class ColumnMetaFactory {

	private ColumnMetaFactory() {
	}

	/** Name, key and type name; the length or precision as size for character, binary and decimal types, the scale for decimals. */
	public static ColumnSpec toSpec(ColumnInfo column) {
		ColumnSpec spec = new ColumnSpec(column.getName(), column.isKey());
		spec.type = column.typeName;
		switch (column.getDataType()) {
		// Decimals set the scale and then fall into the size case; other types leave size and
		// scale null.
		case Types.DECIMAL, Types.NUMERIC:
			// Example: DECIMAL(10,2) gives size "10" and scale "2".
			spec.scale = "" + column.getScale();
			// falls through to the size
		case Types.CHAR, Types.VARCHAR, Types.BINARY, Types.VARBINARY:
			spec.size = "" + column.getLength();
		}
		return spec;
	}
}
