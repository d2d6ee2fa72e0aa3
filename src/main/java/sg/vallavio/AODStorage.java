package sg.vallavio;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import sg.vallavio.adwizz.AODMetadata;

/**
 * A class that stores and reads AOD metadata for a UUID
 */
public class AODStorage {

	private Context context;
	private static final String METADATA_POSTFIX = "_metadata";

	public AODStorage(Context context) {
		this.context = context;
	}

	/**
	 *
	 * @param aodMetadata the AOD metadata to store
	 * @param radioactiveUUID the UUID to relate this metadata to for later retrieval
     * @throws AodStorageException if writing to file fails
     */
	public synchronized void storeAODMetadata(AODMetadata aodMetadata, UUID radioactiveUUID) throws AodStorageException {
		ObjectOutputStream objectOutputStream = null;
		try {
			// One file per UUID, named "<uuid>_metadata". Each store replaces the file's previous
			// contents.
			FileOutputStream outputStream =
					context.openFileOutput(radioactiveUUID + METADATA_POSTFIX, Context.MODE_PRIVATE);
			objectOutputStream = new ObjectOutputStream(outputStream);
			// AODMetadata must be Serializable or this throws NotSerializableException.
			objectOutputStream.writeObject(aodMetadata);
		} catch (IOException e) {
			throw new AodStorageException(e);
		} finally {
			// Closing also flushes. A failure here replaces any exception thrown from the try
			// block.
			if (objectOutputStream != null) {
				try {
					objectOutputStream.close();
				} catch (IOException e) {
					throw new AodStorageException("error closing objectOutputStream", e);
				}
			}
		}
	}

	/**
	 * @param radioactiveUUID the UUID the metadata was stored for
	 * @return the stored AOD metadata, or empty metadata if it cannot be read
     * @throws AodStorageException if closing the file fails
     */
	public synchronized AODMetadata readAODMetadata(UUID radioactiveUUID) throws AodStorageException {
		String fileName = radioactiveUUID + METADATA_POSTFIX;
		ObjectInputStream objectInputStream = null;
		try {
			// A missing file throws FileNotFoundException, which ends in the empty-metadata
			// fallback below.
			FileInputStream inputStream = context.openFileInput(fileName);
			objectInputStream = new ObjectInputStream(inputStream);
			return (AODMetadata) objectInputStream.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// Unreadable, missing or incompatible data all give empty metadata rather than an
			// error.
			return (new AODMetadata(new ArrayList<>()));
		} finally {
			// A close failure thrown here discards the value already returned from the try block.
			if (objectInputStream != null) {
				try {
					objectInputStream.close();
				} catch (IOException e) {
					throw new AodStorageException("error closing objectInputStream ", e);
				}
			}
		}
	}
}
