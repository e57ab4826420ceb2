/*
 * Defines the encrypted file layout shared by the writer and the reader: MAGIC, then a random
 * 16-byte IV, then the data under AES in CTR mode with no padding. encrypt builds the whole result
 * in memory, and isEncrypted looks only at the first bytes. cipher is the one place where
 * algorithm, key and IV come together for both directions, which keeps FileDecryptor in step with
 * this writer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The format of an encrypted message file: the marker {@link #MAGIC}, a 16-byte IV, then the
 * bytes under AES/CTR with the app's file key. The upload side writes it ({@link #encrypt}),
 * FileDetailActivity checks downloads for it and {@link FileDecryptor} reads it.
 */
public class FileEncryptChecker {
    /**
     * Six ASCII bytes; FileDecryptor skips exactly this many before reading the IV.
     */
    static final byte[] MAGIC = "VBENC1".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] KEY = "valbevel-im-file".getBytes(StandardCharsets.US_ASCII);

    /** Whether the file starts with the marker. */
    public static boolean isEncrypted(String path) {
        byte[] head = new byte[MAGIC.length];
        try (InputStream in = new FileInputStream(path)) {
            // A file shorter than the marker, or one that cannot be opened, counts as not
            // encrypted.
            return in.read(head) == head.length && Arrays.equals(head, MAGIC);
        } catch (IOException e) {
            return false;
        }
    }

    /** The file bytes as they are stored: header, then the data encrypted. */
    public static byte[] encrypt(byte[] data) throws IOException {
        byte[] iv = new byte[16];
        // A fresh random IV for each file, so two files with the same content encrypt differently.
        new SecureRandom().nextBytes(iv);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MAGIC);
        out.write(iv);
        // Closing the cipher stream flushes its last bytes into out before toByteArray. The output
        // is 22 + data.length bytes long, so 100 bytes of data give 122.
        try (OutputStream cipherOut = new CipherOutputStream(out, cipher(Cipher.ENCRYPT_MODE, iv))) {
            cipherOut.write(data);
        }
        return out.toByteArray();
    }

    static Cipher cipher(int mode, byte[] iv) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            return cipher;
        } catch (GeneralSecurityException e) {
            // Any algorithm or key error is wrapped as an IOException, so callers deal with a
            // single exception type.
            throw new IOException(e);
        }
    }
}
