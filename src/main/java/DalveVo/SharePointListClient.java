/*
 * Talks to a document library server for three kinds of work: listing items through a SOAP
 * GetListItems call, downloading a file over HTTP, and posting form-encoded RPC bodies that fetch
 * document meta info or a document. Every public request first calls resolveLibrary, which checks
 * authentication and caches the short library name used by later URLs and query options;
 * setLibrary drops that cache when the library text changes. Each listed item is reported to the
 * ColumnSink through addRow. When storeDocumentList is on, each item is also saved into parallel
 * lists that handleProperty reads back by index. Paging state passes from one getListItems call to
 * the next through pagingPosition and pagingId, which setPagingId keeps in step. resetState clears
 * per-query inputs and results but leaves the resolve, checkout, SOAP, check-in and store-list
 * flags as they are.
 */
package DalveVo;

import java.util.StringTokenizer;
import java.util.Vector;

public class SharePointListClient extends SharePointOnlineClient
{
    /**
     * Receives one report per listed item via addRow and is set as the packet target of downloads;
     * while it is null, listed rows are dropped.
     */
    private ColumnSink client = null;    // client to return values
    /**
     * Library text exactly as the caller gave it; it is sent as the SOAP listName, while URLs and
     * folder paths use the resolved libraryName.
     */
    private TextBuffer library = new TextBuffer();
    private TextBuffer rawEntry = new TextBuffer();
    private TextBuffer subfolder = new TextBuffer();
    /**
     * Holds only the item ID of the next page, while pagingPosition holds the whole position
     * string that goes into the Paging element.
     */
    private TextBuffer pagingId = new TextBuffer();
    private TextBuffer scope = new TextBuffer();
    private TextBuffer docMetaInfo = new TextBuffer();
    private TextBuffer docComment = new TextBuffer();
    private TextBuffer rowLimit = new TextBuffer();
    /**
     * Cache of the resolved library name; empty means not yet resolved, and setLibrary clears it
     * whenever the library text changes.
     */
    private TextBuffer libraryName = new TextBuffer();
    private TextBuffer viewId = new TextBuffer();
    private TextBuffer lastModified = new TextBuffer();
    private TextBuffer query = new TextBuffer();
    private TextBuffer pagingPosition = new TextBuffer();
    private boolean checkOutToLocal;
    private boolean useSoap;
    private boolean includeOrderById;
    private boolean includeFieldsWithViewId;
    private boolean allowTransferEventOnly;
    private boolean useDownloadPage;
    private int checkInType;
    private int documentIndex;
    private Vector pendingRows = new Vector();
    /**
     * One RowFields per stored item, in the same order as the document lists below, selected by
     * documentIndex.
     */
    private Vector documentFieldSets = new Vector();
    private TextBuffer response = new TextBuffer();
    private TextBuffer request = new TextBuffer();
    private TextBuffer requestBuilder = new TextBuffer();
    private TextBuffer docUrl = new TextBuffer();
    private TextBuffer localFile = new TextBuffer();
    private TextBuffer versionUrl = new TextBuffer();
    private TextBuffer operationName = new TextBuffer();
    /**
     * When true, the next postRpcRequest attaches the local file or upload stream; postRpcRequest
     * sets it back to false after each completed post.
     */
    private boolean rootFolderPending;
    private boolean resolveLibraryNames;
    private boolean rawFields;
    private boolean storeDocumentList;
    /**
     * Parallel lists filled by getListItems only while storeDocumentList is on; index i in each
     * list refers to the same item.
     */
    private StringList documentFileNames = new StringList();
    private StringList documentFileReferences = new StringList();
    private StringList documentCreated = new StringList();
    private StringList documentModified = new StringList();
    private StringList documentAuthors = new StringList();
    private StringList documentCheckedOutBy = new StringList();
    private StringList documentSourceControlVersions = new StringList();
    private StringList documentIsFolders = new StringList();
    /**
     * Fields of the item processed last by getListItems, filled whether or not storeDocumentList
     * is on; property reads use it while documentIndex is negative.
     */
    private RowFields documentFields = new RowFields();
    /**
     * Number parsed by checkResponse from the status line of an RPC response, or 0 when no status
     * line is found.
     */
    private int statusCode;
    /**
     * Byte offset sent as an open-ended Range header by downloadDocument; 0 downloads the whole
     * file.
     */
    private long rangeStart;
    /**
     * True only while resolveLibrary runs, including any library lookup request it sends.
     */
    public boolean busy;

    // init the attributes of this instance
    public SharePointListClient(Object driver)
    {
        this(driver, null);
    }

    public SharePointListClient(Object driver, Object qp) {
        super(qp);

        // set the client
        if (driver instanceof ColumnSink)
        {
            client = (ColumnSink)driver;
        }

        resetState();

        // resetState does not touch these flags, so the values set here, or later through
        // properties, survive every reset.
        resolveLibraryNames = true;
        checkOutToLocal = false;
        useSoap = false;
        checkInType = -1;
        storeDocumentList = false;
    }

    // set the client for the rows of data
    public void setClient(ColumnSink sink)
    {
        this.client = sink;
    }

    public String getLocalFile()
    {
        return localFile.getText();
    }

    // the library as given by the caller
    protected String getLibrary()
    {
        return library.getText();
    }

    // get the library name for corresponding path to sharepoint
    private String getLibraryName() throws MetadataException
    {
        // Resolves lazily and caches the name: the first call may send a lookup request, and later
        // calls return the cached name. If the lookup finds nothing, the raw library text is used,
        // so the result is empty only when the library is empty. Unlike resolveLibrary, it neither
        // checks authentication nor requires a library.
        if (libraryName.length() == 0) {
            // try to resolve the name of the library to a short name
            resolveLibraryPath(library.getText(), libraryName);        
            if (libraryName.length() == 0) {
                libraryName.setText(library.getText());
            }
        }
        return libraryName.getText();
    }

    // set the paging id to continue getting data
    public void setPagingId(String pageId)
    {
        // Keeps pagingPosition in step with the new ID. An empty ID clears the position, so
        // buildQueryOptions sends no Paging element. With an existing position only the p_ID value
        // is replaced and the rest is kept: 'Paged=TRUE&p_ID=40&View=2' with ID 80 becomes
        // 'Paged=TRUE&p_ID=80&View=2'. With no position, 'Paged=TRUE&p_ID=' plus the ID is built.
        pagingId.setText(pageId);
        if (pagingId.length() == 0) {
            pagingPosition.clear();
        } else if (pagingPosition.length() > 0) {
            // The old text is saved because keepRange below cuts away the tail, which must be
            // appended again after the new ID.
            TextBuffer saveTb = new TextBuffer();
            int pos = pagingPosition.indexOf("p_ID=") + 5;
            saveTb.setText(pagingPosition.getText());
            pagingPosition.keepRange(0, pos);
            pagingPosition.append(pageId);
            // Searching from pos skips the '&' that precedes p_ID; when no '&' follows, p_ID was
            // the last parameter and nothing is appended.
            int p = saveTb.indexOfFrom("&", pos);
            if (p > 0) {
                saveTb.keepFrom(p);
                pagingPosition.append(saveTb.getText());
            }
        } else {
            pagingPosition.append("Paged=TRUE&p_ID=");
            pagingPosition.append(pageId);
        }
    }

    // reset the list query specific properties
    @Override
    public void resetState()
    {
        // Clears the inputs and results of the last query and restores per-query defaults.
        // libraryName, rowLimit, versionUrl, lastModified, docMetaInfo and docComment are not
        // cleared here; setLibrary clears libraryName when the library text changes.
        super.resetState();

        localFile.clear();
        docUrl.setText("");
        library.setText("");
        rawEntry.setText("");
        subfolder.setText("");
        pagingId.setText("");
        scope.setText("");
        pendingRows.clear();
        documentFieldSets.clear();
        documentFields.clear();
        response.setText("");
        request.setText("");
        requestBuilder.setText("");
        viewId.setText("");
        query.setText("");
        pagingPosition.clear();
        documentFileNames.clear();
        documentFileReferences.clear();
        documentCreated.clear();
        documentModified.clear();
        documentAuthors.clear();
        documentCheckedOutBy.clear();
        documentSourceControlVersions.clear();
        documentIsFolders.clear();
        rootFolderPending = false;
        includeOrderById = true;
        rawFields = false;
        includeFieldsWithViewId = false;
        allowTransferEventOnly = false;
        useDownloadPage = false;
        busy = false;
        statusCode = 0;
        rangeStart = 0;
        // -1 makes the DocumentField properties read the fields of the last listed item rather
        // than a stored one.
        documentIndex = -1;
        // Default field list; getListItems looks up each name on every item and keys
        // documentFields by these names as written.
        includedFields.setText("LinkFilename,Created Date,Last Modified,Editor,CheckoutUser," +
            "owshiddenversion,FSObjType");
    }

    /**
     * Fails on an empty response, records the status line and throws with the text of any msg=
     * line. The text is entity-decoded first, after each '&#' is turned into '&'.
     */
    private void checkResponse(String resp) throws MetadataException
    {
        if (lengthOf(resp) == 0) {
            throw ErrorFactory.error("Request error, empty http response.");
        }

        String temp = MapUtil.decodeEntities(resp.replaceAll("&#", "&"));
        TextBuffer msgBuf = new TextBuffer();

        msgBuf.setText(temp);

        TextBuffer errorBuffer = new TextBuffer();

        errorBuffer.setText(temp);

        int pos = errorBuffer.indexOf("<li>status=");
        int pos2;
    
        if (pos > 0) {
            // The status value runs from just after '<li>status=' to the end of its line; for
            // '<li>status=5\n', statusCode becomes 5.
            pos2 = errorBuffer.indexOfChar('\n', pos);
            errorBuffer.keepRange(pos + "<li>status=".length(), pos2);
            statusCode = errorBuffer.toInt();
        } else {
            statusCode = 0;
        }

        // statusCode is already set when this throws, so callers can read it after catching the
        // error.
        pos = msgBuf.indexOf("msg=");

        if (pos > 0) {
            pos2 = msgBuf.indexOfChar('\n', pos);
            msgBuf.keepRange(pos + 4, pos2);
            // Only the rest of the msg= line becomes the error message; a response without msg=
            // passes without error.
            throw ErrorFactory.error(msgBuf.getText());
        }
    }

    // sets up the request buffer for sending the http post request
    private void postRpcRequest(TextBuffer request, TextBuffer response) throws MetadataException
    {
        // Sends the prepared RPC body as a form-encoded POST with the configured credentials and
        // connection settings, then copies the reply text into response.
        super.beginRequest();

        setRequestType(1);

        applyUserName(getUserName());
        applyPassword(getPassword());
        setContentType("application/x-vermeer-urlencoded");

        setHeader("X-Vermeer-Content-Type","application/x-vermeer-urlencoded");

        setTransferredDataLimit(0);

        applyConnectionSettings();

        applyRequestSettings();

        // An upload rides along only when rootFolderPending is set; a local file path takes
        // precedence over an upload stream.
        if (rootFolderPending) {
            if (localFile.length() > 0) {
                setUploadFile(getLocalFile());
                setUploadOption(false);
            } else if (getUploadStream() != null) {
                setUploadStream(getUploadStream());
                setUploadOption(false);
            }
        }
        setRequestBody(request.getContent());
        // A configured siteUrl is used as is; otherwise the author.dll path is appended straight
        // to baseUrl, which therefore has to end with '/'.
        if (siteUrl.length() > 0) {
            setUrl(siteUrl.getText());
            sendRequest(2);
        } else {
            TextBuffer tb = new TextBuffer();
            tb.setText(baseUrl.getText());
            tb.append("_vti_bin/_vti_aut/author.dll");
            setUrl(tb.getText());
            sendRequest(2);
        }
        // This writes into the caller's buffer, since the response parameter shadows the field of
        // the same name.
        response.setText(getResponseText());

        // Cleared after the post so the upload is attached to one request only.
        rootFolderPending = false;
    }

    // escape brackets that are not already escaped
    private void escapeBrackets(String value, TextBuffer out)
    {
        // Prefixes '[' and ']' with a backslash unless one already precedes them, because the
        // value is placed between the brackets of url_list. Example: 'a[1]' becomes 'a\[1\]', and
        // 'a\[1]' also becomes 'a\[1\]'. Other characters are copied unchanged.
        int slen = lengthOf(value);
        char c;

        for (int i = 0; i < slen; i++) {
            c = value.charAt(i);
            if ((c == '[') || (c == ']')) {
                char prev = (i > 0 ? value.charAt(i -1) : 0);
                if (prev != '\\') {
                    out.appendChar('\\');
                }
            }
            out.appendChar(c);
        }
    }

    /**
     * Downloads one file of the library to the local file or the download stream. A destination is
     * required unless the operation is DownloadDocument or only transfer events are wanted; an
     * empty name is rejected.
     */
    public void downloadDocument(String value) throws MetadataException
    {
        resolveLibrary();

        if (!operationName.equalsText("DownloadDocument") && 
            !allowTransferEventOnly &&
            localFile.length() == 0 && 
            getDownloadStream() == null) {
            throw ErrorFactory.inputError("The input '{0}' must be specified.", "File");
        }

        if (value.length() == 0) {
			throw ErrorFactory.formattedError("The value of the {0} input provided is invalid.", "RemoteFile");
        }

        super.beginRequest();

        setRequestType(1);

        applyUserName(getUserName());
        applyPassword(getPassword());

        applyConnectionSettings();

        applyRequestSettings();

        boolean validRange = false;

        // Resumes from rangeStart: with 1024 the header is 'bytes=1024-', asking for everything
        // from that offset on.
        if (rangeStart > 0) {
            setHeader("Range", "bytes=" + rangeStart + "-");
            validRange = true;
        }

        // A download stream takes precedence over the local file path.
        if (super.getDownloadStream() != null) {
            super.setDownloadStream(super.getDownloadStream());
        } else {
            super.setDownloadFile(getLocalFile());
        }
        // A VersionURL set through properties replaces the built URL. Otherwise, protocol version
        // 7 or useDownloadPage routes through download.aspx with 'library/name' URL-encoded as
        // SourceUrl. In all other cases, library and name are appended as URL path segments.
        if (versionUrl.length() == 0) {
            requestBuilder.setText(baseUrl.getText());
            if ((getProtocolVersion() == 7) || useDownloadPage) {
                requestBuilder.append("_layouts/download.aspx?SourceUrl=");
                requestBuilder.appendUrlEncoded(getLibraryName() + "/" + value);
            } else {
                requestBuilder.appendUrlPath(getLibraryName());
                requestBuilder.append("/");
                requestBuilder.appendUrlPath(value);
            }
        } else {
            requestBuilder.copyFrom(versionUrl);
        }
        useBinary = false;
        setUrl(requestBuilder.getText());

        // cause this to be returned when packet is received
        setPacketTarget(client);

        try {
            sendRequest(1);

        } finally {
            // Removing the header in finally keeps a failed request from leaving a Range header on
            // later ones.
            if (validRange) {
                setHeader("Range", null);
            }
        }
        // versionUrl serves one download only; it stays set if the request above threw.
        if (versionUrl.length() > 0) {
            versionUrl.clear();
        }
        // The file destination is dropped once the download has completed.
        super.setDownloadFile(null);
    }

    /**
     * Runs one page of a list query and reports every returned item. The SOAP call carries the
     * list name, view, query, field list, row limit and query options. Afterwards, pagingPosition
     * and pagingId point at the next page and documentFields holds the last item's fields. With
     * storeDocumentList on, the parallel lists are rebuilt.
     */
    public void getListItems() throws MetadataException
    {
        // start a new query connection using SOAP
        TextBuffer soapBuf = new TextBuffer();
        TextBuffer tempBuf = new TextBuffer();
        TextBuffer dataBuffer = new TextBuffer();

        // resolveLibrary runs first so authentication is checked and libraryName is ready for
        // buildQueryOptions; listName itself gets the raw library text.
        resolveLibrary();
        beginSoapRequest();

        startSoapMethod("GetListItems", soapBuf);
        addSoapParam("listName", getLibrary());
        addSoapParam("viewName", viewId.getText());
        // An explicit Query wins; without one, items are ordered by ID unless includeOrderById is
        // off, in which case an empty query is sent.
        if (query.length() > 0) {
            addSoapXmlParam("query", query.getText());
        } else {
            addSoapXmlParam("query", includeOrderById ? "<Query><OrderBy><FieldRef Name=\"ID\" /></OrderBy></Query>" : "");
        }

        TextBuffer tb = new TextBuffer();

        // The field list is built even when it ends up unused: with a viewId and
        // includeFieldsWithViewId off, an empty viewFields is sent instead.
        buildViewFields(tb, rawFields);

        // if we have a viewId then we are just displaying data in a view
        addSoapXmlParam("viewFields", (includeFieldsWithViewId ? tb.getText() : (viewId.length() > 0 ? "" : tb.getText())));
        addSoapParam("rowLimit", rowLimit.getText());
        
        buildQueryOptions(dataBuffer);

        // set queryoptions (with subfolder, viewattributes, paging information)
        addSoapXmlParam("queryOptions", dataBuffer.getText());

        addSoapParam("webID", "");

        // need to return the SOAP envelope to the client
        setReturnEnvelope(true); // do return all the data
        // The path suffix picks the row elements under listitems/rs:data, which fill items for the
        // loop below.
        connectWithCookies(listsAsmx.getText(), soapBuf.getText() + "/listitems/rs:data/*/");
        TextBuffer tempPaging = new TextBuffer();

        // set the paging position for the next query
        pagingId.clear();
        pagingPosition.setText(getItemAttribute("ListItemCollectionPositionNext"));
        tempPaging.setText(pagingPosition.getText());
        // pagingId is the p_ID value: for 'Paged=TRUE&p_ID=120&x=1' it is '120', and without a
        // later '&' the value runs to the end. Without 'Paged=TRUE', pagingId stays empty.
        if (tempPaging.indexOf("Paged=TRUE") > -1) {
            int pos = tempPaging.indexOf("p_ID=") + 5;
            int p = tempPaging.indexOfFrom("&", pos);

            if (p > 0) {
                tempPaging.keepRange(pos, p);
            } else {
                tempPaging.keepRange(pos, tempPaging.length());
            }
            pagingId.setText(tempPaging.getText());
        }

        // Stored lists are rebuilt only with storeDocumentList on; with it off, lists from an
        // earlier call are left as they were.
        if (storeDocumentList) {
            documentFileNames.clear();
            documentFileReferences.clear();
            documentCreated.clear();
            documentModified.clear();
            documentAuthors.clear();
            documentCheckedOutBy.clear();
            documentSourceControlVersions.clear();
            documentIsFolders.clear();
            documentFieldSets.clear();
        }
        documentIndex = -1;
        // fieldsList keeps the names as given, for use as keys, and nameList holds the names to
        // look up. Unless rawFields is set, nameList names are passed through
        // encodeSharePointName. Both lists share indexes.
        StringTokenizer tokens = new StringTokenizer(includedFields.getText(), ",");
        StringList nameList = new StringList();
        StringList fieldsList = new StringList();

        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken();
            TextBuffer tokenTb = new TextBuffer();

            fieldsList.add(token);

            if (!rawFields) {
                tempBuf.setText(token);
                encodeSharePointName(tempBuf, tokenTb);
                nameList.add(tokenTb.getText());
            } else {
                nameList.add(token);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            // items and item come from the base class; setting item makes the getItemAttribute
            // calls below read this row.
            item = items.get(i);
            TextBuffer tempValue = new TextBuffer();
            RowFields rowFields = new RowFields();

            // Cleared per item, so after the loop documentFields holds only the last item's
            // fields.
            documentFields.clear();
            for (int z = 0; z < nameList.size(); z++) {
                tempValue = new TextBuffer();
                tempBuf = new TextBuffer();
                tempBuf.setText("ows_");
                tempBuf.append(nameList.get(z));
                readFieldValue(tempBuf.getText(), tempValue);
                if (tempValue.length() == 0) {    // check other name
                    readFieldValue(nameList.get(z), tempValue);    // ex. OWSFileRef
                }
                // Empty values are not stored, so field counts can differ from item to item.
                if (tempValue.length() > 0) {
                    documentFields.put(fieldsList.get(z), tempValue.getText());
                    if (storeDocumentList) {
                        rowFields.put(fieldsList.get(z), tempValue.getText());
                    }
                }
            }

            TextBuffer linkName = new TextBuffer();
            TextBuffer filename = new TextBuffer();
            TextBuffer createdDate = new TextBuffer();
            TextBuffer lastModified = new TextBuffer();
            TextBuffer editor = new TextBuffer();
            TextBuffer checkOutTo = new TextBuffer();
            TextBuffer sourceVersion = new TextBuffer();
            TextBuffer fsObjType = new TextBuffer();

            // These reads use fixed attribute names, independent of includedFields, so every row
            // reported to the client has the same columns.
            readFieldValue("ows_LinkFilename", linkName);
            if (linkName.length() == 0) {
                readFieldValue("ows_NameOrTitle", linkName);
            }
            readFieldValue("ows_FileRef", filename);
            readFieldValue("ows_Created_x0020_Date", createdDate);
            readFieldValue("ows_Last_x0020_Modified", lastModified);
            readFieldValue("ows_Editor", editor);
            readFieldValue("ows_CheckoutUser", checkOutTo);
            readFieldValue("ows_owshiddenversion", sourceVersion);// shared docs
            readFieldValue("ows_FSObjType", fsObjType); // contains 1 for folder

            // Every item is reported, whether stored or not. isFolder is true only when FSObjType,
            // after its prefix is cut off, compares equal to '1', as with '5;#1'.
            addRow(linkName.getText(), filename.getText(), createdDate.getText(), 
                lastModified.getText(), editor.getText(), checkOutTo.getText(), sourceVersion.getText(),
                compareValues(fsObjType.getText(), "1") == 0);
            rawEntry.clear();

            // All lists are appended together so index i matches across them and
            // documentFieldSets.
            if (storeDocumentList) {
                documentFileNames.add(linkName.getText());
                documentFileReferences.add(filename.getText());
                documentCreated.add(createdDate.getText());
                documentModified.add(lastModified.getText());
                documentAuthors.add(editor.getText());
                documentCheckedOutBy.add(checkOutTo.getText());
                documentSourceControlVersions.add(sourceVersion.getText());
                documentIsFolders.add(compareValues(fsObjType.getText(), "1") == 0 ? "True" : "False");
                documentFieldSets.add(rowFields);
            }
        }
    }

    /**
     * Reads an attribute of the current item and keeps only the text after the first ';#':
     * '5;#text' gives 'text', '5;#' gives empty, and '1;#a;#b' gives 'a;#b'. A value without ';#'
     * stays unchanged.
     */
    private void readFieldValue(String value, TextBuffer fieldValue) throws MetadataException
    {
        TextBuffer prefix = new TextBuffer();

        fieldValue.setText(getItemAttribute(value));
        prefix.setText(";#");
        int f = fieldValue.indexOf(prefix.getText());
        
        if (f >= 0) {
            if ((f + prefix.length()) == fieldValue.length()) {
                fieldValue.clear();
            } else {
                fieldValue.keepFrom(f + prefix.length());
            }
        }
    }

    /**
     * Checks authentication, requires a library and fills the libraryName cache, falling back to
     * the raw library text. busy is true for the duration and reset in finally, even when this
     * throws.
     */
    private void resolveLibrary() throws MetadataException
    {
        busy = true;        
        try {
            checkAuth();
            if (library.length() == 0) {
                throw ErrorFactory.inputError("The input '{0}' must be specified.", "Library");
            }
            if (libraryName.length() == 0) {
                resolveLibraryPath(library.getText(), libraryName);
                if (libraryName.length() == 0) {
                    libraryName.setText(library.getText());
                }
            }
        } finally {
            busy = false;
        }
    }

    public String getLibraryUrl()
    {
        return library.getText();
    }

    /**
     * The cached name is dropped only when the text differs, so setting the same library again
     * avoids a new lookup.
     */
    public void setLibrary(String value)
    {
        if (compareText(value, library.getText()) != 0) {
            libraryName.clear();
            library.setText(value);
        }
    }

    /**
     * Asks for the meta info of one document through the RPC body
     * 'method=getDocsMetaInfo:&url_list=[name]&listHiddenDocs=true&listLinkInfo=true' followed by
     * a newline. The name is used with brackets escaped and without the library prefix. The reply
     * stays in response and is checked, so a msg= line turns into an error.
     */
    public void requestDocsMetaInfo(String value) throws MetadataException
    {
        resolveLibrary();

        TextBuffer tempBuf = new TextBuffer();

        if (lengthOf(value) == 0) {
			throw ErrorFactory.error("The document name you provided is invalid."); // validate file exists
        }
        escapeBrackets(value, tempBuf);

        requestBuilder.setText("method=getDocsMetaInfo:");
        requestBuilder.append("&url_list=[");
        requestBuilder.append(tempBuf.getText());
        requestBuilder.append("]");
        requestBuilder.append("&listHiddenDocs=true&listLinkInfo=true");
        requestBuilder.append("\n");
        request.setText(requestBuilder.getText());
        useBinary = false;
        postRpcRequest(request, response);

        checkResponse(response.getText());
    }

    /**
     * Requests one document through the 'get document' RPC method. document_name is the resolved
     * library name, then '/', then the bracket-escaped name, each URL-encoded. Unlike
     * requestDocsMetaInfo, the reply is not passed to checkResponse.
     */
    public void requestDocument(String value) throws MetadataException
    {
        resolveLibrary();

        TextBuffer tempBuf = new TextBuffer();

        if (lengthOf(value) == 0) {
			throw ErrorFactory.error("The document name you provided is invalid."); // validate file exists
        }
        escapeBrackets(value, tempBuf);

        requestBuilder.setText("method=get document:");
        requestBuilder.append("&service_name=/");
        requestBuilder.append("&document_name=");
        requestBuilder.appendUrlEncoded(getLibraryName());
        requestBuilder.append("/");
        requestBuilder.appendUrlEncoded(tempBuf.getText());
        requestBuilder.append("&get_option=none");
        requestBuilder.append("\n");
        request.setText(requestBuilder.getText());
        postRpcRequest(request, response);
    }

    /**
     * Maps a library text to its short name. With resolveLibraryNames on, the text is split at its
     * first '/': 'My Docs/Reports' looks up 'My Docs' and keeps '/Reports'. Each list's
     * DefaultViewUrl is cut to the segment before its last '/Forms/', so
     * '/site/MyDocs/Forms/All.aspx' gives 'MyDocs'. The first list whose title or segment matches
     * wins. The sub path is appended afterwards, even when no list matched.
     */
    private void resolveLibraryPath(String value, TextBuffer outValue) throws MetadataException
    {
        if (resolveLibraryNames) {
            // send SOAP request to find mapping of library name
            // to its url
            TextBuffer soapBuf = new TextBuffer();
            TextBuffer titleTb = new TextBuffer();
            TextBuffer urlTb = new TextBuffer();
            TextBuffer libTb = new TextBuffer();
            TextBuffer subReq = new TextBuffer();

            libTb.setText(value);
            int p = libTb.indexOf("/");
            if (p != -1) {
                subReq.setText(value);
                libTb.keepRange(0, p);
                subReq.keepFrom(p);
            }
            beginSoapRequest();
            startSoapMethod("GetListCollection", soapBuf);
            setReturnEnvelope(true);
            connectWithCookies(listsAsmx.getText(), soapBuf.getText() + "/Lists/*/");
            for (int i = 0; i < items.size(); i++) {
                item = items.get(i);
                urlTb.setText(getItemAttribute("DefaultViewUrl"));
                titleTb.setText(getItemAttribute("Title"));

                // determine end of library name
                if (urlTb.indexOf("/Forms/") > 0) {
                    urlTb.keepRange(0, urlTb.lastIndexOf("/Forms/"));
                    urlTb.keepFrom(urlTb.lastIndexOf("/") + 1);
                } else {
                    // Lists whose view URL has no '/Forms/' cannot match.
                    urlTb.clear();
                }
                if (urlTb.length() > 0) {
                    if ((titleTb.matchesText(libTb.getText())) || urlTb.matchesText(libTb.getText())) {
                        outValue.setText(urlTb.getText());
                        break;
                    }
                }
            }

            if (subReq.length() > 0) {
                outValue.append(subReq.getText());
            }
            super.setTransferredDataLimit((int) getTransferredDataLimit());
        } else {
            TextBuffer tempValue = new TextBuffer();

            outValue.clear();

            tempValue.setText(value);

            // Without lookup, the text is copied keeping only characters 1 to 128; 'Docsé' becomes
            // 'Docs' since 'é' is 233.
            for (int i = 0; i < tempValue.length(); i++) {
                char ch = tempValue.charAt(i);
                if (ch > 0 && ch <= 128) {
                    outValue.appendChar(ch);
                }
            }
        }
    }

    /**
     * Builds the QueryOptions XML from subfolder, paging position and scope, adding each element
     * only when its text is set; with none set, the result is '<QueryOptions></QueryOptions>'.
     */
    private void buildQueryOptions(TextBuffer result) throws MetadataException
    {
        result.setText("<QueryOptions>");
        if (subfolder.length() > 0) {
            TextBuffer tempBuf = new TextBuffer();

            // A subfolder that starts with the library text gets that prefix replaced by the
            // resolved name: library 'My Docs' resolved to 'MyDocs' turns 'My Docs/Reports' into
            // 'MyDocs/Reports'.
            if (subfolder.startsWith(getLibrary()) && resolveLibraryNames) {
                TextBuffer folderTb = new TextBuffer();

                folderTb.append(subfolder.getText());
                folderTb.keepFrom(getLibrary().length());
                tempBuf.append(getLibraryName());
                tempBuf.append(folderTb.getText());
            } else {
                tempBuf.setText(subfolder.getText());
            }
            result.append("<Folder>");
            escapeXml(tempBuf);
            result.append(tempBuf.getText());
            result.append("</Folder>");
        }

        if (pagingPosition.length() > 0) {
            result.append("<Paging ListItemCollectionPositionNext=\"");
            // The position is XML-escaped because its '&' separators would otherwise break the
            // attribute value.
            result.appendXmlEscaped(pagingPosition.getText());
            result.append("\" />");
        }

        if (scope.length() > 0) {
            result.append("<ViewAttributes Scope=\"");
            // Scope is inserted as given, without escaping.
            result.append(scope.getText());
            result.append("\" />");
        }
        result.append("</QueryOptions>");
    }

    /**
     * Gets or sets the named property: a get returns its value, while a set stores it and returns
     * ''. Names not handled here go to the base class.
     */
    @Override
    protected String handleProperty(PropertyRequest req) throws MetadataException
    {
        if (req.isNamed( "RowLimit" ))
        {
            if (req.isGet())
            {
                return rowLimit.getText();
            }
            rowLimit.setText(req.getValue());

        } else if (req.isNamed("RawEntry")) {
            if (req.isGet()) {
                return rawEntry.getText();
            }
            rawEntry.setText(req.getValue());
        } else if (req.isNamed("Subfolder")) {
            if (req.isGet()) {
                return subfolder.getText();
            }
            subfolder.setText(req.getValue());
        } else if (req.isNamed("DocMetaInfo")) {
            if (req.isGet()) {
                return docMetaInfo.getText();
            }
            docMetaInfo.setText(req.getValue());
        } else if (req.isNamed("DocComment")) {
            if (req.isGet()) {
                return docComment.getText();
            }
            docComment.setText(req.getValue());
        } else if (req.isNamed("PagingId")) {
            if (req.isGet()) {
                return pagingId.getText();
            }
            // Set through setPagingId so pagingPosition follows the new ID.
            setPagingId(req.getValue());
        } else if (req.isNamed("Scope")) {
            if (req.isGet()) {
                return scope.getText();
            }
            scope.setText(req.getValue());
        } else if (req.isNamed("VersionURL")) {
            if (req.isGet()) {
                return versionUrl.getText();
            }
            versionUrl.setText(req.getRawValue());
        } else if (req.isNamed("ResolveLibraryNames")) {
            if (req.isGet()) {
                return "" + resolveLibraryNames;
            }
            resolveLibraryNames = req.getBoolean();
        } else if (req.isNamed("LibraryName")) {
            if (req.isGet()) {
                // Reading LibraryName resolves it first, which checks authentication, throws when
                // no library is set and may send a lookup request. Setting it overrides the cache,
                // so no lookup is made.
                resolveLibrary();
                return libraryName.getText();
            }
            libraryName.setText(req.getRawValue());
        } else if (req.isNamed("ViewId")) {
            if (req.isGet()) {
                return viewId.getText();
            }
            viewId.setText(req.getValue());
        } else if (req.isNamed("UseSOAP")) {
            if (req.isGet()) {
                return "" + useSoap;
            }
            useSoap = req.getBoolean();
        } else if (req.isNamed("CheckInType")) {
            if (req.isGet()) {
                return "" + checkInType;
            }
            checkInType = req.getInt();
        } else if (req.isNamed("CheckOutToLocal")) {
            if (req.isGet()) {
                return "" + checkOutToLocal;
            }
            checkOutToLocal = req.getBoolean();

        } else if (req.isNamed("LastModified")) {
            if (req.isGet()) {
                return "" + lastModified.getText();
            }
            lastModified.setText(req.getRawValue());

        } else if (req.isNamed("StoreDocumentList")) {
            if (req.isGet()) {
                return "" + storeDocumentList;
            }
            storeDocumentList = req.getBoolean();

        } else if (req.isNamed("DocumentCount")) {
            // Counts stored items; sets are ignored. It is 0 unless a listing ran with
            // storeDocumentList on since the last reset.
            if (req.isGet()) {
                return "" + documentFileNames.size();
            }

        } else if (req.isNamed("DocumentIndex")) {
            if (req.isGet()) {
                return documentIndex + "";
            }
            documentIndex = req.getInt();

        } else if (req.isNamed("DocumentFileName")) {
            if (req.isGet()) {
                // The indexed Document properties return '' for an index outside the stored list
                // instead of throwing.
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentFileNames.size())) {
                    return documentFileNames.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentFileReference")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentFileReferences.size())) {
                    return documentFileReferences.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentCreated")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentCreated.size())) {
                    return documentCreated.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentModified")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentModified.size())) {
                    return documentModified.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentAuthor")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentAuthors.size())) {
                    return documentAuthors.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentCheckedOutBy")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentCheckedOutBy.size())) {
                    return documentCheckedOutBy.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentSourceControlVersion")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentSourceControlVersions.size())) {
                    return documentSourceControlVersions.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("DocumentIsFolder")) {
            if (req.isGet()) {
                int idx = req.getIndex();

                if ((idx >= 0) && (idx < documentIsFolders.size())) {
                    return documentIsFolders.get(idx);
                } else {
                    return "";
                }
            }
        } else if (req.isNamed("IncludeOrderById")) {
            if (req.isGet()) {
                return "" + includeOrderById;
            }
            includeOrderById = req.getBoolean();
        } else if (req.isNamed("DocumentFieldCount")) {
            if (req.isGet()) {
                // A negative documentIndex reads the last listed item's fields, an index into
                // documentFieldSets reads that stored item, and an index past the end yields 0.
                if (documentIndex < 0) {
                    return documentFields.size() + "";
                } else if (documentFieldSets.size() > documentIndex) {
                    return ((RowFields) documentFieldSets.get(documentIndex)).size() + "";
                }
                return "0";
            }
        } else if (req.isNamed("DocumentFieldName")) {
            if (req.isGet()) {
                if (documentIndex < 0) {
                    return documentFields.nameAt(req.getIndex());
                } else if (documentFieldSets.size() > documentIndex) {
                    return ((RowFields) documentFieldSets.get(documentIndex)).nameAt(req.getIndex());
                }
                return "";
            }
        } else if (req.isNamed("DocumentFieldValue")) {
            // This answers sets as well as gets, since it does not check isGet.
            if (documentIndex < 0) {
                return documentFields.valueAt(req.getIndex());
            } else if (documentFieldSets.size() > documentIndex) {
                return ((RowFields) documentFieldSets.get(documentIndex)).valueAt(req.getIndex());
            }
            return "";
        } else if (req.isNamed("Query")) {
            if (req.isGet()) {
                return query.getText();
            }
            query.setText(req.getRawValue());

        } else if (req.isNamed("GetDocsMetaInfo")) {
            // GetDocsMetaInfo and GetDocument act only when set, taking the document name as the
            // value; a get returns ''.
            if (!req.isGet()) {
                requestDocsMetaInfo(req.getRawValue());
            }
        } else if (req.isNamed("GetDocument")) {
            if (!req.isGet()) {
                requestDocument(req.getRawValue());
            }
        } else if (req.isNamed("IncludeFieldsWithViewId")) {
            if (req.isGet()) {
                return includeFieldsWithViewId + "";
            }
            includeFieldsWithViewId = req.getBoolean();
        } else if (req.isNamed("AllowTransferEventOnly")) {
            if (req.isGet()) {
                return allowTransferEventOnly + "";
            }
            allowTransferEventOnly = req.getBoolean();
        } else if (req.isNamed("UseDownloadPage")) {
            if (req.isGet()) {
                return useDownloadPage + "";
            }
            useDownloadPage = req.getBoolean();
        } else if (req.isNamed("RangeStart")) {
            if (req.isGet()) {
                return "" + rangeStart;
            }
            // Read with getInt, so only offsets within int range can be set, although the field is
            // long.
            rangeStart = req.getInt();
        } else {
            return super.handleProperty(req);
        }

        // Every set, and every get handled without an earlier return, ends here with ''.
        return "";
    }

    /**
     * Forwards one listed item to the client as a row; with no client, the row is dropped.
     */
    public void addRow(String fileName, String filePath, String createdDate, String modifiedDate, String modifiedBy, String checkedOutBy, String sourceControlVersion, boolean isFolder)
    {
        if (client != null) {
            client.report(fileName, filePath, createdDate, modifiedDate, modifiedBy, checkedOutBy, sourceControlVersion, isFolder);
        }
    }

}
