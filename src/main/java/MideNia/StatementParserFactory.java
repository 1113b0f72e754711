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
    * @param tokenizer the node that forms a statement
    * @return the statement for the node's keyword, or null if the node
    *         already has one
    * @throws ScriptException when the keyword is not recognized
    */
   public static Statement createParser(StatementNode tokenizer) throws ScriptException
   {
      Statement parser = null;
      String name = tokenizer.getKeyword();
      // A node that already has a statement is left alone, so calling this again for the same node
      // does not parse it twice or add it to its parent twice.
      if (tokenizer.statement != null)
      {
         return null;
      }
      // Keywords are matched only on script tags; any other tag falls through to the final
      // exception.
      if (ScriptTags.isScriptTag(tokenizer.getTagName()))
      {
         // The first match wins, so the order of these checks matters whenever two keyword sets
         // overlap.
         if (etc.KEYWORDS.matches(name))
         {
            parser = new etc(tokenizer);
         }
         else if (kvc.KEYWORDS.matches(name))
         {
            parser = new kvc(tokenizer);
         }
         else if (lvc.KEYWORDS.matches(name))
         {
            parser = new lvc(tokenizer);
         }
         else if (SetElement.setNames.matches(name))
         {
            parser = new SetElement(tokenizer);
         }
         else if (FfcOptionTag.KEYWORDS.matches(name))
         {
            parser = new FfcOptionTag(tokenizer);
         }
         else if (rrc.KEYWORDS.matches(name))
         {
            parser = new rrc(tokenizer);
         }
         else if (jsc.KEYWORDS.matches(name))
         {
            parser = new jsc(tokenizer);
         }
         else if (ssc.KEYWORDS.matches(name))
         {
            parser = new ssc(tokenizer);
         }
         else if (LastTag.tagNames.matches(name))
         {
            parser = new LastTag(tokenizer);
         }
         else if (uvc.KEYWORDS.matches(name))
         {
            parser = new uvc(tokenizer);
         }
         else if (dvc.KEYWORDS.matches(name))
         {
            parser = new dvc(tokenizer);
         }
         else if (btc.KEYWORDS.matches(name))
         {
            parser = new btc(tokenizer);
         }
         else if (ctc.KEYWORDS.matches(name))
         {
            parser = new ctc(tokenizer);
         }
         else if (fuc.KEYWORDS.matches(name))
         {
            parser = new fuc(tokenizer);
         }
         else if (mrc.KEYWORDS.matches(name))
         {
            parser = new mrc(tokenizer);
         }
         else if (jvc.KEYWORDS.matches(name))
         {
            parser = new jvc(tokenizer);
         }
         else if (prc.KEYWORDS.matches(name))
         {
            parser = new prc(tokenizer);
         }
         else if (avc.KEYWORDS.matches(name))
         {
            parser = new avc(tokenizer);
         }
         else if (gsc.KEYWORDS.matches(name))
         {
            parser = new gsc(tokenizer);
         }
         else if (ksc.KEYWORDS.matches(name))
         {
            parser = new ksc(tokenizer);
         }
         else if (lsc.KEYWORDS.matches(name))
         {
            parser = new lsc(tokenizer);
         }
         else if (luc.KEYWORDS.matches(name))
         {
            parser = new luc(tokenizer);
         }
         else if (kuc.KEYWORDS.matches(name))
         {
            parser = new kuc(tokenizer);
         }
         else if (ConditionTag.tagNames.matches(name))
         {
            parser = new ConditionTag(tokenizer);
         }
         else if (qvc.KEYWORDS.matches(name))
         {
            parser = new qvc(tokenizer);
         }
         else if (rsc.KEYWORDS.matches(name))
         {
            parser = new rsc(tokenizer);
         }
         else if (rvc.KEYWORDS.matches(name))
         {
            parser = new rvc(tokenizer);
         }
         else if (tuc.KEYWORDS.matches(name))
         {
            parser = new tuc(tokenizer);
         }
         else if (qrc.KEYWORDS.matches(name))
         {
            parser = new qrc(tokenizer);
         }
         else if (crc.KEYWORDS.matches(name))
         {
            parser = new crc(tokenizer);
         }
         else if (RssItemTag.NAMES.matches(name))
         {
            // an attribute starting with "op" makes this an option tag instead
            boolean found = false;
            // Any attribute whose name starts with "op", in any case, turns an item tag into an
            // option tag in item syntax.
            Enumeration atts = tokenizer.attributes.elements();
            while (atts.hasMoreElements())
            {
               String att = ((TagAttribute) atts.nextElement()).getName();
               if (att.toLowerCase().startsWith("op"))
               {
                  found = true;
                  break;
               }
            }
            if (!found)
            {
               parser = new RssItemTag(tokenizer);
            }
            else
            {
               FfcOptionTag opt = new FfcOptionTag(tokenizer);
               opt.setItemSyntax(true);
               parser = opt;
            }
         }
         else if (guc.KEYWORDS.matches(name))
         {
            parser = new guc(tokenizer);
         }
         else if (zrc.KEYWORDS.matches(name))
         {
            parser = new zrc(tokenizer);
         }
         else if (fsc.KEYWORDS.matches(name))
         {
            parser = new fsc(tokenizer);
         }
         else if (gvc.KEYWORDS.matches(name))
         {
            parser = new gvc(tokenizer);
         }
         else if (atc.KEYWORDS.matches(name))
         {
            parser = new atc(tokenizer);
         }
         else if (ValidateTag.NAMES.matches(name))
         {
            parser = new ValidateTag(tokenizer);
         }
         else if (Connection.getRegistry().containsKey(name))
         {
            parser = new RegisteredStatement(tokenizer);
         }
         else
         {
            throw new ScriptException("rsb:parse",
               "Could not recognize the keyword '" + name
               + "'. Please verify the keyword name.", tokenizer);
         }
         // The statement is stored before the node is attached to its parent, and only containers
         // collect children. A node whose parent has no container statement is not attached
         // anywhere.
         tokenizer.statement = parser;
         if (tokenizer.getParent() != null
            && tokenizer.getParent().statement instanceof ContainerStatement)
         {
            ContainerStatement paramParser = (ContainerStatement) tokenizer.getParent().statement;
            paramParser.addChild(tokenizer);
         }
         return parser;
      }
      throw new ScriptException("rsb:parse",
         "Could not recognize the keyword '" + tokenizer.getTagName()
         + "'. Please verify the keyword name.", tokenizer);
   }
}
