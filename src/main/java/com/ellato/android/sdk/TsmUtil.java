/*
 * Helps a host app check for, version-check and install the agent package, and probes a card for
 * an SSD and its key set. Installation runs in a chain. installTsmServiceAPK first confirms the
 * asset exists, copyTsmService then writes it to the app's files directory, and update then opens
 * the package installer on that copy. isSSDExisted selects the AID and judges the status word with
 * processSelectResult; it then judges a key-set reply with isExistKeySet.
 */
package com.ellato.android.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.ellato.android.card.SEConnection;
import com.ellato.android.card.exception.AppletNotFoundException;
import com.ellato.android.sdk.exception.CardAccessException;
import com.ellato.android.card.exception.NoARARuleException;
import com.ellato.commons.util.ByteUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * 检测跟Agent相关的工具类
 */
public class TsmUtil {
	private static String TAG = "TsmUtil";
	/**
	 * Set only by the two APK-existence checks. isAPKInstalled, installTsmServiceAPK and update need
	 * one of those checks to have run first.
	 */
	private static Context mContext = null;

	/**
	 * The package name looked up by the agent checks; isTSMServiceAPKExist compares it
	 * case-insensitively.
	 */
	private static String TSM_ANDROID_SDK_PKGNAME = "com.ellato.android.tsm.service"; // Agent的包名
	/**
	 * Also the name of the copy in the files directory. A non-empty name given to
	 * installTsmServiceAPK replaces it for all later calls, since the field is static.
	 */
	private static String APK_NAME = "TsmService23.apk"; // 默认的asset目录中的apk名
														 // 可用安装包路径指定
	private static String UPDATE_TSMSERVICE_APK_URL = "";
	private static String VERSION_SDK = "1.1.0";// sdk版本号

	/**
	 * 取得当前sdk的版本号
	 * 
	 * @return String 版本号
	 */
	public static String retrieveSDKVersionCode() {
		return VERSION_SDK;
	}

	/**
	 * 检测Agent是否已经安装
	 * 
	 * @return 是否已经安装
	 */
	public boolean isAPKInstalled() {
		// Asks the package manager for the agent's package; not found gives false.
		try {
			return mContext.getPackageManager().getPackageInfo(TSM_ANDROID_SDK_PKGNAME, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 判断agent应用程序是否安装
	 * 
	 * @param ctx
	 *            上下文
	 * @return 是否安安装
	 */
	public static boolean isTSMServiceAPKExist(Context ctx) {
		// Records ctx even when the result is false. The agent counts as present only if its
		// package is listed and compareAgentVerVal accepts it. An exception from the version
		// check, such as a version from 2 up lacking a third numeric part, is printed and treated
		// as not present.
		mContext = ctx;
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		int j = pinfo.size();

		for (int i = 0; i < j; i++) {
			PackageInfo pi = pinfo.get(i);

			if (pi.packageName.equalsIgnoreCase(TSM_ANDROID_SDK_PKGNAME)) {
				try {
					if (compareAgentVerVal(ctx)) {
						return true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * 比较应用中的agent版本
	 * 
	 * @param ctx
	 *            上下文
	 * @return 是否安安大于当前最低版本
	 */
	private static boolean compareAgentVerVal(Context ctx) {
		// A version below 2 fails on its first number alone, so "1.9.9" needs no further parts.
		// From 2 on, three dot-separated whole numbers are required.
		PackageManager pm = ctx.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(TSM_ANDROID_SDK_PKGNAME,
					PackageManager.GET_META_DATA);
			String verCode = pi.versionName; // like "1.2.3"

			Log.d(TAG, "Retrieved serivce apk version: " + verCode);

			// Major, minor and patch are read as whole numbers: "10.0.0" reads as 10.
			String[] verParts = verCode.split("\\.");
			int firstNobr = Integer.parseInt(verParts[0]);

			Log.d(TAG, "Agent first number: " + firstNobr);

			if (firstNobr >= 2) {
				int secondNobr = Integer.parseInt(verParts[1]);

				Log.d(TAG, "Agent second number: " + secondNobr);

				int thirdNobr = Integer.parseInt(verParts[2]);

				Log.d(TAG, "Agent third number: " + thirdNobr);

				// At least 2.2.3, compared in order: "2.3.0" and "3.0.0" pass, "2.2.2" fails.
				if ((firstNobr > 2) || (secondNobr > 2) || ((secondNobr == 2) && (thirdNobr >= 3))) {
					return true;
				} else {
					Log.d(TAG, "Failed to the agent version too low.");

					return false;
				}
			} else {
				Log.d(TAG, "Failed to the agent version too low.");

				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "Failed to get serivce apk version,Error msg: "
					+ e.getMessage());
		}

		return true;
	}

	/**
	 * 判断三星agent应用程序是否安装
	 * 
	 * @param ctx
	 *            上下文
	 * @return 是否已经安装
	 */
	public static boolean isSamSungServiceAPKExist(Context ctx) {
		// Sets mContext like isTSMServiceAPKExist but only checks that the fixed package is
		// listed, with no version check.
		mContext = ctx;
		PackageManager pm = ctx.getPackageManager();
		List<PackageInfo> pinfo = pm.getInstalledPackages(0);
		int j = pinfo.size();

		for (int i = 0; i < j; i++) {
			PackageInfo pi = pinfo.get(i);

			if (pi.packageName.equalsIgnoreCase("com.skms.android.agent")) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 安装prebuild应用
	 * 
	 * @param file
	 *            应用文件名称
	 * 
	 * @throws FileNotFoundException
	 *             文件没有发现时抛出
	 */
	public static void installTsmServiceAPK(String file) throws FileNotFoundException {
		try {
			if ((file != null) && (file.length() > 0)) {
				APK_NAME = file;
			}

			// Opening the asset only proves it exists: the stream is closed at once and
			// copyTsmService opens it again. A missing asset is rethrown as FileNotFoundException.
			// Other IO errors are printed and swallowed, and a null mContext throws
			// NullPointerException.
			InputStream is = mContext.getAssets().open(APK_NAME);

			if (is != null) {
				is.close();
				copyTsmService();
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Failed to find TSM apk");
			throw new FileNotFoundException("Failed to find TSM apk");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 拷贝agent到应用私有文件目录并启动安装
	 */
	private static void copyTsmService() {
		// Copies the asset under the same name into the app's private files directory, where
		// update looks for it. Every exception is printed and not reported to the caller.
		InputStream iStream = null;
		BufferedInputStream bis = null;
		DataInputStream dis = null;

		try {
			iStream = mContext.getAssets().open(APK_NAME);
			bis = new BufferedInputStream(iStream);
			dis = new DataInputStream(bis);

			FileOutputStream fos = mContext.openFileOutput(APK_NAME,
					Context.MODE_WORLD_READABLE);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			int iFileLen = dis.available();
			Log.v(TAG, "File len: " + iFileLen);

			byte[] buf = new byte[iFileLen];
			long size = 0;
			int len;

			while ((len = dis.read(buf)) != -1) {
				bos.write(buf, 0, len);
				size += len;
			}

			update();

			bos.close();
			dis.close();
			bis.close();
			iStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 启动agent应用安装程序
	 */
	private static void update() {
		Log.v(TAG, "Updating apk.");

		// FLAG_ACTIVITY_NEW_TASK is needed because mContext need not be an Activity, and starting
		// an activity from another context without it fails.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String pathstr = mContext.getFilesDir().getPath();
		File f = new File(pathstr, APK_NAME);
		intent.setDataAndType(Uri.fromFile(f),
				"application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}

	/**
	 * 检测SSD Domian是否存在。
	 * 
	 * @param seConnection
	 *            SEConnection SEConnection 远程类
	 * @param aid
	 *            application identifier
	 * @return boolean true表示存在；false表示不存在。
	 * @throws CardAccessException
	 */
	public boolean isSSDExisted(SEConnection seConnection, String aid) throws CardAccessException {
		// A null connection or an empty AID gives false without touching the card.
		if ((seConnection == null) || (aid == null) || "".equalsIgnoreCase(aid)) {
			Log.e(TAG,
					"isAppletLoaded return false as AID is null or se connection is null!");

			return false;
		}

		boolean isExist = false;

		try {
			byte[] AID = ByteUtil.hexToBytes(aid);
			byte[] selectResult = seConnection.selectByAid(AID);

			if (!processSelectResult(selectResult)) {
				Log.e(TAG, "SSD not exist,aid: " + ByteUtil.bytesToHex(AID));
				isExist = false;
			} else {
				// 获取SSD密钥是否导入结果, 80CA00E000
				byte[] ssdApduGetKeyset = { (byte) 0x80, (byte) 0xCA, 0x00,
						(byte) 0xE0, 0x00 };

				// Sent only after the select is accepted, so it addresses the applet just
				// selected.
				selectResult = seConnection.execute(ssdApduGetKeyset);
				Log.d(TAG, "SSD keyset reponse apdu: "
						+ ByteUtil.bytesToHex(selectResult));

				if (!isExistKeySet(selectResult)) {
					Log.d(TAG, "Keyset not exist.");
					isExist = false;
				} else {
					isExist = true;
					Log.d(TAG, "isSSDCreated status: " + isExist);
				}
			}
		} catch (NoARARuleException nare) {
			isExist = false;
			Log.w(TAG, "no ARA rule: " + nare.getMessage());
		} catch (AppletNotFoundException anfe) {
			isExist = false;
			Log.w(TAG, "no applet found " + anfe.getMessage());
		} catch (SecurityException se) {
			isExist = false;
			Log.w(TAG, "no ARA rule: " + se.getMessage());
		} catch (NoSuchElementException nsee) {
			isExist = false;
			Log.w(TAG, "no applet found " + nsee.getMessage());
		} catch (Exception e) {
			Log.e(TAG, " Retrievd isInstanceExisted state:" + e.getMessage());
			e.printStackTrace();
			// Only the message is kept, so the original exception and its stack are not attached.
			throw new CardAccessException(e.getMessage());
		}

		return isExist;
	}

	/**
	 * 检测Java Card Applet是否存在。
	 * 
	 * @param selectResult
	 *            byte[] some application instance identifier(AID)
	 * @return boolean true:存在；false:不存在。
	 */
	public static boolean processSelectResult(byte[] selectResult) {
		// Decides on the last two bytes only. 9000 gives true, 6A82 gives false, and any other
		// pair, for example 6985, also gives true. Null or fewer than two bytes gives false.
		if (selectResult == null) {
			System.err.println("SelectResult is Null!");

			return false;
		}

		int resultLen = selectResult.length;

		if (resultLen < 2) {
			System.err.println("Result Codes is Invalid!");

			return false;
		}

		byte[] statusWord = { selectResult[resultLen - 2], selectResult[resultLen - 1] };
		byte[] successCode = { (byte) 0x90, (byte) 0x00 };
		byte[] failureCode = { (byte) 0x6A, (byte) 0x82 };

		if (ByteUtil.compareBytes(statusWord, successCode)) {
			System.out.println("Application is Installed!");

			return true;
		} else if (ByteUtil.compareBytes(statusWord, failureCode)) {
			System.err.println("Application not found!");

			return false;
		} else {
			System.out.println("Application maybe Locked!");
		}

		return true;
	}

	/**
	 * 判断SSD密钥导入结果
	 * 
	 * @param selectResult
	 *            byte[] 80CA00E0响应数据
	 * @return boolean 是否是正常的返回结果
	 */
	private static boolean isExistKeySet(byte[] selectResult) {
		// Splits the reply's hex text on the literal C004 and needs at least four pieces.
		// String.split drops trailing empty pieces, so AAC004BBC004CCC004DD gives four pieces and
		// true, while AAC004BBC004CCC004 gives three and false.
		String selectStr = ByteUtil.bytesToHex(selectResult);
		String[] strArr = selectStr.split("C004");

		if ((strArr != null) && (strArr.length >= 4)) // 则已经存在密钥
		{
			return true;
		}

		return false;
	}
}
