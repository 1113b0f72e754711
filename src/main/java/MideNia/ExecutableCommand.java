package MideNia;

/**
 * A command ready to be prepared and run by a connection, with its flags.
 */
public class ExecutableCommand {

	protected final SqlCommand command;
	protected final int flags;

	public ExecutableCommand(SqlCommand command, int flags) {
		this.command = command;
		this.flags = flags;
	}

	public String getText() throws Exception {
		return command.getText();
	}
}
