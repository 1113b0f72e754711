/*
 * Picks and builds a loader for a script, template or compiled unit from a path with an optional
 * protocol prefix, then runs it in a child request context. The constructor strips the prefix,
 * resolves the path and chooses the loader kind. visit wires a child context that shares state and
 * selected globals with the caller, feeds it the query input, executes the loader and merges any
 * paged results collected while it ran. The child reports back through onChildCompleted, which
 * forwards the output to the parent handler and records paged inputs; it relies on the fields
 * visit sets.
 */
package MideNia;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

/*--------------------------------------------------------------------------*
      Class ResourceLoader                                           
//
//    Loads a resource by the specified path.             
 *--------------------------------------------------------------------------*/     
public class ResourceLoader implements ResultHandler, ItemVisitor    {

    private String             csFq          = null;
    private ResultHandler      parent        = null;
    private RequestContext     context       = null;
    private RequestInput       input         = null;
    private RequestInput       prevInput     = null;
    private RequestInput       output        = null;
    private boolean            childCompleted = false;
    private String              path = "";

	protected SourceLoader loader;  
	protected Vector           results       = new Vector();
    protected RequestInput     mainQueryInput= new RequestInput();

// Constructors -------------------------------------------------------------
   public ResourceLoader(RequestContext oContext, String sPath, String buildOptions) throws DriverException    {
	   // Only the first matching prefix is stripped; a path without a known prefix is used as
	   // given.
	   boolean isJar = false, isTpl = false, isCompiled = false, isDb = false, isResource = false;

       // check protocol
       if (sPath.startsWith("resource://"))   {
        	isResource = true;
        	path = sPath.substring("resource://".length());
       }
       else if (sPath.startsWith("jar://"))  {
		   isJar = true;
		   path = sPath.substring("jar://".length());
	   }
       else if (sPath.startsWith("compiled://"))  {
		   isCompiled = true;
		   path = sPath.substring("compiled://".length());
	   }
       else if (sPath.startsWith("database://"))  {
    	   isDb = true;
           path = sPath.substring("database://".length());
       }
       else if (sPath.startsWith("template://"))  {
           isTpl = true;
           path = sPath.substring("template://".length());
       } else
    	   path = sPath; // no explicit protocol !

       // The prefix-stripped path is resolved against mainQueryInput before any loader is chosen.
       csFq = HtmlUtils.resolvePath(path, mainQueryInput);

       // templates can be set without explicit protocol !
       if (isTpl == false && csFq != null &&
    	   (csFq.endsWith(".xlsx") || csFq.endsWith(".xltx")))
    	   isTpl = true;

       if(isCompiled)  //precompiled
           loader = new CompiledLoader(csFq, buildOptions);

       else if(isDb)  { //from database
           loader = new ScriptLoader(null);
           ((ScriptLoader)loader).loadSource(null, csFq, HtmlUtils.readDatabaseSource(oContext, csFq), null, null);
       }
       else if(isTpl)  { //template
           // First ask the context for the template; otherwise load it by its path.
           InputStream unit = (oContext == null) ? null : oContext.openTemplate(csFq);
           // When the context provides a stream, the loader is given the path's parent directory
           // instead of buildOptions and reads from that stream; otherwise it loads by path.
           if(unit!=null)  {
               loader = new TemplateLoader(csFq, new File(csFq).getParent());
               ((TemplateLoader)loader).loadFrom(unit);
           }
           else  {
               loader = new TemplateLoader(csFq, buildOptions);
               (((TemplateLoader)loader)).load();
           }
       }

       else if(isJar)  { //from Jar
           // Jar sources are loaded with caching turned off on the loader.
           loader = new ScriptLoader(null);
           ((ScriptLoader)loader).cacheable = false;
           ((ScriptLoader)loader).loadSource(null, csFq, HtmlUtils.readJarSource(csFq), null, null);
       }
       else if(isResource) {
           loader = new ScriptLoader(null);
           ((ScriptLoader)loader).loadSource(null, csFq, HtmlUtils.readResourceSource(csFq), null, null);
       }
       else  {//ask the context first, then try the file system
           // Unprefixed paths try, in order: source text from the context, an existing file, a
           // repository entry by base name and extension, and finally a plain file load.
           String source = (oContext == null) ? null : oContext.getSource(csFq);
           if(source!=null)  {
               String wd = new File(csFq).getParent();
               loader = new ScriptLoader(null);
               ((ScriptLoader)loader).loadSource(wd, csFq, source, null, null);
           }
           else  {//check if it is a filename
               String sFN = csFq;
               // An empty path skips the existence check and goes to the repository lookup.
               boolean isFile = (sFN.length() > 0) && new File(sFN).exists();
    
               if(isFile)  { //look in local as a file
                   loader = (StringUtils.isNullOrEmpty(buildOptions)) ?  new ScriptLoader(csFq) : new ScriptLoader(csFq, buildOptions);
                   ((ScriptLoader)loader).loadFile();
               }
               else {//look up in the repository
                   sFN = HtmlUtils.getFileName(csFq);//get only the file name
                   // Only the file-name part is looked up, so a match builds a CompiledLoader from
                   // sFN rather than from the full path.
                   if (oContext != null && oContext.getRepository().find( FileNames.getBaseName(sFN) + "." + FileNames.getExtension(sFN), 5) != null)
                       loader = new CompiledLoader(sFN, buildOptions);
                   else  {
                       // If the repository has no match, the file load is still attempted.
                       loader = (StringUtils.isNullOrEmpty(buildOptions)) ? new ScriptLoader(csFq) : new ScriptLoader(csFq, buildOptions);
                       ((ScriptLoader)loader).loadFile();
                   }
               }
           }
       }
   }

   
   public ResourceLoader(RequestContext oContext, String file) throws DriverException  {
	   this(oContext, file, null);
   }

// Methods ------------------------------------------------------------------

   public void visit(RequestContext oContext, boolean isInsert) throws DriverException  {
       // Compiled loaders are prepared lazily on first visit.
       prepareLoader(oContext);

       OutputStream  childOut  = null, childLog  = null;
	   output = oContext.getOutput();
	   input  = oContext.getInput();
	   parent = oContext.getParent();
	   prevInput = oContext.getPreviousInput();
	   context = oContext;

       //push to stack for recursion detection
       context.shared.loadStack.push(loader.getDefinition());

       // For an insert the child writes to the caller's output and log streams; otherwise both are
       // passed as null.
       if(isInsert)  {
    	   childOut  = oContext.outputStream;
		   childLog  = oContext.getLogStream();
       }
	   RequestContext childContext = context.createChild(this, childOut, childLog);

       //share state with the child context
	   childContext.shared = context.shared;

       //set context globals
       for(int i=0; i<childContext.shared.globalNames.size(); i++)  {
    	   // Only globals listed in the shared globalNames that have a non-null value in the
    	   // caller are copied into the child.
    	   String name = (String)context.shared.globalNames.get(i);
    	   if(context.globals.get(name)!=null)
    		   childContext.globals.put(name, context.globals.get(name));
       }

	   RequestInput theInput = childContext.getSection("_input");

	   // Query input is copied first and the caller's input second into the child's _input
	   // section.
	   theInput.copyFrom(mainQueryInput, true);
	   theInput.copyFrom(input, true);

	   childContext.initialize();
	   // Options are assigned after initialize and refer to the caller's options object.
	   childContext.options = oContext.options;

	   // Results and the completion flag are reset on every visit because onChildCompleted fills
	   // them while execute runs.
	   results = new Vector();
	   childCompleted = false;

       try  {
          loader.execute(childContext);

          // Collected paged inputs are merged into the caller only when at least one was recorded.
          if(results!=null) {
              if(results.size()>0)
                  loader.getDefinition().getPaging().mergeResults(oContext, results);
          }
       }
       finally  {
          // The caller's context is completed only if the child reported completion.
          if(childCompleted)
              context.complete();
          // Popped in finally so the recursion stack stays balanced even when execution throws.
          context.shared.loadStack.pop();

          if(isInsert) {
        	  // On insert the child's streams, which may have been replaced, are handed back to
        	  // the caller.
        	  oContext.outputStream = childContext.outputStream;
        	  oContext.setLogStream(childContext.getLogStream());
          }
       }
   }

   /** Delegates to parent and propagates the current input */
   public void onChildCompleted(RequestContext oContext, RequestInput oInput) throws DriverException {
       //delegate call to parent
	   output.removeValue(null);
	   // output, context and parent are the objects captured in visit, so this callback works only
	   // while a visit is running.
	   output.copyFrom(oInput, false);

	   // Reference comparison: the previous input is copied into the current one only when they
	   // are distinct objects.
	   if(oContext.getCurrentInput() != oContext.getPreviousInput())
		   oContext.getCurrentInput().copyFrom(oContext.getPreviousInput(), true);
	   context.setCurrentInput(oContext.getCurrentInput());
       // Setting this makes visit complete the caller's context in its finally block.
       childCompleted = true;
	   parent.onChildCompleted(context, output);
	   //clean-up temp variables
	   output.removeValue(null);

       if(loader.getDefinition() != null && loader.getDefinition().getPaging() != null)  {
       	boolean small = loader.getDefinition().getPaging().isSmall();
       	// For paged, non-small definitions, the first completion also records a snapshot of the
       	// previous input and every completion records the child's input, e.g. three completions
       	// yield four entries.
       	if(!small && loader.getDefinition().getPaging().paged)  {
       		if(results.size()==0)
       			results.add(RequestInput.copyOf(prevInput, false));

       		results.add(RequestInput.copyOf(oInput, false));
       	}
       }
   }

   private void prepareLoader(RequestContext oContext) throws DriverException  {
       // Only a CompiledLoader needs preparation, and only if it is not already prepared.
       if (loader instanceof CompiledLoader) {
           CompiledLoader compiledLoader = (CompiledLoader)loader;
           if (!compiledLoader.isPrepared())
               compiledLoader.prepare(oContext);
       }
   }
	
} // End class ResourceLoader ==================================================
