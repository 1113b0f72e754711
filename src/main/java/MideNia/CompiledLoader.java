package MideNia;

/**
 * A script already parsed, found by its file name in the context's repository when first prepared.
 */
public class CompiledLoader extends SourceLoader {

	protected String name;
	protected String buildOptions;
	protected SourceLoader script;

	public CompiledLoader(String name, String buildOptions) {
		this.name = name;
		this.buildOptions = buildOptions;
	}

	public boolean isPrepared() {
		return script != null;
	}

	public void prepare(RequestContext context) throws DriverException {
		script = (SourceLoader) context.getRepository().find(HtmlUtils.getFileName(name), 5);
		// A missing script fails here, at prepare, rather than at execute.
		if (script == null)
			throw new DriverException("rsb:load", "Could not find the compiled script " + name + ".");
	}

	@Override
	public void execute(RequestContext context) throws DriverException {
		// prepare must have run first, because script is null until then.
		script.execute(context);
	}
}
