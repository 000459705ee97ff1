/*
 * Signs a user in to a Cognito user pool and stores the returned ID token under _idToken in the
 * connection settings. signIn reads the settings and builds an anonymous client for the mapped
 * region. It then either sends the password in one InitiateAuth call or runs SRP: it sends A,
 * receives B, the salt and the secret block, and answers with the result of passwordVerifier. The
 * SRP arithmetic uses the constants N and G and the helpers pad, hash and hkdf, while hmacBase64
 * makes the optional SECRET_HASH. REGIONS is filled once in the static block and only read
 * afterwards.
 */
package DalveVo;

import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import software.amazon.awssdk.auth.credentials.AnonymousCredentialsProvider;
import software.amazon.awssdk.awscore.exception.AwsServiceException;
import software.amazon.awssdk.regions.Region;
import software.amazon.awssdk.services.cognitoidentityprovider.CognitoIdentityProviderClient;
import software.amazon.awssdk.services.cognitoidentityprovider.CognitoIdentityProviderClientBuilder;
import software.amazon.awssdk.services.cognitoidentityprovider.model.AuthFlowType;
import software.amazon.awssdk.services.cognitoidentityprovider.model.AuthenticationResultType;
import software.amazon.awssdk.services.cognitoidentityprovider.model.ChallengeNameType;
import software.amazon.awssdk.services.cognitoidentityprovider.model.InitiateAuthResponse;

/**
 * Signs in to an AWS Cognito user pool with User and Password, for AuthScheme AwsCognitoBasic
 * (USER_PASSWORD_AUTH) and AwsCognitoSrp (USER_SRP_AUTH, answering the PASSWORD_VERIFIER challenge
 * with SRP-6a), and keeps the IdToken as the connection's _idToken.
 */
final class CognitoSignIn {
    /** The JVM system property that sends the sign-in to another endpoint than AWS's (a stand-in). */
    static final String ENDPOINT_PROPERTY = "DalveVo.cognito.endpoint";
    /** SRP group: the 3072-bit prime of RFC 5054 / RFC 3526, generator 2. */
    private static final BigInteger N = SRP6StandardGroups.rfc5054_3072.getN();
    /**
     * Generator g of the SRP group; k and A are both computed with it, so it has to agree with the
     * server's group.
     */
    private static final BigInteger G = BigInteger.valueOf(2);
    /**
     * Maps upper-case friendly region names to region codes; filled once below and only read by
     * signIn.
     */
    private static final Map<String, String> REGIONS = new HashMap<>();

    static {
        String[] names = { "OHIO", "us-east-2", "NORTHERNVIRGINIA", "us-east-1", "NORTHERNCALIFORNIA", "us-west-1",
            "OREGON", "us-west-2", "CAPETOWN", "af-south-1", "HONGKONG", "ap-east-1", "TAIPEI", "ap-east-2",
            "HYDERABAD", "ap-south-2", "JAKARTA", "ap-southeast-3", "MALAYSIA", "ap-southeast-5", "MELBOURNE",
            "ap-southeast-4", "MUMBAI", "ap-south-1", "NEWZEALAND", "ap-southeast-6", "OSAKA", "ap-northeast-3",
            "SEOUL", "ap-northeast-2", "SINGAPORE", "ap-southeast-1", "SYDNEY", "ap-southeast-2", "THAILAND",
            "ap-southeast-7", "TOKYO", "ap-northeast-1", "CENTRAL", "ca-central-1", "CALGARY", "ca-west-1",
            "BEIJING", "cn-north-1", "NINGXIA", "cn-northwest-1", "FRANKFURT", "eu-central-1", "IRELAND", "eu-west-1",
            "LONDON", "eu-west-2", "MILAN", "eu-south-1", "PARIS", "eu-west-3", "SPAIN", "eu-south-2", "STOCKHOLM",
            "eu-north-1", "ZURICH", "eu-central-2", "TELAVIV", "il-central-1", "MEXICOCENTRAL", "mx-central-1",
            "BAHRAIN", "me-south-1", "UAE", "me-central-1", "SAOPAULO", "sa-east-1", "GOVCLOUDEAST", "us-gov-east-1",
            "GOVCLOUDWEST", "us-gov-west-1", "ISOLATEDUSEAST", "us-iso-east-1", "ISOLATEDUSEASTB", "us-isob-east-1",
            "ISOLATEDUSEASTF", "us-isof-east-1", "ISOLATEDUSSOUTHF", "us-isof-south-1", "ISOLATEDUSWEST",
            "us-iso-west-1", "ISOLATEDEUWEST", "eu-isoe-west-1" };
        // Entries come in name and code pairs, so the index steps by 2 and each name's code sits
        // right after it.
        for (int i = 0; i < names.length; i += 2) {
            REGIONS.put(names[i], names[i + 1]);
        }
    }

    private CognitoSignIn() {
    }

    /** Signs in as the connection's User and sets _idToken. */
    static void signIn(ConnectionProperties2 settings) throws MetadataException {
        // Any AuthScheme other than AwsCognitoSrp, matched ignoring case, takes the plain password
        // flow.
        boolean srp = MapUtil.equalsIgnoreCase(settings.get("AuthScheme"), "AwsCognitoSrp");
        // User, Password, the pool id and the client id are read with getRequired; the client
        // secret and the region are optional.
        String user = SettingsParser.getRequired(settings, "User");
        String password = SettingsParser.getRequired(settings, "Password");
        String poolId = SettingsParser.getRequired(settings, "AWSUserPoolId");
        String clientId = SettingsParser.getRequired(settings, "AWSUserPoolClientAppId");
        String secret = settings.get("AWSUserPoolClientAppSecret");
        String region = MapUtil.ifEmpty(settings.get("AWSCognitoRegion"), "NORTHERNVIRGINIA");
        // A friendly name is looked up upper-cased; anything else is taken as a region code in
        // lower case. For example Oregon maps to us-west-2, while EU-West-1 is not a key and
        // becomes eu-west-1.
        CognitoIdentityProviderClientBuilder builder = CognitoIdentityProviderClient.builder()
                .region(Region.of(REGIONS.getOrDefault(region.toUpperCase(), region.toLowerCase())))
                .credentialsProvider(AnonymousCredentialsProvider.create());
        // When the system property is set, the client talks to that URI instead of the region's
        // default endpoint.
        if (!MapUtil.isEmpty(System.getProperty(ENDPOINT_PROPERTY))) {
            builder.endpointOverride(URI.create(System.getProperty(ENDPOINT_PROPERTY)));
        }
        try (CognitoIdentityProviderClient client = builder.build()) {
            Map<String, String> params = new HashMap<>();
            params.put("USERNAME", user);
            // SECRET_HASH is the Base64 HMAC-SHA256, keyed by the client secret, of the user
            // followed by the client id; it is sent only when a secret is configured.
            if (!MapUtil.isEmpty(secret)) {
                params.put("SECRET_HASH", hmacBase64(secret.getBytes(StandardCharsets.UTF_8), user + clientId));
            }
            AuthenticationResultType result;
            if (srp) {
                // The private value a comes from 128 random bytes (1024 bits) read as unsigned and
                // reduced mod N.
                BigInteger a = new BigInteger(1, ByteSource.randomBytes(128)).mod(N);
                // A = g^a mod N is the public value; toString(16) sends it as lower-case hex with
                // no leading zeros.
                BigInteger bigA = G.modPow(a, N);
                params.put("SRP_A", bigA.toString(16));
                InitiateAuthResponse first = client.initiateAuth(b -> b.authFlow(AuthFlowType.USER_SRP_AUTH)
                        .clientId(clientId).authParameters(params));
                // SRP continues only with the PASSWORD_VERIFIER challenge; any other challenge
                // stops the sign-in.
                if (first.challengeName() != ChallengeNameType.PASSWORD_VERIFIER) {
                    throw new MetadataException("Cognito", "Cognito asked for " + first.challengeNameAsString() + " instead of PASSWORD_VERIFIER.");
                }
                Map<String, String> challenge = first.challengeParameters();
                Map<String, String> answer = passwordVerifier(poolId, password, a, bigA, challenge);
                // When a secret is in use, the answer carries the same SECRET_HASH as the first
                // call.
                if (params.containsKey("SECRET_HASH")) {
                    answer.put("SECRET_HASH", params.get("SECRET_HASH"));
                }
                // The session from the first response ties this answer to the challenge it replies
                // to.
                result = client.respondToAuthChallenge(b -> b.challengeName(ChallengeNameType.PASSWORD_VERIFIER)
                        .clientId(clientId).session(first.session()).challengeResponses(answer)).authenticationResult();
            } else {
                params.put("PASSWORD", password);
                InitiateAuthResponse response = client.initiateAuth(b -> b.authFlow(AuthFlowType.USER_PASSWORD_AUTH)
                        .clientId(clientId).authParameters(params));
                // No result means Cognito wants a further challenge, which this password flow does
                // not answer.
                if (response.authenticationResult() == null) {
                    throw new MetadataException("Cognito", "Cognito asked for the challenge " + response.challengeNameAsString() + ".");
                }
                result = response.authenticationResult();
            }
            // Only the ID token is kept; the other tokens in the result are not stored.
            settings.set("_idToken", result.idToken());
        } catch (AwsServiceException e) {
            // Service errors report Cognito's own error message when the details carry one, else
            // the exception's message.
            throw new MetadataException("Cognito", e.awsErrorDetails() != null ? e.awsErrorDetails().errorMessage() : e.getMessage());
        } catch (Exception e) {
            // Any other exception, including the MetadataExceptions thrown inside the try, is
            // caught here and passed to ExceptionUtil.wrap.
            throw ExceptionUtil.wrap(e);
        }
    }

    /**
     * The PASSWORD_VERIFIER answer: the session key from S = (B - k g^x)^(a + u x) mod N, derived
     * with HKDF, signs the pool name, user, secret block and time.
     */
    private static Map<String, String> passwordVerifier(String poolId, String password, BigInteger a, BigInteger bigA,
            Map<String, String> challenge) throws Exception {
        // USER_ID_FOR_SRP, not the typed user name, is what enters x, the MAC and the USERNAME of
        // the answer.
        String userId = challenge.get("USER_ID_FOR_SRP");
        BigInteger bigB = new BigInteger(challenge.get("SRP_B"), 16);
        // SRP-6a requires B mod N to be nonzero; otherwise the sign-in stops.
        if (bigB.mod(N).signum() == 0) {
            throw new MetadataException("Cognito", "The server's SRP_B is not valid.");
        }
        // The pool name is the part of the pool id after the first underscore; with no underscore
        // indexOf gives -1 and the whole id is used.
        String pool = poolId.substring(poolId.indexOf('_') + 1);
        // k = H(N | g) and u = H(A | B), each SHA-256 over the padded big-endian bytes.
        BigInteger k = hash(pad(N), pad(G));
        BigInteger u = hash(pad(bigA), pad(bigB));
        // SRP-6a requires a nonzero u; the sign-in stops otherwise.
        if (u.signum() == 0) {
            throw new MetadataException("Cognito", "The SRP scrambler u is zero.");
        }
        // The inner hash is SHA-256 of the pool name, the user id, a colon and the password, as
        // UTF-8.
        byte[] inner = MessageDigest.getInstance("SHA-256").digest((pool + userId + ":" + password).getBytes(StandardCharsets.UTF_8));
        // x = H(salt | inner); the salt arrives as hex and is padded the same way as A and B.
        BigInteger x = hash(pad(challenge.get("SALT")), inner);
        // S = (B - k g^x)^(a + u x) mod N; the mod before modPow brings a negative difference back
        // into 0..N-1.
        BigInteger s = bigB.subtract(k.multiply(G.modPow(x, N))).mod(N).modPow(a.add(u.multiply(x)), N);
        // The 16-byte key is derived from S, with u as the HKDF salt.
        byte[] key = hkdf(pad(s), pad(u));
        // The timestamp uses US English day and month names, an unpadded day of month and the
        // literal UTC; the same text is both signed and sent.
        String timestamp = DateTimeFormatter.ofPattern("EEE MMM d HH:mm:ss 'UTC' yyyy", Locale.US)
                .format(ZonedDateTime.now(ZoneOffset.UTC));
        // The secret block is decoded for the MAC but sent back in its original Base64.
        byte[] block = Base64.getDecoder().decode(challenge.get("SECRET_BLOCK"));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        // The signature is HMAC-SHA256 under the derived key over pool name, user id, secret block
        // bytes and timestamp, in that order; another order gives another signature.
        mac.update(pool.getBytes(StandardCharsets.UTF_8));
        mac.update(userId.getBytes(StandardCharsets.UTF_8));
        mac.update(block);
        mac.update(timestamp.getBytes(StandardCharsets.UTF_8));
        Map<String, String> answer = new HashMap<>();
        answer.put("USERNAME", userId);
        answer.put("PASSWORD_CLAIM_SECRET_BLOCK", challenge.get("SECRET_BLOCK"));
        answer.put("PASSWORD_CLAIM_SIGNATURE", Base64.getEncoder().encodeToString(mac.doFinal()));
        answer.put("TIMESTAMP", timestamp);
        return answer;
    }

    /**
     * The value's big-endian bytes as Cognito pads its hex: with a leading zero byte when the top
     * bit is set, which is BigInteger's own form of a positive value.
     */
    private static byte[] pad(BigInteger value) {
        // toByteArray gives the minimal two's-complement form: 0x7f becomes 7f and 0x80 becomes 00
        // 80, so a value with the top bit set gains a zero byte.
        return value.toByteArray();
    }

    /** The same padding of a hex text as sent, keeping its leading zeros. */
    private static byte[] pad(String hex) {
        // An odd-length text gets one leading 0; an even one starting with 8 to f gets 00; others
        // stay as they are. For example ab becomes 00 ab and abc becomes 0a bc.
        String text = hex.length() % 2 == 1 ? "0" + hex : "89abcdefABCDEF".indexOf(hex.charAt(0)) >= 0 ? "00" + hex : hex;
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * SHA-256 over first then second, read as an unsigned big-endian number.
     */
    private static BigInteger hash(byte[] first, byte[] second) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(first);
        return new BigInteger(1, sha.digest(second));
    }

    /** HKDF-SHA256 (RFC 5869) of 16 bytes with the info "Caldera Derived Key". */
    private static byte[] hkdf(byte[] ikm, byte[] salt) throws Exception {
        // Extract step: the pseudo-random key is the HMAC of the input keyed by the salt.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(salt, "HmacSHA256"));
        byte[] prk = mac.doFinal(ikm);
        // Expand step: a single block, the HMAC of the info and the counter byte 1 under that key,
        // is enough because only 16 of its 32 bytes are taken.
        mac.init(new SecretKeySpec(prk, "HmacSHA256"));
        mac.update("Caldera Derived Key".getBytes(StandardCharsets.UTF_8));
        byte[] okm = mac.doFinal(new byte[] { 1 });
        byte[] key = new byte[16];
        System.arraycopy(okm, 0, key, 0, 16);
        return key;
    }

    /**
     * Base64 of the HMAC-SHA256 of the message's UTF-8 bytes under key; signIn uses it for
     * SECRET_HASH.
     */
    private static String hmacBase64(byte[] key, String message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
    }
}
