/*
 * Uploads a local file or a supplied stream as an object in a bucket, sending small content in one
 * request and larger content as a multipart upload. execute gathers the parameters, checks
 * constraints, builds the HTTP client with an optional bearer token, looks up the region from the
 * Buckets query when none is given, and opens the input. It then reads fixed-size chunks and hands
 * them to uploadPart. The region, bucket, object key, client, context and parameters are fields
 * set by execute, so the helpers work only after it has set them. Success is reported as one
 * output row, either by the plain upload or by the completion step.
 */
package MisaRen;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class UploadObjectCommand
        implements Operation {
    private HttpConnection httpClient;
    private OperationContext context;
    private Row params;
    private String region;

    @Override
    public String getName() {

        return null;
    }

    @Override
    public void execute(OperationContext context) throws DriverException {
        this.context = context;
        this.params = context.getParameters();
        StringUtil.applyDefaults(context.getSettings(), this.params, false);

        CoreConnection con = (CoreConnection)context.getObject("connection");
        con.checkConstraint(this.context.getSetting("ConstraintType"),"UploadObject");

        this.bucket = this.params.get("bucket");
        String localFilePath = this.params.get("localFilePath");
        this.region = this.params.get("Region");
        String name = this.params.get("name");

        this.httpClient = new HttpConnection(this.params, ConnectionOptions.fromContext(context));

        if (!StringUtil.isEmpty(this.params.get("token"))) {
            this.httpClient.setAuthorization("Bearer " + this.params.get("token"));
        }


        if (StringUtil.isEmpty(this.region)) {
            Row[] rows  = ServiceHelper.query(
                    "SELECT * FROM Buckets", con);
            // Without a region input, the bucket list is queried and the region is picked from the
            // rows for this bucket.
            this.region = Endpoints.findRegion(this.bucket, rows);
        }


        InputStream inputStream = null;
        if (!StringUtil.isEmpty(localFilePath)) {
            // Reading from disk needs a separate diskio constraint check, which is made only in
            // the local file path branch.
            con.checkConstraint("diskio","UploadObject");
            try {
                // With a local file the object key comes from the file name, and the name input is
                // not used.
                this.objectKey = StringUtil.getFileName(localFilePath);
            }
            catch (Exception ex) {
                throw ErrorFactory.create("500","A filename could not be extracted from filepath.");
            }

            try {
                inputStream = new FileInputStream(localFilePath);
            } catch (FileNotFoundException ex) {
                throw ErrorFactory.create("500","Error reading the file for upload.");
            }
        }
        else {
            // Without a file path, the content must come from the stream stored under
            // stream:content, and the name input becomes the object key.
            inputStream = (InputStream)context.getObject("stream:content");
            if (inputStream == null) {
                throw ErrorFactory.create("500","Input LocalFilePath or Content needs to be specified");
            }
            if (StringUtil.isEmpty(name)) {
                throw ErrorFactory.create("500","When using an Inputstream the Name input needs to be specified");
            }
            this.objectKey = name;
        }


        String uploadId = null;

        Boolean isMultipart = false;
        int partNumber = 1;

        // Full parts are uploaded as a multipart upload; a stream shorter than one part is a plain upload
        int maxPartSize = 1024 * 1024 * 100;

        int bytesRead = 0;

        // One buffer of maxPartSize (104857600 bytes) is allocated once and reused for every part.
        byte[] buffer = new byte[maxPartSize];

        try {
            // Each pass tries to fill the buffer completely. A full read becomes the next numbered
            // part, and the first one starts the multipart upload; any shorter read ends the loop.
            // For a 250 MiB stream, parts 1 and 2 are full, and the third read gets 50 MiB and
            // breaks.
            while ((bytesRead = inputStream.readNBytes(buffer, 0, maxPartSize)) != -1) {
                if (bytesRead == maxPartSize) {
                    if (isMultipart == false) {
                        uploadId = startMultipartUpload();
                        isMultipart = true;
                    }
                    // Upload the part
                    uploadPart(partNumber, uploadId, buffer);
                    partNumber++;
                }
                else {
                    break;
                }
            }
            // The short remainder is copied to an array of its exact length. For 250 MiB it
            // becomes part 3; for 40 MiB, with no full part, it is sent as part 0, a plain upload
            // with no uploadId. A stream of exactly 100 MiB gives part 1 and then an empty part 2.
            if (bytesRead < maxPartSize) {
                // readNBytes() returns 0 when the stream is empty or ends at a part boundary
                int finalLength = Math.max(bytesRead, 0);
                byte[] finalBuffer = new byte[finalLength];
                for (int i = 0; i < finalLength; i++) {
                    finalBuffer[i] = buffer[i];
                }
                uploadPart((isMultipart) ? partNumber : 0, (isMultipart) ? uploadId : null, finalBuffer);
            }
            // Only a multipart upload needs the completion request; a plain upload has already
            // reported success in uploadPart.
            if (isMultipart) {
                completeMultipartUpload(uploadId);
            }
        }
        catch (IOException ex) {
            throw ErrorFactory.create("500","Error reading the file for upload.");
        }
        finally {
            // Close failures are ignored, so they cannot replace the upload's own result or
            // exception.
            try {
                inputStream.close();
            } catch (Exception ex) {
            }
        }
    }

    private ApiRequest request;
    /**
     * Part number 0 selects the plain object URL. Any other number adds partNumber and uploadId to
     * the query, so the body is stored as that part.
     */
    private void uploadPart(int partNumber, String uploadId, byte[] buffer) throws DriverException {

        String resource;
        if (partNumber == 0) {
            resource = Endpoints.buildUrl(this.region, this.bucket, this.objectKey, "");
        }
        else {
            resource = Endpoints.buildUrl(this.region, this.bucket, this.objectKey, "?partNumber=" + partNumber + "&uploadId=" + uploadId);
        }
        this.httpClient.setUrl(resource);

        HttpResponse httpResponse = new HttpResponse();
        HttpRequest partRequest = new HttpRequest(this.httpClient);

        partRequest.setBody(buffer);
        partRequest.setResponse(httpResponse);
        try {
            partRequest.execute();
        } finally {
            partRequest.close();
        }

        // Only a plain upload reports success here; numbered parts leave it to
        // completeMultipartUpload.
        if (partNumber == 0) {
            this.context.setOutput("Success","True");
            this.context.pushRow();
        }
    }

    private String startMultipartUpload() throws DriverException {
        // Posts to ?uploads= and reads UploadId from the first row parsed from the
        // InitiateMultipartUploadResult element. The request settings are written into the shared
        // params, which the completion step later overwrites.
        String resource = Endpoints.buildUrl(this.region, this.bucket, this.objectKey, "?uploads=");

        this.request = new ApiRequest(this.context,new InitiateUploadHandler(this.context));
        this.request.prepare(null, resource);

        this.params.set("requesttype", "post");
        this.params.set("url", resource);
        this.params.set("repeatelementxpath", "/InitiateMultipartUploadResult");
        Row[] rows = this.context.executeRequest(this.request, this.params);
        return rows[0].get("UploadId");
    }

    private void completeMultipartUpload(String uploadId) throws DriverException {
        // Lists the uploaded parts, then posts them back to ?uploadId=UploadId
        String resource = Endpoints.buildUrl(this.region, this.bucket, this.objectKey, "?uploadId=" + uploadId);

        this.request = new ApiRequest(this.context,new PartListHandler(this.context));
        this.request.prepare(null, resource);

        this.params.set("url", resource);
        this.params.set("requesttype", "get");
        this.params.set("repeatelementxpath", "/ListPartsResult/Part");
        Row[] rows = this.context.executeRequest(this.request, this.params);

        // The completion body lists every part returned by the listing, as Part[0], Part[1] and so
        // on, each with its PartNumber and ETag.
        XmlBuilder xw = new XmlBuilder();
        xw.addElement("CompleteMultipartUpload");
        for (int i = 0; i < rows.length; i++) {
            xw.addElement("CompleteMultipartUpload/Part[" + i + "]");
            xw.addValue("CompleteMultipartUpload/Part[" + i + "]/PartNumber",rows[i].get("PartNumber"));
            xw.addValue("CompleteMultipartUpload/Part[" + i + "]/ETag",rows[i].get("ETag"));
        }

        this.request = new ApiRequest(this.context,new PartListHandler(this.context));
        this.request.prepare(xw.toString(), resource);
        this.request.send("post");

        this.context.setOutput("Success","True");
        this.context.pushRow();
    }

    private String bucket;
    private String objectKey;
}
