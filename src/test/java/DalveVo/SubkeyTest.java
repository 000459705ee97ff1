/*
 * Checks that Subkey reads fingerprints, expiry, binding and embedded signatures correctly from
 * OpenPGP subkeys made by Bouncy Castle and, when it is installed, by the gpg command. keyRing
 * builds an Ed25519 primary key with one Ed25519 subkey. subkeyOf picks that subkey out of the
 * public ring, and subkey loads its encoded key packet and its first subkey binding signature into
 * a new Subkey through packet and signature. The verification tests pass the primary's encoded key
 * packet to verifySubkeyBinding and expect a SendManagerException message when the keys do not
 * belong together.
 */
package DalveVo;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.bouncycastle.bcpg.HashAlgorithmTags;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.PublicSubkeyPacket;
import org.bouncycastle.bcpg.sig.KeyFlags;
import org.bouncycastle.crypto.generators.Ed25519KeyPairGenerator;
import org.bouncycastle.crypto.params.Ed25519KeyGenerationParameters;
import org.bouncycastle.openpgp.*;
import org.bouncycastle.openpgp.operator.bc.*;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Assume;
import org.junit.Test;

public class SubkeyTest {
   private static final long DAY = 86400L;

   /**
    * Each call makes a fresh random Ed25519 pair and wraps it as an EdDSA legacy OpenPGP key pair
    * with the given creation time.
    */
   private static PGPKeyPair ed25519(Date created) throws Exception {
      Ed25519KeyPairGenerator g = new Ed25519KeyPairGenerator();
      g.init(new Ed25519KeyGenerationParameters(new SecureRandom()));
      return new BcPGPKeyPair(PublicKeyAlgorithmTags.EDDSA_LEGACY, g.generateKeyPair(), created);
   }

   /** A v4 key whose subkey was made three days ago and expires two days after that. */
   private static PGPKeyRingGenerator keyRing() throws Exception {
      // Dividing by 1000 and multiplying back drops the milliseconds, because OpenPGP keeps
      // creation times in whole seconds.
      Date created = new Date((System.currentTimeMillis() / 1000 - 3 * DAY) * 1000);
      PGPKeyPair primary = ed25519(created);
      PGPSignatureSubpacketGenerator hashed = new PGPSignatureSubpacketGenerator();
      hashed.setKeyFlags(false, KeyFlags.AUTHENTICATION);
      // Expiry counts from creation, so two days after a creation three days back ended one day
      // ago, which is why isExpired is asserted true below.
      hashed.setKeyExpirationTime(false, 2 * DAY);
      PGPKeyRingGenerator gen = new PGPKeyRingGenerator(PGPSignature.POSITIVE_CERTIFICATION, primary,
         "T <t@example.org>", new BcPGPDigestCalculatorProvider().get(HashAlgorithmTags.SHA1), null, null,
         new BcPGPContentSignerBuilder(primary.getPublicKey().getAlgorithm(), HashAlgorithmTags.SHA256), null);
      // The subkey shares the primary's creation time, and the hashed subpackets (authentication
      // flag, two-day expiry) go into its binding signature.
      gen.addSubKey(ed25519(created), hashed.generate(), null);
      return gen;
   }

   static SignaturePacket packet(byte[] encoded) {
      SignaturePacket p = new SignaturePacket();
      p.parse(encoded);
      return p;
   }

   static KeyPacket signature(PGPSignature s) throws Exception {
      // The parts from Packet.split go to setKeyData in reverse order, index 1 first and then
      // index 0.
      byte[][] parts = Packet.split(s.getEncoded());
      KeyPacket k = new KeyPacket();
      k.setKeyData(parts[1], parts[0]);
      return k;
   }

   static PGPPublicKey subkeyOf(PGPPublicKeyRing ring) {
      List<PGPPublicKey> keys = new ArrayList<>();
      ring.getPublicKeys().forEachRemaining(keys::add);
      // Index 1 is the first key after the primary, so a ring with no subkey throws
      // IndexOutOfBoundsException here.
      return keys.get(1);
   }

   static Subkey subkey(PGPPublicKey sub) throws Exception {
      Subkey s = new Subkey();
      s.setSignature(packet(sub.getPublicKeyPacket().getEncoded()));
      // Only the first SUBKEY_BINDING signature is used, and next() throws if the subkey has none.
      s.setPrimaryKey(signature(sub.getSignaturesOfType(PGPSignature.SUBKEY_BINDING).next()));
      return s;
   }

   @Test
   public void subkeyFactsOfBouncyCastleKey() throws Exception {
      PGPKeyRingGenerator gen = keyRing();
      PGPSecretKeyRing secret = gen.generateSecretKeyRing();
      PGPPublicKeyRing ring = gen.generatePublicKeyRing();
      PGPPublicKey primary = ring.getPublicKey(), sub = subkeyOf(ring);
      Subkey subkey = subkey(sub);

      // computeFingerprint must return Bouncy Castle's fingerprint bytes as uppercase hex.
      assertEquals(Hex.toHexString(sub.getFingerprint()).toUpperCase(), subkey.computeFingerprint());
      assertEquals(subkey.computeFingerprint(), subkey.computeTrailerFingerprint());
      assertEquals(2 * DAY, subkey.getExpirationSeconds());
      assertTrue(subkey.isExpired());
      assertFalse(subkey.hasEmbeddedSignature());

      PGPSignatureGenerator rg = new PGPSignatureGenerator(
         new BcPGPContentSignerBuilder(primary.getAlgorithm(), HashAlgorithmTags.SHA256), primary);
      // The ring generator got a null key encryptor, so the primary's secret key is stored
      // unencrypted and extractPrivateKey needs no passphrase.
      rg.init(PGPSignature.SUBKEY_REVOCATION, secret.getSecretKey().extractPrivateKey(null));
      // A subkey revocation signed with the primary's secret key is added, and only after this
      // does hasEmbeddedSignature turn true.
      subkey.addSubkey(signature(rg.generateCertification(primary, sub)));
      assertTrue(subkey.hasEmbeddedSignature());
      // the binding and the revocation both verify against the primary key
      subkey.verifySubkeyBinding(packet(primary.getPublicKeyPacket().getEncoded()));
   }

   @Test
   public void bindingFromAnotherKeyIsRefused() throws Exception {
      // Each ring has its own fresh keys, so neither primary key signed the other ring's subkey.
      PGPPublicKeyRing a = keyRing().generatePublicKeyRing(), b = keyRing().generatePublicKeyRing();
      SendManagerException e = assertThrows(SendManagerException.class, () -> subkey(subkeyOf(a))
         .verifySubkeyBinding(packet(b.getPublicKey().getPublicKeyPacket().getEncoded())));
      assertEquals("Subkey signature is not found.", e.getMessage());

      // a's binding signature does not cover b's subkey
      Subkey mixed = subkey(subkeyOf(a));
      // This keeps a's binding signature but swaps in b's subkey packet, so a signature is found
      // but fails over the other key material.
      mixed.setSignature(packet(subkeyOf(b).getPublicKeyPacket().getEncoded()));
      e = assertThrows(SendManagerException.class,
         () -> mixed.verifySubkeyBinding(packet(a.getPublicKey().getPublicKeyPacket().getEncoded())));
      assertEquals("Subkey signature is not valid.", e.getMessage());
   }

   @Test
   public void secretSubkeyExportsItsPublicPart() throws Exception {
      PGPKeyRingGenerator gen = keyRing();
      List<PGPSecretKey> keys = new ArrayList<>();
      gen.generateSecretKeyRing().getSecretKeys().forEachRemaining(keys::add);
      Subkey subkey = new Subkey();
      // The encoded secret subkey goes in where the other tests use a public one.
      subkey.setSignature(packet(keys.get(1).getEncoded()));
      assertTrue(subkey.getSignature() instanceof DefaultSettings);
      // In OpenPGP, tag 7 marks a secret subkey packet, and the clone keeps it.
      assertEquals(7, ((Subkey)subkey.clone()).getSignature().getTag());

      Subkey exported = new Subkey();
      // With the flag set to true, the copy carries only the public part, tag 14 (public subkey).
      subkey.copyTo(exported, true);
      assertEquals(14, exported.getSignature().getTag());
      PacketBuffer out = new PacketBuffer();
      // The written bytes are read back by Bouncy Castle as a single packet, and the cast fails
      // unless that packet is a public subkey.
      exported.writeTo(null, out);
      PGPPublicKey pub = new PGPPublicKey((PublicSubkeyPacket)new org.bouncycastle.bcpg.BCPGInputStream(
         new java.io.ByteArrayInputStream(out.toByteArray())).readPacket(), new BcKeyFingerprintCalculator());
      // A matching fingerprint shows that the export kept the key material of the secret key's
      // public half.
      assertArrayEquals(keys.get(1).getPublicKey().getFingerprint(), pub.getFingerprint());
      assertEquals(subkey.computeFingerprint(), exported.computeFingerprint());
   }

   /**
    * Runs gpg in batch mode against the given home directory, with an empty passphrase supplied
    * through loopback pinentry, so it never prompts.
    */
   private static String gpg(File home, String... args) throws Exception {
      List<String> cmd = new ArrayList<>(List.of("gpg", "--batch", "--homedir", home.getPath(), "--passphrase", "",
         "--pinentry-mode", "loopback"));
      cmd.addAll(List.of(args));
      Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
      // Reading stdout before waitFor keeps a full pipe from stalling gpg, and ISO-8859-1 maps
      // each byte to one char, so binary --export output survives the round trip back to bytes.
      String out = new String(p.getInputStream().readAllBytes(), "ISO-8859-1");
      // Any nonzero exit status fails the test.
      assertEquals(0, p.waitFor());
      return out;
   }

   @Test
   public void subkeyFactsOfGpgKey() throws Exception {
      // The test is skipped, not failed, on hosts without gpg.
      Assume.assumeTrue(new File("/usr/bin/gpg").canExecute());
      // A private home directory keeps gpg away from any real keyring.
      File home = Files.createTempDirectory("g").toFile();
      try {
         // An expiry of "0" makes the primary key never expire.
         gpg(home, "--quick-gen-key", "T <t@example.org>", "ed25519", "sign", "0");
         // In the colon listing, the primary's fpr record has only empty fields before the
         // fingerprint, and the regex swallows those colons.
         String fpr = gpg(home, "--with-colons", "--list-keys").split("\nfpr:+")[1].split(":")[0];
         // Adds an authentication subkey that expires two days after its creation.
         gpg(home, "--quick-add-key", fpr, "ed25519", "auth", "2d");
         // sub[0] is the subkey's record without its "sub:" prefix, and sub[1] is the fpr record
         // on the next line.
         String[] sub = gpg(home, "--with-colons", "--list-keys").split("\nsub:")[1].split("\n");
         PGPPublicKeyRing ring = new PGPPublicKeyRing(gpg(home, "--export", fpr).getBytes("ISO-8859-1"),
            new BcKeyFingerprintCalculator());
         Subkey subkey = subkey(subkeyOf(ring));

         // Field 9 of the fpr record holds the fingerprint in uppercase hex.
         assertEquals(sub[1].split(":")[9], subkey.computeFingerprint());
         String[] fields = sub[0].split(":");
         // With the "sub:" prefix removed, field 4 is the creation time and field 5 the expiry
         // time, so their difference is the two-day lifetime in seconds.
         assertEquals(Long.parseLong(fields[5]) - Long.parseLong(fields[4]), subkey.getExpirationSeconds());
         assertFalse(subkey.isExpired());
         subkey.verifySubkeyBinding(packet(ring.getPublicKey().getPublicKeyPacket().getEncoded()));
      } finally {
         // The agent started for this home directory is killed before the directory is deleted.
         new ProcessBuilder("gpgconf", "--homedir", home.getPath(), "--kill", "gpg-agent").start().waitFor();
         new ProcessBuilder("rm", "-rf", home.getPath()).start().waitFor();
      }
   }
}
