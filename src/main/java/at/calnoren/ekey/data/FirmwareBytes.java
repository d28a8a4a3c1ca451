/*
 * Wraps raw firmware bytes as an entity whose getJsonString returns no JSON but a newline followed
 * by the bytes decoded as ISO-8859-1. That charset maps each byte to exactly one char, so the data
 * passes through a String unchanged.
 */
package at.calnoren.ekey.data;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class FirmwareBytes extends EkeyBtEntity {

    private byte[] mData;

    public FirmwareBytes(byte[] data) {
        setData(data);
    }

    @JsonIgnore
    public byte[] getData() {
        return mData;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    @Override
    @JsonIgnore
    public String getJsonString() {
        try {
            return "\n" + new String(mData, "ISO-8859-1");
        } catch (UnsupportedEncodingException e) {
            Log.e(getClass().getName(), "Error while encoding data", e);
            throw new RuntimeException(e);
        }
    }

}
