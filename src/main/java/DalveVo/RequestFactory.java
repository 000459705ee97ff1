package DalveVo;

/**
 * Creates requests with default connection settings taken from
 * connection properties.
 */
public class RequestFactory {
    /**
     * Same as newRequestWithOptions with no options, so no extra headers or cookies are added.
     */
    public static IntrospectionQuery newRequest(ConnectionProperties2 properties) throws MetadataException {
        return newRequestWithOptions(properties, null);
    }

    /** Create a new request with default settings from the given source.
     *
     * @param properties The source for default settings for the request.
     * @param options An instance of query options to add extra cookies and headers, can be null
     * @return a new instance configured with default settings
     * @throws MetadataException if a required property is missing
     */
    public static IntrospectionQuery newRequestWithOptions(ConnectionProperties2 properties, SessionContext options) throws MetadataException {
        // Fails with MetadataException before anything is built when url is missing; the value
        // itself is not used here.
        String url = SettingsParser.getRequired(properties, "url");
        IntrospectionQuery request = SettingsParser.createRequest(properties);
        // Authorization is set before the JSON settings, and those settings are applied to every
        // request whatever the scheme.
        applyAuth(properties, request);
        request.setJsonRequest(true);
        request.setAccept("application/json");
        request.setContentType("application/json");

        if (options != null) {
            ConnectionInfo info = options.getInfo();
            // Headers are taken in name/value pairs, and any entries past the shorter list are
            // dropped: 3 names and 2 values give 2 headers.
            int headerCount = Math.min(info.getCount("header:name"), info.getCount("header:value"));
            for (int i = 0; i < headerCount; ++i) {
                String hdrname = info.getValue("header:name", i);
                String hdrval = info.getValue("header:value", i);
                request.addHeader(hdrname, hdrval);
            }

            int cookieCount = Math.max(info.getCount("cookiename"), info.getCount("cookievalue"));
            for (int i = 0; i < cookieCount; ++i) {
                String cname = info.getValue("cookiename", i);
                String cval = info.getValue("cookievalue", i);
                request.addCookie(cname, cval);
            }
        }

        return request;
    }

    /**
     * With no extra paths the extractor reads messages only from /json/errors/message.
     */
    public static ErrorCollector defaultErrorHandler() throws MetadataException {
        return errorHandler(new String[0]);
    }



     /** Build an error extractor that reads messages from the given JSON paths
     * plus /json/errors/message, and codes from the extension code and type paths.
     *
     * @return the configured error extractor
     */
    public static ErrorCollector errorHandler(String[] autoJsonPaths) throws MetadataException {
        // The fixed message path always goes last, after the caller's paths, in their order:
        // {"/a"} becomes {"/a", "/json/errors/message"}.
        String[] pluspaths = new String[autoJsonPaths.length + 1];
        for (int i = 0; i < autoJsonPaths.length; ++i) {
            pluspaths[i] = autoJsonPaths[i];
        }
        pluspaths[pluspaths.length - 1] = "/json/errors/message";
        return new ErrorCollector(pluspaths,
                new String[]{"/json/errors/extensions/code",
                        "/json/errors/type"},
                null,
                null,
                null,
                null,
                null,
                null);
    }

    /**
     * Check if errors are not benign; a first error whose message contains NOT_FOUND is ignored.
     * @param mde1 one error message
     * @param mde2 another error message
     * @throws MetadataException if either error message is really an error
     */
    public static void checkErrors(MetadataException mde1, MetadataException mde2) throws MetadataException {
        // Only the first error may be excused, and only when its message contains NOT_FOUND; the
        // second is thrown whenever it is present.
        if (mde1 != null && !MapUtil.getMessage(mde1).contains("NOT_FOUND")) {
            // When both errors are serious, the first is thrown and the second is never reported.
            throw mde1;
        }
        if (mde2 != null) {
            throw mde2;
        }
    }

    private static void applyAuth(ConnectionProperties2 properties, IntrospectionQuery request) throws MetadataException {
        // A missing or empty scheme and "None" (in any case) leave the request without
        // authorization.
        String authscheme = properties.get("authscheme");
        if ((MapUtil.isEmpty(authscheme)) || (MapUtil.equalsIgnoreCase(authscheme, "None"))) {
            return;
        } else if (MapUtil.equalsIgnoreCase(authscheme, "Basic")) {
            String user = SettingsParser.getRequired(properties, "user");
            String pass = SettingsParser.getRequired(properties, "password");
            // The value is "Basic " followed by base64 of "user:password"; both properties are
            // required, so a missing one throws.
            request.setAuthorization("Basic " + MapUtil.base64Encode(user + ":" + pass));
        } else if (MapUtil.equalsIgnoreCase(authscheme, "AwsCognitoSrp") || MapUtil.equalsIgnoreCase(authscheme, "AwsCognitoBasic")) {
            // Either Cognito scheme passes the _idToken property through as is, with no prefix and
            // no required check.
            request.setAuthorization(properties.get("_idToken"));
        } else {
            // Any other scheme name is treated as OAuth and needs oauthaccesstoken, sent as
            // "Bearer " plus the token.
            String accesstoken = SettingsParser.getRequired(properties, "oauthaccesstoken");
            request.setAuthorization("Bearer " + accesstoken);
        }
    }

}
