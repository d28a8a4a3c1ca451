/*
 * Jackson-mapped firmware package whose Firmware field is Base64 text, decoded on demand by
 * getFirmwareData. checkHash verifies it: FirmwareHash must decode to 64 bytes, and its first 40
 * bytes interleave a 20-byte SHA-1 digest at even positions with 20 suffix bytes at odd positions.
 * The decoded firmware followed by that suffix must hash to the digest.
 */
package at.calnoren.ekey.data;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Formatter;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.util.ByteArrayBuilder;

/**
 * Class for handling Firmware Updates.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FirmwareUpdate {
    @JsonProperty("Firmware")
    String firmware;
    @JsonProperty("Param")
    String param;
    @JsonProperty("Serial")
    String serial;
    @JsonProperty("Version")
    int version;
    @JsonProperty("FirmwareHash")
    String firmwareHash;
    @JsonProperty("ParamHash")
    String paramHash;
    @JsonProperty("Result")
    int result;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public byte[] getFirmwareData() {
        // Decodes again on every call, so checkHash and each other caller pay for a full decode.
        return Base64.decode(firmware, Base64.DEFAULT);
    }

    public String getFirmware() {
        return firmware;
    }

    private static String byteToHex(byte[] data) {
        Formatter formatter = new Formatter();
        for (byte b : data) {
            // Writes two lower-case hex digits per byte; a negative byte still prints as two
            // digits, so the bytes {0x0a, -1} give "0aff".
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }

    public boolean checkHash() {

        byte[] decodedHash = Base64.decode(firmwareHash, Base64.DEFAULT);
        // Only the first 40 of these bytes are used below; any other length fails before hashing.
        if (decodedHash.length != 64)//This should be SHA-512 length :)
            return false;

        ByteArrayBuilder hashBuilder = new ByteArrayBuilder();
        ByteArrayBuilder plainBuilder = new ByteArrayBuilder();
        byte[] hashBytes, plainBytes;
        try {
            // split into even and odd
            for (int i = 0; i < 40; i++) {
                // Example: decoded bytes b0,b1,b2,b3… give hashBytes b0,b2,… and plainBytes
                // b1,b3,…, 20 bytes each.
                if (i % 2 == 0) {
                    hashBuilder.append(decodedHash[i]);
                } else {
                    plainBuilder.append(decodedHash[i]);
                }
            }

            // get the bytes
            hashBytes = hashBuilder.toByteArray();
            plainBytes = plainBuilder.toByteArray();
        } catch (Exception e) {
            return false;
        } finally {
            // clean up anyway
            hashBuilder.close();
            plainBuilder.close();
        }

        // Firmware first, then the 20 suffix bytes; the order matters, since hashing the reverse
        // concatenation gives a different digest.
        byte[] firmwareData = getFirmwareData();
        // now join plain bytes with decoded firmware
        byte[] both = new byte[firmwareData.length + plainBytes.length];
        System.arraycopy(firmwareData, 0, both, 0, firmwareData.length);
        System.arraycopy(plainBytes, 0, both, firmwareData.length, plainBytes.length);

        try {
            // now hash and compare
            if (!Arrays.equals(getSHA1(both), hashBytes)) {
                System.out.println("fubar hash dirty");
                return false;
            }
        } catch (NoSuchAlgorithmException e) {
            System.out.println("fubar hash nosuch");
            return false;
        }

        System.out.println("fubar hash success");
        return true;
    }

    private byte[] getSHA1(byte[] data) throws NoSuchAlgorithmException {
        // A new MessageDigest on each call, so no digest state carries over between checks.
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        digest.update(data, 0, data.length);
        return digest.digest();
    }
}
