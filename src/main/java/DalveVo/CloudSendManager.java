package DalveVo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.auth.credentials.AwsBasicCredentials;
import software.amazon.awssdk.auth.credentials.StaticCredentialsProvider;
import software.amazon.awssdk.core.exception.SdkException;
import software.amazon.awssdk.core.sync.RequestBody;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.s3.S3Client;
import software.amazon.awssdk.services.s3.S3ClientBuilder;
import software.amazon.awssdk.services.s3.model.CompletedPart;

/**
 * Base of the object storage upload components. Settings (URL, AccessKey, SecretKey, Region,
 * PartSize) go through config; upload stores the component's file as one object with the S3
 * multipart upload (initiate, one request per part, complete; abort on failure) over the AWS
 * SDK's S3 client. The variant picks the service; 3 is an S3-compatible service at its own URL,
 * addressed path-style.
 */
public abstract class CloudSendManager<C extends SendContext, Q extends SendRequest, R extends SendResponse> {
    public static final int EVENT_PART_STORED = 1;
    public static final int EVENT_UPLOAD_COMPLETE = 2;
    /** The smallest part S3 takes, but for the last. */
    public static final int MIN_PART_SIZE = 5 * 1024 * 1024;

    private final Object file;
    private final int variant;
    private String url;
    private String accessKey;
    private String secretKey;
    private String region;
    private int partSize;

    /** source receives the events (see subclasses); file is the local file to upload (path, File or Path). */
    protected CloudSendManager(Object source, Object file, int variant) {
        this.file = file;
        this.variant = variant;
        // Settings start at their defaults: empty URL and keys, us-east-1, parts of MIN_PART_SIZE.
        clearSettings();
    }

    protected abstract Q newRequest();

    protected abstract R newResponse();

    /** Part-sized buffers, reused from part to part. */
    protected abstract Vector getBuffers();

    /** The parts (R) the service stored in the current upload, in order. */
    protected abstract Vector getParts();

    /** The parts (Q) read and not yet stored. */
    protected abstract Vector getPending();

    private void clearSettings() {
        url = "";
        accessKey = "";
        secretKey = "";
        region = "us-east-1";
        partSize = MIN_PART_SIZE;
    }

    /** Restores the default settings and drops the parts of any upload. */
    public void reset() throws SendManagerException {
        clearSettings();
        // Buffers are dropped as well, unlike at the end of an upload.
        getBuffers().clear();
        getParts().clear();
        getPending().clear();
    }

    /** Reads ("Name") or writes ("Name=value") a setting; a read returns the value. */
    public String config(String setting) throws SendManagerException {
        return getConfigValue(new ConfigProperty(setting));
    }

    protected String getConfigValue(ConfigProperty field) throws SendManagerException {
        String value = field.getValue();
        if (field.hasName("URL")) {
            if (field.isQuery())
                return url;
            url = value;
        } else if (field.hasName("AccessKey")) {
            if (field.isQuery())
                return accessKey;
            accessKey = value;
        } else if (field.hasName("SecretKey")) {
            if (field.isQuery())
                return secretKey;
            secretKey = value;
        } else if (field.hasName("Region")) {
            if (field.isQuery())
                return region;
            region = value;
        } else if (field.hasName("PartSize")) {
            if (field.isQuery())
                return partSize + "";
            try {
                // A value that does not parse throws 203 and leaves partSize as it was.
                partSize = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new SendManagerException(203, "Invalid PartSize \"" + value + "\".");
            }
        } else {
            throw new SendManagerException(202, "Unknown config property name \"" + field.getName() + "\".");
        }
        // A write returns an empty string.
        return "";
    }

    public void onProgress(int percent, int bytesSent, boolean[] cancel) {
    }

    public void onEvent(int eventType, String bucket, String key, long size, String eTag, String uploadId,
                        String partNumber) {
    }

    /** Stores the file as the object key in bucket, part by part; returns the object's ETag. */
    public String upload(String bucket, String key) throws SendManagerException {
        SendContext ctx = new SendContext();
        ctx.bucket = bucket;
        ctx.key = key;
        // A Path, File or String path; anything else, null included, gives error 201.
        Path path = file instanceof Path ? (Path) file : file instanceof File ? ((File) file).toPath()
            : file instanceof String ? Paths.get((String) file) : null;
        if (path == null)
            throw new SendManagerException(201, "The input 'File' must be specified.");
        // Both close when the upload ends, the stream before the client.
        try (S3Client s3 = newClient(); InputStream in = Files.newInputStream(path)) {
            // The upload ID ties every part and the completion to this one upload.
            ctx.uploadId = s3.createMultipartUpload(b -> b.bucket(bucket).key(key)).uploadId();
            try {
                return sendParts(s3, ctx, in, Files.size(path));
            } catch (RuntimeException | IOException e) {
                s3.abortMultipartUpload(b -> b.bucket(bucket).key(key).uploadId(ctx.uploadId));
                throw e;
            } finally {
                // Parts and pending requests never outlive one upload; buffers stay for the next.
                getParts().clear();
                getPending().clear();
            }
        } catch (SdkException | IOException e) {
            throw new SendManagerException(e);
        }
    }

    private String sendParts(S3Client s3, SendContext ctx, InputStream in, long total) throws IOException {
        long sent = 0;
        boolean[] cancel = new boolean[1];
        for (int number = 1; ; number++) {
            // A kept buffer of another size, from before a PartSize change, is replaced.
            byte[] buf = getBuffers().isEmpty() ? new byte[partSize] : (byte[]) getBuffers().remove(0);
            if (buf.length != partSize)
                buf = new byte[partSize];
            // readNBytes fills the buffer unless the file ends, so only the last part is short.
            int n = in.readNBytes(buf, 0, partSize);
            // A 10 MiB file in 5 MiB parts sends two full parts; the third read gives 0 and is not
            // sent. An empty file still sends part 1 with 0 bytes, so the upload has a part.
            if (n == 0 && number > 1) {
                getBuffers().add(buf);
                break;
            }
            Q part = newRequest();
            part.partNumber = number;
            // Pending holds the part only while its request is out.
            getPending().add(part);

            R stored = newResponse();
            stored.partNumber = number;
            // Only the n bytes read are sent; the rest of buf may hold an earlier part.
            stored.eTag = s3.uploadPart(b -> b.bucket(ctx.bucket).key(ctx.key).uploadId(ctx.uploadId)
                .partNumber(part.partNumber), RequestBody.fromByteBuffer(ByteBuffer.wrap(buf, 0, n))).eTag();
            getPending().remove(part);
            getBuffers().add(buf);
            getParts().add(stored);
            sent += n;
            onEvent(EVENT_PART_STORED, ctx.bucket, ctx.key, n, stored.eTag, ctx.uploadId, number + "");
            // An empty file reports 100, which avoids dividing by zero. 5,242,880 sent of
            // 12,000,000 reports 43.
            onProgress(total == 0 ? 100 : (int) (sent * 100 / total), (int) sent, cancel);
            // An onProgress override sets cancel[0] to stop; the throw leads upload to abort.
            if (cancel[0])
                throw new SendManagerException(204, "The upload was cancelled.");
            // A short part means the stream ended, so no further read is needed.
            if (n < partSize)
                break;
        }
        // Parts go in stored order, numbers rising from 1, as completion needs them ascending.
        List<CompletedPart> parts = new ArrayList<>();
        for (Object o : getParts()) {
            R p = (R) o;
            parts.add(CompletedPart.builder().partNumber(p.partNumber).eTag(p.eTag).build());
        }
        String eTag = s3.completeMultipartUpload(b -> b.bucket(ctx.bucket).key(ctx.key).uploadId(ctx.uploadId)
            .multipartUpload(m -> m.parts(parts))).eTag();
        onEvent(EVENT_UPLOAD_COMPLETE, ctx.bucket, ctx.key, sent, eTag, ctx.uploadId, "");
        return eTag;
    }

    private S3Client newClient() {
        // Variant 3 addresses buckets path-style. An empty AccessKey sends unsigned requests, and
        // an empty URL keeps the SDK's endpoint for the region.
        S3ClientBuilder b = S3Client.builder().region(Region.of(region)).forcePathStyle(variant == 3)
            .credentialsProvider(accessKey.isEmpty() ? AnonymousCredentialsProvider.create()
                : StaticCredentialsProvider.create(AwsBasicCredentials.create(accessKey, secretKey)));
        if (!url.isEmpty())
            b.endpointOverride(URI.create(url));
        return b.build();
    }
}
