/*
 * Decrypts a file written in the FileEncryptChecker format. It skips the marker, reads the 16-byte
 * IV, and streams the rest through a decrypting CipherOutputStream into decrypted/<same name> next
 * to the source, overwriting any earlier copy. The marker is skipped without being checked, so
 * isEncrypted tells beforehand whether the file has it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

/**
 * Reads an encrypted message file (the format of {@link FileEncryptChecker}) into a plain copy
 * under the same name in the folder's "decrypted" subfolder, and returns that copy's path.
 */
public class FileDecryptor {
    public static String decrypt(String path) throws IOException {
        File source = new File(path);
        File target = new File(new File(source.getParentFile(), "decrypted"), source.getName());
        // The result of mkdirs is ignored; if the folder is missing, opening the FileOutputStream
        // fails with an IOException.
        target.getParentFile().mkdirs();
        try (DataInputStream in = new DataInputStream(new FileInputStream(source))) {
            byte[] iv = new byte[16];
            in.skipBytes(FileEncryptChecker.MAGIC.length);
            in.readFully(iv);
            // Closing the cipher stream finishes the cipher and closes the target. CTR has no
            // padding, so a 1,000-byte stored file yields a 978-byte copy after its 6-byte marker
            // and 16-byte IV.
            try (OutputStream out = new CipherOutputStream(new FileOutputStream(target),
                    FileEncryptChecker.cipher(Cipher.DECRYPT_MODE, iv))) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the file, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        }
        return target.getAbsolutePath();
    }
}
