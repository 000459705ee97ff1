/*
 * Implements a JDBC driver for GraphQL connection URLs. acceptsURL decides which URL forms the
 * driver claims, connect turns an accepted URL plus caller properties into a GraphQLConnection,
 * and getPropertyInfo describes the connection properties a tool may prompt for. Both connect and
 * getPropertyInfo strip a known prefix from the URL and treat the rest as a settings string, which
 * DriverUtil resolves and SettingsParser splits into key/value pairs. In connect the settings
 * string overrides caller properties, and caller properties override ProductRegistry defaults; the
 * caller properties and defaults are merged only when ConnectionRegistry has no entry for that
 * settings string. The static runtimeKey and productNames are shared by every instance, and
 * productNames supplies extra product-qualified prefixes, skipping its first entry.
 */
package DalveVo;

import cdata.jdbc.graphql.GraphQLConnection;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Instances declare no fields of their own; all shared state is static. During connect, the
 * inherited validateProperty is called with the allowed-name set and each normalized key.
 */
public class GraphQLDriver extends BaseDriver implements Driver {
	/**
	 * Process-wide value that connect copies into the rtk setting of a new connection whose merged
	 * settings have no rtk or an empty one. It is public and mutable, so a value set before
	 * connect applies to every driver instance.
	 */
	public static String runtimeKey = null;
	/**
	 * Holds the same array reference as ProductRegistry.productNames, taken once when the class
	 * loads. Every loop over it starts at index 1, so only the second and later entries form
	 * prefixes, such as P:jdbc:graphql: for an entry P.
	 */
	private static final String[] productNames = ProductRegistry.productNames;

	/**
	 * Adds nothing to BaseDriver's construction. Any SQLException from the superclass constructor
	 * propagates to whoever instantiates the driver.
	 */
	public GraphQLDriver() throws SQLException
	{
		super();
	}

	/**
	 * Decides whether this driver claims a URL. connect calls it first and returns null when the
	 * answer is false, which lets DriverManager move on to another registered driver.
	 */
	@Override
	public boolean acceptsURL(String url) throws SQLException {
		// The value MapUtil returns, with "false" as the fallback, is looked up on every call and
		// parsed by Boolean.parseBoolean. That method yields true only for "true" in any letter
		// case, so any other text leaves the short prefix enabled.
		boolean useCDataPrefixOnly = Boolean.parseBoolean(MapUtil.getSystemProperty("cdata.jdbc.useCDataPrefixOnly","false"));
		// A null or empty URL is never claimed, and this test also keeps the toLowerCase call
		// below from running on null.
		if (url != null && !url.isEmpty() ) {
			// Only this local copy is lowercased, which makes every prefix test below
			// case-insensitive. JDBC:GraphQL:User=a matches jdbc:graphql: exactly as the lowercase
			// form does.
			url = url.toLowerCase();
			// The longer prefix is always accepted, while the short jdbc:graphql: form is accepted
			// only while the flag is false. With the flag set, jdbc:graphql:User=a falls through
			// to the product loop and is rejected unless a product prefix matches.
			if( url.startsWith("jdbc:cdata:graphql:") || ( !useCDataPrefixOnly && url.startsWith("jdbc:graphql:"))) {
				return true;
			}
			// Product-qualified forms accept both the long and the short inner prefix whatever the
			// flag says. With an entry P, the URL p:jdbc:graphql:User=a is claimed even while the
			// plain short form is refused.
			for(int i=1; i < productNames.length; i++) {
				if(url.startsWith(productNames[i] + ":" + "jdbc:cdata:graphql:") || url.startsWith(productNames[i] + ":" + "jdbc:graphql:")) {
					return true;
				}
			}
		}
		// Reached for null, empty and unmatched URLs alike. connect turns this false into a null
		// return instead of an exception.
		return false;
	}
	/**
	 * Builds a new list on every call, so connect can extend and iterate it without affecting
	 * later calls. connect adds these names to the validation set and then walks the same list
	 * again when filling the merged settings.
	 */
	private static ArrayList<String> getAllowedPropertyNames() {
		ArrayList<String> allowed = new ArrayList<String>();
		// Every entry is lowercase with no spaces or underscores, the form connect gives a caller
		// key after normalizing it. A caller key such as Allow_Normalize_Bit_As_Bool therefore
		// reduces to exactly this entry.
		allowed.add("allownormalizebitasbool");
		allowed.add("allowreadonlycolumnsinupdate");
		allowed.add("appendzerosuffixtodecimal");
		allowed.add("booleanasbit");
		allowed.add("booleancolumnsize");
		allowed.add("cachecommandtimeout");
		allowed.add("cachedbhaspoolingenabled");
		allowed.add("cacheoptions");
		allowed.add("cacheschema");
		allowed.add("cachestatusconnection");
		allowed.add("cachestatusprovider");
		allowed.add("cachetransactionsize");
		allowed.add("charset");
		allowed.add("checkpromptmode");
		allowed.add("class");
		allowed.add("clientculture");
		allowed.add("connecttimeout");
		allowed.add("contentbidiformatstr");
		allowed.add("convertdatetimetogmt");
		allowed.add("culture");
		allowed.add("customizeddefaultcatalogname");
		allowed.add("customizeddefaultschemaname");
		allowed.add("customizedlog");
		allowed.add("database");
		allowed.add("datestringformat");
		allowed.add("datetimestringformat");
		allowed.add("dbtable");
		allowed.add("decimalroundingmode");
		allowed.add("defaultbinarysize");
		allowed.add("defaultcolumnsize");
		allowed.add("defaultdecimalprecision");
		allowed.add("defaultdecimalscale");
		allowed.add("defaultlongvarcharcolumnsize");
		allowed.add("defaulttimestampscale");
		allowed.add("disabletelemetry");
		allowed.add("driver");
		allowed.add("driverconfigonly");
		allowed.add("emptydatevalue");
		allowed.add("enabledscripttypes");
		allowed.add("enableexecspschemaonlyquery");
		allowed.add("enableloosecriteriaevaluation");
		allowed.add("enablemultipesyncs");
		allowed.add("enablepowerbicriteriamodifier");
		allowed.add("encalgo");
		allowed.add("enciv");
		allowed.add("enckey");
		allowed.add("enckeylen");
		allowed.add("excludeembeddedschemas");
		allowed.add("executestoredprocforschema");
		allowed.add("fetchsize");
		allowed.add("hideconnectionstringinlog");
		allowed.add("hidecustomerdatainexceptions");
		allowed.add("hideproperties");
		allowed.add("httpversion");
		allowed.add("identifierquotestring");
		allowed.add("ignoretypeerrors");
		allowed.add("ignoretypes");
		allowed.add("includespresultcolumns");
		allowed.add("includesynonyms");
		allowed.add("introspectionoperationname");
		allowed.add("invariantdecimalstring");
		allowed.add("jar");
		allowed.add("javatruststorepassword");
		allowed.add("javatruststorepath");
		allowed.add("javatruststoreprovider");
		allowed.add("javatruststoretype");
		allowed.add("jdbcdriverclassname");
		allowed.add("jdbcurl");
		allowed.add("logprefix");
		allowed.add("maxbinarysize");
		allowed.add("maxkeycolumnsize");
		allowed.add("maxprecision");
		allowed.add("maxthreads");
		allowed.add("metadatabidiformatstr");
		allowed.add("metadatasources");
		allowed.add("minimumdatetime");
		allowed.add("mutationoperationname");
		allowed.add("oauthencryptkey");
		allowed.add("oauthgranttype");
		allowed.add("oauthrefreshcontext");
		allowed.add("odadriverclass");
		allowed.add("odajndiname");
		allowed.add("odapassword");
		allowed.add("odapropertyconfigid");
		allowed.add("odaurl");
		allowed.add("odauser");
		allowed.add("oemkey");
		allowed.add("platformsslvalidatormode");
		allowed.add("pli");
		allowed.add("preferreddateformats");
		allowed.add("preferredtimeformats");
		allowed.add("preloaddatalocation");
		allowed.add("prompt");
		allowed.add("providerpermissions");
		allowed.add("pwd");
		allowed.add("query");
		allowed.add("querycache");
		allowed.add("queryenginemode");
		allowed.add("queryoperationname");
		allowed.add("readonly");
		allowed.add("refreshmetadataonschemadiscovery");
		allowed.add("remarksreporting");
		allowed.add("replaceinvaliddateswithnull");
		allowed.add("replaceinvalidvalueswithnull");
		allowed.add("replicateignoredeletederrors");
		allowed.add("replicateinterval");
		allowed.add("replicatestartdate");
		allowed.add("reportmetadataexceptions");
		allowed.add("returncatalog");
		allowed.add("returnschema");
		allowed.add("returnviewsastables");
		allowed.add("rowsetbuffer");
		allowed.add("schemacacheduration");
		allowed.add("selectmethod");
		// This name keeps its dot. Normalization in connect strips only spaces and underscores, so
		// a caller key must contain the dot to equal this entry.
		allowed.add("serialization.format");
		allowed.add("setbigstringtryclob");
		allowed.add("sqldbmsname");
		allowed.add("sslcert");
		allowed.add("supportaccesslinkedmode");
		allowed.add("supportenhancedsql");
		allowed.add("supportnativedatatype");
		allowed.add("supportscatalogsintabledefinitions");
		allowed.add("supportsschemasintabledefinitions");
		allowed.add("testpooledconnection");
		allowed.add("throwskeynotfound");
		allowed.add("timestringformat");
		allowed.add("tokenstorecontext");
		allowed.add("transactionasbatch");
		allowed.add("uid");
		allowed.add("usecacheinaccesslinkedmode");
		allowed.add("usecolumnlabelascolumnname");
		allowed.add("useinternalsecurityapi");
		allowed.add("useplatformsslvalidator");
		allowed.add("useragent");
		allowed.add("userid");
		allowed.add("username");
		allowed.add("userviewsschemaname");
		allowed.add("validatestoredprocedureparameters");
		allowed.add("webservertimeout");
		return allowed;
	}
	/**
	 * Extracts the settings string from the URL, builds the merged settings table from it and from
	 * the caller properties, and wraps the result in a GraphQLConnection. The connection's handle
	 * then records this driver, the normalized caller properties and the original URL. On the path
	 * where ConnectionRegistry has no entry for the settings string, properties is iterated, so it
	 * must not be null there.
	 */
	@Override
	public Connection connect(String url, Properties properties) throws SQLException {
		// Returning null rather than throwing follows the JDBC contract for URLs meant for another
		// driver.
		if( !acceptsURL(url) ) {
			return null;
		}
		// The set validateProperty receives, made of the names added here plus those from
		// getAllowedPropertyNames. A HashSet gives constant-time lookup and absorbs any name that
		// appears in both groups. Lowercasing each property name reported by getPropertyInfo gives
		// a name in this first group.
		HashSet<String> allProps = new HashSet<String>();
		allProps.add("authkey");
		allProps.add("authscheme");
		allProps.add("authtoken");
		allProps.add("autocache");
		allProps.add("awscognitoregion");
		allProps.add("awsuserpoolclientappid");
		allProps.add("awsuserpoolclientappsecret");
		allProps.add("awsuserpoolid");
		allProps.add("browsableschemas");
		allProps.add("cacheconnection");
		allProps.add("cachedriver");
		allProps.add("cachelocation");
		allProps.add("cachemetadata");
		allProps.add("cachetolerance");
		allProps.add("callbackurl");
		allProps.add("connectionlifetime");
		allProps.add("connectonopen");
		allProps.add("credentialslocation");
		allProps.add("customheaders");
		allProps.add("expandargumentsdepth");
		allProps.add("expandcolumnsdepth");
		allProps.add("expandtablesdepth");
		allProps.add("expandtemporarytablesdepth");
		allProps.add("expandtyperecursion");
		allProps.add("exposeabstracttypes");
		allProps.add("exposedynamicprocedures");
		allProps.add("exposefieldcolumns");
		allProps.add("exposeobjecttables");
		allProps.add("firewallautodetect");
		allProps.add("firewallpassword");
		allProps.add("firewallport");
		allProps.add("firewallserver");
		allProps.add("firewalltype");
		allProps.add("firewalluser");
		allProps.add("generateschemafiles");
		allProps.add("includedeprecatedmetadata");
		allProps.add("initiateoauth");
		allProps.add("location");
		allProps.add("logfile");
		allProps.add("logmodules");
		allProps.add("maxlogfilecount");
		allProps.add("maxlogfilesize");
		allProps.add("maxrows");
		allProps.add("oauthaccesstoken");
		allProps.add("oauthaccesstokensecret");
		allProps.add("oauthaccesstokenurl");
		allProps.add("oauthauthorizationurl");
		allProps.add("oauthclientid");
		allProps.add("oauthclientsecret");
		allProps.add("oauthexpiresin");
		allProps.add("oauthincludecallbackurl");
		allProps.add("oauthjwtcert");
		allProps.add("oauthjwtcertpassword");
		allProps.add("oauthjwtcertsubject");
		allProps.add("oauthjwtcerttype");
		allProps.add("oauthparams");
		allProps.add("oauthrefreshtoken");
		allProps.add("oauthrefreshtokenurl");
		allProps.add("oauthrequesttokenurl");
		allProps.add("oauthsettingslocation");
		allProps.add("oauthtokentimestamp");
		allProps.add("oauthverifier");
		allProps.add("oauthversion");
		allProps.add("offline");
		allProps.add("other");
		allProps.add("pagesize");
		allProps.add("password");
		allProps.add("pkceverifier");
		allProps.add("poolidletimeout");
		allProps.add("poolmaxsize");
		allProps.add("poolminsize");
		allProps.add("poolwaittime");
		allProps.add("proxyauthscheme");
		allProps.add("proxyautodetect");
		allProps.add("proxyexceptions");
		allProps.add("proxypassword");
		allProps.add("proxyport");
		allProps.add("proxyserver");
		allProps.add("proxyssltype");
		allProps.add("proxyuser");
		allProps.add("pseudocolumns");
		// The runtime-key name is in the checked set, so an explicit rtk can be supplied.
		// runtimeKey only fills it later when it is absent or empty.
		allProps.add("rtk");
		allProps.add("scope");
		allProps.add("sslclientcert");
		allProps.add("sslclientcertpassword");
		allProps.add("sslclientcertsubject");
		allProps.add("sslclientcerttype");
		allProps.add("sslservercert");
		allProps.add("tables");
		allProps.add("timeout");
		// This url is a connection setting carried inside the settings string or properties,
		// separate from the JDBC URL passed to connect.
		allProps.add("url");
		allProps.add("useconnectionpooling");
		allProps.add("user");
		allProps.add("userdefinedviews");
		allProps.add("verbosity");
		allProps.add("views");
		// Fetched once and kept because the list is used twice: here to extend allProps, and later
		// to copy caller-supplied extras into merged.
		ArrayList<String> extraNames = getAllowedPropertyNames();
		for(String p:extraNames) {
			allProps.add(p);
		}
		// Stays null unless a product-qualified prefix matches below. A null value later selects
		// the generic jdbc definitions together with the isIncluded filter.
		PropertyDefinitions propdefs = null;
		// Remains empty when the URL is exactly a base prefix with nothing after it. The length
		// checks below send that case to the product loop, which cannot match it.
		String query = "";
		boolean isConfigOnly = false;
		// The config: form exists only with the longer prefix and is tested first, so the plain
		// longer-prefix branch cannot claim it. With that prefix followed by config:User=a, query
		// becomes User=a and isConfigOnly becomes true.
		if(url.toLowerCase().startsWith("jdbc:cdata:graphql:" + "config:")) {
			// The substring is cut from the original URL, so the settings string keeps its letter
			// case even though the prefix test ignored case.
			query = url.substring(("jdbc:cdata:graphql:" + "config:").length());
			isConfigOnly = true;
		} else if(url.toLowerCase().startsWith("jdbc:cdata:graphql:") 
		&& url.length() > ("jdbc:cdata:graphql:").length()) {
			// The comparison is strict, so this branch needs at least one character after the
			// prefix.
			query = url.substring(("jdbc:cdata:graphql:").length());
		} else if(url.toLowerCase().startsWith("jdbc:graphql:") 
		&& url.length() > ("jdbc:graphql:").length()) {
			// Reached whatever the short-prefix system property says, because acceptsURL has
			// already decided whether the URL is claimed.
			query = url.substring(("jdbc:graphql:").length());
		} else {
			// Lowercased once for the comparisons; the substrings below are still cut from url, so
			// values keep their case.
			String plainUrl = url.toLowerCase();
			for(int i=1; i < productNames.length; i++) {
				String prefix = productNames[i] + ":" + "jdbc:graphql:";
				String cdataPrefix = productNames[i] + ":" + "jdbc:cdata:graphql:";
				// For each product the short inner prefix is tried before the long one, and the
				// first product that matches ends the search.
				if(plainUrl.startsWith(prefix)) {
					query = url.substring(prefix.length());
					// Product definitions make isCloud true below, which copies every definition
					// default and writes caller values into merged directly.
					propdefs = ProductRegistry.getDefinitions(productNames[i]);
					break;
				} else if(plainUrl.startsWith(cdataPrefix)) {
					query = url.substring(cdataPrefix.length());
					propdefs = ProductRegistry.getDefinitions(productNames[i]);
					break;
				}
			}
		}
		// Every caller key and settings-string key is checked against allProps unless the marker
		// below turns checking off. Keys starting with _persist_ are never checked.
		boolean validate = true;
		// The test runs on the extracted settings string and is case-sensitive, so only a
		// lowercase novalidation: right after the prefix turns checking off. For example,
		// jdbc:graphql:novalidation:User=a leaves query as User=a and validate as false.
		if(query.startsWith("novalidation:")) {
			validate = false;
			query = query.substring(("novalidation:").length());
		}
		// sp holds the caller's properties under normalized keys and is later handed to the
		// handle. merged is the combined settings map. originals records each raw value as supplied.
		Properties sp = new Properties();
		// A raw Hashtable is used because values may be Strings or InputStreams. Every key put
		// into it is a normalized lowercase string.
		Hashtable merged = new Hashtable();
		// Receives caller values and settings-string pairs alongside merged, but never definition
		// defaults, the rtk fallback or the DriverConfigOnly flag.
		Hashtable originals = new Hashtable();

		// Looked up by the settings string. When ConnectionRegistry already has an entry for it,
		// this block is skipped entirely: sp stays empty, and only settings-string pairs reach
		// merged.
		if( ConnectionRegistry.getInstance().find(query) == null ) {
			// No registered settings for this string: merge the given properties and the defaults.
			for(Iterator<?> i = properties.keySet().iterator(); i.hasNext(); ) {
				// Each key is cast to String, so the caller's Properties must use String keys.
				String key = (String)i.next();
				// Spaces are removed and the result is lowercased, so a caller key Auth Scheme
				// becomes authscheme.
				String lowerKey = key.replace(" ",  "").toLowerCase();
				// Keys starting with _persist_ keep their underscores and skip validation. Every
				// other key also loses its underscores, so OAuth_Client_Id becomes oauthclientid.
				if(!lowerKey.startsWith("_persist_")) {
					lowerKey = lowerKey.replace("_", "");
					if(validate) {
						validateProperty(allProps, lowerKey.toLowerCase());
					}
				}
				// The value object goes unchanged into both sp and originals, so an InputStream
				// stays a stream. If two caller keys normalize to the same name, the one iterated
				// last wins.
				sp.put(lowerKey, properties.get(key));
				originals.put(lowerKey, properties.get(key));

				// With product definitions, caller values go straight into merged, including names
				// that have no definition. With the generic definitions, they reach merged only
				// through addPropertyValue below.
				if(propdefs != null) {
					// putPropertyValue stores strings as text and streams as the stream objects
					// themselves.
					putPropertyValue(merged, lowerKey, sp.get(lowerKey));
				}
			}
			// True for product-qualified URLs, and set to false just below once the generic
			// definitions are chosen.
			boolean isCloud = true;
			if(propdefs == null) {
				// The definitions registered under the name jdbc serve every URL that uses a base
				// prefix.
				propdefs = ProductRegistry.getDefinitions("jdbc");
				isCloud = false;
			}
			if(propdefs == null) {
				// Thrown outside the try block below, so it reaches the caller directly rather
				// than through DriverUtil.toSQLException.
				throw new SQLException("No property definitions found for product: " + "jdbc");
			}
			// Advances through the definitions row by row, and the definitions are read only once
			// here. Column 0 supplies the property name and column 3 its default value.
			while(propdefs.next()) {
				// With product definitions every row is applied; with the generic definitions only
				// rows whose isIncluded is true are applied.
				boolean shouldSet = isCloud | propdefs.isIncluded();
				if( !shouldSet ) continue;
				// Copies the caller value when sp holds the lowercased definition name, and
				// otherwise the definition default. With product definitions this rewrites keys
				// the caller loop already wrote, using the same value converted to text.
				addPropertyValue(merged, propdefs.get(0), sp, propdefs.get(0).toLowerCase(), propdefs.get(3));
			}

			// The extra names have no default, so they land in merged only when the caller set
			// them.
			for(String key: extraNames) {
				// The name and the key passed here are identical because the list already holds
				// lowercase names.
				addPropertyValue(merged, key, sp, key.toLowerCase(), null);
			}
		}
		Hashtable<String, String> dsnStrings;
		try{
			// Resolves the extracted settings string, which may be empty, into the text
			// SettingsParser reads. A failure here or in the rest of the block becomes an
			// SQLException in the catch.
			String driverSettingsFile = DriverUtil.resolveConnectionString(query);
			dsnStrings = SettingsParser.parse(driverSettingsFile);
			for(Enumeration<?> e = dsnStrings.keys(); e.hasMoreElements();) {
				String key = (String)e.nextElement();
				// Each value is trimmed, and each key goes through the same normalization and
				// validation as caller keys.
				String value = dsnStrings.get(key).trim();
				String lowerKey = key.replace(" ",  "").toLowerCase();
				if(!lowerKey.startsWith("_persist_")) {
					lowerKey = lowerKey.replace("_", "");
					if(validate) {
						validateProperty(allProps, lowerKey.toLowerCase());
					}
				}
				// Settings-string values overwrite earlier entries in both merged and originals.
				// With a caller Timeout=30 and a settings string containing Timeout=90, merged and
				// originals end at 90 while sp keeps 30.
				merged.put(lowerKey, value);
				originals.put(lowerKey, value);
			}
			// Fills rtk only when runtimeKey has been set and merged holds no rtk or an empty one.
			// An explicit non-empty rtk from the caller or the settings string is never replaced.
			if(runtimeKey != null && (merged.get("rtk") == null || merged.get("rtk").toString().isEmpty()) ) {
				merged.put("rtk", runtimeKey);
			}

			// Set after the settings-string loop, so no settings-string entry can replace the true
			// value.
			if(isConfigOnly) {
				// The key is stored lowercase to match the normalized keys in merged.
				merged.put("DriverConfigOnly".toLowerCase(), "true");
			}
			// Settings are created from the resolved settings text and both tables, with the JDBC
			// Driver label passed as given.
			ConnectionSettings cs = (ConnectionSettings)ConnectionRegistry.getInstance().createSettings("JDBC Driver", driverSettingsFile, merged, originals);
			// The connection exists before its handle is touched; DriverUtil.getHandle then
			// reaches the handle through the connection.
			GraphQLConnection conn = new GraphQLConnection(cs);
			ConnectionHandle handle = (ConnectionHandle)DriverUtil.getHandle(conn);
			// The handle receives sp, the caller properties under normalized keys, not merged.
			// When ConnectionRegistry already had the settings string, sp is empty.
			handle.setDriver(this, sp);
			// Records the URL exactly as passed, with its prefix and letter case.
			handle.setUrl(url);
			return conn;
		} catch(Exception ex) {
			// Any failure inside the try block, from resolving the settings string through
			// creating the connection, surfaces as an SQLException produced by DriverUtil.
			throw DriverUtil.toSQLException(ex);
		}
	}

	/**
	 * Fixed numbers that together report version 26.0, independent of any ProductRegistry data.
	 */
	@Override
	public int getMajorVersion() { return 26; }
	@Override
	public int getMinorVersion() { return 0; }


	/**
	 * Describes the connection properties for a URL without connecting. For a product-qualified
	 * URL it returns that product's definitions. Otherwise it reports a fixed catalogue whose
	 * values come first from the URL's settings string, then from the caller's properties, then
	 * from a built-in fallback. The returned array follows the order of the blocks below.
	 */
	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws SQLException {
		// A null Properties is replaced with an empty one, so every getProperty call below falls
		// back to its built-in default instead of failing.
		if(properties == null) {
			properties = new Properties();
		}
		// Stays empty when the URL is exactly a base prefix, so the settings string is then
		// resolved from an empty query.
		String query = "";
		// The same prefix tests connect uses, without the config: form. The length check sends a
		// bare prefix to the else branch, where no product prefix can match and query stays empty.
		if(url.toLowerCase().startsWith("jdbc:cdata:graphql:") 
		&& url.length() > ("jdbc:cdata:graphql:").length()) {
			// The text after the prefix keeps its original case, which is how SettingsParser sees
			// it.
			query = url.substring(("jdbc:cdata:graphql:").length());
		} else if(url.toLowerCase().startsWith("jdbc:graphql:") 
		&& url.length() > ("jdbc:graphql:").length()) {
			query = url.substring(("jdbc:graphql:").length());
		} else {
			// Only product-qualified URLs can match in this loop. The first product whose short or
			// long prefix matches ends the method with that product's definitions.
			String plainUrl = url.toLowerCase();
			for(int i=1; i < productNames.length; i++) {
				String prefix = productNames[i] + ":" + "jdbc:graphql:";
				String cdataPrefix = productNames[i] + ":" + "jdbc:cdata:graphql:";
				if(plainUrl.startsWith(prefix) || plainUrl.startsWith(cdataPrefix)) {
					// Returns before any settings string is parsed, so for product URLs neither
					// the caller's properties nor the settings string affect the result.
					return buildPropertyInfo(ProductRegistry.getDefinitions(productNames[i]));
				}
			}
		}
		// Starts empty, so a URL skipped by the test below leaves every block on its caller value
		// or fallback.
		Hashtable<String, String> dsnStrings = new Hashtable<String, String>();
		// Unlike the prefix tests above, this test compares the URL as given, without lowercasing.
		if(url != null && (url.startsWith("jdbc:graphql:") || url.startsWith("jdbc:cdata:graphql:"))) {
			try{
				// A failure to resolve or parse is converted by DriverUtil, so callers see only
				// SQLException from this step.
				String driverSettingsFile = DriverUtil.resolveConnectionString(query);		
				dsnStrings = SettingsParser.parse(driverSettingsFile);
			}catch(Exception ex) {
				throw DriverUtil.toSQLException(ex);
			}
		}
		// Settings keys are stored with spaces removed and lowercased, as each block below looks
		// up its lowercase name.
		Hashtable<String, DriverProperty> defaults = new Hashtable<String, DriverProperty>();
		for(Enumeration<?> e = dsnStrings.keys(); e.hasMoreElements();) {
			String key = (String)e.nextElement();
			// Values are trimmed, so AuthScheme= OAuth reports OAuth. Keys keep their underscores
			// here, unlike connect's normalization.
			String value = dsnStrings.get(key).trim();
			// Each initial entry holds the key as written, required false, and no description or
			// choices. An entry whose key matches no block below is never reported.
			defaults.put(key.replace(" ", "").toLowerCase(), new DriverProperty(key, value, false, null, null));
		}
		// Receives one entry per block, in block order, and that order becomes the order of the
		// returned array.
		List<DriverProperty> reported = new ArrayList<DriverProperty>();

		// AuthScheme Connection Property.
		{
			// AuthScheme is one of four properties reported as required, along with URL, User and
			// Password. Every other block sets req to false.
			String camelCase = "AuthScheme";
			// Properties.getProperty matches the exact lowercase key, and it returns the fallback
			// when the stored value is not a String. So a caller key spelled AuthScheme, or a
			// non-String value, both yield None here.
			String defaultValue = properties.getProperty("authscheme", "None").toString();
			String desc = "Specifies the authentication method to use when connecting to remote services.";
			// Splitting on commas yields eight entries, so the list is kept as the allowed
			// choices. The fallback None is one of them.
			String[] choices = "None,Basic,OAuth,OAuthClient,OAuthPassword,OAuthPKCE,AwsCognitoSrp,AwsCognitoBasic".split(",");
			boolean req = true;

			// Lowercasing the display name gives the key under which the settings-string loop
			// stored entries, so a settings string containing Auth Scheme=Basic is found as
			// authscheme.
			String lower = camelCase.toLowerCase();
			DriverProperty property;
			// A settings-string value takes precedence over both the caller property and the
			// built-in default. For a URL ending in AuthScheme=OAuth and a caller property
			// authscheme=Basic, the reported value is OAuth.
			if(defaults.containsKey(lower)) {
				// The parsed entry is reused and updated in place. Its display name is replaced by
				// the canonical spelling, so Auth Scheme from the settings string is reported as
				// AuthScheme.
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				// A list that splits into a single element is reported as no choices at all, while
				// this block's eight-element list passes through.
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			// Appended first, so this property heads the returned array.
			reported.add(property);
		}
		// URL Connection Property.
		{
			// The settings-string key for this property is url, the lowercase of its display name.
			String camelCase = "URL";
			String defaultValue = properties.getProperty("url", "").toString();
			String desc = "Specifies the endpoint URL of the GraphQL service.";
			// Splitting the empty string on commas yields one empty element, so the length-one
			// test reports null choices and the value is free text.
			String[] choices = "".split(",");
			boolean req = true;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// User Connection Property.
		{
			// Required like URL, with an empty-string fallback, so a tool sees a required entry
			// whose value stays blank until the caller or the settings string supplies one.
			String camelCase = "User";
			String defaultValue = properties.getProperty("user", "").toString();
			String desc = "Specifies the authenticating user's user ID.";
			String[] choices = "".split(",");
			boolean req = true;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Password Connection Property.
		{
			// Also required with a blank fallback. A caller value stored under the key password is
			// reported exactly as given.
			String camelCase = "Password";
			String defaultValue = properties.getProperty("password", "").toString();
			String desc = "Specifies the authenticating user's password.";
			String[] choices = "".split(",");
			boolean req = true;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CredentialsLocation Connection Property.
		{
			String camelCase = "CredentialsLocation";
			// The fallback path is returned as literal text. Nothing in this method expands
			// %APPDATA%, so a tool sees the placeholder unchanged.
			String defaultValue = properties.getProperty("credentialslocation", "%APPDATA%\\ExampleSoft\\GraphQL Data Provider\\CredentialsFile.txt").toString();
			String desc = "The location of the settings file where MFA credentials are saved.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AWSCognitoRegion Connection Property.
		{
			String camelCase = "AWSCognitoRegion";
			// The fallback NORTHERNVIRGINIA appears in the choice list below, so a tool that
			// offers only listed values can still show it as selected.
			String defaultValue = properties.getProperty("awscognitoregion", "NORTHERNVIRGINIA").toString();
			String desc = "The hosting region for AWS Cognito.";
			String[] choices = "OHIO,NORTHERNVIRGINIA,NORTHERNCALIFORNIA,OREGON,CAPETOWN,HONGKONG,TAIPEI,HYDERABAD,JAKARTA,MALAYSIA,MELBOURNE,MUMBAI,NEWZEALAND,OSAKA,SEOUL,SINGAPORE,SYDNEY,THAILAND,TOKYO,CENTRAL,CALGARY,BEIJING,NINGXIA,FRANKFURT,IRELAND,LONDON,MILAN,PARIS,SPAIN,STOCKHOLM,ZURICH,TELAVIV,MEXICOCENTRAL,BAHRAIN,UAE,SAOPAULO,GOVCLOUDEAST,GOVCLOUDWEST,ISOLATEDUSEAST,ISOLATEDUSEASTB,ISOLATEDUSEASTF,ISOLATEDUSSOUTHF,ISOLATEDUSWEST,ISOLATEDEUWEST".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AWSUserPoolId Connection Property.
		{
			String camelCase = "AWSUserPoolId";
			// Empty fallback and no choices, as with most identifier and credential entries here;
			// only the settings string or a caller property gives it a value.
			String defaultValue = properties.getProperty("awsuserpoolid", "").toString();
			String desc = "The User Pool Id.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AWSUserPoolClientAppId Connection Property.
		{
			String camelCase = "AWSUserPoolClientAppId";
			String defaultValue = properties.getProperty("awsuserpoolclientappid", "").toString();
			String desc = "The User Pool Client App Id.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AWSUserPoolClientAppSecret Connection Property.
		{
			String camelCase = "AWSUserPoolClientAppSecret";
			String defaultValue = properties.getProperty("awsuserpoolclientappsecret", "").toString();
			String desc = "Optional. The User Pool Client App Secret.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// InitiateOAuth Connection Property.
		{
			String camelCase = "InitiateOAuth";
			// OFF is the fallback among three choices. A settings-string value outside the list is
			// still reported as given, because no block checks values against choices.
			String defaultValue = properties.getProperty("initiateoauth", "OFF").toString();
			String desc = "Specifies the process for obtaining or refreshing the OAuth access token, which maintains user access while an authenticated, authorized user is working.";
			String[] choices = "OFF,REFRESH,GETANDREFRESH".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthVersion Connection Property.
		{
			String camelCase = "OAuthVersion";
			String defaultValue = properties.getProperty("oauthversion", "2.0").toString();
			String desc = "Identifies the version of OAuth being used.";
			// The two choices are plain strings, and the fallback 2.0 matches the second one.
			String[] choices = "1.0,2.0".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthClientId Connection Property.
		{
			String camelCase = "OAuthClientId";
			// A caller property stored under oauthclientid is shown as the value, but one under
			// OAuthClientId is not. getProperty matches keys exactly, and unlike connect this
			// method does not normalize caller keys.
			String defaultValue = properties.getProperty("oauthclientid", "").toString();
			String desc = "Specifies the client ID (also known as the consumer key) assigned to your custom OAuth application. This ID is required to identify the application to the OAuth authorization server during authentication.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthClientSecret Connection Property.
		{
			String camelCase = "OAuthClientSecret";
			String defaultValue = properties.getProperty("oauthclientsecret", "").toString();
			String desc = "Specifies the client secret assigned to your custom OAuth application. This confidential value is used to authenticate the application to the OAuth authorization server. (Custom OAuth applications only.).";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthAccessToken Connection Property.
		{
			String camelCase = "OAuthAccessToken";
			String defaultValue = properties.getProperty("oauthaccesstoken", "").toString();
			String desc = "Specifies the OAuth access token used to authenticate requests to the data source. This token is issued by the authorization server after a successful OAuth exchange.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthAccessTokenSecret Connection Property.
		{
			String camelCase = "OAuthAccessTokenSecret";
			String defaultValue = properties.getProperty("oauthaccesstokensecret", "").toString();
			String desc = "The OAuth access token secret for connecting using OAuth.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthSettingsLocation Connection Property.
		{
			String camelCase = "OAuthSettingsLocation";
			// Another literal path fallback; %APPDATA% is passed through without expansion.
			String defaultValue = properties.getProperty("oauthsettingslocation", "%APPDATA%\\ExampleSoft\\GraphQL Data Provider\\OAuthSettings.txt").toString();
			String desc = "Specifies the location of the settings file where OAuth values are saved.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CallbackURL Connection Property.
		{
			String camelCase = "CallbackURL";
			String defaultValue = properties.getProperty("callbackurl", "").toString();
			String desc = "Identifies the URL users return to after authenticating to GraphQL via OAuth (Custom OAuth applications only).";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Scope Connection Property.
		{
			String camelCase = "Scope";
			String defaultValue = properties.getProperty("scope", "").toString();
			String desc = "Specifies the scope of the authenticating user's access to the application, to ensure they get appropriate access to data.  If a custom OAuth application is needed, this is generally specified at the time the application is created.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthIncludeCallbackURL Connection Property.
		{
			String camelCase = "OAuthIncludeCallbackURL";
			// A true/false setting reported as free text: its fallback is the string true and its
			// choice list is empty, so tools get no fixed options.
			String defaultValue = properties.getProperty("oauthincludecallbackurl", "true").toString();
			String desc = "Whether to include the callback URL in an access token request.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthAuthorizationURL Connection Property.
		{
			String camelCase = "OAuthAuthorizationURL";
			String defaultValue = properties.getProperty("oauthauthorizationurl", "").toString();
			String desc = "The authorization URL for the OAuth service.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthAccessTokenURL Connection Property.
		{
			String camelCase = "OAuthAccessTokenURL";
			String defaultValue = properties.getProperty("oauthaccesstokenurl", "").toString();
			String desc = "The URL from which the OAuth access token is retrieved.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthRefreshTokenURL Connection Property.
		{
			String camelCase = "OAuthRefreshTokenURL";
			String defaultValue = properties.getProperty("oauthrefreshtokenurl", "").toString();
			String desc = "The URL to refresh the OAuth token from.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthRequestTokenURL Connection Property.
		{
			String camelCase = "OAuthRequestTokenURL";
			String defaultValue = properties.getProperty("oauthrequesttokenurl", "").toString();
			String desc = "The URL the service provides to retrieve request tokens from. This is required in OAuth 1.0.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthVerifier Connection Property.
		{
			String camelCase = "OAuthVerifier";
			String defaultValue = properties.getProperty("oauthverifier", "").toString();
			String desc = "Specifies a verifier code returned from the OAuthAuthorizationURL . Used when authenticating to OAuth on a headless server, where a browser can't be launched. Requires both OAuthSettingsLocation and OAuthVerifier to be set.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PKCEVerifier Connection Property.
		{
			String camelCase = "PKCEVerifier";
			String defaultValue = properties.getProperty("pkceverifier", "").toString();
			String desc = "The PKCE code verifier generated from executing the GetOAuthAuthorizationUrl stored procedure for PKCE authentication schemes.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AuthToken Connection Property.
		{
			String camelCase = "AuthToken";
			String defaultValue = properties.getProperty("authtoken", "").toString();
			String desc = "The authentication token used to request and obtain the OAuth Access Token.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AuthKey Connection Property.
		{
			String camelCase = "AuthKey";
			String defaultValue = properties.getProperty("authkey", "").toString();
			String desc = "The authentication secret used to request and obtain the OAuth Access Token.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthParams Connection Property.
		{
			String camelCase = "OAuthParams";
			String defaultValue = properties.getProperty("oauthparams", "").toString();
			String desc = "A comma-separated list of other parameters to submit in the request for the OAuth access token in the format paramname=value.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthRefreshToken Connection Property.
		{
			String camelCase = "OAuthRefreshToken";
			String defaultValue = properties.getProperty("oauthrefreshtoken", "").toString();
			String desc = "Specifies the OAuth refresh token used to request a new access token after the original has expired.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthExpiresIn Connection Property.
		{
			String camelCase = "OAuthExpiresIn";
			String defaultValue = properties.getProperty("oauthexpiresin", "").toString();
			String desc = "Specifies the duration in seconds, of an OAuth Access Token's lifetime. The token can be reissued to keep access alive as long as the user keeps working.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthTokenTimestamp Connection Property.
		{
			String camelCase = "OAuthTokenTimestamp";
			String defaultValue = properties.getProperty("oauthtokentimestamp", "").toString();
			String desc = "Displays a Unix epoch timestamp in milliseconds that shows how long ago the current access token was created.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthJWTCert Connection Property.
		{
			String camelCase = "OAuthJWTCert";
			String defaultValue = properties.getProperty("oauthjwtcert", "").toString();
			String desc = "Supplies the name of the client certificate's JWT Certificate store.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthJWTCertType Connection Property.
		{
			String camelCase = "OAuthJWTCertType";
			// USER is the fallback and also the first of eighteen store types. SSLClientCertType
			// further down uses the same list and the same fallback.
			String defaultValue = properties.getProperty("oauthjwtcerttype", "USER").toString();
			String desc = "Identifies the type of key store containing the JWT Certificate.";
			String[] choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthJWTCertPassword Connection Property.
		{
			String camelCase = "OAuthJWTCertPassword";
			String defaultValue = properties.getProperty("oauthjwtcertpassword", "").toString();
			String desc = "Provides the password for the OAuth JWT certificate used to access a password-protected certificate store. If the certificate store does not require a password, leave this property blank.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// OAuthJWTCertSubject Connection Property.
		{
			String camelCase = "OAuthJWTCertSubject";
			// The fallback is the single character *, which this method only passes through as
			// text.
			String defaultValue = properties.getProperty("oauthjwtcertsubject", "*").toString();
			String desc = "Identifies the subject of the OAuth JWT certificate used to locate a matching certificate in the store. Supports partial matches and the wildcard '*' to select the first certificate.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// SSLClientCert Connection Property.
		{
			String camelCase = "SSLClientCert";
			String defaultValue = properties.getProperty("sslclientcert", "").toString();
			String desc = "Specifies the TLS/SSL client certificate store for SSL Client Authentication (2-way SSL). This property works in conjunction with other SSL-related properties to establish a secure connection.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// SSLClientCertType Connection Property.
		{
			String camelCase = "SSLClientCertType";
			// Same eighteen-entry list and USER fallback as OAuthJWTCertType, kept as a separate
			// literal.
			String defaultValue = properties.getProperty("sslclientcerttype", "USER").toString();
			String desc = "Specifies the type of key store containing the TLS/SSL client certificate for SSL Client Authentication. Choose from a variety of key store formats depending on your platform and certificate source.";
			String[] choices = "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB,BCFKSFILE,BCFKSBLOB".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// SSLClientCertPassword Connection Property.
		{
			String camelCase = "SSLClientCertPassword";
			String defaultValue = properties.getProperty("sslclientcertpassword", "").toString();
			String desc = "Specifes the password required to access the TLS/SSL client certificate store. Use this property if the selected certificate store type requires a password for access.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// SSLClientCertSubject Connection Property.
		{
			String camelCase = "SSLClientCertSubject";
			// Like OAuthJWTCertSubject, it falls back to the single character *.
			String defaultValue = properties.getProperty("sslclientcertsubject", "*").toString();
			String desc = "Specifes the subject of the TLS/SSL client certificate to locate it in the certificate store.  Use a comma-separated list of distinguished name fields, such as CN=www.server.com, C=US. The wildcard * selects the first certificate in the store.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// SSLServerCert Connection Property.
		{
			String camelCase = "SSLServerCert";
			String defaultValue = properties.getProperty("sslservercert", "").toString();
			String desc = "Specifies the certificate to be accepted from the server when connecting using TLS/SSL.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallAutoDetect Connection Property.
		{
			String camelCase = "FirewallAutoDetect";
			// The fallback is False with a capital F. True/false fallbacks in this method vary in
			// case (False, false, true) and are reported exactly as written.
			String defaultValue = properties.getProperty("firewallautodetect", "False").toString();
			String desc = "TBD.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallType Connection Property.
		{
			String camelCase = "FirewallType";
			String defaultValue = properties.getProperty("firewalltype", "NONE").toString();
			String desc = "Specifies the protocol the provider uses to tunnel traffic through a proxy-based firewall.";
			// Four choices, with NONE as the fallback and the first entry.
			String[] choices = "NONE,TUNNEL,SOCKS4,SOCKS5".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallServer Connection Property.
		{
			String camelCase = "FirewallServer";
			String defaultValue = properties.getProperty("firewallserver", "").toString();
			String desc = "Identifies the IP address, DNS name, or host name of a proxy used to traverse a firewall and relay user queries to network resources.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallPort Connection Property.
		{
			String camelCase = "FirewallPort";
			// The port fallback is the string 0, not a number; every value this method reports is
			// a String.
			String defaultValue = properties.getProperty("firewallport", "0").toString();
			String desc = "Specifies the TCP port to be used for a proxy-based firewall.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallUser Connection Property.
		{
			String camelCase = "FirewallUser";
			String defaultValue = properties.getProperty("firewalluser", "").toString();
			String desc = "Identifies the user ID of the account authenticating to a proxy-based firewall.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// FirewallPassword Connection Property.
		{
			String camelCase = "FirewallPassword";
			String defaultValue = properties.getProperty("firewallpassword", "").toString();
			String desc = "Specifies the password of the user account authenticating to a proxy-based firewall.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyAutoDetect Connection Property.
		{
			String camelCase = "ProxyAutoDetect";
			// A true/false setting with a False fallback and no choice list.
			String defaultValue = properties.getProperty("proxyautodetect", "False").toString();
			String desc = "Specifies whether the provider checks your system proxy settings for existing proxy server configurations, rather than using a manually specified proxy server.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyServer Connection Property.
		{
			String camelCase = "ProxyServer";
			String defaultValue = properties.getProperty("proxyserver", "").toString();
			String desc = "Identifies the hostname or IP address of the proxy server through which you want to route HTTP traffic.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyPort Connection Property.
		{
			String camelCase = "ProxyPort";
			// Falls back to the string 80 when neither the settings string nor the caller supplies
			// a port.
			String defaultValue = properties.getProperty("proxyport", "80").toString();
			String desc = "Identifies the TCP port on your specified proxy server that has been reserved for routing HTTP traffic to and from the client.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyAuthScheme Connection Property.
		{
			String camelCase = "ProxyAuthScheme";
			String defaultValue = properties.getProperty("proxyauthscheme", "BASIC").toString();
			String desc = "Specifies the authentication method the provider uses when authenticating to the proxy server specified in the ProxyServer connection property.";
			// Five choices, with the fallback BASIC listed first.
			String[] choices = "BASIC,DIGEST,NONE,NEGOTIATE,NTLM".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyUser Connection Property.
		{
			String camelCase = "ProxyUser";
			String defaultValue = properties.getProperty("proxyuser", "").toString();
			String desc = "Provides the username of a user account registered with the proxy server specified in the ProxyServer connection property.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyPassword Connection Property.
		{
			String camelCase = "ProxyPassword";
			String defaultValue = properties.getProperty("proxypassword", "").toString();
			String desc = "Specifies the password of the user specified in the ProxyUser connection property.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxySSLType Connection Property.
		{
			String camelCase = "ProxySSLType";
			String defaultValue = properties.getProperty("proxyssltype", "AUTO").toString();
			String desc = "Specifies the SSL type to use when connecting to the proxy server specified in the ProxyServer connection property.";
			// Four choices, with AUTO as the fallback.
			String[] choices = "AUTO,ALWAYS,NEVER,TUNNEL".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ProxyExceptions Connection Property.
		{
			String camelCase = "ProxyExceptions";
			// Only the choices literal is split on commas. The value itself, whatever separator it
			// uses, is reported as one string.
			String defaultValue = properties.getProperty("proxyexceptions", "").toString();
			String desc = "Specifies a semicolon-separated list of destination hostnames or IPs that are exempt from connecting through the proxy server set in the ProxyServer connection property.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Logfile Connection Property.
		{
			// The display name has a lowercase f, but the lookup key is logfile either way,
			// because the name is lowercased.
			String camelCase = "Logfile";
			String defaultValue = properties.getProperty("logfile", "").toString();
			String desc = "Specifies the file path to the log file where the provider records its activities, such as authentication, query execution, and connection details.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Verbosity Connection Property.
		{
			String camelCase = "Verbosity";
			// The fallback is the string 1, and no range check is applied to values here.
			String defaultValue = properties.getProperty("verbosity", "1").toString();
			String desc = "Specifies the verbosity level of the log file, which controls the amount of detail logged. Supported values range from 1 to 5.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// LogModules Connection Property.
		{
			String camelCase = "LogModules";
			String defaultValue = properties.getProperty("logmodules", "").toString();
			String desc = "Specifies the core modules to include in the log file. Use a semicolon-separated list of module names. By default, all modules are logged.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// MaxLogFileSize Connection Property.
		{
			String camelCase = "MaxLogFileSize";
			// The fallback carries its unit inside the string (100MB). Nothing here parses it into
			// a number.
			String defaultValue = properties.getProperty("maxlogfilesize", "100MB").toString();
			String desc = "Specifies the maximum size of a single log file in bytes. For example, '10 MB'. When the file reaches the limit, the provider creates a new log file with the date and time appended to the name.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// MaxLogFileCount Connection Property.
		{
			String camelCase = "MaxLogFileCount";
			// The fallback is the string -1, passed through as text.
			String defaultValue = properties.getProperty("maxlogfilecount", "-1").toString();
			String desc = "Specifies the maximum number of log files the provider retains. When the limit is reached, the oldest log file is deleted to make space for a new one.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Location Connection Property.
		{
			String camelCase = "Location";
			// A third literal path fallback, again reported without expanding %APPDATA%.
			String defaultValue = properties.getProperty("location", "%APPDATA%\\ExampleSoft\\GraphQL Data Provider\\Schema").toString();
			String desc = "Specifies the location of a directory containing schema files that define tables, views, and stored procedures. Depending on your service's requirements, this may be expressed as either an absolute path or a relative path.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// BrowsableSchemas Connection Property.
		{
			String camelCase = "BrowsableSchemas";
			// A comma-separated value is still one free-text entry. Choices come only from the
			// literal below, never from the value.
			String defaultValue = properties.getProperty("browsableschemas", "").toString();
			String desc = "Optional setting that restricts the schemas reported to a subset of all available schemas. For example, BrowsableSchemas=SchemaA,SchemaB,SchemaC .";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Tables Connection Property.
		{
			String camelCase = "Tables";
			String defaultValue = properties.getProperty("tables", "").toString();
			String desc = "Optional setting that restricts the tables reported to a subset of all available tables. For example, Tables=TableA,TableB,TableC .";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Views Connection Property.
		{
			String camelCase = "Views";
			String defaultValue = properties.getProperty("views", "").toString();
			String desc = "Optional setting that restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC .";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExpandArgumentsDepth Connection Property.
		{
			String camelCase = "ExpandArgumentsDepth";
			// The depth fallbacks are 2 here, 2 for ExpandTablesDepth, 5 for
			// ExpandTemporaryTablesDepth and 2 for ExpandColumnsDepth, all as strings.
			String defaultValue = properties.getProperty("expandargumentsdepth", "2").toString();
			String desc = "Specifies the depth the provider searches for columns within nested GraphQL arguments of type INPUT_OBJECT. Higher values expand deeper levels of nested fields, while lower values limit the expansion.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExpandTablesDepth Connection Property.
		{
			String camelCase = "ExpandTablesDepth";
			String defaultValue = properties.getProperty("expandtablesdepth", "2").toString();
			String desc = "Specifies how deeply the provider explores nested child tables in the GraphQL schema when building the relational model. This setting only takes effect if the ExposeObjectTables property is set to DEEP.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExpandTemporaryTablesDepth Connection Property.
		{
			String camelCase = "ExpandTemporaryTablesDepth";
			String defaultValue = properties.getProperty("expandtemporarytablesdepth", "5").toString();
			String desc = "Specifies the depth at which the provider includes nested child temporary tables in the schema. This property only takes effect when the ExposeDynamicProcedures property is set to true.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExpandColumnsDepth Connection Property.
		{
			String camelCase = "ExpandColumnsDepth";
			String defaultValue = properties.getProperty("expandcolumnsdepth", "2").toString();
			String desc = "Specifies the depth at which the provider searches for columns within nested GraphQL objects, exposing those fields as columns.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// IncludeDeprecatedMetadata Connection Property.
		{
			String camelCase = "IncludeDeprecatedMetadata";
			// This fallback is lowercase false, unlike the capitalized False used by several other
			// blocks.
			String defaultValue = properties.getProperty("includedeprecatedmetadata", "false").toString();
			String desc = "Specifies whether the provider includes deprecated tables and columns in the schema.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExposeDynamicProcedures Connection Property.
		{
			String camelCase = "ExposeDynamicProcedures";
			// Falls back to the string true.
			String defaultValue = properties.getProperty("exposedynamicprocedures", "true").toString();
			String desc = "Specifies whether the provider exposes GraphQL mutations as dynamic procedures in the schema.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExposeObjectTables Connection Property.
		{
			String camelCase = "ExposeObjectTables";
			String defaultValue = properties.getProperty("exposeobjecttables", "SHALLOW").toString();
			String desc = "Specifies the scope of GraphQL object type fields that the provider exposes as tables in the schema.";
			// Three choices, with SHALLOW as the fallback, the middle entry.
			String[] choices = "NONE,SHALLOW,DEEP".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExposeAbstractTypes Connection Property.
		{
			String camelCase = "ExposeAbstractTypes";
			String defaultValue = properties.getProperty("exposeabstracttypes", "NONE").toString();
			String desc = "Specifies the scope of GraphQL abstract types (interfaces and unions) that the provider exposes in the schema.";
			// Four choices, with NONE as the fallback.
			String[] choices = "NONE,INTERFACE,UNION,ALL".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExpandTypeRecursion Connection Property.
		{
			String camelCase = "ExpandTypeRecursion";
			String defaultValue = properties.getProperty("expandtyperecursion", "NEVER").toString();
			String desc = "Specifies how the provider handles recursive types during GraphQL schema exploration.";
			// Three choices, with NEVER as the fallback.
			String[] choices = "NEVER,DIRECT,ALWAYS".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ExposeFieldColumns Connection Property.
		{
			String camelCase = "ExposeFieldColumns";
			String defaultValue = properties.getProperty("exposefieldcolumns", "ARGUMENTLESS").toString();
			String desc = "Specifies how the provider exposes GraphQL fields with arguments as SQL columns and argument pseudocolumns.";
			// Four choices, and the fallback ARGUMENTLESS is the first of them.
			String[] choices = "ARGUMENTLESS,OPTIONAL_ARGUMENTS_EXCLUDED,OPTIONAL_ARGUMENTS_INCLUDED,ALL".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// AutoCache Connection Property.
		{
			String camelCase = "AutoCache";
			// A true/false setting reported as free text, falling back to False.
			String defaultValue = properties.getProperty("autocache", "False").toString();
			String desc = "Specifies whether the content of tables targeted by SELECT queries is automatically cached to the specified cache database.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CacheDriver Connection Property.
		{
			String camelCase = "CacheDriver";
			String defaultValue = properties.getProperty("cachedriver", "").toString();
			String desc = "The driver class of a JDBC driver. The specified driver is used to connect to the target database for all caching operations.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CacheConnection Connection Property.
		{
			String camelCase = "CacheConnection";
			String defaultValue = properties.getProperty("cacheconnection", "").toString();
			String desc = "Specifies the connection string for the specified cache database.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CacheLocation Connection Property.
		{
			String camelCase = "CacheLocation";
			// The cache path fallback is literal text too, and %APPDATA% is left in place.
			String defaultValue = properties.getProperty("cachelocation", "%APPDATA%\\ExampleSoft\\GraphQL Data Provider").toString();
			String desc = "Specifies the path to the cache when caching to a file.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CacheTolerance Connection Property.
		{
			String camelCase = "CacheTolerance";
			// Falls back to the string 600.
			String defaultValue = properties.getProperty("cachetolerance", "600").toString();
			String desc = "Notes the tolerance, in seconds, for stale data in the specified cache database. Requires AutoCache to be set to True.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Offline Connection Property.
		{
			String camelCase = "Offline";
			String defaultValue = properties.getProperty("offline", "False").toString();
			String desc = "Gets the data from the specified cache database instead of live GraphQL data.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CacheMetadata Connection Property.
		{
			String camelCase = "CacheMetadata";
			String defaultValue = properties.getProperty("cachemetadata", "False").toString();
			String desc = "Determines whether the provider caches table metadata to a file-based cache database.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ConnectionLifeTime Connection Property.
		{
			String camelCase = "ConnectionLifeTime";
			// The display name capitalizes the T, but the lookup key is connectionlifetime. The
			// fallback is the string 0.
			String defaultValue = properties.getProperty("connectionlifetime", "0").toString();
			String desc = "Specifies the maximum lifetime of a connection in seconds. When the specified time elapses, the provider closes the connection.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// ConnectOnOpen Connection Property.
		{
			String camelCase = "ConnectOnOpen";
			String defaultValue = properties.getProperty("connectonopen", "False").toString();
			String desc = "Specifies whether the provider establishes a connection to GraphQL immediately upon opening the connection. Set ConnectOnOpen to True if immediate connectivity verification is necessary.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// CustomHeaders Connection Property.
		{
			String camelCase = "CustomHeaders";
			String defaultValue = properties.getProperty("customheaders", "").toString();
			String desc = "Specifies additional HTTP headers to append to the request headers created from other properties, such as ContentType and From. Use this property to customize requests for specialized or nonstandard APIs.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// GenerateSchemaFiles Connection Property.
		{
			String camelCase = "GenerateSchemaFiles";
			String defaultValue = properties.getProperty("generateschemafiles", "Never").toString();
			String desc = "Indicates the user preference as to when schemas should be generated and saved.";
			// These choices are in mixed case, unlike the uppercase lists elsewhere, and are
			// reported as written, with Never as the fallback.
			String[] choices = "Never,OnUse,OnStart,OnCreate".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// MaxRows Connection Property.
		{
			String camelCase = "MaxRows";
			// Falls back to the string -1, as MaxLogFileCount does.
			String defaultValue = properties.getProperty("maxrows", "-1").toString();
			String desc = "Specifies the maximum number of rows returned for queries that do not include either aggregation or GROUP BY.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Other Connection Property.
		{
			String camelCase = "Other";
			String defaultValue = properties.getProperty("other", "").toString();
			String desc = "Specifies advanced connection properties for specialized scenarios. Use this property only under the guidance of our Support team to address specific issues.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Pagesize Connection Property.
		{
			String camelCase = "Pagesize";
			// The fallback is blank, so a tool sees an empty value unless one is supplied.
			String defaultValue = properties.getProperty("pagesize", "").toString();
			String desc = "Specifies the maximum number of results returned per page from GraphQL.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PoolIdleTimeout Connection Property.
		{
			String camelCase = "PoolIdleTimeout";
			// Pool timing fallbacks are 60 here and 60 for PoolWaitTime, while the size fallbacks
			// are 100 for the maximum and 1 for the minimum.
			String defaultValue = properties.getProperty("poolidletimeout", "60").toString();
			String desc = "Specifies the maximum idle time, in seconds, that a connection can remain in the pool before being closed.  Requires UseConnectionPooling=True.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PoolMaxSize Connection Property.
		{
			String camelCase = "PoolMaxSize";
			String defaultValue = properties.getProperty("poolmaxsize", "100").toString();
			String desc = "Specifies the maximum number of connections allowed in the connection pool.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PoolMinSize Connection Property.
		{
			String camelCase = "PoolMinSize";
			String defaultValue = properties.getProperty("poolminsize", "1").toString();
			String desc = "Specifies the minimum number of connections to be maintained in the connection pool at all times.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PoolWaitTime Connection Property.
		{
			String camelCase = "PoolWaitTime";
			String defaultValue = properties.getProperty("poolwaittime", "60").toString();
			String desc = "Specifies the maximum number of seconds a connection request waits for an available connection in the pool. If the wait exceeds this time, an error is returned.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// PseudoColumns Connection Property.
		{
			String camelCase = "PseudoColumns";
			String defaultValue = properties.getProperty("pseudocolumns", "").toString();
			String desc = "Specifies the pseudocolumns to expose as table columns, expressed as a string in the format 'TableName=ColumnName;TableName=ColumnName'.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// RTK Connection Property.
		{
			String camelCase = "RTK";
			// Only the settings string or a caller property feeds this value. runtimeKey, which
			// connect uses to fill rtk, is not consulted, so the reported value stays blank unless
			// one of those sets it.
			String defaultValue = properties.getProperty("rtk", "").toString();
			String desc = "Specifies the runtime key for licensing the provider. If unset or invalid, the provider defaults to the standard licensing method. This property is only required in environments where the standard licensing method is unsupported or requires a runtime key.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Timeout Connection Property.
		{
			String camelCase = "Timeout";
			// Falls back to the string 60.
			String defaultValue = properties.getProperty("timeout", "60").toString();
			String desc = "Specifies the maximum time, in seconds, that the provider waits for a server response before throwing a timeout error.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// UseConnectionPooling Connection Property.
		{
			String camelCase = "UseConnectionPooling";
			// A true/false setting reported as free text, falling back to False.
			String defaultValue = properties.getProperty("useconnectionpooling", "False").toString();
			String desc = "Enables the connection pooling feature, which allows the provider to reuse existing connections instead of creating new ones for each request.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// UserDefinedViews Connection Property.
		{
			String camelCase = "UserDefinedViews";
			// The last block, so its entry is the last element of the returned array.
			String defaultValue = properties.getProperty("userdefinedviews", "").toString();
			String desc = "Specifies a filepath to a JSON configuration file that defines custom views. The provider automatically detects and uses the views specified in this file.";
			String[] choices = "".split(",");
			boolean req = false;

			String lower = camelCase.toLowerCase();
			DriverProperty property;
			if(defaults.containsKey(lower)) {
				property = defaults.get(lower);
				property.description = desc;
				property.name = camelCase;
				property.required = req;
				property.choices = (choices.length == 1 ? null : choices);
			} else {
				property = new DriverProperty(camelCase, defaultValue, req, desc, choices.length == 1 ? null : choices);
			}
			reported.add(property);
		}
		// Convert to DriverPropertyInfo; the user and password names get a trailing space.
		List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();
		// Walks the reported entries in block order, so the array keeps the catalogue's order.
		for(int i = 0; i < reported.size(); i++) {
			DriverProperty property = reported.get(i);
			String n = property.name;
			// The test ignores case and reads the display name. Entries taken from the settings
			// string have already been renamed to User or Password by their blocks, so they are
			// caught as well.
			if(n.equalsIgnoreCase("user")) {
				n += " ";
			}else if(n.equalsIgnoreCase("password")) {
				n += " ";
			}
			// Each entry's choices are passed through as they are, null for free-text properties.
			infos.add(createPropertyInfo(n, property.value, property.required, property.description, property.choices));
		}
		// Passing a zero-length array lets toArray allocate a result of exactly the right size.
		return infos.toArray(new DriverPropertyInfo[0]);
	}
	/**
	 * Mutable holder for one reported property. It is an inner, non-static class, so each instance
	 * is tied to the driver that created it. The fields are public because getPropertyInfo
	 * overwrites name, description, required and choices on entries taken from the settings
	 * string.
	 */
	class DriverProperty{
		public DriverProperty(String name, String value, boolean req, String desc, String[] choices) {
			this.name = name;
			this.value = value;
			this.required = req;
			this.description = desc;
			this.choices = choices;
		}
		public String name;
		public String value;
		public boolean required;
		public String description;
		/**
		 * Null when the block's choices literal splits into a single element.
		 */
		public String[] choices;
	}
	/**
	 * Converts product definitions directly to DriverPropertyInfo, ignoring caller properties and
	 * any settings string. Column 0 becomes the name, 3 the value, 4 the choices, 5 the
	 * description and 6 the required flag. The definitions are advanced with next(), so rows are
	 * read once from the current position.
	 */
	private DriverPropertyInfo[] buildPropertyInfo(PropertyDefinitions defs){
		List<DriverPropertyInfo> infos = new ArrayList<DriverPropertyInfo>();
		while(defs.next()){
			// Choices become an array only when the string contains a comma. A single option such
			// as A is reported as no choices, which matches the length-one rule in
			// getPropertyInfo.
			String choices = defs.get(4);
			// Required only when column 6 reads true in any letter case; any other text, such as
			// yes or 1, counts as not required.
			infos.add(createPropertyInfo(defs.get(0), defs.get(3), defs.get(6).equalsIgnoreCase("true"), defs.get(5), 
					choices.indexOf(",") > -1 ? choices.split(",") : null));
		}
		// An empty set of definitions yields an empty array, not null.
		DriverPropertyInfo[] result = new DriverPropertyInfo[infos.size()];
		infos.toArray(result);
		return result;
	}
	/**
	 * Copies one setting from callerProperties into merged under lowerKey. When the key is absent,
	 * it falls back to defaultVal, and a null default leaves merged untouched.
	 */
	private static void addPropertyValue(Hashtable merged, String propertyName, Properties callerProperties, String lowerKey, String defaultVal) {
		// The lookup uses lowerKey, not propertyName, which is why connect passes the lowercased
		// definition name as the key.
		Object val = callerProperties.get(lowerKey);
		// CustomizedLog is handled apart: its value is stored as the raw object without toString,
		// and it never receives a default even when one is passed. MapUtil.equalsIgnoreCase makes
		// the match independent of letter case.
		if(MapUtil.equalsIgnoreCase("CustomizedLog", lowerKey)){
			if(callerProperties.containsKey(lowerKey)){
				merged.put(lowerKey, val);
			}
		}else{
			// An InputStream is stored as the stream object itself, since turning it into text
			// would lose the stream. A missing key gives val null, which fails instanceof and
			// falls through to the checks below.
			if (val instanceof InputStream) {
				merged.put(lowerKey, val);
			}else if (callerProperties.containsKey(lowerKey)){
				// containsKey guarantees val is non-null here, because a Properties table cannot
				// hold null values. For example, a caller timeout given as Integer 30 is stored as
				// the string 30.
				merged.put(lowerKey, val.toString());
			}else if (defaultVal != null) { 
				// With no caller timeout and a definition default of 60, merged gets timeout=60.
				// With a null default, as the extra names pass, nothing is written.
				merged.put(lowerKey, defaultVal);
			}
		}
	}
	/**
	 * Unlike addPropertyValue, there is no default and no CustomizedLog case, and both branches
	 * write. connect calls it only with a value just read from the caller's Properties, which
	 * cannot be null.
	 */
	private static void putPropertyValue(Hashtable merged, String lowerKey, Object val) {
		if (val instanceof InputStream) {
			merged.put(lowerKey, val);
		}else{
			merged.put(lowerKey, val.toString());
		}
	}
	/**
	 * Creates the DriverPropertyInfo with a null value and then sets each public field. The value
	 * stays null when null is passed, and a null choices means there is no fixed list.
	 */
	private DriverPropertyInfo createPropertyInfo(String name, String value, boolean required, String description, String[] choices)
	{
		DriverPropertyInfo ret = new DriverPropertyInfo(name, null);
		ret.value = (value != null) ? value.toString() : null;
		ret.required = required;
		ret.description = description;
		ret.choices = choices;
		return ret;
	}
	/**
	 * Always reports false, so JDBC tools do not treat the driver as having passed the JDBC
	 * compliance tests.
	 */
	@Override
	public boolean jdbcCompliant() {
		return false;
	}
	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new UnsupportedOperationException("Not supported yet."); 
	}
}
