/*
 * Sends the eBay call named by the query's operation for the current query row, building the
 * request body from the query's filter values. For an UPDATE on the ItemVariations table it first
 * fetches the existing item with a GetItem call through buildReviseXml. It keeps that item's
 * Variations and ItemId nodes, merges the new Item fields into them and wraps the result in a
 * fresh request document. handleRequest ends by submitting the body as a POST through a paginated
 * eBay request.
 */
package MideNia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds and sends an eBay update call; for ItemVariations the current item is fetched first
 * and merged into the request.
 */
public class EbayItemRequest extends ApiRequestBase implements ValidatingAuth {

    @Override
    public void handleRequest (CallContext context) throws DriverException {
        // init comes before execute, and both run before any of the query fields below are read.
        init(context);
        execute();

        this.context.setValue("query:table", tableName);
        this.context.setValue("callname", queryExecutor.getOperationName());

        Hashtable<String,FilterValue> nodes = queryExecutor.getFilterValues();
        Hashtable<String,FilterValue> auxNodes = queryExecutor.getAuxFilterNodes();
        // Aux filter nodes are added to the main filter table, so on a shared key the aux value
        // replaces the main one.
        nodes.putAll(auxNodes);
        String body = buildRequest(this.context, nodes);

        if (StringUtils.equalsIgnoreCase(tableName, "ItemVariations") && query.getType() == SqlCommandType.UPDATE){
            String itemId = query.getResult().getCurrentRow().getValue("ItemId");
            String sku = query.getResult().getCurrentRow().getValue("SKU");
            // A non-empty SKU identifies the variation; only when it is empty is the
            // VariationSpecificsAggregate value read and used instead.
            boolean useSKU = ! StringUtils.isNullOrEmpty(sku);
            String  variationSpecs = "";
            if (! useSKU){
                variationSpecs = query.getResult().getCurrentRow().getValue("VariationSpecificsAggregate");
            }

            // A separate item carries the GetItem call, so its callname, url and postdata don't
            // overwrite the values this.context holds for the final request.
            ResultItem helperItem = this.requestContext.createItem();
            StringUtils.copyValues(this.context,helperItem,true);

            // The body built from the filters is replaced by the merged request; for any other
            // table or command type it is sent as built.
            body = buildReviseXml(helperItem,itemId,useSKU ? sku : variationSpecs, body, useSKU);
        }

        this.context.setValue("postdata", body);
        this.context.setValue("url", this.context.getValue(context.getInput("BaseUrlType")));
        this.context.setValue("requesttype", "post");
        setRepeatPaths(queryExecutor.getOperationName(), tableName);
        requestContext.submit(new RequestWrapper(new PaginatedEbayRequest()), this.context);
    }

    @Override
    public String getCallName() {
        return null;
    }

    private String buildReviseXml (ResultItem helperItem, String itemId, String variationSpecs, String postData, boolean isSKU) throws DriverException{

        // With callname set to GetItem, buildRequest below makes a GetItem body from only the
        // ItemID and variation filters.
        helperItem.setValue("callname", "GetItem");

        helperItem.setValue("url", this.context.getValue(this.requestContext.getInput("BaseUrlType")));
        helperItem.setValue("repeatelementxpath", "!null");
        helperItem.setValue("isUpdateHelperCall", "true");

        FilterValue itemIdFilter = new FilterValue("ItemID",itemId);
        // The filter is VariationSKU when a SKU was given and VariationSpecifics otherwise, and
        // the same name is used as its map key.
        FilterValue varSpecFilter = new FilterValue(isSKU ? "VariationSKU":"VariationSpecifics" ,variationSpecs);

        Hashtable<String,FilterValue> nodesFilter = new Hashtable<String, FilterValue>();
        nodesFilter.put("ItemID",itemIdFilter);
        nodesFilter.put(isSKU ? "VariationSKU":"VariationSpecifics" ,varSpecFilter);

        String fetchItemPostData = buildRequest(helperItem,nodesFilter);
        helperItem.setValue("postdata", fetchItemPostData);

        PaginatedEbayRequest paginatedRequest = new PaginatedEbayRequest();

        ResultItem[] resultItems =
                this.requestContext.sendRequest(paginatedRequest,helperItem);
        // Only the first returned item's response text is read.
        ResultItem resultItem = resultItems[0];
        String receivedXml = resultItem.getValue("response");

        XmlPathQuery  xpathSelector = new XmlPathQuery();
        Vector result = xpathSelector.select("/GetItemResponse/Item", "xml", receivedXml, true);

        Vector oldItemVector;

        // When the response has no Item node, the empty result becomes the old item list, so the
        // merge starts from nothing.
        if (result.size() > 0){
            XmlNode oldItemNode = (XmlNode)result.get(0);
            oldItemVector = oldItemNode.children;
        }
        else{
            oldItemVector = result;
        }

        // keep only the Variations node and the item id of the fetched item
        for (int i = 0; i < oldItemVector.size(); i++){
            XmlNode node = (XmlNode)oldItemVector.get(i);

            String nodeName = node.name;
            if (StringUtils.equalsIgnoreCase(nodeName, "Variations")){
                Vector items = node.children;
                // More than one child under Variations means the filter matched several
                // variations, and the call stops with an error instead of updating them.
                if (items.size() > 1){
                    throw ErrorFactory.create("The provided VariationSpecifics match more than one Variation node. Only one node can be updated at a time.");
                }
            }
            else if (! StringUtils.equalsIgnoreCase(nodeName,"ItemId")){
                // Removing shifts later nodes left, so the index steps back to examine the node
                // that moved into this slot.
                oldItemVector.removeElementAt(i);
                i -= 1;
            }
        }

        XmlPathQuery  xmlSelection = new XmlPathQuery();

        Vector newItemVector = xmlSelection.select("/ReviseFixedPriceItemRequest/Item", "xml", postData, true);

        // The new request's Item children are merged into the pruned old nodes, and the merged
        // tree is then serialized from oldItemVector.
        XmlNodeEditor.merge(oldItemVector, ((XmlNode)newItemVector.get(0)).children,1);
        String itemTree = XmlNodeEditor.toXml(oldItemVector);

        XmlDocumentBuilder ebayBuilder = new XmlDocumentBuilder();
        String callName = this.context.getValue("callname") + "Request";

        // The root element is the call name plus "Request", as in every other request body.
        ebayBuilder.addElement(callName + "@xmlns" , "urn:ebay:apis:eBLBaseComponents", false);

        String useOauthStr = this.context.getValue("UseOAuth");
        boolean isOAuth = StringUtils.toBoolean(useOauthStr, false);

        // When UseOAuth is false, missing or not read as true, the access token goes into
        // RequesterCredentials; otherwise no credentials element is written.
        if (!isOAuth){
            String token = ApiUtils.requireAccessToken(helperItem,true);
            ebayBuilder.addElement( callName + "/RequesterCredentials/eBayAuthToken", token, false);
        }

        // The serialized item is unwrapped before it becomes the content of the Item element under
        // the root.
        String unwrappedItem = ApiRequestBase.unwrapXml(itemTree);
        ebayBuilder.setContent(callName + "/Item", unwrappedItem,false);

        return ebayBuilder.toString();

    }
}
