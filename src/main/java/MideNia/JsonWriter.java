/*
 * Streams records as JSON text. writeHeader opens an object holding one named array, each
 * writeRecord appends one object of column keys to string or string-array values, and writeFooter
 * closes the array and object. The output buffer and separator are shared across these calls, so
 * they must run in that order. The buffer is flushed and cleared after every record. When the
 * jsonp output value is true, no array opening or closing is written.
 */
package MideNia;

import java.util.Vector;

public class JsonWriter extends BaseWriter {
	/**
	 * Set by writeHeader when the ex_non_rss option is present; writeColumns then skips columns
	 * whose prefix is "rss".
	 */
	private boolean nonRssOnly = false;

	/**
	 * Empty until the first record is written, so only records after the first get a leading
	 * comma.
	 */
	private String separator = "";
	
	private Vector columns;

	/**
	 * Holds text not yet sent; flushOutput clears it after a successful write.
	 */
	protected StringBuffer output = new StringBuffer();

	private void writeColumns(RequestInput input) throws DriverException {
		if ((useDefaultColumns))
			columns = defaultColumns();
		else 
			columns = input.listNames(null, false);

		boolean first = true;
		for (int i = 0; i < columns.size(); i++) {
			String name = (String) columns.elementAt(i);

			ColumnDetail columnDetail = HtmlUtils.parseColumn(name);
			// Names that HtmlUtils cannot parse are skipped.
			if (columnDetail == null)
				continue;
			if (columnDetail.prefix != null && columnDetail.prefix.equals("rss")
					&& nonRssOnly)
				continue;

			// With a non-empty selection, a column is kept only if its name is selected or "*" is
			// present.
			if (selectedColumns.size() > 0) {
				if (!selectedColumns.containsKey(columnDetail.name) && !selectedColumns.containsKey("*"))
					continue;
			}
			// first stays true while columns are skipped, so the comma goes only before the second
			// pair actually written.
			if (!first)
				output.append(",");
			else
				first = false;

			// The key is the column alias if there is one, otherwise the raw name.
			output.append("\"" + escapeJson(StringUtils.coalesce(getColumnAlias(columnDetail.name), name)) + "\":");

			Vector values = input.getValues(name, true);

			// Null becomes JSON null and one value becomes a string. Anything else, including an
			// empty vector, becomes an array, so ["a","b"] is written as ["a","b"] and an empty
			// vector as []. All values are written as strings.
			if (values == null)
				output.append("null");
			else if (values.size() == 1) {
				output.append("\"" + escapeJson((String) values.elementAt(0))
						+ "\"");
			} else {
				output.append("[");
				for (int i2 = 0; i2 < values.size(); i2++) {
					if (i2 != 0)
						output.append(",");
					output.append("\""
							+ escapeJson((String) values.elementAt(i2)) + "\"");
				}
				output.append("]");
			}
		}
	}

    @Override
    public void writeRecord(RequestContext context, RequestInput input)
            throws DriverException {
        output.append(separator + "{");
        writeColumns(input);
        output.append("}");
        // From here on, each later record starts with ",\n".
        separator = ",\n";

        flushOutput(context);
    }

    protected void flushOutput(RequestContext context) throws DriverException {
        try {
            byte[] b = ByteUtils.encode(output.toString());

            // With no output stream the bytes are not written, yet the buffer is still cleared.
            if (context.outputStream != null) {
                context.outputStream.write(b);
                context.outputStream.flush();
            }
            output.setLength(0);
        } catch (Exception exception) {
            // Any failure is wrapped in a DriverException, and the buffer is then left uncleared.
            throw new DriverException(
                    "rsb:json_repsonse",
                    "Unable to write JSON to the response."
                            + "The write failed because of the following error."
                            + StringUtils.errorMessage(exception)
            );
        }
    }

	protected String escapeJson(String txt) {
		// Null and empty input both yield "".
		if (txt == null || txt.length() <= 0)
			return "";

		int length = txt.length();

		char c = (char) 0;
		char last = (char) 0;
		StringBuffer data = new StringBuffer();
		for (int i = 0; i < length; i++) {
			// last holds the previous input character, which is used by the "</" check.
			last = c;
			c = txt.charAt(i);
			switch (c) {
			case '\\':
			case '"':
				data.append('\\').append(c);
				break;
			case '/':
				// escape "</" so the output cannot close an enclosing script tag
				if (last == '<')
					data.append('\\');
				data.append(c);
				break;
			case '\b':
				data.append("\\b");
				break;
			case '\t':
				data.append("\\t");
				break;
			case '\n':
				data.append("\\n");
				break;
			case '\f':
				data.append("\\f");
				break;
			case '\r':
				data.append("\\r");
				break;
			default:
				if (c < ' ' || (c >= '\u0080' && c < '\u00a0')
						|| (c >= '\u2000' && c < '\u2100')) {
					// The "000" prefix pads the hex, and substring keeps the last four digits.
					String hex = "000" + HtmlUtils.toHex(ByteUtils.toBytes(c, 4));
					data.append("\\u" + hex.substring(hex.length() - 4));
				} else {
					data.append(c);
				}
			}
		}
		return data.toString();
	}

    @Override
    public void writeHeader(RequestContext context) throws DriverException {
        // With jsonp, only the base header is written, and the rss filter, filename and array
        // opening are skipped.
        if (StringUtils.parseBoolean(context.getOutputItem().getValue("jsonp"), false)) {
            super.writeHeader(context);
            return;
        } else {
            super.writeHeader(context);
        }
        if (HtmlUtils.hasOption("ex_non_rss", context.settings)) {
            nonRssOnly = true;
        }

        // Defaults to rssbus.json, or becomes the title plus ".json", so the title "Orders" gives
        // Orders.json.
        String filename = "rssbus.json";

        String title = context.getOutputItem().getValue("rss:title");
        if (title != null) {
            filename = title + ".json";
        }

        // The download filename is set only when an _httpheaders object exists.
        if (context.getObject("_httpheaders") != null)
            context.getObject("_httpheaders").put("Content-Disposition", "attachment; filename=" + filename);

        String arrayName = context.getOutputItem().getValue("odata:jsonarrayname");
        // Falls back to "items", so the header opens {"items":[.
        if (StringUtils.isNullOrEmpty(arrayName)) {
            arrayName = "items";
        }
        // addparen wraps the whole object in parentheses; writeFooter checks the same option to
        // close it.
        if (HtmlUtils.hasOption("addparen", context.settings)) {
            output.append("({\"" + arrayName + "\":[");
        } else {
            output.append("{\"" + arrayName + "\":[");
        }
    }

    /** Closes the array and object that writeHeader opened, then flushes what is left. */
    @Override
    public void writeFooter(RequestContext context) throws DriverException {
        // Mirrors writeHeader, so jsonp output gets no closing brackets.
        if (!StringUtils.parseBoolean(context.getOutputItem().getValue("jsonp"), false)) {
            output.append(HtmlUtils.hasOption("addparen", context.settings) ? "]})" : "]}");
        }
        flushOutput(context);
    }
}
