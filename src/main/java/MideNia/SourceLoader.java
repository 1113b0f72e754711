package MideNia;

import java.util.Vector;

/**
 * A loaded script that runs in a context; it is its own definition.
 */
public abstract class SourceLoader implements Statement {

	protected Paging paging = new Paging();

	public SourceLoader getDefinition() {
		return this;
	}

	public Paging getPaging() {
		return paging;
	}

	/** Whether a definition's results come in pages; the scripts here do not. */
	public static class Paging {
		public boolean paged;

		/**
		 * Small exactly when not paged.
		 */
		public boolean isSmall() {
			return !paged;
		}

		/**
		 * Does nothing; the results are left as they are.
		 */
		public void mergeResults(RequestContext context, Vector results) {
		}
	}
}
