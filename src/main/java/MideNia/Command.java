package MideNia;

/**
 * What a request runs: the path of a script or the name of an operation.
 */
public class Command {

	protected String target;

	public Command(String target) {
		// Nothing here checks whether this is a script path or an operation name.
		this.target = target;
	}

	public String getTarget() {
		return target;
	}
}
