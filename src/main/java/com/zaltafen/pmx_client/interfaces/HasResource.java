/*
 * Models with files on disk, which they can check for and delete.
 */
package com.zaltafen.pmx_client.interfaces;

import com.zaltafen.pmx_client.exceptions.FileNameExtractionException;

public interface HasResource
{
	void deleteResources() throws FileNameExtractionException;

	boolean hasResourceOnDisk();
}
