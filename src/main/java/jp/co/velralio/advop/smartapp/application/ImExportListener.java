package jp.co.velralio.advop.smartapp.application;

public interface ImExportListener {

	/**
	 * Each module pairs a string name with a numeric ID; the IDs are spaced 100000 apart.
	 */
	enum ModuleID {
		SIMPLE_COPY("M_SimpleCopy", 80000000),
		SIMPLE_SCAN("M_SimpleScan", 80100000),
		SIMPLE_FAX("M_SimpleFax", 80200000),
		SMART_COPY("M_SmartCopy", 80300000),
		SMART_SCAN("M_SmartScan", 80400000),
		SMART_FAX("M_SmartFax", 80500000),
		;
		
		/**
		 * Public and named like Enum.name(), but it is a field; name() still returns the constant
		 * name, not this string.
		 */
		public String name;
		public int value;
		
		ModuleID(String strValue, int intValue) {
			name = strValue;
			value = intValue;
		}
		
		public String getStringValue() {
			return name;
		}
	}
	
	enum ImExportItem {
		ALL(1),
		RESOURCE(2),
		NONRESOURCE(3),
		CC(4),
		;
		
		private int value;
		
		ImExportItem (int intValue) {
			value = intValue;
		}
		private int getIntValue() {
			return value;
		}
		/**
		 * Overloads Enum.valueOf(String) by int code. Unknown codes fall back to ALL rather than
		 * failing, so an invalid code is indistinguishable from code 1.
		 */
		public static ImExportItem valueOf(int aValue) {
			for (ImExportItem e : values()) {
				if (e.getIntValue() == aValue) {
					return e;
				}
			}
			return ALL;
		}
	}
    /**
     * Plain response holders with public fields; the listener fills and returns them, so callers
     * must handle fields left at defaults or null.
     */
    class DefinitionResponse {
        /**
         * アプリケーションの定義ファイル情報を保持する
         */
        public ModuleID mId;

        /**
         * 文字リソースID
         */
        public Integer resourceID;
        
        /**
         * アプリケーションのバージョン
         */
        public String version;
    }
    
    class ImportableResponse {
        /**
         * アプリケーションの定義ファイル情報を保持する
         */
        public ModuleID mId;
        
        /**
         * インポート可否
         */
        public boolean ready;
    }
    
    /**
     * numItems is meaningful only when ready is true.
     */
    class ExportableResponse {
        /**
         * アプリケーションの定義ファイル情報を保持する
         */
        public ModuleID mId;
        
        /**
         * エクスポート可否
         */
        public boolean ready;
        
        /**
         * エクスポート項目数
         */
        public int numItems;
    }
    
    class ImportResponse {
        /**
         * アプリケーションの定義ファイル情報を保持する
         */
        public ModuleID mId;
        
        /**
         * インポート項目数
         */
        public int mTotalNum;
    }
    
    class ExportResponse {
        /**
         * アプリケーションの定義ファイル情報を保持する
         */
        public ModuleID mId;
        
        /**
         * エクスポート準備完了
         */
        public boolean ready;
        
        /**
         * エクスポート項目数
         */
        public int numItems;
    }

    /**
     * AppDefinitionFile定義ファイル取得
     * @return DefinitionResponse 保存先情報
     */
    DefinitionResponse onReceiveDefinitionRequest();

    /**
     * インポート可否取得
     * @param ticket 起動チケット
     * @param bList SVGP利用時かいなか
     * @param aItemFlag インポート項目
     * @return ImportableResponse インポート可否情報
     */
    ImportableResponse onReceiveImportableRequest(boolean ticket, boolean bList, ImExportItem aItemFlag);
    
    /**
	 * エクスポート可否取得
	 * @param ticket 起動チケット
	 * @param bList SVGP利用時かいなか
     * @param aItemFlag エクスポート項目
	 * @return ExportableResponse エクスポート可否情報
	 */
	ExportableResponse onReceiveExportableRequest(boolean ticket, boolean bList, ImExportItem aItemFlag);

    /**
     * Import要求
     * @param filePath ZIPファイルパス
     * @param ticket 起動チケット
     * @param bList SVGP利用時かいなか
     * @param aItemFlag インポート項目
     * @return ImportResponse インポート情報
     */
    ImportResponse onReceiveImportRequest(String filePath, boolean ticket, boolean bList, ImExportItem aItemFlag);

    /**
     * Import後通知
     */
    void onReceiveImportFinished();

    /**
     * Export要求
     * @param ticket 起動チケット
     * @param bList SVGP利用時かいなか
     * @param aItemFlag エクスポート項目
     * @return ExportResponse エクスポート結果
     */
    ExportResponse onReceiveExportRequest(boolean ticket, boolean bList, ImExportItem aItemFlag);

    /**
     * Export後通知
     */
    void onReceiveExportFinished();
}
