package MideNia;

import java.util.LinkedList;

/**
 * The pages of a read by offset: the queue of "rows@next" tokens still to read (each the offset of
 * its page), with the offset and size of the pages.
 */
public class PagedProvider extends LinkedList<String> implements PageProvider {

	protected int offset;
	protected int pageSize;

	@Override
	public void addPage(String token) {
		// Added at the tail, so pages are read in the order they were queued.
		add(token);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/** The offset the token gives; 0 for a token that is no number (parsed[0] is then 0, else 1). */
	public static int parseOffset(String token, int[] parsed) {
		// Set before parsing, so parsed[0] tells a real "0" apart from text that is no number.
		parsed[0] = StringUtils.isInteger(token) ? 1 : 0;
		return StringUtils.toInt(token, 0);
	}
}
