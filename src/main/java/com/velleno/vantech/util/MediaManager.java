/*
 * Saves camera snapshots as JPEG files in fixed folders on external storage, builds file paths for
 * new recordings, and lists, sizes and deletes saved .mp4 recordings. The save methods and
 * recordPrepareProtocol name files from the device id and a time stamp from TimeUtils. All but the
 * device snapshot also add "_CH_" and the one-based channel, and queryForAllVideo parses that
 * layout back into VideoFileModel fields. getParentPath creates each target folder before a file
 * is written there. All state is in static constants, so the methods need no setup and can be
 * called in any order.
 */
package com.velleno.vantech.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.util.Log;

import com.velleno.vantech.MyApplication;
import com.velleno.vantech.R;
import com.velleno.vantech.model.VideoFileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MediaManager {
	private static final String TAG = "MediaManager";
	/**
	 * Recording paths get this extension, while queryForAllVideo lists only files ending in
	 * VIDEO_TYPE.
	 */
	private static final String PROTOCOL_TYPE = ".prv";
	private static final String VIDEO_TYPE = ".mp4";
	private static final String IMAGE_TYPE = ".jpg";
	/**
	 * Resolved once, when the class loads, so every path constant below uses the same storage
	 * root.
	 */
	private static final String BASE_STORAGE_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String SCREEN_SHOT_PATH = BASE_STORAGE_PATH
			+ "/p2pviewcam/screenshot/";
	public static final String RECORD_VIDEO_PATH = BASE_STORAGE_PATH
			+ "/p2pviewcam/videos/";
	public static final String SCREEN_SHOT_BY_DEVICE_PATH = BASE_STORAGE_PATH
			+ "/p2pviewcam/screenshotByDevice/";
	public static final String ALBUM_PATH = BASE_STORAGE_PATH + "/DCIM/Camera/";

	/**
	 * Creates the folder and any missing parents, then returns its absolute path. File drops the
	 * trailing "/" of the constants, so callers add "/" before the file name.
	 */
	private static String getParentPath(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
		return f.getAbsolutePath();
	}

	/**
	 * 设备快照截图保存到本地
	 */
	public static boolean saveScreenShot(Context context, String did,
			int channel, Bitmap bmp, String nickName) {
		// Stays false for a null bitmap or a failed write, and becomes true only after the JPEG is
		// written and handed to the media scanner.
		boolean rel = false;
		if (bmp != null) {
			String parentPath = getParentPath(MediaManager.SCREEN_SHOT_PATH);
			// channel is zero-based on input, so channel 0 is written as "_CH_1", which
			// queryForAllVideo later reads back as "1".
			String path = parentPath + "/" + did + "_"
					+ TimeUtils.getFormatTime1() + "_CH_" + (channel + 1)
					+ "_imageName" + nickName + IMAGE_TYPE;
			boolean isError = false;
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(path);
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				Log.e(TAG, e.toString(), e);
				isError = true;
			} finally {
				// Returning from inside finally ends the method on any write error, so the media
				// scan below runs only for a file that was written without an exception.
				if (isError) {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					return rel;
				}
			}
			File file = new File(path);
			// Scanning the file path makes the gallery list the image.
			MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
					new String[] { "image/jpeg" }, null);
			rel = true;
		}
		return rel;
	}

	/**
	 * query for all video files
	 *
	 */
	public static List<VideoFileModel> queryForAllVideo() {
		List<VideoFileModel> fileModels = new ArrayList<VideoFileModel>();
		FilenameFilter filter = new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				if (filename.endsWith(VIDEO_TYPE)) {
					return true;
				}
				return false;
			}
		};
		File file = new File(RECORD_VIDEO_PATH);
		String[] files = file.list(filter);
		if (files != null && files.length > 0) {
			for (int i = 0; i < files.length; i++) {
				VideoFileModel fileModel = new VideoFileModel();
				fileModel.setFileName(files[i]);
				// RECORD_VIDEO_PATH ends with "/", so the bare name from list() can be appended
				// directly.
				fileModel.setLastModified(new File(RECORD_VIDEO_PATH + files[i]).lastModified());
				LogManager.i(TAG,
						"Cur file path->" + files[i] + ", " + new File(RECORD_VIDEO_PATH + files[i]).lastModified());
				fileModel.setSize(getFileSize(new File(RECORD_VIDEO_PATH + files[i])));
				// Parsing expects the layout "<did>_<time>_CH_<n>...". did runs up to the first
				// "_", the channel runs from "_CH_" to the next "_" (or "." if none), and the time
				// ends one character before the last "C". A name without "_" makes substring throw.
				fileModel.setDid(files[i].substring(0, files[i].indexOf("_")));
				// For "cam1_0930_CH_2_x.mp4", did is "cam1", "_CH_" is at 9 so chStart is 13, the
				// next "_" is at 14 giving channel "2", and the last "C" is at 10 so the time is
				// substring(5, 9), "0930".
				int chStart = files[i].indexOf("_CH_") + 4;
				int chEnd = files[i].indexOf("_", chStart);
				fileModel.setChannel(files[i].substring(
						chStart, chEnd < 0 ? files[i].indexOf(".", chStart) : chEnd));
				fileModel.setFileTime(TimeUtils.formatP6SToMillsByString(files[i]
						.substring(files[i].indexOf("_") + 1,
								files[i].lastIndexOf("C") - 1)));
				fileModels.add(fileModel);
			}
			// FileComparatorUp orders by lastModified descending, so the newest recording comes
			// first.
			Collections.sort(fileModels, new FileComparatorUp());
		}
		return fileModels;
	}

	/**
	 * path is a file name relative to RECORD_VIDEO_PATH, as returned by queryForAllVideo, and the
	 * delete result is ignored.
	 */
	public static void delSelectVideo(String path){
		File file = new File(RECORD_VIDEO_PATH + path);
		file.delete();
	}
	private static String getFileSize(File file) {
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// Builds "<label>:<n>K" from the localized size string and the stream's available()
			// count divided by 1024 with integer division, so 5000 bytes gives 4.
			return String.format("%s:%dK",
					MyApplication.app.getResources().getString(R.string.size),
					in.available() / 1024);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Reached only on failure; this fallback has no localized label.
		return "0K";
	}

	/**
	 * 从录像中截取的屏幕快照
	 */
	public static boolean saveScreenShotByVideo(Context context, String did,
			int channel, Bitmap bmp, String fileNames) {
		boolean rel = false;
		if (bmp == null) {
			return rel;
		}
		String parentPath = getParentPath(MediaManager.SCREEN_SHOT_PATH);
		// Same layout as saveScreenShot, but the caller's fileNames follows "_video_" so the image
		// can be tied to its source recording.
		String path = parentPath + "/" + did + "_"
				+ TimeUtils.getFormatTime1() + "_CH_" + (channel + 1)
				+ "_video_" + fileNames + IMAGE_TYPE;
		LogManager.i(TAG, "screenShot image path->" + path);
		boolean isError = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			isError = true;
		} finally {
			if (isError) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return false;
			}
		}
		File file = new File(path);
		MediaScannerConnection.scanFile(context, new String[] { file.getAbsolutePath() },
				new String[] { "image/jpeg" }, null);
		rel = true;
		return rel;
	}

	/**
	 * 从设备中截取的屏幕快照
	 */
	public static boolean saveScreenShotByDevice(Context context, String did,
			int channel, Bitmap bmp, String nickName) {
		boolean rel = false;
		if (bmp == null) {
			return rel;
		}
		String parentPath = getParentPath(MediaManager.SCREEN_SHOT_BY_DEVICE_PATH);
		// No "_CH_" part here, and the file goes to SCREEN_SHOT_BY_DEVICE_PATH rather than
		// SCREEN_SHOT_PATH.
		String path = parentPath + "/" + did + "_snapshot"
				+ TimeUtils.getFormatTime1() + IMAGE_TYPE;
		boolean isError = false;
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, e.toString(), e);
			isError = true;
		} finally {
			if (isError) {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				return rel;
			}
		}
		// Unlike the other two save methods, this one does not pass the file to the media scanner.
		return true;
	}

	/**
	 * 录像保存设备关系的文件名
	 */
	public static String recordPrepareProtocol(String did, int channel,
			String mickName) {
		// Only the folder is created; the returned ".prv" path names a file that does not yet
		// exist.
		String parentPath = getParentPath(RECORD_VIDEO_PATH);
		String path;
		if (did.startsWith("p6s---")) {
			// For ids starting with "p6s---", every ":" becomes "-" before the id goes into the
			// file name; apart from that, both branches build the same path.
			did = did.replace(":", "-");
			path = parentPath + "/" + did + "_"
					+ TimeUtils.getFormatTime1() + "_CH_" + (channel + 1)
					+ "_deviceName" + mickName + PROTOCOL_TYPE;
		} else {
			path = parentPath + "/" + did + "_"
					+ TimeUtils.getFormatTime1() + "_CH_" + (channel + 1)
					+ "_deviceName" + mickName + PROTOCOL_TYPE;
		}
		return path;
	}

	public static class FileComparatorUp implements Comparator<VideoFileModel> {
        @Override
        public int compare(VideoFileModel videoFileModel1, VideoFileModel videoFileModel2) {
            // Returns 1 when the first file is older, so sorting puts the larger lastModified
            // first; equal times compare as 0.
            return videoFileModel1.getLastModified() < videoFileModel2
                    .getLastModified() ? 1
                    : (videoFileModel1.getLastModified() > videoFileModel2
                            .getLastModified() ? -1 : 0);

        }
    }

}
