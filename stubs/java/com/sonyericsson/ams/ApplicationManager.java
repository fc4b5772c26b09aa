package com.sonyericsson.ams;

/**
 * Stand-in for the phone's application manager: prints the start requests it gets.
 */
public class ApplicationManager {

	private static ApplicationManager instance;

	public static ApplicationManager getApplicationManager() {
		if (instance == null) {
			instance = new ApplicationManager();
		}
		return instance;
	}

	public void startApplication(String name, String vendor) {
		System.out.println("ApplicationManager: start " + name + " by " + vendor);
	}
}
