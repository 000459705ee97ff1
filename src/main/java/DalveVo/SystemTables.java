/*
 * Holds named sets of built-in script texts keyed by upper-case file names. The sets are built
 * once in the static initializer and shared by every instance. Only the set stored under the
 * upper-cased key "GraphQL" is filled here. forName and getDefault hand out a fresh instance that
 * points at that set's script table and attribute list, and getScript, hasScript and getNames then
 * read that table. Lookups of both set names and script names upper-case their argument, so they
 * ignore case.
 */
package DalveVo;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 *  SystemTables.java - represents a collection of system tables. They're
 *  typically used as resource files.
 */
public class SystemTables {

    /**
     * Maps an upper-cased set name to that set's table of script texts. Hashtable synchronizes
     * each single call, and the static initializer is the only code shown that writes to it.
     */
    private static Hashtable<String, Hashtable<String, String>> tables
        = new Hashtable<String, Hashtable<String, String>>();

    /**
     * Keyed by the same upper-cased set names as tables. initAttributes registers the list for the
     * one set before any script is stored.
     */
    private static Hashtable<String, List<String[]>> tableAttributes
        = new Hashtable<String, List<String[]>>();

    /**
     * Starts empty and is replaced by the shared table in forName. An instance for an unknown set
     * name therefore returns null from getScript and an empty array from getNames.
     */
    private Hashtable<String, String> scripts = new Hashtable<String, String>();

    /**
     * Replaced with the shared list for a known set. For an unknown set it stays this fresh empty
     * list, so getAttributes returns an empty list rather than null.
     */
    private List<String[]> attributes = new ArrayList<String[]>();

    static {
      // Runs before any script is stored, so the attribute list for the set exists as soon as the
      // class has been initialised.
      initAttributes();
      Hashtable<String, String> ht0 = new Hashtable<String, String>();
      // Stored under "GRAPHQL", so forName and isSupported, which both upper-case their argument,
      // find it whatever case the caller uses.
      tables.put("GraphQL".toUpperCase(), ht0);

      // SYS_CALL.RSD declares a wildcard input and output and pushes the graphqladoExecuteSP
      // operation.
      ht0.put("SYS_CALL.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"sys_call\" description=\"This is a system table which allows you call a stored "
        + "procedure. Normally you do not use this table directly.\"><input name=\"*\" "
        + "description=\"The query we want to execute.\" /><output name=\"*\" "
        + "description=\"The query result.\" /></rsb:info><rsb:push op=\"graphqladoExecuteSP\" />"
        + "</rsb:script>");
      
      // SYS_CONNECT.RSD uses the api prefix instead of rsb and a call element rather than push,
      // naming toout as its out attribute. It declares no inputs.
      ht0.put("SYS_CONNECT.RSD", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" "
        + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" "
        + "xmlns:other=\"http://apiscript.com/other?v1\"><api:info title=\"sys_connect\" desc=\"This is a "
        + "system table that allows you to test a connection.\"></api:info><api:call "
        + "op=\"graphqladoTestConnection\" out=\"toout\" /></api:script>"); 
      
      // SYS_DATA.RSD requires a Table input alongside any other input. Its push of
      // graphqladoSelect sits inside a nested script block with method GET and passes the _input
      // item.
      ht0.put("SYS_DATA.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"Sys_Data\" description=\"This is a system table that provides data from the "
        + "specified SharePoint List. Normally you do not use this table directly. It is used "
        + "when you access data from custom lists.\"><input name=\"*\" desc=\"Input varies "
        + "depending on the table.\" /><input name=\"Table\" desc=\"The name of the "
        + "table.\" required=\"true\" /></rsb:info><rsb:script method=\"GET\"><rsb:push "
        + "op=\"graphqladoSelect\" input=\"_input\" /></rsb:script></rsb:script>"); 
      
      // SYS_INDEXES.RSD declares the index fields it returns, two of them typed boolean. It takes
      // a TableName input and pushes coreListIndexes, a core op rather than a graphqlado one.
      ht0.put("SYS_INDEXES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info "
        + "title=\"Sys_Indexes\" description=\"This is a system table that lists the indexes of "
        + "the table.\"><attr name=\"IndexName\" desc=\"The name of the index.\" /><attr "
        + "name=\"ColumnName\" desc=\"The name of the column.\" /><attr name=\"CatalogName\" "
        + "desc=\"The name of the catalog.\" /><attr name=\"SchemaName\" desc=\"The name of "
        + "the schema.\" /><attr name=\"TableName\" desc=\"The name of the table.\" /><attr "
        + "name=\"IsUnique\" xs:type=\"boolean\" desc=\"Indicates whether the index value is "
        + "unique.\" /><attr name=\"IsPrimary\" xs:type=\"boolean\" desc=\"Indicates whether the column is primary key.\" /><attr "
        + "name=\"Type\" desc=\"The type of the column.\" /><attr name=\"SortOrder\" desc=\"The "
        + "order used in the collation of the index.\" /><input name=\"TableName\" desc=\"The "
        + "name of the table to list indexes for.\" /></rsb:info><rsb:push op=\"coreListIndexes\" /></rsb:script>"); 

     // SYS_SPPARAMS.RSD sets PushParameters to true and then pushes
     // graphqladoListStoredProcedureParameters for the given ProcedureName.
     ht0.put("SYS_SPPARAMS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"sys_spparams\" description=\"This is a system table that lists the "
        + "metadata of the procedure parameters.\"><input name=\"ProcedureName\" description=\"The name of the procedure "
        + "to describe.\" /></rsb:info><rsb:set attr=\"PushParameters\" value=\"true\" /><rsb:push "
        + "op=\"graphqladoListStoredProcedureParameters\" /></rsb:script>"); 
     
     // SYS_SPS.RSD sets operationName to sps and then pushes graphqladoListStoredProcedures. Its
     // title is sys_procedures, which differs from its key.
     ht0.put("SYS_SPS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info "
        + "title=\"sys_procedures\" description=\"This lists the available procedures.\"><input name=\"ProcedureName\" description=\"The name of procedures\" "
        + "/><output name=\"*\" description=\"The parameter of procedures.\" /></rsb:info><rsb:set "
        + "attr=\"operationName\" value=\"sps\" /><rsb:push op=\"graphqladoListStoredProcedures\" />"
        + "</rsb:script>"); 
     
     // SYS_TABLECOLUMNS.RSD lists the column metadata fields, with Required defaulting to false.
     // It sets PushColumns to true and places an empty push inside the call to
     // graphqladoSysTableColumns instead of naming the op on the push.
     ht0.put("SYS_TABLECOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info "
        + "title=\"Sys_TableColumns\" description=\"This is a system table that lists the "
        + "metadata of the table columns.\"><attr name=\"ColumnName\" "
        + "desc=\"The name of the column.\" /><attr name=\"IsKey\" "
        + "desc=\"Whether or not the column is a key.\" xs:type=\"boolean\" /><attr "
        + "name=\"SystemDataType\" desc=\"The data type of the column.\" /><attr "
        + "name=\"IsReadOnly\" desc=\"Whether or not the column is read-only.\" "
        + "xs:type=\"boolean\" /><attr name=\"IsNullable\" desc=\"Whether or not the column is "
        + "nullable.\" xs:type=\"boolean\" /><attr name=\"Description\" "
        + "desc=\"The description of the column.\" /><attr name=\"Required\" "
        + "desc=\"If the value is required for inserts or not.\" xs:type=\"boolean\" "
        + "default=\"false\" /><input name=\"TableName\" desc=\"The name of the table to "
        + "describe.\" /></rsb:info><rsb:set attr=\"PushColumns\" value=\"true\" /><rsb:call "
        + "op=\"graphqladoSysTableColumns\"><rsb:push /></rsb:call></rsb:script>"); 
     
     // SYS_TABLES.RSD declares Id, SchemaName, CatalogName, Type and TableName. Like SYS_DATA, it
     // pushes from inside a nested GET script block.
     ht0.put("SYS_TABLES.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info "
        + "title=\"Sys_Tables\" description=\"This is a system table that provides a list of "
        + "tables.\"><attr name=\"Id\" desc=\"The Id of the table.\" /><attr "
        + "name=\"SchemaName\" desc=\"The name of the schema.\" /><attr "
        + "name=\"CatalogName\" desc=\"The name of the schema.\" /><attr name=\"Type\" "
        + "desc=\"Type of table.\" /><attr name=\"TableName\" desc=\"The name of the "
        + "table.\" /></rsb:info><rsb:script method=\"GET\"><rsb:push op=\"graphqladoSysTables\" /></rsb:script></rsb:script>"); 
     
     // CREATESCHEMA.RSB requires TableName. FileName and FileStream choose where the schema goes,
     // and FileData carries it Base64-encoded when no FileName is given. The script sets
     // _input.getop to graphqladoSelect before pushing coreCreateSchema. Each quadruple backslash
     // in the example path becomes two backslashes in the Java string.
     ht0.put("CREATESCHEMA.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\"><rsb:info "
        + "title=\"CreateSchema\" desc=\"Creates a schema file for the specified table or view.\"><input name=\"TableName\" "
        + "desc=\"The name of the table or view.\" required=\"True\" /><input "
        + "name=\"FileName\" desc=\"The full file path and name of the schema to generate. Ex : 'C:\\\\Users\\\\User\\\\Desktop\\\\GraphQL\\\\Businesses.rsd'\" " 
        + "other:ispath=\"true\" /><input name=\"FileStream\" desc=\"An instance of an output stream where file data is "
        + "written to. Only used if FileName is not set.\" streamoutput=\"true\" /><output "
        + "name=\"Result\" desc=\"Returns Success or Failure.\" /><output "
        + "name=\"FileData\" desc=\"The generated schema encoded in Base64. Only returned "
        + "if FileName is not set.\" /></rsb:info><rsb:set attr=\"_input.getop\" "
        + "value=\"graphqladoSelect\" /><rsb:push op=\"coreCreateSchema\" /></rsb:script>"); 
     
     // GETOAUTHACCESSTOKEN.RSB documents its OAuth inputs and outputs in the info block. After
     // that block, one check each wraps a set that copies _input.AccessType, _input.Scope and
     // _input.AccessToken into OAuthParam attributes, and then graphqladoOAuthOp is pushed.
     // AccessToken is not among the named inputs and reaches the script through the wildcard
     // input.
     ht0.put("GETOAUTHACCESSTOKEN.RSB", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" "
        + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" "
        + "xmlns:other=\"http://apiscript.com/other?v1\"><api:info "
        + "title=\"GetOAuthAccessToken\" desc=\"Fetches the OAuth Access Token, which is used "
        + "to authenticate and authorize API calls made to GraphQL.\"><input "
        + "name=\"Other_Options\" desc=\"Other options to control behavior of OAuth.\" "
        + "/><input name=\"Cert\" desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input "
        + "name=\"Cert_Password\" desc=\"Personal certificate password. Only available for OAuth 1.0.\" /><input "
        + "name=\"AuthToken\" desc=\"The request token returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" "
        + "/><input name=\"AuthKey\" desc=\"The request secret key returned by GetOAuthAuthorizationUrl. Available only for OAuth 1.0.\" /><input "
        + "name=\"AuthSecret\" desc=\"The legacy name for AuthKey, included for compatibility.\" /><input "
        + "name=\"Sign_Method\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\" "
        + "default=\"HMAC-SHA1\" /><input name=\"GrantType\" desc=\"Authorization grant type. "
        + "Only available for OAuth 2.0.\" values=\"CODE,PASSWORD,CLIENT,REFRESH\" /><input "
        + "name=\"Post_Data\" desc=\"The post data to submit, if any.\" /><input "
        + "name=\"AuthMode\" desc=\"The type of authentication mode to use.\" values=\"APP, WEB\" "
        + "default=\"WEB\" /><input name=\"Verifier\" desc=\"The verifier code returned by the "
        + "data source after permission for the app to connect has been granted. "
        + " WEB AuthMode only.\" /><input name=\"Scope\" desc=\"The scope of access to the APIs. "
        + " By default, access to all APIs used by this data provider will be "
        + "specified.\" /><input name=\"CallbackURL\" desc=\"This field determines where the response is sent. "
        + "\" /><input name=\"ApprovalPrompt\" desc=\"This field indicates if the user should "
        + "be reprompted for consent. The default is AUTO, so a given user should "
        + "only see the consent page for a given set of scopes the first time "
        + "through the sequence. If set to FORCE, then the user sees a consent page "
        + "even if they have previously given consent to your application for a given "
        + "set of scopes.\" /><input name=\"AccessType\" desc=\"This field indicates "
        + "if your application needs to access a Google API when the user is not "
        + "present at the browser. This parameter defaults to ONLINE. If your "
        + "application needs to refresh access tokens when the user is not present "
        + "at the browser, then use OFFLINE. This will result in your application "
        + "obtaining a refresh token the first time your application exchanges an "
        + "authorization code for a user.\" /><input name=\"State\" "
        + "desc=\"This field indicates any state that may be useful to your application upon "
        + "receipt of the response. Your application receives the same value it sent, "
        + "as this parameter makes a round-trip to GraphQL authorization server and "
        + "back. Uses include redirecting the user to the correct resource in your "
        + "site, using nonces, and mitigating cross-site request forgery.\" /><input "
        + "name=\"PKCEVerifier\" desc=\"The PKCEVerifier returned by GetOAuthAuthorizationURL. Only required when AuthScheme=OAuthPKCE.\" "
        + "/><input name=\"*\" /><output name=\"OAuthAccessToken\" "
        + "desc=\"The authentication token returned from GraphQL service. This can "
        + "be used in subsequent calls to other operations for this particular "
        + "service.\" /><output name=\"OAuthAccessTokenSecret\" "
        + "desc=\"The OAuth Access Token Secret.\" /><output name=\"OAuthRefreshToken\" "
        + "desc=\"A token that may be used to obtain a new access token.\" /><output "
        + "name=\"ExpiresIn\" desc=\"The remaining lifetime on the access token.\" /><output "
        + "name=\"*\" desc=\"Other outputs that may be returned by the data source.\" "
        + "/></api:info><api:check attr=\"_input.AccessType\"><api:set attr=\"OAuthParam:access_type\" "
        + "value=\"[_input.AccessType]\" /></api:check><api:check "
        + "attr=\"_input.Scope\"><api:set attr=\"OAuthParam:scope\" "
        + "value=\"[_input.Scope]\" /></api:check><api:check "
        + "attr=\"_input.AccessToken\"><api:set attr=\"OAuthParam:access_token\" "
        + "value=\"[_input.AccessToken]\" /></api:check><api:push "
        + "op=\"graphqladoOAuthOp\" /></api:script>");
     
     // GETOAUTHAUTHORIZATIONURL.RSB copies AccessType and Scope the same way, fixes response_type
     // to CODE and Operation to GetOAuthAuthorizationURL, and pushes the same graphqladoOAuthOp
     // that the token scripts use.
     ht0.put("GETOAUTHAUTHORIZATIONURL.RSB", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" "
        + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" "
        + "xmlns:other=\"http://apiscript.com/other?v1\"><api:info "
        + "title=\"GetOAuthAuthorizationURL\" desc=\"Retrieves the OAuth Authorization URL, allowing the client to direct the user's browser to the authorization server and initiate the OAuth process.\"><input "
        + "name=\"Cert\" desc=\"Path for a personal certificate .pfx file. Only available for OAuth 1.0.\" /><input "
        + "name=\"Cert_Password\" desc=\"Personal certificate password. Only available for OAuth 1.0.\" /><input "
        + "name=\"Sign_Method\" desc=\"The signature method used to calculate the signature for OAuth 1.0.\" values=\"HMAC-SHA1,PLAINTEXT\" "
        + "default=\"HMAC-SHA1\" /><input name=\"Scope\" desc=\"The scope of access to the "
        + "APIs.  By default, access to all APIs used by this data provider will "
        + "be specified.\" /><input name=\"CallbackURL\" "
        + "desc=\"The URL the user will be redirected to after authorizing your application.\" /><input "
        + "name=\"ApprovalPrompt\" desc=\"This field indicates if the user should be "
        + "reprompted for consent. The default is AUTO, so a given user should "
        + "only see the consent page for a given set of scopes the first time "
        + "through the sequence. If the value is FORCE, then the user sees a consent "
        + "page even if they have previously given consent to your application for "
        + "a given set of scopes.\" /><input name=\"AccessType\" "
        + "desc=\"This field indicates if your application needs to access a Google API when the user is not present at the browser. This parameter defaults to ONLINE. If your application needs to refresh access tokens when the user is not present at the browser, then use OFFLINE. This will result in your application obtaining a refresh token the first time your application exchanges an authorization code for a user.\" /><input "
        + "name=\"State\" desc=\"This field indicates any state that may be useful to your "
        + "application upon receipt of the response. Your application receives the "
        + "same value it sent, as this parameter makes a round-trip to the GraphQL "
        + "authorization server and back. Possible uses include redirecting the user "
        + "to the correct resource in your site, using nonces, and mitigating cross-"
        + "site request forgery.\" /><input name=\"Other_Options\" "
        + "desc=\"Other options to control the behavior of OAuth.\" /><input name=\"*\" "
        + "/><output name=\"AuthToken\" desc=\"The authorization token, passed into the GetOAuthAccessToken stored procedure.\" "
        + "/><output name=\"AuthKey\" desc=\"The authorization secret token, passed into the GetOAuthAccessToken stored procedure.\" /><output "
        + "name=\"URL\" desc=\"The URL to complete user authentication.\" /><output "
        + "name=\"PKCEVerifier\" desc=\"A random value used as input for GetOAuthAccessToken. Only provided when AuthScheme=OAuthPKCE.\" /></api:info><api:check "
        + "attr=\"_input.AccessType\"><api:set attr=\"OAuthParam:access_type\" "
        + "value=\"[_input.AccessType]\" /></api:check><api:check "
        + "attr=\"_input.Scope\"><api:set attr=\"OAuthParam:scope\" "
        + "value=\"[_input.Scope]\" /></api:check><api:set "
        + "attr=\"response_type\" value=\"CODE\" /><api:set "
        + "attr=\"Operation\" value=\"GetOAuthAuthorizationURL\" /><api:push "
        + "op=\"graphqladoOAuthOp\" /></api:script>"); 
     
     // REFRESHOAUTHACCESSTOKEN.RSB requires OAuthRefreshToken. It sets GrantType to REFRESH and
     // AuthMode to WEB before pushing graphqladoOAuthOp, so callers do not pass either value.
     ht0.put("REFRESHOAUTHACCESSTOKEN.RSB", "<api:script xmlns:api=\"http://apiscript.com/ns?v1\" "
        + "xmlns:xs=\"http://www.cdata.com/ns/rsbscript/2\" "
        + "xmlns:other=\"http://apiscript.com/other?v1\"><api:info "
        + "title=\"RefreshOAuthAccessToken\" desc=\"Refreshes an expired OAuth Access Token to maintain continuous authenticated access to GraphQL resources without requiring reauthorization from the user.\"><input "
        + "name=\"OAuthRefreshToken\" desc=\"The refresh token returned from the original "
        + "authorization code exchange.\" required=\"true\" /><input "
        + "name=\"*\" /><output name=\"OAuthAccessToken\" "
        + "desc=\"The authentication token returned from the data source. This can "
        + "be used in subsequent calls to other operations for this particular "
        + "service.\" /><output name=\"OAuthAccessTokenSecret\" "
        + "desc=\"The new OAuth Access Token Secret returned from the service.\" /><output "
        + "name=\"OAuthRefreshToken\" desc=\"The authentication token returned from "
        + "the data source. This can be used in subsequent calls to other "
        + "operations for this particular service.\" /><output name=\"ExpiresIn\" "
        + "desc=\"The remaining lifetime on the access token.\" /></api:info><api:set "
        + "attr=\"GrantType\" value=\"REFRESH\" /><api:set "
        + "attr=\"AuthMode\" value=\"WEB\" /><api:push "
        + "op=\"graphqladoOAuthOp\" /></api:script>"); 
     
     // SYS_ACTIVATELICENSE.RSB is marked hidden through other:ishidden. It requires ProductKey and
     // FileLocation and pushes coreInstallLicense.
     ht0.put("SYS_ACTIVATELICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"SYS_ACTIVATELICENSE\" description=\"\" other:ishidden=\"true\">"
        + "<input name=\"ProductKey\" required=\"true\" desc=\"The product key to be activated.\" />"
        + "<input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" />"
        + "</rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
     
     // SYS_CLEARMETADATACACHE.RSB is hidden. CacheType is limited to the listed values, Name gives
     // a table or procedure, and neither input is required before coreClearMetadataCache is
     // pushed.
     ht0.put("SYS_CLEARMETADATACACHE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
        + "<rsb:info title=\"SYS_CLEARMETADATACACHE\" description=\"\" other:ishidden=\"true\">"
        + "<input name=\"CacheType\" desc=\"The cache type.\" values=\"All,Tables,Views,TableColumns,Procedures,ProcedureParameters\" />"
        + "<input name=\"Name\" desc=\"The table or procedure name.\" />"
        + "</rsb:info><rsb:push op=\"coreClearMetadataCache\" /></rsb:script>");
   
     // SYS_INSTALLTRIALLICENSE.RSB is hidden and requires Name, Email and FileLocation. It pushes
     // the same coreInstallLicense op as SYS_ACTIVATELICENSE but with different inputs.
     ht0.put("SYS_INSTALLTRIALLICENSE.RSB", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
       + "<rsb:info title=\"SYS_INSTALLTRIALLICENSE\" description=\"\" other:ishidden=\"true\">"
       + "<input name=\"Name\" required=\"true\" desc=\"The user name.\" />"
       + "<input name=\"Email\" required=\"true\" desc=\"The user email address.\" />"
       + "<input name=\"FileLocation\" required=\"true\" desc=\"The location to store the license file.\" />"
       + "</rsb:info><rsb:push op=\"coreInstallLicense\" /></rsb:script>");
     
     // SYS_EXTENSIONCOLUMNS.RSD is marked internal. It only declares NextPageToken, a string
     // column of size 255 tagged as an api_call extension, and contains no push or call.
     ht0.put("SYS_EXTENSIONCOLUMNS.RSD", "<rsb:script xmlns:rsb=\"http://www.rssbus.com/ns/rsbscript/2\">"
       + "<rsb:info title=\"sys_extensionColumns\" description=\"A list of extension columns\" other:isinternal=\"true\">"
       + "<attr name=\"NextPageToken\" xs:type=\"string\" columnsize=\"255\" description=\"The token of the next page data.\" other:extension=\"api_call\" />" 
       + "</rsb:info>"
       + "</rsb:script>");
    }

    /**
     * Private, so instances come only from forName or getDefault.
     */
    private SystemTables() {
    }

    /**
     * Get an associated script by its name.
     * @param name The name to look up.
     * @return The script text.
     */
    public String getScript(String name) {
        String result = null;
        // A null or empty name returns null at once, which also keeps toUpperCase from being
        // called on null.
        if (name == null || name.length() <= 0) {
            return result;
        }
        // Stored keys are upper case, so "sys_tables.rsd" and "SYS_TABLES.RSD" find the same
        // script.
        String key = name.toUpperCase();
        if (scripts.containsKey(key)) {
            result = scripts.get(key);
        }
        return result;
    }

    /**
     * Get the attributes for the scripts.
     * @return A list of attributes.
     */
    public List<String[]> getAttributes() {
        // Returns the stored list itself, so a change a caller makes to it is seen by every
        // instance for the same set.
        return attributes;
    }

    /**
     * Checks if there is a script present for a given name.
     * @param name The name of the script.
     * @return If we have this script.
     */
    public boolean hasScript(String name) {
        // True only for a non-empty name that has a stored script.
        return getScript(name) != null;
    }

    public String[] getNames() {
        // Hashtable enumeration order is unspecified, so callers must not rely on the order of the
        // returned names.
        Enumeration ek = scripts.keys();
        String[] names = new String[scripts.size()]; 
        int index = 0;
        while (ek.hasMoreElements()) {
            names[index++] = (String)ek.nextElement();
        }
        return names;
    }
    
    /**
     * Get a list of system tables, for the default table set.
     * @return The default table set.
     * @throws MetadataException
     */
    public static SystemTables getDefault()
            throws MetadataException {
        // Equivalent to forName("GraphQL"), the one set filled by the static initializer.
        return forName("GraphQL");
    }

    /**
     * Checks to see if the table name is supported.
     * @param name The name to check.
     * @return True if we have this table name.
     */
    public static boolean isSupported(String name) {
        // A null name makes toUpperCase throw NullPointerException, whereas getScript returns null
        // for a null name.
        String key = name.toUpperCase();
        return tables.containsKey(key);
    }

    /**
     * Gets the collection of system tables for a given name.
     * @param name The name of the system tables.
     * @return The system tables.
     * @throws MetadataException
     */
    public static SystemTables forName(String name)
        throws MetadataException {
        String key = name.toUpperCase();
        SystemTables result = new SystemTables();
        // An unknown name still yields an instance with an empty script table and an empty
        // attribute list, rather than null or an exception. Call isSupported first to tell the two
        // cases apart.
        if (tables.containsKey(key)) {
            // The instance refers to the stored table rather than copying it, so each instance for
            // a set reads the same scripts.
            result.scripts = tables.get(key);
            result.attributes = tableAttributes.get(key);
        }
        return result;
    }

    private static void initAttributes() {
        List<String[]> attrs = new ArrayList<String[]>();
        // The list is put into the map before addAttributes receives it, so the map holds the very
        // list object that addAttributes is given.
        tableAttributes.put("GraphQL".toUpperCase(), attrs);
        addAttributes(attrs);
    }

    private static void addAttributes(List<String[]> attrs) {
    }
}
