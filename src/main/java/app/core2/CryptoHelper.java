/*
 * Encrypts and decrypts strings for storage in SharedPreferences. The constructor opens the
 * Android key store and makes sure an RSA key pair exists under one alias. If that works,
 * initialized is set, and encrypt and decrypt use RSA with PKCS#1 padding, writing the result as
 * Base64 text. If any step throws, initialized stays false and both methods switch to AES with a
 * fixed key built from a string literal. keyStoreReady is static and shared by all instances, and
 * putEncryptedString reads it to choose between storing ciphertext and storing the plain string.
 */
package app.core2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.security.KeyPairGeneratorSpec;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.x500.X500Principal;

import app.pelvilor.util.PelvilorUtils;
import app.ui.handlers.BaseActivity;

public final class CryptoHelper
{
    /**
     * Static, so it holds the result of whichever instance last ran ensureKeyPair. It stays at its
     * last value if a constructor throws before reaching that call.
     */
    public static boolean keyStoreReady;

    public KeyStore keyStore;
    public final Context context;
    /**
     * True only after load and ensureKeyPair both return without a checked exception. It picks the
     * RSA path over the AES path in encrypt and decrypt.
     */
    public boolean initialized = false;

    public CryptoHelper(Context context)
    {
        this.context = context;
        try
        {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The key store must be loaded before any alias lookup, and the Android key store
            // takes no input stream.
            keyStore.load(null);
            ensureKeyPair();
            initialized = true;
        }
        catch (KeyStoreException e) { e.toString(); }
        catch (CertificateException e) { e.toString(); }
        catch (NoSuchAlgorithmException e) { e.toString(); }
        catch (IOException e) { e.toString(); }
        catch (InvalidAlgorithmParameterException e) { e.toString(); }
        catch (NoSuchProviderException e) { e.toString(); }
    }

    public static void putEncryptedString(BaseActivity activity, String string, String key, SharedPreferences.Editor editor)
    {
        // A new helper is built on every call, so the key check runs before keyStoreReady is read
        // below.
        CryptoHelper helper = new CryptoHelper(activity);
        if (CryptoHelper.keyStoreReady)
        {
            // On the RSA path, a failed encrypt returns "" and that empty value is what gets
            // stored. commit writes synchronously.
            editor.putString(key, helper.encrypt(string)).commit();
        }
        else
        {
            editor.putString(key, string).commit();
        }
    }

    /**
     * Creates an RSA key pair under the alias only when the alias is absent. Its certificate runs
     * from now for one year and has serial number 1. A newly made pair cannot read text encrypted
     * under an earlier pair, and logout runs right after generation. If generation throws
     * IllegalStateException, keyStoreReady is set false and the method still returns normally.
     */
    @TargetApi(18)
    public void ensureKeyPair() throws InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException
    {
        if (!keyStore.containsAlias("PelvilorAlias"))
        {
            final Calendar start = Calendar.getInstance();
            final Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 1);
            Context context = this.context;
            final KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                    .setAlias("PelvilorAlias")
                    .setSubject(new X500Principal("CN=Sample Name, O=Android Authority"))
                    .setSerialNumber(BigInteger.ONE)
                    .setStartDate(start.getTime())
                    .setEndDate(end.getTime())
                    .build();

            final KeyPairGenerator generator;
            generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            generator.initialize(spec);
            try
            {
                generator.generateKeyPair();
                keyStoreReady = true;
                // Reached only when a new pair was just generated, never when the alias already
                // existed.
                PelvilorUtils.logout(context);
            }
            catch (IllegalStateException e)
            {
                keyStoreReady = false;
            }
        }
        else
        {
            keyStoreReady = true;
        }
    }

    public String decrypt(String encryptedText)
    {
        if (initialized)
        {
            String decryptedText = "";
            try
            {
                // If the alias holds a different entry type, the cast throws and the catch below
                // leaves the result as "".
                KeyStore.PrivateKeyEntry entry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("PelvilorAlias", null);
                PrivateKey privateKey = entry.getPrivateKey();
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                // The input is Base64 text (DEFAULT flags) of the RSA ciphertext. The stream hands
                // back plaintext bytes, read one at a time until -1.
                CipherInputStream inputStream = new CipherInputStream(new ByteArrayInputStream(Base64.decode(encryptedText, Base64.DEFAULT)), cipher);
                ArrayList<Byte> values = new ArrayList<>();
                int nextByte;
                while ((nextByte = inputStream.read()) != -1)
                {
                    values.add((byte) nextByte);
                }
                // Copies the boxed list into a plain array so it can be decoded as UTF-8.
                byte[] bytes = new byte[values.size()];
                for (int i = 0; i < bytes.length; i++)
                {
                    bytes[i] = values.get(i).byteValue();
                }
                decryptedText = new String(bytes, 0, bytes.length, "UTF-8");
            }
            catch (Exception e) { }
            // Any failure, such as bad Base64 or a missing entry, leaves this as "". On this path
            // the method therefore never returns null.
            return decryptedText;
        }
        else
        {
            // Key store unavailable: fall back to a fixed AES key
            try
            {
                // getBytes uses the platform default charset, and the literal's bytes are the AES
                // key. This key and Cipher.getInstance("AES") must match the encrypt side exactly,
                // or decryption fails.
                byte[] keyBytes = "YOUR_AES_KEY_16B".getBytes();
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes,"AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
                byte cipherData[] = Base64.decode(encryptedText, Base64.DEFAULT);
                byte decryptedbytes[] = cipher.doFinal(cipherData);
                // If anything here throws, the method falls through to return null below.
                return new String(decryptedbytes, "UTF-8");
            }
            catch (Exception e) { e.toString(); }
        }

        return null;
    }

    public String encrypt(String serializedObject)
    {
        if (initialized)
        {
            String encryptedText = "";
            try
            {
                KeyStore.PrivateKeyEntry keyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry("PelvilorAlias", null);
                PublicKey publicKey = keyEntry.getCertificate().getPublicKey();
                // An empty input skips the cipher entirely, so encrypt("") returns "".
                if (!serializedObject.isEmpty())
                {
                    Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    input.init(Cipher.ENCRYPT_MODE, publicKey);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    CipherOutputStream writer = new CipherOutputStream(outputStream, input);
                    writer.write(serializedObject.getBytes("UTF-8"));
                    // Closing the writer finishes the cipher and flushes the final block into
                    // outputStream. Reading outputStream before this would miss the ciphertext.
                    writer.close();
                    byte[] values = outputStream.toByteArray();
                    encryptedText = Base64.encodeToString(values, Base64.DEFAULT);
                }
            }
            catch (Exception e) { }
            return encryptedText;
        }
        else
        {
            // Key store unavailable: fall back to a fixed AES key
            try
            {
                // Must stay byte-for-byte the same as the key in decrypt, or stored values cannot
                // be read back.
                byte[] keyBytes = "YOUR_AES_KEY_16B".getBytes();
                Cipher cipher = Cipher.getInstance("AES");
                SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes,"AES");
                cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
                byte enText[] = serializedObject.getBytes("UTF-8");
                byte encrypted[] = cipher.doFinal(enText);
                String encyrptedString = Base64.encodeToString(encrypted, Base64.DEFAULT);
                return encyrptedString;
            }
            catch (Exception e) { e.toString(); }
        }

        // Reached only when the AES path throws.
        return null;
    }
}
