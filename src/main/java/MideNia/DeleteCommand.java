/*
 * A BaseCommand with its verb set to DELETE once constructed.
 */
package MideNia;

/**
 * A DELETE command.
 */
public class DeleteCommand extends BaseCommand {

	public DeleteCommand(NodeOwner owner) {
		super(owner);
		verb = "DELETE";
	}
}
