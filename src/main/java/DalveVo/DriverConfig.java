/*
 * Holds the driver's static identity and configuration: naming and build constants, lists of
 * sensitive connection-property names, and capability strings that are built on first use. Setting
 * metadata, license data and node identity come from Settings, LicenseManager and NodeInfo.
 * getDriverInfo maps a key, matched case-insensitively, to either a fixed literal or a value
 * computed from those helpers, the static fields or the runtime. The operator and feature caches
 * are plain static fields that are filled on the first call and reused after that.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.List;

public class DriverConfig {
	/**
	 * settingNames is read as a flat table whose rows are this many entries wide, and
	 * findSettingIndex compares only the first entry of each row.
	 */
	private static int columnStride = 5;
	
	public static int defaultMajorVersion = 1;
	public static int defaultMinorVersion = 4;
	/**
	 * While this stays empty, findSettingIndex returns -1 for every name, because the loop body
	 * never runs.
	 */
	public static String[] settingNames = {};
	public static String buildNumber = "9770";
	public static String driverPackage = "cdata.jdbc.graphql";
	public static String licenseType = "LARNV";
	public static String datasourceName = "GraphQL";
	public static String urlPrefix = "jdbc:graphql:";
	public static String helpUrl = "https://cdn.examplesoft.example/help/LAN/jdbc/default.htm";
	public static String companyName = "Examplesoft Corp.";
	public static String companyWebsite = "www.examplesoft.example";
	public static String copyrightNotice = "All rights reserved.";
	public static Boolean trialMode = false;
	public static String jarName = "cdata.jdbc.graphql.jar";
	public static String protocolName = "jdbc";
	public static String[] fileSuffixes = {"_jdbc", "_synch", "_enthubh", "_datahubh"};

	//Settings that are passwords
	private static String[] passwordProperties = {"FirewallPassword", "OAuthJWTCertPassword", "OdaPassword", "Password", "ProxyPassword", "PWD", "SSLClientCertPassword"};
	//Any security sensitive settings that are not passwords
	private static String[] secretProperties = {"AuthKey", "AuthToken", "AWSUserPoolClientAppSecret", "OAuthAccessToken", "OAuthAccessTokenSecret", "OAuthClientSecret", "OAuthEncryptKey", "OAuthJWTCert", "OAuthRefreshToken", "OAuthVerifier", "OEMKey", "PKCEVerifier", "PLI", "SSLCert", "SSLClientCert", "SSLServerCert"};
	//OAuth token settings
	private static String[] oauthSecretProperties = {"OAuthAccessToken", "OAuthAccessTokenSecret", "OAuthExpiresIn", "OAuthRefreshContext", "OAuthRefreshToken", "OAuthTokenTimestamp"};
	private static String[] noProperties = {};
	
	/**
	 * Null means the array has not been built yet; getOperators fills it once and then returns the
	 * same array on every later call.
	 */
	private static String[] operators = null;
	/**
	 * Null until the first getSupportedFeatures call, which builds the string and stores it here.
	 */
	private static String supportedFeatures = null;
	
	public static SettingInfo getSetting(String prop) {
		return Settings.lookup(prop);
	}
	public static String[] getPasswordPropertyNames() {
		return passwordProperties;
	}
	public static String[] getSecretPropertyNames() {
		return secretProperties;
	}

	/**
	 * Steps through the table by columnStride and returns the array index of the matching entry,
	 * not a row number, or -1 if nothing matches. With a stride of 5, a match in the third row
	 * returns 10.
	 */
	public static int findSettingIndex(String prop) {
		int settingIndex = -1;
		for (int i = 0; i < DriverConfig.settingNames.length; i += DriverConfig.columnStride) {
			if (StringUtil.equalsIgnoreCase(prop, DriverConfig.settingNames[i])) {
				settingIndex = i;
				break;
			}
		}
		return settingIndex;
	}
	/**
	 * Builds a fresh array on each call, with the secret names first and the password names after
	 * them, so the current lists give 16 + 7 = 23 entries.
	 */
	public static String[] getSensitivePropertyNames() {
		String[] properties = new String[secretProperties.length + passwordProperties.length];
		System.arraycopy(secretProperties, 0, properties, 0, secretProperties.length);
		System.arraycopy(passwordProperties, 0, properties, secretProperties.length, passwordProperties.length);
		return properties;
	}
	public static String[] getOAuthSecretPropertyNames() {
		return oauthSecretProperties;
	}
	public static String[] getNoPropertyNames() {
		return noProperties;
	}

	/**
	 * Creates a new GlobalOptions and applies the FIPS option to it as a single key=value string.
	 */
	public static void enableFipsCompliance() {
		new GlobalOptions().apply("UseFIPSCompliantAPI=true");
	}

	/**
	 * The result is a comma-separated list that ends with a trailing comma,
	 * "oauth,select,orderby,", and it is cached after the first call.
	 */
	public static String getSupportedFeatures() {
		if (DriverConfig.supportedFeatures == null) {
			String supportedFeatures = "oauth,";
			supportedFeatures += "select,";
			supportedFeatures += "orderby,";
			DriverConfig.supportedFeatures = supportedFeatures;
		}
		return DriverConfig.supportedFeatures;
	}
	
	/**
	 * Operators are stored in the order they are added, and later callers receive the cached array
	 * instead of a new copy.
	 */
	public static String[] getOperators() {
		if (DriverConfig.operators == null) {
			List<String> operators = new ArrayList<>();
			operators.add("=");
			operators.add("AND");
			operators.add(">");
			operators.add("<");
			operators.add(">=");
			operators.add("<=");
			DriverConfig.operators = operators.toArray(new String[0]);
		}
		return DriverConfig.operators;
	}
	
	/**
	 * Each key is tested case-insensitively in the order written, and the first match returns. An
	 * unknown key or a null name fails every test and returns null.
	 */
	public static String getDriverInfo(String name) {
		if ("Product".equalsIgnoreCase(name)) return "Examplesoft JDBC Driver for GraphQL 2026";
		if ("Edition".equalsIgnoreCase(name)) return "JDBC";
		if ("Version".equalsIgnoreCase(name)) return "26.0.9770.0";
		if ("Datasource".equalsIgnoreCase(name)) return DriverConfig.datasourceName;
		if ("NodeId".equalsIgnoreCase(name)) return NodeInfo.getNodeId();
		if ("HelpURL".equalsIgnoreCase(name)) return DriverConfig.helpUrl;		
		if ("SKU".equalsIgnoreCase(name)) return "LAN";
		if ("Lang".equalsIgnoreCase(name)) return "en";
		if ("License".equalsIgnoreCase(name)) return LicenseManager.getLicenseText();
		// Returns the path part of the URL that the class was loaded from, so escapes such as %20
		// are not decoded.
		if ("Location".equalsIgnoreCase(name)) return DriverConfig.class.getProtectionDomain().getCodeSource().getLocation().getPath();
		if ("Environment".equalsIgnoreCase(name)) return StringUtil.getSystemProperty("java.version", null);
		if ("DataSyncVersion".equalsIgnoreCase(name)) return "Standard";
		if ("DataSyncCategory".equalsIgnoreCase(name)) return "Source";
		if ("AppCfg".equalsIgnoreCase(name)) return "OAUTH_WEB";
		
		if ("DefaultLocation".equalsIgnoreCase(name)) {
			return getDefaultLocation();
		}
		
		// Returns an empty string rather than null, which separates this known key from an unknown
		// one.
		if ("EnterpriseHubVersion".equalsIgnoreCase(name)) return "";
		if ("RealDB".equalsIgnoreCase(name)) return "false";		
		if ("MarketingCategory".equalsIgnoreCase(name)) return "Other";
		if ("WhiteLabel".equalsIgnoreCase(name)) return "false";

		
		// Any exception from the serial-number lookup is caught and reported as null, the same
		// result as an unknown key.
		if ("SNO".equalsIgnoreCase(name)) {
			try {
				return LicenseManager.getSerialNumber(null, null, null);
			} catch (Exception ex) {
				return null;
			}
		}
		
		return null;
	}
	public static String getInfoByIndex(int index) {
		return null;
	}
	
	public static LicenseInfo getLicenseInfo() {
		return LicenseManager.getLicenseInfo();
	}

	/**
	 * The %APPDATA% placeholder is returned as literal text and is not expanded here.
	 */
	private static String getDefaultLocation() {
		return "%APPDATA%\\Examplesoft\\GraphQL Data Provider\\Schema";
	}
}
