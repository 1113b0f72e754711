/*
 * Turns a parsed StatementNode into the Statement subclass chosen by its keyword. The keyword is
 * tested against each class's keyword set in a fixed order, and the first match wins. Names
 * registered with Connection are tried last, and anything else raises ScriptException. A node that
 * already has a statement yields null, and a node whose tag is not a script tag always raises. A
 * new statement is stored on the node and attached to the parent's statement when that parent is a
 * ContainerStatement.
 */
package MideNia;

import java.util.Enumeration;

/**
 * Statement parser factory. Takes a {@link StatementNode} and determines the
 * appropriate statement for its keyword.
 * 
 */
public class StatementParserFactory
{
   /**
    * Creates the appropriate {@link Statement} based on a 
    * {@link StatementNode}.
    * 
    * @param node the node that forms a statement
    * @return the statement for the node's keyword, or null if the node
    *         already has one
    * @throws ScriptException when the keyword is not recognized
    */
   public static Statement createParser(StatementNode node) throws ScriptException
   {
      Statement parser = null;
      String name = node.getKeyword();
      // A node is parsed only once: because node.statement is set below, a second call returns
      // null and never adds the node to its parent's container again.
      if (node.statement != null)
      {
         return null;
      }
      // Only script tags go through keyword matching; for any other tag, control goes to the final
      // throw, which reports the tag name rather than the keyword.
      if (ScriptTags.isScriptTag(node.getTagName()))
      {
         // The order of this chain matters: a keyword present in two sets always goes to the class
         // tested earlier.
         if (CallTag.KEYWORDS.matches(name))
         {
            parser = new CallTag(node);
         }
         else if (EnumTag.KEYWORDS.matches(name))
         {
            parser = new EnumTag(node);
         }
         else if (Block.KEYWORDS.matches(name))
         {
            parser = new Block(node);
         }
         else if (SetElement.setNames.matches(name))
         {
            parser = new SetElement(node);
         }
         else if (FfcOptionTag.KEYWORDS.matches(name))
         {
            parser = new FfcOptionTag(node);
         }
         else if (rrc.KEYWORDS.matches(name))
         {
            parser = new rrc(node);
         }
         else if (jsc.KEYWORDS.matches(name))
         {
            parser = new jsc(node);
         }
         else if (ssc.KEYWORDS.matches(name))
         {
            parser = new ssc(node);
         }
         else if (LastTag.tagNames.matches(name))
         {
            parser = new LastTag(node);
         }
         else if (uvc.KEYWORDS.matches(name))
         {
            parser = new uvc(node);
         }
         else if (dvc.KEYWORDS.matches(name))
         {
            parser = new dvc(node);
         }
         else if (btc.KEYWORDS.matches(name))
         {
            parser = new btc(node);
         }
         else if (ctc.KEYWORDS.matches(name))
         {
            parser = new ctc(node);
         }
         else if (fuc.KEYWORDS.matches(name))
         {
            parser = new fuc(node);
         }
         else if (mrc.KEYWORDS.matches(name))
         {
            parser = new mrc(node);
         }
         else if (jvc.KEYWORDS.matches(name))
         {
            parser = new jvc(node);
         }
         else if (prc.KEYWORDS.matches(name))
         {
            parser = new prc(node);
         }
         else if (avc.KEYWORDS.matches(name))
         {
            parser = new avc(node);
         }
         else if (gsc.KEYWORDS.matches(name))
         {
            parser = new gsc(node);
         }
         else if (ksc.KEYWORDS.matches(name))
         {
            parser = new ksc(node);
         }
         else if (lsc.KEYWORDS.matches(name))
         {
            parser = new lsc(node);
         }
         else if (luc.KEYWORDS.matches(name))
         {
            parser = new luc(node);
         }
         else if (kuc.KEYWORDS.matches(name))
         {
            parser = new kuc(node);
         }
         else if (ConditionTag.tagNames.matches(name))
         {
            parser = new ConditionTag(node);
         }
         else if (qvc.KEYWORDS.matches(name))
         {
            parser = new qvc(node);
         }
         else if (rsc.KEYWORDS.matches(name))
         {
            parser = new rsc(node);
         }
         else if (rvc.KEYWORDS.matches(name))
         {
            parser = new rvc(node);
         }
         else if (tuc.KEYWORDS.matches(name))
         {
            parser = new tuc(node);
         }
         else if (qrc.KEYWORDS.matches(name))
         {
            parser = new qrc(node);
         }
         else if (crc.KEYWORDS.matches(name))
         {
            parser = new crc(node);
         }
         else if (RssItemTag.NAMES.matches(name))
         {
            // an attribute starting with "op" makes this an option tag instead
            boolean found = false;
            Enumeration atts = node.attributes.elements();
            while (atts.hasMoreElements())
            {
               String att = ((TagAttribute) atts.nextElement()).getName();
               // The name is lowercased before the test, so attributes such as OPTION or Option
               // count as well.
               if (att.toLowerCase().startsWith("op"))
               {
                  found = true;
                  break;
               }
            }
            if (!found)
            {
               parser = new RssItemTag(node);
            }
            else
            {
               // The option tag is flagged for item syntax so that it can tell it came from an
               // item-style tag.
               FfcOptionTag opt = new FfcOptionTag(node);
               opt.setItemSyntax(true);
               parser = opt;
            }
         }
         else if (guc.KEYWORDS.matches(name))
         {
            parser = new guc(node);
         }
         else if (zrc.KEYWORDS.matches(name))
         {
            parser = new zrc(node);
         }
         else if (fsc.KEYWORDS.matches(name))
         {
            parser = new fsc(node);
         }
         else if (gvc.KEYWORDS.matches(name))
         {
            parser = new gvc(node);
         }
         else if (atc.KEYWORDS.matches(name))
         {
            parser = new atc(node);
         }
         else if (ValidateTag.NAMES.matches(name))
         {
            parser = new ValidateTag(node);
         }
         else if (Connection.getRegistry().containsKey(name))
         {
            parser = new RegisteredStatement(node);
         }
         else
         {
            throw new ScriptException("rsb:parse",
               "Could not recognize the keyword '" + name
               + "'. Please verify the keyword name.", node);
         }
         // The statement is stored before the parent is checked, so it is in place when the
         // container receives the node.
         node.statement = parser;
         // A parent that has not been parsed yet has a null statement, which fails instanceof, so
         // the child is then not attached to any container.
         if (node.getParent() != null
            && node.getParent().statement instanceof ContainerStatement)
         {
            ContainerStatement container = (ContainerStatement) node.getParent().statement;
            container.addChild(node);
         }
         return parser;
      }
      throw new ScriptException("rsb:parse",
         "Could not recognize the keyword '" + node.getTagName()
         + "'. Please verify the keyword name.", node);
   }
}
