/*
 * Immutable holder for one entry of the other-apps list, built from the parsed JSON and handed to
 * the list adapter.
 */
package net.prirenia.carlogoquiz;

public class OurApp {

	private String name, applicationId, imagePath;
	
	public OurApp(String name, String applicationId, String imagePath) {
		this.name = name;
		this.applicationId = applicationId;
		this.imagePath = imagePath;
	}
	
	public String getName() {
		return name;
	}
	
	public String getApplicationId() {
		return applicationId;
	}
	
	public String getImagePath() {
		return imagePath;
	}
	
}
