/*
 * Callback that receives a request context and a flag marking whether the visit is an insert.
 */
package MideNia;

abstract interface ItemVisitor
{
  public abstract void visit(RequestContext context, boolean isInsert)
    throws DriverException;
}
