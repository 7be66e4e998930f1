package Config;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Values of the properties file of the normalization pipeline
 * 
 */
public class ProgramProperties 
{
	/**
	 * Read one value from the properties file
	 * @param configFile		Path of the properties file
	 * @param key				Name of the property
	 * @return					The value, or null when the file doesn't hold it
	 */
	private static String get(String configFile, String key)
	{
		Properties properties = new Properties();
		try 
		{
			FileInputStream in = new FileInputStream(configFile);
			properties.load(in);
			in.close();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		return properties.getProperty(key);
	}

	public static String getLOGmessage(String configFile) { return get(configFile, "LOGmessage"); }
	public static String getProgramVersion(String configFile) { return get(configFile, "programVersion"); }
	public static String getHostDb(String configFile) { return get(configFile, "hostDb"); }
	public static String getUserDb(String configFile) { return get(configFile, "userDb"); }
	public static String getPassDb(String configFile) { return get(configFile, "passDb"); }
	public static String getHostDb2(String configFile) { return get(configFile, "hostDb2"); }
	public static String getLogConfig(String configFile) { return get(configFile, "logConfig"); }
	public static String getDbScript(String configFile) { return get(configFile, "dbScript"); }
	public static String getTruncateFile(String configFile) { return get(configFile, "truncateFile"); }
	public static String getCreateFile(String configFile) { return get(configFile, "createFile"); }
	public static String getTempFile(String configFile) { return get(configFile, "tempFile"); }
	public static String getHostTransl(String configFile) { return get(configFile, "hostTransl"); }
	public static String getUserTransl(String configFile) { return get(configFile, "userTransl"); }
	public static String getPassTransl(String configFile) { return get(configFile, "passTransl"); }
}
