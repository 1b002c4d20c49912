/*
 * Exports and imports a module's settings as CSV files in the app's files directory, run as an
 * intent service whose "method" extra picks export or import. A subclass supplies numbered items,
 * each an ItemList that either carries its value inline as text or names a side file that it
 * writes or reads as binary. Program name, icon and data items go through a ProgramInfoManager
 * that is opened at the start of each intent and closed at its end when one is available. Export
 * writes one CSV row per item plus a result CSV and hands both paths to ImExportManager. Import
 * parses the CSV, applies each value, buffers program fields per program number and flushes them
 * to the manager, then reports a result file and a success count.
 */
package jp.co.velralio.advop.smartapp.application;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;

public abstract class ImExportService extends IntentService {
	/**
	 * Data type codes written into the fourth CSV column; TXT items carry their value inline, BIN
	 * items carry the path of a side file.
	 */
	public static final Integer TXT = Integer.valueOf(0);
	public static final Integer BIN = Integer.valueOf(1);

	private static final String IMPORT_RESULT_FILE_NAME = "import_result.csv";
	private static final String EXPORT_RESULT_FILE_NAME = "export_result.csv";
	private static final String EXPORT_FILE_NAME = "export.csv";

	/**
	 * Matches a comma only when an even number of quote characters follows it up to the end of the
	 * line, so commas inside quoted fields are not split points; for "1","a,b" only the comma
	 * after "1" matches.
	 */
	private static final String REGEX_CSV_COMMA = ",(?=(([^\"]*\"){2})*[^\"]*$)";
	private static final String REGEX_DOUBLEQUOATATION = "\"\"";
	private static final String REGEX_SURROUND_DOUBLEQUATATION = "^\"|\"$";

	private static final String TAG = "SS:AP:ImExSVC";

	/**
	 * Per-item status codes stored in ImExportResult and written to the result files; importItem
	 * and exportBinaryFile return only these two.
	 */
	private static final int SUCCESS = 0;
	private static final int PART_FAILED = 20;

	public static final int IMPORT = 1;
	public static final int EXPORT = 2;

	/**
	 * Single-entry read cache filled by getProgramInfo and tagged with INFO_ID, so several items
	 * of the same program reuse one fetch.
	 */
	private Bundle mProgramInfoCache = null;
	/**
	 * Import-side write buffer keyed by program number; an entry stays until updateProgramInfo
	 * writes it to the manager, so anything left after the import loop is counted as failed.
	 */
	private Map<Integer, Bundle> mProgramInfoBuffer = new HashMap<>();
	private ProgramInfoManager mProgramInfoManager;

	/**
	 * One exportable setting. The id is the item's index within the module, 1 to getItemCount(),
	 * and the exported id adds the module ID value. getValue returns null when there is nothing to
	 * export, which exportItem writes as an empty TXT field.
	 */
	public abstract class ItemList {
		private final int id;
		private final int datatype;
		private final String key;

		ItemList(Integer id, Integer datatype, String key) {
			this.id = id;
			this.datatype = datatype;
			this.key = key;
		}

		public int getId() {
			return id;
		}

		public int getDataType() {
			return datatype;
		}

		public String getKey() {
			return key;
		}

		protected abstract String getValue(ImExportService exec);

		protected abstract boolean setValue(ImExportService exec, String value);

		protected abstract boolean readData(ImExportService exec, InputStream is);

		protected abstract boolean writeData(ImExportService exec, OutputStream os);
	}

	/**
	 * Text item: its value travels inline in the CSV, so readData and writeData do nothing.
	 */
	public class ProgramNameItem extends ItemList {
		private final int progNo;

		public ProgramNameItem(Integer id, int progNo) {
			super(id, TXT, String.format(Locale.ENGLISH, "Program %d name", progNo));
			this.progNo = progNo;
		}

		@Override
		protected boolean writeData(ImExportService exec, OutputStream os) {
			return true;
		}

		@Override
		protected boolean readData(ImExportService exec, InputStream is) {
			return true;
		}

		@Override
		protected String getValue(ImExportService exec) {
			String result = null;
			// A missing or empty name yields null, which makes exportItem write an empty TXT
			// field.
			Bundle infoData = exec.getProgramInfo(progNo);
			if(infoData != null) {
				String progName = infoData.getString("INFO_NAME");
				if(TextUtils.isEmpty(progName) == false) {
						result = progName;
				}
			}
			return result;
		}

		@Override
		protected boolean setValue(ImExportService exec, String value) {
			// Only buffers the name; it reaches the manager when flushProgramInfo runs.
			return exec.putProgramInfoName(progNo, value);
		}
	}

	public class ProgramIconItem extends ItemList {
		private final int progNo;

		public ProgramIconItem(Integer id, int progNo) {
			super(id, BIN, String.format(Locale.ENGLISH, "Program %d icon", progNo));
			this.progNo = progNo;
		}

		@Override
		protected String getValue(ImExportService exec) {
			String result = null;
			Bundle infoData = exec.getProgramInfo(progNo);
			if(infoData != null) {
				byte[] iconImage = infoData.getByteArray("INFO_ICON");
				if(iconImage != null) {
					// Returns the side-file name only when an icon exists; exportItem then writes
					// the icon to that file through writeData.
					result = String.format(Locale.ENGLISH, "export_program%d_icon.bin", progNo);
				}
			}
			return result;
		}

		@Override
		protected boolean writeData(ImExportService exec, OutputStream os) {
			boolean result = false;
			Bundle infoData = exec.getProgramInfo(progNo);
			if(infoData != null) {
				byte[] iconImage = infoData.getByteArray("INFO_ICON");
				if(iconImage != null) {
					try {
						os.write(iconImage);
						result = true;
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				else {
					// A missing icon is not treated as an error here.
					result = true;
				}
			}
			return result;
		}

		@Override
		protected boolean setValue(ImExportService exec, String value) {
			return true;
		}

		@Override
		protected boolean readData(ImExportService exec, InputStream is) {
			boolean result = false;
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buff = new byte[512];
				int num;
				// Reads the whole stream in 512-byte chunks; an empty file gives a zero-length
				// array, which putProgramInfoIcon does not store while still reporting success.
				while((num = is.read(buff)) > -1) {
					bos.write(buff, 0, num);
				}
				bos.close();
				result = exec.putProgramInfoIcon(progNo, bos.toByteArray());

			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class ProgramDataItem extends ItemList {
		private final int progNo;
		public ProgramDataItem(Integer id, int progNo) {
			super(id, BIN, String.format(Locale.ENGLISH, "Program %d data", progNo));
			this.progNo = progNo;
		}

		@Override
		protected String getValue(ImExportService exec) {
			String result = null;
			Bundle infoData = exec.getProgramInfo(progNo);
			if(infoData != null) {
				String progData = infoData.getString("INFO_DATA");
				if(TextUtils.isEmpty(progData) == false) {
					result = String.format(Locale.ENGLISH, "export_program%d_data.bin", progNo);
				}
			}
			return result;
		}

		@Override
		protected boolean writeData(ImExportService exec, OutputStream os) {
			boolean result = false;
			Bundle infoData = exec.getProgramInfo(progNo);
			if(infoData != null) {
				String progData = infoData.getString("INFO_DATA");
				if(progData != null) {
					try {
						os.write(progData.getBytes());
						result = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return result;
		}

		@Override
		protected boolean setValue(ImExportService exec, String value) {
			return true;
		}

		@Override
		protected boolean readData(ImExportService exec, InputStream is) {
			boolean result = false;
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				// Only the first line of the file is taken as the program data; an empty file
				// gives null, which putProgramInfoData does not store while still returning true
				// when the buffer is available.
				String progData = br.readLine();
				br.close();
				result = exec.putProgramInfoData(progNo, progData);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	public class DefaultItem extends ItemList {
		public DefaultItem(Integer id) {
			super(id, BIN, "Default Setting");
		}

		@Override
		protected String getValue(ImExportService exec) {
			// The side-file name is fixed, so this item is always exported as BIN with a file, and
			// its result depends on writeData getting a non-null setting.
			return "export_default.csv";
		}

		@Override
		protected boolean writeData(ImExportService exec, OutputStream os) {
			boolean result = false;
			String defaultSetting = exec.getPreferenceSetting();
			if(defaultSetting != null) {
				try {
					os.write(defaultSetting.getBytes());
					result = true;

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected boolean setValue(ImExportService exec, String value) {
			return true;
		}

		@Override
		protected boolean readData(ImExportService exec, InputStream is) {
			boolean result = false;
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try {
				// Only the first line is applied; a null from an empty file is passed on to
				// setPreferenceSetting as is.
				String value = br.readLine();
				exec.setPreferenceSetting(value);
				result = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Same pattern as DefaultItem but for the customize setting; unlike DefaultItem it is not
	 * excluded from the flush that doImport runs after each item.
	 */
	public class CustomizeItem extends ItemList {
		public CustomizeItem(Integer id) {
			super(id, BIN, "Customize Setting");
		}

		@Override
		protected String getValue(ImExportService exec) {
			return "customize_setting.csv";
		}

		@Override
		protected boolean writeData(ImExportService exec, OutputStream os) {
			boolean result = false;
			String customizeSetting = exec.getCustomizeSetting();
			if(customizeSetting != null) {
				try {
					os.write(customizeSetting.getBytes());
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected boolean setValue(ImExportService exec, String value) {
			return true;
		}

		@Override
		protected boolean readData(ImExportService exec, InputStream is) {
			boolean result = false;
			BufferedReader br  = new BufferedReader(new InputStreamReader(is));
			try {
				String value = br.readLine();
				exec.setCustomizeSetting(value);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * One row of a result file. result stays mutable because updateResultList rewrites it for
	 * every item of a program when that program is flushed or left unregistered.
	 */
	public class ImExportResult {
		// 項目のID
		int id = 0;
		// 処理結果
		int result = 0;
		// キー
		String key = "";

		public ImExportResult(int id, int result, String key) {
			this.id = id;
			this.result = result;
			this.key = key;
		}
	}

	public ImExportService(String name) {
		super(name);
	}

	protected abstract ImExportListener.ModuleID getModuleId();

	protected abstract int getItemCount();

	protected abstract ItemList getExportItem(int id);

	protected abstract String getCustomizeSetting();
	protected abstract void setCustomizeSetting(String value);
	protected abstract String getPreferenceSetting();
	protected abstract void setPreferenceSetting(String value);

	protected abstract ProgramInfoManager getProgramInfoManager();

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "onHandleIntent" + intent);

		SmartAppApplication app = (SmartAppApplication) getApplication();
		int method = intent.getIntExtra("method", 0);

		// The instance can handle several intents in turn, so the read cache and the write buffer
		// from a previous intent are dropped here.
		mProgramInfoCache = null;
		mProgramInfoBuffer.clear();

		try {
			mProgramInfoManager = getProgramInfoManager();
			if (mProgramInfoManager != null) {
				mProgramInfoManager.open();
			}
		} catch (ProgramInfoException e) {
			// Without an open manager, program items fail: getProgramInfo returns null and the put
			// methods return false.
			mProgramInfoManager = null;
		}

		// A missing or unknown method extra (default 0) does nothing beyond opening and closing
		// the manager.
		switch (method) {
			case IMPORT:
				String filePath = intent.getStringExtra("filePath");
				doImport(app, filePath);
				break;
			case EXPORT:
				doExport(app);
				break;
		}

		if (mProgramInfoManager != null) {
			mProgramInfoManager.close();
			mProgramInfoManager = null;
		}
	}

	private void doExport(SmartAppApplication app) {

		FileOutputStream fos = null;
		try {
			fos = openReadableOutput(EXPORT_FILE_NAME);

			List<ImExportResult> resultList = new ArrayList<ImExportResult>();
			// Items are numbered from 1; a null from getExportItem leaves that id out of both CSV
			// files.
			for (int i = 1; i <= getItemCount(); i++) {
				ItemList item = getExportItem(i);
				if (item != null) {
					int result = exportItem(fos, item);
					resultList.add((new ImExportResult(getModuleId().value + i, result, item.getKey())));
				}
			}

			// Both files exist before ImExportManager is given their paths.
			createImExportResultFile(EXPORT_RESULT_FILE_NAME, resultList);

			ImExportManager.sendExportItem(app, getModuleId(),
					getAbsolutePath(EXPORT_FILE_NAME),
					getAbsolutePath(EXPORT_RESULT_FILE_NAME));

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Writes one row: "id","0","0","type","key","value". With module value 100 and item 3 holding
	 * text abc, the row is "103","0","0","0","key","abc". A BIN item gets the absolute side-file
	 * path as its value, and writing that side file here decides the result. A null value gives
	 * type 0 and an empty value.
	 */
	public int exportItem(OutputStream os, ItemList item) throws IOException {
		int result = SUCCESS;
		StringBuffer sb = new StringBuffer();
		sb.append("\"" + Integer.toString(getModuleId().value + item.getId()) + "\",");
		sb.append("\"0\",\"0\",");
		if (item.getValue(this) != null) {
			sb.append("\"" + Integer.toString(item.getDataType()) + "\",");
		} else {
			sb.append("\"" + TXT + "\",");
		}
		sb.append("\"" + item.getKey() + "\",");
		if (item.getValue(this) != null) {
			if (item.getDataType() == TXT.intValue()) {
				sb.append("\"" + item.getValue(this) + "\"\n");
			} else {
				sb.append("\"" + getAbsolutePath(item.getValue(this)) + "\"\n");
				result = exportBinaryFile(item.getValue(this), item);
			}
		} else {
			sb.append("\"\"\n");
		}
		Log.i(TAG, sb.toString());
		os.write(sb.toString().getBytes());
		return result;
	}

	private void doImport(SmartAppApplication app, String filePath) {

		BufferedReader br = null;
		String failurePath = null;
		int successCount = 0;

		try {
			// The whole file is read before anything is imported, so the count sent to
			// sendImportRequestResponse is the number of distinct accepted ids.
			br = new BufferedReader(new FileReader(filePath));

			List<ImExportResult> resultList = new ArrayList<ImExportResult>();
			LinkedHashMap<Integer, String> map = new LinkedHashMap<Integer, String>();

			// 受け取ったテキストファイルを読み込む
			String line;
			while ((line = br.readLine()) != null) {
				Log.i(TAG, line);
				String[] token = splitLineWithComma(line);
				if (token[0] != null) {
					int id;
					// A non-numeric id is treated as 0 and then offset, so the range check below
					// drops it whenever the module value is not negative.
					try {
						id = Integer.parseInt(token[0]);
					}
					catch(NumberFormatException e) {
						id = 0;
					}
					// Turns the exported id back into the item index: with module value 100, "103"
					// becomes 3 and is kept only if 3 lies within 1 to getItemCount().
					id -= getModuleId().value;
					if (id > 0 && id <= getItemCount()) {
						// 文字列項目の場合はValue,IntはValue、バイナリはファイル名
						if (token.length > 5 && token[5] != null) {
							// Column 5 is the value written by exportItem. A repeated id replaces
							// the earlier value but keeps its first position in the LinkedHashMap,
							// so items are applied in first-seen order.
							map.put(id, token[5]);
						}
					}
				}
			}

			ImExportManager.sendImportRequestResponse(app, getModuleId(), map.size());

			for (Integer id : map.keySet()) {
				String value = map.get(id);
				// An id whose item is null stays PART_FAILED and adds no result row.
				int result = PART_FAILED;

				ItemList item = getExportItem(id);
				if (item != null) {
					result = importItem(value, item);
					resultList.add((new ImExportResult(getModuleId().value + id, result , item.getKey())));

					// Exact class comparison: every item except a plain DefaultItem triggers a
					// flush of all buffered programs, which also rewrites the results already
					// recorded for those programs.
					if(DefaultItem.class != item.getClass()) {
						flushProgramInfo(resultList);
					}
				}

				// Counts each item's own result at the time it was imported; the recount below,
				// run only when a program stays unregistered, uses the result list instead.
				if (result == SUCCESS) {
					successCount++;
				}
			}

			// 揃わずに登録できなかったプログラムは失敗とする(項目のない空きプログラムは除く)
			boolean unregistered = false;
			// Entries left here were never written: updateProgramInfo keeps a buffer that lacks
			// one of name, data and icon for an unregistered program, or any buffer whose update
			// failed. Empty bundles, which the put methods leave when given empty values, are not
			// counted.
			for (Integer progNo : mProgramInfoBuffer.keySet()) {
				Bundle infoData = mProgramInfoBuffer.get(progNo);
				if (infoData.containsKey("INFO_NAME") || infoData.containsKey("INFO_DATA")
						|| infoData.containsKey("INFO_ICON")) {
					updateResultList(progNo, resultList, PART_FAILED);
					unregistered = true;
				}
			}
			if (unregistered) {
				successCount = 0;
				for (ImExportResult resultEntry : resultList) {
					if (resultEntry.result == SUCCESS) {
						successCount++;
					}
				}
			}

			// With no result rows, failurePath stays null and no result file is written.
			if (resultList.size() > 0) {
				failurePath = getAbsolutePath(IMPORT_RESULT_FILE_NAME);
				createImExportResultFile(IMPORT_RESULT_FILE_NAME, resultList);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Runs even after an IOException, then with the count and path reached so far.
		ImExportManager.sendImportResponse(app, getModuleId(), failurePath, successCount);
	}

	/**
	 * TXT items hand the value to setValue; BIN items treat the value as a file path and read it
	 * through readData. An empty path for a BIN item skips reading and still counts as SUCCESS; a
	 * missing file gives PART_FAILED through the IOException.
	 */
	public int importItem(String value, ItemList item) {
		int result = SUCCESS;
		// Text設定項目
		if (item.getDataType() == TXT.intValue()) {
			boolean ret = item.setValue(this, value);
			if (!ret) {
				result = PART_FAILED;
			}
		}
		// Binary設定項目
		else {
			if (value.length() != 0) {
				try {
					InputStream is = new FileInputStream(value);
					boolean ret = item.readData(this, is);
					is.close();
					if (!ret) {
						result = PART_FAILED;
					}
				} catch (IOException e) {
					e.printStackTrace();
					result = PART_FAILED;
				}
			}
		}
		return result;
	}

	/**
	 * Writes one line per result, "id","result","key", into the app files directory through
	 * openReadableOutput; errors are only logged.
	 */
	public void createImExportResultFile(String fileName, List<ImExportResult> resultList) {
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new OutputStreamWriter(openReadableOutput(fileName)));
			StringBuffer sb = new StringBuffer();
			for ( ImExportResult resultEntry : resultList) {
				sb.setLength(0);
				sb.append("\"").append(resultEntry.id).append("\",");
				sb.append("\"").append(resultEntry.result).append("\",");
				sb.append("\"").append(resultEntry.key).append("\"");
				bw.write(sb.toString());
				bw.newLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 設定項目のエクスポート
	private int exportBinaryFile(String fileName, ItemList item) {
		// PART_FAILED unless the side file is opened, filled by a writeData that returns true, and
		// closed without error.
		int result = PART_FAILED;
		try {
			OutputStream os = openReadableOutput(fileName);
			boolean ret = item.writeData(this, os);
			os.close();
			if (ret) {
				result = SUCCESS;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Splits a CSV line on commas outside quotes, then trims each field, strips one leading and
	 * one trailing quote and turns doubled quotes into one; "1","say ""hi""" gives 1 and say "hi".
	 * The -1 limit keeps trailing empty fields, and any exception makes the result null.
	 */
	public String[] splitLineWithComma(String line) {
		String[] array = null;
		try {
			Pattern pattern = Pattern.compile(REGEX_CSV_COMMA);
			String[] vals = pattern.split(line, -1);
			array = new String[vals.length];
			for (int cnt = 0, len = vals.length; cnt < len; cnt++) {
				String val = vals[cnt].trim();
				pattern = Pattern.compile(REGEX_SURROUND_DOUBLEQUATATION);
				val = pattern.matcher(val).replaceAll("");
				pattern = Pattern.compile(REGEX_DOUBLEQUOATATION);
				val = pattern.matcher(val).replaceAll("\"");
				array[cnt] = val;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * A file of this app that the device may read. MODE_WORLD_READABLE is refused from API 24 on
	 * (SecurityException), so the file is made readable for all once it is created.
	 */
	private FileOutputStream openReadableOutput(String fileName) throws FileNotFoundException {
		FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE);
		new File(getFilesDir(), fileName).setReadable(true, false);
		return fos;
	}

	protected String getAbsolutePath(String fileName) {
		File f = new File(getFilesDir(), fileName);
		return f.getAbsolutePath();
	}

	/**
	 * Returns null whenever mProgramInfoManager is null. Otherwise it reuses the cached bundle
	 * when it belongs to progNo, or fetches through the application's manager and stores an empty
	 * bundle when nothing is found, so that program is not fetched again while it stays cached. A
	 * ProgramInfoException returns null and leaves the cache unchanged.
	 */
	private Bundle getProgramInfo(int progNo) {
		Bundle result = null;
		if (mProgramInfoManager != null) {
			if (mProgramInfoCache == null || mProgramInfoCache.getInt("INFO_ID", 0) != progNo) {
				SmartAppApplication app = (SmartAppApplication) getApplication();
				try {
					ProgramInfoManager manager = app.getProgramInfoManager();
					if (manager != null) {
						mProgramInfoCache = manager.getParams(progNo);
					}
					else {
						mProgramInfoCache = null;
					}
					if (mProgramInfoCache == null) {
						mProgramInfoCache = new Bundle();
					}
					mProgramInfoCache.putInt("INFO_ID", progNo);
					result = mProgramInfoCache;

				} catch (ProgramInfoException e) {
					e.printStackTrace();
				}
			} else {
				result = mProgramInfoCache;
			}
		}
		return result;
	}

	/**
	 * The put methods store into the write buffer and return false only when the buffer is
	 * unavailable because no manager is open; an empty value is not stored but still returns true.
	 */
	private boolean putProgramInfoName(int progNo, String name) {
		boolean result = false;
		Bundle infoData = getBufferdProgramInfo(progNo);
		if (infoData != null) {
			if (TextUtils.isEmpty(name) == false) {
				infoData.putString("INFO_NAME", name);
			}
			result = true;
		}
		return result;
	}

	private boolean putProgramInfoIcon(int progNo, byte[] icon) {
		boolean result = false;
		Bundle infoData = getBufferdProgramInfo(progNo);
		if (infoData != null) {
			if (icon != null && icon.length > 0) {
				infoData.putByteArray("INFO_ICON", icon);
			}
			result = true;
		}
		return result;
	}

	private boolean putProgramInfoData(int progNo, String data) throws ProgramInfoException {
		boolean result = false;
		Bundle infoData = getBufferdProgramInfo(progNo);
		if (infoData != null) {
			if (TextUtils.isEmpty(data) == false) {
				infoData.putString("INFO_DATA", data);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Creates the buffer entry on first use, so even an item with an empty value leaves an empty
	 * bundle for its program.
	 */
	private Bundle getBufferdProgramInfo(int progNo) {
		Bundle infoData = null;
		if (mProgramInfoManager != null) {
			infoData = mProgramInfoBuffer.get(progNo);
			if(infoData == null) {
				infoData = new Bundle();
				mProgramInfoBuffer.put(progNo, infoData);
			}
		}
		return infoData;
	}

	private void flushProgramInfo(List<ImExportResult> resultList) {
		// Iterates a copy because updateProgramInfo removes entries from the buffer, which would
		// break iteration over the live key set.
		Set<Integer> keys = new HashSet<Integer>(mProgramInfoBuffer.keySet());
		for (Integer progNo : keys ) {
			int result = updateProgramInfo(progNo);
			updateResultList(progNo, resultList, result);
		}
	}

	/**
	 * Tries an update first and drops the buffer on success. For error code -2 the program is
	 * registered only once name, data and icon are all buffered; until then the result is SUCCESS
	 * and the buffer stays. Any other error, or a failed registration, returns PART_FAILED and
	 * keeps the buffer.
	 */
	private int updateProgramInfo(int progNo) {
		int result = PART_FAILED;
		Bundle infoData = mProgramInfoBuffer.get(progNo);
		if (infoData != null) {
			try {
				// The update time is stamped into the buffered bundle before each attempt, so a
				// bundle that is tried again carries the time of the latest attempt.
				infoData.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
				if (mProgramInfoManager != null) {
					mProgramInfoManager.update(progNo, infoData);
				}
				mProgramInfoBuffer.remove(progNo);
				result = SUCCESS;
			} catch (ProgramInfoException e) {
				// 未登録のプログラムは全項目が揃ってから新規登録する
				if (e.getCode() == -2) {
					if (infoData.containsKey("INFO_NAME")
							&& infoData.containsKey("INFO_DATA")
							&& infoData.containsKey("INFO_ICON")) {
						try {
							infoData.putLong("INFO_CREATE_TIME", System.currentTimeMillis());
							infoData.putLong("INFO_UPDATE_TIME", System.currentTimeMillis());
							if(mProgramInfoManager != null) {
								mProgramInfoManager.regist(progNo, infoData);
							}
							mProgramInfoBuffer.remove(progNo);
							result = SUCCESS;
						} catch (ProgramInfoException e1) {
						}
					} else {
						result = SUCCESS;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Sets the result of every recorded item belonging to progNo. The formula assumes ids from 2
	 * come in groups of three per program: ids 2 to 4 give program 1, and id 5 gives ((5 - 2) / 3)
	 * + 1 = 2. The id > 1 check is needed because Java division truncates toward zero, so id 1
	 * would also give program 1.
	 */
	private void updateResultList(int progNo, List<ImExportResult> resultList, int result) {

		for(ImExportResult item : resultList) {
			int id = item.id - getModuleId().value;
			// 項目IDからプログラム番号を算出する(ID 1はデフォルト設定でプログラムではない)
			int no = ((id - 2) / 3) + 1;
			if(id > 1 && no == progNo) {
				item.result = result;
			}
		}
	}
}
