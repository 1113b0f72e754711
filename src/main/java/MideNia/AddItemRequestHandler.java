/*
 * Builds and sends an AddItem call to the eBay Trading API, then turns its response into one
 * output row. addItem runs init first. It then merges the caller's input names with the
 * per-dimension measurement-system keys from collectMeasurementKeys. Each key is looked up in the
 * table from buildFieldPaths, which maps lowercase keys to element paths, and each non-empty value
 * is kept as a FilterValue keyed by its path. Item specifics and picture URLs are appended
 * separately as XML, the request body is stored in context as postdata, and a PaginatedEbayRequest
 * runs it with this handler passed along. readFeesResponse writes the returned listing and fee
 * fields back as output.
 */
package MideNia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles the processing of an AddItem request to the eBay API.
 */
public class AddItemRequestHandler extends ApiRequestBase implements Executable, ColumnMarker
{
   /**
    * Builds up the AddItem request parameters and hands the request, together
    * with this object, to a PaginatedEbayRequest.
    *
    * @param callRequestContext
    *           The request context object for the call.
    * @throws DriverException
    *           if the request cannot be built or executed.
    */
   @Override
   public void addItem(CallContext callRequestContext) throws DriverException
   {
      // init receives the call context before any other step; the later steps read requestContext,
      // context and connection, which are inherited from the base class.
      init(callRequestContext);
      // The list can hold a name twice when an input already carries a derived measurement-system
      // name; both copies resolve to the same path and value, so requestMap ends up the same.
      ArrayList<String> fromPassThrough = collectMeasurementKeys();
      // The table is rebuilt on every call, and its keys are lowercase; containsKey is
      // case-sensitive, so an input name contributes only when it matches a key exactly.
      Hashtable fieldPaths = buildFieldPaths();
      // Raw Hashtable keyed by element path rather than input name, so two keys that resolve to
      // one path keep only the later value.
      Hashtable requestMap = new Hashtable();
      for (String key : fromPassThrough)
      {
         if (fieldPaths.containsKey(key))
         {
            String val = callRequestContext.getInput(key);
            // a measurement-system key with no input of its own takes the global measurementsystem
            if (StringUtils.isNullOrEmpty(val) && key.endsWith("measurementsystem"))
               val = callRequestContext.getInput("measurementsystem");
            // Null or empty values never enter requestMap, including a measurement-system key when
            // the global input is empty too.
            if (!StringUtils.isNullOrEmpty(val))
            {
               // Example: with measurementsystem = M and PackageDepth = 5 but no
               // packagedepthmeasurementsystem input, the derived key maps to
               // Item/ShippingPackageDetails/PackageDepth@measurementSystem and gets the value M.
               String fn = (String) fieldPaths.get(key);
               requestMap.put(fn, new FilterValue(fn, val));
            }
         }
      }
      // These values name the call, ask for /AddItemResponse/Fees to be gathered under the name
      // FeesAggregate, and take the endpoint from the TradingApiUrl context value.
      context.setValue("callname", "AddItem");
      context.setValue("aggregatexpaths", "/AddItemResponse/Fees");
      context.setValue("aggregatenames", "FeesAggregate");
      context.setValue("url", context.getValue("TradingApiUrl"));
      setRepeatPaths("AddItem", "CompleteSale");
      // Holds the repeated elements, the item-specific name/value lists and the picture URLs,
      // which are built apart from requestMap and merged in by buildRequest.
      XmlDocumentBuilder extraCall = new XmlDocumentBuilder();
      // Reads the itemspecificsaggregate input and writes its itemspecificname/itemspecificvalue
      // pairs under the full AddItemRequest/... path, unlike the Item/... paths in requestMap.
      ApiCallBuilder.appendAggregateNameValues(callRequestContext, extraCall,
            "AddItemRequest/Item/ItemSpecifics/NameValueList",
            "itemspecificsaggregate", "itemspecificname",
            "itemspecificvalue", connection.getSettings());
      ApiCallBuilder.appendAggregateValues(callRequestContext, extraCall,
            "AddItemRequest/Item/PictureDetails/PictureURL",
            "pictureurl", "Url", connection.getSettings());
      // An empty Hashtable fills buildRequest's second map argument; postdata is set on context
      // before execute receives that same context.
      context.setValue("postdata",
            buildRequest(context, requestMap, new Hashtable(), extraCall));
      // The prepared context and this handler are handed over together, so the request runs with
      // the call name, URL and body set above.
      requestContext.execute(new PaginatedEbayRequest(),
            context, this);
   }

   /**
    * Returns every input name. Only when the global measurementsystem input is non-empty, it also
    * adds one derived key for each non-empty input among PackageDepth, PackageLength,
    * PackageWidth, WeightMajor and WeightMinor, lowercased with measurementsystem appended; for
    * example, WeightMajor becomes weightmajormeasurementsystem. A dimension with no input of its
    * own gets no derived key, so no measurement-system attribute is requested for it.
    */
   private ArrayList<String> collectMeasurementKeys() throws DriverException
   {
      ArrayList fromPassThrough = new ArrayList<String>();
      Collections.addAll(fromPassThrough, requestContext.getInputs().getNames());
      boolean globalMeasSet = !StringUtils.isNullOrEmpty(
            requestContext.getInput("measurementsystem"));
      if (globalMeasSet)
      {
         String[] measurementFields =
         {
            "PackageDepth", "PackageLength", "PackageWidth",
            "WeightMajor", "WeightMinor"
         };
         for (String field : measurementFields)
         {
            if (!StringUtils.isNullOrEmpty(requestContext.getInput(field)))
            {
               fromPassThrough.add(StringUtils.toLowerCase(field)
                  + "measurementsystem");
            }
         }
      }
      return fromPassThrough;
   }

   /**
    * Maps lowercase input keys to element paths that start at Item. An entry containing @ names an
    * attribute, written as the element path, then @, then the attribute name; for example,
    * packagedepthunit maps to PackageDepth@unit.
    */
   private Hashtable<String,String> buildFieldPaths()
   {
      Hashtable fieldPaths = new Hashtable<String,String>();
      fieldPaths.put("title", "Item/Title");
      fieldPaths.put("description", "Item/Description");
      fieldPaths.put("categoryid", "Item/PrimaryCategory/CategoryID");
      fieldPaths.put("startprice", "Item/StartPrice");
      fieldPaths.put("conditionid", "Item/ConditionID");
      fieldPaths.put("country", "Item/Country");
      fieldPaths.put("currency", "Item/Currency");
      fieldPaths.put("dispatchtimemax", "Item/DispatchTimeMax");
      fieldPaths.put("listingduration", "Item/ListingDuration");
      fieldPaths.put("listingtype", "Item/ListingType");
      fieldPaths.put("location", "Item/Location");
      fieldPaths.put("returnsacceptedoption", "Item/ReturnPolicy/ReturnsAcceptedOption");
      fieldPaths.put("subtitle", "Item/SubTitle");
      fieldPaths.put("quantity", "Item/Quantity");
      fieldPaths.put("sku", "Item/SKU");
      fieldPaths.put("uuid", "Item/UUID");
      fieldPaths.put("scheduletime", "Item/ScheduleTime");
      fieldPaths.put("paymentmethod", "Item/PaymentMethods");
      fieldPaths.put("paypalemailaddress", "Item/PayPalEmailAddress");
      fieldPaths.put("liveauction", "Item/LiveAuction");
      fieldPaths.put("lotsize", "Item/LotSize");
      fieldPaths.put("postalcode", "Item/PostalCode");
      fieldPaths.put("taxcategory", "Item/TaxCategory");
      fieldPaths.put("usetaxtable", "Item/UseTaxTable");
      fieldPaths.put("vin", "Item/VIN");
      fieldPaths.put("vrm", "Item/VRM");
      fieldPaths.put("categorymappingallowed", "Item/CategoryMappingAllowed");
      fieldPaths.put("userecommendedproduct", "Item/UseRecommendedProduct");
      fieldPaths.put("shippingtype", "Item/ShippingDetails/ShippingType");
      fieldPaths.put("shippingservice", "Item/ShippingDetails/ShippingServiceOptions/ShippingService");
      fieldPaths.put("shippingservicepriority", "Item/ShippingDetails/ShippingServiceOptions/ShippingServicePriority");
      fieldPaths.put("shippingservicecost", "Item/ShippingDetails/ShippingServiceOptions/ShippingServiceCost");
      fieldPaths.put("shippingserviceadditionalcost", "Item/ShippingDetails/ShippingServiceOptions/ShippingServiceAdditionalCost");
      fieldPaths.put("freeshipping", "Item/ShippingDetails/ShippingServiceOptions/FreeShipping");
      fieldPaths.put("shippingpackage", "Item/ShippingPackageDetails/ShippingPackage");
      fieldPaths.put("shippingirregular", "Item/ShippingPackageDetails/ShippingIrregular");
      fieldPaths.put("measurementunit", "Item/ShippingPackageDetails/MeasurementUnit");
      // Each of the five package dimensions has three keys: the value, its unit attribute and its
      // measurement-system attribute; only the last can be filled from the global input.
      fieldPaths.put("packagedepth", "Item/ShippingPackageDetails/PackageDepth");
      fieldPaths.put("packagedepthunit", "Item/ShippingPackageDetails/PackageDepth@unit");
      fieldPaths.put("packagedepthmeasurementsystem", "Item/ShippingPackageDetails/PackageDepth@measurementSystem");
      fieldPaths.put("packagelength", "Item/ShippingPackageDetails/PackageLength");
      fieldPaths.put("packagelengthunit", "Item/ShippingPackageDetails/PackageLength@unit");
      fieldPaths.put("packagelengthmeasurementsystem", "Item/ShippingPackageDetails/PackageLength@measurementSystem");
      fieldPaths.put("packagewidth", "Item/ShippingPackageDetails/PackageWidth");
      fieldPaths.put("packagewidthunit", "Item/ShippingPackageDetails/PackageWidth@unit");
      fieldPaths.put("packagewidthmeasurementsystem", "Item/ShippingPackageDetails/PackageWidth@measurementSystem");
      fieldPaths.put("weightmajor", "Item/ShippingPackageDetails/WeightMajor");
      fieldPaths.put("weightmajorunit", "Item/ShippingPackageDetails/WeightMajor@unit");
      fieldPaths.put("weightmajormeasurementsystem", "Item/ShippingPackageDetails/WeightMajor@measurementSystem");
      fieldPaths.put("weightminor", "Item/ShippingPackageDetails/WeightMinor");
      fieldPaths.put("weightminorunit", "Item/ShippingPackageDetails/WeightMinor@unit");
      fieldPaths.put("weightminormeasurementsystem", "Item/ShippingPackageDetails/WeightMinor@measurementSystem");
      fieldPaths.put("bestofferenabled", "Item/BestOfferDetails/BestOfferEnabled");
      fieldPaths.put("shiptoregistrationcountry", "Item/BuyerRequirementDetails/ShipToRegistrationCountry");
      fieldPaths.put("storecategoryid", "Item/Storefront/StoreCategoryID");
      fieldPaths.put("storecategoryname", "Item/Storefront/StoreCategoryName");
      fieldPaths.put("storecategoryid2", "Item/Storefront/StoreCategory2ID");
      fieldPaths.put("storecategoryname2", "Item/Storefront/StoreCategory2Name");
      fieldPaths.put("daystofullpayment", "Item/PaymentDetails/DaysToFullPayment");
      fieldPaths.put("brand", "Item/ProductListingDetails/BrandMPN/Brand");
      fieldPaths.put("brandmpn", "Item/ProductListingDetails/BrandMPN/MPN");
      fieldPaths.put("ean", "Item/ProductListingDetails/EAN");
      fieldPaths.put("includeebayproductdetails", "Item/ProductListingDetails/IncludeeBayProductDetails");
      fieldPaths.put("includestockphotourl", "Item/ProductListingDetails/IncludeStockPhotoURL");
      fieldPaths.put("isbn", "Item/ProductListingDetails/ISBN");
      fieldPaths.put("productreferenceid", "Item/ProductListingDetails/ProductReferenceID");
      fieldPaths.put("upc", "Item/ProductListingDetails/UPC");
      fieldPaths.put("usestockphotourlasgallery", "Item/ProductListingDetails/UseStockPhotoURLAsGallery");
      fieldPaths.put("paymentprofileid", "Item/SellerProfiles/SellerPaymentProfile/PaymentProfileID");
      fieldPaths.put("paymentprofilename", "Item/SellerProfiles/SellerPaymentProfile/PaymentProfileName");
      fieldPaths.put("returnprofileid", "Item/SellerProfiles/SellerReturnProfile/ReturnProfileID");
      fieldPaths.put("returnprofilename", "Item/SellerProfiles/SellerReturnProfile/ReturnProfileName");
      fieldPaths.put("shippingprofileid", "Item/SellerProfiles/SellerShippingProfile/ShippingProfileID");
      fieldPaths.put("shippingprofilename", "Item/SellerProfiles/SellerShippingProfile/ShippingProfileName");
      fieldPaths.put("businessseller", "Item/VATDetails/BusinessSeller");
      fieldPaths.put("restrictedtobusiness", "Item/VATDetails/RestrictedToBusiness");
      fieldPaths.put("vatpercent", "Item/VATDetails/VATPercent");
      fieldPaths.put("photodisplay", "Item/PictureDetails/PhotoDisplay");
      // This is the same PictureURL path that appendAggregateValues fills from the pictureurl
      // aggregate in addItem.
      fieldPaths.put("pictureurlaggregate", "Item/PictureDetails/PictureURL");
      fieldPaths.put("galleryurl", "Item/PictureDetails/GalleryURL");
      fieldPaths.put("productcompliancepolicyid", "Item/CustomPolicies/ProductCompliancePolicyID");
      fieldPaths.put("productcountrypolicy", "Item/CustomPolicies/RegionalProductCompliancePolicies/CountryPolicies/Country");
      fieldPaths.put("productcountrypolicyid", "Item/CustomPolicies/RegionalProductCompliancePolicies/CountryPolicies/PolicyID");
      fieldPaths.put("takebackcountrypolicy", "Item/CustomPolicies/RegionalTakeBackPolicies/CountryPolicies/Country");
      fieldPaths.put("takebackcountrypolicyid", "Item/CustomPolicies/RegionalTakeBackPolicies/CountryPolicies/PolicyID");
      fieldPaths.put("takebackpolicyid", "Item/CustomPolicies/TakeBackPolicyID");
      fieldPaths.put("conditionadditionalinfo", "Item/ConditionDescriptors/ConditionDescriptor/AdditionalInfo");
      fieldPaths.put("conditionname", "Item/ConditionDescriptors/ConditionDescriptor/Name");
      fieldPaths.put("conditionvalue", "Item/ConditionDescriptors/ConditionDescriptor/Value");
      
      return fieldPaths;
   }
   

   /**
    * {@inheritDoc}
    */
   @Override
   public void readFeesResponse(ResultItem data) throws DriverException
   {
      // The output map and vector are replaced first, so the five setOutput calls and the single
      // pushOutput start from empty output on every call.
      requestContext.getOutput().setMap(new HashMap());
      requestContext.getOutput().setVector(new Vector());
      // Result values are read under lowercase keys and written under capitalized output names.
      requestContext.setOutput("ItemId", data.getValue("itemid"));
      requestContext.setOutput("StartTime", data.getValue("starttime"));
      requestContext.setOutput("EndTime", data.getValue("endtime"));
      requestContext.setOutput("FeesAggregate", data.getValue("feesaggregate"));
      requestContext.setOutput("DiscountReason", data.getValue("discountreason"));
      requestContext.pushOutput();
   }
   
   @Override
   public String getApiUrl()
   {
	  // No URL is supplied here; addItem sets the url context value from TradingApiUrl instead.
	  return null;
   }
}
