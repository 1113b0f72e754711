package MideNia;

/**
 * One row of a dialect's type table. dataType is the java.sql.Types code (or a custom one, then
 * baseDataType is the standard code behind it); createFormat is the DDL text, "{0}" the length or
 * precision and "{1}" the scale, which createParams names.
 */
public class TypeInfo {

	public String typeName;
	public int dataType;
	/**
	 * Used only when dataType is a custom code.
	 */
	public int baseDataType;
	public int precision;
	public String createFormat;
	public String createParams;
	public String localTypeName;
	/**
	 * These defaults and limits are held as text; precision is the only numeric one.
	 */
	public String defaultPrecision;
	public String defaultScale;
	public String maxPrecision;
	public String maxScale;
	public String maximumScale;
	public String minimumScale;
	public String literalPrefix;
	public String literalSuffix;
	public boolean fixedSize;
	public boolean supported;
	public boolean nullable;
	public boolean caseSensitive;
	public String[] aliases;
}
