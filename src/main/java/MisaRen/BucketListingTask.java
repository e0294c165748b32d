/*
 * Lists services, buckets or the objects of a bucket as driver rows, depending on the table name
 * and on whether a continuation token is present. executeFetch runs runQuery, which picks a
 * handler. runListing builds the request URL and dispatches it, passing this object, whose
 * processRow maps and pushes each row. The region and service instance id come from the request
 * first and from the shared connection state second. A looked-up region is written back to that
 * state so later pages can reuse it.
 */
package MisaRen;

public class BucketListingTask extends PagedRequestHandler {

    private String bucketName;
    private String prefix;
    private String region;
    /**
     * Set by runListing when a custom table name is present; executeFetch checks it afterwards to
     * copy values under the columns' own names.
     */
    private boolean useCustomTable = false;
    /**
     * Set for plain object listings; processRow then drops rows whose size is zero.
     */
    private boolean listingMode = false;
    private String customTableName;
    /**
     * Per-connection state looked up at the start of each fetch; it carries the region and
     * instance id across pages.
     */
    private ConnectionState connectionState;

    @Override
    public void executeFetch() throws DriverException {
        connectionState = ServiceHelper.getState(context); 
        runQuery();
        // settings is filled by the first processed row, so if no rows came back the renaming is
        // skipped. Each column receives the entry keyed by its "other:internalname" attribute.
        if (useCustomTable && settings != null) {
            for (final ColumnInfo col : table.getColumns()) {
                final String internalName = col.getAttribute("other:internalname");
                settings.put(col.getName(), settings.get(internalName));
            }
        }
    }
    
    @Override
    public void runQuery() throws DriverException {
        // criteria must be a BucketCriteria, or the casts below fail.
        criteria.prepare();
        bucketName = ((BucketCriteria) criteria).getBucketName();
        prefix = ((BucketCriteria) criteria).getPrefix();
        final String nextToken = request.getParameter("rows@next");
        // An empty rows@next marks the first page. A non-empty one is a continuation token, and
        // the request goes straight to another listing of the same bucket.
        if (StringUtil.isEmpty(nextToken)) { //first run
            if (StringUtil.textEquals(tableName, "services")) {
                context.execute(new ServiceListHandler(), request);
            }
            else if (StringUtil.textEquals(tableName, "buckets")) {
                // With neither a CloudObjectStorageCRN parameter nor a stored instance id, each
                // service whose CRN has the object storage prefix is queried in turn, so the
                // buckets of all such instances end up in one result.
                if (StringUtil.isEmpty(request.getParameter("CloudObjectStorageCRN")) && StringUtil.isEmpty((String) ServiceHelper.getValue(connectionState, "ibm-service-instance-id"))) {
                    for (final Row row : ServiceHelper.query("SELECT * FROM Services", connection)) {
                        if (row.get("crn").startsWith("crn:v1:bluemix:public:cloud-object-storage")) {
                            // Not kept in the state: later queries would list only this instance's buckets
                            request.setParameter("ibm-service-instance-id", row.get("crn"));
                            context.execute(new BucketListHandler(), request);
                        }
                    }
                } else {
                    // An explicit CloudObjectStorageCRN parameter takes precedence over the stored
                    // instance id.
                    if (!StringUtil.isEmpty(request.getParameter("CloudObjectStorageCRN"))) {
                        request.setParameter("ibm-service-instance-id", request.getParameter("CloudObjectStorageCRN"));
                    } else {
                        request.setParameter("ibm-service-instance-id", (String) ServiceHelper.getValue(connectionState, "ibm-service-instance-id"));
                    }
                    context.execute(new BucketListHandler(), request);
                }
            } else {
                customTableName = request.getParameter("customTableName");
                region = request.getParameter("Region");
                // The region lookup runs only when a bucket is named. The region found is saved in
                // the state because continuation pages skip this step and read it from there.
                if (StringUtil.isEmpty(region) && !StringUtil.isEmpty(bucketName)) {
                    region = lookupRegion(bucketName);
                    ServiceHelper.setValue(connectionState, "Region", region);
                    runListing();
                } else if (!StringUtil.isEmpty(region) && !StringUtil.isEmpty(bucketName)) {
                    
                    runListing();
                } else {
                    // With no bucket named, every bucket is listed; a Region given without a
                    // bucket is overwritten per bucket.
                    resolveBucketName();
                }
            }
        }
        else {
            // On a continuation page the request's Region wins; otherwise the region saved by the
            // first page is used.
            region = request.getParameter("Region");
            if (StringUtil.isEmpty(region)) {
                region = (String) ServiceHelper.getValue(connectionState, "Region");
            }
            runListing();
        }
    }
    
    /**
     * Lists the buckets one after another, taking each bucket's region from LocationConstraint. A
     * bucket without one aborts the whole listing with a 500 error.
     */
    private void resolveBucketName() throws DriverException {
        for (final Row row : ServiceHelper.query("SELECT * FROM Buckets", connection)) {
            region = row.get("LocationConstraint");
            if (StringUtil.isEmpty(region)) {
                throw ErrorFactory.create("500", "A region could not be resolved for this bucket.", new Object[0]);
            }
            ServiceHelper.setValue(connectionState, "Region", region);
            bucketName = row.get("name");
            runListing();
            // Each bucket is listed to its last page before the next one starts
            while (!StringUtil.isEmpty(request.getParameter("rows@next"))) {
                runListing();
            }
        }
    }
    
    private String lookupRegion(final String bucketName) throws DriverException {
        return Endpoints.findRegion(bucketName, ServiceHelper.query("SELECT * FROM Buckets", connection));
    }

    private void runListing() throws DriverException {
        // A custom table name switches to a GET of that path, with XML as the default content
        // type, instead of an object listing.
        if (!StringUtil.isEmpty(customTableName)) {
            useCustomTable = true;
            url = Endpoints.buildUrl(region, bucketName, "", customTableName);
            request.setParameter("requesttype", "get");
            request.setParameter("defaultcontenttype", "xml");
            httpRequest.setUrl(url);
            request.setParameter("bucket", bucketName);
            dispatch(new CustomTableHandler(), request, this, httpRequest);
        } 
        else {
            listingMode = true;
            final String strToken = request.getParameter("rows@next");
            String query;
            // The prefix uses LIKE-style "%". Without a leading "%", every "%" is removed before
            // encoding, so "logs%" becomes prefix=logs; a prefix starting with "%" is encoded
            // unchanged.
            if (StringUtil.isEmpty(prefix)) {
                query = "?list-type=2";    
            }
            else if (!prefix.startsWith("%")) {
                query = "?list-type=2&prefix=" + StringUtil.urlEncode(prefix.replace("%", ""));
            } 
            else {
                query = "?list-type=2&prefix=" + StringUtil.urlEncode(prefix);
            }
            // Any non-null token is appended as given, without URL encoding.
            query += (strToken != null ? "&continuation-token=" + strToken : "");

            url = Endpoints.buildUrl(region, bucketName, "", query);
            httpRequest.setUrl(url);
            request.setParameter("bucket", bucketName);
            dispatch(new ObjectListHandler(), request, this, httpRequest);
        }
    }
    
    @Override
    public void processRow(Row theRow) throws DriverException {
        // The first row's field map is kept for the whole task and maps every later row into
        // values through the "other:mirror" attribute.
        if (settings == null) {
            settings = theRow.getFieldMap();
            RowMapper.prepare(settings, table, metadata.getFields(), values, "other:mirror");
        }
        RowMapper.copy(settings, theRow.getValues(), values);

        // In listing mode a row is pushed only when its size converts to a non-zero number, with 0
        // as the default passed to toInt; in other modes every row is pushed.
        if (!listingMode || StringUtil.toInt(theRow.get("size"), 0) != 0) {
            context.pushRow();
        }
    } 
}
