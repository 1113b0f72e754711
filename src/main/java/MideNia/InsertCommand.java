/*
 * A command on BaseCommand, for a node owner, whose verb is INSERT.
 */
package MideNia;

/**
 * A INSERT command.
 */
public class InsertCommand extends BaseCommand {

	public InsertCommand(NodeOwner owner) {
		super(owner);
		verb = "INSERT";
	}
}
