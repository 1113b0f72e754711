/*
 * Immutable pair of a name and an optional value, where hasValue tells whether a value was
 * supplied at construction.
 */
package MideNia;

/*--------------------------------------------------------------------------------*/
// Class NamedValue                                                
//
// Purpose:                                                             
//     Holds a name and an optional value    
//
/*--------------------------------------------------------------------------------*/
public final class NamedValue implements Copyable {

    private String name;
    private String value;
    private boolean hasValues;

    public NamedValue(String name)  {

        this.name = name;
        this.value = null;
        this.hasValues = false;
    }

    /**
     * hasValues becomes true even when the value passed is null, so a null value and no value are
     * distinct cases.
     */
    public NamedValue(String name, String value)  {

        this.name = name;
        this.value = value;
        this.hasValues = true;
    }

    public String getName()  {

        return name;
    }

    public String getValue()  {

        return value;
    }

    public boolean hasValue()  {

        return hasValues;
    }

    // creates a new instance, copied from this one
    public Object clone() {
    
    	// The clone uses the matching constructor so the copy reports the same hasValue as the
    	// original.
    	if (hasValues)
        	return new NamedValue(name, value);
    	else 
    		return new NamedValue(name);
    }
}
