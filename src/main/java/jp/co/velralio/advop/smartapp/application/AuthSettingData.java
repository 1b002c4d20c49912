/*
 * Declares the authentication checks AuthSettingDataHolder implements: two setting flags and three
 * login-state checks.
 */
package jp.co.velralio.advop.smartapp.application;

public interface AuthSettingData {
	public abstract boolean isMachineAdminAuthSetting();

	public abstract boolean isUserAuthSetting();

	public abstract boolean isMachineAdminLogin();

	public abstract boolean isMachineAdministrator();

	public abstract boolean isFunctionAvailableUserLogin();

}
