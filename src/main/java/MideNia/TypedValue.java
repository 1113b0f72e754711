package MideNia;

import java.sql.Types;

/**
 * A value with its kind.
 */
public class TypedValue {

	private final ValueType type;
	private final Object value;

	public TypedValue(ValueType type, Object value) {
		this.type = type;
		this.value = value;
	}

	/** A value of a java.sql.Types type; the type name is not kept. */
	public TypedValue(int sqlType, Object value, String typeName) {
		this(typeOf(sqlType), value);
	}

	public static TypedValue nullValue() {
		return new TypedValue(ValueType.NULL, null);
	}

	public ValueType getType() {
		return type;
	}

	public Object getValue() {
		return value;
	}

	/** The value's text, or the default when there is no value. */
	public String asString(String dflt) {
		// A null value gives the default whatever the kind.
		return value == null ? dflt : value.toString();
	}

	private static ValueType typeOf(int sqlType) {
		switch (sqlType) {
		case Types.NULL:
			return ValueType.NULL;
		// BIT counts as a number, not a boolean.
		case Types.BIT, Types.TINYINT, Types.SMALLINT, Types.INTEGER, Types.BIGINT, Types.FLOAT, Types.REAL, Types.DOUBLE,
				Types.NUMERIC, Types.DECIMAL:
			return ValueType.NUMBER;
		case Types.CHAR, Types.VARCHAR, Types.LONGVARCHAR, Types.NCHAR, Types.NVARCHAR, Types.LONGNVARCHAR, Types.CLOB:
			return ValueType.STRING;
		case Types.BOOLEAN:
			return ValueType.BOOLEAN;
		case Types.DATE, Types.TIME, Types.TIMESTAMP:
			return ValueType.DATETIME;
		case Types.BINARY, Types.VARBINARY, Types.LONGVARBINARY, Types.BLOB:
			return ValueType.BINARY;
		// Any other code, custom codes included, gives UNKNOWN.
		default:
			return ValueType.UNKNOWN;
		}
	}
}
