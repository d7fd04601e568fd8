/*
 * Sets up native crash capture in a per-version directory under the app's private files, then
 * later sends the collected files to a collector endpoint. init picks the dump or log tree by
 * method and passes its path to the native init. On an unmetered network it also schedules a
 * background pass 30 seconds later that uploads recent files through uploadDump. uploadDump gzips
 * each file in memory with uploadGZipFile and posts it as multipart with text fields. uploadConfig
 * separately fetches a small JSON setting for method and rate.
 */
package tv.danmaku.bili.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.android.ConnectivityManagerHelper;
import org.apache.commons.io.FileUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

public class CrashHelper {

	/**
	 * Set only by the static initializer; init checks it so that a missing library gives -3
	 * instead of an UnsatisfiedLinkError from the native call.
	 */
	private static boolean sNativeLoaded;

	static {
		// The native methods below need this library; without it init reports -3.
		try {
			System.loadLibrary("bili");
			sNativeLoaded = true;
		} catch (UnsatisfiedLinkError e) {
			sNativeLoaded = false;
		}
	}

	public static final String CONTROLER = "http://crash-stat.example/crashdump/conf";
	public static final String COLLECTOR = "http://crash-stat.example/crashdump/submit";

	/**
	 * Files older than this when the upload pass runs are deleted unsent. Example: a file modified
	 * 25 hours earlier gives 90,000,000 ms, which is not below 86,400,000, so it is skipped.
	 */
	public static final long KEEP = 86400000L; // 1 day
	public static final int METHOD_DUMP = 0;
	public static final int METHOD_LOGCAT = 1;
	/**
	 * init rejects any method above this value.
	 */
	public static final int METHOD_MAX = 1;

	public static int init(final Context context, final int method) {
		// Returns -1 for bad arguments, -2 when a directory can't be made, -3 without the native
		// library, otherwise the native init result.
		if (context == null || method > CrashHelper.METHOD_MAX) {
			return -1;
		}
		// current version
		int versionCode = 0;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
		}
		File baseDir = context.getFilesDir();
		final File logDir = new File(baseDir.getAbsoluteFile(), "log");
		final File dumpDir;
		// Each app version gets its own subdirectory, and the uploader sends that directory's name
		// as the versionCode field.
		File finalLogDir = new File(logDir, Integer.toString(versionCode));
		if (!finalLogDir.isDirectory()) {
			try {
				FileUtils.deleteDirectory(finalLogDir);
			} catch (IOException e1) {
				e1.printStackTrace();
				return -2;
			}
			finalLogDir.mkdirs();
		}
		// The result of mkdirs is not checked, so this second test is what turns a failed creation
		// into -2.
		if (!finalLogDir.isDirectory()) {
			return -2;
		}
		dumpDir = new File(baseDir.getAbsolutePath(), "dump");
		final File finalDumpDir = new File(dumpDir,
				Integer.toString(versionCode));
		if (!finalDumpDir.isDirectory()) {
			try {
				FileUtils.deleteDirectory(finalDumpDir);
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			finalDumpDir.mkdirs();
		}
		if (!finalDumpDir.isDirectory()) {
			return -2;
		}
		int succ;
		// Only METHOD_DUMP records into the dump tree; the other method uses the log tree, and the
		// upload task reads the matching parent directory.
		if (!sNativeLoaded) {
			succ = -3;
		} else if (method == CrashHelper.METHOD_DUMP) {
			succ = CrashHelper.init(finalDumpDir.getAbsolutePath(), method);
		} else {
			succ = CrashHelper.init(finalLogDir.getAbsolutePath(), method);
		}
		// The upload is scheduled only if the network is unmetered now, and the task checks again
		// when it runs because the network may change during the delay.
		if (!ConnectivityManagerHelper.isActiveNetworkMetered(context)) {
			// later, upload recent files of every version and delete them all
			GlobalBgThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (ConnectivityManagerHelper
							.isActiveNetworkMetered(context)) {
						return;
					}
					// Taken once, so every file in this pass is judged against the same moment.
					long now = System.currentTimeMillis();
					File[] files;
					if (method == CrashHelper.METHOD_DUMP) {
						files = dumpDir.listFiles();
					} else {
						files = logDir.listFiles();
					}
					if (files == null || files.length == 0) {
						return;
					}
					// The one map is reused for every version directory; versionCode is
					// overwritten per directory before its files are sent.
					Map<String, String> form = new TreeMap<String, String>();
					for (final File verDir : files) {
						if (!verDir.isDirectory()) {
							continue;
						}
						form.put("method", Integer.toString(method));
						form.put("versionCode", verDir.getName());
						String avid = getLastAVID(context);
						if (avid != null) {
							form.put("avid", avid);
						}
						File[] dumps = verDir.listFiles();
						if (dumps == null || dumps.length == 0) {
							continue;
						}
						// Every file is deleted after this step whether its upload succeeded or
						// not, and stale files are deleted without any upload.
						for (File f : dumps) {
							long lastModified = f.lastModified();
							if (now - lastModified < CrashHelper.KEEP) {
								CrashHelper.uploadDump(CrashHelper.COLLECTOR,
										form, f);
							}
							f.delete();
						}
					}
				}
			}, 30 * 1000L);
		}
		return succ;
	}

	public static class Config {
		public int rate;
		public int method;
	}

	/**
	 * Issues one GET and parses only what the first read returns, at most 64 bytes. Missing "m" or
	 * "r" keys become 0 through optInt. It returns null on network errors, bad JSON or an empty
	 * body.
	 */
	public static Config uploadConfig() {
		DefaultHttpClient client = new DefaultHttpClient();
		InputStream is = null;
		try {
			HttpGet get = new HttpGet(CONTROLER);
			HttpResponse response = client.execute(get);
			byte[] buffer = new byte[64];
			is = response.getEntity().getContent();
			int count = is.read(buffer);
			if (count > 0) {
				String json = new String(buffer, 0, count).trim();
				JSONObject obj;
				try {
					obj = new JSONObject(json);
				} catch (JSONException e) {
					return null;
				}
				Config c = new Config();
				c.method = obj.optInt("m");
				c.rate = obj.optInt("r");
				return c;
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			// A new client is built on each call, so its connections are released here.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	/**
	 * Always yields "NA", so the avid field is sent with every upload.
	 */
	private static String getLastAVID(Context context) {
		return "NA";
	}

	/**
	 * Compresses the whole file into an in-memory buffer and returns null on any read error, so
	 * partial output is never returned.
	 */
	private static byte[] uploadGZipFile(File f) {
		boolean failed = false;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream is = null;
		OutputStream os = null;
		try {
			byte[] buffer = new byte[4096];
			is = new FileInputStream(f);
			os = new GZIPOutputStream(bos);
			int count = 0;
			while ((count = is.read(buffer)) >= 0) {
				os.write(buffer, 0, count);
			}
		} catch (FileNotFoundException e) {
			failed = true;
		} catch (IOException e) {
			failed = true;
		} finally {
			// Closing the gzip stream writes its trailer into bos, and that must happen before
			// toByteArray below or the archive would be incomplete.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return failed ? null : bos.toByteArray();
	}

	/**
	 * Text fields are added first, then the gzipped file as part "file". If the file is unreadable
	 * or compression fails, the post still goes out with only the text fields. It returns true
	 * only for HTTP 200, and any exception gives false.
	 */
	public static boolean uploadDump(String url, Map<String, String> textBody,
			File dumpFile) {
		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		if (textBody != null && textBody.size() > 0) {
			for (Map.Entry<String, String> e : textBody.entrySet()) {
				builder.addTextBody(e.getKey(), e.getValue());
			}
		}
		if (dumpFile != null && dumpFile.isFile() && dumpFile.canRead()) {
			byte[] gzBody = uploadGZipFile(dumpFile);
			if (gzBody != null && gzBody.length > 0) {
				builder.addBinaryBody("file", gzBody,
						ContentType.APPLICATION_OCTET_STREAM,
						dumpFile.getName());
			}
		}
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost(url);
		HttpEntity entity = builder.build();
		post.setEntity(entity);
		HttpResponse resp = null;
		try {
			resp = client.execute(post);
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} finally {
			client.getConnectionManager().shutdown();
		}
		if (resp == null) {
			return false;
		}
		StatusLine sl = resp.getStatusLine();
		return sl == null ? false : sl.getStatusCode() == HttpStatus.SC_OK;
	}

	/**
	 * The value returned here is what the Context overload of init passes back to its caller.
	 */
	public static native int init(String logDir, int method);

	public static native int deinit();

	public static native void suicide();
}
