package MideNia;

import java.io.IOException;
import java.util.List;

/**
 * The base of the schema documents built from OData metadata: the document, its paths and its
 * schemas, the helpers the builders share, and generate, which builds and writes a whole document.
 */
public abstract class BaseSchemaGenerator {

	protected boolean awsMode;
	protected double odataVersion = 4.0;
	protected JsonBuilder document = new JsonBuilder();
	protected JsonBuilder paths = new JsonBuilder();
	protected JsonBuilder schemas = new JsonBuilder();

	/** Starts the document and opens its paths and schemas. */
	public abstract void buildDocument(RequestContext rc) throws DriverException;

	protected abstract void addActionOperation(RequestInput ri) throws DriverException;

	protected abstract void addTableOperations(RequestInput ri, boolean ewschema) throws DriverException;

	/**
	 * Builds the document of the items, each table item (odata:table) and action item (odata:action)
	 * in turn, and writes it to the request's output in UTF-8.
	 */
	public void generate(RequestContext rc, List items, boolean ewschema) throws DriverException {
		// buildDocument opens paths and schemas; they stay open until every item has been added
		// below.
		buildDocument(rc);
		for (Object o : items) {
			RequestInput item = (RequestInput) o;
			// An item with both values is treated as a table; an item with neither is skipped.
			if (item.getValue("odata:table") != null)
				addTableOperations(item, ewschema);
			else if (item.getValue("odata:action") != null)
				addActionOperation(item);
		}
		paths.endObject();
		schemas.endObject();
		// Paths and schemas are built apart and put into the document only after they are closed.
		document.putValue("paths", paths.toString(), false);
		document.property("components").startObject().putValue("schemas", schemas.toString(), false).endObject();
		document.endObject();
		try {
			// The document is written in UTF-8.
			rc.outputStream.write(ByteUtils.encode(document.toString()));
		} catch (IOException e) {
			// A write failure is reported as DriverException code "rsb:oas".
			throw new DriverException("rsb:oas", "Unable to write the document: " + e.getMessage());
		}
	}

	/** The i-th value of the name, counting from 0; null when there is none. */
	protected String getIndexedValue(RequestInput ri, String name, int i) {
		// The lookup counts from 1, so i = 0 asks for position 1.
		return ri.getValueAt(name, true, i + 1);
	}

	/** The name with each character that a schema name may not hold replaced by "_". */
	protected String toSchemaName(String name) {
		// E.g. "Order Items#1" becomes "Order_Items_1".
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** Writes the JSON type of the data type into slot 0 and its format, or null, into slot 1. */
	protected void mapDataType(String dataType, String[] typeAndFormat) {
		String type = "string", format = null;
		// Null or unknown types give "string" with no format; datetime and date stay "string" with
		// a format.
		switch (StringUtils.coalesce(StringUtils.toLowerCase(dataType), "")) {
		case "int": case "integer":
			type = "integer";
			format = "int32";
			break;
		case "long": case "bigint":
			type = "integer";
			format = "int64";
			break;
		case "double": case "float":
			type = "number";
			format = "double";
			break;
		// Decimal has no format, unlike double.
		case "decimal":
			type = "number";
			break;
		case "bool": case "boolean":
			type = "boolean";
			break;
		case "datetime":
			format = "date-time";
			break;
		case "date":
			format = "date";
		}
		// The array needs at least two slots.
		typeAndFormat[0] = type;
		typeAndFormat[1] = format;
	}

	/** The key of the responses that are not listed: the error response. */
	protected String defaultResponseKey() {
		return "default";
	}

	/** Extensions of an operation; none are defined, in AWS mode or out of it. */
	protected void appendExtensions(JsonBuilder operation) {
	}

	/** The schema of a single value, written as text. */
	protected void writeValueSchema(JsonBuilder schema, String refPrefix) {
		schema.put("type", "string");
	}

	/** The schemas every document holds: CDataError, which each error response points at. */
	protected void addAdditionalSchemas(JsonBuilder schemas) {
		schemas.putValue("CDataError", "{\"type\":\"object\",\"properties\":{\"error\":{\"type\":\"object\",\"properties\":"
			+ "{\"code\":{\"type\":\"string\"},\"message\":{\"type\":\"string\"}}}}}", false);
	}
}
