package MideNia;

import java.util.ArrayList;
import java.util.List;

/**
 * Names the columns that an UPDATE or UPSERT ... SELECT sets to NULL: those whose SELECT item at the
 * same place is a constant NULL.
 */
public class NullUpdatesRenderer {

	public String render(BaseNode node) {
		// Other commands, and commands without a SELECT, name no columns.
		if (!(node instanceof UpdateCommand || node instanceof UpsertCommand) || ((BaseCommand) node).getSelect() == null)
			return "";
		List<String> names = new ArrayList<>();
		ObjectList<ExpressionNode> values = ((BaseCommand) node).getSelect().getColumns();
		// Pairs columns and SELECT items by position; anything past the end of the shorter list is
		// not looked at.
		for (int i = 0; i < node.getColumns().size() && i < values.size(); i++)
			if (values.get(i).isConstant() && values.get(i).evaluate().getType() == ValueType.NULL)
				names.add(node.getColumns().get(i).getName());
		// An empty string when no item is a constant NULL.
		return String.join(", ", names);
	}
}
