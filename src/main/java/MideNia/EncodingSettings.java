package MideNia;

/// <summary>
/// Parsers can be configured through instances of this class.
/// </summary>
public abstract class EncodingSettings
{
    /**
     * Uses every default unchanged.
     */
    static final class DefaultEncodingSettings extends EncodingSettings
    {
    }

    /// <summary>
    /// Returns the default instance of the object.
    /// </summary>
    public static final EncodingSettings INSTANCE = new DefaultEncodingSettings();

    /// <summary>
    /// Gets the set of chars used for escaping values.
    /// </summary>
    public char[] getEscapeChars()
    {
        // Each call returns a new array, so callers may change it freely.
        return new char[]{ '\\' };
    }

    /// <summary>
    /// Gets the list of special chars.
    /// </summary>
    public char[] getSpecialChars()
    {
        return new char[]{ '\\' };
    }

    /// <summary>
    /// Gets the set of possible charset names.
    /// </summary>
    public String[] getCharsetNames()
    {
        return new String[]{ "_latin1", "_utf8", "N" };
    }

    /// <summary>
    /// Gets the possible default settings.
    /// </summary>
    public EncodingOptions getDefaultOptions(OptionSource settings) throws Exception
    {
        return EncodingOptions.DEFAULT;
    }

    /// <summary>
    /// Gets the possible value suffixes.
    /// </summary>
    public String[] getTypeSuffixes()
    {
        return new String[]{ "?", "@" };
    }

    /// <summary>
    /// Gets operator characters.
    /// </summary>
    public String getOperatorChars()
    {
        // Each character listed here is treated as an operator character.
        return "!<=>*,+-%/|&";
    }
}
