package com.talmezo.bubbles;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * In-memory key/value preferences held in a Hashtable; save() rewrites the whole record store from
 * it.
 */
public final class PreferenceStore
{

	/** The hashtable containing values mapped to keys: String key -> String, Boolean or Integer value */
	private Hashtable values;

	/** Current name of the store */
	private String storeName;

	/** Field separator. */
	private final String separator = String.valueOf('\0');

	/**
	 * Creates a preference store with the given store name and loads its content
	 * from the record store, if one exists.
	 */
	public PreferenceStore(PreferenceStoreFactory factory, String storeName)
	{
		this.storeName = storeName;
		this.values = new Hashtable();
		load();
	}

	/**
	 * Loads all the content of the record store to internal storage.
	 */
	private void load()
	{
		RecordStore stor = null;
		try
		{
			// Passing false stops a missing store from being created; the not-found case is logged
			// and leaves the table empty.
			stor = RecordStore.openRecordStore(this.storeName, false);
			BubblesMIDlet.log.debug("loadData:"+this.storeName);

			// Loop through the records
			RecordEnumeration re = stor.enumerateRecords(null, null, false);
			while (re.hasNextElement())
			{
				byte[] bytes = stor.getRecord(re.nextRecordId());
				// Byte 0 is the type tag; the rest is key, separator and value.
				String line = new String(bytes, 1, bytes.length-1);

				// Splits the key and the value
				String[] list = BitmapFont.split(line, separator);

				// If there is not enough data
				if (list.length < 2 || list[0].length() == 0 || list[1].length() == 0) continue;

				// The first byte tells the value type
				switch (bytes[0])
				{
					case 0: BubblesMIDlet.log.debug("Loaded data of String:"+list[0]+" Value:"+list[1]);this.putString(list[0], list[1]);
						break;
					case 1:
						// Any text other than "true" or "false" leaves null, and Hashtable.put
						// throws on a null value.
						Boolean bol = null;
						if (list[1].equals("true") == true)
						{
							bol = Boolean.TRUE;
						} else
						if (list[1].equals("false") == true)
						{
							bol = Boolean.FALSE;
						}

						BubblesMIDlet.log.debug("Loaded data of Boolean:"+list[0]+" Value:"+list[1]+" Real:"+bol);
						this.storeBoolean(list[0], bol);
						break;
					case 2:
						// A malformed number throws NumberFormatException, which neither catch
						// block handles.
						Integer integer = Integer.valueOf(list[1]);
						BubblesMIDlet.log.debug("Loaded data of Integer:"+list[0]+" Value:"+list[1]+" Real:"+integer);
						this.storeInteger(list[0], integer);
						break;
				}

			}
			re.destroy();
		} catch (RecordStoreNotFoundException e)
		{
			BubblesMIDlet.log.error("Loading "+this.storeName+" failed: Record store not found");
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		} finally
		{
			try { if (stor != null) stor.closeRecordStore(); } catch (RecordStoreException e) {}
		}
	}

	/**
	 * Transforms a string pair to byte array to be stored in the database.
	 * ([0] = type, then key, separator and value)
	 *
	 * @param key Key of the value to store.
	 * @param value The value of the pair.
	 */
	private byte[] encodeString(String key, String value)
	{
		BubblesMIDlet.log.debug("toBytes("+key+","+value+")");

		// Uses the platform default charset, as the String constructor in load() does.
		byte[] keyArr = key.getBytes();
		byte[] valueArr = value.getBytes();

		int offset = 0;
		// Type byte + key + separator + value, e.g. "a"/"1" gives 4 bytes.
		byte[] ret = new byte[1 + keyArr.length + 1 + valueArr.length];

		ret[offset++] = 0; // Type

		for (int i = 0; i < keyArr.length; ++i)
		{
			ret[offset++] = keyArr[i];
		}

		ret[offset++] = separator.getBytes()[0]; // Field separator

		for (int i = 0; i < valueArr.length; ++i)
		{
			ret[offset++] = valueArr[i];
		}

		return ret;
	}

	/**
	 * Transforms a boolean pair to byte array to be stored in the database.
	 *
	 * @param key Key of the value to store.
	 * @param value The value of the pair.
	 */
	private byte[] encodeBoolean(String key, Boolean value)
	{
		byte[] ret = encodeString(key, value.toString());
		ret[0] = 1; // Type
		return ret;
	}

	/**
	 * Transforms an integer pair to byte array to be stored in the database.
	 *
	 * @param key Key of the value to store.
	 * @param value The value of the pair.
	 */
	private byte[] encodeInteger(String key, Integer value)
	{
		byte[] ret = encodeString(key, value.toString());
		ret[0] = 2; // Type
		return ret;
	}

	/**
	 * Returns the value of a preference, If the preference does not exists, the default value is returned.
	 */
	public String getString(String name)
	{
		String temp = (String)values.get(name);

		// if we couldn't find previous entry
		if(temp == null) return ""; //we can't return null

		return temp;
	}

	/**
	 * Returns the value of a preference, If the preference does not exists, the default value is returned.
	 */
	public boolean getBoolean(String name)
	{
		Boolean temp = (Boolean)values.get(name);

		// if we couldn't find it
		if(temp == null) return false;

		return temp.booleanValue();
	}

	/**
	 * Returns the value of a preference, If the preference does not exists, the default value is returned.
	 */
	public int getInt(String name)
	{
		Integer temp = (Integer)values.get(name);

		// if we couldn't find it
		if(temp == null) return 0;

		return temp.intValue();
	}


	public void putString(String key, String value) { values.put(key, value); }

	private void storeBoolean(String key, Boolean value) { values.put(key, value); }
	public void putBoolean(String key, boolean value) { storeBoolean(key, (value) ? Boolean.TRUE : Boolean.FALSE); }

	private void storeInteger(String key, Integer value) { values.put(key, value); }
	public void putInt(String key, int value) { storeInteger(key, new Integer(value)); }

	public boolean contains(String key) {
		BubblesMIDlet.log.debug("contains("+key+") == "+values.containsKey(key));
		return values.containsKey(key);
	}

	/** Clears the preference store */
	public void clear() { this.values.clear(); }

	/** Replaces the record store with the current values */
	public void save()
	{

		try
		{
			// The old store is deleted first so stale keys go away; if saving fails afterwards,
			// earlier data is lost.
			RecordStore.deleteRecordStore(storeName);
		} catch (RecordStoreNotFoundException e)
		{
			BubblesMIDlet.log.error("Erasing "+this.storeName+" failed: Record store not found");
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		}

		RecordStore stor = null;
		try
		{
			// This will create the store if it does not exist
			stor = RecordStore.openRecordStore(this.storeName, true);
			BubblesMIDlet.log.debug("saveData:"+this.storeName);
			Enumeration keyE = values.keys();

			String key = null;
			byte record[] = null;
			while (keyE.hasMoreElements())
			{
				key = (String)keyE.nextElement();
				Object obj = values.get(key);

				if (obj instanceof String)
				{
					record = encodeString(key, (String)obj);
					stor.addRecord(record, 0, record.length);
				} else
				if (obj instanceof Boolean)
				{
					record = encodeBoolean(key, (Boolean)obj);
					stor.addRecord(record, 0, record.length);
				} else
				if (obj instanceof Integer)
				{
					record = encodeInteger(key, (Integer)obj);
					stor.addRecord(record, 0, record.length);
				}
			}

		} catch (RecordStoreNotFoundException e)
		{
			BubblesMIDlet.log.error("Saving "+this.storeName+" failed: Record store not found");
		} catch (RecordStoreException e)
		{
			e.printStackTrace();
		} finally
		{
			try { if (stor != null) stor.closeRecordStore(); } catch (RecordStoreException e) {}
		}
	}
}
