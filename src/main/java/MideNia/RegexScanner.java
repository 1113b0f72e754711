/*
 * Wraps a Matcher over a source string and tracks the current and previous match bounds. The
 * constructor and reset rewind the matcher and at once try one find, so isMatched reports whether
 * any match exists; later find calls advance and record bounds only on success.
 */
package MideNia;

import java.util.regex.Matcher;

class RegexScanner {

	private Matcher matcher = null;
	private int matchStart = 0;
	private int matchEnd = 0;
	private int previousEnd = 0;
	private boolean matched = false;
	private String source = "";

	public RegexScanner(String source_, Matcher matcher_) {
		this.source = source_;
		this.matcher = matcher_;
		reset();
	}

	public boolean isMatched() {
		return this.matched;
	}

	public boolean find() {
		boolean matchfound = false;
		if( matcher != null ) {
			matchfound = this.matcher.find();
			if(matchfound) {
				previousEnd = matchEnd;
				matchStart = this.matcher.start();
				matchEnd = this.matcher.end();
			}
		}
		return matchfound;
	}

	public String group(int indx) {
		return this.matcher.group(indx);
	}

	public void reset() {
		if(matcher != null) {
			this.matcher.reset();
		}
		matchStart = 0;
		matchEnd = 0;
		previousEnd = 0;

		this.matched = find();
	}
}
