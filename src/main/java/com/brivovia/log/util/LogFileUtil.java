/*
 * Reads, writes, names and uploads length-prefixed log files, where each entry is a 4-byte
 * big-endian int length followed by that many UTF-8 bytes. writeLog appends entries in that form,
 * and readLogs and countLogEntries walk the same framing. File names carry a type prefix and a
 * date segment: buildLogFileName makes the daily name, buildUploadFileName widens the date to
 * seconds and adds a counter, and parseLogDate reads the date back. uploadLog reads a file's
 * entries, picks a formatter by the name's prefix, posts the result and may delete the file.
 */
package com.brivovia.log.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.common.settings.DefaultConfig;
import com.brivovia.common.io.IoUtils;
import com.brivovia.common.util.DateUtils;
import com.brivovia.sdk.core.common.util.FileIo;
import com.brivovia.sdk.core.log.LogConfig;
import com.brivovia.sdk.core.log.LogFormatter;
import com.brivovia.log.appender.ActionLogFormatter;
import com.brivovia.log.appender.AnrLogFormatter;
import com.brivovia.log.appender.CrashLogFormatter;
import com.brivovia.log.appender.ErrorJsonFormatter;
import com.brivovia.sdk.core.log.DebugLog;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class LogFileUtil {

	private static final String TAG = "LogUtil";
	
	public static final String TYPE_SYS = "sys";
	public static final String TYPE_STAT = "stat";
	public static final String TYPE_MARK = "mark";
	public static final String TYPE_FATAL = "fatal";
	public static final String TYPE_ANR = "anr";
	public static final String UPLOAD_SUFFIX = "_upload";
	
	/**
	 * 日期|时间格式 - 小写的mm表示的是分钟
	 */
	static final String DATE_TIME_FORMAT = "yyyyMMddHHmmss";
	static final String DATE_FORMAT = "yyyyMMdd";
	/**
	 * These lengths are 14 and 8, and parseLogDate tells the two name forms apart by length alone.
	 */
	static final int DATE_TIME_FORMAT_LENGTH = DATE_TIME_FORMAT.length();
	static final int DATE_FORMAT_LENGTH = DATE_FORMAT.length();
	
	public static String formatDate(Date date) {
		return DateUtils.format(date, "yyyy-MM-dd HH:mm:ss");
	}
	
	public static String formatDateWithPattern(Date date, String format) {
		return DateUtils.format(date, format);
	}
	
	// 读取的日志条目
	public static JSONArray readLogs(InputStream instream) {
		JSONArray uploadLogs = new JSONArray();
		DataInputStream dis = null;
		try {
			dis = new DataInputStream(instream);

			// Loops while the stream reports bytes left, and each pass reads one length header and
			// then that many payload bytes. A short read stops the loop but keeps the entries
			// already collected, and any exception likewise returns what was read so far.
			while (dis.available() > 0) {
				int len = dis.readInt();
				byte[] buf = new byte[len];
				int readLen = dis.read(buf);
				if (readLen != len) {
					Log.w(TAG, "read log error");
					break;
				}
				String log = new String(buf, "UTF-8");
				uploadLogs.put(uploadLogs.length(), log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.closeQuietly(dis);
		}
		return uploadLogs;
	}
	
	// 格式化后写文件
	public static boolean writeLog(String path, String log) {
		boolean ret = false;
		try {
			File f = new File(path);
			boolean canCreate = true;
			// The parent folder is only checked and created when the file is new. A path with no
			// parent, such as a bare name, is refused and false is returned.
			if (!f.exists()) {
				File parent = f.getParentFile();
				if (parent != null) {
					if (!parent.exists() && !parent.mkdirs()) {
						canCreate = false;
						Log.e(TAG, "mkdir|createNewFile for writeLog to path:" + path + " failed!");
					}
				} else {
					canCreate = false;
					Log.e(TAG, "getParentFile result in null, path:" + path);
				}
			}
			
			if (canCreate) {
				// Opens in append mode, so each call adds one framed entry after the existing
				// ones. writeLogToStream closes this stream through the DataOutputStream that
				// wraps it.
				OutputStream os = new FileOutputStream(path, true);
				ret = writeLogToStream(os, log);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		return ret;
	}
	
	// 格式化日志到数据流，标准是： int4字节（4字节的int）+ UTF-8编码内容(int指定的长度)
	public static boolean writeLogToStream(OutputStream outstream, String log) {
		boolean ret = true;
		DataOutputStream dos = null;
		try {
			dos = new DataOutputStream(outstream);

			byte[] logBytes = log.getBytes("UTF-8");
			// Writes the byte length, not the character count, so multibyte text still frames
			// correctly: two characters of three UTF-8 bytes each get a header of 6.
			dos.writeInt(logBytes.length);
			dos.write(log.getBytes("UTF-8"));
		} catch (Throwable t) {
			ret = false;
			t.printStackTrace();
		} finally {
			IoUtils.closeQuietly(dos);
		}
		return ret;
	}
	
	/**
	 * 读取日志文件，统计日志条目数量
	 */
	public static int countLogEntriesInFile(String file) {
        int logItemCount = 0;
        try {
        	InputStream rfis = new FileInputStream(file);
    		logItemCount = countLogEntries(rfis);
        } catch (Throwable t) {
    		t.printStackTrace();
        }
        
        return logItemCount;
    }
    
	public static int countLogEntries(InputStream instream) {
        int logItemCount = 0;
        DataInputStream in = null;
        try {
			in = new DataInputStream(instream);

			// Counts entries without decoding them: each pass reads the 4-byte length and skips
			// that many bytes. An exception ends counting and returns the number reached so far.
			while (in.available() > 0) {
				int len = in.readInt();
				in.skipBytes(len);
				logItemCount++;
			}
        } catch (Throwable t) {
    		t.printStackTrace();
        } finally {
        	IoUtils.closeQuietly(in);
        }
        
        return logItemCount;
    }
	
	public static String buildLogFileName(int logType) {
		// 前缀
		String prefix = "";
		// An unrecognised type leaves the prefix empty, giving a name like "_<yyyyMMdd>_log", and
		// parseLogDate still finds the date as the second underscore-separated segment.
		switch (logType) {
		case DebugLog.TYPE_SYS:
			prefix = TYPE_SYS;
			break;
		case DebugLog.TYPE_STAT:
			prefix = TYPE_STAT;
			break;
		case DebugLog.TYPE_MARK:
			prefix = TYPE_MARK;
			break;
		case DebugLog.TYPE_FATAL:
			prefix = TYPE_FATAL;
			break;
		case DebugLog.TYPE_ANR:
			prefix = TYPE_ANR;
			break;
		}
		return prefix + "_" + formatDateWithPattern(new Date(), DATE_FORMAT) + "_log";
	}
	
	public static String buildUploadFileName(String fileName) {
		// Every 8-digit run in the name (not the folders) is replaced by the 14-digit yyyyMMddHHmmss
		// stamp, so parseLogDate later sees a 14-char second segment. The counter follows "_upload"
		// directly, as in "..._log_upload7".
		int nameStart = fileName.lastIndexOf(File.separatorChar) + 1;
		String upload = fileName.substring(0, nameStart) + fileName.substring(nameStart).replaceAll("[0-9]{8}", formatDateWithPattern(new Date(), DATE_TIME_FORMAT)) + UPLOAD_SUFFIX;
		return upload + nextCounter();
	}
	
	private static int counter = 0;
	static final int MAX_COUNTER = 1073741824;
	/**
	 * Cycles 1, 2, ... up to MAX_COUNTER, then the next call returns 0 and counting resumes from
	 * 1.
	 */
	private static int nextCounter() {
		counter++;
		if (counter > MAX_COUNTER) {
			counter = 0;
		}
		return counter;
	}
	
	@SuppressLint("SimpleDateFormat")
	public static Date parseLogDate(String logFileName) {
		Date date = null;
		if (!TextUtils.isEmpty(logFileName)) {
			// The date is taken from the second underscore-separated segment of the whole string
			// passed in. For "sys_<8 digits>_log" that segment has 8 characters and is parsed as
			// yyyyMMdd; for an upload name it has 14 and is parsed as yyyyMMddHHmmss. Any other
			// length, a missing segment or a parse failure yields null.
			String[] group = logFileName.split("_");
			if (group != null && group.length >= 2) {
				String dateText = group[1];
				int length = -1;
				String pattern = null;
				if (dateText.length() == DATE_TIME_FORMAT_LENGTH) {
					length = DATE_TIME_FORMAT_LENGTH;
					pattern = DATE_TIME_FORMAT;
				} else if (dateText.length() == DATE_FORMAT_LENGTH) {
					length = DATE_FORMAT_LENGTH;
					pattern = DATE_FORMAT;
				}
				if (length > 0 && !TextUtils.isEmpty(pattern)) {
					try {
						date = DateUtils.parse(dateText.substring(0, length), pattern);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return date;
	}
	
	/**
	 * Returns true if the file is missing or the upload simply fails. The upload result goes to
	 * LogConfig.uploadSuccess and decides deletion; if FileIo.upload throws, it counts as failed.
	 * Returns false on other errors.
	 */
	public static boolean uploadLog(final String filePath, boolean deleteAfterUpload) {
		boolean ret = true;
		File f = new File(filePath);
		if (f.exists()) {
			InputStream instream = null;
			try {
				instream = new FileInputStream(f);
				JSONArray uploadLogs = readLogs(instream);
				
				String data = buildLogContent(filePath, uploadLogs);
				
				// An empty formatted result skips the upload, keeps the file and still returns
				// true.
				if (!TextUtils.isEmpty(data)) {
					try {
						LogConfig.uploadSuccess = FileIo.upload(DefaultConfig.logUrl, data);
					} catch (Exception ex) {
						LogConfig.uploadSuccess = false;
						ex.printStackTrace();
					}
					if (LogConfig.uploadSuccess) {
						if (deleteAfterUpload) {
							f.delete();
						}
					}
				}
			} catch (JSONException e) {
				f.delete();
				ret = false;
			} catch (Throwable t) {
				ret = false;
				t.printStackTrace();
				Log.e(TAG, "upload failed:" + t.toString());
			} finally {
				IoUtils.closeQuietly(instream);
			}
		}
		return ret;
	}

	private static String buildLogContent(final String filePath, JSONArray uploadLogs) throws JSONException {
		LogFormatter formatter = createFormatter(filePath);

		return formatter.formatArray(LogConfig.getCurrent(), uploadLogs);
	}
	
	private static LogFormatter createFormatter(final String filePath) {
		LogFormatter formatter = null;
		// Only the last path segment is examined, so folder names never affect the choice. Names
		// starting with sys, stat, fatal or anr each get their own formatter, and any other
		// prefix, including mark, yields null.
		String[] pathParts = filePath.split(File.separator);
		if (pathParts != null && pathParts.length > 0) {
			String fileName = pathParts[pathParts.length - 1];
			if (fileName.startsWith(LogFileUtil.TYPE_SYS)) { // 错误日志
				formatter = new ErrorJsonFormatter();
			} else if (fileName.startsWith(LogFileUtil.TYPE_STAT)) { // 行为事件日志
				formatter = new ActionLogFormatter();
			} else if (fileName.startsWith(LogFileUtil.TYPE_FATAL)) { // 致命错误日志
				formatter = new CrashLogFormatter();
			} else if (fileName.startsWith(LogFileUtil.TYPE_ANR)) { // 无响应
				formatter = new AnrLogFormatter();
			}
		}
		return formatter;
	}
	
}
