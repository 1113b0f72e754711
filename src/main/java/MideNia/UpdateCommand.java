/*
 * Builds a BaseCommand with its verb set to UPDATE.
 */
package MideNia;

/**
 * A UPDATE command.
 */
public class UpdateCommand extends BaseCommand {

	public UpdateCommand(NodeOwner owner) {
		super(owner);
		verb = "UPDATE";
	}
}
