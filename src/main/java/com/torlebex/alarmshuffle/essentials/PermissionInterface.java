package com.torlebex.alarmshuffle.essentials;

/**
 * Receives the outcome of the storage permission request, with one method for each result.
 */
public interface PermissionInterface {
	/**
	 * Write storage permission granted result
	 */
	public void storageGranted();
	
	/**
	 * Write storage permission fail result
	 */
	public void storageFail();
}
