package MideNia;

/**
 * Takes the pages of a read that are queued for later rounds, each as a "rows@next" token.
 */
public interface PageProvider {

	void addPage(String token);
}
