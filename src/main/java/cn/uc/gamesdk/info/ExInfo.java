/*
 * Carries one extension value, a service contact string, through a plain getter and setter.
 */
package cn.uc.gamesdk.info;

/**
 * 扩展信息
 */
public class ExInfo {
	private String cpServiceContact;

	public String getCpServiceContact() {
		return cpServiceContact;
	}

	public void setCpServiceContact(String cpServiceContact) {
		this.cpServiceContact = cpServiceContact;
	}
}
