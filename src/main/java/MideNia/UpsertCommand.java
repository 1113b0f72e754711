/*
 * Command whose verb both constructors set to UPSERT; clone builds a new instance with a null
 * owner and copies this one's state through copyFrom.
 */
package MideNia;

public class UpsertCommand extends BaseCommand {

    public UpsertCommand(NodeOwner propertyOwner) {
        super(propertyOwner);
    	verb = "UPSERT";
    }

    public UpsertCommand(ParentContext parentContext, NodeOwner propertyOwner) throws Exception {
        super(parentContext, propertyOwner);
    	verb = "UPSERT";
    }

    @Override
    public Object clone() {
        UpsertCommand copy = new UpsertCommand(null);
        copy.copyFrom(this);
        return copy;
    }
}
