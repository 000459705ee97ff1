/*
 * Tests MultipartUpload against an S3StandIn store started fresh for each test, with a temporary
 * file as the source. A SendListener appends each progress percentage and each event to events, in
 * the order they arrive. setUp must start the store before configuring the upload, because the URL
 * it configures comes from start.
 */
package DalveVo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import stubs.s3.S3StandIn;

public class MultipartUploadTest {
    private final S3StandIn store = new S3StandIn("AKIDSTANDIN", "media");
    private final List<String> events = new ArrayList<>();
    private File file;
    private MultipartUpload upload;

    @Before
    public void setUp() throws Exception {
        String url = store.start();
        file = File.createTempFile("upload", ".bin");
        // Progress is recorded as "percent%" and events as "type:part:size", so the list captures
        // the exact call order.
        upload = new MultipartUpload(new SendListener() {
            public void onProgress(int percent, int bytesSent, boolean[] cancel) {
                events.add(percent + "%");
            }

            public void onEvent(int type, String bucket, String key, long size, String eTag, String uploadId,
                                String part) {
                events.add(type + ":" + part + ":" + size);
            }
        }, file);
        upload.config("URL=" + url);
        upload.config("AccessKey=AKIDSTANDIN");
        upload.config("SecretKey=secret");
    }

    @After
    public void tearDown() {
        store.stop();
        file.delete();
    }

    @Test
    public void storesAFileInParts() throws Exception {
        // 11 MiB is 11534336 bytes. The events show parts of 5242880 bytes, so the upload is 5, 5
        // and 1 MiB. Progress is 5/11 = 45% and 10/11 = 90% after truncation, then 100%. The final
        // event, type 2, has an empty part and the total size.
        byte[] data = new byte[11 * 1024 * 1024];
        // A fixed seed makes the file contents the same on every run.
        new Random(7).nextBytes(data);
        Files.write(file.toPath(), data);

        String eTag = upload.upload("media", "clips/a.bin");
        assertArrayEquals(data, store.object("media", "clips/a.bin"));
        // The ETag ending in "-3" reflects the three parts.
        assertTrue(eTag, eTag.endsWith("-3\""));
        assertEquals(List.of("1:1:5242880", "45%", "1:2:5242880", "90%", "1:3:1048576", "100%", "2::11534336"), events);
    }

    @Test
    public void abortsWhenTheStoreRefusesTheParts() throws Exception {
        Files.write(file.toPath(), new byte[3 * 1024 * 1024]);
        // A part size of 1 MiB splits the 3 MiB file into parts that the store refuses as too
        // small when the upload is completed. Either form of the store's message is accepted.
        upload.config("PartSize=1048576");
        try {
            upload.upload("media", "small.bin");
            fail();
        } catch (SendManagerException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("EntityTooSmall")
                || e.getMessage().contains("smaller than the minimum"));
        }
        // No object was stored and no multipart upload is left open, so the failed upload was
        // aborted.
        assertNull(store.object("media", "small.bin"));
        assertEquals(0, store.openUploads());

        try {
            // This storage class is refused already at config time, with error code 202.
            upload.config("StorageClass=GLACIER");
            fail();
        } catch (SendManagerException e) {
            assertEquals(202, e.getCode());
        }
    }
}
