/*
 * Uploads streams to Amazon S3 and reads objects from it through one static AmazonS3 client
 * created on first use. Uploads whose declared size is up to 5 MiB go as a single PutObject.
 * Larger ones are split into 5 MiB parts with the multipart API and aborted if the service rejects
 * a step after the upload started. Both upload methods close the given stream and rethrow
 * unexpected errors unchanged through sneakyThrow, so checked exceptions escape undeclared.
 */
package cn.ixbenix.instrument.vibration.common.sample;

import android.content.res.Resources;
import android.util.Log;

import cn.ixbenix.instrument.vibration.common.RawResourceIds;
import cn.ixbenix.instrument.vibration.common.SessionManager;

import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.PropertiesCredentials;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AbortMultipartUploadRequest;
import com.amazonaws.services.s3.model.CompleteMultipartUploadRequest;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadRequest;
import com.amazonaws.services.s3.model.InitiateMultipartUploadResult;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PartETag;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.PutObjectResult;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.UploadPartRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class S3Util {

	private static PropertiesCredentials credentials;
	private static AmazonS3 client;

	private static String logTag = "AmazonS3Util";

	/**
	 * Takes the key first and the bucket second, the reverse of GetObjectRequest's (bucket, key)
	 * order.
	 */
	public static S3Object getObject(String key, String bucketName)
			throws Exception {
		S3Object s3Object = getClient().getObject(new GetObjectRequest(bucketName, key));
		return s3Object;
	}

	/**
	 * Returns null when the raw resource cannot be opened; the error is only logged.
	 */
	private static InputStream openCredentials() {
		InputStream credentialsAsStream = null;
		Resources resources = SessionManager.getInstance().getApplicationContext()
				.getResources();
		try {

			credentialsAsStream = resources
					.openRawResource(RawResourceIds.awscredentials);

		} catch (Resources.NotFoundException nfe) {
			Log.e(logTag, "Unable to find the config file: " + nfe.getMessage());
		} catch (Exception e) {
			Log.e(logTag, "Failed to open config file.");
		}
		return credentialsAsStream;
	}

	/**
	 * Built on the first call with credentials from the raw resource and the fixed CN_NORTH_1
	 * region; later calls return the cached client. An IOException is wrapped. A non-empty S3
	 * endpoint setting points the client at that server instead of the region's.
	 */
	public static synchronized AmazonS3 getClient() throws Exception {

		if (client == null) {
			Region region;
			try {
				credentials = new PropertiesCredentials(openCredentials());

				client = new AmazonS3Client(credentials);

				region = Region.getRegion(Regions.CN_NORTH_1);

				client.setRegion(region);
			} catch (IOException e) {
				throw new Exception(e);
			}

		}
		// Runs on every call, not only when the client is built, so a changed setting is applied
		// to the cached client.
		String endpoint = AppSettings.getS3Endpoint(SessionManager.getInstance());
		if (!endpoint.isEmpty()) {
			client.setEndpoint(endpoint);
		}

		return client;
	}

	public static boolean uploadStream(InputStream inputStream,
			String fileName, long fileSize, String bucketName) throws java.io.FileNotFoundException {
		try {
			// For example, 5242880 bytes (exactly 5 MiB) go as one PutObject, while 5242881 bytes
			// go multipart.
			if (fileSize > 5242880) { // 超过5MB的文件分段传输
				return uploadMultipart(inputStream, fileName, fileSize, bucketName);
			}
			// Called only for its side effect of building the static client, which the code below
			// uses directly.
			getClient(); // 获取访问S3的客户端

			// try-with-resources closes the caller's stream on every path.
			try (InputStream stream = inputStream) {
				ObjectMetadata metadata = new ObjectMetadata();
				// fileSize is sent as the object's Content-Length, so it has to match the number
				// of bytes in the stream.
				metadata.setContentLength(fileSize);
				metadata.setContentType("application/octet-stream");

				PutObjectRequest por = new PutObjectRequest(bucketName, fileName,
						stream, metadata);

				PutObjectResult res = client.putObject(por);

				// Success is judged only by the presence of an ETag in the response.
				if (res != null && res.getETag() != null) {
					return true;
				} else {
					return false;
				}
			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * fileSize is not used here; part sizes come from reading the stream itself.
	 */
	public static boolean uploadMultipart(InputStream inputStream,
			String fileName, long fileSize, String bucketName) {
		boolean flag = false;

		try {
			getClient(); // 获取访问S3的客户端

			String uploadId = null;
			try (InputStream stream = inputStream) {
				InitiateMultipartUploadRequest initRequest = new InitiateMultipartUploadRequest(
						bucketName, fileName);
				InitiateMultipartUploadResult initResponse = client.initiateMultipartUpload(initRequest);
				uploadId = initResponse.getUploadId();

				List<PartETag> partTags = new ArrayList<PartETag>();
				// readFully fills this buffer, so every part except the last is exactly 5 MiB, the
				// minimum S3 accepts for a non-final part. A 12 MiB stream becomes parts 1, 2 and
				// 3 of 5, 5 and 2 MiB.
				byte[] buff = new byte[5 * 1024 * 1024]; // 5MB
				int n = 0;
				int index = 1;

				while (((n = readFully(stream, buff)) > 0)) {
					byte[] buff2;
					// A short final part is copied into an array of exactly n bytes. A full part
					// reuses buff, because uploadPart returns before the next readFully overwrites
					// it.
					if (n < 5 * 1024 * 1024) {
						buff2 = new byte[n];
						System.arraycopy(buff, 0, buff2, 0, n);
					} else {
						buff2 = buff;
					}
					Log.e("uploadFile", "Uploading part number " + index
							+ " with size " + n);

					UploadPartRequest uploadRequest = new UploadPartRequest();
					uploadRequest.setBucketName(bucketName);
					uploadRequest.setKey(fileName);
					uploadRequest.setUploadId(initResponse.getUploadId());
					uploadRequest.setPartNumber(index);
					uploadRequest.setInputStream(new ByteArrayInputStream(buff2));
					uploadRequest.setPartSize(n);
					partTags.add(client.uploadPart(uploadRequest).getPartETag());
					index++;
				}

				// The part ETags are passed in part-number order, matching the numbers assigned
				// above.
				CompleteMultipartUploadRequest requestComplete = new CompleteMultipartUploadRequest(
						bucketName, fileName, initResponse.getUploadId(), partTags);
				client.completeMultipartUpload(requestComplete);
				flag = true;
			} catch (AmazonServiceException e) {
				Log.e("uploadFile", e.getErrorMessage());
				if (uploadId != null) {
					try {
						client.abortMultipartUpload(new AbortMultipartUploadRequest(
								bucketName, fileName, uploadId));
					} catch (Exception ae) {
						Log.e("uploadFile", "Failed to abort multipart upload: " + ae.getMessage());
					}
				}

			}
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
		return flag;
	}

	// fills the buffer until it is full or the stream ends; returns the byte count
	private static int readFully(InputStream in, byte[] buf) throws IOException {
		// A single read may return fewer bytes than requested, hence the loop. The method returns
		// 0 when the stream is already at its end.
		int total = 0;
		while (total < buf.length) {
			int r = in.read(buf, total, buf.length - total);
			if (r < 0) {
				break;
			}
			total += r;
		}
		return total;
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at each call site. The method never returns normally;
		// its return type only lets callers write "throw sneakyThrow(e)".
		throw (T) thrown;
	}

}
