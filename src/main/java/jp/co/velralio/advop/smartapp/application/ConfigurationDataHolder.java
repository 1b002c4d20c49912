package jp.co.velralio.advop.smartapp.application;

/**
 * コンフィグデータを保持するクラスです.
 */
public abstract class ConfigurationDataHolder {

    /**
     * Stored values compared as strings; getMenuProtect is expected to return one of these three.
     */
    public static final String MENU_PROTECT_NONE = "none";
    public static final String MENU_PROTECT_LEVEL1 = "level1";
    public static final String MENU_PROTECT_LEVEL2 = "level2";

    /**
     * MenuProtectが有効かどうかを示す. 
     * @return MENU_PROTECT_NONE 機器のオートメニュープロテクト動作に
     *        関わらず、アプリケーションのboot、adminボタンは無効化されない.
     *        MENU_PROTECT_LEVEL1 機器のオートメニュープロテクト動作がLevel1の場合のみ、
     *        アプリケーションのboot、adminボタンが無効化される.
     *        MENU_PROTECT_LEVEL2 機器のオートメニュープロテクト動作の
     *        Level1、Level2どちらの場合についても、アプリケーションのboot、adminボタンが
     *        無効化される.
     */
    public abstract String getMenuProtect();

    /**
     * ユーザカスタマイズ可能かどうかを示す.
     * @return true 許可する
     *         false 許可しない
     */
    public abstract boolean getUserCustomize();
    
    /**
     * ユーザカスタマイズ可能かどうかを示す.
     * @param canCustomize 許可する場合true、許可しない場合falseを指定
     */
    public abstract void setUserCustomize(boolean canCustomize);
}
